/*
 * Lets the user choose a day and a morning or afternoon time slot for a booked product and then
 * either activates that product or edits an existing booking on the server. onCreate reads the ids
 * and the edit flag, shows today's date and calls getTimeSlot. getTimeSlot fills the product,
 * service and customer labels and refills two slot lists that the grid shows, one per tab. Tapping
 * a slot stores its id in SlotId, and the book button sends ActiveProductRequest or
 * EditProductRequest depending on the edit flag. openDialog offers a week strip and a month
 * calendar, and a date picked in either replaces formattedDate and fetches that day's slots again.
 * Every request uses the same Volley queue and adds the same JSON Accept header and bearer token
 * from UserSession.
 */
package com.zalnenex.humanperform.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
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
import com.bumptech.glide.Glide;
import com.zalnenex.humanperform.API.ActiveBookedProduct;
import com.zalnenex.humanperform.API.EditBookedProduct;
import com.zalnenex.humanperform.API.SignCustomersRequest;
import com.zalnenex.humanperform.API.TimeSlotRequest;
import com.zalnenex.humanperform.Adapter.AdapterTimeSlot;
import com.zalnenex.humanperform.Model.TimeSlotModel;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.kaopiz.kprogresshud.KProgressHUD;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.HorizontalCalendarView;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * formattedDate, SlotId, isMorningOpen and the two slot lists are shared by the listeners, the
 * dialog and the network callbacks, so each handler reads whatever the last date pick, tab switch
 * or response left in them.
 */
public class ActiveServicesTimeSlotNew extends AppCompatActivity {
    private TextView mMorning, mAfternoon;
    private String date = "";
    private UserSession mUserSession;
    private RequestQueue requestQueue;
    private RecyclerView recListtimeslot;
    private AdapterTimeSlot adapterTimeSlot;
    /**
     * The two lists are handed to each new adapter and are cleared and refilled in place by
     * getTimeSlot rather than replaced, so notifyDataSetChanged on the current adapter is enough
     * to show fresh data.
     */
    private ArrayList<TimeSlotModel> MorningTimeSlotArrayList = new ArrayList<>();
    private ArrayList<TimeSlotModel> AfternoonTimeSlotArrayList = new ArrayList<>();
    private TextView noCoachText, title, price, name, dateStart,service_name,customer_name;
    /**
     * formattedDate holds the chosen day as yyyy-MM-dd, the form sent to every request. SlotId
     * holds a session_timeslot_id from the response, and edit is compared with "yes" to choose
     * between editing a booking and activating a product.
     */
    private String Services_Id, Customer_Id, Product_Id, active_product_id, booking_Id, formattedDate, SlotId = "", edit;
    /**
     * Decides which list the grid shows after a response and which list a tapped position is
     * looked up in; true at start, so the morning tab is the first one shown.
     */
    private boolean isMorningOpen = true;
    /**
     * Empty until a payment tile is tapped in PaymentMethod; the confirm button there refuses to
     * go on while it is still "".
     */
    private String mPaymentMethod="";
    /**
     * These views belong to the bottom sheet built in PaymentMethod and are bound again each time
     * that sheet is opened.
     */
    private ImageView image1,image2,image3,img;
    private RelativeLayout layout1, layout2,layout3;
    private TextView   text1, text2,text3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_services_time);
        // The translucent flag is cleared and system bar drawing is enabled because
        // setStatusBarColor only takes effect when the window draws the bar background itself.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.red));
        mUserSession = new UserSession(this);
        requestQueue = Volley.newRequestQueue(this);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        // The label is only shown as the dialog heading; a day picked from either the start or the
        // end button updates the same formattedDate and the same dateStart label.
        findViewById(R.id.end_date).setOnClickListener(v -> openDialog("End Date"));

        mMorning = findViewById(R.id.morning);
        mAfternoon = findViewById(R.id.afternoon);
        dateStart = findViewById(R.id.dateStart);
        name = findViewById(R.id.name);
        service_name = findViewById(R.id.service_name);
        customer_name = findViewById(R.id.customer_name);
        img = findViewById(R.id.img);
        title = findViewById(R.id.title);
        price = findViewById(R.id.price);
        noCoachText = findViewById(R.id.noCoachText);

        recListtimeslot = findViewById(R.id.recListtimeslot);
        // Two columns, so slots are laid out in pairs, row by row.
        recListtimeslot.setLayoutManager(new GridLayoutManager(ActiveServicesTimeSlotNew.this, 2));
        // The adapter reports only a position, so the handler picks the list from isMorningOpen at
        // tap time. For example, position 3 on the afternoon tab stores the id of the fourth
        // afternoon slot.
        adapterTimeSlot = new AdapterTimeSlot(this, MorningTimeSlotArrayList, new AdapterTimeSlot.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                if (isMorningOpen) {
                    SlotId = MorningTimeSlotArrayList.get(item).getTimeSlot_ID();
                } else {
                    SlotId = AfternoonTimeSlotArrayList.get(item).getTimeSlot_ID();
                }
            }
        });
        recListtimeslot.setAdapter(adapterTimeSlot);

        // The flag is set before the new adapter is built so a later tap is resolved against the
        // morning list. SlotId is not reset on a tab switch, so a slot picked on the other tab
        // stays selected.
        mMorning.setOnClickListener(v -> {
            isMorningOpen = true;
            // The filled underline marks the active tab. Padding is set again after each
            // background change, since replacing the background drawable can replace the view's
            // padding.
            mMorning.setBackground(getResources().getDrawable(R.drawable.bottamline_fill));
            mAfternoon.setBackground(getResources().getDrawable(R.drawable.bottamline_unfill));
            mMorning.setPadding(5, 5, 5, 5);
            mAfternoon.setPadding(5, 5, 5, 5);

            adapterTimeSlot = new AdapterTimeSlot(this, MorningTimeSlotArrayList, new AdapterTimeSlot.OnItemClickListener() {
                @Override
                public void onItemClick(int item) {
                    if (isMorningOpen) {
                        SlotId = MorningTimeSlotArrayList.get(item).getTimeSlot_ID();
                    } else {
                        SlotId = AfternoonTimeSlotArrayList.get(item).getTimeSlot_ID();
                    }
                }
            });
            recListtimeslot.setAdapter(adapterTimeSlot);
            adapterTimeSlot.notifyDataSetChanged();
            // With no morning slots the grid is hidden and noCoachText is shown in its place.
            if (MorningTimeSlotArrayList.isEmpty()) {
                recListtimeslot.setVisibility(View.GONE);
                noCoachText.setVisibility(View.VISIBLE);
            } else {
                recListtimeslot.setVisibility(View.VISIBLE);
                noCoachText.setVisibility(View.GONE);
            }

        });
        // Mirror of the morning handler: the afternoon list goes into a new adapter, and the flag
        // is set to false first so taps index into that list.
        mAfternoon.setOnClickListener(v -> {
            isMorningOpen = false;
            mAfternoon.setBackground(getDrawable(R.drawable.bottamline_fill));
            mMorning.setBackground(getResources().getDrawable(R.drawable.bottamline_unfill));
            mMorning.setPadding(5, 5, 5, 5);
            mAfternoon.setPadding(5, 5, 5, 5);

            adapterTimeSlot = new AdapterTimeSlot(this, AfternoonTimeSlotArrayList, new AdapterTimeSlot.OnItemClickListener() {
                @Override
                public void onItemClick(int item) {
                    if (isMorningOpen) {
                        SlotId = MorningTimeSlotArrayList.get(item).getTimeSlot_ID();
                    } else {
                        SlotId = AfternoonTimeSlotArrayList.get(item).getTimeSlot_ID();
                    }
                }
            });
            recListtimeslot.setAdapter(adapterTimeSlot);
            adapterTimeSlot.notifyDataSetChanged();
            // Same empty-list rule as on the morning tab, applied to the afternoon list.
            if (AfternoonTimeSlotArrayList.isEmpty()) {
                recListtimeslot.setVisibility(View.GONE);
                noCoachText.setVisibility(View.VISIBLE);
            } else {
                recListtimeslot.setVisibility(View.VISIBLE);
                noCoachText.setVisibility(View.GONE);
            }


        });

        // On a first launch the ids come from the intent extras. After the activity is recreated
        // they come from the bundle written by onSaveInstanceState under the same six keys.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                Product_Id = null;
                Customer_Id = null;
                Services_Id = null;
            } else {
                Product_Id = extras.getString("Product_Id");
                Customer_Id = extras.getString("Customer_Id");
                Services_Id = extras.getString("Services_Id");
                booking_Id=extras.getString("booking_Id");
                active_product_id=extras.getString("active_product_id");
                edit=extras.getString("edit");
            }
        } else {
            // The values were stored with putSerializable, so they are read back as Serializable
            // and cast to String.
            Product_Id = (String) savedInstanceState.getSerializable("Product_Id");
            Customer_Id = (String) savedInstanceState.getSerializable("Customer_Id");
            Services_Id = (String) savedInstanceState.getSerializable("Services_Id");
            booking_Id = (String) savedInstanceState.getSerializable("booking_Id");
            active_product_id = (String) savedInstanceState.getSerializable("active_product_id");
            edit = (String) savedInstanceState.getSerializable("edit");
        }


        // Both the request date and the label start as today; the label uses the dd MMM yyyy
        // pattern and the request uses yyyy-MM-dd.
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        formattedDate = df.format(c);

        SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        String formattedDate2 = df2.format(c);

        dateStart.setText(formattedDate2);

        // In edit mode the booking id goes with the slot request. Otherwise the booking_id
        // argument is an empty string.
        if (edit.equals("yes")){
            getTimeSlot(Product_Id, formattedDate, Services_Id, Customer_Id,active_product_id,booking_Id);
        }else {
            getTimeSlot(Product_Id, formattedDate, Services_Id, Customer_Id,active_product_id,"");
        }

        findViewById(R.id.book).setOnClickListener(view -> {
         // An empty SlotId means no slot of this day has been tapped yet: the field starts as "",
         // is set only by the adapter click and is emptied when another day's slots are requested.
         if (SlotId.equals("")){
             Toast.makeText(this, R.string.timeSlotmissing, Toast.LENGTH_SHORT).show();
         }else {
             // Logs the exact values the book request is about to send.
             Log.e("Details",active_product_id+ "--" + formattedDate + "--" + Services_Id + "--" + SlotId+ "--" + booking_Id);
             // With edit "yes" the booking is edited; otherwise the product is activated.
             if (edit.equals("yes")){
                 EditProductRequest(Services_Id,active_product_id,booking_Id,formattedDate,SlotId);
             }else {
                 ActiveProductRequest(active_product_id,formattedDate,Services_Id,SlotId);
             }
         }
        });

        // Opens the same dialog as the end date button, with a different heading.
        findViewById(R.id.start_date).setOnClickListener(v -> openDialog("Start Date"));

    }


    /**
     * Shows a blocking progress HUD and queues a TimeSlotRequest for one day. On a 200 response it
     * fills the product, service and customer views, loads the product image with Glide and
     * refills the morning and afternoon lists from the response's slot array.
     */
    private void getTimeSlot(String id, String date, String service_id, String customer_id,String active_product_id,String booking_id) {
        // A slot tapped for the previous day is not one of this day's slots.
        SlotId = "";
        // The HUD cannot be cancelled by the user. It is dismissed first thing in both the success
        // listener and the error listener.
        final KProgressHUD progressDialog;
        progressDialog = KProgressHUD.create(ActiveServicesTimeSlotNew.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(.5f)
                .show();
        // Logs the product id, date, service id and customer id sent with the slot request.
        Log.e("response_timeSlot", id + "--" + date + "--" + service_id + "--" + customer_id);
        TimeSlotRequest timeSlotRequest = new TimeSlotRequest(id, date, service_id, customer_id,active_product_id,booking_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Both lists are emptied before parsing and the grid is told so. Only the 200
                // branch refills them, so any other code or a parse failure leaves them empty.
                MorningTimeSlotArrayList.clear();
                AfternoonTimeSlotArrayList.clear();
                adapterTimeSlot.notifyDataSetChanged();
                Log.e("response_timeSlot", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only "200" fills the screen. "422" shows the server's ResponseMsg, and any
                    // other code leaves the cleared grid as it is with no message.
                    if (jsonObject.getString("ResponseCode").equals("200")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The price string from the server is shown after a euro sign; it is not
                        // parsed as a number.
                        price.setText("€ "+ data.getJSONObject("product").getString("price"));
                        title.setText(data.getJSONObject("product").getString("product_name"));
                        name.setText(data.getJSONObject("service").getString("service_name"));
                        service_name.setText(""+data.getJSONObject("service").getString("service_name"));
                        customer_name.setText(""+data.getJSONObject("customer").getString("user_name"));
                        Glide.with(ActiveServicesTimeSlotNew.this).load(data.getJSONObject("product").getString("product_image")).into(img);
                        // The first two entries of slot are read as morning and afternoon, in that
                        // order. An array shorter than two makes getJSONObject(1) throw, and
                        // control moves to the catch block before any slot is added.
                        JSONArray jsonArray = data.getJSONArray("slot");
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        JSONObject jsonObject2 = jsonArray.getJSONObject(1);
                        // Each session object must hold a timeslots array, and each slot in it
                        // needs both a slot label and a session_timeslot_id, or getString throws.
                        JSONArray jsonArrayTimeSlotMorning = jsonObject1.getJSONObject("session").getJSONArray("timeslots");
                        JSONArray jsonArrayTimeSlotAfternoon = jsonObject2.getJSONObject("session").getJSONArray("timeslots");
                        for (int i = 0; i < jsonArrayTimeSlotMorning.length(); i++) {
                            JSONObject jsonObject11 = jsonArrayTimeSlotMorning.getJSONObject(i);
                            TimeSlotModel timeSlotModel = new TimeSlotModel();
                            timeSlotModel.setTimeSlot(jsonObject11.getString("slot"));
                            timeSlotModel.setTimeSlot_ID(jsonObject11.getString("session_timeslot_id"));
                            MorningTimeSlotArrayList.add(timeSlotModel);
                        }
                        for (int i = 0; i < jsonArrayTimeSlotAfternoon.length(); i++) {
                            JSONObject jsonObject11 = jsonArrayTimeSlotAfternoon.getJSONObject(i);
                            TimeSlotModel timeSlotModel = new TimeSlotModel();
                            timeSlotModel.setTimeSlot(jsonObject11.getString("slot"));
                            timeSlotModel.setTimeSlot_ID(jsonObject11.getString("session_timeslot_id"));
                            AfternoonTimeSlotArrayList.add(timeSlotModel);

                        }
                        // Refreshes whichever list the current adapter holds; the visibility check
                        // below then looks at the list for the open tab.
                        adapterTimeSlot.notifyDataSetChanged();
                        if (isMorningOpen) {
                            if (MorningTimeSlotArrayList.isEmpty()) {
                                recListtimeslot.setVisibility(View.GONE);
                                noCoachText.setVisibility(View.VISIBLE);
                            } else {
                                recListtimeslot.setVisibility(View.VISIBLE);
                                noCoachText.setVisibility(View.GONE);
                            }
                        } else {
                            if (AfternoonTimeSlotArrayList.isEmpty()) {
                                recListtimeslot.setVisibility(View.GONE);
                                noCoachText.setVisibility(View.VISIBLE);
                            } else {
                                recListtimeslot.setVisibility(View.VISIBLE);
                                noCoachText.setVisibility(View.GONE);
                            }
                        }


                    } else if (jsonObject.getString("ResponseCode").equals("422")) {
                        Toast.makeText(ActiveServicesTimeSlotNew.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Toast.makeText(ActiveServicesTimeSlotNew.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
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
                if (error instanceof ServerError) {
                    Toast.makeText(ActiveServicesTimeSlotNew.this, "Server Error", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ActiveServicesTimeSlotNew.this, "Connection Timed Out", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(ActiveServicesTimeSlotNew.this, "Bad Network Connection", Toast.LENGTH_LONG).show();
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
        // Every request in this activity carries the same tag. Caching is turned off so each day's
        // slots are fetched from the server.
        timeSlotRequest.setTag("TAG");
        timeSlotRequest.setShouldCache(false);
        requestQueue.add(timeSlotRequest);

    }

    /**
     * Wraps a Date in a Calendar for the default time zone, the form the calendar builder's range
     * method takes.
     */
    private Calendar dateToCalendar(Date date) {
        //create a calendar
        Calendar cal = Calendar.getInstance();
        //set calendar's time with the date
        cal.setTime(date);
        return cal;
    }

    /**
     * Adds one month, then sets the day to getActualMaximum(DATE), the length of that month, so
     * the result is the last day of next month.
     */
    private static Date getNextDate(Date nowDate) {
        // Calendar.add clamps the day to the shorter month. From day 31 with a 30-day month next,
        // add gives day 30 and the set keeps day 30. From the first day of a month the set moves
        // on to the month's last day, so the result is always the final day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(nowDate);
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        return cal.getTime();
    }

    /**
     * Splits the gap between two dates into days, hours, minutes and seconds and returns only the
     * whole days. For 90,061,000 ms the days are 1, the remainder 3,661,000 gives 1 hour, then
     * 61,000 gives 1 minute and 1,000 gives 1 second, and the method returns 1.
     */
    public long printDifference(Date startDate, Date endDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + different);

        // Each unit is built from the one before it, so daysInMilli is 86,400,000.
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Long division truncates toward zero, so an end date before the start gives a negative or
        // zero day count rather than an error.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        return elapsedDays;
    }

    /**
     * Builds a date dialog that holds a seven-day horizontal strip and a full CalendarView, both
     * limited to today through the last day of next month. A pick in either sets formattedDate and
     * the label, fetches slots for that day and closes the dialog. The text argument only sets the
     * heading.
     */
    private void openDialog(String text) {
        Dialog dialogForDate = new Dialog(this);
        dialogForDate.setContentView(R.layout.custom_dialog_start_end_date);
        dialogForDate.setCancelable(true);
        dialogForDate.setCanceledOnTouchOutside(true);
        dialogForDate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogForDate.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        final Calendar defaultSelectedDate;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);

        cal.add(Calendar.MONTH, 1);//will add one month


        // The strip opens on the day in formattedDate. If parsing fails, the calendar keeps the
        // current time, so the strip opens on today.
        defaultSelectedDate = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            defaultSelectedDate.setTime(sdf.parse(formattedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Finds the last day of the current month: move a month ahead, go to the first day, step
        // back one day. Calendar carries the year when the month rolls over, so the last month of
        // the year works too.
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        Date lastDayOfMonth = calendar.getTime();

        // Formatting and parsing again with a date-only pattern drops the time of day, so date1 is
        // today at midnight and today can be picked from the strip's start.
        SimpleDateFormat target = new SimpleDateFormat("yyyy-MM-dd");
        String targetDate = target.format(date);
        String targetDate2 = target.format(lastDayOfMonth);

        Date date1 = null, date2 = null;
        try {
            date2 = target.parse(targetDate2);
            date1 = target.parse(targetDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        printDifference(date1, date2);


        Date currentDate = new Date();

        // The upper bound is the last day of next month, as getNextDate computes; it keeps the
        // current time of day, not midnight.
        Date nextDate_1month = getNextDate(currentDate);

        Calendar startDate = dateToCalendar(date1);
        Calendar endDate = dateToCalendar(nextDate_1month);

        // Seven days are shown at once, with the weekday on top, the day number in the middle and
        // no bottom text. The selector colour has a zero alpha byte in #AARRGGBB form, so the
        // selector line is not drawn.
        HorizontalCalendar horizontalCalendar = new HorizontalCalendar.Builder(dialogForDate, R.id.calendarView)
                .range(startDate, endDate)
                .datesNumberOnScreen(7)
                .configure()
                .formatTopText("EE")
                .formatMiddleText("dd")
                .selectedDateBackground(getResources().getDrawable(R.drawable.black_round_corner))
                .showTopText(true)
                .showBottomText(false)
                .textColor(Color.parseColor("#102759"), Color.WHITE)
                .colorTextMiddle(Color.parseColor("#102759"), Color.WHITE)
                .selectorColor(Color.parseColor("#0000ffff"))
                .end()
                .defaultSelectedDate(defaultSelectedDate)
                .build();

        // Mirrors the onCreate flow: both date forms are rebuilt from the picked Calendar, the
        // slots are fetched again with or without the booking id, and the dialog closes.
        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                Log.i("onDateSelected", DateFormat.format("MMM yyyy", date) + " - " + "Position = " + position);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                formattedDate = df.format(date.getTime());
                SimpleDateFormat df2 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                String formattedDate2 = df2.format(date.getTime());
                dateStart.setText(formattedDate2);
                if (edit.equals("yes")){
                    getTimeSlot(Product_Id, formattedDate, Services_Id, Customer_Id,active_product_id,booking_Id);
                }else {
                    getTimeSlot(Product_Id, formattedDate, Services_Id, Customer_Id,active_product_id,"");
                }

                dialogForDate.dismiss();
            }
        });


        ((TextView) dialogForDate.findViewById(R.id.text)).setText(text);
        LinearLayout weeklyBook = dialogForDate.findViewById(R.id.weeklyBook);
        LinearLayout yearlyBook = dialogForDate.findViewById(R.id.yearlyBook);
        TextView weeklyText = dialogForDate.findViewById(R.id.weeklyText);
        TextView yearlyText = dialogForDate.findViewById(R.id.yearlyText);
        HorizontalCalendarView calendarView = dialogForDate.findViewById(R.id.calendarView);
        CalendarView calendarView_year = dialogForDate.findViewById(R.id.calendarView_year);
        // The week strip is shown first. The month calendar is hidden until its tab is tapped.
        calendarView.setVisibility(View.VISIBLE);
        calendarView_year.setVisibility(View.GONE);
        // The month calendar gets the same limits as the strip: from now to the end of next month.
        calendarView_year.setMinDate(new Date().getTime());
        calendarView_year.setMaxDate(endDate.getTimeInMillis());
        // The week tab only swaps which picker is visible and restyles the two tab buttons; it
        // does not change the date.
        weeklyBook.setOnClickListener(view -> {
            calendarView.setVisibility(View.VISIBLE);
            calendarView_year.setVisibility(View.GONE);
            weeklyBook.setBackground(getResources().getDrawable(R.drawable.corner_round_5));
            yearlyBook.setBackground(getResources().getDrawable(R.drawable.corner_round_5_white));
            weeklyText.setTextColor(ContextCompat.getColor(this, R.color.white));
            yearlyText.setTextColor(ContextCompat.getColor(this, R.color.black));
        });

        // Shows the month calendar and highlights its tab; as with the week tab, the date stays as
        // it was.
        yearlyBook.setOnClickListener(view -> {
            calendarView.setVisibility(View.GONE);
            calendarView_year.setVisibility(View.VISIBLE);
            weeklyBook.setBackground(getResources().getDrawable(R.drawable.corner_white_5));
            yearlyBook.setBackground(getResources().getDrawable(R.drawable.corner_red_2));
            weeklyText.setTextColor(ContextCompat.getColor(this, R.color.black));
            yearlyText.setTextColor(ContextCompat.getColor(this, R.color.white));
        });

        dialogForDate.findViewById(R.id.dialogClose).setOnClickListener(view -> dialogForDate.dismiss());


        // Fires only when the day in the month calendar changes, so tapping the day already
        // selected does not reload slots.
        calendarView_year.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                Log.e("CalendarView", "" + year + "--" + month + "--" + dayOfMonth);
                // yyyy/MM/dd, month is zero-based
                String date = "" + year + "/" + (month + 1) + "/" + dayOfMonth;
                Date date2 = null;
                try {
                    // The built string has no zero padding, for example a single-digit month or
                    // day, and lenient SimpleDateFormat parsing still reads it as a yyyy/MM/dd
                    // date.
                    date2 = new SimpleDateFormat("yyyy/MM/dd").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Shown as dd MMM yyyy like the rest of the screen, while formattedDate gets the
                // yyyy-MM-dd form sent to the server.
                String dd = DateFormat.format("dd MMM yyyy", date2).toString();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                formattedDate = df.format(date2.getTime());
                dateStart.setText(dd);

                if (edit.equals("yes")){
                    getTimeSlot(Product_Id, formattedDate, Services_Id, Customer_Id,active_product_id,booking_Id);
                }else {
                    getTimeSlot(Product_Id, formattedDate, Services_Id, Customer_Id,active_product_id,"");
                }
                dialogForDate.dismiss();
            }
        });
        // Listeners are attached before show so the first tap is handled.
        dialogForDate.show();
    }

    /**
     * Queues a SignCustomersRequest with the customer, group, product, date, slot and payment
     * choice. A 200 response shows the server message and closes the screen, and a 401 clears the
     * session and opens the login options screen.
     */
    private void SignCustomerServices(String cus_id, String group_id, String product_id, String start_date, String session_timeslot_id, String mPaymentMethod) {
        final KProgressHUD progressDialog;
        progressDialog = KProgressHUD.create(ActiveServicesTimeSlotNew.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(.5f)
                .show();
        SignCustomersRequest signCustomersRequest = new SignCustomersRequest(cus_id, group_id, product_id, start_date, session_timeslot_id, mPaymentMethod,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The codes are checked one after another against the same
                            // ResponseCode; a code other than 200, 422 or 401 changes nothing
                            // except removing the HUD.
                            if (jsonObject.getString("ResponseCode").equals("200")) {
                                Toast.makeText(ActiveServicesTimeSlotNew.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                                finish();
                            } else if (jsonObject.getString("ResponseCode").equals("422")) {
                                Toast.makeText(ActiveServicesTimeSlotNew.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                            } else if (jsonObject.getString("ResponseCode").equals("401")) {
                                mUserSession.logout();
                                startActivity(new Intent(ActiveServicesTimeSlotNew.this, LoginOptionActivity.class));
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure shows the JSONException's own message to the user.
                            Toast.makeText(ActiveServicesTimeSlotNew.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // Same three error types as the slot request, but the messages come from string
                // resources so they follow the app language.
                if (error instanceof ServerError) {
                    Toast.makeText(ActiveServicesTimeSlotNew.this, getString(R.string.servererror), Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ActiveServicesTimeSlotNew.this, getString(R.string.connection_out), Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(ActiveServicesTimeSlotNew.this, getString(R.string.bad_con), Toast.LENGTH_LONG).show();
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
        signCustomersRequest.setTag("TAG");
        signCustomersRequest.setShouldCache(false);
        requestQueue.add(signCustomersRequest);

    }

    /**
     * Activates the booked product for the chosen service, day and slot. On success it opens
     * MainActivity before finishing, so the user returns to the main screen and not to the
     * previous one.
     */
    private void ActiveProductRequest(String active_product_id,String start_date,String service_id,String session_timeslot_id) {
        final KProgressHUD progressDialog;
        progressDialog = KProgressHUD.create(ActiveServicesTimeSlotNew.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(.5f)
                .show();
        ActiveBookedProduct activeBookedProduct = new ActiveBookedProduct(active_product_id,start_date,service_id,session_timeslot_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Response handling matches SignCustomerServices except for the target
                        // screen on 200.
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("ResponseCode").equals("200")) {
                                Toast.makeText(ActiveServicesTimeSlotNew.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                                startActivity(new Intent(ActiveServicesTimeSlotNew.this, MainActivity.class));
                                finish();
                            } else if (jsonObject.getString("ResponseCode").equals("422")) {
                                Toast.makeText(ActiveServicesTimeSlotNew.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                            } else if (jsonObject.getString("ResponseCode").equals("401")) {
                                mUserSession.logout();
                                startActivity(new Intent(ActiveServicesTimeSlotNew.this, LoginOptionActivity.class));
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActiveServicesTimeSlotNew.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(ActiveServicesTimeSlotNew.this, getString(R.string.servererror), Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ActiveServicesTimeSlotNew.this, getString(R.string.connection_out), Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(ActiveServicesTimeSlotNew.this, getString(R.string.bad_con), Toast.LENGTH_LONG).show();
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
        activeBookedProduct.setTag("TAG");
        activeBookedProduct.setShouldCache(false);
        requestQueue.add(activeBookedProduct);

    }

    /**
     * Moves an existing booking to the chosen day and slot. The service id comes first here,
     * unlike ActiveProductRequest, so the argument order at the call site matters.
     */
    private void EditProductRequest(String service_id,String active_product_id,String booking_id,String start_date,String session_timeslot_id) {
        final KProgressHUD progressDialog;
        progressDialog = KProgressHUD.create(ActiveServicesTimeSlotNew.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(.5f)
                .show();
        EditBookedProduct editBookedProduct = new EditBookedProduct(service_id,active_product_id,booking_id,start_date,session_timeslot_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // The raw edit response is logged before parsing, so a failed parse
                            // can still be examined in the log.
                            Log.e("DSasd",response);
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("ResponseCode").equals("200")) {
                                Toast.makeText(ActiveServicesTimeSlotNew.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                                startActivity(new Intent(ActiveServicesTimeSlotNew.this, MainActivity.class));
                                finish();
                            } else if (jsonObject.getString("ResponseCode").equals("422")) {
                                Toast.makeText(ActiveServicesTimeSlotNew.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                            } else if (jsonObject.getString("ResponseCode").equals("401")) {
                                mUserSession.logout();
                                startActivity(new Intent(ActiveServicesTimeSlotNew.this, LoginOptionActivity.class));
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActiveServicesTimeSlotNew.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(ActiveServicesTimeSlotNew.this, getString(R.string.servererror), Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ActiveServicesTimeSlotNew.this, getString(R.string.connection_out), Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(ActiveServicesTimeSlotNew.this, getString(R.string.bad_con), Toast.LENGTH_LONG).show();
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
        editBookedProduct.setTag("TAG");
        editBookedProduct.setShouldCache(false);
        requestQueue.add(editBookedProduct);

    }

    /**
     * Opens a bottom sheet with three payment tiles. Each tile stores its method in
     * mPaymentMethod, highlights itself and greys the other two. The confirm button needs a choice
     * and then signs the customer up with the current formattedDate and SlotId.
     */
    public void PaymentMethod() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this,R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.bottom_dialog_select_size);
        image1 = bottomSheetDialog.findViewById(R.id.image1);
        image2 = bottomSheetDialog.findViewById(R.id.image2);
        image3 = bottomSheetDialog.findViewById(R.id.image3);
        layout1 = bottomSheetDialog.findViewById(R.id.layout1);
        layout2 = bottomSheetDialog.findViewById(R.id.layout2);
        layout3 = bottomSheetDialog.findViewById(R.id.layout3);
        text1 = bottomSheetDialog.findViewById(R.id.text1);
        text2 = bottomSheetDialog.findViewById(R.id.text2);
        text3 = bottomSheetDialog.findViewById(R.id.text3);

        // All three styles are set on every tap, so exactly one tile looks active whichever order
        // the tiles are tapped in.
        layout1.setOnClickListener(v -> {
            mPaymentMethod = "cash";
            layout1.setBackground(getResources().getDrawable(R.drawable.background_green_7dp));
            image1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cash_active));
            text1.setTextColor(ContextCompat.getColor(this, R.color.white));

            layout2.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
            image2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.card));
            text2.setTextColor(ContextCompat.getColor(this, R.color.black));

            layout3.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
            image3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.netbanking));
            text3.setTextColor(ContextCompat.getColor(this, R.color.black));

        });

        layout2.setOnClickListener(v -> {
            mPaymentMethod = "card";
            layout1.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
            image1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cash));
            text1.setTextColor(ContextCompat.getColor(this, R.color.black));

            layout2.setBackground(getResources().getDrawable(R.drawable.background_green_7dp));
            image2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.card_active));
            text2.setTextColor(ContextCompat.getColor(this, R.color.white));

            layout3.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
            image3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.netbanking));
            text3.setTextColor(ContextCompat.getColor(this, R.color.black));

        });
        layout3.setOnClickListener(v -> {
            mPaymentMethod = "netbanking";
            layout1.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
            image1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cash));
            text1.setTextColor(ContextCompat.getColor(this, R.color.black));

            layout2.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
            image2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.card));
            text2.setTextColor(ContextCompat.getColor(this, R.color.black));

            layout3.setBackground(getResources().getDrawable(R.drawable.background_green_7dp));
            image3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.netbanking_active));
            text3.setTextColor(ContextCompat.getColor(this, R.color.white));

        });
        // mPaymentMethod is a field and is not reset when the sheet opens, so a choice from an
        // earlier sheet still passes this check even though the new sheet shows no tile as active.
        bottomSheetDialog.findViewById(R.id.payment_method).setOnClickListener(v -> {
            if (mPaymentMethod.equals("")) {
                Toast.makeText(ActiveServicesTimeSlotNew.this, getString(R.string.select_payment_method), Toast.LENGTH_SHORT).show();
            } else {
                bottomSheetDialog.dismiss();
                // The group id is sent as an empty string, and SlotId is sent as is; nothing in
                // this path checks that a slot was chosen.
                SignCustomerServices(Customer_Id, "", Product_Id, formattedDate, SlotId, mPaymentMethod);
            }
        });

        bottomSheetDialog.show();
    }

    //change language set
    public void setLocale(String lang) {
        // Writes the locale into the resources' configuration with the older updateConfiguration
        // call. Only resources read after this see the new language; text already set on views
        // keeps its value.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Only the six ids are saved. The chosen day, the slot and the tab are not, so a recreated
     * activity starts again on today, with no slot selected, on the morning tab.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("Product_Id", Product_Id);
        outState.putSerializable("Customer_Id", Customer_Id);
        outState.putSerializable("Services_Id", Services_Id);
        outState.putSerializable("booking_Id", booking_Id);
        outState.putSerializable("active_product_id", active_product_id);
        outState.putSerializable("edit", edit);
    }

    /**
     * Stops the queue's dispatcher threads so no more requests from this activity are processed
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * Applies the stored language code on every resume, so a language chosen on another screen
     * takes effect for strings loaded from here on.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserSession userSession =new UserSession(this);
        String lang = userSession.getLanguageCode();
        setLocale(lang);
    }
}
