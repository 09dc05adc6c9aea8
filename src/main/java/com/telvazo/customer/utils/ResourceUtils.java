/*
 * Static helpers that read strings, drawables, colors and dimensions, convert between dp and
 * pixels, and tint rating-bar stars. Most lookups go through the application instance, so they
 * need no Activity but only work once that instance exists.
 */
package com.telvazo.customer.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.RatingBar;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.telvazo.customer.TaxiappApplication;

public class ResourceUtils {

	public static String getString(@StringRes int resourceId) {
		return TaxiappApplication.getInstance().getString(resourceId);
	}

	public static Drawable getDrawable(@DrawableRes int resourceId) {
		return TaxiappApplication.getInstance().getResources().getDrawable(resourceId);
	}

	public static int getColor(@ColorRes int resourceId) {
		return TaxiappApplication.getInstance().getResources().getColor(resourceId);
	}

	public static int getDimen(Context activity, @DimenRes int resourceId) {
		return (int) activity.getResources().getDimension(resourceId);
	}

	/**
	 * Uses the system display density and truncates the result: at density 2.625, 10dp gives 26.25
	 * and returns 26 pixels.
	 */
	public static int dpToPx(int dp){
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int pxToDp(int px){
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Expects the progress drawable to be a LayerDrawable with at least three layers; layer 0
	 * takes emptyColor, and layers 1 and 2 take fillColor.
	 */
	public static void changeRatingbarColor(RatingBar ratingBar, int fillColor, int emptyColor) {
	    LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
	    stars.getDrawable(0).setColorFilter(emptyColor, PorterDuff.Mode.SRC_ATOP); // for empty stars
	    stars.getDrawable(1).setColorFilter(fillColor, PorterDuff.Mode.SRC_ATOP); // for partial filled stars
	    stars.getDrawable(2).setColorFilter(fillColor, PorterDuff.Mode.SRC_ATOP); // for filled stars
	}
}
