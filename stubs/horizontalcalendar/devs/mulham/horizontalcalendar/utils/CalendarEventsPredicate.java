/*
 * Replacement written for this project. It stands in for the HorizontalCalendar library's
 * CalendarEventsPredicate (devs.mulham.horizontalcalendar.utils) and is not that library's code.
 */
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;
import java.util.List;

import devs.mulham.horizontalcalendar.model.CalendarEvent;

public interface CalendarEventsPredicate {

    /** The events of one day, each drawn as a dot under the date. May return null or an empty list. */
    List<CalendarEvent> events(Calendar date);
}
