/*
 * Serializable holder for one promo code with every value stored as text. discount and
 * max_discount can be read only through getDiscount(boolean) and getMax_discount(boolean), which
 * pass the stored text through number() for display. The caller picks the format on each call,
 * true for a money amount and false for a percentage, so one stored value can be shown either way.
 * Most other fields have setters only.
 */
package com.telvazo.customer.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/** One promo code of the list. */
public class PromoCodeBean implements Serializable {
    String id;
    String code_type;
    String code;
    String title;
    String discount_type;
    String discount;
    String max_discount;
    String limit_per_user;
    String usage_limit;
    String start_date;
    String end_date;
    String term_condition;
    String status;
    String created_at;
    String updated_at;
    String used_count;
    boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Example: with discount "10.5", getDiscount(true) returns "10.50" and getDiscount(false)
     * returns "10.5".
     */
    public String getDiscount(boolean amount) {
        return number(discount, amount);
    }

    /**
     * Formatted the same way as discount; an unset max_discount comes back as null.
     */
    public String getMax_discount(boolean amount) {
        return number(max_discount, amount);
    }

    /** amount: money with two decimals; otherwise a percentage without trailing zeros. */
    static String number(String value, boolean amount) {
        try {
            // The trim is needed because the BigDecimal constructor rejects surrounding spaces; "
            // 5 " parses as 5.
            BigDecimal d = new BigDecimal(value.trim());
            // Example: "12.345" with amount gives "12.35" (HALF_UP), and "20.00" without amount
            // gives "20". toPlainString keeps 100, which stripTrailingZeros turns into 1E+2,
            // printing as "100".
            return (amount ? d.setScale(2, RoundingMode.HALF_UP) : d.stripTrailingZeros()).toPlainString();
        } catch (Exception e) {
            // Null input (trim throws NullPointerException) or non-numeric text such as "abc" is
            // returned unchanged, so the raw value is shown instead of crashing.
            return value;
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode_type(String code_type) {
        this.code_type = code_type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setMax_discount(String max_discount) {
        this.max_discount = max_discount;
    }

    public void setLimit_per_user(String limit_per_user) {
        this.limit_per_user = limit_per_user;
    }

    public void setUsage_limit(String usage_limit) {
        this.usage_limit = usage_limit;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setTerm_condition(String term_condition) {
        this.term_condition = term_condition;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUsed_count(String used_count) {
        this.used_count = used_count;
    }
}
