/*
 * Base for screens that talk to the backend: onCreate builds the session and a request queue for
 * the screen. Subclasses then wrap each call as progress() for a dialog, a request whose
 * getHeaders returns headers(), and send() to queue it. Answers go through answer() directly or
 * through closeOnSuccess, and failures go to onError; closeOnSuccess and onError each dismiss the
 * dialog they are given. A subclass must call super.onCreate before any of these, since
 * mUserSession and requestQueue are set there.
 */
package com.zalnenex.humanperform.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Screens that call the backend with the signed-in token: the progress dialog, the headers, the
 * ResponseCode check and the error toasts that each request of these screens shares, and the
 * language switch that some of them apply on resume.
 */
public abstract class ApiActivity extends AppCompatActivity {
    protected UserSession mUserSession;
    protected RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserSession = new UserSession(this);
        requestQueue = Volley.newRequestQueue(this);
    }

    /**
     * Changes the resources' configuration in place, so strings looked up after the call, such as
     * the please_wait label or toast texts, come in the new language. Text already shown in
     * inflated views keeps its old language. For example, "de" gives new Locale("de").
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * The answer when its ResponseCode is "200", else null: a 401 ends the session and opens the
     * login screen, any other code shows ResponseMsg.
     */
    protected JSONObject answer(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // getString throws when ResponseCode is missing, and it returns a numeric code as its
        // text, so both 200 and "200" pass. The JSONException goes to the caller.
        if (jsonObject.getString("ResponseCode").equals("200")) {
            return jsonObject;
        } else if (jsonObject.getString("ResponseCode").equals("401")) {
            mUserSession.logout();
            startActivity(new Intent(this, LoginOptionActivity.class));
            finish();
        } else {
            Toast.makeText(this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
        }
        // Null covers both the 401 case and every other code, so callers need only one check
        // before reading data.
        return null;
    }

    /** On 200 shows ResponseMsg and closes the screen. */
    protected Response.Listener<String> closeOnSuccess(final KProgressHUD progressDialog) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog also closes when the answer is not valid
                // JSON.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = answer(response);
                    if (jsonObject == null) return;
                    Toast.makeText(ApiActivity.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ApiActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    protected KProgressHUD progress() {
        // Not cancellable, so the dialog stays up until the request's listener dismisses it.
        return KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.please_wait)).setCancellable(false).setAnimationSpeed(1).setDimAmount(0.5f).show();
    }

    protected Response.ErrorListener onError(final KProgressHUD progressDialog) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // Only these three kinds of error get a toast; other failures, such as ParseError,
                // just close the dialog.
                if (error instanceof ServerError) {
                    Toast.makeText(ApiActivity.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ApiActivity.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(ApiActivity.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    protected Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // The token is read on each call, and Volley calls getHeaders only when it sends the
        // request, so the token current at send time is used.
        headers.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
        return headers;
    }

    protected void send(Request<String> request) {
        request.setTag("TAG");
        // Caching is off, so every reload asks the server again instead of returning an earlier
        // answer. All requests share the tag "TAG".
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
