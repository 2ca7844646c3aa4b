/*
 * Plain holder with a getter and a setter for each of three strings, each null until set.
 */
package com.zalnenex.humanperform.Model;

/**
 * Holds one notification: its title, its date-time text and a picture address.
 */
public class NotificatioModel {
    private String title;
    private String datetime;
    /**
     * Stored as given and not checked here.
     */
    private String profile_pic;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }
}
