/*
 * Replacement written for this project. It stands in for the Stripe Android library's Stripe
 * class (com.stripe.android) and is not that library's code. It does not reach any payment
 * service: createToken answers with an error unless a test has set tokenIssuer.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    public static final String NOT_AVAILABLE_MESSAGE = "Card payments are not available";

    /** Hands back a token for a card. Used only when a test sets {@link #tokenIssuer}. */
    public interface TokenIssuer {
        /**
         * Returns the token for the card, or null to answer with the "not available" error. A
         * thrown exception is passed to the callback's onError.
         */
        Token issueToken(Card card, String publishableKey) throws Exception;
    }

    /**
     * Null in the app, so every createToken call ends in onError. Only tests set it, and they
     * reset it to null afterwards.
     */
    public static volatile TokenIssuer tokenIssuer;

    private final String mPublishableKey;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
        mPublishableKey = publishableKey;
    }

    /** Answers on the main thread, after this call has returned. */
    public void createToken(final Card card, final TokenCallback callback) {
        final TokenIssuer issuer = tokenIssuer;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (issuer == null) {
                    callback.onError(new Exception(NOT_AVAILABLE_MESSAGE));
                    return;
                }
                Token token;
                try {
                    token = issuer.issueToken(card, mPublishableKey);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                if (token == null) {
                    callback.onError(new Exception(NOT_AVAILABLE_MESSAGE));
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }
}
