// Stand-in for Stripe's Card: the card checks the app runs, and brand / last four digits for the token.
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    public static final String VISA = "Visa";
    public static final String AMERICAN_EXPRESS = "American Express";
    public static final String MASTERCARD = "MasterCard";
    public static final String DISCOVER = "Discover";
    public static final String JCB = "JCB";
    public static final String DINERS_CLUB = "Diners Club";
    public static final String UNKNOWN = "Unknown";

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    /** Four-digit year (27 is read as 2027). */
    public Integer getExpYear() {
        return expYear == null || expYear >= 100 ? expYear : expYear + 2000;
    }

    public String getLast4() {
        return number == null || number.length() < 4 ? null : number.substring(number.length() - 4);
    }

    /** Brand from the number's prefix. */
    public String getBrand() {
        String n = number == null ? "" : number;
        if (n.matches("3[47].*")) return AMERICAN_EXPRESS;
        if (n.matches("(6011|64[4-9]|65).*")) return DISCOVER;
        if (n.matches("35.*")) return JCB;
        if (n.matches("(30[0-5]|36|38|39).*")) return DINERS_CLUB;
        if (n.startsWith("4")) return VISA;
        if (n.matches("(5[1-5]|2[2-7]).*")) return MASTERCARD;
        return UNKNOWN;
    }

    /** 12 to 19 digits passing the Luhn check (15 for American Express, 14 for Diners Club). */
    public boolean validateNumber() {
        if (number == null || !number.matches("\\d{12,19}")) return false;
        String brand = getBrand();
        if (brand.equals(AMERICAN_EXPRESS) && number.length() != 15
                || brand.equals(DINERS_CLUB) && number.length() != 14) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** 4 digits for American Express, 3 for the others. */
    public boolean validateCVC() {
        return cvc != null && cvc.matches(getBrand().equals(AMERICAN_EXPRESS) ? "\\d{4}" : "\\d{3}");
    }

    public boolean validateExpMonth() {
        return expMonth != null && expMonth >= 1 && expMonth <= 12;
    }

    /** The year has not passed. */
    public boolean validateExpYear() {
        return expYear != null && getExpYear() >= Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Every check, and the expiry month has not passed. */
    public boolean validateCard() {
        if (!validateNumber() || !validateCVC() || !validateExpMonth() || !validateExpYear()) return false;
        Calendar now = Calendar.getInstance();
        return getExpYear() > now.get(Calendar.YEAR) || expMonth >= now.get(Calendar.MONTH) + 1;
    }
}
