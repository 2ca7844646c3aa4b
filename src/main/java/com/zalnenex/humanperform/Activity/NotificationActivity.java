package com.zalnenex.humanperform.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalnenex.humanperform.API.DeleteNotificationRequest;
import com.zalnenex.humanperform.API.NotificationRequest;
import com.zalnenex.humanperform.Adapter.AdapterNotification;
import com.zalnenex.humanperform.Model.NotificatioModel;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the coach's notifications. Tapping a row deletes that notification and loads the list
 * again.
 */
public class NotificationActivity extends AppCompatActivity {

    private RecyclerView recNotification;
    private AdapterNotification adapterNotification;
    private ArrayList<NotificatioModel> notificatioModelArrayList = new ArrayList<>();
    private ArrayList<String> notificationIds = new ArrayList<>();
    private LinearLayout no_notifiation_found;
    private RequestQueue requestQueue;
    private UserSession mUserSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        mUserSession = new UserSession(this);
        requestQueue = Volley.newRequestQueue(NotificationActivity.this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        no_notifiation_found = findViewById(R.id.no_notifiation_found);
        recNotification = findViewById(R.id.recNotification);
        recNotification.setLayoutManager(new LinearLayoutManager(this));
        adapterNotification = new AdapterNotification(this, notificatioModelArrayList, new AdapterNotification.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                DeleteNotificationRequest(notificationIds.get(position));
            }
        });
        recNotification.setAdapter(adapterNotification);
        GetNotificationRequest();
    }

    private void GetNotificationRequest() {
        final KProgressHUD progressDialog = KProgressHUD.create(NotificationActivity.this).setStyle(KProgressHUD.Style.PIE_DETERMINATE).setLabel(getString(R.string.please_wait)).setCancellable(false).setAnimationSpeed(1).setDimAmount(0.5f).show();
        NotificationRequest mNotificationRequest = new NotificationRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ResponseCode").equals("200")) {
                        notificatioModelArrayList.clear();
                        notificationIds.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json_data = jsonArray.getJSONObject(i);
                            NotificatioModel mNotificatioModel = new NotificatioModel();
                            mNotificatioModel.setTitle(json_data.getString("title"));
                            mNotificatioModel.setDatetime(json_data.getString("datetime"));
                            mNotificatioModel.setProfile_pic(json_data.getString("profile_pic"));
                            notificatioModelArrayList.add(mNotificatioModel);
                            notificationIds.add(json_data.getString("notification_id"));
                        }
                        adapterNotification.notifyDataSetChanged();

                        if (notificatioModelArrayList.isEmpty())
                            no_notifiation_found.setVisibility(View.VISIBLE);
                        else
                            no_notifiation_found.setVisibility(View.GONE);

                    } else if (jsonObject.getString("ResponseCode").equals("401")) {
                        mUserSession.logout();
                        startActivity(new Intent(NotificationActivity.this, LoginOptionActivity.class));
                        finish();
                    } else {
                        Toast.makeText(NotificationActivity.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NotificationActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(NotificationActivity.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(NotificationActivity.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(NotificationActivity.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return headers;
            }
        };
        mNotificationRequest.setTag("TAG");
        mNotificationRequest.setShouldCache(false);
        requestQueue.add(mNotificationRequest);
    }

    private void DeleteNotificationRequest(String id) {
        final KProgressHUD progressDialog = KProgressHUD.create(NotificationActivity.this).setStyle(KProgressHUD.Style.PIE_DETERMINATE).setLabel(getString(R.string.please_wait)).setCancellable(false).setAnimationSpeed(1).setDimAmount(0.5f).show();
        DeleteNotificationRequest mDeleteNotificationRequest = new DeleteNotificationRequest(id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ResponseCode").equals("200")) {
                        GetNotificationRequest();
                    } else if (jsonObject.getString("ResponseCode").equals("401")) {
                        mUserSession.logout();
                        startActivity(new Intent(NotificationActivity.this, LoginOptionActivity.class));
                        finish();
                    } else {
                        Toast.makeText(NotificationActivity.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NotificationActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(NotificationActivity.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(NotificationActivity.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(NotificationActivity.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return headers;
            }
        };
        mDeleteNotificationRequest.setTag("TAG");
        mDeleteNotificationRequest.setShouldCache(false);
        requestQueue.add(mDeleteNotificationRequest);
    }
}
