package com.zalnenex.humanperform.Model;

/**
 * Holds one day of weekly availability with its start and end time as strings.
 */
public class ScheduleModel {
    private String day;
    private String start;
    private String end;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
