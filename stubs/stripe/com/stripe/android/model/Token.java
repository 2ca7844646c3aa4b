/*
 * Replacement written for this project. It stands in for the Stripe Android library's Token
 * model (com.stripe.android.model) and is not that library's code.
 */
package com.stripe.android.model;

public class Token {

    private final String mId;

    public Token(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
