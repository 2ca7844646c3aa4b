/*
 * Lets the user pick more people for a group, leaving out those already in it, and returns the
 * picks to the caller. onCreate takes the current member ids from the intent, sets up a two-column
 * grid, and requests every customer. The response keeps only customers whose user_id is not among
 * those ids. Taps update three parallel lists of id, name and picture, and the create button
 * returns them with result code 2 once at least one person is picked. A search box narrows the
 * rows by name through filter, which swaps mShownArraylist so that click positions match what is
 * displayed.
 */
package com.zalnenex.humanperform.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalnenex.humanperform.API.GetCustomersRequest;
import com.zalnenex.humanperform.Adapter.AdapterCreateGroup;
import com.zalnenex.humanperform.Model.CustomerModel;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroupPeoplesList extends AppCompatActivity {

    private RecyclerView recCreateGroup;
    private AdapterCreateGroup adapterCreateGroup;
    /**
     * Full candidate list filled by the response; filter always searches this list, never the
     * filtered copy.
     */
    private ArrayList<CustomerModel> mCustomerArraylist = new ArrayList<>();
    /**
     * Starts as the very same object as mCustomerArraylist. filter points it at a new filtered
     * list, and the click handler reads from it so a position refers to the row actually shown.
     */
    private ArrayList<CustomerModel> mShownArraylist = mCustomerArraylist;
    /**
     * Ids of people already in the group; replaced in onCreate by the intent extra.
     */
    private ArrayList<String> userIdArray=new ArrayList<>();
    private UserSession mUserSession;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_group_peoples_list);

        mUserSession = new UserSession(this);
        requestQueue = Volley.newRequestQueue(UpdateGroupPeoplesList.this);

        recCreateGroup=findViewById(R.id.recCreateGroup);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Callers must pass this extra, because the response loop calls size() on it.
        userIdArray= getIntent().getStringArrayListExtra("userIdArray");

        // The three lists are parallel: the same index holds one person's id, name and picture.
        // Both click listeners capture them, so they outlive onCreate.
        ArrayList<String> idList=new ArrayList<>();
        ArrayList<String> nameList=new ArrayList<>();
        ArrayList<String> imageList=new ArrayList<>();

        recCreateGroup.setLayoutManager(new GridLayoutManager(this, 2));
        adapterCreateGroup=new AdapterCreateGroup(this, mCustomerArraylist, new AdapterCreateGroup.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {

                // The select flag is read after the adapter reports the click. When it is set, the
                // id, name and picture are appended. Otherwise the entry at the customer id's index
                // is dropped from each list, so the three lists stay aligned.
                if(mShownArraylist.get(item).isSelect()){
                    idList.add(mShownArraylist.get(item).getmCustomerId());
                    nameList.add(mShownArraylist.get(item).getUser_name());
                    imageList.add(mShownArraylist.get(item).getProfile_pic());
                }else{
                    // The person's id is looked up so all three lists lose the same index. For
                    // example, idList [u1,u2,u3] with u2 deselected removes index 1 everywhere,
                    // leaving [u1,u3].
                    int index = idList.indexOf(mShownArraylist.get(item).getmCustomerId());
                    idList.remove(index);
                    nameList.remove(index);
                    imageList.remove(index);
                }
                Log.e("selectCheck",    idList.toString()+"--");
                adapterCreateGroup.notifyDataSetChanged();

            }
        });
        recCreateGroup.setAdapter(adapterCreateGroup);
        // The list is still empty here; rows arrive with the response.
        adapterCreateGroup.notifyDataSetChanged();

        findViewById(R.id.btnCreteGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns result code 2 with the lists under the keys idList, nameList and
                // imageList. The caller must read them by those keys and pair entries by index.
                if(idList.size()>0){

                    Intent i = new Intent();
                    i.putStringArrayListExtra("idList",idList);
                    i.putStringArrayListExtra("nameList",nameList);
                    i.putStringArrayListExtra("imageList",imageList);
                    setResult(2, i);
                    finish();
                }else
                    Toast.makeText(UpdateGroupPeoplesList.this, R.string.select_one_person, Toast.LENGTH_SHORT).show();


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
                // Runs on every edit; empty text keeps every row because contains("") is always
                // true.
                filter(s.toString());
            }
        });

        GetCustomerRequest();
    }

    private void GetCustomerRequest() {
        // The HUD is not cancellable and stays up until one of the listeners dismisses it.
        final KProgressHUD progressDialog = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.please_wait)).setCancellable(false).setAnimationSpeed(1).setDimAmount(0.5f).show();
        GetCustomersRequest mGetCustomersRequest = new GetCustomersRequest(new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.e("response",response);
                progressDialog.dismiss();
                // Cleared before parsing so that a repeated response replaces the rows instead of
                // appending to them.
                mCustomerArraylist.clear();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("ResponseCode").equals("200")) {

                        // Here data is itself the array, and each entry needs user_id, user_name
                        // and profile_pic, otherwise a JSONException ends the loop.
                        JSONArray mJsonArray=jsonObject.getJSONArray("data");
                        for (int i=0;i<mJsonArray.length();i++){
                            JSONObject customerObject=mJsonArray.getJSONObject(i);
                            CustomerModel customerModel=new CustomerModel();
                            // user_id fills both the common and customer ids, the group id is
                            // blank, and every row starts unselected.
                            customerModel.setmCommenId(customerObject.getString("user_id"));
                            customerModel.setmCustomerId(customerObject.getString("user_id"));
                            customerModel.setmGroupId("");
                            customerModel.setUser_name(customerObject.getString("user_name"));
                            customerModel.setProfile_pic(customerObject.getString("profile_pic"));
                            customerModel.setSelect(false);

                            // Linear scan of the existing member ids, which keeps going after a
                            // match. For example, with userIdArray ["5","9"], a row whose user_id
                            // is "9" sets check and is skipped.
                            boolean check=false;
                            for (int j=0;j<userIdArray.size();j++){
                                if(userIdArray.get(j).equals(customerObject.getString("user_id")))
                                    check=true;
                            }

                            if(!check){
                                mCustomerArraylist.add(customerModel);
                            }

                        }

                        adapterCreateGroup.notifyDataSetChanged();
                    }
                    else  if(jsonObject.getString("ResponseCode").equals("401")){
                        // Session cleared and login screen opened; finish() keeps Back from
                        // returning here.
                        mUserSession.logout();
                        startActivity(new Intent(UpdateGroupPeoplesList.this, LoginOptionActivity.class));
                        finish();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UpdateGroupPeoplesList.this,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // Only these three Volley error types show a message; any other error just
                // dismisses the HUD.
                if (error instanceof ServerError) {
                    Toast.makeText(UpdateGroupPeoplesList.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(UpdateGroupPeoplesList.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(UpdateGroupPeoplesList.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        })
        {
            // The bearer token is read from the session each time Volley builds the headers.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept","application/json");
                headers.put("Authorization","Bearer "+mUserSession.getKeyApitoken());
                return headers;
            }
        };
        // Tagged for group cancellation and uncached so each visit fetches current customers.
        mGetCustomersRequest.setTag("TAG");
        mGetCustomersRequest.setShouldCache(false);
        this.requestQueue.add(mGetCustomersRequest);
    }

    /**
     * Case-sensitive substring match on the name. For example, "an" keeps "Dan" but not "Ana". A
     * new list is built, so mCustomerArraylist stays complete for the next search.
     */
    void filter(String text){
        ArrayList<CustomerModel> temp = new ArrayList<>();
        for(CustomerModel d: mCustomerArraylist){
            if(d.getUser_name().contains(text)){
                temp.add(d);
            }
        }
        //update recyclerview
        mShownArraylist = temp;
        // The adapter gets the same list that mShownArraylist now holds, which keeps click
        // positions aligned with the rows.
        adapterCreateGroup.updateList(temp);
    }

    /**
     * Sets the locale on the shared Resources configuration; strings already placed in views are
     * not reloaded by this call.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the language code from a new session on every resume, so a change made elsewhere
        // applies on return.
        UserSession u = new UserSession(this);
        setLocale(u.getLanguageCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops dispatching so no listener runs after the activity is destroyed.
        requestQueue.stop();
    }

}
