/*
 * Validates the email and password typed on the login screen, posts them with the stored device
 * token and language code through a Volley queue, and on a 200 response code stores the returned
 * user fields in UserSession before opening MainActivity as a new task. A progress HUD covers the
 * screen from the moment the request is sent until either the success or error listener runs. The
 * activity registers a connectivity receiver on the application context in onCreate and
 * unregisters it in onDestroy, where the request queue is also stopped. The locale is forced to
 * Spanish in onCreate and onStart, then replaced in onResume by the language code kept in
 * UserSession.
 */
package com.zalnenex.humanperform.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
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
import com.zalnenex.humanperform.API.LoginRequest;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.NetworkStateReceiver;
import com.zalnenex.humanperform.Utils.UserSession;
import com.google.android.material.snackbar.Snackbar;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements NetworkStateReceiver.NetworkStateReceiverListener {
    private ImageView icon_password_visible_login, icon_password_invisible_login;
    private RequestQueue requestQueue;
    private EditText mEmail, mPassword;
    private Snackbar snackbar;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    private UserSession mUserSession;
    /**
     * Kept in a field so onDestroy can unregister the same instance that setNetworkStateReceiver
     * registered.
     */
    private NetworkStateReceiver networkStateReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Applied after setContentView, so the layout just inflated keeps the text it already
        // resolved; later lookups use Spanish until onResume applies the session language.
        setLocale("es");
        setNetworkStateReceiver();
        snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.no_internet_connection, Snackbar.LENGTH_INDEFINITE);
        mEmail = findViewById(R.id.emailLogin);
        mPassword = findViewById(R.id.passwordLogin);
        icon_password_visible_login = findViewById(R.id.icon_password_visible_login);
        icon_password_invisible_login = findViewById(R.id.icon_password_invisible_login);
        mUserSession = new UserSession(LoginActivity.this);
        // One queue per activity, stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is shown; the empty test uses the
                // raw text, so whitespace-only input passes it and then fails the pattern.
                if (mEmail.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, R.string.enter_your_email, Toast.LENGTH_LONG).show();
                } else if (!mEmail.getText().toString().trim().matches(emailPattern)) {
                    Toast.makeText(LoginActivity.this, R.string.invalid_address, Toast.LENGTH_LONG).show();
                } else if (mEmail.getText().toString().contains(" ")) {
                    Toast.makeText(LoginActivity.this, R.string.remove_space, Toast.LENGTH_LONG).show();
                } else if (mPassword.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, R.string.enter_password, Toast.LENGTH_LONG).show();
                } else {
                    // The email and password are sent untrimmed, exactly as typed; the device
                    // token comes from UserSession.
                    LoginRequest(mEmail.getText().toString(), mPassword.getText().toString(), mUserSession.getFirbaseDeviceToken());
                }
            }
        });

        // view/hide password
        icon_password_visible_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                icon_password_visible_login.setVisibility(View.GONE);
                icon_password_invisible_login.setVisibility(View.VISIBLE);
                // The visible-password variation plus HideReturnsTransformationMethod shows the
                // characters in clear text, and the icons swap so only the opposite action is
                // offered.
                mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                mPassword.setSelection(mPassword.length());
                mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        icon_password_invisible_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain text class without the password variation; the masking comes from the
                // PasswordTransformationMethod set below.
                mPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                mPassword.setSelection(mPassword.length());
                mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                icon_password_invisible_login.setVisibility(View.GONE);
                icon_password_visible_login.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.btn2Register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.forgotPassowordText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPassowrdActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Shows a non-cancellable spinner, then enqueues a LoginRequest built from the arguments and
     * the session's current language code; each listener dismisses the spinner before doing
     * anything else.
     */
    private void LoginRequest(String email, String password, String device_id) {
        final KProgressHUD progressDialog = KProgressHUD.create(LoginActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        LoginRequest loginRequest = new LoginRequest(email, password, device_id, mUserSession.getLanguageCode(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    // getString turns a numeric code into text, so 200 sent as a number or as a
                    // string both match; any other code shows the server's ResponseMsg.
                    if (jsonobject.getString("ResponseCode").equals("200")) {
                        mUserSession.setLanguageCode(jsonobject.getJSONObject("data").getString("language"));
                        // All sixteen fields are read before createLoginSession is called, so a
                        // missing key throws JSONException and no session is created, although the
                        // language stored just above is kept.
                        mUserSession.createLoginSession(
                                jsonobject.getJSONObject("data").getString("user_id"),
                                jsonobject.getJSONObject("data").getString("user_name"),
                                jsonobject.getJSONObject("data").getString("profile_pic"),
                                jsonobject.getJSONObject("data").getString("email"),
                                jsonobject.getJSONObject("data").getString("phone"),
                                jsonobject.getJSONObject("data").getString("type"),
                                jsonobject.getJSONObject("data").getString("otp"),
                                jsonobject.getJSONObject("data").getString("city_id"),
                                jsonobject.getJSONObject("data").getString("api_token"),
                                jsonobject.getJSONObject("data").getString("is_account_verified"),
                                jsonobject.getJSONObject("data").getString("device_type"),
                                jsonobject.getJSONObject("data").getString("device_token"),
                                jsonobject.getJSONObject("data").getString("postal_code"),
                                jsonobject.getJSONObject("data").getString("date_of_birth"),
                                jsonobject.getJSONObject("data").getString("sex"),
                                jsonobject.getJSONObject("data").getString("created_at"));

                        mUserSession.setLanguageCode(jsonobject.getJSONObject("data").getString("language"));
                        // NEW_TASK with CLEAR_TASK removes the activities already in the task, so
                        // back from MainActivity does not return here; finish() also ends this
                        // instance.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                        Toast.makeText(LoginActivity.this, jsonobject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActivity.this, jsonobject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing key in the reply shows the parser's message to
                    // the user.
                    Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                progressDialog.dismiss();
                // ServerError, TimeoutError and NetworkError (which covers no-connection errors)
                // each get a message; any other VolleyError, such as an auth failure or a parse
                // error, only dismisses the spinner.
                if (volleyError instanceof ServerError) {
                    Toast.makeText(LoginActivity.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof TimeoutError) {
                    Toast.makeText(LoginActivity.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof NetworkError) {
                    Toast.makeText(LoginActivity.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only Accept is set, asking the server for a JSON reply; the body parameters are
                // supplied by LoginRequest.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        loginRequest.setTag("TAG");
        // Caching is off, so every attempt reaches the server instead of reusing a stored reply.
        loginRequest.setShouldCache(false);
        requestQueue.add(loginRequest);
    }

    /**
     * Registered on the application context, so the registration is not tied to this activity and
     * has to be removed explicitly in onDestroy.
     */
    private void setNetworkStateReceiver() {
        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getApplicationContext().registerReceiver(networkStateReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setLocale("es");
    }

    /**
     * This screen makes no change on connectivity events.
     */
    @Override
    public void onNetworkAvailable() {

    }

    @Override
    public void onNetworkUnavailable() {

    }

    /**
     * Overwrites the locale in the shared Resources configuration; only text loaded after this
     * call uses it, e.g. setLocale("es") makes later getString calls return Spanish resources
     * where they exist, while views already inflated keep their strings.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh UserSession reads the stored code; since onResume runs after onStart, this value
        // replaces the Spanish set there.
        UserSession mUserSession = new UserSession(LoginActivity.this);
        setLocale(mUserSession.getLanguageCode());
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate; the
        // queue is stopped last so its dispatcher threads stop processing requests.
        getApplicationContext().unregisterReceiver(networkStateReceiver);
        super.onDestroy();
        requestQueue.stop();
    }
}
