package com.telvazo.customer.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's modal loader: a spinner with an optional message on a dark box.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context, boolean cancelable, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(0xCC000000);
        box.addView(new ProgressBar(context));
        if (message != null && !message.trim().isEmpty()) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            box.addView(text);
        }
        setContentView(box);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(cancelable);
    }

    /**
     * Creates the loader and shows it.
     */
    public static ProgressHUD show(Context context, boolean cancelable, String message) {
        ProgressHUD dialog = new ProgressHUD(context, cancelable, message);
        dialog.show();
        return dialog;
    }
}
