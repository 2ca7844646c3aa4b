/*
 * Shows one customer and the actions on them. Each resume sends four loads (the active products,
 * the upcoming bookings and the two payment lists), each with its own progress dialog. Every
 * answer passes answer() before it rebuilds its list. The data arrays of the active and upcoming
 * answers are kept beside the display models, and a tapped position is looked up in them for ids,
 * so both must stay in the same order. A recurrent product, and an edit or cancel of a booking,
 * first ask the server and go on only after a 200 answer.
 */
package com.zalnenex.humanperform.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.zalnenex.humanperform.API.ActiveDocumentList;
import com.zalnenex.humanperform.API.CheckBookingRequest;
import com.zalnenex.humanperform.API.CheckEditDeleteRequest;
import com.zalnenex.humanperform.API.GetActivePaidRequest;
import com.zalnenex.humanperform.API.GetBookedPaidRequest;
import com.zalnenex.humanperform.API.GetCustomerActiveServices;
import com.zalnenex.humanperform.API.GetCustomerBookServices;
import com.zalnenex.humanperform.API.GetServicesRequest;
import com.zalnenex.humanperform.API.UpcommingDeleteRequest;
import com.zalnenex.humanperform.Adapter.AdapterCustomersDetails;
import com.zalnenex.humanperform.Adapter.AdapterPaymentStatus;
import com.zalnenex.humanperform.Adapter.AdapterService;
import com.zalnenex.humanperform.Adapter.AdapterUpcomingBookService;
import com.zalnenex.humanperform.Model.CustomerServicesModel;
import com.zalnenex.humanperform.Model.CutomersPaymentStatus;
import com.zalnenex.humanperform.Model.ServicesModel;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One customer, by the "mUserId" extra: the active products, the upcoming bookings, the payments
 * of products and sessions, the documents link and the services to assign a new product from.
 */
public class CustomersDetails extends ApiActivity {
    /**
     * Read from the "mUserId" extra and sent with every request about this customer. It is null
     * when the extra is missing.
     */
    private String mUserId;
    private RecyclerView recActiveServices, recUpcoming, recServices;
    private TextView noDataMonthText, noBookingText;
    private AdapterCustomersDetails adapterCustomersDetails;
    private AdapterUpcomingBookService adapterUpcomingBookService;
    private AdapterPaymentStatus adapterActivePaid, adapterBookedPaid;
    private AdapterService adapterService;
    private ArrayList<CustomerServicesModel> activeServicesArrayList = new ArrayList<>();
    private ArrayList<CustomerServicesModel> upcomingArrayList = new ArrayList<>();
    private ArrayList<CutomersPaymentStatus> activePaidArrayList = new ArrayList<>();
    private ArrayList<CutomersPaymentStatus> bookedPaidArrayList = new ArrayList<>();
    private ArrayList<ServicesModel> servicesModelArrayList = new ArrayList<>();
    /**
     * The rows of the last answers, in list order: the ids and product values of a row are read
     * from here.
     */
    private JSONArray mActiveData = new JSONArray(), mUpcomingData = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers_details);
        Window window = getWindow();
        // Clearing the translucent flag and drawing bar backgrounds is what lets setStatusBarColor
        // take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.red));

        mUserId = getIntent().getStringExtra("mUserId");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noDataMonthText = findViewById(R.id.noDataMonthText);
        noBookingText = findViewById(R.id.noBookingText);

        recActiveServices = findViewById(R.id.recActiveServices);
        recActiveServices.setLayoutManager(new LinearLayoutManager(this));
        // Both callbacks read the row at the same position in mActiveData. This works because the
        // list is rebuilt from that array in order.
        adapterCustomersDetails = new AdapterCustomersDetails(this, activeServicesArrayList, new AdapterCustomersDetails.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    JSONObject row = mActiveData.getJSONObject(position);
                    // Only "recurrent" products go through the month check. For example, a row
                    // with type "recurrent" and active_product_id "12" calls
                    // CheckBookingRequest("12"). Any other type opens service selection right away
                    // with an empty booking_Id.
                    if (row.getString("type_of_product").equals("recurrent")) {
                        CheckBookingRequest(row.getString("active_product_id"));
                    } else {
                        startActivity(new Intent(CustomersDetails.this, ServiceSelectActivity.class)
                                .putExtra("Product_Id", row.getString("product_id"))
                                .putExtra("Customer_Id", mUserId)
                                .putExtra("active_product_id", row.getString("active_product_id"))
                                .putExtra("booking_Id", ""));
                    }
                } catch (JSONException e) {
                    // A missing row or key ends here as a toast, and no screen opens.
                    Toast.makeText(CustomersDetails.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onItemClickDetails(int position) {
                try {
                    // The details screen gets only the active product id, and it opens for every
                    // product type.
                    startActivity(new Intent(CustomersDetails.this, RecurrentProductsDetailActivity.class)
                            .putExtra("Active_product_id", mActiveData.getJSONObject(position).getString("active_product_id")));
                } catch (JSONException e) {
                    Toast.makeText(CustomersDetails.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        recActiveServices.setAdapter(adapterCustomersDetails);

        recUpcoming = findViewById(R.id.recUpcoming);
        recUpcoming.setLayoutManager(new LinearLayoutManager(this));
        // Edit and delete share one path; the flag passed to CheckEditDeleteRequest chooses the
        // action once the server allows it.
        adapterUpcomingBookService = new AdapterUpcomingBookService(this, upcomingArrayList, new AdapterUpcomingBookService.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onItemDelete(int position) {
                CheckEditDeleteRequest(position, false);
            }

            @Override
            public void onItemEdit(int position) {
                CheckEditDeleteRequest(position, true);
            }
        });
        recUpcoming.setAdapter(adapterUpcomingBookService);

        // The two payment lists reuse one adapter class, and fillPayments fills both.
        RecyclerView recActivePaid = findViewById(R.id.recActivePaid);
        recActivePaid.setLayoutManager(new LinearLayoutManager(this));
        adapterActivePaid = new AdapterPaymentStatus(this, activePaidArrayList, new AdapterPaymentStatus.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        recActivePaid.setAdapter(adapterActivePaid);
        RecyclerView recBookedPaid = findViewById(R.id.recBookedPaid);
        recBookedPaid.setLayoutManager(new LinearLayoutManager(this));
        adapterBookedPaid = new AdapterPaymentStatus(this, bookedPaidArrayList, new AdapterPaymentStatus.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        recBookedPaid.setAdapter(adapterBookedPaid);

        recServices = findViewById(R.id.recServices);
        recServices.setLayoutManager(new LinearLayoutManager(this));
        adapterService = new AdapterService(this, servicesModelArrayList, new AdapterService.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                startActivity(new Intent(CustomersDetails.this, ServiceInner.class)
                        .putExtra("Title", servicesModelArrayList.get(item).getService_name())
                        .putExtra("Service_Id", servicesModelArrayList.get(item).getService_id())
                        .putExtra("mCustomer_id", mUserId));
            }
        });
        recServices.setAdapter(adapterService);

        // The services list is fetched on every tap of assignProduct and replaces the previous
        // list.
        findViewById(R.id.assignProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetServicesRequest();
            }
        });
        // The documents address is not kept; each tap asks the server for it again.
        findViewById(R.id.documents).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetDocumentRequest();
            }
        });
    }

    private void GetActiveServicesRequest() {
        final KProgressHUD progressDialog = progress();
        // This request feeds the active products list. Each row gives services, product name and
        // image, and start and expiry dates.
        GetCustomerBookServices request = new GetCustomerBookServices(mUserId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = answer(response);
                    if (jsonObject == null) return;
                    // Replaced only after a 200 answer, so on other codes the taps keep using the
                    // previous rows, which the list still shows.
                    mActiveData = jsonObject.getJSONArray("data");
                    activeServicesArrayList.clear();
                    for (int i = 0; i < mActiveData.length(); i++) {
                        JSONObject row = mActiveData.getJSONObject(i);
                        CustomerServicesModel model = new CustomerServicesModel();
                        model.setServices(row.getString("services"));
                        model.setProduct_name(row.getString("product_name"));
                        model.setProduct_image(row.getString("product_image"));
                        model.setStart_date(row.getString("start_date"));
                        model.setExpiry_date(row.getString("expiry_date"));
                        activeServicesArrayList.add(model);
                    }
                    adapterCustomersDetails.notifyDataSetChanged();
                    // The empty message shows when the data array has no rows, for example for a
                    // customer with no active products.
                    noDataMonthText.setVisibility(activeServicesArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CustomersDetails.this, e.getMessage(), Toast.LENGTH_LONG).show();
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

    private void GetUpcomingRequest() {
        final KProgressHUD progressDialog = progress();
        // This request feeds the upcoming bookings list. Its rows also carry booking_id,
        // service_id, product_image and price, which edit and delete read later.
        GetCustomerActiveServices request = new GetCustomerActiveServices(mUserId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = answer(response);
                    if (jsonObject == null) return;
                    // The same rule as for mActiveData applies: edit and delete read ids and
                    // product values from these rows by position.
                    mUpcomingData = jsonObject.getJSONArray("data");
                    upcomingArrayList.clear();
                    for (int i = 0; i < mUpcomingData.length(); i++) {
                        JSONObject row = mUpcomingData.getJSONObject(i);
                        CustomerServicesModel model = new CustomerServicesModel();
                        model.setServices(row.getString("services"));
                        model.setProduct_name(row.getString("product_name"));
                        model.setStart_date(row.getString("start_date"));
                        model.setTime(row.getString("time"));
                        upcomingArrayList.add(model);
                    }
                    adapterUpcomingBookService.notifyDataSetChanged();
                    noBookingText.setVisibility(upcomingArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CustomersDetails.this, e.getMessage(), Toast.LENGTH_LONG).show();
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

    /**
     * Loads the payments of the active products and of the booked sessions into their two lists.
     */
    private void GetPaymentRequest() {
        // Two independent requests, each with its own dialog, so two dialogs are up at once and
        // the lists may fill in either order. If one request fails, the other list is left
        // untouched.
        final KProgressHUD progressDialog = progress();
        GetActivePaidRequest activePaid = new GetActivePaidRequest(mUserId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                fillPayments(response, activePaidArrayList, adapterActivePaid);
            }
        }, onError(progressDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        send(activePaid);
        // A second dialog is needed, since progressDialog is tied to the first request.
        final KProgressHUD progressDialog2 = progress();
        GetBookedPaidRequest bookedPaid = new GetBookedPaidRequest(mUserId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog2.dismiss();
                fillPayments(response, bookedPaidArrayList, adapterBookedPaid);
            }
        }, onError(progressDialog2)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        send(bookedPaid);
    }

    /**
     * Shared by both payment answers; the caller passes in the list and adapter to fill. On a
     * non-200 answer the list keeps its old rows; otherwise it is cleared and refilled.
     */
    private void fillPayments(String response, ArrayList<CutomersPaymentStatus> list, AdapterPaymentStatus adapter) {
        Log.e("response", response);
        try {
            JSONObject jsonObject = answer(response);
            if (jsonObject == null) return;
            // A missing data array throws before the list is cleared, so the old rows stay and a
            // toast shows.
            JSONArray data = jsonObject.getJSONArray("data");
            list.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);
                CutomersPaymentStatus model = new CutomersPaymentStatus();
                model.setServices(row.getString("services"));
                model.setProduct_name(row.getString("product_name"));
                model.setPayment_status(row.getString("payment_status"));
                model.setPayment_method(row.getString("payment_method"));
                model.setPrice(row.getString("price"));
                list.add(model);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(CustomersDetails.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks whether the booking may still change. Only on 200 does the edit screen open or the
     * booking get cancelled.
     */
    private void CheckEditDeleteRequest(final int position, final boolean isEdit) {
        // The row is taken at tap time and held by the listener. A reload that replaces
        // mUpcomingData before the answer arrives therefore does not change which booking is
        // edited or cancelled.
        final JSONObject row;
        try {
            // A position with no row stops here, before any dialog shows.
            row = mUpcomingData.getJSONObject(position);
        } catch (JSONException e) {
            Toast.makeText(CustomersDetails.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        final KProgressHUD progressDialog = progress();
        // optString gives "" when booking_id is missing, while the getString calls below throw and
        // end in the toast.
        CheckEditDeleteRequest request = new CheckEditDeleteRequest(row.optString("booking_id"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                try {
                    // Only the code matters here; the answer's data is not read.
                    if (answer(response) == null) return;
                    if (isEdit) {
                        // The edit screen gets the booking's service id and product values from
                        // the held row, plus the booking id to change.
                        startActivity(new Intent(CustomersDetails.this, UpdateActiveServicesTimeSlot.class)
                                .putExtra("id", row.getString("service_id"))
                                .putExtra("mProductImg", row.getString("product_image"))
                                .putExtra("mProductTitle", row.getString("product_name"))
                                .putExtra("mProductPrice", row.getString("price"))
                                .putExtra("mBookId", row.getString("booking_id")));
                    } else {
                        // Cancelling needs a second request; the first one only checked that the
                        // booking may still change.
                        DeleteBookingRequest(row.getString("booking_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CustomersDetails.this, e.getMessage(), Toast.LENGTH_LONG).show();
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

    private void DeleteBookingRequest(String booking_id) {
        final KProgressHUD progressDialog = progress();
        // Cancels by booking id and shows the answer's ResponseMsg before the lists reload.
        UpcommingDeleteRequest request = new UpcommingDeleteRequest(booking_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = answer(response);
                    if (jsonObject == null) return;
                    Toast.makeText(CustomersDetails.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    // After a cancellation the upcoming and payment lists reload, but the active
                    // products do not.
                    GetUpcomingRequest();
                    GetPaymentRequest();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CustomersDetails.this, e.getMessage(), Toast.LENGTH_LONG).show();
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

    /**
     * A recurrent product is booked month by month: its booking screen opens only while the next
     * month's booking is open.
     */
    private void CheckBookingRequest(final String active_product_id) {
        // active_product_id is held by the listener and goes only to the booking screen.
        final KProgressHUD progressDialog = progress();
        CheckBookingRequest request = new CheckBookingRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = answer(response);
                    if (jsonObject == null) return;
                    // is_open is compared as the text "1". Any other value shows the answer's
                    // ResponseMsg, and a missing data object or flag throws and shows the error
                    // toast.
                    if (jsonObject.getJSONObject("data").getString("is_open").equals("1")) {
                        startActivity(new Intent(CustomersDetails.this, ActiveRecurrentBooking.class)
                                .putExtra("active_product_id", active_product_id));
                    } else {
                        Toast.makeText(CustomersDetails.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CustomersDetails.this, e.getMessage(), Toast.LENGTH_LONG).show();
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

    private void GetServicesRequest() {
        final KProgressHUD progressDialog = progress();
        GetServicesRequest request = new GetServicesRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = answer(response);
                    if (jsonObject == null) return;
                    JSONArray data = jsonObject.getJSONArray("data");
                    // Cleared only after a 200 answer, so repeated taps replace the list rather
                    // than add to it.
                    servicesModelArrayList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject servicesData = data.getJSONObject(i);
                        ServicesModel servicesModel = new ServicesModel();
                        servicesModel.setService_id(servicesData.getString("service_id"));
                        servicesModel.setService_name(servicesData.getString("service_name"));
                        servicesModel.setService_image(servicesData.getString("service_image"));
                        servicesModelArrayList.add(servicesModel);
                    }
                    adapterService.notifyDataSetChanged();
                    // The list is made visible only after a successful load, so a failed fetch
                    // keeps its earlier visibility.
                    recServices.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CustomersDetails.this, e.getMessage(), Toast.LENGTH_LONG).show();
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

    private void GetDocumentRequest() {
        final KProgressHUD progressDialog = progress();
        // Sends the customer id. The answer's data.url opens in ReportAndDocumentWeb, and a
        // missing url ends in the toast instead.
        ActiveDocumentList request = new ActiveDocumentList(mUserId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = answer(response);
                    if (jsonObject == null) return;
                    startActivity(new Intent(CustomersDetails.this, ReportAndDocumentWeb.class)
                            .putExtra("WebUrl", jsonObject.getJSONObject("data").getString("url")));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CustomersDetails.this, e.getMessage(), Toast.LENGTH_LONG).show();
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

    /**
     * The lists load on every resume, so a booking changed or a product cancelled on another
     * screen shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The locale is set first, so the progress labels and toasts of the loads below use the
        // stored language.
        setLocale(new UserSession(this).getLanguageCode());
        // The four requests go out together and each shows a dialog; their answers may arrive in
        // any order.
        GetActiveServicesRequest();
        GetUpcomingRequest();
        GetPaymentRequest();
    }
}
