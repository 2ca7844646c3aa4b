/*
 * Sends a Volley POST to BASEURL followed by "register" with the sign-up form as form fields.
 * These are the five values the caller gives, the language code, and the fixed pair device_type
 * "android" and app_type "coach". getParams returns the map filled in the constructor, and Volley
 * encodes it into the request body.
 */
package com.zalnenex.humanperform.API;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zalnenex.humanperform.Utils.UserSession;

import java.util.HashMap;
import java.util.Map;

public class RegisterRequest extends StringRequest {
    private Map<String, String> parameters;

    public RegisterRequest(String user_name, String email, String phone, String password, String device_token, String languageCode, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, UserSession.BASEURL + "register", listener, errorListener);
        parameters = new HashMap<>();
        parameters.put("user_name", user_name);
        parameters.put("email", email);
        parameters.put("phone", phone);
        parameters.put("password", password);
        parameters.put("device_type", "android");
        parameters.put("device_token", device_token);
        parameters.put("app_type", "coach");
        parameters.put("language", languageCode);
    }
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return parameters;
    }
}
