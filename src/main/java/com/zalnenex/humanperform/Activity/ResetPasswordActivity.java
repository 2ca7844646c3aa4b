/*
 * Takes a new password twice and submits it together with the email and OTP passed in the
 * launching intent. Two pairs of eye icons switch each field between visible and masked text, and
 * each pair swaps which of its icons is shown. The submit button checks both fields in turn, and
 * only when both are filled and equal does it call NewPassword, which sends a NewPasswordRequest
 * through the activity's Volley queue. onResume reapplies the stored language, and onDestroy stops
 * the queue.
 */
package com.zalnenex.humanperform.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zalnenex.humanperform.API.NewPasswordRequest;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity {
    /**
     * Each field has a visible/invisible icon pair; clicking one icon of a pair hides it and shows
     * the other.
     */
    private ImageView icon_password_visible_confirm, icon_password_invisible_confirm, icon_password_visible, icon_password_invisible;
    private EditText passwordReset, confirmPasswordReset;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        icon_password_visible = findViewById(R.id.icon_password_visible);
        icon_password_invisible = findViewById(R.id.icon_password_invisible);
        icon_password_visible_confirm = findViewById(R.id.icon_password_visible_confirm);
        icon_password_invisible_confirm = findViewById(R.id.icon_password_invisible_confirm);
        passwordReset = findViewById(R.id.passwordReset);
        confirmPasswordReset = findViewById(R.id.confirmPasswordReset);

        icon_password_visible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                icon_password_visible.setVisibility(View.GONE);
                icon_password_invisible.setVisibility(View.VISIBLE);
                // The visible-password input type shows characters unmasked, the selection keeps
                // the cursor at the end after the type change, and HideReturnsTransformationMethod
                // displays the plain text.
                passwordReset.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordReset.setSelection(passwordReset.length());
                passwordReset.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        icon_password_invisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input type here is plain text without a password variation, so the masking
                // comes only from PasswordTransformationMethod.
                passwordReset.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordReset.setSelection(passwordReset.length());
                passwordReset.setTransformationMethod(PasswordTransformationMethod.getInstance());
                icon_password_invisible.setVisibility(View.GONE);
                icon_password_visible.setVisibility(View.VISIBLE);
            }
        });

        icon_password_visible_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                icon_password_visible_confirm.setVisibility(View.GONE);
                icon_password_invisible_confirm.setVisibility(View.VISIBLE);
                // These steps mirror the new-password toggle above, applied to the confirmation
                // field.
                confirmPasswordReset.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                confirmPasswordReset.setSelection(confirmPasswordReset.length());
                confirmPasswordReset.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        icon_password_invisible_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordReset.setInputType(InputType.TYPE_CLASS_TEXT);
                confirmPasswordReset.setSelection(confirmPasswordReset.length());
                confirmPasswordReset.setTransformationMethod(PasswordTransformationMethod.getInstance());
                icon_password_invisible_confirm.setVisibility(View.GONE);
                icon_password_visible_confirm.setVisibility(View.VISIBLE);
            }
        });

        // The queue is created before the submit listener, which is the only code that adds
        // requests to it.
        requestQueue = Volley.newRequestQueue(this);
        findViewById(R.id.btnResetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: empty new password, then
                // empty confirmation, then mismatch. Spaces count as content, so a single space
                // passes the empty checks, and the equality test is exact and case-sensitive.
                if (passwordReset.getText().toString().isEmpty()) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.enter_new_pass, Toast.LENGTH_SHORT).show();
                } else if (confirmPasswordReset.getText().toString().isEmpty()) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.enter_confrim_pass, Toast.LENGTH_SHORT).show();
                } else if (!confirmPasswordReset.getText().toString().equals(passwordReset.getText().toString())) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.doesn_not_match, Toast.LENGTH_SHORT).show();
                } else {
                    // The email and otp come from intent extras; if either extra is absent,
                    // getStringExtra passes null to the request.
                    NewPassword(getIntent().getStringExtra("email"), getIntent().getStringExtra("otp"), passwordReset.getText().toString());
                }
            }
        });
    }

    /**
     * On 200 the screens above log in are closed and log in is shown again.
     */
    private void NewPassword(String email, String otp, String new_password) {
        // The spinner cannot be cancelled, so the user waits until one of the listeners dismisses
        // it.
        final KProgressHUD progressDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();
        NewPasswordRequest request = new NewPasswordRequest(email, otp, new_password, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject resObj = new JSONObject(response);
                    // Any code other than 200 leaves the user on this screen with only the message
                    // toast.
                    if (resObj.getString("ResponseCode").equals("200")) {
                        startActivity(new Intent(ResetPasswordActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        finish();
                    }
                    // This toast runs for every parsed response, success included, after finish
                    // has been requested.
                    Toast.makeText(ResetPasswordActivity.this, resObj.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ResetPasswordActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // Only these three error types show a message; other VolleyError kinds only
                // dismiss the spinner and print the stack trace.
                if (error instanceof ServerError) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(ResetPasswordActivity.this, R.string.bad_con, Toast.LENGTH_LONG).show();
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
        // The TAG tag lets the queue cancel this request by tag, and caching is off so every
        // submit reaches the server.
        request.setTag("TAG");
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The language code is read fresh on each resume, so a change made elsewhere is applied
        // when the screen comes back.
        UserSession userSession = new UserSession(this);
        setLocale(userSession.getLanguageCode());
    }

    /**
     * Overwrites the locale in this activity's Resources configuration; later string lookups use
     * it, while views already drawn keep their text.
     */
    public void setLocale(final String localeName) {
        final Locale locale = new Locale(localeName);
        final Resources resources = getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so a pending reset request is not processed
        // after the screen closes.
        requestQueue.stop();
    }
}
