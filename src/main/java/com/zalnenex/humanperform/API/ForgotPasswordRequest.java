/*
 * Sends a Volley POST to BASEURL followed by "forgot-password" with the email as its only form
 * field. getParams returns the map built once in the constructor, and the caller's listeners
 * receive the raw answer text.
 */
package com.zalnenex.humanperform.API;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zalnenex.humanperform.Utils.UserSession;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordRequest extends StringRequest {
    private Map<String, String> parameters;

    public ForgotPasswordRequest(String email, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, UserSession.BASEURL + "forgot-password", listener, errorListener);
        parameters = new HashMap<>();
        parameters.put("email", email);
    }
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return parameters;
    }
}
