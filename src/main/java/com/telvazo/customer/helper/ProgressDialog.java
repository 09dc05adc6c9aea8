package com.telvazo.customer.helper;

import android.content.Context;

/**
 * The loader BaseFragment's custom progress methods show; it looks like ProgressHUD.
 */
public class ProgressDialog extends ProgressHUD {

    public ProgressDialog(Context context, boolean cancelable, String message) {
        super(context, cancelable, message);
    }

    public static ProgressDialog show(Context context, boolean cancelable, String message) {
        ProgressDialog dialog = new ProgressDialog(context, cancelable, message);
        dialog.show();
        return dialog;
    }
}
