/*
 * Loads and shows the details of one ride, then offers the actions that fit its status: cancel,
 * rate the driver, chat, and a fare breakdown. onCreateView binds the views, sets up the toolbar
 * and starts an asynchronous fetch through RideDetailApi using the stored access token and rideId.
 * The success callback replaces rideDataBean and calls showDataOnView, which fills the views and
 * shows or hides the cancel, rating, chat and fare-info controls. Every click handler then reads
 * that shared rideDataBean, so the actions act on the most recently fetched ride. initview must
 * run before setToolBar and before any fetch result arrives, because both touch views it binds.
 */
package com.telvazo.customer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvazo.customer.R;
import com.telvazo.customer.activities.ChatActivity;
import com.telvazo.customer.activities.FareBreakDetailActivity;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.beans.RideDataBean;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.CancelCustomerRideApi;
import com.telvazo.customer.presenter.webapi.DriverReviewRatingApi;
import com.telvazo.customer.presenter.webapi.RideDetailApi;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.DialogUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ImageUtils;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.util.HashMap;
import java.util.Map;

/**
 * The two constructors that take arguments store their values only in fields. When Android
 * recreates this fragment, it uses the no-argument constructor, so rideDataBean and from come
 * back empty. rideId is kept in the saved instance state.
 */
@SuppressLint("ValidFragment")
public class RideDetailFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * View fields are bound once in initview and written in showDataOnView each time a fetch
     * succeeds.
     */
    TextView tvPickupAddress, tvDropoffAddress, tvDriverName, tvDriverAddress,
            tvPaymentMode;
    TextView tvPassengerCapacity, tvDistance, tvTime, tvFare;
    ImageView ivPassengerCar;
    LinearLayout linearDriver;
    /**
     * Taken from getActivity in onCreateView; used for back navigation after cancelling and for
     * registering this fragment in onStart.
     */
    HomeActivity homeActivity;
    RelativeLayout relativeCancel;
    RelativeLayout relativeRating;
    TextView tvDriverDescription, tvMakeModel;
    /**
     * Set by the bean constructor or by a successful detail fetch, and read by every action; the
     * fare-info click is the one handler that checks it for null.
     */
    RideDataBean rideDataBean;
    /**
     * Rebuilt on each call of openoptionsDialog, so the field always points at the latest dialog,
     * which is the one its buttons dismiss.
     */
    Dialog optionsDialog;
    /**
     * Id sent to RideDetailApi; it comes from a constructor or from the saved state key "ride_id".
     */
    String rideId;
    LinearLayout linear_booking_time, linear_booking_date;
    TextView tv_booking_time, tv_booking_date;
    RelativeLayout relative_call;
    int from;
    ImageView imageFareInfo;
    LinearLayout linearFareInfo;

    public RideDetailFragment()
    {

    }


    /**
     * The id is read from the bean, so a null bean throws here; the bean is only a starting value
     * and is replaced once the fetch for that same id succeeds.
     */
    public RideDetailFragment(RideDataBean rideDataBean)
    {
        this.rideDataBean = rideDataBean;
        rideId = rideDataBean.getId();
    }

    /**
     * Keeps the id for the fetch; rideDataBean stays null until the detail call succeeds.
     */
    public RideDetailFragment(int from, String id)
    {
        this.from = from;
        rideId = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        try
        {
            // Saved state is used only when no constructor supplied an id, so an id passed in
            // takes precedence.
            if (rideId == null && savedInstanceState != null)
            {
                rideId = savedInstanceState.getString("ride_id");
            }
            view = inflater.inflate(R.layout.fragment_ride_detail, container, false);
            this.container = container;
            homeActivity = (HomeActivity) getActivity();
            // Binding comes first because setToolBar registers a listener on relative_call and the
            // fetch callback writes into the bound views.
            initview();
            setToolBar();
            // Returns before the data arrives; the views are filled later in the success callback.
            getRideDetail();
            setListener();
        } catch (Exception e)
        {
            // Any failure above is logged and the view is returned as far as it was built.
            ExceptionHandler.printStackTrace(e);
        }


        return view;
    }

    @Override
    protected void setToolBar()
    {
        // Runs the base toolbar setup first, then swaps in a back icon and a text title instead of
        // the centre image.
        super.setToolBar();
        imgLeftToolbar.setImageResource(R.mipmap.back22);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);
        tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_booking_detail));
        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);
        // relative_call is bound in initview, so this line depends on initview having run; its
        // click opens the chat screen through onClick.
        relative_call.setOnClickListener(this);

    }

    /**
     * Both controls route to onClick, which tells them apart by view id.
     */
    public void setListener()
    {
        relativeCancel.setOnClickListener(this);
        relativeRating.setOnClickListener(this);
    }


    public void getRideDetail()
    {

        KeyboardUtils.hideKeyboard(getActivity());

        // Without a network the method returns before the loader appears, so rideDataBean and the
        // views keep their previous content.
        if (!Validation.isNetworkConnected())
        {
            ErrorUtils.showNetworkConnectedErrorDialog(getActivity());
            return;
        }
        ErrorUtils.hideNetworkConnectedErrorDialog();

        // Each of the three callbacks below hides the loader again.
        showLoader();


        new RideDetailApi().callRideDetailApi(SharedPreferenceManager.getInstance().getUserAccessToken(), rideId, new ApiResponseListener<RideDataBean>()
        {
            @Override
            public void onSuccess(RideDataBean rideBean)
            {
                hideLoader();

                // The whole bean is replaced, so every later action uses the server's current
                // values.
                rideDataBean = rideBean;
                showDataOnView();

            }

            @Override
            public void onFaillure(String responseCode)
            {
                hideLoader();
                // General API errors and 403 responses go to separate error dialogs.
                ErrorUtils.showApiResponseOnError(getActivity(), responseCode);

            }

            @Override
            public void onFaillure403(String responseCode)
            {
                hideLoader();
                ErrorUtils.showApiResponseOnErrorFor403(getActivity(), responseCode);
            }
        });
    }

    private void initview()
    {
        linear_booking_date = view.findViewById(R.id.linear_booking_date);
        linear_booking_time = view.findViewById(R.id.linear_booking_time);
        tv_booking_date = view.findViewById(R.id.tv_booking_date);
        tv_booking_time = view.findViewById(R.id.tv_booking_time);
        relative_call = view.findViewById(R.id.relative_call);
        ivPassengerCar = (ImageView) view.findViewById(R.id.iv_passenger_car);
        tvPassengerCapacity = view.findViewById(R.id.tv_passenger_capacity);
        tvFare = (TextView) view.findViewById(R.id.tv_fare);
        tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvPickupAddress = (TextView) view.findViewById(R.id.tv_pickup_address);
        tvDropoffAddress = (TextView) view.findViewById(R.id.tv_dropoff_address);
        tvDriverName = (TextView) view.findViewById(R.id.tv_driver_name);
        tvDriverAddress = (TextView) view.findViewById(R.id.tv_driver_address);
        // The driver address stays hidden; showDataOnView still writes its text, but nothing here
        // makes it visible.
        tvDriverAddress.setVisibility(View.GONE);
        tvPaymentMode = (TextView) view.findViewById(R.id.tv_payment_mode);
        linearDriver = (LinearLayout) view.findViewById(R.id.linear_driver);
        relativeCancel = (RelativeLayout) view.findViewById(R.id._relative_cancel);
        relativeRating = (RelativeLayout) view.findViewById(R.id._relative_rating);
        tvDriverDescription = (TextView) view.findViewById(R.id.tv_description);
        tvMakeModel = (TextView) view.findViewById(R.id.tv_make_model);
        imageFareInfo = view.findViewById(R.id.image_fare_info);
        linearFareInfo = view.findViewById(R.id.linear_fare_info);

        linearFareInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The breakdown opens only for statuses other than customer_cancelled,
                // driver_cancelled, pending and uncovered, the same statuses for which
                // showDataOnView hides imageFareInfo; these comparisons are case-sensitive.
                if(rideDataBean != null && !rideDataBean.getStatus().equals("customer_cancelled") && !rideDataBean.getStatus().equals("driver_cancelled")
                        && !rideDataBean.getStatus().equals("pending")  && !rideDataBean.getStatus().equals("uncovered")  ) {

                    redirectToFareBreakDetail();

                }
            }
        });

    }




    /**
     * Builds a call/message/cancel sheet with no title; it cannot be cancelled by back or an
     * outside touch, so only its three buttons close it.
     */
    public void openoptionsDialog()
    {
        optionsDialog = new Dialog(getActivity());
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setCancelable(false);
        optionsDialog.setCanceledOnTouchOutside(false);
        optionsDialog.setContentView(R.layout.dialog_view_option_contact);
        optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        optionsDialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow;

        final TextView tvCall, tvMessage, tvCancel;

        tvCall = (TextView) optionsDialog.findViewById(R.id.tv_call);
        tvMessage = (TextView) optionsDialog.findViewById(R.id.tv_message);
        tvCancel = (TextView) optionsDialog.findViewById(R.id.btn_cancel);
        tvCall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                optionsDialog.dismiss();

                // The dial string joins country code and number directly, e.g. "+1" and "5550100"
                // give "+15550100".
                openCallingPage(rideDataBean.getDriver_phone_number_country_code()
                        + rideDataBean.getDriver_phone_number());
            }
        });

        tvMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                optionsDialog.dismiss();

                // Uses the same concatenated number as the call option, passed on as the SMS
                // address.
                openMessagePage(rideDataBean.getDriver_phone_number_country_code()
                        + rideDataBean.getDriver_phone_number());
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                optionsDialog.dismiss();
            }
        });

        optionsDialog.show();
    }

    /**
     * Tries the messaging app through the mms-sms MIME type with the number in the "address"
     * extra, and falls back to a plain "sms:" URI if starting that activity throws.
     */
    public void openMessagePage(String phone_number)
    {
        try
        {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("address", phone_number);
            sendIntent.putExtra("sms_body", "");
            sendIntent.setType("vnd.android-dir/mms-sms");
            startActivity(sendIntent);
        } catch (Exception e)
        {
            ExceptionHandler.printStackTrace(e);
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The fallback URI carries no number, so the user chooses the recipient there.
                intent.setData(Uri.parse("sms:"));
                intent.putExtra("sms_body", "");
                startActivity(intent);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fills every ride field from rideDataBean, writing "-" wherever a value is missing. The
     * category and distance blocks have their own try blocks, so a failure there does not stop the
     * rest. Any other exception ends the method through the outer catch, and the views after that
     * point keep their previous state.
     */
    public void showDataOnView() {
        try {
            try {
                // When there is no category id the capacity text and car icon keep whatever
                // visibility the layout gives them.
                if (rideDataBean.getCategory_id() != null) {
                    tvPassengerCapacity.setVisibility(View.VISIBLE);
                    ivPassengerCar.setVisibility(View.VISIBLE);
                    tvPassengerCapacity.setText("" + rideDataBean.getCategory_name());
                    ImageUtils.showImage(getActivity(), rideDataBean.getCategory_icon(), ivPassengerCar, -1, -1, false);
                }
            } catch (Exception ex) {
                ExceptionHandler.printStackTrace(ex);
            }
            try {
                String distance = "" + rideDataBean.getRide_km();
                // Zero written as "0", "0.0" or "0.00" shows "-"; a value such as "12.5" shows as
                // "12.5" followed by a space and the distance unit string.
                if (Validation.isStringNullOrBlank(distance) || distance.equalsIgnoreCase("0") || distance.equalsIgnoreCase("0.0") || distance.equalsIgnoreCase("0.00")) {
                    tvDistance.setText("-");

                } else {
                    tvDistance.setText(distance + " " + ResourceUtils.getString(R.string.default_distance_unit_caps));
                }
            } catch (Exception ex) {
                ExceptionHandler.printStackTrace(ex);
            }

            if (!Validation.isStringNullOrBlank(rideDataBean.getAmount())) {
                // Strips "GBP", "SGD" and the app's default currency text, then adds the default
                // currency back as a prefix; e.g. "GBP12.50" becomes "12.50" and is shown as the
                // currency text, a space, then "12.50". Zero amounts show "-".
                String amount = rideDataBean.getAmount().replace("GBP", "").replace("SGD", "").replace(ResourceUtils.getString(R.string.default_currency), "");

                if (amount.equalsIgnoreCase("0") || amount.equalsIgnoreCase("0.0") || amount.equalsIgnoreCase("0.00")) {
                    tvFare.setText("-");
                } else {
                    tvFare.setTextColor(ResourceUtils.getColor(R.color.blue_dark));

                    tvFare.setText(ResourceUtils.getString(R.string.default_currency) + " " + amount);
                }

            } else {
                tvFare.setText("-");
            }
            if (!Validation.isStringNullOrBlank(rideDataBean.getStart_date()) && !Validation.isStringNullOrBlank(rideDataBean.getEnd_date())) {
                // The displayed duration comes from the difference between the start and end
                // dates; if either is blank the view shows "-".
                String time = CommonUtils.getDifferenecFromDate(rideDataBean.getStart_date(), rideDataBean.getEnd_date());
                tvTime.setText(time);
            } else {
                tvTime.setText("-");
            }


            /// set time and  date on view
            String date = rideDataBean.getBooking_date();
            try {

                // The server time is treated as UTC, converted to local time, then reformatted
                // from "yyyy-MM-dd HH:mm:ss" to "dd MMM yyyy"; if parsing fails, the date view
                // keeps its previous text.
                String ConvertedDate = CommonUtils.getDateInFormat("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", false, CommonUtils.getServerUTCTimeInLocalString(date));
                tv_booking_date.setText(ConvertedDate);

            } catch (Exception e) {
                e.printStackTrace();
                rideDataBean.setBooking_date(date);
            }
            boolean flag;
            try {
                String date1 = rideDataBean.getBooking_date();
                // The device's 24-hour setting chooses between "HH:mm" and a 12-hour conversion of
                // the same local time.
                if(DateFormat.is24HourFormat(getActivity())) {
                    String ConvertedTime = CommonUtils.getDateInFormat("yyyy-MM-dd HH:mm:ss", "HH:mm", true, CommonUtils.getServerUTCTimeInLocalString(date1));
                    tv_booking_time.setText(ConvertedTime);
                }else{
                    String ConvertedTime = CommonUtils.Convert24to12OnlyTime(CommonUtils.getServerUTCTimeInLocalString(date1));
                    tv_booking_time.setText(ConvertedTime);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!Validation.isStringNullOrBlank(rideDataBean.getPick_up_address())) {
                tvPickupAddress.setText(rideDataBean.getPick_up_address());
            } else {
                tvPickupAddress.setText("-");
            }

            if (!Validation.isStringNullOrBlank(rideDataBean.getDrop_off_address())) {
                tvDropoffAddress.setText(rideDataBean.getDrop_off_address());
            } else {
                tvDropoffAddress.setText("-");
            }

            // flag records whether a driver name exists; the chat option at the end of this method
            // requires it.
            if (!Validation.isStringNullOrBlank(rideDataBean.getDriver_name())) {
                String FnameCapital = CommonUtils.wordFirstCap(rideDataBean.getDriver_name());

                // If capitalising produces a blank string, the raw name is shown instead.
                if (!Validation.isStringNullOrBlank(FnameCapital)) {
                    tvDriverName.setText(FnameCapital);
                } else {
                    tvDriverName.setText(rideDataBean.getDriver_name());
                }
                flag = true;
            } else {
                flag = false;
                tvDriverName.setText("-");
            }
            // Builds a single car line from brand, then a space and the model, then " - " and the
            // registration in capitals; with all three present it reads like "Brand Model - REG".
            // If all three are blank it stays empty and the line is hidden.
            String brandmodel = "";
            if (!Validation.isStringNullOrBlank(rideDataBean.getBrand_name())) {
                brandmodel = CommonUtils.wordFirstCap(rideDataBean.getBrand_name());
                if (Validation.isStringNullOrBlank(brandmodel)) {
                    brandmodel = rideDataBean.getBrand_name();
                }

            }
            if (!Validation.isStringNullOrBlank(rideDataBean.getModel_name())) {
                String FmodelCapital = CommonUtils.wordFirstCap(rideDataBean.getModel_name());
                if (!Validation.isStringNullOrBlank(FmodelCapital)) {
                    brandmodel = brandmodel + " " + FmodelCapital;
                } else {
                    brandmodel = brandmodel + " " + rideDataBean.getModel_name();
                }

            }
            if (!Validation.isStringNullOrBlank(rideDataBean.getDriver_car_registration_number())) {
                String RegNoCapital = CommonUtils.wordAllLetterCap(rideDataBean.getDriver_car_registration_number());
                if (!Validation.isStringNullOrBlank(RegNoCapital)) {
                    brandmodel = brandmodel + " - " + RegNoCapital;
                } else {
                    brandmodel = brandmodel + " - " + rideDataBean.getDriver_car_registration_number();
                }

            }

            if (!Validation.isStringNullOrBlank(brandmodel)) {
                tvMakeModel.setVisibility(View.VISIBLE);
                tvMakeModel.setText(brandmodel);
            } else {
                tvMakeModel.setVisibility(View.GONE);
            }

            // The text is set, but the view was hidden in initview.
            if (!Validation.isStringNullOrBlank(rideDataBean.getDriver_address())) {
                tvDriverAddress.setText(rideDataBean.getDriver_address());
            }

            // The cancel control is hidden for completed, cancelled, pending, uncovered and
            // timeout rides. It is shown for active rides and for any other status. Only the first
            // test ignores case.
            if (!Validation.isStringNullOrBlank(rideDataBean.getStatus()) && (rideDataBean.getStatus().equalsIgnoreCase("completed") || rideDataBean.getStatus().equalsIgnoreCase("customer_cancelled") || rideDataBean.getStatus().equalsIgnoreCase("driver_cancelled"))) {
                relativeCancel.setVisibility(View.GONE);
            } else if (rideDataBean.getStatus().equals("completed")) {
                relativeCancel.setVisibility(View.GONE);
            } else if (rideDataBean.getStatus().equals("pending")  || rideDataBean.getStatus().equals("uncovered")) {
                relativeCancel.setVisibility(View.GONE);
            } else if (rideDataBean.getStatus().equals("active")) {
                relativeCancel.setVisibility(View.VISIBLE);
            } else if (rideDataBean.getStatus().equals("timeout")) {
                relativeCancel.setVisibility(View.GONE);
            } else {
                relativeCancel.setVisibility(View.VISIBLE);
            }

            // Only "credit_card" maps to the app-payment label; any other value, including a blank
            // one, shows "Cash".
            if (!Validation.isStringNullOrBlank(rideDataBean.getPayment_type()) && rideDataBean.getPayment_type().equalsIgnoreCase("credit_card")) {
                tvPaymentMode.setText(ResourceUtils.getString(R.string.App_Payment));
            } else {
                tvPaymentMode.setText("Cash");
            }

            // For cancelled, pending and uncovered rides, the fare text is overwritten with "0"
            // after the amount block above, whatever the amount was, and the info icon is hidden.
            if (rideDataBean.getStatus().equals("customer_cancelled")
                    || rideDataBean.getStatus().equals("driver_cancelled")
                    || rideDataBean.getStatus().equals("pending")
                    || rideDataBean.getStatus().equals("uncovered")) {
                imageFareInfo.setVisibility(View.GONE);
                tvFare.setText("0");
            } else {
                imageFareInfo.setVisibility(View.VISIBLE);
            }

            // Rating is offered only for completed rides whose is_driver_rated value is blank or
            // "false".
            if (rideDataBean.getStatus().equals("completed")) {
                if ((Validation.isStringNullOrBlank(rideDataBean.getIs_driver_rated()) || rideDataBean.getIs_driver_rated().equalsIgnoreCase("false"))) {
                    relativeRating.setVisibility(View.VISIBLE);
                } else {
                    relativeRating.setVisibility(View.GONE);
                }

            } else {
                relativeRating.setVisibility(View.GONE);
            }
            // chat option only for cancellable pre-bookings that have a driver
            if (!Validation.isStringNullOrBlank(rideDataBean.getIs_pre_booking()) && rideDataBean.getIs_pre_booking().equalsIgnoreCase("true") && relativeCancel.getVisibility() == View.VISIBLE && flag) {

                // Reads the cancel visibility set by the status chain above, so this block must
                // stay after that chain.
                relative_call.setVisibility(View.VISIBLE);
            } else {
                relative_call.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call; trim removes
     * stray spaces around the concatenated number.
     */
    public void openCallingPage(String phone_number)
    {
        try
        {
            Intent intentCall = new Intent(Intent.ACTION_DIAL);
            intentCall.setData(Uri.parse("tel:" + phone_number.trim()));
            startActivity(intentCall);
        } catch (Exception e)
        {
            ExceptionHandler.printStackTrace(e);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches by view id for the back button, cancel, rating and chat controls; other ids
        // do nothing.
        switch (view.getId())
        {
            case R.id.relative_toolbarleft:

                homeActivity.backToFragment();
                break;

            // The network is checked before the confirmation dialog appears, so offline users
            // never get to the confirmation step.
            case R.id._relative_cancel:

                KeyboardUtils.hideKeyboard(getActivity());

                if (!Validation.isNetworkConnected())
                {
                    ErrorUtils.showNetworkConnectedErrorDialog(getActivity());
                    return;
                }
                ErrorUtils.hideNetworkConnectedErrorDialog();
                DialogUtils.showConfirmationCustomButtonDialogYESNO(getActivity(), "" + ResourceUtils.getString(R.string.cancel_journey_reason_message), "" + ResourceUtils.getString(R.string.YES), "" + ResourceUtils.getString(R.string.NO), new DialogUtils.ConfirmationDialogListener()
                {
                    @Override
                    public void onConfirmed()
                    {
                        showLoader();
                        // The cancel request uses the id from the fetched bean, not rideId.
                        new CancelCustomerRideApi().callCancelRideApi(SharedPreferenceManager.getInstance().getUserAccessToken(),
                                rideDataBean.getId(), new ApiResponseListener()
                                {
                                    @Override
                                    public void onSuccess(Object obj)
                                    {
                                        hideLoader();
                                        // After a successful cancel the user leaves this screen
                                        // rather than seeing the refreshed ride.
                                        homeActivity.backToFragment();
                                    }

                                    @Override
                                    public void onFaillure(String responseCode)
                                    {
                                        hideLoader();
                                        // "Ride not found" is treated as the ride being gone, so
                                        // the screen goes back instead of showing an error.
                                        if (responseCode.equalsIgnoreCase("Ride not found"))
                                        {
                                            try
                                            {
                                                homeActivity.backToFragment();
                                            } catch (Exception e)
                                            {
                                                ExceptionHandler.printStackTrace(e);
                                            }
                                        } else
                                        {
                                            ErrorUtils.showApiResponseOnError(getActivity(), responseCode);
                                        }
                                    }

                                    @Override
                                    public void onFaillure403(String responseCode)
                                    {
                                        hideLoader();
                                        // The 403 path handles "Ride not found" in the same way
                                        // and uses the 403 error dialog for all other codes.
                                        if (responseCode.equalsIgnoreCase("Ride not found"))
                                        {
                                            try
                                            {
                                                homeActivity.backToFragment();
                                            } catch (Exception e)
                                            {
                                                ExceptionHandler.printStackTrace(e);
                                            }
                                        } else
                                        {
                                            ErrorUtils.showApiResponseOnErrorFor403(getActivity(), responseCode);
                                        }
                                    }
                                });

                    }

                    // Choosing NO sends no request and leaves the screen unchanged.
                    @Override
                    public void onCanceled()
                    {

                    }
                });

                break;

            case R.id._relative_rating:


                // The rating control is visible only for unrated completed rides, as set in
                // showDataOnView.
                showRatingview();
                break;
            case R.id.relative_call:



                // Reached only when the chat control is visible, which needs a cancellable
                // pre-booking that has a driver.
                callingchatActivity();
                break;

            default:
                break;
        }
    }

    /**
     * Passes the whole ride bean as "customer_data" with "fromWhere" set to 1; this putExtra call
     * compiles only because RideDataBean is Serializable or Parcelable.
     */
    private void callingchatActivity() {
        try {
            Intent chatcSreen = new Intent(getContext(), ChatActivity.class);
            chatcSreen.putExtra("customer_data", rideDataBean);
            chatcSreen.putExtra("fromWhere", 1);
            startActivity(chatcSreen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registers on every start, so the activity's current fragment is updated again when the
        // user returns to this screen.
        homeActivity.setCurrentOpenedFragment(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the id is saved; the bean is fetched again in onCreateView after recreation.
        outState.putString("ride_id", rideId);
    }


    /**
     * Copies the fare parts from the current bean into extras, with "fromWhere" set to 0.
     * total_fare comes from getRide_amount, while the fare text on this screen comes from
     * getAmount.
     */
    public void redirectToFareBreakDetail()
    {
        try
        {
            Intent fareBreakDetailIntent = new Intent(getActivity(), FareBreakDetailActivity.class);
            fareBreakDetailIntent.putExtra("ride_km",rideDataBean.getRide_km());
            fareBreakDetailIntent.putExtra("base_fare",rideDataBean.getBase_fare());
            fareBreakDetailIntent.putExtra("per_km",rideDataBean.getPer_km());
            fareBreakDetailIntent.putExtra("toll_total",rideDataBean.getToll_total());
            fareBreakDetailIntent.putExtra("admin_fee_value",rideDataBean.getAdmin_fee_value());
            fareBreakDetailIntent.putExtra("total_fare",rideDataBean.getRide_amount());
            fareBreakDetailIntent.putExtra("minimum_fare_km",rideDataBean.getMinimum_fare_km());

            fareBreakDetailIntent.putExtra("minimum_fare",rideDataBean.getMinimum_fare());
            fareBreakDetailIntent.putExtra("promo_discount",rideDataBean.getPromo_discount());
            fareBreakDetailIntent.putExtra("fromWhere",0);
            startActivity(fareBreakDetailIntent);
        }catch (Exception e)
        {
            ExceptionHandler.printStackTrace(e);
        }
    }


    /**
     * Opens the rating dialog for the current ride and posts the chosen rating with the customer
     * and driver ids from rideDataBean.
     */
    public void showRatingview() {
        final ReviewRatingDialogFragment dialog = new ReviewRatingDialogFragment("3");
        dialog.setRideData(rideDataBean);
        dialog.setListener(new ReviewRatingDialogFragment.ReviewRatingDialogListener() {
            @Override
            public void onSubmit(float rating) {
                try {
                    showLoader();
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("customer_id", "" + rideDataBean.getCustomer_id());
                    params.put("driver_id", "" + rideDataBean.getDriver_id());
                    // The float rating is cast to int, which truncates it; e.g. 4.5 is sent as
                    // "4". The review text is always empty.
                    params.put("rating", "" + (int) rating);
                    params.put("review", "");
                    new DriverReviewRatingApi().callDriverRatingReviewApi(SharedPreferenceManager.getInstance().getUserAccessToken(), rideDataBean.getId(), params, new ApiResponseListener<Object>() {

                        @Override
                        public void onSuccess(Object obj) {
                            hideLoader();
                            // On success the rating control is hidden and the dialog closed. On
                            // failure the dialog stays open, so the user can submit again.
                            relativeRating.setVisibility(View.GONE);
                            dialog.dismiss();
                        }

                        @Override
                        public void onFaillure(String responseCode) {
                            hideLoader();
                            ErrorUtils.showApiResponseOnError(getActivity(), responseCode);
                        }

                        @Override
                        public void onFaillure403(String responseCode) {
                            hideLoader();
                            ErrorUtils.showApiResponseOnErrorFor403(getActivity(), responseCode);
                        }
                    });

                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }

            }

            @Override
            public void onCretaeDialog() {

            }

            @Override
            public void onDismiss() {

            }
        });
        // Uses the child fragment manager, which ties the dialog to this fragment rather than to
        // the activity.
        dialog.show(getChildFragmentManager(), "fragmentdialog");


    }

    public double getKilometers(double meters)
    {
        // Divides by 1000, e.g. 2500 meters gives 2.5 kilometers.
        return meters / 1000;
    }

    public double getMiles(double meters)
    {
        // Multiplies by miles per meter, e.g. 1609.344 meters gives about 1.0 mile.
        return meters * 0.000621371192;
    }

    public void getCategoryInfo(){
    }

}
