/*
 * Plain holder with a getter and a setter for each of five string fields. No conversion or
 * checking is done, and an unset field reads as null.
 */
package com.zalnenex.humanperform.Model;

/**
 * Holds the payment state of one product of a customer. All values are strings.
 */
public class CutomersPaymentStatus {
    private String services;
    private String product_name;
    /**
     * Stored as given; this class does not interpret the status or the method.
     */
    private String payment_status;
    private String payment_method;
    /**
     * A string, so a caller that needs to add or compare prices has to parse it first.
     */
    private String price;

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

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
