/*
 * Lets a user move an existing booking to another date and time slot. onCreate reads the service
 * id, product details and booking id from the launching intent or from saved state, shows today's
 * date and calls getTimeSlot. getTimeSlot fetches that date's slots into two shared lists, one for
 * morning and one for afternoon, which the grid adapter reads. The Morning and Afternoon tabs swap
 * which list the grid shows and set isMorningOpen, so a tapped position is resolved against the
 * right list into SlotId. Picking a date in the openDialog picker updates formattedDate and
 * refetches. The button then sends the booking id, formattedDate and SlotId through
 * SignCustomerServices, which closes the screen when the server answers 200.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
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
import com.zalnenex.humanperform.API.TimeSlotRequest;
import com.zalnenex.humanperform.API.UpdateCustomersRequest;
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
import java.text.ParsePosition;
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
 * All screen state lives in fields that the click listeners and Volley callbacks share. Volley
 * delivers its callbacks on the main thread, so these fields are only read and written there.
 */
public class UpdateActiveServicesTimeSlot extends AppCompatActivity {

    private AppCompatButton book;
    private TextView dateStart, price, title, mMorning, mAfternoon;
    private RecyclerView recListtimeslot;
    private ImageView img;
    /**
     * formattedDate holds the chosen day in yyyy-MM-dd form; it is the value sent in both requests
     * and the text the date buttons parse again. The ids and product texts come from the intent or
     * saved state and stay null when the activity starts without extras.
     */
    private String date = "", mServicesId, formattedDate, mProductTitle, mProductPrice, mProductImg, mBookId;
    private AdapterTimeSlot adapterTimeSlot;
    private UserSession mUserSession;
    private RequestQueue requestQueue;
    /**
     * Both lists are cleared and refilled in place by getTimeSlot and never replaced, so any
     * adapter built on them sees each new fetch. An adapter position indexes whichever list
     * isMorningOpen selects.
     */
    private ArrayList<TimeSlotModel> MorningTimeSlotArrayList = new ArrayList<>();
    private ArrayList<TimeSlotModel> AfternoonTimeSlotArrayList = new ArrayList<>();
    /**
     * An empty string means no slot is chosen. It is compared with equals, so it must not be set
     * to null.
     */
    private String SlotId = "";
    /**
     * The default of true matches the first adapter, which onCreate builds on the morning list.
     * The two tab listeners keep this flag and the list shown in step.
     */
    private boolean isMorningOpen = true;
    /**
     * Assigned only when PaymentMethod builds its sheet, and used by that sheet's row listeners.
     */
    private ImageView image1, image2, image3;
    private RelativeLayout layout1, layout2, layout3;
    private TextView text1, text2, text3;
    /**
     * Stays empty until a payment row is tapped; the sheet's confirm button will not close it
     * while empty. SignCustomerServices does not send it.
     */
    private String mPaymentMethod = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_services_time);
        Window window = this.getWindow();
        // Clearing the translucent flag and asking the window to draw the system bar backgrounds
        // is what lets setStatusBarColor below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.red));
        mUserSession = new UserSession(UpdateActiveServicesTimeSlot.this);
        // One queue belongs to this activity and serves both requests; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Start and end share one date. Both set formattedDate and dateStart again from the chosen
        // date and open the same picker, differing only in its title. Closing the picker without a
        // pick keeps the chosen date and its slots.
        findViewById(R.id.start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // formattedDate is always set by onCreate before this listener can fire, so the
                // parse has yyyy-MM-dd text to read.
                Date c = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(formattedDate, new ParsePosition(0));
                System.out.println("Current time => " + c);

                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                String formattedDate1 = df.format(c);
                dateStart.setText(formattedDate1);

                // Formatting back with the same pattern leaves formattedDate as it was for
                // well-formed text, so this only refreshes the label.
                SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                formattedDate = df1.format(c.getTime());
                // The title is used only as the dialog heading.
                openDialog("Start Date");

            }
        });
        findViewById(R.id.end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Date c = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(formattedDate, new ParsePosition(0));
                System.out.println("Current time => " + c);

                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                String formattedDate1 = df.format(c);
                dateStart.setText(formattedDate1);

                SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                formattedDate = df1.format(c.getTime());
                openDialog("End Date");
            }
        });

        mMorning = (TextView) findViewById(R.id.morning);
        mAfternoon = (TextView) findViewById(R.id.afternoon);
        dateStart = (TextView) findViewById(R.id.dateStart);
        img = (ImageView) findViewById(R.id.img);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        book = (AppCompatButton) findViewById(R.id.book);
        recListtimeslot = (RecyclerView) findViewById(R.id.recListtimeslot);
        // Slots are laid out two per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(UpdateActiveServicesTimeSlot.this, 2);

        recListtimeslot.setLayoutManager(mLayoutManager);
        // The adapter hands back a position, not a model, so each listener turns it into an id by
        // looking in the list that is currently shown.
        adapterTimeSlot = new AdapterTimeSlot(UpdateActiveServicesTimeSlot.this, MorningTimeSlotArrayList, new AdapterTimeSlot.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                // All three listeners share this body. The flag check is what makes a position
                // from the afternoon grid read from the afternoon list.
                if (isMorningOpen) {
                    SlotId = MorningTimeSlotArrayList.get(item).getTimeSlot_ID();
                } else {
                    SlotId = AfternoonTimeSlotArrayList.get(item).getTimeSlot_ID();
                }
            }
        });
        recListtimeslot.setAdapter(adapterTimeSlot);

        mMorning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMorningOpen = true;
                // Filled and unfilled underline drawables mark the active tab.
                mMorning.setBackground(getResources().getDrawable(R.drawable.bottamline_fill));
                mAfternoon.setBackground(getResources().getDrawable(R.drawable.bottamline_unfill));
                // setBackground can replace a view's padding with the drawable's own, so 5 px
                // padding is set again on both tabs after each swap.
                mMorning.setPadding(5, 5, 5, 5);
                mAfternoon.setPadding(5, 5, 5, 5);
                // A new adapter is built on the morning list rather than swapping data into the
                // old one. The notify after setAdapter only forces a redraw.
                adapterTimeSlot = new AdapterTimeSlot(UpdateActiveServicesTimeSlot.this, MorningTimeSlotArrayList, new AdapterTimeSlot.OnItemClickListener() {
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
            }
        });

        // The label is set in code so this screen's button reads as an update rather than a new
        // booking.
        book.setText("UPDATE BOOKING");

        mAfternoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the new adapter exists, so a tap can never read the
                // morning list while the afternoon grid is shown.
                isMorningOpen = false;
                mAfternoon.setBackground(getDrawable(R.drawable.bottamline_fill));
                mMorning.setBackground(getResources().getDrawable(R.drawable.bottamline_unfill));
                mMorning.setPadding(5, 5, 5, 5);
                mAfternoon.setPadding(5, 5, 5, 5);
                adapterTimeSlot = new AdapterTimeSlot(UpdateActiveServicesTimeSlot.this, AfternoonTimeSlotArrayList, new AdapterTimeSlot.OnItemClickListener() {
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
            }
        });

        // A null bundle means a fresh launch, so values come from the intent. Without extras,
        // every id and text stays null and is still passed on to the request and the views.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                mServicesId = null;
                mProductImg = null;
                mProductTitle = null;
                mProductPrice = null;
                mBookId = null;
            } else {
                mServicesId = extras.getString("id");
                mProductImg = extras.getString("mProductImg");
                mProductTitle = extras.getString("mProductTitle");
                mProductPrice = extras.getString("mProductPrice");
                mBookId = extras.getString("mBookId");
            }
        } else {
            // Restores the values written in onSaveInstanceState; the key names must match the
            // ones used there.
            mServicesId = (String) savedInstanceState.getSerializable("id");
            mProductImg = (String) savedInstanceState.getSerializable("mProductImg");
            mProductTitle = (String) savedInstanceState.getSerializable("mProductTitle");
            mProductPrice = (String) savedInstanceState.getSerializable("mProductPrice");
            mBookId = (String) savedInstanceState.getSerializable("mBookId");
        }
        // The date always starts at today, even after recreation, because the chosen date and slot
        // are not saved.
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        formattedDate = df.format(c);

        SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        String formattedDate1 = df1.format(c);
        dateStart.setText(formattedDate1);
        Log.e("SLot_details", mServicesId + "--" + formattedDate);
        // The first fetch uses today's date and an empty active product id, the same call each
        // later date pick makes.
        getTimeSlot(mServicesId, formattedDate, "");


        // The price is shown as the text received, behind a pound sign.
        price.setText("£ " + mProductPrice);
        title.setText(mProductTitle);
        // Glide loads the image string asynchronously and ties the load to this activity's
        // lifecycle.
        Glide.with(this).load(mProductImg).into(img);

        // This is the same view as the book field, looked up again by id.
        findViewById(R.id.book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // SlotId stays empty until a slot is tapped. It is reset when another date's slots
                // are requested, not when the tab changes.
                if (SlotId.equals("")) {
                    Toast.makeText(UpdateActiveServicesTimeSlot.this, R.string.timeSlotmissing, Toast.LENGTH_SHORT).show();
                } else {
                    // Sends the date currently shown together with the slot tapped since the last
                    // fetch.
                    SignCustomerServices(mBookId, formattedDate, SlotId);
                    Log.e("Details", mBookId + "--" + formattedDate + "--" + SlotId);
                }

            }
        });

    }

    /**
     * Posts one TimeSlotRequest for the service and date. On success it rebuilds both slot lists
     * from the two sessions in the response; on failure it leaves them empty and shows a message
     * where one is available.
     */
    private void getTimeSlot(final String id, final String date, String active_product_id) {
        // A slot tapped for the previous date is not one of this date's slots.
        SlotId = "";

        // The spinner cannot be cancelled, so the screen is blocked until either the response or
        // the error callback dismisses it; both do.
        final KProgressHUD progressDialog = KProgressHUD.create(UpdateActiveServicesTimeSlot.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.please_wait)).setCancellable(false).setAnimationSpeed(1).setDimAmount(0.5f).show();
        // The service id, date and active product id go in the positions the request constructor
        // defines, with empty strings in the remaining ones.
        TimeSlotRequest mTimeSlotRequest = new TimeSlotRequest("", date, id, "", active_product_id, "", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                // The lists are emptied and the grid redrawn before parsing, so a failed or
                // non-200 reply shows no slots rather than the previous date's.
                MorningTimeSlotArrayList.clear();
                AfternoonTimeSlotArrayList.clear();
                adapterTimeSlot.notifyDataSetChanged();
                Log.e("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // ResponseCode is compared as text. Codes other than 200 and 422 show nothing
                    // and leave the grid empty.
                    if (jsonObject.getString("ResponseCode").equals("200")) {
                        JSONArray mDataArray = jsonObject.getJSONArray("data");
                        // Morning is expected at index 0 and afternoon at index 1, each holding
                        // session.timeslots. A missing index or key throws JSONException, which is
                        // handled below.
                        JSONObject Morninglist = mDataArray.getJSONObject(0);
                        JSONObject afternoonlist = mDataArray.getJSONObject(1);
                        JSONArray mMorningArray = Morninglist.getJSONObject("session").getJSONArray("timeslots");
                        JSONArray mAfternoonArray = afternoonlist.getJSONObject("session").getJSONArray("timeslots");

                        for (int i = 0; i < mMorningArray.length(); i++) {

                            JSONObject singleOrder = mMorningArray.getJSONObject(i);
                            TimeSlotModel timeSlotModel = new TimeSlotModel();
                            // slot is the label the grid shows; session_timeslot_id is what SlotId
                            // later holds and what the update request sends.
                            timeSlotModel.setTimeSlot(singleOrder.getString("slot"));
                            timeSlotModel.setTimeSlot_ID(singleOrder.getString("session_timeslot_id"));

                            MorningTimeSlotArrayList.add(timeSlotModel);
                        }
                        for (int j = 0; j < mAfternoonArray.length(); j++) {

                            JSONObject singleOrder = mAfternoonArray.getJSONObject(j);
                            TimeSlotModel timeSlotModel = new TimeSlotModel();
                            timeSlotModel.setTimeSlot(singleOrder.getString("slot"));
                            timeSlotModel.setTimeSlot_ID(singleOrder.getString("session_timeslot_id"));

                            AfternoonTimeSlotArrayList.add(timeSlotModel);
                        }

                        // One notify after both loops is enough because the adapter reads the
                        // shared list it was built on, whichever tab is open.
                        adapterTimeSlot.notifyDataSetChanged();

                    } else if (jsonObject.getString("ResponseCode").equals("422")) {
                        Toast.makeText(UpdateActiveServicesTimeSlot.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a parse failure, the body is read again to show ResponseMsg. If the
                    // body is not JSON or has no message, only the stack trace is printed.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Toast.makeText(UpdateActiveServicesTimeSlot.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // Only these three kinds show a message. Other VolleyError kinds, such as
                // AuthFailureError or ParseError, just dismiss the spinner.
                if (error instanceof ServerError) {
                    Toast.makeText(UpdateActiveServicesTimeSlot.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(UpdateActiveServicesTimeSlot.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(UpdateActiveServicesTimeSlot.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The token is read from the session each time Volley asks for headers, so it
                // reflects the session at send time.
                headers.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return headers;
            }
        };

        mTimeSlotRequest.setTag("TAG");
        // Caching is off, so picking the same date again always asks the server.
        mTimeSlotRequest.setShouldCache(false);
        requestQueue.add(mTimeSlotRequest);
    }

    /**
     * Builds and shows a dialog with two pickers, a week strip and a month calendar. A pick in
     * either one updates the date, refetches slots and closes the dialog.
     */
    private void openDialog(String title) {
        final Dialog dialogForDate = new Dialog(UpdateActiveServicesTimeSlot.this);
        dialogForDate.setContentView(R.layout.custom_dialog_start_end_date);
        dialogForDate.setCancelable(true);
        dialogForDate.setCanceledOnTouchOutside(true);
        dialogForDate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog spans the full screen width and is only as tall as its content.
        dialogForDate.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        // The strip spans from a month ago to a month after today.
        final Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.MONTH, -1);
        final Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.MONTH, 1);
        // The strip always opens on today, not on the date already chosen.
        Calendar defaultSelectedDate = Calendar.getInstance();


        // Seven days are visible at a time: the weekday abbreviation on top, the day number in the
        // middle and no bottom text.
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

        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {

            @Override
            public void onDateSelected(Calendar date, int position) {
                // Only the month and year are logged, along with the strip position.
                Log.i("onDateSelected", DateFormat.format("MMM yyyy", date).toString() + " - Position = " + position);

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                formattedDate = df.format(date.getTime());

                SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                String formattedDate1 = df1.format(date.getTime());
                dateStart.setText(formattedDate1);

                // The fetch starts before the dismiss, so its spinner is already showing as the
                // dialog closes.
                getTimeSlot(mServicesId, formattedDate, "");
                dialogForDate.dismiss();

            }
        });

        TextView mTextTitle = dialogForDate.findViewById(R.id.text);
        mTextTitle.setText(title);
        // The two toggle rows switch between the strip and the month calendar; the strip is shown
        // first.
        final LinearLayout weeklyBook = (LinearLayout) dialogForDate.findViewById(R.id.weeklyBook);
        final LinearLayout yearlyBook = (LinearLayout) dialogForDate.findViewById(R.id.yearlyBook);

        final TextView weeklyText = (TextView) dialogForDate.findViewById(R.id.weeklyText);
        final TextView yearlyText = (TextView) dialogForDate.findViewById(R.id.yearlyText);
        final HorizontalCalendarView calendarView = (HorizontalCalendarView) dialogForDate.findViewById(R.id.calendarView);
        final CalendarView calendarView_year = (CalendarView) dialogForDate.findViewById(R.id.calendarView_year);
        calendarView.setVisibility(View.VISIBLE);
        calendarView_year.setVisibility(View.GONE);

        // The toggles change only which picker is visible and the row styles; neither changes the
        // chosen date.
        weeklyBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.setVisibility(View.VISIBLE);
                calendarView_year.setVisibility(View.GONE);
                weeklyBook.setBackground(getResources().getDrawable(R.drawable.corner_round_5));
                yearlyBook.setBackground(getResources().getDrawable(R.drawable.corner_round_5_white));
                weeklyText.setTextColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.white));
                yearlyText.setTextColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.black));
            }
        });
        yearlyBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.setVisibility(View.GONE);
                calendarView_year.setVisibility(View.VISIBLE);
                weeklyBook.setBackground(getResources().getDrawable(R.drawable.corner_white_5));
                yearlyBook.setBackground(getResources().getDrawable(R.drawable.corner_red_2));
                weeklyText.setTextColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.black));
                yearlyText.setTextColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.white));
            }
        });

        dialogForDate.findViewById(R.id.dialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogForDate.dismiss();
            }
        });

        // CalendarView gives a 0-based month, so month + 1 is used: month 0 with day 7 builds
        // Y/1/7. The unpadded parts still parse against yyyy/MM/dd because numeric fields accept
        // fewer digits.
        calendarView_year.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {

                Log.e("CalendarView", year + "--" + month + "--" + dayOfMonth);
                String sDate = year + "/" + (month + 1) + "/" + dayOfMonth;

                Date date = null;
                try {
                    date = new SimpleDateFormat("yyyy/MM/dd").parse(sDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Android's DateFormat builds the same label form that the strip and the date
                // buttons use.
                String formattedDate1 = DateFormat.format("dd MMM yyyy", date).toString();

                SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // formattedDate is set before getTimeSlot so the later update request sends the
                // same day the slots came from.
                formattedDate = df1.format(date.getTime());
                dateStart.setText(formattedDate1);
                getTimeSlot(mServicesId, formattedDate, "");
                dialogForDate.dismiss();
            }
        });

        dialogForDate.show();
    }

    /**
     * Posts the booking id, yyyy-MM-dd date and slot id. On 200 it shows the server message and
     * closes the screen; on 422 it shows the message and stays; on 401 it logs out and opens the
     * login screen.
     */
    private void SignCustomerServices(final String book_id, final String date, final String time_id) {

        final KProgressHUD progressDialog = KProgressHUD.create(UpdateActiveServicesTimeSlot.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.please_wait)).setCancellable(false).setAnimationSpeed(1).setDimAmount(0.5f).show();
        UpdateCustomersRequest mUpdateCustomersRequest = new UpdateCustomersRequest(book_id, date, time_id, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ResponseCode").equals("200")) {
                        Toast.makeText(UpdateActiveServicesTimeSlot.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else if (jsonObject.getString("ResponseCode").equals("422")) {
                        Toast.makeText(UpdateActiveServicesTimeSlot.this, jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                    } else if (jsonObject.getString("ResponseCode").equals("401")) {
                        // The session is cleared before the login screen starts, and finish
                        // removes this screen so back does not return to it.
                        mUserSession.logout();
                        startActivity(new Intent(UpdateActiveServicesTimeSlot.this, LoginOptionActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not the expected JSON shows the exception text.
                    Toast.makeText(UpdateActiveServicesTimeSlot.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // The same error mapping as the slot fetch: other VolleyError kinds only dismiss
                // the spinner.
                if (error instanceof ServerError) {
                    Toast.makeText(UpdateActiveServicesTimeSlot.this, R.string.servererror, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(UpdateActiveServicesTimeSlot.this, R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(UpdateActiveServicesTimeSlot.this, R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return headers;
            }
        };

        mUpdateCustomersRequest.setTag("TAG");
        mUpdateCustomersRequest.setShouldCache(false);
        requestQueue.add(mUpdateCustomersRequest);
    }

    /**
     * Shows a bottom sheet with three payment rows. Tapping a row records its value in
     * mPaymentMethod, highlights it in green and greys the other two. Each call inflates a fresh
     * sheet whose rows start in their layout styles, while mPaymentMethod keeps any earlier pick.
     */
    public void PaymentMethod() {
        final BottomSheetDialog dialog = new BottomSheetDialog(UpdateActiveServicesTimeSlot.this, R.style.BottomSheetDialog);

        dialog.setContentView(R.layout.bottom_dialog_select_size);

        // These fields are pointed at the newest sheet's views on each call, so the row listeners
        // always style the sheet that is showing.
        image1 = (ImageView) dialog.findViewById(R.id.image1);
        image2 = (ImageView) dialog.findViewById(R.id.image2);
        image3 = (ImageView) dialog.findViewById(R.id.image3);
        layout1 = (RelativeLayout) dialog.findViewById(R.id.layout1);
        layout2 = (RelativeLayout) dialog.findViewById(R.id.layout2);
        layout3 = (RelativeLayout) dialog.findViewById(R.id.layout3);
        text1 = (TextView) dialog.findViewById(R.id.text1);
        text2 = (TextView) dialog.findViewById(R.id.text2);
        text3 = (TextView) dialog.findViewById(R.id.text3);

        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row sets its own icon to the active form and resets the other two icons and
                // text colours, so exactly one row looks selected.
                mPaymentMethod = "cash";
                layout1.setBackground(getResources().getDrawable(R.drawable.background_green_7dp));
                image1.setImageDrawable(ContextCompat.getDrawable(UpdateActiveServicesTimeSlot.this, R.drawable.cash_active));
                text1.setTextColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.white));

                layout2.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
                image2.setImageDrawable(ContextCompat.getDrawable(UpdateActiveServicesTimeSlot.this, R.drawable.card));
                text2.setTextColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.black));

                layout3.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
                image3.setImageDrawable(ContextCompat.getDrawable(UpdateActiveServicesTimeSlot.this, R.drawable.netbanking));
                text3.setTextColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.black));
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaymentMethod = "card";
                layout1.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
                image1.setImageDrawable(ContextCompat.getDrawable(UpdateActiveServicesTimeSlot.this, R.drawable.cash));
                text1.setTextColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.black));

                layout2.setBackground(getResources().getDrawable(R.drawable.background_green_7dp));
                image2.setImageDrawable(ContextCompat.getDrawable(UpdateActiveServicesTimeSlot.this, R.drawable.card_active));
                text2.setTextColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.white));

                layout3.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
                image3.setImageDrawable(ContextCompat.getDrawable(UpdateActiveServicesTimeSlot.this, R.drawable.netbanking));
                text3.setTextColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.black));
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaymentMethod = "netbanking";
                layout1.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
                image1.setImageDrawable(ContextCompat.getDrawable(UpdateActiveServicesTimeSlot.this, R.drawable.cash));
                text1.setTextColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.black));

                layout2.setBackground(getResources().getDrawable(R.drawable.color_round_gray_7dp));
                image2.setImageDrawable(ContextCompat.getDrawable(UpdateActiveServicesTimeSlot.this, R.drawable.card));
                text2.setTextColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.black));

                layout3.setBackground(getResources().getDrawable(R.drawable.background_green_7dp));
                image3.setImageDrawable(ContextCompat.getDrawable(UpdateActiveServicesTimeSlot.this, R.drawable.netbanking_active));
                text3.setTextColor(ContextCompat.getColor(UpdateActiveServicesTimeSlot.this, R.color.white));
            }
        });

        dialog.findViewById(R.id.payment_method).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sheet closes only once a method is chosen.
                if (mPaymentMethod.equals("")) {
                    Toast.makeText(UpdateActiveServicesTimeSlot.this, R.string.select_payment_method, Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
    }

    /**
     * Replaces the locale in the shared Resources configuration. Strings looked up afterwards use
     * it; text already in views is not reloaded.
     */
    public void setLocale(String lang) {

        // The locale is built from the language code alone, with no region.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the values from the intent are saved. The chosen date, slot and tab are rebuilt
        // from scratch in onCreate.
        outState.putSerializable("id", mServicesId);
        outState.putSerializable("mProductImg", mProductImg);
        outState.putSerializable("mProductTitle", mProductTitle);
        outState.putSerializable("mProductPrice", mProductPrice);
        outState.putSerializable("mBookId", mBookId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so queued requests are not sent after the
        // activity is gone.
        requestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new session object is read on each resume, so a language changed on another screen
        // applies on return.
        UserSession userSession = new UserSession(UpdateActiveServicesTimeSlot.this);

        // This runs after onCreate has filled the views, so it affects strings fetched later, such
        // as spinner labels and toasts.
        setLocale(userSession.getLanguageCode());
    }
}
