package com.zalnenex.humanperform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnenex.humanperform.Activity.ActiveServicesTimeSlotNew;
import com.zalnenex.humanperform.Activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;

public class HomeTest extends BackendTestBase {

    /** Home, opened from the launcher's main screen, once today's bookings have landed. */
    private MainActivity home() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !chips(main).isEmpty());
        return main;
    }

    /** Every booked person shown on Home, as "slot: name" lines. */
    private static String chips(MainActivity main) {
        StringBuilder all = new StringBuilder();
        RecyclerView sessions = main.findViewById(R.id.recSession);
        layout(sessions);
        for (int s = 0; s < sessions.getChildCount(); s++) {
            RecyclerView slots = sessions.getChildAt(s).findViewById(R.id.recBookings);
            for (int t = 0; t < slots.getChildCount(); t++) {
                RecyclerView people = slots.getChildAt(t).findViewById(R.id.recPeoplesName);
                for (int p = 0; p < people.getChildCount(); p++) {
                    all.append(((TextView) slots.getChildAt(t).findViewById(R.id.timeSlot)).getText()).append(": ")
                            .append(((TextView) people.getChildAt(p).findViewById(R.id.user_name)).getText()).append('\n');
                }
            }
        }
        return all.toString();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** Taps the person at this session, slot and place, and answers the dialog it opens. */
    private static Dialog tapPerson(MainActivity main, int session, int slot, int person) {
        RecyclerView sessions = main.findViewById(R.id.recSession);
        layout(sessions);
        RecyclerView slots = sessions.getChildAt(session).findViewById(R.id.recBookings);
        ((RecyclerView) slots.getChildAt(slot).findViewById(R.id.recPeoplesName)).getChildAt(person).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps this day in a week strip and waits for the load that it starts. */
    private void tapDay(View strip, LocalDate day) throws Exception {
        layout(strip);
        strip.findViewWithTag(day.toString()).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }

    /** The first weekday after today that the week strips show. */
    private static LocalDate nextWorkday() {
        LocalDate day = LocalDate.now().plusDays(1);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) day = day.plusDays(1);
        return day;
    }

    /** From Home: Carlos's booking (today, 09:00) → Modify / postpone → the slot screen on nextWorkday(), loaded. */
    private ActiveServicesTimeSlotNew modifyCarlos(MainActivity main) throws Exception {
        tapPerson(main, 0, 1, 0).findViewById(R.id.btnModifyPostpone).performClick();
        ActiveServicesTimeSlotNew slots = started(main, ActiveServicesTimeSlotNew.class);
        waitUntil(() -> ((TextView) slots.findViewById(R.id.customer_name)).getText().length() > 0);
        slots.findViewById(R.id.start_date).performClick();
        tapDay(ShadowDialog.getLatestDialog().findViewById(R.id.calendarView), nextWorkday());
        return slots;
    }

    @Test
    public void modifyMovesTheBookingToTheChosenDayAndSlot() throws Exception {
        MainActivity main = home();
        ActiveServicesTimeSlotNew slots = modifyCarlos(main);
        assertEquals("Single training session", ((TextView) slots.findViewById(R.id.title)).getText().toString());
        assertEquals("Personal training", ((TextView) slots.findViewById(R.id.service_name)).getText().toString());
        assertEquals("Carlos Ruiz", ((TextView) slots.findViewById(R.id.customer_name)).getText().toString());
        RecyclerView grid = slots.findViewById(R.id.recListtimeslot);
        layout(grid);
        grid.getChildAt(0).performClick();
        slots.findViewById(R.id.book).performClick();
        waitForToast("Booking modified.");
        JSONObject booking = backend.find("bookings", "booking_id", "81");
        assertEquals(nextWorkday() + " 501", booking.getString("date") + " " + booking.getString("session_timeslot_id"));

        MainActivity back = started(slots, MainActivity.class);
        waitUntil(() -> !chips(back).isEmpty());
        tapDay(back.findViewById(R.id.calendarView), nextWorkday());
        assertEquals(true, chips(back).contains("08:00 - 09:00: Carlos Ruiz"));
    }

    @Test
    public void bookingWithoutASlotAsksForOne() throws Exception {
        ActiveServicesTimeSlotNew slots = modifyCarlos(home());
        slots.findViewById(R.id.book).performClick();
        assertEquals(slots.getString(R.string.timeSlotmissing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSlotThatFilledUpMeanwhileIsRefused() throws Exception {
        ActiveServicesTimeSlotNew slots = modifyCarlos(home());
        RecyclerView grid = slots.findViewById(R.id.recListtimeslot);
        layout(grid);
        grid.getChildAt(0).performClick();
        for (int i = 0; i < 4; i++) {
            backend.table("bookings").put(new JSONObject(backend.find("bookings", "booking_id", "82").toString())
                    .put("booking_id", "9" + i).put("session_timeslot_id", "501").put("date", nextWorkday().toString()));
        }
        slots.findViewById(R.id.book).performClick();
        waitForToast("This time slot is full.");
        assertEquals(LocalDate.now().toString(), backend.find("bookings", "booking_id", "81").getString("date"));
    }
}
