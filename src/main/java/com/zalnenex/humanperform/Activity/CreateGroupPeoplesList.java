/*
 * Builds a new group from a name and the customers picked in a two-column grid. onCreate wires the
 * views, then loads the customers once. The search box passes filtered copies of the list to the
 * adapter, while mCustomerArraylist stays whole. The create button gathers the ids of the selected
 * customers from the full list, checks the name and the selection, and posts them through
 * GroupPeopleUpdate.
 */
package com.zalnenex.humanperform.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.zalnenex.humanperform.API.GetCustomersRequest;
import com.zalnenex.humanperform.API.GroupPeopleUpdate;
import com.zalnenex.humanperform.Adapter.AdapterCreateGroup;
import com.zalnenex.humanperform.Model.CustomerModel;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a group: a name and the customers picked from the grid. The selection is kept on each
 * CustomerModel, so it stays right while the search narrows the grid.
 */
public class CreateGroupPeoplesList extends ApiActivity {

    private RecyclerView recCreateGroup;
    private AdapterCreateGroup adapterCreateGroup;
    /**
     * The full list from the server. The adapter starts on this same list, and filter() later
     * passes it filtered copies.
     */
    private ArrayList<CustomerModel> mCustomerArraylist = new ArrayList<>();
    private EditText groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_peoples_list);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        groupName = findViewById(R.id.groupName);
        recCreateGroup = findViewById(R.id.recCreateGroup);
        recCreateGroup.setLayoutManager(new GridLayoutManager(this, 2));
        adapterCreateGroup = new AdapterCreateGroup(this, mCustomerArraylist, new AdapterCreateGroup.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {

            }
        });
        recCreateGroup.setAdapter(adapterCreateGroup);

        findViewById(R.id.btnCreteGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the full list, so customers hidden by the current search still count. For
                // example, picking two customers, then searching for a third name and picking it,
                // sends all three ids.
                ArrayList<String> idList = new ArrayList<>();
                for (CustomerModel d : mCustomerArraylist) {
                    if (d.isSelect())
                        idList.add(d.getmCustomerId());
                }
                // The name is checked before the selection, so when both are missing only the name
                // message shows. The trimmed name is the one sent.
                if (groupName.getText().toString().trim().isEmpty())
                    Toast.makeText(CreateGroupPeoplesList.this, R.string.customers_enter_group_name, Toast.LENGTH_SHORT).show();
                else if (idList.isEmpty())
                    Toast.makeText(CreateGroupPeoplesList.this, R.string.select_one_person, Toast.LENGTH_SHORT).show();
                else
                    CreateGroupRequest(idList, groupName.getText().toString().trim());
            }
        });

        TextView searchCustomers = findViewById(R.id.searchCustomers);
        searchCustomers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        // Loaded only here and not in onResume, so returning to this screen keeps the picks.
        GetCustomerRequest();
    }

    private void GetCustomerRequest() {
        final KProgressHUD progressDialog = progress();
        GetCustomersRequest mGetCustomersRequest = new GetCustomersRequest(new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                // Cleared before parsing. Codes other than 200 and 401 show no message and leave
                // the list empty, and a JSON error partway through leaves it partly filled.
                mCustomerArraylist.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ResponseCode").equals("200")) {
                        JSONArray mJsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            JSONObject customerObject = mJsonArray.getJSONObject(i);
                            CustomerModel customerModel = new CustomerModel();
                            // user_id fills both id fields and the group id starts empty. Every
                            // customer starts unselected, so a reload drops earlier picks.
                            customerModel.setmCommenId(customerObject.getString("user_id"));
                            customerModel.setmCustomerId(customerObject.getString("user_id"));
                            customerModel.setmGroupId("");
                            customerModel.setUser_name(customerObject.getString("user_name"));
                            customerModel.setProfile_pic(customerObject.getString("profile_pic"));
                            customerModel.setSelect(false);
                            mCustomerArraylist.add(customerModel);
                        }
                        adapterCreateGroup.notifyDataSetChanged();
                    } else if (jsonObject.getString("ResponseCode").equals("401")) {
                        mUserSession.logout();
                        startActivity(new Intent(CreateGroupPeoplesList.this, LoginOptionActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CreateGroupPeoplesList.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, onError(progressDialog)) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        send(mGetCustomersRequest);
    }

    /**
     * An empty group_id makes the server create the group. On 200 the screen closes, and the
     * groups tab reloads on return.
     */
    private void CreateGroupRequest(ArrayList<String> idList, String name) {
        final KProgressHUD progressDialog = progress();
        GroupPeopleUpdate mGroupPeopleUpdate = new GroupPeopleUpdate(idList, "", name, closeOnSuccess(progressDialog), onError(progressDialog)) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        send(mGroupPeopleUpdate);
    }

    void filter(String text) {
        ArrayList<CustomerModel> temp = new ArrayList<>();
        for (CustomerModel d : mCustomerArraylist) {
            // Case is folded with Locale.ROOT on both sides, so "an" matches both "Dana" and
            // "ANNA". An empty query matches every name and restores the full list.
            if (d.getUser_name().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                temp.add(d);
            }
        }
        adapterCreateGroup.updateList(temp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on each resume, so strings looked up afterwards follow the language stored in
        // the session.
        setLocale(new UserSession(this).getLanguageCode());
    }
}
