package com.zalnenex.humanperform.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.zalnenex.humanperform.API.GetLeaveDetailsRequest;
import com.zalnenex.humanperform.API.UpdateleaveRequest;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the leave given by the extra "Leave_ID" in the form AddLeave uses: the form is filled from
 * get-leave and saved with update-leave.
 */
public class UpdateLeave extends AppCompatActivity {
    private RequestQueue requestQueue;
    private UserSession mUserSession;
    private EditText mTitle, mStartDate, mEndDate, mStartTime, mEndTime;
    private CheckBox mNotAvailable;
    private LinearLayout mTimeLayout;
    AppCompatButton mSave;
    private String leave_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        requestQueue = Volley.newRequestQueue(this);
        mUserSession = new UserSession(this);
        leave_id = getIntent().getStringExtra("Leave_ID");
        mTitle = findViewById(R.id.leave_title);
        mStartDate = findViewById(R.id.start_date);
        mEndDate = findViewById(R.id.end_date);
        mStartTime = findViewById(R.id.start_time);
        mEndTime = findViewById(R.id.end_time);
        mNotAvailable = findViewById(R.id.not_available);
        mTimeLayout = findViewById(R.id.time_layout);

        // The times are asked for only when the leave takes part of a day.
        mNotAvailable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mTimeLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });

        mSave = findViewById(R.id.save);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = mNotAvailable.isChecked() ? "1" : "0";
                String start_time = mNotAvailable.isChecked() ? "" : mStartTime.getText().toString();
                String end_time = mNotAvailable.isChecked() ? "" : mEndTime.getText().toString();
                UpdateLeaveRequest(status, mTitle.getText().toString(), mStartDate.getText().toString(),
                        mEndDate.getText().toString(), start_time, end_time);
            }
        });
        GetLeaveRequest();
    }

    private void GetLeaveRequest() {
        final KProgressHUD progressDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        GetLeaveDetailsRequest getLeaveDetailsRequest = new GetLeaveDetailsRequest(leave_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ResponseCode").equals("200")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        mTitle.setText(jsonObject1.getString("title"));
                        mStartDate.setText(jsonObject1.getString("start_date"));
                        mEndDate.setText(jsonObject1.getString("end_date"));
                        mNotAvailable.setChecked(jsonObject1.getString("not_available_this_day").equals("1"));
                        mStartTime.setText(jsonObject1.getString("start_time"));
                        mEndTime.setText(jsonObject1.getString("end_time"));
                    } else if (jsonObject.getString("ResponseCode").equals("401")) {
                        mUserSession.logout();
                        startActivity(new Intent(UpdateLeave.this, LoginOptionActivity.class));
                        finish();
                    } else {
                        Toast.makeText(UpdateLeave.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UpdateLeave.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(UpdateLeave.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(UpdateLeave.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(UpdateLeave.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new HashMap<String, String>();
                mHeaders.put("Accept", "application/json");
                mHeaders.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return mHeaders;
            }
        };
        getLeaveDetailsRequest.setTag("TAG");
        getLeaveDetailsRequest.setShouldCache(false);
        requestQueue.add(getLeaveDetailsRequest);
    }

    private void UpdateLeaveRequest(String status, String title, String start_date, String end_date, String start_time, String end_time) {
        final KProgressHUD progressDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        UpdateleaveRequest updateleaveRequest = new UpdateleaveRequest(leave_id, status, title, start_date, end_date, start_time, end_time, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ResponseCode").equals("200")) {
                        Toast.makeText(UpdateLeave.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else if (jsonObject.getString("ResponseCode").equals("401")) {
                        mUserSession.logout();
                        startActivity(new Intent(UpdateLeave.this, LoginOptionActivity.class));
                        finish();
                    } else {
                        Toast.makeText(UpdateLeave.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UpdateLeave.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(UpdateLeave.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(UpdateLeave.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(UpdateLeave.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new HashMap<String, String>();
                mHeaders.put("Accept", "application/json");
                mHeaders.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return mHeaders;
            }
        };
        updateleaveRequest.setTag("TAG");
        updateleaveRequest.setShouldCache(false);
        requestQueue.add(updateleaveRequest);
    }
}
