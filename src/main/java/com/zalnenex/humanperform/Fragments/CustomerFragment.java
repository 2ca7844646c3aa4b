/*
 * Shows either customers or groups in a two-column grid, toggled by two tab texts and filtered by
 * a search field. Each tab loads its data with a Volley request that sends the session's bearer
 * token. On success the request rebuilds mCustomerArraylist, creates a fresh adapter over it and
 * chooses between the list and the empty-state text. A 401 logs the user out and goes to the login
 * screen. isCustomer records the active tab and decides which screen a row tap opens.
 * mShownArraylist tracks the list currently on screen after filtering. onResume reloads the groups
 * tab and reapplies the stored language, and onDestroyView cancels and stops the request queue.
 */
package com.zalnenex.humanperform.Fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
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
import com.zalnenex.humanperform.API.GetGroupRequest;
import com.zalnenex.humanperform.Activity.CreateGroupPeoplesList;
import com.zalnenex.humanperform.Activity.CustomersDetails;
import com.zalnenex.humanperform.Activity.LoginOptionActivity;
import com.zalnenex.humanperform.Activity.UpdateGroup;
import com.zalnenex.humanperform.Adapter.AdapterBookPeoplesList;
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

public class CustomerFragment extends Fragment {
    private RecyclerView recBookPeoplesList;
    /**
     * Holds whichever tab's data was loaded last, and both requests clear and refill this same
     * list object.
     */
    private ArrayList<CustomerModel> mCustomerArraylist = new ArrayList<>();
    /**
     * Starts as the same object as mCustomerArraylist. filter replaces it with the filtered copy
     * and GetGroupRequest resets it, and the group click handler uses it to map a tapped position
     * to its model.
     */
    private ArrayList<CustomerModel> mShownArraylist = mCustomerArraylist;
    private AdapterBookPeoplesList adapterBookPeoplesList;
    private UserSession mUserSession;
    private RequestQueue requestQueue;
    private TextView noDataMonthText;
    /**
     * True while the customers tab is active. Click handlers read it at click time, not at adapter
     * creation.
     */
    private boolean isCustomer = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment, container, false);
        mUserSession = new UserSession(getContext());
        // Owned by this view's lifetime: it is stopped in onDestroyView and created again on the
        // next onCreateView.
        requestQueue = Volley.newRequestQueue(getContext());
        noDataMonthText = view.findViewById(R.id.noDataMonthText);
        recBookPeoplesList = view.findViewById(R.id.recBookPeoplesList);
        recBookPeoplesList.setLayoutManager(new GridLayoutManager(getContext(), 2));           //Create Grid For Mutipal List
        // Used only until the first response swaps in a new adapter. Its taps open customer
        // details only while the customers tab is active.
        adapterBookPeoplesList = new AdapterBookPeoplesList(getContext(), mCustomerArraylist, new AdapterBookPeoplesList.OnItemClickListener() {
            @Override
            public void onItemClick(int item, String mCustomerId) {
                if (isCustomer)
                    startActivity(new Intent(getActivity(), CustomersDetails.class).putExtra("mUserId", mCustomerId));
            }
        });
        TextView customerText = view.findViewById(R.id.customerText);
        TextView groupText = view.findViewById(R.id.groupText);
        // Switching tabs updates the tab colors and clears the list with a notify before the new
        // request, so the old tab's rows disappear at once.
        customerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCustomer = true;
                customerText.setBackground(getResources().getDrawable(R.drawable.color_round_red_10dp));
                groupText.setBackground(getResources().getDrawable(R.drawable.color_round_gray_10dp));
                customerText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                groupText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                mCustomerArraylist.clear();
                adapterBookPeoplesList.notifyDataSetChanged();
                GetCustomerRequest();
            }
        });
        groupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCustomer = false;
                customerText.setBackground(getResources().getDrawable(R.drawable.color_round_gray_10dp));
                groupText.setBackground(getResources().getDrawable(R.drawable.color_round_red_10dp));
                customerText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                groupText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mCustomerArraylist.clear();
                adapterBookPeoplesList.notifyDataSetChanged();
                GetGroupRequest();
            }
        });
        TextView searchCustomers = view.findViewById(R.id.searchCustomers);
        // Filtering runs after every edit. An empty query matches every row because contains("")
        // is true.
        searchCustomers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter(editable.toString());
            }
        });
        // Starts the customers load before the adapter is attached. The response replaces the
        // adapter anyway.
        GetCustomerRequest();
        recBookPeoplesList.setAdapter(adapterBookPeoplesList);
        return view;
    }

    /**
     * Loads customers behind a non-cancellable progress dialog. A 200 response rebuilds the list
     * from "data", a 401 logs out, and Volley errors show a message by error type.
     */
    private void GetCustomerRequest() {
        final KProgressHUD progressDialog = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();
        GetCustomersRequest userRequest = new GetCustomersRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                mCustomerArraylist.clear();
                try {
                    JSONObject mainObject = new JSONObject(response);
                    // ResponseCode is compared as a string. org.json's getString also converts a
                    // numeric 200 to "200", so both forms match.
                    if (mainObject.getString("ResponseCode").equals("200")) {
                        JSONArray userListArray = mainObject.getJSONArray("data");
                        for (int i = 0; i < userListArray.length(); i++) {
                            JSONObject userObject = userListArray.getJSONObject(i);
                            CustomerModel customerModel = new CustomerModel();
                            // user_id fills both the common id and the customer id, and the group
                            // id stays empty for customers. getString throws on a missing key,
                            // which ends the loop and shows the exception message in the catch
                            // below.
                            customerModel.setmCommenId(userObject.getString("user_id"));
                            customerModel.setmCustomerId(userObject.getString("user_id"));
                            customerModel.setmGroupId("");
                            customerModel.setUser_name(userObject.getString("user_name"));
                            customerModel.setProfile_pic(userObject.getString("profile_pic"));
                            mCustomerArraylist.add(customerModel);
                        }
                        // A new adapter is built for every successful load. Its click handler
                        // opens customer details or the group update screen depending on the tab
                        // active at tap time.
                        adapterBookPeoplesList = null;
                        adapterBookPeoplesList = new AdapterBookPeoplesList(getContext(), mCustomerArraylist, new AdapterBookPeoplesList.OnItemClickListener() {
                            @Override
                            public void onItemClick(int item, String mCustomerId) {
                                if (isCustomer) {

                                    startActivity(new Intent(getActivity(), CustomersDetails.class)
                                            .putExtra("mUserId", mCustomerId));
                                } else {

                                    startActivity(new Intent(getActivity(), UpdateGroup.class)
                                            .putExtra("mUserId", mCustomerId));

                                }
                            }
                        });
                        recBookPeoplesList.setAdapter(adapterBookPeoplesList);
                        adapterBookPeoplesList.notifyDataSetChanged();
                        // An empty "data" array hides the grid and shows the no-data text, and a
                        // non-empty one does the reverse.
                        if (mCustomerArraylist.isEmpty()) {
                            recBookPeoplesList.setVisibility(View.GONE);
                            noDataMonthText.setVisibility(View.VISIBLE);
                        } else {
                            recBookPeoplesList.setVisibility(View.VISIBLE);
                            noDataMonthText.setVisibility(View.GONE);

                        }
                    } else if (mainObject.getString("ResponseCode").equals("401")) {
                        // Clears the session, opens the login options screen and finishes the host
                        // activity, so the user cannot navigate back into this screen.
                        mUserSession.logout();
                        startActivity(new Intent(getActivity(), LoginOptionActivity.class));
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // Only ServerError, TimeoutError and NetworkError, including Volley's
                // NoConnectionError subclass, show a toast. Any other error only dismisses the
                // dialog and prints the stack trace.
                if (error instanceof ServerError) {
                    Toast.makeText(getContext(), R.string.servererror, Toast.LENGTH_LONG).show();

                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getContext(), R.string.connection_out, Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(), R.string.bad_con, Toast.LENGTH_LONG).show();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return params;
            }
        };
        // Disabling the cache sends every load to the network, so returning to a tab always
        // fetches fresh data.
        userRequest.setTag("TAG");
        userRequest.setShouldCache(false);
        requestQueue.add(userRequest);
    }

    /**
     * Loads groups the same way as customers, but always puts a synthetic "create group" row
     * first. For example, a "data" array with two groups gives three rows, with the groups at
     * positions 1 and 2.
     */
    private void GetGroupRequest() {
        final KProgressHUD progressDialog = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();
        GetGroupRequest userRequest = new GetGroupRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                mCustomerArraylist.clear();
                try {
                    JSONObject mainObject = new JSONObject(response);
                    if (mainObject.getString("ResponseCode").equals("200")) {
                        JSONArray userListArray = mainObject.getJSONArray("data");
                        // Row 0 is always a fixed "create group" entry with empty ids and the
                        // profile_pic value "1", by which the click handler knows it.
                        CustomerModel customerModel0 = new CustomerModel();
                        customerModel0.setmCommenId("");
                        customerModel0.setmCustomerId("");
                        customerModel0.setmGroupId("");
                        customerModel0.setUser_name(getString(R.string.create_group));
                        customerModel0.setProfile_pic("1");
                        mCustomerArraylist.add(customerModel0);
                        for (int i = 0; i < userListArray.length(); i++) {
                            JSONObject userObject = userListArray.getJSONObject(i);
                            CustomerModel customerModel = new CustomerModel();
                            // group_id fills both the common id and the group id. The customer id
                            // stays empty for groups.
                            customerModel.setmCommenId(userObject.getString("group_id"));
                            customerModel.setmCustomerId("");
                            customerModel.setmGroupId(userObject.getString("group_id"));
                            customerModel.setUser_name(userObject.getString("group_name"));
                            customerModel.setProfile_pic(userObject.getString("group_image"));
                            mCustomerArraylist.add(customerModel);
                        }
                        adapterBookPeoplesList = null;
                        // Freshly loaded data is unfiltered, so the shown list points back at the
                        // full list.
                        mShownArraylist = mCustomerArraylist;
                        adapterBookPeoplesList = new AdapterBookPeoplesList(getContext(), mCustomerArraylist, new AdapterBookPeoplesList.OnItemClickListener() {
                            @Override
                            public void onItemClick(int item, String mCustomerId) {
                                // The "create group" row opens the group creation screen. Every
                                // other row is a group loaded from "data".
                                if ("1".equals(mShownArraylist.get(item).getProfile_pic()))
                                    startActivity(new Intent(getContext(), CreateGroupPeoplesList.class));
                                else {
                                    Log.e("Pos",mCustomerArraylist.get(item).getmGroupId());
                                    if (isCustomer)
                                        startActivity(new Intent(getActivity(), CustomersDetails.class).putExtra("mUserId", mCustomerId));
                                    else
                                        startActivity(new Intent(getActivity(), UpdateGroup.class).putExtra("mUserId", mCustomerId));
                                }
                            }
                        });
                        recBookPeoplesList.setAdapter(adapterBookPeoplesList);
                        adapterBookPeoplesList.notifyDataSetChanged();
                        // The grid is always shown on success, because the "create group" row
                        // keeps the list from being empty.
                        recBookPeoplesList.setVisibility(View.VISIBLE);
                        noDataMonthText.setVisibility(View.GONE);
                    } else if (mainObject.getString("ResponseCode").equals("401")) {
                        mUserSession.logout();
                        startActivity(new Intent(getActivity(), LoginOptionActivity.class));
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(getContext(), R.string.servererror, Toast.LENGTH_LONG).show();

                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getContext(), R.string.connection_out, Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(), R.string.bad_con, Toast.LENGTH_LONG).show();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return params;
            }
        };
        userRequest.setTag("TAG");
        userRequest.setShouldCache(false);
        requestQueue.add(userRequest);
    }

    /**
     * Matches rows whose name contains the query, ignoring case. For example, "ann" matches "Anna"
     * and "JoANNe". Locale.ROOT keeps the case folding the same whatever the device language.
     */
    void filter(String text) {
        ArrayList<CustomerModel> temp = new ArrayList<>();
        for (CustomerModel d : mCustomerArraylist) {
            if (d.getUser_name().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                temp.add(d);
            }
        }
        //update recyclerview
        mShownArraylist = temp;
        adapterBookPeoplesList.updateList(temp);
    }

    /**
     * Writes the language code's Locale into the fragment's resources configuration and applies
     * it, so later string lookups use that language.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads groups on every resume while the groups tab is active, for example after
        // returning from creating or updating a group.
        if (!isCustomer)
            GetGroupRequest();
        UserSession session = new UserSession(getContext());
        setLocale(session.getLanguageCode());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling every pending request keeps their callbacks from running once the view is
        // gone, and stop ends the queue's dispatch threads.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }
}
