/*
 * Shows a full-screen rating dialog for a ride, with pickup and drop-off addresses, the driver's
 * photo and name, and a star bar whose value is labelled in words. The caller supplies the ride
 * and a listener. The listener hears back through onSubmit with the chosen rating, and through
 * onDismiss whenever the dialog closes. onCreateDialog builds the window first, then onCreateView
 * fills it through initDialog, or closes it at once when no ride was given. showProgressDialog and
 * hideProgressDialog share a single progress HUD held in a field.
 */
package com.telvazo.customer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.RideDataBean;
import com.telvazo.customer.helper.ProgressHUD;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ImageUtils;
import com.telvazo.customer.utils.ResourceUtils;

/**
 * setRideData() must be called before the view is created; without a ride the dialog closes at
 * once. setListener() must be called before Submit is tapped.
 */
@SuppressLint("ValidFragment")
public class ReviewRatingDialogFragment extends DialogFragment {
    private static final String TAG = "ReviewRatingDialogFragment";


    /**
     * Shared by the submit button and onDismiss; it stays null unless setListener is called.
     */
    ReviewRatingDialogListener locationSearchDialogListener;
    TextView tv_user_name, tv_rating_status, pickupAddressTextView, dropupAddressTextView;
    RelativeLayout relative_toolbarleft, relative_submit;
    RideDataBean rideDataBean;
    ImageView imageview_user;
    RatingBar user_rating;
    String from;
    /**
     * Kept between calls so hideProgressDialog can close the HUD that showProgressDialog opened.
     */
    ProgressHUD pDialog;

    /**
     * Used only when the system restores a dialog that was showing, after rotation or process
     * death. That copy has lost its ride and listener, so onCreateView closes it at once.
     */
    public ReviewRatingDialogFragment() {
    }

    public ReviewRatingDialogFragment(String from) {
        this.from = from;
    }

    public void setListener(ReviewRatingDialogListener locationSearchDialogListener) {
        this.locationSearchDialogListener = locationSearchDialogListener;

    }

    public void setRideData(RideDataBean rideDataBean) {
        this.rideDataBean = rideDataBean;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_review_rating, container, false);
        // getDialog() is already set here because DialogFragment calls onCreateDialog before
        // onCreateView.
        getDialog().setTitle("");
        // Allowing state loss lets the close go through even when this runs while the system is
        // restoring saved state.
        if (rideDataBean == null)
            dismissAllowingStateLoss();
        else
            initDialog(v);
        return v;
    }


    public void initDialog(View v) {
        relative_toolbarleft = (RelativeLayout) v.findViewById(R.id.relative_toolbarleft);
        relative_submit = (RelativeLayout) v.findViewById(R.id.relative_submit);
        pickupAddressTextView = (TextView) v.findViewById(R.id.pickupAddressTextView);
        dropupAddressTextView = (TextView) v.findViewById(R.id.dropupAddressTextView);
        tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
        tv_rating_status = (TextView) v.findViewById(R.id.tv_rating_status);
        imageview_user = (ImageView) v.findViewById(R.id.imageview_user);
        user_rating = (RatingBar) v.findViewById(R.id.user_rating);
        pickupAddressTextView.setText(rideDataBean.getPick_up_address() + "");
        dropupAddressTextView.setText(rideDataBean.getDrop_off_address() + "");

        // Without a photo, the image view keeps the image its layout gives it.
        if (rideDataBean.getDriver_photo() != null)
            ImageUtils.showImage(getActivity(), rideDataBean.getDriver_photo(), imageview_user, R.mipmap.user_pic, -1, true);


        tv_user_name.setText(CommonUtils.wordFirstCap(rideDataBean.getDriver_name()));

        user_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Ratings below one star are not allowed; the reset triggers this listener again
                if (rating < 1.0f) {
                    ratingBar.setRating(1.0f);
                    return;
                }

                // Only exact whole values are matched, and anything not listed falls to Poor. For
                // example, a tap that yields 0 is reset to 1 above, re-enters this listener, and
                // then shows Poor.
                if (rating == 4) {
                   tv_rating_status.setText("Good");
                } else if (rating == 2 || rating == 3) {
                   tv_rating_status.setText("Average");
                } else if (rating == 5) {
                   tv_rating_status.setText("Excellent");
                }  else  tv_rating_status.setText("Poor");

            }
        });


        relative_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bar's current value; the dialog is not closed here.
                ReviewRatingDialogFragment.this.locationSearchDialogListener.onSubmit(user_rating.getRating());
            }
        });


        relative_toolbarleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() leads to onDismiss below, so the listener also hears about a back tap.
                ReviewRatingDialogFragment.this.dismiss();
            }
        });

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A blank placeholder; DialogFragment puts the view returned by onCreateView into the
        // dialog as its content.
        RelativeLayout rl = new RelativeLayout(getActivity());
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(rl);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.gray_very_light)));
        // Stretches the window to the full screen behind a light gray background.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {

        // The null check lets a restored copy, which has no listener, close quietly.
        if (locationSearchDialogListener != null)

            locationSearchDialogListener.onDismiss();

        super.onDismiss(dialog);
    }


    public interface ReviewRatingDialogListener {

        void onCretaeDialog();

        /**
         * Receives the bar's value at the moment Submit is tapped; after any user change that
         * value is at least 1.
         */
        void onSubmit(float rating);

        void onDismiss();
    }

    public void showProgressDialog(Context context, String message) {
        // Keeps one HUD at a time: a second call while one is showing does nothing, and the first
        // message stays.
        if (pDialog != null && pDialog.isShowing()) {
            return;
        }

        try {

            pDialog = ProgressHUD.show(context, false, message);
            // Calls show() only when ProgressHUD.show returned a HUD that is not yet visible.
            if (pDialog != null && !pDialog.isShowing())
                pDialog.show();

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void hideProgressDialog(Context context) {
        try {
            // The field is not cleared, so a later showProgressDialog finds a HUD that is not
            // showing and creates a new one.
            if (pDialog != null) {
                if (pDialog.isShowing())
                    pDialog.dismiss();

                // dismiss() runs again only if the dialog still reports showing.
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

}
