/*
 * Reuses AddLeave's form for editing an existing leave. After the inherited onCreate builds the
 * form, the id is read and get-leave is requested; its response fills the title, dates, times and
 * the not-available check. Because SaveLeaveRequest is overridden, a save from the form sends
 * update-leave with leave_id instead of creating a new entry.
 */
package com.zalnenex.humanperform.Activity;

import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.zalnenex.humanperform.API.GetLeaveDetailsRequest;
import com.zalnenex.humanperform.API.UpdateleaveRequest;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the leave given by the extra "Leave_ID" in the form AddLeave uses: the form is filled from
 * get-leave and saved with update-leave.
 */
public class UpdateLeave extends AddLeave {
    private String leave_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inherited onCreate runs first so that the form fields exist before the fetch is
        // started.
        super.onCreate(savedInstanceState);
        // Null if the extra is missing; the same value is used both for the fetch and for the
        // update.
        leave_id = getIntent().getStringExtra("Leave_ID");
        GetLeaveRequest();
    }

    private void GetLeaveRequest() {
        final KProgressHUD progressDialog = progress();
        send(new GetLeaveDetailsRequest(leave_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so it closes even when a JSONException follows.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = answer(response);
                    // A null answer leaves the form as AddLeave set it up.
                    if (jsonObject != null) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        mTitle.setText(jsonObject1.getString("title"));
                        mStartDate.setText(jsonObject1.getString("start_date"));
                        mEndDate.setText(jsonObject1.getString("end_date"));
                        // Checked only for the exact text "1"; "0", "true" or any other value
                        // leaves it unchecked.
                        mNotAvailable.setChecked(jsonObject1.getString("not_available_this_day").equals("1"));
                        mStartTime.setText(jsonObject1.getString("start_time"));
                        mEndTime.setText(jsonObject1.getString("end_time"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UpdateLeave.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, onError(progressDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        });
    }

    @Override
    protected void SaveLeaveRequest(String status, String title, String start_date, String end_date, String start_time, String end_time) {
        final KProgressHUD progressDialog = progress();
        send(new UpdateleaveRequest(leave_id, status, title, start_date, end_date, start_time, end_time, closeOnSuccess(progressDialog), onError(progressDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        });
    }
}
