/*
 * Shows the bookings for one date, grouped by session and then timeslot, and lets the user pick
 * the date from a horizontal strip of days or from a month calendar. Every load goes through
 * GetBookingRequest, which records the date in curentDate, fetches the day with a Volley request
 * and rebuilds sessionModelsArrayList, the list the session adapter draws. Tapping a booked person
 * opens a dialog that can mark them absent or late, open the postpone screen, or cancel the
 * booking, after which the same date is fetched again. All requests share one queue that is
 * created in onCreateView and stopped in onDestroyView, and a "401" response code from any of them
 * logs the user out. After the cancel button has been used, onResume swaps in a fresh instance of
 * this fragment.
 */
package com.zalnenex.humanperform.Fragments;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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
import com.bumptech.glide.Glide;
import com.zalnenex.humanperform.API.BookingRequest;
import com.zalnenex.humanperform.API.CancelRequest;
import com.zalnenex.humanperform.API.SendAbsentReq;
import com.zalnenex.humanperform.Activity.ActiveServicesTimeSlotNew;
import com.zalnenex.humanperform.Activity.LoginOptionActivity;
import com.zalnenex.humanperform.Activity.MainActivity;
import com.zalnenex.humanperform.Adapter.AdapterPeoplesName;
import com.zalnenex.humanperform.Adapter.AdapterSession;
import com.zalnenex.humanperform.Model.BookingModels;
import com.zalnenex.humanperform.Model.PeoplesModel;
import com.zalnenex.humanperform.Model.SessionModels;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.kaopiz.kprogresshud.KProgressHUD;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.HorizontalCalendarView;
import devs.mulham.horizontalcalendar.model.CalendarEvent;
import devs.mulham.horizontalcalendar.utils.CalendarEventsPredicate;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields filled by onCreateView; the adapter, the click handlers and the network
 * callbacks all read sessionModelsArrayList, and only GetBookingRequest refills it.
 */
public class Plan extends Fragment {

    /**
     * Title with the month and year, written by the day strip's listener, by the month calendar's
     * scroll listener and once at start.
     */
    private TextView currentMonth;
    private HorizontalCalendarView calendarView;
    /**
     * "MMM yyyy" formatter whose locale onCreateView picks from the session's language code.
     */
    private SimpleDateFormat dateFormat;

    private RecyclerView recPeoplesName,recSession;

    private UserSession mUserSession;

    private AdapterPeoplesName adapterPeoplesName;
    private AdapterSession adapterSession;
    /**
     * Three-level model: each session holds timeslots (BookingModels), and each timeslot holds
     * people (PeoplesModel). The adapter's click positions pos, pos1 and pos2 index these levels
     * in that order. The adapter gets this same list object, so it is changed in place with clear
     * and add and then notified, never reassigned.
     */
    private ArrayList<SessionModels> sessionModelsArrayList = new ArrayList<>();
    /**
     * Month calendar shown in yearly mode and hidden in weekly mode.
     */
    private CompactCalendarView calendarView_year;
    /**
     * Today when the fragment instance is created, then the date that GetBookingRequest last
     * loaded. Reloads after a cancellation use it.
     */
    private String curentDate = DateFormat.format("yyy-MM-dd",Calendar.getInstance()).toString();
    /**
     * Two-digit month and four-digit year formatters, used only in onMonthScroll.
     */
    private SimpleDateFormat dateYear;
    private SimpleDateFormat dateMonth;
    /**
     * One Volley queue per created view; onDestroyView cancels every request in it and stops it,
     * so onCreateView must make a new one each time.
     */
    private RequestQueue requestQueue;
    /**
     * Last date picked in the day strip, as yyyy-MM-dd.
     */
    private String selectedDate = "";
    private NestedScrollView nestedScroll;
    /**
     * Toggle buttons that switch between the day strip (weekly) and the month calendar (yearly).
     */
    private LinearLayout weeklyBook,yearlyBook;
    /**
     * Buttons that scroll the page to the first or the second session row.
     */
    private LinearLayout morning, afternoon;
    private TextView weeklyText,yearlyText,morning_txt,afternoon_txt;
    /**
     * Header with the month title and the left and right arrows, visible only in yearly mode.
     */
    private RelativeLayout layoutDate;
    /**
     * Set when the dialog's cancel button is pressed; onResume checks it, clears it and rebuilds
     * the fragment.
     */
    private  boolean IsUpdateBookOpen = false;



    /**
     * Finds the views, wires every listener, builds the day strip for the current period and
     * starts the first load. The returned view is the one the fragment shows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.plan, container, false);
        mUserSession = new UserSession(getActivity());
        // The queue is tied to this view's lifetime because onDestroyView stops it.
        requestQueue = Volley.newRequestQueue(getActivity());
        currentMonth =  v.findViewById(R.id.monthYear);
        calendarView =  v.findViewById(R.id.calendarView);
        calendarView_year=  v.findViewById(R.id.calendarView_year);
        recSession =  v.findViewById(R.id.recSession);
        nestedScroll =  v.findViewById(R.id.nestedScroll);
        weeklyBook =  v.findViewById(R.id.weeklyBook);
        yearlyBook =  v.findViewById(R.id.yearlyBook);

        weeklyText =  v.findViewById(R.id.weeklyText);
        yearlyText =  v.findViewById(R.id.yearlyText);
        morning =  v.findViewById(R.id.morning);
        afternoon =  v.findViewById(R.id.afternoon);

        morning_txt =  v.findViewById(R.id.morning_txt);
        afternoon_txt =  v.findViewById(R.id.afternoon_txt);
        layoutDate =  v.findViewById(R.id.layoutDate);

        // Starts in weekly mode, with the day strip shown and the month calendar hidden.
        calendarView.setVisibility(View.VISIBLE);
        calendarView_year.setVisibility(View.GONE);

        recSession.setLayoutManager(new LinearLayoutManager(getContext()));
        // The three positions from onItemClick select the session, the timeslot and the person
        // inside sessionModelsArrayList, and openDialog reads them in that order.
        adapterSession = new AdapterSession(getContext(), sessionModelsArrayList, new AdapterSession.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, int pos1,int pos2) {

                    openDialog(pos,pos1,pos2);
            }

            @Override
            public void onItemClickNewBooking(int pos) {
                // Replaces the whole home container with CustomerFragment. It then sets
                // MainActivity's static bottom-bar views so that only the fourth item shows its
                // active icon and red label.
                Fragment fragment = new CustomerFragment();
                replaceFragment(R.id.fragmentLinearHome, fragment, "CustomerFragment");
                MainActivity.image1.setImageResource(R.drawable.home);
                MainActivity.image2.setImageResource(R.drawable.hp);
                MainActivity.image3.setImageResource(R.drawable.schedule);
                MainActivity.image4.setImageResource(R.drawable.bookings_active);
                MainActivity.image5.setImageResource(R.drawable.more);
                MainActivity.text1.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text2.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text3.setTextColor(getResources().getColor(R.color.gray_navigation));
                MainActivity.text4.setTextColor(getResources().getColor(R.color.red));
                MainActivity.text5.setTextColor(getResources().getColor(R.color.gray_navigation));
            }
        });

        recSession.setAdapter(adapterSession);

        weeklyBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Jumps back to the top so the calendar that is about to appear is in view.
                nestedScroll.scrollTo(0, 0);

                calendarView.setVisibility(View.VISIBLE);
                calendarView_year.setVisibility(View.GONE);
                layoutDate.setVisibility(View.GONE);

                // The pressed button gets the filled background and white text, and the other
                // button gets the white one. The yearly handler mirrors this with its own
                // drawables.
                weeklyBook.setBackground(getResources().getDrawable(R.drawable.corner_round_5));
                yearlyBook.setBackground(getResources().getDrawable(R.drawable.corner_round_5_white));
                weeklyText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                yearlyText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

            }
        });

        yearlyBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                nestedScroll.scrollTo(0, 0);

                calendarView.setVisibility(View.GONE);
                calendarView_year.setVisibility(View.VISIBLE);
                layoutDate.setVisibility(View.VISIBLE);

                weeklyBook.setBackground(getResources().getDrawable(R.drawable.corner_white_5));
                yearlyBook.setBackground(getResources().getDrawable(R.drawable.corner_red_2));
                weeklyText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                yearlyText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

            }
        });


        morning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                morning.setBackground(getResources().getDrawable(R.drawable.corner_round_5));
                afternoon.setBackground(getResources().getDrawable(R.drawable.corner_round_5_white));
                morning_txt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                afternoon_txt.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

                // With no sessions, recSession has no child 0, so the scroll is skipped.
                if (!sessionModelsArrayList.isEmpty()) {
                    // Posting defers the read until after layout, so the row's position is
                    // measured. The target is recSession's y in its parent plus the first row's y
                    // inside recSession: with recSession at 400 px and the row at 0, the page
                    // scrolls to 400.
                    recSession.post(() -> {
                        float y = recSession.getY()+ recSession.getChildAt(0).getY();
                         nestedScroll.smoothScrollTo(0, (int) y);
                    });
                }

            }
        });

        afternoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                morning.setBackground(getResources().getDrawable(R.drawable.corner_white_5));
                afternoon.setBackground(getResources().getDrawable(R.drawable.corner_red_2));
                morning_txt.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                afternoon_txt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                // The afternoon target is taken to be the second session row, child 1; the null
                // check inside covers a day with only one session.
                if (!sessionModelsArrayList.isEmpty()) {
                    recSession.post(() -> {
                        View afternoonChild = recSession.getChildAt(1);
                        // Only one session row may exist
                        if (afternoonChild == null) {
                            return;
                        }
                        float y = recSession.getY()+ afternoonChild.getY();
                         nestedScroll.smoothScrollTo(0, (int) y);
                    });
                }

            }
        });

        // Language code "en" keeps the device's default locale for the three formatters, and any
        // other code formats month names in Spanish.
        if (mUserSession.getLanguageCode().equals("en")){
            dateFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
             dateMonth = new SimpleDateFormat("MM", Locale.getDefault());
             dateYear = new SimpleDateFormat("yyyy", Locale.getDefault());
        }else {
            dateFormat = new SimpleDateFormat("MMM yyyy", new Locale("es", "ES"));
             dateMonth = new SimpleDateFormat("MM", new Locale("es", "ES"));
             dateYear = new SimpleDateFormat("yyyy", new Locale("es", "ES"));
        }

        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        Calendar monthLater = Calendar.getInstance();
        monthLater.add(Calendar.MONTH, 1);
        // Today, the date the strip selects when it is built.
        Calendar defaultSelectedDate = Calendar.getInstance();


            Date date_now = new Date();

            // Last day of the current month
            Calendar calendar = Calendar.getInstance();
            // Going forward one month, setting day 1 and stepping back one day lands on the
            // current month's last day whatever its length, such as 30 in a 30-day month.
            calendar.setTime(date_now);
            calendar.add(Calendar.MONTH, 1 );
            calendar.set(Calendar.DATE, 1);
            calendar.add(Calendar.DATE, -1);

        Date lastDayOfMonth = calendar.getTime();

        // Formatting and then parsing drops the time of day, so both dates fall at midnight and
        // their difference is a whole number of days. Despite its name, firstDayOfMonth holds
        // today's date, not the month's first day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String firstDayOfMonth = sdf.format(date_now);
        String  lastDay= sdf.format(lastDayOfMonth);


        Date lastDate = null;
        Date firstDate = null;
        try {
            lastDate = sdf.parse(lastDay);
            firstDate = sdf.parse(firstDayOfMonth);
        } catch (ParseException e) {
            e.printStackTrace();
        }

            // Whole days from today to the month's last day: on the 25th of a 31-day month this
            // gives 6.
            long difference = printDifference(firstDate, lastDate);

            // Far end of the strip used when the current month is nearly over, one month ahead of
            // today.
            Date endDate_cal = getNextDate(new Date());


        // Near the end of the month the range is extended into the next month
        Calendar calendar_start;
        Calendar calendar_to;
            // With more than 7 days left, the strip runs from today to the month's end. With 7 or
            // fewer, such as the 6 above, it runs from today to endDate_cal, so the strip still
            // offers dates beyond the few left in this month.
            if(difference>7) {
                calendar_start =  dateToCalendar(firstDate);
                calendar_to =  dateToCalendar(lastDate);
            }else {
                calendar_start =  dateToCalendar(firstDate);
                calendar_to =  dateToCalendar(endDate_cal);
                }


        // Seven days fit on screen, each showing a weekday abbreviation ("EE") above the day
        // number ("dd") with no bottom text. The two colours in each pair are for normal and
        // selected days, and today starts selected.
        HorizontalCalendar horizontalCalendar = new HorizontalCalendar.Builder(v, R.id.calendarView)
                .range(calendar_start, calendar_to)
                .datesNumberOnScreen(7).configure().formatTopText("EE")
                .formatMiddleText("dd")
                .selectedDateBackground(getResources().getDrawable(R.drawable.black_round_corner))
                .showTopText(true)
                .showBottomText(false)
                .textColor(Color.parseColor("#102759"), Color.WHITE)
                .colorTextMiddle(Color.parseColor("#102759"), Color.WHITE)
                .selectorColor(Color.parseColor("#0000ffff"))
                .end().defaultSelectedDate(defaultSelectedDate)
                .addEvents(new CalendarEventsPredicate() {

                    Random rnd = new Random();
                    @Override
                    public List<CalendarEvent> events(Calendar date) {
                        List<CalendarEvent> events = new ArrayList<>();
                        int count = rnd.nextInt(6);
                        for (int i = 0; i <= count; i++) {
                        }
                        return events;
                    }
                }).build();


        // Each pick formats the title, stores the date as yyyy-MM-dd in selectedDate and starts a
        // new load, so every tap on a day sends one request.
        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected( Calendar date, int position) {

                String curent_date_title = dateFormat.format(date.getTime());

                selectedDate = DateFormat.format("yyyy-MM-dd",date).toString();

                currentMonth.setText(curent_date_title);
                GetBookingRequest(selectedDate);
            }
        });

        Date dates = Calendar.getInstance().getTime();
        String currentDate = DateFormat.format("MMM yyyy",dates).toString();
        TextView DateText=(TextView) v.findViewById(R.id.month);
        // Weekday headings in the month grid use three-letter abbreviations.
        calendarView_year.setUseThreeLetterAbbreviation(true);
        // The month header and the page title both start on the current month in dateFormat's
        // locale.
        String curent_date_date = dateFormat.format(dates);
        DateText.setText(curent_date_date);
        currentMonth.setText(curent_date_date);



        // The arrows page the month calendar, and its onMonthScroll callback then updates the
        // titles.
        v.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView_year.scrollRight();

            }
        });

        v.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView_year.scrollLeft();

            }
        });



        // A day tap in the month calendar loads that day, while paging to another month only
        // changes the titles and fetches nothing.
        calendarView_year.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {

                // The toast shows the date as dd-MM-yyyy, while the request uses its own pattern.
                String CurrentDate = DateFormat.format("dd-MM-yyyy",dateClicked).toString();

                Toast.makeText(getContext(), "" + CurrentDate, Toast.LENGTH_SHORT).show();
                int month = dateClicked.getMonth();




                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateClicked);
                //Get year
                int year = calendar.get(Calendar.YEAR);

                // GetBookingRequest stores this date in curentDate, so a later cancellation
                // reloads the day picked here.
                String curentDate_Api = DateFormat.format("yyy-MM-dd",dateClicked).toString();
                GetBookingRequest(curentDate_Api);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {

                // The month title takes dateFormat's locale; the month and year strings go only to
                // the log.
                String curent_date = dateFormat.format(firstDayOfNewMonth);
                String  curent_month = dateMonth.format(firstDayOfNewMonth);
                String curent_year = dateYear.format(firstDayOfNewMonth);

                DateText.setText(curent_date);
                currentMonth.setText(curent_date);

                Log.e("Year",curent_month+"--"+curent_year);
            }
        });

        // Loads curentDate, which holds today's date on a newly constructed instance.
        GetBookingRequest(curentDate);

        return v;
    }

    /**
     * The transaction is not placed on the back stack, so Back does not return to the replaced
     * fragment.
     */
    protected void replaceFragment(int resourceId, Fragment replacementFragment, String tagName) {
        getActivity().getSupportFragmentManager().beginTransaction().replace(resourceId, replacementFragment, tagName).disallowAddToBackStack().commit();
    }

    /**
     * Wraps the date in a Calendar that uses the default time zone and locale.
     */
    private Calendar dateToCalendar( Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return  calendar;
    }

    /**
     * Moves the date one month forward, then sets the day to the calendar's largest possible
     * DAY_OF_MONTH value and returns the result.
     */
    private static Date getNextDate(Date curDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(curDate);
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }


    /**
     * Returns only whole days: the millisecond difference divided by one day's milliseconds,
     * truncated toward zero, so 6 days and 23 hours gives 6 and an end before the start gives a
     * negative count. Both dates and the raw difference are printed to standard output.
     */
    public long printDifference(Date startDate, Date endDate){

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : "+ endDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        // 1000 × 60 × 60 × 24 = 86,400,000 ms in one day.
        long daysInMilli = hoursInMilli * 24;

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
     * Builds the detail dialog for one booked person: pos selects the session, pos1 the timeslot
     * and pos2 the person in that timeslot's list.
     */
    private void openDialog(int pos,int pos1,int pos2) {


        // The dialog keeps this timeslot's own people list. GetBookingRequest builds new inner
        // lists and clears only the outer one, so the handlers below still find the person after a
        // reload.
        final ArrayList<PeoplesModel> peoplesModelArrayList = sessionModelsArrayList.get(pos).getBookingModelsArrayList().get(pos1).getPeoplesModelArrayList();
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.custom_dialog_peoples_detail);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The window background is made transparent so the layout's own shape shows, and the
        // dialog spans the full width.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.dialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ImageView image = dialog.findViewById(R.id.image);
        TextView name = dialog.findViewById(R.id.name);
        TextView number = dialog.findViewById(R.id.number);
        TextView email = dialog.findViewById(R.id.email);
        TextView services = dialog.findViewById(R.id.services);
        TextView description = dialog.findViewById(R.id.description);

        CheckBox absentCheck = dialog.findViewById(R.id.absentCheck);
        CheckBox lateCheck = dialog.findViewById(R.id.lateCheck);

        AppCompatButton btnCancelCooking = dialog.findViewById(R.id.btnCancelCooking);
        AppCompatButton btnModifyPostpone = dialog.findViewById(R.id.btnModifyPostpone);



        // The request is sent on every tap, whether the tap checks or unchecks the box; the late
        // checkbox behaves the same with "late".
        absentCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SendAbsentRequest(peoplesModelArrayList.get(pos2).getBooking_id(),"absent");
            }
        });

        lateCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendAbsentRequest(peoplesModelArrayList.get(pos2).getBooking_id(),"late");
            }
        });

        // Opens the timeslot screen in edit mode with the booking's product, customer, booking,
        // service and active-product ids. The dialog stays open behind it.
        btnModifyPostpone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getActivity(), ActiveServicesTimeSlotNew.class)

                        .putExtra("Product_Id", peoplesModelArrayList.get(pos2).getProduct_id())
                        .putExtra("Customer_Id",peoplesModelArrayList.get(pos2).getCustomer_id())
                        .putExtra("booking_Id",peoplesModelArrayList.get(pos2).getBooking_id())
                        .putExtra("Services_Id",peoplesModelArrayList.get(pos2).getServicesId())
                        .putExtra("edit","yes")
                        .putExtra("active_product_id",peoplesModelArrayList.get(pos2).getActive_bookingId())
                        );
            }
        });


        // Glide loads the profile picture address into the image, bound to the dialog's context.
        Glide.with(dialog.getContext()).load(peoplesModelArrayList.get(pos2).getProfileImage()).into(image);

        name.setText(peoplesModelArrayList.get(pos2).getUser_name());
        number.setText(peoplesModelArrayList.get(pos2).getPhoneNo());
        email.setText(peoplesModelArrayList.get(pos2).getEmail());
        services.setText(peoplesModelArrayList.get(pos2).getServices());
        description.setText(peoplesModelArrayList.get(pos2).getDescription());


        // Sets IsUpdateBookOpen so that the next onResume rebuilds this fragment, sends the cancel
        // request and closes the dialog; the progress HUD then covers the screen.
        btnCancelCooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IsUpdateBookOpen = true;

                cancelBooking(peoplesModelArrayList.get(pos2).getBooking_id(),pos,pos1,pos2);
                dialog.dismiss();

            }
        });


        dialog.show();
    }

    private void cancelBooking(String booking_id,int pos,int pos1,int pos2) {

        // The HUD cannot be dismissed by the user; both the success and the error callbacks
        // dismiss it.
        final KProgressHUD progressDialog = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        // On "200" the current date is reloaded and the server message is shown. On "401" the
        // session is cleared, the login screen opens and the activity finishes. Any other code
        // shows nothing.
        CancelRequest cancelRequest = new CancelRequest(booking_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("response",response);
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ResponseCode").equals("200")){

                        // Reloads the date on screen, the one last picked in the strip or the
                        // month view.
                        GetBookingRequest(curentDate);
                        Toast.makeText(getContext(), jsonObject.getString("ResponseMsg"), Toast.LENGTH_SHORT).show();

                    } else if (jsonObject.getString("ResponseCode").equals("401")){

                        mUserSession.logout();
                        startActivity(new Intent(getActivity(), LoginOptionActivity.class));
                        getActivity().finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                progressDialog.dismiss();
                // Server, timeout and network failures each show their own message. Other
                // VolleyError kinds, such as AuthFailureError or ParseError, show none.
                if (error instanceof ServerError){
                    Toast.makeText(getContext(), R.string.servererror, Toast.LENGTH_LONG).show();
                }else if (error instanceof TimeoutError) {
                    Toast.makeText(getContext(), R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(), R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        }){
            // The bearer token is read from the session when Volley asks for the headers, so a
            // token saved after the request was built is still used.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                String auth = "Bearer " + mUserSession.getKeyApitoken();
                headers.put("Authorization", auth);
                return headers;
            }
        };
        // Every request here carries the tag "TAG", though onDestroyView cancels all requests
        // whatever their tag. With caching off, each load gets a fresh reply from the server.
        cancelRequest.setTag("TAG");
        cancelRequest.setShouldCache(false);
        requestQueue.add(cancelRequest);


    }

    /**
     * Shows the HUD and fetches one day's bookings. The reply's "data" array is parsed as
     * data[i].session.session_timeslot[b].bookings[p], the three levels of sessionModelsArrayList.
     */
    private void GetBookingRequest(String date) {
        // Recorded before the request is sent, so curentDate changes even if this load fails, and
        // a reload after a cancellation uses the date asked for last.
        curentDate = date;

        final KProgressHUD progressDialog = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();


        BookingRequest bookingRequest = new BookingRequest(date, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("response",response);
                progressDialog.dismiss();

                // Cleared on every response, before the code is checked. A non-200 reply or a
                // parse failure leaves the list empty or partly filled, and the adapter is told.
                sessionModelsArrayList.clear();
                adapterSession.notifyDataSetChanged();

                try {
                    JSONObject mObj = new JSONObject(response);
                    // getString and getJSONArray throw JSONException for any missing key, so one
                    // incomplete booking ends parsing for the whole reply. Sessions added before
                    // it stay in the list.
                    if (mObj.getString("ResponseCode").equals("200")) {

                        JSONArray mArray = mObj.getJSONArray("data");
                        for (int i =0; i<mArray.length(); i++){
                            JSONObject mObj1 = mArray.getJSONObject(i);

                            JSONObject sessionObj = mObj1.getJSONObject("session");
                            SessionModels sessionModel = new SessionModels();
                            sessionModel.setSession_name(sessionObj.getString("session_name"));
                            sessionModel.setStart_time(sessionObj.getString("start_time"));
                            sessionModel.setEnd_time(sessionObj.getString("end_time"));


                            // Each timeslot becomes a BookingModels with its own list of people.
                            JSONArray jsonArray = sessionObj.getJSONArray("session_timeslot");

                            ArrayList<BookingModels> bookingModelsArrayList = new ArrayList<>();

                            for (int b = 0; b< jsonArray.length(); b++){

                                JSONObject bookingObj = jsonArray.getJSONObject(b);

                                BookingModels bookingModels = new BookingModels();

                                bookingModels.setSession_timeslot_id(bookingObj.getString("session_timeslot_id"));
                                bookingModels.setTimeslot(bookingObj.getString("timeslot"));
                                bookingModels.setSession_id(bookingObj.getString("session_id"));
                                bookingModels.setService_id(bookingObj.getString("service_id"));
                                bookingModels.setCount(bookingObj.getString("count"));

                                // Several JSON keys differ from the setter names: "phone" feeds
                                // PhoneNo, "active_product_id" feeds Active_bookingId,
                                // "service_id" feeds ServicesId and "profile_pic" feeds
                                // ProfileImage.
                                JSONArray bookingArray = bookingObj.getJSONArray("bookings");

                                ArrayList<PeoplesModel> peoplesModelArrayList = new ArrayList<>();
                                for (int p = 0; p< bookingArray.length(); p++) {

                                    JSONObject peopleObj = bookingArray.getJSONObject(p);

                                    PeoplesModel peoplesModel = new PeoplesModel();
                                    peoplesModel.setBooking_id(peopleObj.getString("booking_id"));
                                    peoplesModel.setSession_timeslot_id(peopleObj.getString("session_timeslot_id"));
                                    peoplesModel.setUser_name(peopleObj.getString("user_name"));
                                    peoplesModel.setServices(peopleObj.getString("services"));
                                    peoplesModel.setEmail(peopleObj.getString("email"));
                                    peoplesModel.setPhoneNo(peopleObj.getString("phone"));
                                    peoplesModel.setActive_bookingId(peopleObj.getString("active_product_id"));
                                    peoplesModel.setServicesId(peopleObj.getString("service_id"));
                                    peoplesModel.setCustomer_id(peopleObj.getString("customer_id"));

                                    peoplesModel.setGroup_id(peopleObj.getString("group_id"));
                                    peoplesModel.setCoach_id(peopleObj.getString("coach_id"));
                                    peoplesModel.setProduct_id(peopleObj.getString("product_id"));
                                    peoplesModel.setStart_date(peopleObj.getString("start_date"));
                                    peoplesModel.setAmount(peopleObj.getString("amount"));
                                    peoplesModel.setDiscount(peopleObj.getString("discount"));
                                    peoplesModel.setTotal_amount(peopleObj.getString("total_amount"));
                                    peoplesModel.setCoupon_id(peopleObj.getString("coupon_id"));
                                    peoplesModel.setStatus(peopleObj.getString("status"));
                                    peoplesModel.setPayment_status(peopleObj.getString("payment_status"));
                                    peoplesModel.setPayment_method(peopleObj.getString("payment_method"));
                                    peoplesModel.setProduct_name(peopleObj.getString("product_name"));
                                    peoplesModel.setDays(peopleObj.getString("days"));
                                    peoplesModel.setPrice(peopleObj.getString("price"));
                                    peoplesModel.setSell_price(peopleObj.getString("sell_price"));
                                    peoplesModel.setDescription(peopleObj.getString("description"));
                                    peoplesModel.setProfileImage(peopleObj.getString("profile_pic"));

                                    peoplesModel.setProduct_image(peopleObj.getString("product_image"));

                                    peoplesModelArrayList.add(peoplesModel);

                                }
                                bookingModels.setPeoplesModelArrayList(peoplesModelArrayList);

                                bookingModelsArrayList.add(bookingModels);
                            }

                           // Nested lists are attached before the session joins the shared list,
                           // so the adapter never sees a session without its timeslots.
                           sessionModel.setBookingModelsArrayList(bookingModelsArrayList);

                            sessionModelsArrayList.add(sessionModel);


                        }

                        // A single notification after the whole loop redraws every session at
                        // once.
                        adapterSession.notifyDataSetChanged();

                    } else if (mObj.getString("ResponseCode").equals("401")){


                        mUserSession.logout();
                        startActivity(new Intent(getActivity(), LoginOptionActivity.class));
                        getActivity().finish();

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // Redraws whatever was parsed before the exception, then shows the exception's
                    // message.
                    adapterSession.notifyDataSetChanged();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list is cleared only in onResponse, so after a network failure the previous
                // date's sessions stay on screen.
                error.printStackTrace();
                progressDialog.dismiss();
                if (error instanceof ServerError){
                    Toast.makeText(getContext(), R.string.servererror, Toast.LENGTH_LONG).show();
                }else if (error instanceof TimeoutError) {
                    Toast.makeText(getContext(), R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(), R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                String auth = "Bearer " + mUserSession.getKeyApitoken();
                headers.put("Authorization", auth);
                return headers;
            }
        };

        bookingRequest.setTag("TAG");
        bookingRequest.setShouldCache(false);
        requestQueue.add(bookingRequest);


    }


    /**
     * Sends the status, "absent" or "late", for one booking. There is no HUD and no reload; a
     * "200" reply shows the server message, and "401" logs out the same way as the other requests.
     */
    private void SendAbsentRequest(String booking_id, String status) {
        SendAbsentReq sendAbsentReq = new SendAbsentReq(booking_id, status, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ResponseCode").equals("200")){

                        Toast.makeText(getActivity(), jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();

                    }else if (jsonObject.getString("ResponseCode").equals("401")){

                        mUserSession.logout();
                        startActivity(new Intent(getActivity(), LoginOptionActivity.class));
                        getActivity().finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Only server, timeout and network failures show a message.
                if (error instanceof ServerError){
                    Toast.makeText(getContext(), R.string.servererror, Toast.LENGTH_LONG).show();
                }else if (error instanceof TimeoutError) {
                    Toast.makeText(getContext(), R.string.connection_out, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(), R.string.bad_con, Toast.LENGTH_LONG).show();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                String auth = "Bearer " + mUserSession.getKeyApitoken();
                headers.put("Authorization", auth);
                return headers;
            }
        };

        sendAbsentReq.setTag("TAG");
        sendAbsentReq.setShouldCache(false);
        requestQueue.add(sendAbsentReq);

    }

    /**
     * Cancelling everything before stopping the queue means Volley delivers no callbacks that
     * would touch this destroyed view or its HUDs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    /**
     * After a cancellation from the dialog, the fragment is replaced by a new instance once the
     * user returns. Its field initialiser sets curentDate to today, so it loads today rather than
     * the date shown before.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (IsUpdateBookOpen){

            // The flag is cleared before the replacement, so this instance does not rebuild a
            // second time.
            IsUpdateBookOpen = false;

            Fragment frg = new Plan();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragmentLinearHome, frg);
            ft.commit();

            UserSession userSession = new UserSession(getContext());
            // Reapplies the saved language to the resources after the replacement is committed.
            setLocale(userSession.getLanguageCode());

        }
    }

    /**
     * Sets this Resources object's configuration to a language-only Locale built from the code and
     * applies it, so later string lookups through these resources use that language.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }
}
