/*
 * Replacement written for this project. It stands in for the Stripe Android library's
 * TokenCallback (com.stripe.android) and is not that library's code.
 */
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {

    void onError(Exception error);

    void onSuccess(Token token);
}
