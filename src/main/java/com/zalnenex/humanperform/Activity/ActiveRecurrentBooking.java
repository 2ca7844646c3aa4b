/*
 * Lets the user renew a recurrent booking for a product: it loads the product's details and
 * timeslots from the server, has the user pick one timeslot and exactly as many weekdays as the
 * server's session count, then posts that choice. onCreate reads the product id, wires the views
 * and the weekday list, and starts getDetailsRecurrent, whose response fills the labels, stores
 * next_month, service_id and session, and builds the spinner. The book button checks the spinner
 * and the weekday count before calling ActiveRecurrentBooking, whose form fields come from state
 * set by both earlier steps. Both requests share one Volley queue and send the stored API token as
 * a bearer header.
 */
package com.zalnenex.humanperform.Activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.zalnenex.humanperform.API.RecurrentBookedProduct;
import com.zalnenex.humanperform.Adapter.AdapterTimeSlotWeek;
import com.zalnenex.humanperform.Adapter.SelectTimeSlotSpinner;
import com.zalnenex.humanperform.Model.TimeSlotModel;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.zalnenex.humanperform.Utils.VolleyMultipartRequest;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveRecurrentBooking extends AppCompatActivity {

    /**
     * Product whose recurrent booking is shown; taken from the launching intent or restored from
     * saved state, then used both to load details and as a form field on submit.
     */
    private String active_product_id= "";

    private RequestQueue requestQueue;
    private UserSession mUserSession;
    private TextView mTitle;
    private ImageView mBack;
    private ImageView mProductImage;
    private TextView mProductName;
    private TextView mProductPrice;
    private TextView mServiceName;
    private TextView mCustomerName;
    private TextView mNextMonth;
    /**
     * Spinner entries built from the details response, with a hint entry appended last; the list
     * is only ever appended to.
     */
    private ArrayList<TimeSlotModel> mDataTimeSlot = new ArrayList<>();
    private Spinner mSpinnerTimeSlot;

    private RecyclerView mSlotWeek;
    private AdapterTimeSlotWeek mAdapterTimeSlotWeek;
    /**
     * Seven fixed weekday entries, Monday first; an entry's ID is "1" when selected and "0"
     * otherwise, and its index is reused as the key index in the submitted form.
     */
    private ArrayList<TimeSlotModel> mDataTimeSlotWeek = new ArrayList<>();


    /**
     * Number of weekdays that must be selected; 5 until the details response replaces it with the
     * server's "session" value.
     */
    private int mWeekTotalSession = 5;
    /**
     * Count of weekday entries currently flagged "1"; kept in step with the flags by the weekday
     * click handler.
     */
    private int mWeekCountSession = 0;

    /**
     * Both IDs arrive with the details response and are only sent back on submit, so booking
     * before that response leaves them null.
     */
    private String mNextMonthID;
    private String mService_idID;
    /**
     * Empty means no real timeslot has been chosen; the book button refuses to submit in that
     * case.
     */
    private String session_timeslot_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_recurrent_booking);
        mUserSession = new UserSession(ActiveRecurrentBooking.this);
        requestQueue = Volley.newRequestQueue(ActiveRecurrentBooking.this);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Clearing translucency and enabling system bar backgrounds is what lets the status bar
        // colour set here take effect.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.red));

        // On a fresh start the id comes from the intent extras (null if there are none); after
        // recreation it comes from the value saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                active_product_id = null;
            } else {
                active_product_id = extras.getString("active_product_id");
            }
        } else {
            active_product_id = (String) savedInstanceState.getSerializable("active_product_id");
        }

        Log.e("active_product_id", active_product_id);

        mTitle = (TextView) findViewById(R.id.mTitle);
        mBack = (ImageView) findViewById(R.id.back);
        mProductImage = (ImageView) findViewById(R.id.mProductImage);
        mProductName = (TextView) findViewById(R.id.mProductName);
        mProductPrice = (TextView) findViewById(R.id.mProductPrice);
        mServiceName = (TextView) findViewById(R.id.mServiceName);
        mCustomerName = (TextView) findViewById(R.id.mCustomerName);
        mNextMonth = (TextView) findViewById(R.id.mNextMonth);
        mSpinnerTimeSlot = (Spinner) findViewById(R.id.mSpinnerTimeSlot);

        // Starts the asynchronous details load; the spinner and session count stay at their
        // defaults until it answers.
        getDetailsRecurrent(active_product_id);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSpinnerTimeSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // the last entry is the "please select" hint
                if (i != mDataTimeSlot.size() - 1) {
                    // Only a real timeslot updates the chosen ID; picking the hint later leaves
                    // the previous choice in place rather than clearing it.
                    session_timeslot_id =  mDataTimeSlot.get(i).getTimeSlot_ID();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        /**
         * Week days, "1" in the ID marks a selected day
         */
        TimeSlotModel mTimeSlotModel_Monday = new TimeSlotModel();
        mTimeSlotModel_Monday.setTimeSlot(getString(R.string.monday));
        mTimeSlotModel_Monday.setTimeSlotAPI("mon");
        mTimeSlotModel_Monday.setTimeSlot_ID("0");
        mDataTimeSlotWeek.add(mTimeSlotModel_Monday);

        TimeSlotModel mTimeSlotModel_Tuesday = new TimeSlotModel();
        mTimeSlotModel_Tuesday.setTimeSlot(getString(R.string.tuesday));
        mTimeSlotModel_Tuesday.setTimeSlotAPI("tue");
        mTimeSlotModel_Tuesday.setTimeSlot_ID("0");
        mDataTimeSlotWeek.add(mTimeSlotModel_Tuesday);

        TimeSlotModel mTimeSlotModel_Wednesday = new TimeSlotModel();
        mTimeSlotModel_Wednesday.setTimeSlot(getString(R.string.wednesday));
        mTimeSlotModel_Wednesday.setTimeSlotAPI("wed");
        mTimeSlotModel_Wednesday.setTimeSlot_ID("0");
        mDataTimeSlotWeek.add(mTimeSlotModel_Wednesday);

        TimeSlotModel mTimeSlotModel_Thursday = new TimeSlotModel();
        mTimeSlotModel_Thursday.setTimeSlot(getString(R.string.thursday));
        mTimeSlotModel_Thursday.setTimeSlotAPI("thu");
        mTimeSlotModel_Thursday.setTimeSlot_ID("0");
        mDataTimeSlotWeek.add(mTimeSlotModel_Thursday);

        TimeSlotModel mTimeSlotModel_Friday = new TimeSlotModel();
        mTimeSlotModel_Friday.setTimeSlot(getString(R.string.friday));
        mTimeSlotModel_Friday.setTimeSlotAPI("fri");
        mTimeSlotModel_Friday.setTimeSlot_ID("0");
        mDataTimeSlotWeek.add(mTimeSlotModel_Friday);

        TimeSlotModel mTimeSlotModel_Saturday = new TimeSlotModel();
        mTimeSlotModel_Saturday.setTimeSlot(getString(R.string.saturday));
        mTimeSlotModel_Saturday.setTimeSlotAPI("sat");
        mTimeSlotModel_Saturday.setTimeSlot_ID("0");
        mDataTimeSlotWeek.add(mTimeSlotModel_Saturday);

        TimeSlotModel mTimeSlotModel_Sunday = new TimeSlotModel();
        mTimeSlotModel_Sunday.setTimeSlot(getString(R.string.sunday));
        mTimeSlotModel_Sunday.setTimeSlotAPI("sun");
        mTimeSlotModel_Sunday.setTimeSlot_ID("0");
        mDataTimeSlotWeek.add(mTimeSlotModel_Sunday);


        mSlotWeek = (RecyclerView) findViewById(R.id.mSlotWeek);
        mSlotWeek.setLayoutManager(new LinearLayoutManager(ActiveRecurrentBooking.this,LinearLayoutManager.HORIZONTAL,false));
        mAdapterTimeSlotWeek = new AdapterTimeSlotWeek(ActiveRecurrentBooking.this, mDataTimeSlotWeek, new AdapterTimeSlotWeek.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping a selected day always deselects it, but selecting a new day is allowed
                // only while the count is below the total. For example with a total of 3 and Mon,
                // Wed, Fri chosen, tapping Sat shows the limit toast, while tapping Wed drops the
                // count to 2.
                if (mDataTimeSlotWeek.get(position).getTimeSlot_ID().equals("1")) {
                    mDataTimeSlotWeek.get(position).setTimeSlot_ID("0");
                    mWeekCountSession--;
                } else {

                    if (mWeekCountSession < mWeekTotalSession) {
                        mDataTimeSlotWeek.get(position).setTimeSlot_ID("1");
                        mWeekCountSession++;
                    } else {
                        Toast.makeText(ActiveRecurrentBooking.this, getString(R.string.you_can_select_only) + " " + mWeekTotalSession + " " + getString(R.string.per_week), Toast.LENGTH_LONG).show();
                    }
                }

                // The whole list is redrawn, since the adapter reads each day's flag to show its
                // state.
                mAdapterTimeSlotWeek.notifyDataSetChanged();

            }
        });
        mSlotWeek.setAdapter(mAdapterTimeSlotWeek);


        findViewById(R.id.book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submission needs both a chosen timeslot and exactly the required number of days;
                // fewer days than the total shows a toast naming the total.
                if (session_timeslot_id.equals("")) {
                    Toast.makeText(ActiveRecurrentBooking.this,R.string.select_time_slot,Toast.LENGTH_LONG).show();
                } else {
                    if (mWeekTotalSession != mWeekCountSession) {
                        Toast.makeText(ActiveRecurrentBooking.this,getString(R.string.please_select) + mWeekTotalSession + getString(R.string.week_days),Toast.LENGTH_LONG).show();

                    } else {
                        ActiveRecurrentBooking(session_timeslot_id);
                    }
                }
            }
        });


    }


    /**
     * Fetches the recurrent product details with a spinner dialog that cannot be cancelled, and
     * fills the screen from the JSON "data" object when ResponseCode is "200".
     */
    private void getDetailsRecurrent(String call_active_product_id) {

        final KProgressHUD progressDialog = KProgressHUD.create(ActiveRecurrentBooking.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();


        RecurrentBookedProduct jsonObjectRequest = new RecurrentBookedProduct(call_active_product_id, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("response_Recurrent", response);
                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    // "data" is read before ResponseCode is checked, so a body without it goes
                    // straight to the catch branch instead of the 422 toast.
                    JSONObject mResponse = mJsonObject.getJSONObject("data");

                    if (mJsonObject.getString("ResponseCode").equals("200")) {

                            mNextMonthID = mResponse.getString("next_month");
                            mService_idID = mResponse.getString("service_id");
                            // The server's session count replaces the default of 5 and becomes the
                            // exact number of weekdays the book button demands.
                            mWeekTotalSession = mResponse.getInt("session");

                            mTitle.setText(mResponse.getString("services"));
                            mProductName.setText(mResponse.getString("product_name"));
                            mProductPrice.setText("€ " + mResponse.getString("sell_price"));
                            mServiceName.setText(mResponse.getString("services"));
                            mCustomerName.setText(mResponse.getString("customer_name"));
                            mNextMonth.setText(mResponse.getString("next_month_name"));

                            Glide.with(ActiveRecurrentBooking.this).load(mResponse.getString("product_image")).into(mProductImage);

                            JSONArray jsonArray = mResponse.getJSONArray("timeslots");
                            for (int x = 0; x < jsonArray.length(); x++) {
                                JSONObject objectJSON = jsonArray.getJSONObject(x);

                                TimeSlotModel data = new TimeSlotModel();
                                // Each slot keeps the server's session_timeslot_id, which the
                                // spinner listener copies into session_timeslot_id on selection.
                                data.setTimeSlot_ID(objectJSON.getString("session_timeslot_id"));
                                data.setTimeSlot(objectJSON.getString("timeslot"));

                                mDataTimeSlot.add(data);

                            }

                            // The hint entry is appended after all real slots with an empty ID,
                            // matching the listener's rule that the last position is not a real
                            // slot.
                            TimeSlotModel data = new TimeSlotModel();
                            data.setTimeSlot_ID("");
                            data.setTimeSlot(getString(R.string.please_select_timeslot));

                            mDataTimeSlot.add(data);

                            SelectTimeSlotSpinner adapter = new SelectTimeSlotSpinner(ActiveRecurrentBooking.this,
                                    android.R.layout.simple_spinner_item, mDataTimeSlot);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

                            mSpinnerTimeSlot.setAdapter(adapter);
                            // Passes the adapter's count as the initial position, aiming the
                            // spinner at its end where the hint entry sits.
                            mSpinnerTimeSlot.setSelection(adapter.getCount());

                    } else if (mJsonObject.getString("ResponseCode").equals("422")) {
                        Toast.makeText(ActiveRecurrentBooking.this,  mJsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // The toast shows the message of the original parse error; the second
                        // parse only decides whether that toast is shown, since a failure there
                        // just prints a stack trace.
                        Toast.makeText(ActiveRecurrentBooking.this,e.getMessage(), Toast.LENGTH_LONG).show();

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // Only server, timeout and network errors produce a toast; other Volley errors
                // just dismiss the dialog.
                if (error instanceof ServerError) {
                    Toast.makeText(ActiveRecurrentBooking.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ActiveRecurrentBooking.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(ActiveRecurrentBooking.this, R.string.bad_con, Toast.LENGTH_LONG).show();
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

        // A fixed tag and disabled caching mean every call fetches fresh data from the server.
        jsonObjectRequest.setTag("TAG");
        jsonObjectRequest.setShouldCache(false);

        requestQueue.add(jsonObjectRequest);

    }


    // Request Recurrent Booked Product
    public void ActiveRecurrentBooking(final String session_timeslot_id) {

        final KProgressHUD progressDialog = KProgressHUD.create(ActiveRecurrentBooking.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, UserSession.BASEURL +  "active-recurrent-booked-product",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        progressDialog.dismiss();

                        try {
                            // The raw response bytes are decoded as a string and parsed as JSON;
                            // any parse or lookup failure is shown as a toast by the catch below.
                            JSONObject mJsonObject = new JSONObject(new String(response.data));
                            Log.e("Response", mJsonObject.toString());
                            if(mJsonObject.getString("ResponseCode").equals("200")){
                                Toast.makeText(ActiveRecurrentBooking.this,  mJsonObject.getString("ResponseMsg"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (mJsonObject.getString("ResponseCode").equals("422")) {
                                finish();
                                Toast.makeText(ActiveRecurrentBooking.this,  mJsonObject.getString("ResponseMsg"), Toast.LENGTH_SHORT).show();
                            } else if(mJsonObject.getString("ResponseCode").equals("401")){
                                // A 401 clears the user session before closing, so the token sent
                                // here is not reused.
                                mUserSession.logout();
                                finish();
                                Toast.makeText(ActiveRecurrentBooking.this,mJsonObject.getString("ResponseMsg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(ActiveRecurrentBooking.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } ,  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                progressDialog.dismiss();

                if (error instanceof ServerError) {
                    // Only a 500 reply with a body is shown, and then as the raw body text; other
                    // server errors close the dialog silently.
                    if (error.networkResponse != null &&  error.networkResponse.data != null) {
                        if (error.networkResponse.statusCode == 500) {
                            String str = new String(error.networkResponse.data);
                            Toast.makeText(ActiveRecurrentBooking.this,str, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ActiveRecurrentBooking.this, getString(R.string.connection_out), Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(ActiveRecurrentBooking.this, getString(R.string.bad_con), Toast.LENGTH_LONG).show();
                } else {
                    int statusCode = error.networkResponse.statusCode;
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Only selected days are sent, keyed by their index in the weekday list, so the
                // keys can have gaps: with Monday and Wednesday chosen the form holds days[0]=mon
                // and days[2]=wed.
                for (int x = 0; x < mDataTimeSlotWeek.size(); x++) {
                    if (mDataTimeSlotWeek.get(x).getTimeSlot_ID().equals("1")) {
                        params.put("days[" + x + "]", mDataTimeSlotWeek.get(x).getTimeSlotAPI());
                    }

                }

                params.put("next_month", mNextMonthID);
                params.put("service_id", mService_idID);
                params.put("active_product_id", active_product_id);
                // The method argument is sent here, not the field of the same name, though the
                // book button passes that field in.
                params.put("session_timeslot_id", session_timeslot_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                return params;
            }

        };

        requestQueue.add(volleyMultipartRequest);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved with putSerializable so the getSerializable call in onCreate can restore it after
        // the activity is recreated.
        outState.putSerializable("active_product_id", active_product_id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the shared queue on destroy keeps requests still waiting in it from being
        // dispatched once the screen is gone.
        requestQueue.stop();
    }

    /**
     * Replaces the locale in the app's resource configuration with the given language code, so
     * strings loaded afterwards use that language.
     */
    public void setLocale(String localeName) {

        Locale locale = new Locale(localeName);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration,displayMetrics);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored language on every resume; strings already read in onCreate, such as
        // the weekday labels, are not reloaded here.
        setLocale(new UserSession(this).getLanguageCode());
    }

}
