/*
 * Shows plain or themed toasts built on the application context. Themed toasts are kept in one
 * shared field, so each new themed toast cancels the previous one first. Plain toasts from show
 * are not tracked and can stack.
 */
package com.telvazo.customer.utils;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;

public class Toaster {
	/**
	 * The last themed toast shown; hideThemeToast cancels it and showThemToast overwrites it.
	 */
	static Toast currentToast;

	private static Toast makeToast(String message, int toastDuration) {
		return Toast.makeText(TaxiappApplication.getInstance(), message,
				toastDuration);
	}

	private static Toast makeThemeToast(String message, int toastDuration) {
		Toast toast = Toast.makeText(TaxiappApplication.getInstance(), message, toastDuration);

		// Text toasts of apps targeting API 30+ have no view; they show unthemed.
		View view = toast.getView();
		if (view == null) return toast;

		TextView text = (TextView) view.findViewById(android.R.id.message);
		text.setTextColor(ResourceUtils.getColor(R.color.white));
		text.setGravity(Gravity.CENTER);
		// The font path comes from a string resource, and the font is loaded from assets each time
		// a themed toast is made.
		text.setTypeface(Typeface.createFromAsset(TaxiappApplication.getInstance().getAssets(), ResourceUtils.getString(R.string.font_regular)));
		view.setBackgroundResource(R.drawable.custom_toast);
		return toast;
	}

	public static void showThemToast(String message, int toastDuration) {
		try {
			hideThemeToast();
			currentToast = makeThemeToast(message, toastDuration);
			currentToast.show();
		}catch (Exception e){
			ExceptionHandler.printStackTrace(e);
		}
	}

	public static void hideThemeToast() {
		try{
			if (currentToast != null) {
				currentToast.cancel();
			}
		}catch (Exception e){
			ExceptionHandler.printStackTrace(e);
		}

	}

	/**
	 * Not stored in currentToast, so hideThemeToast cannot cancel it.
	 */
	public static void show(String message, int toastDuration) {
		makeToast(message, toastDuration).show();
	}
}
