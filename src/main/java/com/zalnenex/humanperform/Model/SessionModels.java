package com.zalnenex.humanperform.Model;

import java.util.ArrayList;

/**
 * Holds one session of a day: its name, start and end time, and its time slots with their bookings.
 * The list is stored and returned by reference.
 */
public class SessionModels {
    private String session_name;
    private String start_time;
    private String end_time;
    private ArrayList<BookingModels> bookingModelsArrayList;

    public String getSession_name() {
        return session_name;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public ArrayList<BookingModels> getBookingModelsArrayList() {
        return bookingModelsArrayList;
    }

    public void setBookingModelsArrayList(ArrayList<BookingModels> bookingModelsArrayList) {
        this.bookingModelsArrayList = bookingModelsArrayList;
    }
}
