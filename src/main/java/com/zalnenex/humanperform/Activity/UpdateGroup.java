/*
 * Loads one group from the server, lets the user edit its name and member list, and sends the
 * result back as a whole. GetGroupDetails fills the name field and rebuilds mCustomerArraylist
 * with the add-people entry first and the members after it. A tap on that entry opens
 * UpdateGroupPeoplesList with the current member ids, and people returned with result code 2 are
 * appended to the list. Removing a member only changes the local list; save sends the trimmed name
 * and memberIds() at tap time, while delete sends only the group id. Each request gets its own
 * progress HUD, which is handed to its listeners, and attaches headers() through a getHeaders
 * override.
 */
package com.zalnenex.humanperform.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.zalnenex.humanperform.API.DeleteGruop;
import com.zalnenex.humanperform.API.GroupDetailsRequest;
import com.zalnenex.humanperform.API.GroupPeopleUpdate;
import com.zalnenex.humanperform.Adapter.AdapterCustomersUpdate;
import com.zalnenex.humanperform.Model.CustomerModel;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group, by the "mUserId" extra (the group id): its name and members, with an "add people"
 * entry that picks more customers, a delete icon per member, save and delete of the group.
 */
public class UpdateGroup extends ApiActivity {
    /**
     * Comes from the "mUserId" extra and is null if the extra is absent; it goes into every
     * request and into each model built by member().
     */
    private String mGroupId;
    private EditText groupName;
    /**
     * Receives mCustomerArraylist at construction; the list is then changed in place and followed
     * by notifyDataSetChanged rather than being replaced.
     */
    private AdapterCustomersUpdate adapterCustomersUpdate;
    /**
     * Row 0 is the "add people" entry (profile_pic "add_people"); the members follow it.
     */
    private ArrayList<CustomerModel> mCustomerArraylist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_group);
        mGroupId = getIntent().getStringExtra("mUserId");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        groupName = findViewById(R.id.groupName);
        RecyclerView recGroupMembers = findViewById(R.id.recGroupMembers);
        // Three cells per row, the add-people entry in the first cell.
        recGroupMembers.setLayoutManager(new GridLayoutManager(this, 3));
        adapterCustomersUpdate = new AdapterCustomersUpdate(this, mCustomerArraylist, new AdapterCustomersUpdate.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the entry whose picture is "add_people" reacts; a tap on a member does
                // nothing here. Request code 1 is sent, but onActivityResult checks only the
                // result code.
                if (mCustomerArraylist.get(position).getProfile_pic().equals("add_people")) {
                    startActivityForResult(new Intent(UpdateGroup.this, UpdateGroupPeoplesList.class)
                            .putStringArrayListExtra("userIdArray", memberIds()), 1);
                }
            }

            @Override
            public void onItemDelete(int position) {
                // Local only: the server drops the person only when save sends the shortened
                // memberIds().
                mCustomerArraylist.remove(position);
                adapterCustomersUpdate.notifyDataSetChanged();
            }
        });
        recGroupMembers.setAdapter(adapterCustomersUpdate);

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that is empty after trimming, such as "   ", shows a toast and sends
                // nothing.
                if (groupName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(UpdateGroup.this, R.string.customers_enter_group_name, Toast.LENGTH_SHORT).show();
                } else {
                    UpdateGroupRequest(groupName.getText().toString().trim());
                }
            }
        });
        findViewById(R.id.deleteGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no confirmation step; the request goes out on the first tap.
                DeleteGroupRequest();
            }
        });

        // Runs on every onCreate, so a re-created activity starts again from the server's copy of
        // the group.
        GetGroupDetails();
    }

    /**
     * Returns real member ids in list order, skipping rows by their "add_people" picture; for
     * [add, A(id 5), B(id 9)] the result is ["5", "9"]. No de-duplication is done, so a person
     * added twice appears twice.
     */
    private ArrayList<String> memberIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (CustomerModel d : mCustomerArraylist) {
            if (!d.getProfile_pic().equals("add_people"))
                ids.add(d.getmCustomerId());
        }
        return ids;
    }

    /**
     * The id is stored both as the common id and as the customer id; the add-people entry passes
     * "" for both.
     */
    private CustomerModel member(String id, String name, String image) {
        CustomerModel customerModel = new CustomerModel();
        customerModel.setmCommenId(id);
        customerModel.setmCustomerId(id);
        customerModel.setmGroupId(mGroupId);
        customerModel.setUser_name(name);
        customerModel.setProfile_pic(image);
        return customerModel;
    }

    /**
     * The people picked in UpdateGroupPeoplesList (result code 2) join the members.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, a cancel included, or a null intent leaves the list as it was.
        // The three lists are read by the same index, so they must be at least as long as idList.
        if (resultCode == 2 && data != null) {
            ArrayList<String> idList = data.getStringArrayListExtra("idList");
            ArrayList<String> nameList = data.getStringArrayListExtra("nameList");
            ArrayList<String> imageList = data.getStringArrayListExtra("imageList");
            for (int i = 0; i < idList.size(); i++) {
                mCustomerArraylist.add(member(idList.get(i), nameList.get(i), imageList.get(i)));
            }
            adapterCustomersUpdate.notifyDataSetChanged();
        }
    }

    private void GetGroupDetails() {
        final KProgressHUD progressDialog = progress();
        GroupDetailsRequest request = new GroupDetailsRequest(mGroupId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the raw response body at error level before any check.
                Log.e("response", response);
                // Dismissed before parsing, so the HUD also closes when the JSON turns out to be
                // bad.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = answer(response);
                    // When answer gives null, the name field and the list keep their current
                    // contents.
                    if (jsonObject == null) return;
                    JSONObject data = jsonObject.getJSONObject("data");
                    groupName.setText(data.getString("group_name"));
                    // Clearing and then re-adding the add-people entry keeps it at row 0 and stops
                    // a second load from duplicating members.
                    mCustomerArraylist.clear();
                    mCustomerArraylist.add(member("", getString(R.string.customers_add_people), "add_people"));
                    JSONArray customers = data.getJSONArray("customers");
                    for (int i = 0; i < customers.length(); i++) {
                        JSONObject userObject = customers.getJSONObject(i);
                        // A missing "user_id", "user_name" or "profile_pic" key throws
                        // JSONException, which the catch below reports in a toast.
                        mCustomerArraylist.add(member(userObject.getString("user_id"), userObject.getString("user_name"), userObject.getString("profile_pic")));
                    }
                    adapterCustomersUpdate.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UpdateGroup.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, onError(progressDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        send(request);
    }

    private void UpdateGroupRequest(String name) {
        final KProgressHUD progressDialog = progress();
        // Sends the complete member list rather than the changes, so the server copy is replaced
        // by what is on screen now.
        GroupPeopleUpdate request = new GroupPeopleUpdate(memberIds(), mGroupId, name, closeOnSuccess(progressDialog), onError(progressDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        send(request);
    }

    private void DeleteGroupRequest() {
        final KProgressHUD progressDialog = progress();
        DeleteGruop request = new DeleteGruop(mGroupId, closeOnSuccess(progressDialog), onError(progressDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        send(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored language is applied again on each resume, so a change made while this screen
        // was in the background shows on return.
        setLocale(new UserSession(this).getLanguageCode());
    }
}
