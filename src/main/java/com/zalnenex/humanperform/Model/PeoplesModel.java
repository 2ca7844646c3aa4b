/*
 * Plain holder for one booked person, with about two dozen string fields, each null until set. It
 * keeps the booking, customer, product, price and payment details of that person in the slot side
 * by side. No field is checked, converted or derived from another, so values stay exactly as the
 * caller set them.
 */
package com.zalnenex.humanperform.Model;

/**
 * Holds one booked person of a time slot, with the booking, product and payment values as strings.
 */
public class PeoplesModel {
    /**
     * booking_id and active_bookingId are separate fields; setting one does not change the other.
     */
    private String booking_id;
    private String session_timeslot_id;
    private String user_name;
    private String services;
    private String email;
    private String phoneNo;
    private String active_bookingId;
    /**
     * servicesId and services are stored apart: one id text and one display text, neither derived
     * from the other.
     */
    private String servicesId;
    private String customer_id;
    private String group_id;
    private String coach_id;
    private String product_id;
    private String start_date;
    /**
     * amount, discount and total_amount are independent strings; total_amount is not computed from
     * the other two here.
     */
    private String amount;
    private String discount;
    private String total_amount;
    private String coupon_id;
    /**
     * status and payment_status are independent strings; this class does not relate them.
     */
    private String status;
    private String payment_status;
    private String payment_method;
    private String product_name;
    private String days;
    /**
     * price and sell_price are separate values, and neither is parsed.
     */
    private String price;
    private String sell_price;
    private String description;
    /**
     * profileImage and product_image are separate picture values, one for the person and one for
     * the product.
     */
    private String profileImage;
    private String product_image;

    public String getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public void setSession_timeslot_id(String session_timeslot_id) {
        this.session_timeslot_id = session_timeslot_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getActive_bookingId() {
        return active_bookingId;
    }

    public void setActive_bookingId(String active_bookingId) {
        this.active_bookingId = active_bookingId;
    }

    public String getServicesId() {
        return servicesId;
    }

    public void setServicesId(String servicesId) {
        this.servicesId = servicesId;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setCoach_id(String coach_id) {
        this.coach_id = coach_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSell_price(String sell_price) {
        this.sell_price = sell_price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }
}
