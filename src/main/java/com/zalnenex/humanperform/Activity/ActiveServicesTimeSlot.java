/*
 * Shows the time slots for one service on a chosen day and books one of them. onCreate reads the
 * service and customer ids from the intent or saved state and wires the views. It then asks the
 * server for today's slots through getTimeSlot, which fills a morning list and an afternoon list
 * that the two-column grid shows one at a time. Picking another day in the date dialog calls
 * getTimeSlot again. Booking needs a tapped slot, then a payment choice in a bottom sheet, and
 * only then does SignCustomerServices send the booking with the slot id, the last fetched date and
 * the payment method.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * The activity keeps all booking state in fields shared by its listeners: the selected date, the
 * selected slot id, which half of the day is shown, and the payment choice.
 */
public class ActiveServicesTimeSlot extends AppCompatActivity {
    private RecyclerView recListtimeslot;
    /**
     * Service id read from the extras and sent with every slot request; it stays null when the
     * activity is started without extras.
     */
    private String id;
    private TextView mMorning, mAfternoon, dateStart;
    private AdapterTimeSlot adapterTimeSlot;
    private ImageView img;
    private TextView title;
    private TextView price;
    private String mProductImg;
    private String mProductTitle;
    private String mProductPrice;

    private String mCustomerId, mGroupId, mProductId;
    private String date = "";
    /**
     * Each list is cleared and refilled in place by getTimeSlot, never replaced, so any adapter
     * built on it sees the new slots after notifyDataSetChanged.
     */
    private ArrayList<TimeSlotModel> MorningTimeSlotArrayList = new ArrayList<>();
    private ArrayList<TimeSlotModel> AfternoonTimeSlotArrayList = new ArrayList<>();
    private RequestQueue requestQueue;
    private UserSession mUserSession;
    /**
     * Empty means no slot is chosen, and the book button refuses to go on until a grid item sets
     * it.
     */
    private String SlotId = "";
    /**
     * Tells the item click listeners which list a tapped position indexes into; it must match the
     * list the current adapter was built on.
     */
    private boolean isMorningOpen = true;

    /**
     * Date in year-month-day form with dashes, used both as the slot query date and as the booking
     * start date, so the booking always uses the last date that was fetched.
     */
    private String formattedDate;
    /**
     * Not reset when the payment sheet opens again, so a choice made earlier still passes the
     * empty check on a later confirm.
     */
    private String mPaymentMethod = "";

    /**
     * Filled from the payment bottom sheet each time PaymentMethod builds it; only that sheet's
     * click listeners use them.
     */
    private ImageView image1, image2, image3;
    private RelativeLayout layout1, layout2, layout3;
    private TextView text1, text2, text3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_services_time);

        // The translucent flag is cleared and the bar-background flag added because
        // setStatusBarColor only takes effect when the window draws the system bar background
        // itself.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.red));
        mUserSession = new UserSession(ActiveServicesTimeSlot.this);
        requestQueue = Volley.newRequestQueue(ActiveServicesTimeSlot.this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The start and end buttons open the same dialog; the label argument only changes the
        // dialog's heading, and either one sets the same date.
        findViewById(R.id.start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog("Start Date");
            }
        });
        findViewById(R.id.end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog("End Date");
            }
        });
        mMorning = findViewById(R.id.morning);
        mAfternoon = findViewById(R.id.afternoon);
        dateStart = findViewById(R.id.dateStart);
        img = findViewById(R.id.img);
        title = findViewById(R.id.title);
        price = findViewById(R.id.price);

        recListtimeslot = (RecyclerView) findViewById(R.id.recListtimeslot);
        // Two columns, so six slots fill three rows.
        recListtimeslot.setLayoutManager(new GridLayoutManager(ActiveServicesTimeSlot.this, 2));
        // The grid starts on the morning list, matching isMorningOpen's initial true, so a tap
        // before any tab switch reads a morning slot id.
        adapterTimeSlot = new AdapterTimeSlot(ActiveServicesTimeSlot.this, MorningTimeSlotArrayList, new AdapterTimeSlot.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is an index into whichever list the adapter was built on, so the
                // flag picks the same list to read the id from.
                if (isMorningOpen) {
                    SlotId = MorningTimeSlotArrayList.get(position).getTimeSlot_ID();
                } else {
                    SlotId = AfternoonTimeSlotArrayList.get(position).getTimeSlot_ID();
                }
            }
        });
        recListtimeslot.setAdapter(adapterTimeSlot);

        // Switching tabs builds a new adapter over the other list instead of swapping data, and it
        // does not clear SlotId, so a slot tapped on the other tab stays selected.
        mMorning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMorningOpen = true;
                mMorning.setBackground(getResources().getDrawable(R.drawable.bottamline_fill));
                mAfternoon.setBackground(getResources().getDrawable(R.drawable.bottamline_unfill));
                mMorning.setPadding(5, 5, 5, 5);
                mAfternoon.setPadding(5, 5, 5, 5);
                // Morning tab: the grid now shows the morning list, and later getTimeSlot
                // refreshes reach this adapter through the adapterTimeSlot field.
                adapterTimeSlot = new AdapterTimeSlot(ActiveServicesTimeSlot.this, MorningTimeSlotArrayList, new AdapterTimeSlot.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (isMorningOpen) {
                            SlotId = MorningTimeSlotArrayList.get(position).getTimeSlot_ID();
                        } else {
                            SlotId = AfternoonTimeSlotArrayList.get(position).getTimeSlot_ID();
                        }
                    }
                });
                recListtimeslot.setAdapter(adapterTimeSlot);
                adapterTimeSlot.notifyDataSetChanged();
            }
        });
        // Afternoon tab: the flag is set to false before the adapter is rebuilt, so taps index
        // into the afternoon list.
        mAfternoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMorningOpen = false;
                mAfternoon.setBackground(getDrawable(R.drawable.bottamline_fill));
                mMorning.setBackground(getResources().getDrawable(R.drawable.bottamline_unfill));
                mMorning.setPadding(5, 5, 5, 5);
                mAfternoon.setPadding(5, 5, 5, 5);
                adapterTimeSlot = new AdapterTimeSlot(ActiveServicesTimeSlot.this, AfternoonTimeSlotArrayList, new AdapterTimeSlot.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (isMorningOpen) {
                            SlotId = MorningTimeSlotArrayList.get(position).getTimeSlot_ID();
                        } else {
                            SlotId = AfternoonTimeSlotArrayList.get(position).getTimeSlot_ID();
                        }
                    }
                });
                recListtimeslot.setAdapter(adapterTimeSlot);
                adapterTimeSlot.notifyDataSetChanged();
            }
        });

        // A fresh start reads the extras; a recreated activity reads the same seven keys that
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // With no extras every id is null, and getTimeSlot still runs with a null service id.
            if (extras == null) {
                id = null;
                mProductImg = null;
                mProductTitle = null;
                mProductPrice = null;
                mCustomerId = null;
                mGroupId = null;
                mProductId = null;
            } else {
                id = extras.getString("id");
                mProductImg = extras.getString("mProductImg");
                mProductTitle = extras.getString("mProductTitle");
                mProductPrice = extras.getString("mProductPrice");
                mCustomerId = extras.getString("mCustomerId");
                mGroupId = extras.getString("mGroupId");
                mProductId = extras.getString("mProductId");
            }
        } else {
            // The values were stored as Serializable strings, so each one is cast back to String.
            id = (String) savedInstanceState.getSerializable("id");
            mProductImg = (String) savedInstanceState.getSerializable("mProductImg");
            mProductTitle = (String) savedInstanceState.getSerializable("mProductTitle");
            mProductPrice = (String) savedInstanceState.getSerializable("mProductPrice");
            mCustomerId = (String) savedInstanceState.getSerializable("mCustomerId");
            mGroupId = (String) savedInstanceState.getSerializable("mGroupId");
            mProductId = (String) savedInstanceState.getSerializable("mProductId");
        }

        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);

        // The dashed form goes to the server; the form below is only for display, two-digit day,
        // short month name, then year.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        formattedDate = df.format(c);
        String finalDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(c);
        dateStart.setText(finalDate);
        Log.e("SLot_details", id + "--" + formattedDate);

        // The first fetch uses today, matching the date just shown; the empty third argument is
        // the value every call here passes.
        getTimeSlot(id, formattedDate, "");

        price.setText(mProductPrice);
        title.setText(mProductTitle);
        Glide.with(this).load(mProductImg).into(img);

        // Booking has two steps: a slot must be tapped first, then the payment sheet collects the
        // method before any request is sent.
        findViewById(R.id.book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SlotId.equals("")) {
                    Toast.makeText(ActiveServicesTimeSlot.this, R.string.timeSlotmissing, Toast.LENGTH_SHORT).show();
                } else {
                    PaymentMethod();
                }
            }
        });
    }

    /**
     * Fetches the slots for one service and day and rebuilds both lists from the reply; each call
     * also drops the current slot selection.
     */
    private void getTimeSlot(String id, String formattedDate, String active_product_id) {
        // A slot tapped for the previous day is not one of this day's slots.
        SlotId = "";
        // The spinner cannot be cancelled by the user; both the response and the error listener
        // dismiss it, so it closes however the request ends.
        final KProgressHUD progressDialog = KProgressHUD.create(ActiveServicesTimeSlot.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        // The date, the service id and active_product_id go in the positions shown, and the other
        // three arguments are empty strings.
        TimeSlotRequest timeSlotRequest = new TimeSlotRequest("",
                formattedDate, id, "", active_product_id, "",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // Both lists are emptied before parsing, so a 422 reply, a reply with
                        // another code, or a parse failure leaves the grid with no slots.
                        MorningTimeSlotArrayList.clear();
                        AfternoonTimeSlotArrayList.clear();
                        adapterTimeSlot.notifyDataSetChanged();
                        Log.e("response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The code is compared as a string, so it must appear in the JSON
                            // under ResponseCode.
                            if (jsonObject.getString("ResponseCode").equals("200")) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                // The reply must hold at least two entries in data: the first
                                // entry's session holds the morning slots and the second the
                                // afternoon slots. With only one entry, reading index 1 throws and
                                // both lists stay empty.
                                JSONObject jsonObject1 = data.getJSONObject(0);
                                JSONObject jsonObject2 = data.getJSONObject(1);
                                JSONObject session1 = jsonObject1.getJSONObject("session");
                                JSONObject session2 = jsonObject2.getJSONObject("session");
                                JSONArray timeSlots1 = session1.getJSONArray("timeslots");
                                JSONArray timeSlots2 = session2.getJSONArray("timeslots");
                                // Each slot gives its display text from "slot" and its id from
                                // "session_timeslot_id"; for example, three morning entries and
                                // two afternoon entries give lists of three and two, and the grid
                                // shows whichever one the current adapter holds.
                                for (int i = 0; i < timeSlots1.length(); i++) {
                                    JSONObject json = timeSlots1.getJSONObject(i);
                                    TimeSlotModel pojoClass = new TimeSlotModel();
                                    pojoClass.setTimeSlot(json.getString("slot"));
                                    pojoClass.setTimeSlot_ID(json.getString("session_timeslot_id"));
                                    MorningTimeSlotArrayList.add(pojoClass);
                                }
                                for (int i = 0; i < timeSlots2.length(); i++) {
                                    JSONObject json = timeSlots2.getJSONObject(i);
                                    TimeSlotModel pojoClass = new TimeSlotModel();
                                    pojoClass.setTimeSlot(json.getString("slot"));
                                    pojoClass.setTimeSlot_ID(json.getString("session_timeslot_id"));
                                    AfternoonTimeSlotArrayList.add(pojoClass);
                                }
                                // Only the adapter bound to the current tab is notified, but the
                                // other list is already filled for when its tab is opened.
                                adapterTimeSlot.notifyDataSetChanged();
                            } else if (jsonObject.getString("ResponseCode").equals("422")) {
                                Toast.makeText(ActiveServicesTimeSlot.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // After a parse failure the reply is parsed again only to show its
                            // ResponseMsg; if that key is missing too, the second exception is
                            // only logged and no message appears.
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Toast.makeText(ActiveServicesTimeSlot.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                            } catch (JSONException js) {
                                js.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // Only server, timeout and network errors show a message; other Volley errors just
                // close the spinner.
                if (error instanceof ServerError) {
                    Toast.makeText(ActiveServicesTimeSlot.this, getString(R.string.servererror), Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ActiveServicesTimeSlot.this, getString(R.string.connection_out), Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(ActiveServicesTimeSlot.this, getString(R.string.bad_con), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            // Volley asks for the headers when it sends the request, so the token is read from the
            // session at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return headers;
            }
        };
        // The tag is shared with the booking request; setShouldCache(false) makes every date
        // change go to the network.
        timeSlotRequest.setTag("TAG");
        timeSlotRequest.setShouldCache(false);
        requestQueue.add(timeSlotRequest);
    }


    /**
     * Builds a date picker dialog with two modes, a scrolling week strip and a full month
     * calendar; choosing a date in either one reloads the slots for that day and closes the
     * dialog.
     */
    private void openDialog(String start_end) {
        final Dialog dialogForDate = new Dialog(ActiveServicesTimeSlot.this);
        dialogForDate.setContentView(R.layout.custom_dialog_start_end_date);
        dialogForDate.setCancelable(true);
        dialogForDate.setCanceledOnTouchOutside(true);

        dialogForDate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogForDate.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        /** start 1 month before now */
        Calendar startDate = Calendar.getInstance();
        // The strip covers one month before today to one month after today, seven days on screen
        // at a time.
        startDate.add(Calendar.MONTH, -1);

        /** end 1 month after now */
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.MONTH, 1);

        // The strip opens with today selected.
        Calendar defaultSelectedDate = Calendar.getInstance();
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

        // Picking a day on the strip updates the stored date, the shown date and the slots
        // together, so the date later used for booking matches the slots on screen.
        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                Log.i("onDateSelected", DateFormat.format("MMM yyyy", date) + " - Position = " + position);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                formattedDate = df.format(date.getTime());
                String finalDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date.getTime());
                dateStart.setText(finalDate);
                // getTimeSlot clears SlotId, so a slot must be tapped again after a date change.
                getTimeSlot(id, formattedDate, "");
                dialogForDate.dismiss();
            }

        });

        // The label passed in by the caller is shown as the dialog's heading.
        TextView start_date = dialogForDate.findViewById(R.id.text);
        start_date.setText(start_end);

        LinearLayout weeklyBook = dialogForDate.findViewById(R.id.weeklyBook);
        LinearLayout yearlyBook = dialogForDate.findViewById(R.id.yearlyBook);
        TextView weeklyText = dialogForDate.findViewById(R.id.weeklyText);
        TextView yearlyText = dialogForDate.findViewById(R.id.yearlyText);
        HorizontalCalendarView calendarView = dialogForDate.findViewById(R.id.calendarView);
        CalendarView calendarView_year = dialogForDate.findViewById(R.id.calendarView_year);
        // The dialog always opens in week-strip mode with the month calendar hidden.
        calendarView.setVisibility(View.VISIBLE);
        calendarView_year.setVisibility(View.GONE);
        // Only one of the two calendars is visible at a time, and the pressed tab gets the
        // highlighted background and white text.
        weeklyBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.setVisibility(View.VISIBLE);
                calendarView_year.setVisibility(View.GONE);
                weeklyBook.setBackground(getResources().getDrawable(R.drawable.corner_round_5));
                yearlyBook.setBackground(getResources().getDrawable(R.drawable.corner_round_5_white));
                weeklyText.setTextColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.white));
                yearlyText.setTextColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.black));
            }
        });
        yearlyBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.setVisibility(View.GONE);
                calendarView_year.setVisibility(View.VISIBLE);
                weeklyBook.setBackground(getResources().getDrawable(R.drawable.corner_white_5));
                yearlyBook.setBackground(getResources().getDrawable(R.drawable.corner_red_2));
                weeklyText.setTextColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.black));
                yearlyText.setTextColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.white));
            }
        });
        dialogForDate.findViewById(R.id.dialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogForDate.dismiss();
            }
        });
        // The month calendar path does the same work as the strip listener, but starts from
        // separate year, month and day numbers.
        calendarView_year.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Log.e("CalendarView", year + "--" + month + "--" + dayOfMonth);
                // CalendarView months start at 0, hence the +1; for example year Y, month 0, day 5
                // gives "Y/1/5".
                String date = year + "/" + (month + 1) + "/" + dayOfMonth;
                Date parsedDate = null;
                try {
                    // The pattern also accepts one-digit month and day, so "Y/1/5" parses and is
                    // later formatted as "Y-01-05".
                    parsedDate = new SimpleDateFormat("yyyy/MM/dd").parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String finalDate = DateFormat.format("dd MMM yyyy", parsedDate).toString();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // If the parse above failed, parsedDate is still null at this point.
                formattedDate = df.format(parsedDate.getTime());
                dateStart.setText(finalDate);
                getTimeSlot(id, formattedDate, "");

                dialogForDate.dismiss();
            }
        });

        dialogForDate.show();
    }

    /**
     * Sends the booking and acts on the server's code: 200 shows the message and closes the
     * screen, 422 shows the message and stays, 401 ends the session and goes to the login screen,
     * and any other code only closes the spinner.
     */
    private void SignCustomerServices(String cus_id, String group_id, String product_id, String start_date,
                                      String session_timeslot_id, String mPaymentMethod) {
        final KProgressHUD progressDialog = KProgressHUD.create(ActiveServicesTimeSlot.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        // The start date is the last fetched date and the slot id is the one tapped under that
        // date, since each new fetch clears the slot.
        SignCustomersRequest signCustomersRequest = new SignCustomersRequest(cus_id,
                group_id, product_id, start_date, session_timeslot_id, mPaymentMethod,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getString("ResponseCode").equals("200")) {
                                Toast.makeText(ActiveServicesTimeSlot.this, json.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                                finish();
                            } else if (json.getString("ResponseCode").equals("422")) {
                                Toast.makeText(ActiveServicesTimeSlot.this, json.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                            } else if (json.getString("ResponseCode").equals("401")) {
                                mUserSession.logout();
                                startActivity(new Intent(ActiveServicesTimeSlot.this, LoginOptionActivity.class));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActiveServicesTimeSlot.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(ActiveServicesTimeSlot.this, getString(R.string.servererror), Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ActiveServicesTimeSlot.this, getString(R.string.connection_out), Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(ActiveServicesTimeSlot.this, getString(R.string.bad_con), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return headers;
            }
        };
        signCustomersRequest.setTag("TAG");
        signCustomersRequest.setShouldCache(false);
        requestQueue.add(signCustomersRequest);
    }

    /**
     * Shows a bottom sheet where exactly one of three rows can be highlighted; its confirm button
     * books the stored slot once a method is chosen.
     */
    public void PaymentMethod() {
        final BottomSheetDialog dialog = new BottomSheetDialog(ActiveServicesTimeSlot.this, R.style.BottomSheetDialog);
        dialog.setContentView(R.layout.bottom_dialog_select_size);

        // The sheet is rebuilt on every call, so these fields always point at the views of the
        // latest sheet.
        image1 = dialog.findViewById(R.id.image1);
        image2 = dialog.findViewById(R.id.image2);
        image3 = dialog.findViewById(R.id.image3);
        layout1 = dialog.findViewById(R.id.layout1);
        layout2 = dialog.findViewById(R.id.layout2);
        layout3 = dialog.findViewById(R.id.layout3);
        text1 = dialog.findViewById(R.id.text1);
        text2 = dialog.findViewById(R.id.text2);
        text3 = dialog.findViewById(R.id.text3);

        // Each row sets the method string and redraws all three rows, its own green with the
        // active icon and white text and the other two grey with black text, so only one row looks
        // selected.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaymentMethod = "cash";
                layout1.setBackground(getResources().getDrawable(R.drawable.background_green_7dp));
                image1.setImageDrawable(ContextCompat.getDrawable(ActiveServicesTimeSlot.this, R.drawable.cash_active));
                text1.setTextColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.white));
                layout2.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
                image2.setImageDrawable(ContextCompat.getDrawable(ActiveServicesTimeSlot.this, R.drawable.card));
                text2.setTextColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.black));
                layout3.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
                image3.setImageDrawable(ContextCompat.getDrawable(ActiveServicesTimeSlot.this, R.drawable.netbanking));
                text3.setTextColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.black));
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaymentMethod = "card";
                layout1.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
                image1.setImageDrawable(ContextCompat.getDrawable(ActiveServicesTimeSlot.this, R.drawable.cash));
                text1.setTextColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.black));
                layout2.setBackground(getResources().getDrawable(R.drawable.background_green_7dp));
                image2.setImageDrawable(ContextCompat.getDrawable(ActiveServicesTimeSlot.this, R.drawable.card_active));
                text2.setTextColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.white));
                layout3.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
                image3.setImageDrawable(ContextCompat.getDrawable(ActiveServicesTimeSlot.this, R.drawable.netbanking));
                text3.setTextColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.black));
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaymentMethod = "netbanking";
                layout1.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
                image1.setImageDrawable(ContextCompat.getDrawable(ActiveServicesTimeSlot.this, R.drawable.cash));
                text1.setTextColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.black));
                layout2.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
                image2.setImageDrawable(ContextCompat.getDrawable(ActiveServicesTimeSlot.this, R.drawable.card));
                text2.setTextColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.black));
                layout3.setBackground(getResources().getDrawable(R.drawable.background_green_7dp));
                image3.setImageDrawable(ContextCompat.getDrawable(ActiveServicesTimeSlot.this, R.drawable.netbanking_active));
                text3.setTextColor(ContextCompat.getColor(ActiveServicesTimeSlot.this, R.color.white));
            }
        });

        // Confirm checks only the payment method; the slot was checked by the book button before
        // this sheet opened.
        dialog.findViewById(R.id.payment_method).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing confirm with nothing chosen keeps the sheet open and shows a hint.
                if (mPaymentMethod.equals("")) {
                    Toast.makeText(ActiveServicesTimeSlot.this, R.string.select_payment_method, Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    SignCustomerServices(mCustomerId, mGroupId, mProductId, formattedDate, SlotId, mPaymentMethod);
                }
            }
        });
        dialog.show();
    }

    /**
     * Changes the locale of the shared resource configuration, so strings loaded afterwards come
     * from the chosen language's resources.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Stores the seven values under the same keys onCreate reads on recreation; the chosen date,
     * slot and payment method are not stored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("id", id);
        outState.putSerializable("mProductImg", mProductImg);
        outState.putSerializable("mProductTitle", mProductTitle);
        outState.putSerializable("mProductPrice", mProductPrice);
        outState.putSerializable("mCustomerId", mCustomerId);
        outState.putSerializable("mGroupId", mGroupId);
        outState.putSerializable("mProductId", mProductId);
    }

    /**
     * Stops this screen's request queue so no further queued requests are sent after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * The language code from the session is applied here and in onStart, so the locale is set
     * again each time the screen comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        setLocale(new UserSession(this).getLanguageCode());
    }

    /**
     * The language code is applied before the screen becomes visible; onResume applies the same
     * code again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String lan = new UserSession(ActiveServicesTimeSlot.this).getLanguageCode();
        setLocale(lan);
    }
}
