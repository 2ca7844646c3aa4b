/*
 * Plain holder with a getter and a setter for each of five string fields, with no checks between
 * them.
 */
package com.zalnenex.humanperform.Model;

/**
 * Holds one leave or holiday entry. The end date stays null when none was set.
 */
public class LeaveModel {
    private String id;
    private String title;
    /**
     * The dates are strings, so their order is not checked here; a start after the end is stored
     * as given.
     */
    private String startDate;
    private String endDate;
    /**
     * Free text; no value is checked or mapped here.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
