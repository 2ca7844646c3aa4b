package com.zalnenex.humanperform.Model;

import java.util.ArrayList;

/**
 * Holds the weekly availability days of one session. The list is stored and returned by reference.
 */
public class ScheduleSlotModel {
    private ArrayList<ScheduleModel> scheduleModels;

    public ArrayList<ScheduleModel> getScheduleModels() {
        return scheduleModels;
    }

    public void setScheduleModels(ArrayList<ScheduleModel> scheduleModels) {
        this.scheduleModels = scheduleModels;
    }
}
