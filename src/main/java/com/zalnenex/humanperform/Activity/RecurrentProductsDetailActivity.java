/*
 * Shows the details of one purchased recurring product and lets the user cancel it. onCreate reads
 * the product id from the launching intent, wires the views and sends a GET for the details. The
 * response fills the text views and status buttons and adds the weekly sessions to
 * mDataTimeSlotWeek, the list shown by the horizontal adapter. The cancel button posts the same id
 * to a cancel endpoint and closes the screen on success. Both requests carry the session's bearer
 * token and share one Volley queue, which onDestroy stops; onResume reapplies the stored language.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.zalnenex.humanperform.Adapter.AdapterTimeSlotWeekDetails;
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
import org.json.JSONObject;

public class RecurrentProductsDetailActivity extends AppCompatActivity {
    private UserSession mUserSession;
    private RequestQueue requestQueue;
    /**
     * Both start empty and are set only when a details response with ResponseCode 200 arrives.
     */
    private String type_of_product = "";
    private String product_id = "";
    private TextView mProductName, productName, price, discount, expiryDate, service, purchaseDate, session;
    private ImageView image;
    private LinearLayout discount_layout;
    private AppCompatButton btnStatusPaid, btnStatusPending, cancel;
    private RecyclerView mSlotWeek;
    private AdapterTimeSlotWeekDetails mAdapterTimeSlotWeek;
    /**
     * The details response appends entries to this list and then notifies the adapter it was
     * handed to, so the list must exist before that adapter is built.
     */
    private ArrayList<TimeSlotModel> mDataTimeSlotWeek = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_recurrent);
        mUserSession = new UserSession(this);
        requestQueue = Volley.newRequestQueue(RecurrentProductsDetailActivity.this);
        // Translucency is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set so that
        // setStatusBarColor takes effect and paints the status bar red.
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.red));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mProductName = findViewById(R.id.mProductName);
        btnStatusPaid = findViewById(R.id.btnStatusPaid);
        btnStatusPending = findViewById(R.id.btnStatusPending);
        productName = findViewById(R.id.productName);
        price = findViewById(R.id.price);
        discount_layout = findViewById(R.id.discount_layout);
        discount = findViewById(R.id.discount);
        purchaseDate = findViewById(R.id.purchaseDate);
        expiryDate = findViewById(R.id.expiryDate);
        service = findViewById(R.id.service);
        image = findViewById(R.id.image);
        session = findViewById(R.id.session);
        cancel = findViewById(R.id.cancel);

        // The id comes from the Active_product_id extra and is used by both the details GET and
        // the cancel POST.
        final String booking_id = getIntent().getStringExtra("Active_product_id");
        Log.e("booking_id", booking_id);

        // A tap cancels at once, with no confirmation step between the click and the POST.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CancelActiveService(booking_id);
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

            }
        });

        // The request is queued before the adapter below exists. This works because Volley
        // delivers the response on the main thread, which cannot happen until onCreate has
        // returned and mAdapterTimeSlotWeek is set.
        getDetailActiveService(booking_id);


        mSlotWeek = (RecyclerView) findViewById(R.id.mSlotWeek);
        // A horizontal, non-reversed layout lays the weekly sessions out side by side.
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(RecurrentProductsDetailActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mSlotWeek.setLayoutManager(horizontalLayoutManagaer);
        mAdapterTimeSlotWeek = new AdapterTimeSlotWeekDetails(RecurrentProductsDetailActivity.this, mDataTimeSlotWeek, new AdapterTimeSlotWeekDetails.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {

            }
        });
        mSlotWeek.setAdapter(mAdapterTimeSlotWeek);
    }

    private void getDetailActiveService(String booking_id) {
        // The spinner cannot be cancelled by the user, so it closes only when the success or error
        // listener dismisses it first thing.
        KProgressHUD progressDialog = KProgressHUD.create(RecurrentProductsDetailActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.GET,
                UserSession.BASEURL + "active-product-details?active_product_id=" + booking_id, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse networkResponse) {
                progressDialog.dismiss();
                try {
                    // The raw bytes are decoded with the platform default charset. Any JSON parse
                    // error or missing key below falls to the outer catch, which shows the
                    // exception message.
                    JSONObject response = new JSONObject(new String(networkResponse.data));
                    Log.e("Response", response.toString() + " --");
                    // ResponseCode is read as a string. Android's getString turns a numeric 200
                    // into the text "200", so both forms match.
                    if (response.getString("ResponseCode").equals("200")) {

                        JSONObject mData = response.getJSONObject("data");
                        Glide.with(RecurrentProductsDetailActivity.this)
                                .load(mData.getString("product_image")).into(image);

                        // Only the exact text 0 hides the discount row. A value such as 0.00 still
                        // shows it.
                        if (mData.getString("discount").equals("0")) {
                            discount_layout.setVisibility(View.GONE);
                        } else {
                            discount_layout.setVisibility(View.VISIBLE);
                        }
                        // The same services value fills both the header and the detail row, each
                        // with a leading space.
                        mProductName.setText(" " + mData.getString("services"));
                        service.setText(" " + mData.getString("services"));
                        productName.setText(mData.getString("product_name"));
                        // No number formatting is applied: a price of 25 is shown as 25€.
                        price.setText(mData.getString("price") + "€");

                        purchaseDate.setText(mData.getString("start_from_date"));
                        // A JSON null read through getString comes back as the text null. That is
                        // why the test compares against the string, and in that case the field
                        // shows ---.
                        if (!mData.getString("expiry_date").equals("null")) {
                            expiryDate.setText(mData.getString("expiry_date"));
                        } else {
                            expiryDate.setText("---");
                        }
                        // For example, a discount of 10 and a sell_price of 40 give 10€ (Paid =
                        // 40€).
                        discount.setText(mData.getString("discount") + "€ (Paid = " + mData.getString("sell_price") + "€)");
                        // Only one status button is made visible. Any status other than pending,
                        // including an unexpected one, shows the Paid button.
                        if (mData.getString("payment_status").equals("pending")) {
                            btnStatusPending.setVisibility(View.VISIBLE);
                        } else {
                            btnStatusPaid.setVisibility(View.VISIBLE);
                        }

                        type_of_product = mData.getString("type_of_product");
                        product_id = mData.getString("product_id");
                        type_of_product.equals("recurrent");

                        // The weekly sessions are read whatever the product type; parse errors are ignored
                        try {
                            session.setText(" " + mData.getString("month_name"));
                            JSONArray weeks = mData.getJSONArray("weeks");
                            for (int i = 0; i < weeks.length(); i++) {
                                JSONObject plans = weeks.getJSONObject(i);
                                TimeSlotModel mModel = new TimeSlotModel();
                                // The session value goes into the id slot and the title into the
                                // label slot of each TimeSlotModel.
                                mModel.setTimeSlot_ID(plans.getString("session"));
                                mModel.setTimeSlot(plans.getString("title"));
                                mDataTimeSlotWeek.add(mModel);
                            }
                            // The adapter is notified once, after the loop. If a week fails to
                            // parse partway, the entries already added stay in the list, but the
                            // adapter is not notified.
                            mAdapterTimeSlotWeek.notifyDataSetChanged();
                        } catch (Exception e) {

                        }

                    } else {
                        // A non-200 code shows the server's ResponseMsg, and the views keep their
                        // layout defaults.
                        Toast.makeText(RecurrentProductsDetailActivity.this, response.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(RecurrentProductsDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Only these three error types show a message. Other VolleyError kinds, such as an
                // auth or parse failure, just dismiss the spinner.
                if (error instanceof ServerError) {
                    Toast.makeText(RecurrentProductsDetailActivity.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(RecurrentProductsDetailActivity.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(RecurrentProductsDetailActivity.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return params;
            }

            // There are no file parts for this request.
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                return params;
            }
        };
        // The timeout is 120000 ms (two minutes), with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Posts active_product_id to cancel-subscription with the same headers and timeout as the
     * details call. On 200 it shows the server message and finishes the activity; otherwise it
     * shows the message and the screen stays open.
     */
    private void CancelActiveService(String booking_id) {

        Log.e("Response", booking_id + " --");
        KProgressHUD progressDialog = KProgressHUD.create(RecurrentProductsDetailActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST,
                UserSession.BASEURL + "cancel-subscription", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse networkResponse) {
                progressDialog.dismiss();
                try {
                    JSONObject response = new JSONObject(new String(networkResponse.data));
                    Log.e("Response", response.toString() + " --");
                    if (response.getString("ResponseCode").equals("200")) {

                        Toast.makeText(RecurrentProductsDetailActivity.this, response.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(RecurrentProductsDetailActivity.this, response.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(RecurrentProductsDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(RecurrentProductsDetailActivity.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(RecurrentProductsDetailActivity.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(RecurrentProductsDetailActivity.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The id is captured from the method argument and sent as the only form field.
                params.put("active_product_id", booking_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return params;
            }

            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still pending are not processed
        // after the activity is gone.
        requestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new UserSession reads the stored language code on every resume, so a language chosen
        // on another screen is applied when returning here.
        UserSession userSession = new UserSession(this);
        setLocale(userSession.getLanguageCode());
    }

    /**
     * Overwrites the locale in this activity's Resources configuration in place; a code such as en
     * becomes new Locale("en"). Strings looked up after the call use it, but text already set on
     * views is not reloaded.
     */
    public void setLocale(final String localeName) {
        final Locale locale = new Locale(localeName);
        final Resources resources = getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }
}
