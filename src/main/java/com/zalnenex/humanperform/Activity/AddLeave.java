/*
 * Collects a leave from the form and posts it through AddleaveRequest, using ApiActivity's
 * progress dialog, Bearer headers and result handling. The save click reduces the form to a status
 * flag plus five strings and passes them to SaveLeaveRequest, which a subclass can reuse or
 * override. On a 200 answer the screen shows ResponseMsg and closes; on any other answer it stays
 * open with the entered values.
 */
package com.zalnenex.humanperform.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.AuthFailureError;
import com.zalnenex.humanperform.API.AddleaveRequest;
import com.zalnenex.humanperform.R;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Map;

/**
 * Form for a new leave: a title, start and end dates, and either the whole day or a start and end
 * time. Schedule reloads its lists when this screen closes. UpdateLeave edits a leave in the same
 * form.
 */
public class AddLeave extends ApiActivity {
    /**
     * Protected so that a subclass working on the same layout can fill or read these fields.
     */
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
                // GONE rather than INVISIBLE, so the rows below move up into the freed space.
                mTimeLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });

        mSave = findViewById(R.id.save);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox decides both values. Checked gives status "1" and two empty times,
                // whatever the time fields still hold; unchecked gives "0" and the typed times,
                // for example "09:00" and "12:00".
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
        send(new AddleaveRequest(status, title, start_date, end_date, start_time, end_time, closeOnSuccess(progressDialog), onError(progressDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        });
    }
}
