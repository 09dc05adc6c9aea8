// Stand-in for hbb20's CountryCodePicker: shows the chosen country's dialling code; its dialog lists libphonenumber's regions.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends LinearLayout {
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private final TextView textView;
    private String nameCode;
    private boolean dialogEnabled = true;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(context);
        addView(textView);
        // The device's country when it has a dialling code, else US.
        String region = Locale.getDefault().getCountry();
        setCountryForNameCode(util.getSupportedRegions().contains(region) ? region : "US");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectCodeDialog();
            }
        });
    }

    public String getSelectedCountryNameCode() {
        return nameCode;
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + util.getCountryCodeForRegion(nameCode);
    }

    /** Selects the region ("IN", "us"...); unknown codes leave the selection as it is. */
    public void setCountryForNameCode(String code) {
        if (code == null || !util.getSupportedRegions().contains(code.toUpperCase(Locale.ROOT))) return;
        nameCode = code.toUpperCase(Locale.ROOT);
        textView.setText(nameCode + " " + getSelectedCountryCodeWithPlus());
    }

    public void setDialogEnable(boolean enable) {
        dialogEnabled = enable;
    }

    /** Lists every region by name with its code; picking one selects it. */
    public void showSelectCodeDialog() {
        if (!dialogEnabled) return;
        final List<String> codes = new ArrayList<>(util.getSupportedRegions());
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return name(a).compareToIgnoreCase(name(b));
            }
        });
        String[] items = new String[codes.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = name(codes.get(i)) + " (+" + util.getCountryCodeForRegion(codes.get(i)) + ")";
        }
        new AlertDialog.Builder(getContext()).setTitle("Select country")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCountryForNameCode(codes.get(which));
                    }
                }).show();
    }

    private static String name(String region) {
        return new Locale("", region).getDisplayCountry();
    }
}
