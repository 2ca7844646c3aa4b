/*
 * Replacement written for this project. It stands in for the HorizontalCalendar library's
 * CalendarEvent model (devs.mulham.horizontalcalendar.model) and is not that library's code.
 */
package devs.mulham.horizontalcalendar.model;

public class CalendarEvent {

    private final int mColor;
    private final String mDescription;

    public CalendarEvent(int color, String description) {
        mColor = color;
        mDescription = description;
    }

    public int getColor() {
        return mColor;
    }

    public String getDescription() {
        return mDescription;
    }
}
