/*
 * Entry screen that routes the user according to the state kept in UserSession. A stored login
 * jumps to MainActivity and finishes this screen before any layout is set. Otherwise the language
 * is applied, and buttons lead to LoginActivity or RegisterActivity.
 */
package com.zalnenex.humanperform.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;

import java.util.Locale;

/**
 * Launcher. A stored login goes straight to MainActivity and a registration waiting for its code
 * goes to that code step; otherwise it offers Log in and Register.
 */
public class LoginOptionActivity extends AppCompatActivity {
    private UserSession mUserSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserSession = new UserSession(LoginOptionActivity.this);
        if (mUserSession.isLoggedIn()) {
            startActivity(new Intent(LoginOptionActivity.this, MainActivity.class));
            finish();
            // Returning here skips locale setup and layout inflation for a screen that is already
            // finishing.
            return;
        }
        setLocale(mUserSession.getLanguageCode());
        setContentView(R.layout.activity_login_option);
        // An unfinished registration opens RegisterActivity on top, and that screen starts at its
        // code step. This screen stays underneath with its layout set, so Back returns to the
        // options.
        if (mUserSession.isRegistrationProcces()) {
            startActivity(new Intent(LoginOptionActivity.this, RegisterActivity.class));
        }
        findViewById(R.id.btnLoginOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginOptionActivity.this, LoginActivity.class));
            }
        });
        findViewById(R.id.btnRegisterOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginOptionActivity.this, RegisterActivity.class));
            }
        });
    }

    /**
     * It is called before setContentView so the layout inflates in the stored language.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }
}
