/*
 * Plain holder with a getter and a setter for each of six string fields. Nothing is parsed or
 * checked, so each value stays exactly as it was set, and an unset field reads as null.
 */
package com.zalnenex.humanperform.Model;

/**
 * Holds one product a customer has, with its services and dates as strings.
 */
public class CustomerServicesModel {
    /**
     * Kept as one string; any splitting into separate services is left to the reader.
     */
    private String services;
    private String product_name;
    private String product_image;
    private String start_date;
    private String expiry_date;
    /**
     * Kept apart from start_date and expiry_date and stored as given, with no date or time
     * parsing.
     */
    private String time;

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
