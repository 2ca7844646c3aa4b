/*
 * A password-change screen that checks three password fields on the device and then sends the old
 * and new password to the server through a Volley queue. Each field has two eye icons that show or
 * mask its text. The submit button validates the fields in order and calls ChangePassword, which
 * shows a blocking spinner, adds a ChangePasswordRequest carrying a bearer token from UserSession,
 * and reads the JSON reply to decide whether to close the screen. onResume reapplies the stored
 * language, and onDestroy stops the queue created in onCreate.
 */
package com.zalnenex.humanperform.Activity;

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
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalnenex.humanperform.API.ChangePasswordRequest;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassowrdActivity extends AppCompatActivity {
    private RequestQueue requestQueue;
    private UserSession session;
    private ImageView IMG_V_OLD,IMG_I_OLD, IMG_V_NEW,IMG_I_NEW, IMG_V_CONFRIM,IMG_I_CONFRIM;
    private EditText OLD_PASSWORD, NEW_PASSWORD, CONFRIM_PASSWORD ;
    AppCompatButton chnage_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passowrd);
        // This passes a single flag, so it replaces any other system UI flags on the decor view;
        // it asks for dark status-bar icons on a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The queue is created per activity and stopped in onDestroy, so each request belongs to
        // this screen's lifetime.
        requestQueue = Volley.newRequestQueue(this);
        session = new UserSession(this);
        IMG_V_OLD = findViewById(R.id.img_v_old);
        IMG_I_OLD = findViewById(R.id.img_i_old);
        OLD_PASSWORD = findViewById(R.id.old_password);
        IMG_V_NEW = findViewById(R.id.img_v_new);
        IMG_I_NEW = findViewById(R.id.img_i_new);
        NEW_PASSWORD = findViewById(R.id.new_password);
        IMG_V_CONFRIM = findViewById(R.id.img_v_confrim);
        IMG_I_CONFRIM = findViewById(R.id.img_i_confrim);
        CONFRIM_PASSWORD = findViewById(R.id.confrim_password);

        // Revealing combines the visible-password input type with HideReturnsTransformationMethod
        // so characters show as typed; setSelection puts the cursor back at the end of the text
        // after the type change.
        IMG_V_OLD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMG_V_OLD.setVisibility(View.GONE);
                IMG_I_OLD.setVisibility(View.VISIBLE);
                OLD_PASSWORD.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                OLD_PASSWORD.setSelection(OLD_PASSWORD.length());
                OLD_PASSWORD.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
        IMG_I_OLD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Masking drops the password variation from the input type, so the dots come from
                // PasswordTransformationMethod alone.
                OLD_PASSWORD.setInputType(InputType.TYPE_CLASS_TEXT);
                OLD_PASSWORD.setSelection(OLD_PASSWORD.length());
                OLD_PASSWORD.setTransformationMethod(PasswordTransformationMethod.getInstance());
                IMG_I_OLD.setVisibility(View.GONE);
                IMG_V_OLD.setVisibility(View.VISIBLE);
            }
        });
        // Same reveal and mask pair as the old-password field, applied to the new-password field
        // and its icons.
        IMG_V_NEW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMG_V_NEW.setVisibility(View.GONE);
                IMG_I_NEW.setVisibility(View.VISIBLE);
                NEW_PASSWORD.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                NEW_PASSWORD.setSelection(NEW_PASSWORD.length());
                NEW_PASSWORD.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
        IMG_I_NEW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NEW_PASSWORD.setInputType(InputType.TYPE_CLASS_TEXT);
                NEW_PASSWORD.setSelection(NEW_PASSWORD.length());
                NEW_PASSWORD.setTransformationMethod(PasswordTransformationMethod.getInstance());
                IMG_I_NEW.setVisibility(View.GONE);
                IMG_V_NEW.setVisibility(View.VISIBLE);
            }
        });
        // Same reveal and mask pair again, for the confirmation field.
        IMG_V_CONFRIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMG_V_CONFRIM.setVisibility(View.GONE);
                IMG_I_CONFRIM.setVisibility(View.VISIBLE);
                CONFRIM_PASSWORD.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                CONFRIM_PASSWORD.setSelection(CONFRIM_PASSWORD.length());
                CONFRIM_PASSWORD.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
        IMG_I_CONFRIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CONFRIM_PASSWORD.setInputType(InputType.TYPE_CLASS_TEXT);
                CONFRIM_PASSWORD.setSelection(CONFRIM_PASSWORD.length());
                CONFRIM_PASSWORD.setTransformationMethod(PasswordTransformationMethod.getInstance());
                IMG_I_CONFRIM.setVisibility(View.GONE);
                IMG_V_CONFRIM.setVisibility(View.VISIBLE);
            }
        });

        chnage_password = findViewById(R.id.chnage_password);
        chnage_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure shows a toast. For example, old
                // "a", new "abc" and confirm "abd" pass the three empty checks and stop at the
                // mismatch. The comparison is exact and untrimmed, so case and spaces count.
                if (OLD_PASSWORD.getText().toString().isEmpty()) {
                    Toast.makeText(ChangePassowrdActivity.this, R.string.enter_old_pass, Toast.LENGTH_SHORT).show();
                } else if (NEW_PASSWORD.getText().toString().isEmpty()) {
                    Toast.makeText(ChangePassowrdActivity.this, R.string.enter_new_pass, Toast.LENGTH_SHORT).show();
                } else if (CONFRIM_PASSWORD.getText().toString().isEmpty()) {
                    Toast.makeText(ChangePassowrdActivity.this, R.string.enter_confrim_pass, Toast.LENGTH_SHORT).show();
                } else if (!CONFRIM_PASSWORD.getText().toString().equals(NEW_PASSWORD.getText().toString())) {
                    Toast.makeText(ChangePassowrdActivity.this, R.string.doesn_not_match, Toast.LENGTH_SHORT).show();
                } else {
                    // The confirmation text is sent as the new password; by this branch it equals
                    // the new-password text.
                    ChangePassword(OLD_PASSWORD.getText().toString(), CONFRIM_PASSWORD.getText().toString());
                }
            }
        });
    }

    private void ChangePassword(String old, String new_) {
        // The spinner cannot be cancelled by the user, so the screen stays blocked until the
        // success or error listener dismisses it.
        final KProgressHUD progressDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();
        ChangePasswordRequest request = new ChangePasswordRequest(old, new_,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject resObj = new JSONObject(response);
                            // Success only when ResponseCode reads as "200". Then the server's
                            // ResponseMsg is shown and the screen closes; any other code shows the
                            // message and leaves the fields for another try.
                            if (resObj.getString("ResponseCode").equals("200")) {
                                Toast.makeText(ChangePassowrdActivity.this,
                                        resObj.getString("ResponseMsg"),
                                        Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(ChangePassowrdActivity.this,
                                        resObj.getString("ResponseMsg"),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks ResponseCode or ResponseMsg,
                            // lands here and shows the parser's message instead of the server's.
                            e.printStackTrace();
                            Toast.makeText(ChangePassowrdActivity.this,
                                    e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.dismiss();
                        // Only these three error types get a toast; any other VolleyError, such as
                        // an auth or parse failure, only dismisses the spinner and prints the
                        // stack trace.
                        if (error instanceof ServerError) {
                            Toast.makeText(ChangePassowrdActivity.this, R.string.servererror, Toast.LENGTH_LONG).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(ChangePassowrdActivity.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(ChangePassowrdActivity.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley reads these headers when the request is sent, so the token comes from the
                // session at that moment rather than when the screen was created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + session.getKeyApitoken());
                return params;
            }

        };
        // Turning caching off keeps Volley from answering a password change with a stored
        // response.
        request.setTag("TAG");
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Sets the given language code as the locale of this activity's resources, so later string
     * lookups use it; views already on screen keep the text they were inflated with.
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
        // A fresh local UserSession is read here, shadowing the field, so the language code
        // reflects whatever is stored when the screen resumes.
        UserSession session = new UserSession(this);
        String language = session.getLanguageCode();
        setLocale(language);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue created in onCreate when the activity is
        // destroyed.
        requestQueue.stop();
    }
}
