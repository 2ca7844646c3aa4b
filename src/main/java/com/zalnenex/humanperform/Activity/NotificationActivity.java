/*
 * Shows notifications in a RecyclerView and lets the user remove one by tapping it. onCreate wires
 * the adapter to the row list and fires GetNotificationRequest, whose reply fills the row models
 * and a parallel list of notification ids. A tap looks up the id at that position and
 * DeleteNotificationRequest sends it. A successful delete reply triggers a fresh fetch, so the
 * list follows the server. The progress dialog, reply check, error listener, headers and sending
 * are the inherited progress, answer, onError, headers and send helpers.
 */
package com.zalnenex.humanperform.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.zalnenex.humanperform.API.DeleteNotificationRequest;
import com.zalnenex.humanperform.API.NotificationRequest;
import com.zalnenex.humanperform.Adapter.AdapterNotification;
import com.zalnenex.humanperform.Model.NotificatioModel;
import com.zalnenex.humanperform.R;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the coach's notifications. Tapping a row deletes that notification and loads the list
 * again.
 */
public class NotificationActivity extends ApiActivity {

    private RecyclerView recNotification;
    private AdapterNotification adapterNotification;
    private ArrayList<NotificatioModel> notificatioModelArrayList = new ArrayList<>();
    /**
     * This list runs parallel to notificatioModelArrayList: index i holds the server id of row i,
     * so a click position maps straight to the id to delete.
     */
    private ArrayList<String> notificationIds = new ArrayList<>();
    private LinearLayout no_notifiation_found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        no_notifiation_found = findViewById(R.id.no_notifiation_found);
        recNotification = findViewById(R.id.recNotification);
        recNotification.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reports only the tapped position; the id is resolved from notificationIds.
        adapterNotification = new AdapterNotification(this, notificatioModelArrayList, new AdapterNotification.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                DeleteNotificationRequest(notificationIds.get(position));
            }
        });
        recNotification.setAdapter(adapterNotification);
        // This is the first load; later reloads happen only after a successful delete.
        GetNotificationRequest();
    }

    private void GetNotificationRequest() {
        final KProgressHUD progressDialog = progress();
        send(new NotificationRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = answer(response);
                    // When answer() gives null, the handler ends here and leaves the current rows
                    // and the empty-state view unchanged.
                    if (jsonObject == null) return;
                    // Both lists are cleared together before refilling, which keeps their indices
                    // aligned. An item that lacks title, datetime, profile_pic or notification_id
                    // throws and jumps to the toast below.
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
                    // The empty-state view is visible only when the reply holds no items.
                    no_notifiation_found.setVisibility(notificatioModelArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NotificationActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, onError(progressDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        });
    }

    private void DeleteNotificationRequest(String id) {
        final KProgressHUD progressDialog = progress();
        send(new DeleteNotificationRequest(id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                try {
                    // The list is fetched again only when answer() accepts the delete reply;
                    // otherwise the shown rows stay as they were.
                    if (answer(response) != null) GetNotificationRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NotificationActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, onError(progressDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        });
    }
}
