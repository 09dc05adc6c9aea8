/*
 * Rebuilds the field after every edit from its digits alone, so typed or pasted dashes and spaces
 * are dropped and a dash is put back after every fourth digit.
 */
package com.telvazo.customer.helper;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a card number field in groups of four digits joined by '-' ("4111-1111-1").
 */
public class FourDigitCardFormatWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^0-9]", "");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A dash goes before index 4, 8, 12 and so on, so "411111" becomes "4111-11"; no
            // length limit applies.
            if (i > 0 && i % 4 == 0) text.append('-');
            text.append(digits.charAt(i));
        }
        // replace fires this watcher again; the equality check ends that second pass and stops a
        // loop.
        if (!text.toString().equals(s.toString())) s.replace(0, s.length(), text);
    }
}
