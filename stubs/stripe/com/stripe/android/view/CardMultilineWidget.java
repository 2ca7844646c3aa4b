/*
 * Replacement written for this project. It stands in for the Stripe Android library's
 * CardMultilineWidget (com.stripe.android.view) and is not that library's code. It is a plain
 * form of three fields: card number, expiry (MM/YY) and CVC.
 */
package com.stripe.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The three fields carry the tags "card_number", "card_expiry" and "card_cvc", so they can be
 * found with findViewWithTag.
 */
public class CardMultilineWidget extends LinearLayout {

    private static final Pattern EXPIRY = Pattern.compile("(\\d{2})/(\\d{2})");

    private EditText mNumberField;
    private EditText mExpiryField;
    private EditText mCvcField;

    public CardMultilineWidget(Context context) {
        super(context);
        init(context);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        mNumberField = new EditText(context);
        mNumberField.setTag("card_number");
        mNumberField.setHint("Card number");
        mNumberField.setSingleLine(true);
        mNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
        mNumberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        addView(mNumberField, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);

        mExpiryField = new EditText(context);
        mExpiryField.setTag("card_expiry");
        mExpiryField.setHint("MM/YY");
        mExpiryField.setSingleLine(true);
        mExpiryField.setKeyListener(DigitsKeyListener.getInstance("0123456789/"));
        mExpiryField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mExpiryField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        mExpiryField.addTextChangedListener(new ExpirySlashWatcher());
        LayoutParams expiryParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        expiryParams.rightMargin = dp(8);
        row.addView(mExpiryField, expiryParams);

        mCvcField = new EditText(context);
        mCvcField.setTag("card_cvc");
        mCvcField.setHint("CVC");
        mCvcField.setSingleLine(true);
        mCvcField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mCvcField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        row.addView(mCvcField, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns the entered card, or null while the input is incomplete: fewer than 13 digits in the
     * number, an expiry not in MM/YY form, or fewer than 3 digits in the CVC. The returned card is
     * not checked further; see {@link Card#validateCard()}.
     */
    public Card getCard() {
        String number = mNumberField.getText().toString().replaceAll("\\s", "");
        if (number.length() < 13 || !number.matches("\\d+")) {
            return null;
        }
        Matcher expiry = EXPIRY.matcher(mExpiryField.getText().toString().trim());
        if (!expiry.matches()) {
            return null;
        }
        String cvc = mCvcField.getText().toString().trim();
        if (!cvc.matches("\\d{3,4}")) {
            return null;
        }
        int month = Integer.parseInt(expiry.group(1));
        int year = 2000 + Integer.parseInt(expiry.group(2));
        return new Card(number, month, year, cvc);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /** Puts the slash after the two month digits when digits are typed without it. */
    private static class ExpirySlashWatcher implements TextWatcher {

        private boolean mInserted;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mInserted = count > before;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!mInserted) {
                return;
            }
            mInserted = false;
            String text = s.toString();
            if (text.matches("\\d{2}")) {
                s.append('/');
            } else if (text.matches("\\d{3,4}")) {
                s.insert(2, "/");
            }
        }
    }
}
