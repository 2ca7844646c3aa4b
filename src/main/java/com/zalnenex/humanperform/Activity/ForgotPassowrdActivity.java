/*
 * Lets a user who forgot the password ask the server for a reset code by email, then enter that
 * code and move on to ResetPasswordActivity. onCreate checks the email before ForgotPassword sends
 * a ForgotPasswordRequest through this activity's Volley queue. A reply with ResponseCode "200"
 * stores the returned otp in UserSession and reveals the hidden code layout. The Continue button
 * only checks that a code was typed, then hands the current email and code to the next screen as
 * extras.
 */
package com.zalnenex.humanperform.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalnenex.humanperform.API.ForgotPasswordRequest;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a reset code for the email, then takes the code and opens ResetPasswordActivity with
 * the email and code.
 */
public class ForgotPassowrdActivity extends AppCompatActivity {
    private RequestQueue requestQueue;
    private UserSession mUserSession;
    private EditText mEmail, mCode;
    private LinearLayout codeLayout;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserSession = new UserSession(ForgotPassowrdActivity.this);
        // The language is applied before setContentView so the inflated layout picks up strings in
        // the stored language.
        setLocale(mUserSession.getLanguageCode());
        setContentView(R.layout.activity_forgot_password);
        // Each instance of this activity has its own queue, and every request of this screen goes
        // through it.
        requestQueue = Volley.newRequestQueue(this);
        mEmail = findViewById(R.id.emailForgot);
        mCode = findViewById(R.id.codeForgot);
        codeLayout = findViewById(R.id.codeLayout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnSendCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This emptiness test uses the raw text while the pattern test trims it, so input
                // of only spaces passes here and is then rejected by the pattern.
                if (mEmail.getText().toString().isEmpty()) {
                    Toast.makeText(ForgotPassowrdActivity.this, R.string.enter_your_email, Toast.LENGTH_LONG).show();
                } else if (!mEmail.getText().toString().trim().matches(emailPattern)) {
                    Toast.makeText(ForgotPassowrdActivity.this, R.string.invalid_address, Toast.LENGTH_LONG).show();
                } else {
                    ForgotPassword(mEmail.getText().toString().trim());
                }
            }
        });

        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCode.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ForgotPassowrdActivity.this, R.string.account_enter_code, Toast.LENGTH_LONG).show();
                } else {
                    // The email is read again from the field at this moment, so the next screen
                    // gets it as currently typed, even if it differs from the address the code was
                    // requested for.
                    startActivity(new Intent(ForgotPassowrdActivity.this, ResetPasswordActivity.class)
                            .putExtra("email", mEmail.getText().toString().trim())
                            .putExtra("otp", mCode.getText().toString().trim()));
                }
            }
        });
    }

    private void ForgotPassword(String email) {
        // The dialog is not cancellable, so the user cannot close it; both the success and the
        // error listener dismiss it.
        final KProgressHUD progressDialog = KProgressHUD.create(ForgotPassowrdActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();
        ForgotPasswordRequest request = new ForgotPasswordRequest(email, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    // ResponseCode is compared as a string. Any other value leaves the code layout
                    // hidden, and only the server's ResponseMsg is shown below.
                    if (jsonobject.getString("ResponseCode").equals("200")) {
                        mUserSession.setOtp(jsonobject.getJSONObject("data").getString("otp"));
                        codeLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(ForgotPassowrdActivity.this, jsonobject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ForgotPassowrdActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                progressDialog.dismiss();
                // Only these three error kinds produce a toast; any other VolleyError just
                // dismisses the dialog and prints its trace.
                if (volleyError instanceof ServerError) {
                    Toast.makeText(ForgotPassowrdActivity.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(ForgotPassowrdActivity.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof NetworkError) {
                    Toast.makeText(ForgotPassowrdActivity.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        // Caching is turned off so that every Send tap reaches the server.
        request.setTag("TAG");
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Builds a Locale from the stored language code and writes it into the activity's resource
     * configuration, so resources loaded afterwards use that language.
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
