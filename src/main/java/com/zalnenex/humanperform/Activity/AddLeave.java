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
import com.android.volley.Request;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalnenex.humanperform.API.AddleaveRequest;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new leave: a title, start and end dates, and either the whole day or a start and end
 * time. Schedule reloads its lists when this screen closes. UpdateLeave edits a leave in the same
 * form.
 */
public class AddLeave extends AppCompatActivity {
    protected RequestQueue requestQueue;
    protected UserSession mUserSession;
    protected EditText mTitle, mStartDate, mEndDate, mStartTime, mEndTime;
    protected CheckBox mNotAvailable;
    private LinearLayout mTimeLayout;
    AppCompatButton mSave;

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
                SaveLeaveRequest(status, mTitle.getText().toString(), mStartDate.getText().toString(),
                        mEndDate.getText().toString(), start_time, end_time);
            }
        });
    }

    protected void SaveLeaveRequest(String status, String title, String start_date, String end_date, String start_time, String end_time) {
        final KProgressHUD progressDialog = progress();
        send(new AddleaveRequest(status, title, start_date, end_date, start_time, end_time, savedListener(progressDialog), errorListener(progressDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        });
    }

    protected KProgressHUD progress() {
        return KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();
    }

    /** On 200 shows ResponseMsg and closes; 401 logs out; anything else shows ResponseMsg. */
    protected Response.Listener<String> savedListener(final KProgressHUD progressDialog) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ResponseCode").equals("200")) {
                        Toast.makeText(AddLeave.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else if (jsonObject.getString("ResponseCode").equals("401")) {
                        logout();
                    } else {
                        Toast.makeText(AddLeave.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AddLeave.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    protected void logout() {
        mUserSession.logout();
        startActivity(new Intent(this, LoginOptionActivity.class));
        finish();
    }

    protected Response.ErrorListener errorListener(final KProgressHUD progressDialog) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(AddLeave.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(AddLeave.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(AddLeave.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    protected Map<String, String> headers() {
        Map<String, String> mHeaders = new HashMap<String, String>();
        mHeaders.put("Accept", "application/json");
        mHeaders.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
        return mHeaders;
    }

    protected void send(Request<String> request) {
        request.setTag("TAG");
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
