/*
 * Shows a signed-in user's work sessions and their leaves and holidays, fetched with Volley
 * through three request classes that all send the session's bearer token. onCreateView binds the
 * views and wires the tabs and toggles, then fires the availability request and a weekly report
 * request. Availability replies fill scheduleSlotModels, which the morning and afternoon tabs read
 * by index. Report replies refill leaveModelArrayList and mUpcomingDates, which feed the leave
 * list, the month calendar's markers and the weekly date strip. The add and edit screens set a
 * static flag so that onResume swaps in a fresh fragment, which loads everything again, and
 * onDestroyView cancels every pending request.
 */
package com.zalnenex.humanperform.Fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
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
import com.zalnenex.humanperform.API.DeleteLeaveRequest;
import com.zalnenex.humanperform.API.GetAvailabilityRequest;
import com.zalnenex.humanperform.API.GetReportRequest;
import com.zalnenex.humanperform.Activity.AddLeave;
import com.zalnenex.humanperform.Activity.LoginOptionActivity;
import com.zalnenex.humanperform.Activity.UpdateLeave;
import com.zalnenex.humanperform.Adapter.LeaveListAdapter;
import com.zalnenex.humanperform.Adapter.ScheduleListAdapter;
import com.zalnenex.humanperform.Model.LeaveModel;
import com.zalnenex.humanperform.Model.ScheduleModel;
import com.zalnenex.humanperform.Model.ScheduleSlotModel;
import com.zalnenex.humanperform.R;
import com.zalnenex.humanperform.Utils.UserSession;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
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

public class Schedule extends Fragment {

    private View view;
    private TextView mMorning, mAfternoon, mAdd_Leave, noDataMonthText;
    private RecyclerView schedule_list, leave_list;
    private ScheduleListAdapter scheduleListAdapter;
    private UserSession mUserSession;
    private RequestQueue requestQueue;
    /**
     * One entry per session in the availability reply, in reply order. Index 0 backs the morning
     * tab and the first list shown, and index 1 backs the afternoon tab. Each availability reply
     * appends entries and does not clear the list.
     */
    private ArrayList<ScheduleSlotModel> scheduleSlotModels = new ArrayList<>();
    /**
     * Leaves from the last report reply. The leave adapter holds this same list object, so it is
     * cleared and refilled in place and the adapter is notified rather than replaced. Delete
     * positions index into this list.
     */
    private ArrayList<LeaveModel> leaveModelArrayList = new ArrayList<>();
    private LinearLayout weeklyBook, yearlyBook;
    private TextView weeklyText, yearlyText;
    private CompactCalendarView compactCalendarView;
    /**
     * Formats the month header above the compact calendar as a short month name and a four-digit
     * year.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
    /**
     * dateMonth and dateYear split a scrolled-to month into the two integers the yearly report
     * takes. "MM" gives two digits, so March yields "03", which parseInt turns into 3.
     */
    SimpleDateFormat dateMonth = new SimpleDateFormat("MM", Locale.getDefault());
    SimpleDateFormat dateYear = new SimpleDateFormat("yyyy", Locale.getDefault());
    /**
     * Date strings from the last report's leaves array, in the yyyy-MM-dd form the server sends.
     * The weekly strip's event predicate compares each cell's date text against them, so they must
     * be filled before the strip is built.
     */
    private ArrayList<String> mUpcomingDates = new ArrayList<>();
    private LeaveListAdapter leaveListAdapter;
    /**
     * Static, so it outlives this instance. It is set before the add or edit leave screen is
     * launched and read in onResume, which clears it and reloads the fragment.
     */
    public static boolean IsAddNewLeaveOpen;
    /**
     * Tracks the selected toggle. A report reply rebuilds the weekly date strip only while this is
     * true.
     */
    private boolean isWeekly = true;
    private boolean isResume = false;
    /**
     * Holder for the month calendar, shown in place of the weekly strip when the yearly toggle is
     * chosen.
     */
    private LinearLayout calendarView_year;

    /**
     * Weekly date strip. CallHarizonatalCalander builds a HorizontalCalendar into this view,
     * looked up by its id.
     */
    private HorizontalCalendarView calendarView;

    /**
     * Binds the views and wires all listeners, then starts loading. The leave adapter is attached
     * before the two requests go out, so a report reply always finds leaveListAdapter set when it
     * notifies it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local view is captured by the toggle and calendar listeners and passed to
        // GetReportRequest, so weekly replies can rebuild the strip inside it. The field of the
        // same name is not assigned.
        final View view = inflater.inflate(R.layout.schedule, container, false);
        weeklyBook = view.findViewById(R.id.weeklyBook);
        yearlyBook = view.findViewById(R.id.yearlyBook);
        weeklyText = view.findViewById(R.id.weeklyText);
        yearlyText = view.findViewById(R.id.yearlyText);
        noDataMonthText = view.findViewById(R.id.noDataMonthText);


        mMorning = view.findViewById(R.id.morning);
        mAfternoon = view.findViewById(R.id.afternoon);
        mAdd_Leave = view.findViewById(R.id.add_new_leave);
        schedule_list = view.findViewById(R.id.schedule_list);
        leave_list = view.findViewById(R.id.leave_list);

        // Both lists stack their rows vertically.
        schedule_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        leave_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        isResume = true;
        mMorning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filled underline marks the chosen tab. setBackground can replace a view's
                // padding with the drawable's own, so both tabs get their 5px padding back
                // afterwards.
                mMorning.setBackground(getActivity().getResources().getDrawable(R.drawable.bottamline_fill));
                mAfternoon.setBackground(getActivity().getResources().getDrawable(R.drawable.bottamline_unfill));
                mMorning.setPadding(5, 5, 5, 5);
                mAfternoon.setPadding(5, 5, 5, 5);
                // The list is empty when no availability reply has arrived yet or when the reply
                // had no sessions.
                if (scheduleSlotModels.isEmpty()) {
                    Toast.makeText(getActivity(), "No slots", Toast.LENGTH_SHORT).show();

                } else {
                    // A new adapter is built on every tap, over the rows of session 0. Its item
                    // callback does nothing.
                    scheduleListAdapter = new ScheduleListAdapter(getActivity(), scheduleSlotModels.get(0).getScheduleModels(), new ScheduleListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int item) {

                        }
                    });
                    schedule_list.setAdapter(scheduleListAdapter);
                    scheduleListAdapter.notifyDataSetChanged();
                }
            }
        });
        // The session and queue are created before any request is made, since every request's
        // headers read the token from mUserSession.
        mUserSession = new UserSession(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());

        mAfternoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAfternoon.setBackground(getActivity().getResources().getDrawable(R.drawable.bottamline_fill));
                mMorning.setBackground(getActivity().getResources().getDrawable(R.drawable.bottamline_unfill));
                mMorning.setPadding(5, 5, 5, 5);
                mAfternoon.setPadding(5, 5, 5, 5);
                if (scheduleSlotModels.size() < 2) {
                    Toast.makeText(getActivity(), "No slots", Toast.LENGTH_SHORT).show();

                } else {
                    // Index 1 of the availability reply is shown for this tab, so a reply with
                    // fewer than two sessions shows "No slots" above.
                    scheduleListAdapter = new ScheduleListAdapter(getActivity(), scheduleSlotModels.get(1).getScheduleModels(), new ScheduleListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int item) {

                        }
                    });
                    schedule_list.setAdapter(scheduleListAdapter);
                    scheduleListAdapter.notifyDataSetChanged();
                }


            }
        });

        mAdd_Leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is set first, so that when this screen comes back onResume reloads the
                // leave lists.
                IsAddNewLeaveOpen = true;
                Intent intent = new Intent(getActivity(), AddLeave.class);
                startActivity(intent);



            }
        });

        // The weekly strip starts visible and the month calendar hidden, matching isWeekly's
        // default and the weekly request fired at the end of this method.
        calendarView = view.findViewById(R.id.calendarView);
        calendarView_year = view.findViewById(R.id.calendarView_year);
        calendarView.setVisibility(View.VISIBLE);
        calendarView_year.setVisibility(View.GONE);

        weeklyBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWeekly = true;
                calendarView.setVisibility(View.VISIBLE);
                calendarView_year.setVisibility(View.GONE);
                weeklyBook.setBackground(getResources().getDrawable(R.drawable.corner_round_5));
                yearlyBook.setBackground(getResources().getDrawable(R.drawable.corner_round_5_white));
                weeklyText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                yearlyText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                // Weekly mode sends 0 for both month and year. Because isWeekly is now true, the
                // reply rebuilds the strip.
                GetReportRequest("weekly", 0, 0, view);

            }
        });

        yearlyBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWeekly = false;
                // Calendar.MONTH is zero-based, so adding 1 turns March's 2 into 3, the form the
                // report takes.
                Calendar calobj = Calendar.getInstance();
                int Month = calobj.get(Calendar.MONTH) + 1;
                int Year = calobj.get(Calendar.YEAR);

                calendarView.setVisibility(View.GONE);
                calendarView_year.setVisibility(View.VISIBLE);

                weeklyBook.setBackground(getResources().getDrawable(R.drawable.corner_white_5));
                yearlyBook.setBackground(getResources().getDrawable(R.drawable.corner_red_2));
                weeklyText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                yearlyText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                // The request uses today's month and year, not the month the compact calendar is
                // showing.
                GetReportRequest("yearly", Month, Year, view);
            }
        });
        final TextView DateText = view.findViewById(R.id.month);
        compactCalendarView = view.findViewById(R.id.compactcalendar_view);
        compactCalendarView.setUseThreeLetterAbbreviation(true);
        Date date = Calendar.getInstance().getTime();

        // The header starts on today's month. onMonthScroll updates it afterwards.
        DateText.setText(dateFormat.format(date));
        view.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                compactCalendarView.scrollRight();
            }
        });
        view.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compactCalendarView.scrollLeft();
            }
        });
        // The compact calendar's callbacks refetch the yearly report for the tapped or scrolled-to
        // month. They do not change isWeekly.
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Shows the tapped day as day-month-year, then requests the yearly report for that
                // day's month.
                String data = DateFormat.format("dd-MM-yyyy", dateClicked).toString();
                Toast.makeText(getContext(), "" + data, Toast.LENGTH_SHORT).show();

                // Date.getMonth is zero-based like Calendar.MONTH, so 1 is added. The year comes
                // through Calendar, which gives the full year, whereas Date.getYear counts from
                // 1900.
                int Month = dateClicked.getMonth() + 1;

                Calendar cal = Calendar.getInstance();
                cal.setTime(dateClicked);
                int year = cal.get(Calendar.YEAR);


                GetReportRequest("yearly", Month, year, view);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // The first day of the new month feeds both the header and the request. The two
                // short formats give the month number and the year as text.
                String dateText = dateFormat.format(firstDayOfNewMonth);
                String data = dateMonth.format(firstDayOfNewMonth);
                String year = dateYear.format(firstDayOfNewMonth);
                DateText.setText(dateText);
                Log.e("Year", data + "--" + year);
                GetReportRequest("yearly", Integer.parseInt(data), Integer.parseInt(year), view);
            }
        });

        // The adapter's click callback only brings the list's visibility and the no-data text in
        // line with the list's current size.
        leaveListAdapter = new LeaveListAdapter(getActivity(), leaveModelArrayList, new LeaveListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                if (leaveModelArrayList.isEmpty()) {
                    leave_list.setVisibility(View.GONE);
                    noDataMonthText.setVisibility(View.VISIBLE);

                } else {
                    leave_list.setVisibility(View.VISIBLE);
                    noDataMonthText.setVisibility(View.GONE);

                }

            }

            @Override
            public void onItemEdit(int item) {
                // The flag is set so that onResume reloads once the edit screen returns. The
                // leave's server id goes along as the Leave_ID extra.
                IsAddNewLeaveOpen = true;
                Intent intent = new Intent(getActivity(), UpdateLeave.class);
                intent.putExtra("Leave_ID", leaveModelArrayList.get(item).getId());
                startActivity(intent);

            }

            @Override
            public void onItemDelete(int item) {
                // The row stays in place until the server confirms. DeleteLeaveRequest removes it
                // by position on a 200 reply, and the notify below only redraws the list as it is.
                Log.e("ID", leaveModelArrayList.get(item).getId());

                DeleteLeaveRequest(leaveModelArrayList.get(item).getId(), item);
                leaveListAdapter.notifyDataSetChanged();
            }
        });
        leave_list.setAdapter(leaveListAdapter);
        // Both requests go out at once and their replies may arrive in either order. They write to
        // separate lists: sessions on one side, leaves and dates on the other.
        GetAvailabilityRequest();
        GetReportRequest("weekly", 0, 0, view);
        return view;
    }

    /**
     * Fetches the user's sessions, fills scheduleSlotModels and then shows session 0 in the
     * schedule list. A spinner the user cannot cancel stays up until one of the two listeners
     * runs.
     */
    private void GetAvailabilityRequest() {

        final KProgressHUD progressDialog = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        // The response listener parses data.sessions. Each session's weekly_availability becomes a
        // list of day, start and end rows.
        GetAvailabilityRequest getAvailabilityRequest = new GetAvailabilityRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                // The spinner is dismissed before parsing, so a malformed reply cannot leave it on
                // screen.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // ResponseCode is compared as text. Codes other than 200 and 401 are dropped
                    // without any message.
                    if (jsonObject.getString("ResponseCode").equals("200")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonObject1.getJSONArray("sessions");
                        // isNull is true for a missing index, so an empty sessions array skips all
                        // parsing and leaves the list unchanged.
                        if (!jsonArray.isNull(0)) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                JSONArray jsonArray1 = jsonObject2.getJSONArray("weekly_availability");
                                ScheduleSlotModel scheduleSlotModel = new ScheduleSlotModel();
                                ArrayList<ScheduleModel> scheduleModels = new ArrayList<>();
                                // Each weekly_availability entry becomes one row, with day, start
                                // and end kept as the server's strings. A missing key throws and
                                // ends parsing at the catch below, keeping the sessions added
                                // before it.
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject3 = jsonArray1.getJSONObject(j);
                                    ScheduleModel scheduleModel = new ScheduleModel();
                                    scheduleModel.setDay(jsonObject3.getString("day"));
                                    scheduleModel.setStart(jsonObject3.getString("start"));
                                    scheduleModel.setEnd(jsonObject3.getString("end"));
                                    scheduleModels.add(scheduleModel);

                                }
                                scheduleSlotModel.setScheduleModels(scheduleModels);
                                // A session is appended only after its rows are filled. Index i
                                // matches the i-th session of this reply only if the list started
                                // empty.
                                scheduleSlotModels.add(scheduleSlotModel);
                            }

                            if (scheduleSlotModels.get(0).getScheduleModels() != null) {
                                scheduleListAdapter = new ScheduleListAdapter(getActivity(), scheduleSlotModels.get(0).getScheduleModels(), new ScheduleListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int item) {

                                    }
                                });
                                schedule_list.setAdapter(scheduleListAdapter);
                                scheduleListAdapter.notifyDataSetChanged();


                            }
                        }


                    } else if (jsonObject.getString("ResponseCode").equals("401")) {
                        // A 401 means the token was refused. The session is logged out, the login
                        // screen is opened and the host activity is closed.
                        mUserSession.logout();
                        startActivity(new Intent(getActivity(), LoginOptionActivity.class));
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON errors show the parser's own message.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                // Only these three error kinds show a message. Any other kind only logs the error
                // and drops the spinner.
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
                // Every request built in this class sends the same two headers, with the stored
                // API token as a bearer token.
                Map<String, String> mHeaders = new HashMap<String, String>();
                mHeaders.put("Accept", "application/json");
                mHeaders.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return mHeaders;
            }
        };
        // Caching is off, so each call reaches the server. The tag is the same for all requests
        // made here.
        getAvailabilityRequest.setTag("TAG");
        getAvailabilityRequest.setShouldCache(false);
        requestQueue.add(getAvailabilityRequest);

    }

    /**
     * Asks the server to delete leave Id and, on success, removes the row at pos from
     * leaveModelArrayList. Removal goes by position, so pos must still point at the same leave
     * when the reply arrives.
     */
    private void DeleteLeaveRequest(String Id, int pos) {
        Log.e("Delete", Id);
        final KProgressHUD progressDialog = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        DeleteLeaveRequest deleteLeaveRequest = new DeleteLeaveRequest(Id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ResponseCode").equals("200")) {

                        // The row is removed only after the server reports 200. If it was the last
                        // leave, the no-data text is shown in place of the list.
                        leaveModelArrayList.remove(pos);

                        leaveListAdapter.notifyDataSetChanged();

                        Toast.makeText(getActivity(), jsonObject.getString("ResponseMsg"), Toast.LENGTH_LONG).show();
                        if (leaveModelArrayList.isEmpty()) {
                            leave_list.setVisibility(View.GONE);
                            noDataMonthText.setVisibility(View.VISIBLE);

                        } else {
                            leave_list.setVisibility(View.VISIBLE);
                            noDataMonthText.setVisibility(View.GONE);

                        }

                    } else if (jsonObject.getString("ResponseCode").equals("401")) {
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
                Map<String, String> mHeaders = new HashMap<String, String>();
                mHeaders.put("Accept", "application/json");
                mHeaders.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return mHeaders;
            }
        };
        deleteLeaveRequest.setTag("TAG");
        deleteLeaveRequest.setShouldCache(false);
        requestQueue.add(deleteLeaveRequest);

    }

    /**
     * Requests the leave report for Type. Weekly sends 0 for both month and year; yearly sends a
     * month from 1 to 12 and a four-digit year. The reply replaces the leave list, the upcoming
     * dates and the compact calendar's markers, and in weekly mode it rebuilds the strip inside
     * view.
     */
    private void GetReportRequest(String Type, int Month, int Year, View view) {
        final KProgressHUD progressDialog = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        // Type, Month and Year go straight to the request class. Three callers set the yearly
        // month from Calendar or Date plus 1, and the fourth sets it from the parsed "MM" text.
        GetReportRequest getReportRequest = new GetReportRequest(Type, Month, Year, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response1111", response);
                progressDialog.dismiss();
                // Both lists are cleared before parsing, so a non-200 reply or an early parse
                // failure leaves them empty rather than holding the previous report.
                leaveModelArrayList.clear();
                mUpcomingDates.clear();
                leaveListAdapter.notifyDataSetChanged();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ResponseCode").equals("200")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonObject1.getJSONArray("leaves");
                        // Only a 200 reply clears the markers. Other codes leave the previous
                        // markers on the calendar.
                        compactCalendarView.removeAllEvents();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            int color;
                            // Holidays get an orange marker and every other type gets a green one.
                            if (jsonObject2.getString("type").equals("holiday")) {
                                color = Color.parseColor("#ff8800");
                            } else {
                                color = Color.parseColor("#39a23b");
                            }
                            // Each entry's date is turned into epoch milliseconds for the compact
                            // calendar and also kept as text for the weekly strip.
                            long time = milliseconds(jsonObject2.getString("date"));
                            Log.d("miliSecsDate", " = " + time);
                            Event ev1 = new Event(color, time, jsonObject2.getString("date"));
                            // The compact calendar's markers were cleared above, so only this
                            // reply's dates are marked.
                            compactCalendarView.addEvent(ev1);
                            // A date sent twice is stored twice, and the strip then gives that day
                            // two markers.
                            mUpcomingDates.add(jsonObject2.getString("date"));
                        }

                        // leave_data holds the rows for the list, separate from the per-day leaves
                        // entries above. end_date is read here as well.
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("leave_data");

                        for (int i = 0; i < jsonArray1.length(); i++) {

                            JSONObject jsonObject3 = jsonArray1.getJSONObject(i);
                            LeaveModel leaveModel = new LeaveModel();
                            leaveModel.setId(jsonObject3.getString("leave_id"));
                            leaveModel.setTitle(jsonObject3.getString("title"));
                            leaveModel.setStartDate(jsonObject3.getString("start_date"));
                            leaveModel.setEndDate(jsonObject3.getString("end_date"));
                            leaveModel.setType(jsonObject3.getString("type"));

                            leaveModelArrayList.add(leaveModel);

                        }
                        // The adapter is notified once, after all rows are in.
                        leaveListAdapter.notifyDataSetChanged();

                        // The strip is built after mUpcomingDates is full, so its predicate can
                        // mark these dates.
                        if (isWeekly) {
                            CallHarizonatalCalander(view);
                        }

                        // An empty reply swaps the list for the no-data text.
                        if (leaveModelArrayList.isEmpty()) {
                            leave_list.setVisibility(View.GONE);
                            noDataMonthText.setVisibility(View.VISIBLE);

                        } else {
                            leave_list.setVisibility(View.VISIBLE);
                            noDataMonthText.setVisibility(View.GONE);

                        }

                    } else if (jsonObject.getString("ResponseCode").equals("401")) {
                        mUserSession.logout();
                        startActivity(new Intent(getActivity(), LoginOptionActivity.class));
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rows parsed before the failing key stay in the list and are redrawn.
                    leaveListAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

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
                Map<String, String> mHeaders = new HashMap<String, String>();
                mHeaders.put("Accept", "application/json");
                mHeaders.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return mHeaders;
            }
        };
        getReportRequest.setTag("TAG");
        getReportRequest.setShouldCache(false);
        requestQueue.add(getReportRequest);

    }


    /**
     * Not called: the weekly button loads through GetReportRequest. Every date gets the same green
     * marker whatever its type. The leave's end date is not read, and the strip and the empty-list
     * text are left as they were.
     */
    private void GetReportRequest2(String Type, int Month, int Year, View view) {
        final KProgressHUD progressDialog = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        GetReportRequest getReportRequest = new GetReportRequest(Type, Month, Year, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response1111", response);
                progressDialog.dismiss();
                // As in the main report method, the list and dates are emptied first. The compact
                // calendar's markers are not removed here, so new markers add to those already
                // there.
                leaveModelArrayList.clear();
                mUpcomingDates.clear();
                leaveListAdapter.notifyDataSetChanged();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("ResponseCode").equals("200")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = jsonObject1.getJSONArray("leaves");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            int color;
                            color = Color.parseColor("#39a23b");
                            // Dates use the same millisecond conversion as the main report method.
                            long time = milliseconds(jsonObject2.getString("date"));
                            Log.d("miliSecsDate", " = " + time);
                            Event ev1 = new Event(color, time, jsonObject2.getString("date"));
                            compactCalendarView.addEvent(ev1);
                            mUpcomingDates.add(jsonObject2.getString("date"));

                        }

                        JSONArray jsonArray1 = jsonObject1.getJSONArray("leave_data");

                        for (int i = 0; i < jsonArray1.length(); i++) {

                            JSONObject jsonObject3 = jsonArray1.getJSONObject(i);
                            LeaveModel leaveModel = new LeaveModel();
                            leaveModel.setId(jsonObject3.getString("leave_id"));
                            leaveModel.setTitle(jsonObject3.getString("title"));
                            leaveModel.setStartDate(jsonObject3.getString("start_date"));
                            leaveModel.setType(jsonObject3.getString("type"));

                            leaveModelArrayList.add(leaveModel);

                        }
                        leaveListAdapter.notifyDataSetChanged();

                    } else if (jsonObject.getString("ResponseCode").equals("401")) {
                        mUserSession.logout();
                        startActivity(new Intent(getActivity(), LoginOptionActivity.class));
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    leaveListAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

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
                Map<String, String> mHeaders = new HashMap<String, String>();
                mHeaders.put("Accept", "application/json");
                mHeaders.put("Authorization", "Bearer " + mUserSession.getKeyApitoken());
                return mHeaders;
            }
        };


        getReportRequest.setTag("TAG");
        getReportRequest.setShouldCache(false);
        requestQueue.add(getReportRequest);

    }

    /**
     * Parses a yyyy-MM-dd string in the device's default time zone, giving local midnight of that
     * day in epoch milliseconds. A string that does not parse returns 0, the epoch start, so its
     * marker lands on that instant instead of ending the loop.
     */
    public long milliseconds(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date mDate = sdf.parse(date);
            long timeInMilliseconds = mDate.getTime();
            System.out.println("Date in milli :: " + timeInMilliseconds);
            return timeInMilliseconds;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Builds a fresh HorizontalCalendar into view's calendarView id, seven days on screen,
     * covering the current month. Each call runs the builder again, so the strip reflects
     * mUpcomingDates as it is now.
     */
    public void CallHarizonatalCalander(View view) {
        /* range covers the current month only */
        Calendar startDate = Calendar.getInstance();

        // The range runs from day 1 of today's month to its last day. getActualMaximum gives 30
        // for a 30-day month and 28 or 29 for February.
        startDate.set(Calendar.DAY_OF_MONTH, 1);

        Calendar endDate = Calendar.getInstance();
        endDate.set(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));

        // Today starts out selected.
        Calendar defaultSelectedDate = Calendar.getInstance();


        // The builder needs the parent view and the strip's id, so it must run after onCreateView
        // has inflated the layout.
        HorizontalCalendar horizontalCalendar = new HorizontalCalendar.Builder(view, R.id.calendarView)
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
                .addEvents(new CalendarEventsPredicate() {

                    Random rnd = new Random();

                    @Override
                    public List<CalendarEvent> events(Calendar date) {
                        // Each cell's date is formatted in the same yyyy-MM-dd form as
                        // mUpcomingDates, so plain string equality finds a match. The field is
                        // read on every call to this method.
                        String dateText = DateFormat.format("yyyy-MM-dd", date).toString();
                        List<CalendarEvent> events = new ArrayList<>();

                        rnd.nextInt(6);

                        // mark the dates that have leaves or holidays
                        for (int i = 0; i < mUpcomingDates.size(); i++) {
                            // Each match adds one red marker.
                            if (dateText.equals(mUpcomingDates.get(i))) {
                                events.add(new CalendarEvent(getContext().getResources().getColor(R.color.red), "event" + 12));
                            }
                        }
                        return events;

                    }
                }).build();
        // Selecting a day only shows the date as a toast; no request is made.
        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {

            @Override
            public void onDateSelected(Calendar date, int position) {
                String dateText = DateFormat.format("yyyy-MM-dd", date).toString();
                Toast.makeText(getContext(), "" + dateText, Toast.LENGTH_SHORT).show();
            }

        });

    }


    /****************set language*************************/
    public void setLocale(String lang) {

        // Sets lang on the app resources' configuration, so strings loaded after this come in that
        // language.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every queued or running request and stops the queue, so no reply callback
        // reaches views that no longer exist. The next onCreateView creates a new queue.
        requestQueue.cancelAll(request -> true);
        requestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the replace, so the new instance's own onResume does not
        // reload a second time.
        if (IsAddNewLeaveOpen) {
            IsAddNewLeaveOpen = false;
            // reload the fragment so the leave lists are fetched again
            Schedule schedule = new Schedule();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentLinearHome, schedule)
                    .commit();

        }



        // The saved language is applied on every resume, including right after a reload.
        UserSession mUserSession = new UserSession(getContext());
        String language= mUserSession.getLanguageCode();

        setLocale(language);

    }

}
