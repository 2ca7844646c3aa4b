/*
 * Replacement written for this project. It stands in for the Stripe Android library's Card
 * model (com.stripe.android.model) and is not that library's code.
 */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    private final String mNumber;
    private final Integer mExpMonth;
    private final Integer mExpYear;
    private final String mCvc;

    /**
     * @param number   card number; spaces and dashes are dropped
     * @param expMonth month 1-12
     * @param expYear  four-digit year (a two-digit year is read as 20YY)
     * @param cvc      security code
     */
    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        mNumber = number == null ? null : number.replaceAll("[\\s-]", "");
        mExpMonth = expMonth;
        mExpYear = expYear != null && expYear >= 0 && expYear < 100 ? 2000 + expYear : expYear;
        mCvc = cvc == null ? null : cvc.trim();
    }

    public String getNumber() {
        return mNumber;
    }

    public Integer getExpMonth() {
        return mExpMonth;
    }

    public Integer getExpYear() {
        return mExpYear;
    }

    public String getCvc() {
        return mCvc;
    }

    /**
     * True when the number has 13 to 19 digits and passes the Luhn check, the expiry month is
     * 1-12 and not before the current month, and the CVC has 3 or 4 digits.
     */
    public boolean validateCard() {
        return isValidNumber(mNumber) && isValidExpiry(mExpMonth, mExpYear) && isValidCvc(mCvc);
    }

    private static boolean isValidNumber(String number) {
        if (number == null || number.length() < 13 || number.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            int digit = c - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    private static boolean isValidExpiry(Integer month, Integer year) {
        if (month == null || year == null || month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year > currentYear || (year == currentYear && month >= currentMonth);
    }

    private static boolean isValidCvc(String cvc) {
        return cvc != null && cvc.matches("\\d{3,4}");
    }
}
