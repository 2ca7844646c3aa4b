package com.zalnenex.humanperform.Model;

/**
 * Holds one saved card as shown in the payment list: masked number and CVV, expiry month and year
 * as strings, and the ids of the card and its user.
 */
public class CardModel {
    private String card_name;
    private String card_number;
    private String cvv;
    private String expiry_month;
    private String expiry_year;
    private String user_card_id;
    private String user_id;

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getExpiry_month() {
        return expiry_month;
    }

    public void setExpiry_month(String expiry_month) {
        this.expiry_month = expiry_month;
    }

    public String getExpiry_year() {
        return expiry_year;
    }

    public void setExpiry_year(String expiry_year) {
        this.expiry_year = expiry_year;
    }

    public String getUser_card_id() {
        return user_card_id;
    }

    public void setUser_card_id(String user_card_id) {
        this.user_card_id = user_card_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
