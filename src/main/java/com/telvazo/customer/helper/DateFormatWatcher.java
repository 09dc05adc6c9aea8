package com.telvazo.customer.helper;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a card expiry field as MM/YY: at most four digits, a '/' after the month.
 */
public class DateFormatWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 4) digits = digits.substring(0, 4);
        // The '/' is added only once a year digit follows, so it can be deleted.
        String text = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        if (!text.equals(s.toString())) s.replace(0, s.length(), text);
    }
}
