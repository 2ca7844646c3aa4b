/*
 * Replacement written for this project. It stands in for the HorizontalCalendar library's
 * HorizontalCalendarListener (devs.mulham.horizontalcalendar.utils) and is not that library's
 * code.
 */
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

public abstract class HorizontalCalendarListener {

    /**
     * Called when the user taps a date, including the one already selected. Not called for the
     * default selection made by the builder.
     *
     * @param date     the tapped day, at midnight in the default time zone
     * @param position the day's index in the range, 0 for the range's first day
     */
    public abstract void onDateSelected(Calendar date, int position);
}
