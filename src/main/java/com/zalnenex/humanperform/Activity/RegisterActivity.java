/*
 * Creates an account in two steps on one screen. The form checks name, email, phone and password,
 * then Register sends them with the device token and language code. A reply with ResponseCode
 * "200" is stored as a registration session, and showCodeStep swaps the form for the code entry.
 * Verify sends the session's phone with the typed code; on success it writes a login session,
 * saves the returned language and opens MainActivity in a fresh task. Both requests share the
 * progress, errorListener, headers and send helpers.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalnenex.humanperform.API.RegisterRequest;
import com.zalnenex.humanperform.API.VerifyRequest;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration in two steps: the form sends the account, whose answer is stored as a registration
 * session; then the code sent to the phone verifies it and the login session is created.
 */
public class RegisterActivity extends AppCompatActivity {
    private RequestQueue requestQueue;
    private UserSession mUserSession;
    private EditText mName, mEmail, mPhone, mPassword, mCode;
    private LinearLayout registerForm, codeLayout;
    private TextView codeSentText;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserSession = new UserSession(RegisterActivity.this);
        // The language is set before the layout inflates so every string on this screen uses the
        // stored language.
        setLocale(mUserSession.getLanguageCode());
        setContentView(R.layout.activity_register);
        requestQueue = Volley.newRequestQueue(this);
        mName = findViewById(R.id.nameRegister);
        mEmail = findViewById(R.id.emailRegister);
        mPhone = findViewById(R.id.phoneRegister);
        mPassword = findViewById(R.id.passwordRegister);
        mCode = findViewById(R.id.codeRegister);
        registerForm = findViewById(R.id.registerForm);
        codeLayout = findViewById(R.id.codeLayout);
        codeSentText = findViewById(R.id.codeSentText);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When UserSession reports a registration in progress, the screen opens directly on the
        // code step and the form stays hidden.
        if (mUserSession.isRegistrationProcces()) {
            showCodeStep();
        }

        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and only the first failure is reported.
                if (mName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(RegisterActivity.this, R.string.account_enter_name, Toast.LENGTH_LONG).show();
                } else if (mEmail.getText().toString().isEmpty()) {
                    Toast.makeText(RegisterActivity.this, R.string.enter_your_email, Toast.LENGTH_LONG).show();
                } else if (!mEmail.getText().toString().trim().matches(emailPattern)) {
                    Toast.makeText(RegisterActivity.this, R.string.invalid_address, Toast.LENGTH_LONG).show();
                } else if (mEmail.getText().toString().contains(" ")) {
                    Toast.makeText(RegisterActivity.this, R.string.remove_space, Toast.LENGTH_LONG).show();
                } else if (mPhone.getText().toString().trim().isEmpty()) {
                    Toast.makeText(RegisterActivity.this, R.string.account_enter_phone, Toast.LENGTH_LONG).show();
                } else if (mPassword.getText().toString().isEmpty()) {
                    Toast.makeText(RegisterActivity.this, R.string.enter_password, Toast.LENGTH_LONG).show();
                } else {
                    Register();
                }
            }
        });

        findViewById(R.id.btnVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCode.getText().toString().trim().isEmpty()) {
                    Toast.makeText(RegisterActivity.this, R.string.account_enter_code, Toast.LENGTH_LONG).show();
                } else {
                    Verify(mCode.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Hides the form, shows the code field and names the phone the code went to. The phone is read
     * from the session rather than the form, so the text is also filled when the screen opens
     * mid-registration.
     */
    private void showCodeStep() {
        registerForm.setVisibility(View.GONE);
        codeLayout.setVisibility(View.VISIBLE);
        codeSentText.setText(getString(R.string.account_code_sent, mUserSession.getKeyPhone()));
    }

    private void Register() {
        final KProgressHUD progressDialog = progress();
        // Name, email and phone are sent trimmed and the password as typed, together with the
        // stored push token and language code.
        RegisterRequest request = new RegisterRequest(mName.getText().toString().trim(), mEmail.getText().toString().trim(),
                mPhone.getText().toString().trim(), mPassword.getText().toString(), mUserSession.getFirbaseDeviceToken(),
                mUserSession.getLanguageCode(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    // Only a "200" reply saves the session and advances to the code step;
                    // otherwise the form stays and just the server's message is shown.
                    if (jsonobject.getString("ResponseCode").equals("200")) {
                        JSONObject data = jsonobject.getJSONObject("data");
                        // All sixteen values are read before the call, so a missing key in data
                        // throws JSONException before anything is stored, and the form stays.
                        mUserSession.createRegistrationSession(data.getString("user_id"), data.getString("user_name"),
                                data.getString("profile_pic"), data.getString("email"), data.getString("phone"),
                                data.getString("type"), data.getString("otp"), data.getString("city_id"),
                                data.getString("api_token"), data.getString("is_account_verified"),
                                data.getString("device_type"), data.getString("device_token"), data.getString("postal_code"),
                                data.getString("date_of_birth"), data.getString("sex"), data.getString("created_at"));
                        showCodeStep();
                    }
                    Toast.makeText(RegisterActivity.this, jsonobject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, errorListener(progressDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        send(request);
    }

    private void Verify(String otp) {
        final KProgressHUD progressDialog = progress();
        // The phone comes from the session stored after Register, so the form fields play no part
        // in verification.
        VerifyRequest request = new VerifyRequest(mUserSession.getKeyPhone(), otp, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    if (jsonobject.getString("ResponseCode").equals("200")) {
                        JSONObject data = jsonobject.getJSONObject("data");
                        // The login session is written from the verify reply, which must carry the
                        // same sixteen keys as the registration reply, plus language.
                        mUserSession.createLoginSession(data.getString("user_id"), data.getString("user_name"),
                                data.getString("profile_pic"), data.getString("email"), data.getString("phone"),
                                data.getString("type"), data.getString("otp"), data.getString("city_id"),
                                data.getString("api_token"), data.getString("is_account_verified"),
                                data.getString("device_type"), data.getString("device_token"), data.getString("postal_code"),
                                data.getString("date_of_birth"), data.getString("sex"), data.getString("created_at"));
                        mUserSession.setLanguageCode(data.getString("language"));
                        // Clearing the task removes this screen and any screens beneath it, so
                        // Back from MainActivity does not return to registration.
                        startActivity(new Intent(RegisterActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                    Toast.makeText(RegisterActivity.this, jsonobject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, errorListener(progressDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        send(request);
    }

    /**
     * This non-cancellable spinner is shared by both requests, and each listener has to dismiss
     * it.
     */
    private KProgressHUD progress() {
        return KProgressHUD.create(RegisterActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();
    }

    /**
     * The dialog is dismissed for every error, but a message is shown only for server, timeout and
     * network errors.
     */
    private Response.ErrorListener errorListener(final KProgressHUD progressDialog) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                progressDialog.dismiss();
                if (volleyError instanceof ServerError) {
                    Toast.makeText(RegisterActivity.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(RegisterActivity.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof NetworkError) {
                    Toast.makeText(RegisterActivity.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Both requests ask the server for a JSON reply through this header.
     */
    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        return headers;
    }

    /**
     * Tags the request and turns off caching so that a repeated tap reaches the server again, then
     * adds it to this activity's queue.
     */
    private void send(StringRequest request) {
        request.setTag("TAG");
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Writes the locale into the resource configuration. Only resources looked up after the call
     * use it, which is why onCreate calls it before setContentView.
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
