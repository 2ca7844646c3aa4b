/*
 * Shows the services offered for one product and passes the chosen service on to the time-slot
 * screen. onCreate reads four ids, either from the launching intent or, after re-creation, from
 * the saved state. It then binds an adapter to a shared service list and sends one authenticated
 * Volley request for the product's services. The response handler fills that list, refreshes the
 * adapter and toggles an empty-state view. A 401 code logs the user out instead, and tapping a row
 * forwards the same ids plus the tapped service's id.
 */
package com.zalnenex.humanperform.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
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
import com.zalnenex.humanperform.API.GetServicesByProductIdRequest;
import com.zalnenex.humanperform.Adapter.AdapterService;
import com.zalnenex.humanperform.Model.ServicesModel;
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

public class ServiceSelectActivity extends AppCompatActivity {

    private RecyclerView recService;
    private AdapterService adapterService;
    /**
     * Shared by reference with the adapter: the response handler appends to it and the click
     * listener indexes it by position, so it must stay the same object.
     */
    private ArrayList<ServicesModel> servicesModelArrayList = new ArrayList<>();
    private LinearLayout no_notifiation_found;
    /**
     * Created per activity in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    private UserSession mUserSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);

        // The translucent flag is cleared and the system-bar flag added because setStatusBarColor
        // only takes effect under those flags.
        Window window = ServiceSelectActivity.this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.red));

        mUserSession = new UserSession(this);
        requestQueue = Volley.newRequestQueue(ServiceSelectActivity.this);

        // Declared final so the anonymous click listener below can capture them.
        final String Product_Id;
        final String Customer_Id;
        final String booking_Id;
        final String active_product_id;

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // If there are no extras, or one is missing, the id stays null and is forwarded
            // unchanged.
            if(extras == null) {
                Product_Id= null;
                Customer_Id = null;
                booking_Id = null;
                active_product_id = null;
            } else {
                Product_Id= extras.getString("Product_Id");
                Customer_Id = extras.getString("Customer_Id");
                booking_Id = extras.getString("booking_Id");
                active_product_id=extras.getString("active_product_id");
            }
        } else {
            // onSaveInstanceState stored these with putSerializable, so they are read back the
            // same way and cast to String.
            Product_Id= (String) savedInstanceState.getSerializable("Product_Id");
            Customer_Id = (String) savedInstanceState.getSerializable("Customer_Id");
            booking_Id = (String) savedInstanceState.getSerializable("booking_Id");
            active_product_id=(String) savedInstanceState.getSerializable("active_product_id");    }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        no_notifiation_found = findViewById(R.id.no_notifiation_found);
        recService = findViewById(R.id.recService);
        recService.setLayoutManager(new LinearLayoutManager(this));
        // The click position indexes servicesModelArrayList directly, and "edit" is always sent as
        // "no" from this screen.
        adapterService = new AdapterService(this,servicesModelArrayList, new AdapterService.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                startActivity(new Intent(ServiceSelectActivity.this, ActiveServicesTimeSlotNew.class)
                        .putExtra("Product_Id",Product_Id)
                        .putExtra("Customer_Id",Customer_Id)
                        .putExtra("booking_Id",booking_Id)
                        .putExtra("Services_Id",servicesModelArrayList.get(item).getService_id())
                        .putExtra("edit","no")
                        .putExtra("active_product_id",active_product_id)

                );
            }
        });

        recService.setAdapter(adapterService);
        // Sent only after the adapter is attached so the response can notify it; Product_Id may be
        // null here.
        GetServicesRequest(Product_Id);
    }

    private void GetServicesRequest(final String id) {

        // The HUD is not cancellable, so it blocks the screen until one of the two listeners
        // dismisses it.
        final KProgressHUD progressDialog = KProgressHUD.create(ServiceSelectActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.please_wait)).setCancellable(false).setAnimationSpeed(1).setDimAmount(0.5f).show();
        GetServicesByProductIdRequest mGetServicesRequest = new GetServicesByProductIdRequest(id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response",response);

                // Dismissed before parsing so that a JSONException cannot leave the HUD on screen.
                progressDialog.dismiss();
                try
                {
                    JSONObject jsonObject=new JSONObject(response);
                    // ResponseCode is compared as a string. Any code other than "200" or "401"
                    // only dismisses the HUD.
                    if(jsonObject.getString("ResponseCode").equals("200")){

                        // Expects data.services to be an array of objects with service_id,
                        // service_name and service_image. A missing key throws, is shown as a
                        // toast, and leaves earlier parsed rows in the list.
                        JSONArray jsonArray=jsonObject.getJSONObject("data").getJSONArray("services");
                        for (int i=0;i<jsonArray.length();i++){

                            JSONObject json_data =jsonArray.getJSONObject(i);
                            ServicesModel mServicesModel=new ServicesModel();
                            mServicesModel.setService_id(json_data.getString("service_id"));
                            mServicesModel.setService_name(json_data.getString("service_name"));
                            mServicesModel.setService_image(json_data.getString("service_image"));
                            servicesModelArrayList.add(mServicesModel);

                        }adapterService.notifyDataSetChanged();

                        // For example, an empty services array leaves the list empty and shows the
                        // empty-state view.
                        if(servicesModelArrayList.isEmpty())
                            no_notifiation_found.setVisibility(View.VISIBLE);
                        else
                            no_notifiation_found.setVisibility(View.GONE);

                    }else if (jsonObject.getString("ResponseCode").equals("401")){
                        // Session cleared and login screen opened; finish() keeps Back from
                        // returning to this screen.
                        mUserSession.logout();
                        startActivity(new Intent(ServiceSelectActivity.this, LoginOptionActivity.class));
                        finish();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ServiceSelectActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // Only these three Volley error types show a message; any other error only
                // dismisses the HUD and prints the trace.
                if (error instanceof ServerError) {
                    Toast.makeText(ServiceSelectActivity.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ServiceSelectActivity.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(ServiceSelectActivity.this, R.string.bad_con, Toast.LENGTH_LONG).show();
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
            }  };
        // The tag lets queued requests be cancelled as a group, and caching is off so each visit
        // fetches a fresh list.
        mGetServicesRequest.setTag("TAG");
        mGetServicesRequest.setShouldCache(false);
        requestQueue.add(mGetServicesRequest);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The values are taken from the current intent, not from the locals in onCreate, and are
        // written with putSerializable to match how onCreate reads them.
        outState.putSerializable("Product_Id", getIntent().getStringExtra("Product_Id"));
        outState.putSerializable("Customer_Id", getIntent().getStringExtra("Customer_Id"));
        outState.putSerializable("booking_Id", getIntent().getStringExtra("booking_Id"));
        outState.putSerializable("active_product_id", getIntent().getStringExtra("active_product_id"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops dispatching so no listener runs against a destroyed activity.
        requestQueue.stop();
    }

    /**
     * Sets the locale on the shared Resources configuration. Strings already placed in views are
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
        // A new session is read on every resume, so a language chosen elsewhere applies when the
        // user returns here.
        UserSession u = new UserSession(this);
        setLocale(u.getLanguageCode());
    }
}
