package com.telvazo.customer.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InflateException;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.beans.ChatBean;
import com.telvazo.customer.beans.Place;
import com.telvazo.customer.beans.RideDataBean;
import com.telvazo.customer.fragments.ReviewRatingDialogFragment;
import com.telvazo.customer.helper.MapStateListener;
import com.telvazo.customer.helper.TouchableMapFragment;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.CancelCustomerRideApi;
import com.telvazo.customer.presenter.webapi.ConfimrPaymentTypeApi;
import com.telvazo.customer.presenter.webapi.DriverReviewRatingApi;
import com.telvazo.customer.presenter.webapi.DriverRideRequestApi;
import com.telvazo.customer.presenter.webapi.RideDetailApi;
import com.telvazo.customer.services.firebase.MyFirebaseMessagingService;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.DialogUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ImageUtils;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.MapAndPlaceUtils;
import com.telvazo.customer.utils.MarkerAnimation;
import com.telvazo.customer.utils.NotificationHelper;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * setListener registers this class with the application as its chat and ride-status listener, so
 * the application can call openChatActivity, openRideStatus and onSocketConnected while the screen
 * exists; onDestroy removes the registration. Clicks on the cancel, call and chat controls all
 * arrive at onClick.
 */
public class RequestingDriverActivity extends BaseActivity implements View.OnClickListener, TaxiappApplication.OpenChatActivityListener {

    private static final String TAG = RequestingDriverActivity.class.getSimpleName();
    /**
     * Set to true only when the user confirms the exit dialog from onBackPressed, and reset to
     * false in each onCreate. Because it is static, it stays readable after this instance has
     * finished.
     */
    public static boolean isExited;

    /**
     * Static booking mode read by driverRideRequest. A case-insensitive "later" selects the
     * prebooking messages and always finishes the screen. "now" or any other value is treated as
     * an immediate request, which starts tracking when the server returns a driver.
     */
    public static String booking_type = "now";

    /**
     * Reset in onCreate and set true only when an immediate ride request comes back with a driver
     * and tracking begins.
     */
    public static boolean isBackFromRunningRide;
    /**
     * Set true just before the screen finishes because the ride ended: a confirmed customer
     * cancel, a driver or server cancellation acknowledged with OK, or dismissal of the rating
     * dialog. Reset in onCreate.
     */
    public static boolean isCurrentFinishedTracking;
    /**
     * Set true only when the user acknowledges one of the two prebooking result dialogs in
     * driverRideRequest; reset in onCreate.
     */
    public static boolean isPrebookingSucces;
    /**
     * Follows the background receiver's lifetime: true when it is registered in onCreate, false
     * when it is unregistered in onDestroy.
     */
    public static boolean isUserOnTrackingScreen;

    /**
     * Found in setupMap. It delivers the map asynchronously to onGoogleMapReady and is also handed
     * to MapStateListener for touch and settle callbacks.
     */
    TouchableMapFragment touchableMapFragment;// Map Fragment
    /**
     * Stays null until onGoogleMapReady assigns it; showCurrentLocation and drawMovingMarker check
     * for that before using it.
     */
    GoogleMap googleMap;// Google Map

    FrameLayout framePickDropAddress;

    TextView tvPickupAddress, tvDropoffAddress, tvDriverName, tvMakeModel, tvDriverDescription, tvEstimatedArrival, tvEstimatedPrice;
    TextView tv_payment_mode;

    /**
     * Latches that are set once per instance and never cleared here. The socket handler and most
     * broadcast branches check them first, so the same arrival, start, completion or cancellation
     * arriving from several paths acts once. Any of them being set also makes the ETA refresh
     * timer stop itself on its next tick.
     */
    public boolean isArrived;
    public boolean isStarted;
    public boolean isCompleted;
    public boolean isDriverCancelled;

    //Relative Cancel Request
    RelativeLayout relativeCancelRequest, relativeBottomRatingviewMain;
    ImageView ivGifLoader;
    //Online Driver
    LinearLayout linearBottom, linearCallDriver, linearCancelDriver, linearChatting, linearGifCar, linearViewmainBottom;
    ImageView ivDriverImage;

    ImageView imgCenterToolbar, imgLeftToolbar, imgRightToolbar, image_cashicon;

    RelativeLayout relativeLeftToolbar, relativeRihgtToolbar;

    TextView tvCenterToolbar;
    ImageView imgview_gradiant;

    /**
     * Broadcast text taken from the launch intent; onCreate shows it once after a 100 ms delay and
     * then clears it.
     */
    String broadCastMessage;

    /**
     * Payment-capture failure carried in from the launch intent. It is held until the map is ready
     * and checkStatusAndAction finds the ride in arrived status with a matching ride id. Every
     * outcome of callConfirmPaymentTypeApi clears it.
     */
    String capturedDeclinedNotificationMessage;
    String capturedDeclinedNotificationRideId;

    /**
     * Static shared ride record. The handlers here update its status and fare fields in place.
     * onGoogleMapReady and startPublicSocket read its coordinates and id, and driverRideRequest
     * replaces it with the server's copy when a driver is assigned.
     */
    public static RideDataBean rideDataBean;
    /**
     * Driver car, pickup and drop-off pins; each is created on its first draw and moved on later
     * draws rather than added again.
     */
    Marker movingMarker, sourceMarker, destinationMarker;
    /**
     * Latest driver position from the socket. 0,0 means no position yet, which makes
     * drawMovingMarker run the first ETA lookup and camera centring once; while both are still
     * zero, the ETA timer falls back to the marker.
     */
    double lastMovingLatitude, lastMovingLongitude;
    /**
     * Previous socket fix and heading. When a new fix has the same coordinates, no move animation
     * runs, and the marker is rotated only if the heading changed.
     */
    double preLatitude, preLongitude;
    float preHeading;

    LinearLayout linearFareInfo;

    LinearLayout linear_payment_mode;

    LinearLayout linear_avg_rating;
    TextView tv_avg_rating;

    Toolbar toolbar;

    /**
     * Checked with isShowing and dismissed on every start, arrival, completion and cancellation
     * path.
     */
    Dialog acceptRequestDialog;
    Dialog arrivedDriverDialog;
    /**
     * Single slot for the current OK-style alert. hideOkBoxDialog dismisses and nulls it before
     * each new alert is stored here, so a new message replaces the previous one instead of
     * stacking on it.
     */
    Dialog dilaogOkboxAlert;
    /**
     * Payment-confirmation prompt. The isShowing checks before each creation keep at most one
     * open, and hidePaymentConfirmDialog dismisses it after a successful cancel or cash
     * confirmation.
     */
    Dialog dilaogOkboxConfirmPayment;

    boolean isSocketConnected;
    /**
     * Guards the chat result: onActivityResult inspects request 567 only when opening the chat set
     * this flag, and clears the flag first.
     */
    boolean ischatActivityOpen;
    /**
     * Same guard for the fare-breakdown screen and request 569.
     */
    boolean isFarePageOpen = false;

    /**
     * Ids of tray notifications to clear later; -1 means none is stored.
     * clearNotificationForThisRide clears startRideId and arrivedId with a ">= 0" test. The status
     * handlers and clearAllNotification clear the current_* ids when they are greater than zero.
     */
    int startRideId = -1;
    int arrivedId = -1;
    int current_arrived_notificationid = -1;
    int current_started_notificationid = -1;
    int current_completed_notificationid = -1;
    int current_drivercancelled_notificationid = -1;
    int current_toll_added_notificationid = -1;

    /**
     * True from onCreate until the first networkConnnectivityChange callback, which skips its
     * socket restart check because of it; every later callback performs the check.
     */
    public boolean isActivityOpenedFirstTime;

    /**
     * Ride id carried by a chat-notification launch. onCreate compares it with the tracked ride's
     * id to choose between opening this ride's chat and first fetching another ride's detail.
     */
    String chatMessageId;
    private boolean isChatTypeNotification;
    /**
     * Set from the launch intent; when it is true and the message is not blank, onCreate shows the
     * message and clears both.
     */
    public boolean isBroadcastTypeNotification;

    /**
     * When true, the arrived branch of checkStatusAndAction may open the payment confirmation
     * prompt.
     */
    private boolean isCaptureDeclinedNotification;

    /**
     * Reads any notification-driven extras, builds the views and the map, then registers the
     * listeners and the two receivers that live until onDestroy. The ride status itself is
     * examined only once the map is ready. The static flags are reset here so values left by an
     * earlier instance do not carry over.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_requesting_driver);
            // Cleared so that only a prebooking acknowledged on this instance counts as a success.
            isPrebookingSucces = false;

            // Extras are parsed inside their own try, so a bad extra cannot stop initView and
            // setToolBar from running.
            try {
                Intent notificationListenerIntent = getIntent();
                if (notificationListenerIntent != null && notificationListenerIntent.hasExtra("isChatTypeNotification")) {
                    isChatTypeNotification = notificationListenerIntent.getBooleanExtra("isChatTypeNotification", false);
                    chatMessageId = notificationListenerIntent.getStringExtra("chatMessageId");
                }

                if (notificationListenerIntent != null && notificationListenerIntent.hasExtra("isBroadcastTypeNotification")) {
                    isBroadcastTypeNotification = notificationListenerIntent.getBooleanExtra("isBroadcastTypeNotification", false);
                    broadCastMessage = notificationListenerIntent.getStringExtra("broadCastMessage");
                }

                if (notificationListenerIntent != null && notificationListenerIntent.hasExtra("isCaptureDeclinedNotification")) {
                    isCaptureDeclinedNotification = notificationListenerIntent.getBooleanExtra("isCaptureDeclinedNotification", false);
                    capturedDeclinedNotificationMessage = notificationListenerIntent.getStringExtra("capturedDeclinedNotificationMessage");
                    capturedDeclinedNotificationRideId = notificationListenerIntent.getStringExtra("capturedDeclinedNotificationRideId");

                }
                // Chat notification for the tracked ride: the chat opens after a short delay. The
                // extras are removed and the intent replaced, so a later getIntent read does not
                // reopen the chat. The comparison reads rideDataBean.getId(), so it needs the
                // shared ride to be set.
                if (isChatTypeNotification && !Validation.isStringNullOrBlank(chatMessageId) && chatMessageId.equalsIgnoreCase(rideDataBean.getId())) {
                    callingchatActivityWhenNotification();
                    notificationListenerIntent.removeExtra("isChatTypeNotification");
                    notificationListenerIntent.removeExtra("chatMessageId");
                    setIntent(notificationListenerIntent);
                    isChatTypeNotification = false;
                    chatMessageId = null;
                } else if (isChatTypeNotification && !Validation.isStringNullOrBlank(chatMessageId) && !chatMessageId.equalsIgnoreCase(rideDataBean.getId())) {
                    callingchatActivityWhenNotificationPrebook();
                    notificationListenerIntent.removeExtra("isChatTypeNotification");
                    notificationListenerIntent.removeExtra("chatMessageId");
                    setIntent(notificationListenerIntent);
                } else if (isBroadcastTypeNotification && !Validation.isStringNullOrBlank(broadCastMessage)) {
                    final String txtmsg = broadCastMessage;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showOkDialogBoxAlert(RequestingDriverActivity.this, txtmsg);

                        }
                    }, 100);

                    notificationListenerIntent.removeExtra("isBroadcastTypeNotification");
                    notificationListenerIntent.removeExtra("broadCastMessage");
                    setIntent(notificationListenerIntent);
                    broadCastMessage = null;
                    isBroadcastTypeNotification = false;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // initView ends with setupMap, whose asynchronous callback leads to
            // checkStatusAndAction. That method shows and titles the toolbar configured by
            // setToolBar.
            initView();
            setToolBar();
        } catch (InflateException e) {
            ExceptionHandler.printStackTrace(e);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        // Listeners and receivers are set up in a separate try, so they are still attempted if
        // inflating the layout failed above.
        try {
            setListener();

            registerNotificationReceiverBackground();
            registerNotificationCommonForAllPage();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        // These resets come after the receivers are registered. isActivityOpenedFirstTime makes
        // the first networkConnnectivityChange skip its socket check.
        isBackFromRunningRide = false;
        registerNetworkReceiver();
        isActivityOpenedFirstTime = true;
        isExited = false;
        isCurrentFinishedTracking = false;
    }

    /**
     * Shows the cash-or-cancel prompt for a failed card capture unless one is already showing.
     * Continue calls callConfirmPaymentTypeApi to switch the ride to cash. Cancel calls
     * cancelRideApi, which ends the ride and finishes the screen on success. Both use the ride id
     * passed in, not the shared ride's id.
     */
    public void openDialogforPaymentConfirm(final String idOfRide, String message) {
        if (dilaogOkboxConfirmPayment == null || !dilaogOkboxConfirmPayment.isShowing()) {
            dilaogOkboxConfirmPayment = DialogUtils.showConfirmationCustomButtonDialogWithoutAutoCancel(this, true, message, ResourceUtils.getString(R.string.continue_ride_with_cash), ResourceUtils.getString(R.string.Cancel_Journey), new DialogUtils.ConfirmationDialogListener() {
                @Override
                public void onConfirmed() {
                    callConfirmPaymentTypeApi(idOfRide);
                }

                @Override
                public void onCanceled() {
                    cancelRideApi(idOfRide);
                }
            });
        }

    }

    /**
     * Centres the map on the point at zoom 14: moveCamera jumps there and animateCamera then
     * targets the same place. Nothing happens before the map is ready. drawMovingMarker calls it
     * once, on the driver's first position.
     */
    public void showCurrentLocation(double myLat, double myLongg) {
        try {
            if (googleMap != null) {
                CameraUpdate center;
                LatLng myy = new LatLng(myLat, myLongg);
                {
                    center =
                            CameraUpdateFactory.newLatLngZoom(myy, 14);
                }
                googleMap.moveCamera(center);
                googleMap.animateCamera(center);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Binds the views, sets the initial panel visibility, sizes the loading animation, then starts
     * the asynchronous map load. These fields must be bound before setListener and any status
     * handler run.
     */
    private void initView() {
        linearViewmainBottom = (LinearLayout) findViewById(R.id.linear_viewmain_bottom);
        linearBottom = (LinearLayout) findViewById(R.id.linear_bottom);
        linearGifCar = (LinearLayout) findViewById(R.id.linear_gif_car);
        framePickDropAddress = (FrameLayout) findViewById(R.id.frame_pick_drop_address);
        tvPickupAddress = (TextView) findViewById(R.id.tv_pickup_address);
        tvDropoffAddress = (TextView) findViewById(R.id.tv_dropoff_address);
        imgview_gradiant = (ImageView) findViewById(R.id.imgview_gradiant);
        ivGifLoader = (ImageView) findViewById(R.id.imageview_gif_loader);
        relativeCancelRequest = (RelativeLayout) findViewById(R.id._relative_cancel_request);
        relativeBottomRatingviewMain = (RelativeLayout) findViewById(R.id.view_rating_bottom_map);

        // Two zero-length slides of the driver panel whose end callbacks set visibility pairs: the
        // first shows the panel and hides the cancel button, the second hides the panel and shows
        // the cancel button. getHeight() is read here before layout, so the slide distance is 0.
        animation(relativeBottomRatingviewMain, 0f, 0f, relativeBottomRatingviewMain.getHeight(), 0f, View.VISIBLE, View.GONE, true, 0);
        animation(relativeBottomRatingviewMain, 0f, 0f, 0f, relativeBottomRatingviewMain.getHeight(), View.GONE, View.VISIBLE, true, 0);

        //Online driver
        linearCancelDriver = (LinearLayout) findViewById(R.id.linear_cancel);
        linearCallDriver = (LinearLayout) findViewById(R.id.linear_call);
        linearChatting = (LinearLayout) findViewById(R.id.linear_chatting);
        ivDriverImage = (ImageView) findViewById(R.id.iv_image);
        tvDriverName = (TextView) findViewById(R.id.tv_name);
        tvDriverDescription = (TextView) findViewById(R.id.tv_description);
        tvMakeModel = (TextView) findViewById(R.id.tv_make_model);
        tvEstimatedArrival = (TextView) findViewById(R.id.tv_estimated_arrival);
        tvEstimatedPrice = (TextView) findViewById(R.id.tv_estimated_price);

        linearFareInfo = (LinearLayout) findViewById(R.id.linear_fare_info);

        linear_payment_mode = (LinearLayout) findViewById(R.id.linear_payment_mode);
        tv_payment_mode = (TextView) findViewById(R.id.tv_payment_mode);
        image_cashicon = (ImageView) findViewById(R.id.image_cashicon);

        linear_avg_rating = (LinearLayout) findViewById(R.id.linear_avg_rating);
        tv_avg_rating = (TextView) findViewById(R.id.tv_avg_rating);

        // loadGif sizes the searching animation from the display width. setupMap comes last
        // because its callback drives the rest of the screen.
        loadGif();
        setupMap();
    }

    /**
     * Binds the toolbar and hides it together with both side buttons. A status branch later shows
     * it with a title such as driver on the way or on ride. The chat icon is set on the right
     * button, but that button stays hidden here.
     */
    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        relativeLeftToolbar = (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarleft);
        relativeRihgtToolbar = (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarright);
        imgLeftToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_left);
        imgRightToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_right);
        imgLeftToolbar.setImageResource(R.mipmap.back22);
        tvCenterToolbar = (TextView) toolbar.findViewById(R.id.tv_title_toolbar);
        imgCenterToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_center);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);
        imgRightToolbar.setImageResource(R.mipmap.chat_icon);
        tvCenterToolbar.setText("");
        relativeLeftToolbar.setVisibility(View.GONE);
        relativeRihgtToolbar.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Runs once the map is ready and branches on the current ride status. For started, accepted
     * and arrived rides it saves the ride as the connected ride, frames it on the map, shows the
     * driver panel and starts socket tracking. Any other status, including null or a missing ride,
     * sends a new driver request instead. "started" is compared case-sensitively, while the other
     * two ignore case.
     */
    public void checkStatusAndAction() {
        try {
            if (rideDataBean != null && rideDataBean.getStatus() != null && rideDataBean.getStatus().equals("started")) {
                SharedPreferenceManager.getInstance().setConnectRide(rideDataBean.getId(), rideDataBean.getStatus());
                setBoundLocation();
                showBottomviewDialog();
                startDriverCarTracking();
                linearBottom.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                tvCenterToolbar.setText(ResourceUtils.getString(R.string.on_ride));
                // A started ride is already past arrival, so both flags are set. This stops the
                // ETA timer on its next tick and makes later arrival or start events no-ops.
                isArrived = true;
                isStarted = true;
            } else if (rideDataBean != null && rideDataBean.getStatus() != null && rideDataBean.getStatus().equalsIgnoreCase("accepted")) {
                toolbar.setVisibility(View.VISIBLE);
                tvCenterToolbar.setText(ResourceUtils.getString(R.string.driver_on_the_way));
                SharedPreferenceManager.getInstance().setConnectRide(rideDataBean.getId(), rideDataBean.getStatus());
                setBoundLocation();
                showBottomviewDialog();
                startDriverCarTracking();
            } else if (rideDataBean != null && rideDataBean.getStatus() != null && rideDataBean.getStatus().equalsIgnoreCase("arrived")) {
                SharedPreferenceManager.getInstance().setConnectRide(rideDataBean.getId(), rideDataBean.getStatus());
                toolbar.setVisibility(View.VISIBLE);
                tvCenterToolbar.setText(ResourceUtils.getString(R.string.driver_arrived));
                setBoundLocation();
                showBottomviewDialog();
                startDriverCarTracking();
                isArrived = true;

                // A card-capture failure that launched this screen is acted on only in arrived
                // status, when the ids match and both values are present. The extras are then
                // removed so the stored intent does not raise the prompt again.
                if (isCaptureDeclinedNotification && !Validation.isStringNullOrBlank(capturedDeclinedNotificationRideId) && !Validation.isStringNullOrBlank(capturedDeclinedNotificationMessage) && capturedDeclinedNotificationRideId.equalsIgnoreCase(rideDataBean.getId())) {

                    openDialogforPaymentConfirm(capturedDeclinedNotificationRideId, capturedDeclinedNotificationMessage);
                    Intent intendXc = getIntent();
                    intendXc.removeExtra("isCaptureDeclinedNotification");
                    intendXc.removeExtra("capturedDeclinedNotificationRideId");
                    intendXc.removeExtra("capturedDeclinedNotificationMessage");
                    setIntent(intendXc);
                }

            } else {
                // Covers rides with no status or with a status other than the three tracked ones.
                driverRideRequest();
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Brings the driver marker into view. If the point lies outside the map's visible region, the
     * camera pans there over 1000 ms. Otherwise getScreenLocation checks it against the part of
     * the screen not covered by the address card and the bottom panel. Nothing happens when the
     * marker is missing or hidden.
     */
    private void ensureMarkerOnBounds(LatLng movingMarkerPositon) {
        try {
            if (movingMarker != null && movingMarker.isVisible()) {
                boolean isContained = googleMap.getProjection().getVisibleRegion().latLngBounds.contains(movingMarkerPositon);
                if (!isContained) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(
                            movingMarkerPositon), 1000, null);
                } else {
                    getScreenLocation(movingMarkerPositon);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }


    }

    /**
     * Asks the server to find a driver for the current ride; with no ride, the request carries an
     * empty ride id. On success, the returned message decides whether the screen finishes with an
     * alert or switches to tracking the assigned driver. Both failure callbacks only hide the
     * loader.
     */
    public void driverRideRequest() {
        try {
            String rideId = "";
            String categoryId = "";

            if (rideDataBean != null) {
                rideId = rideDataBean.getId();
                categoryId = rideDataBean.getCategory_id();
            }

            new DriverRideRequestApi().callDriverRideRequestApi(SharedPreferenceManager.getInstance().getUserAccessToken(), rideId, new ApiResponseListener() {
                @Override
                public void onSuccess(Object data) {
                    RideDataBean tempRideDataBean = (RideDataBean) data;
                    // Messages are compared with the server's exact texts, ignoring case. The
                    // third condition matches a blank ride id together with the allocation phrase
                    // anywhere in the message. Both outcomes set isPrebookingSucces and finish on
                    // OK and differ only in the text shown.
                    if (booking_type.equalsIgnoreCase("later")) {
                        if (tempRideDataBean.getMessage().equalsIgnoreCase("Driver not found") || tempRideDataBean.getMessage().equalsIgnoreCase("Thank you, for your pre-booked request. We will notify you as soon as your request has been allocated.") || (Validation.isStringNullOrBlank(tempRideDataBean.getId()) && tempRideDataBean.getMessage().contains("your request has been allocated"))) {
                            hideOkBoxDialog();
                            dilaogOkboxAlert = DialogUtils.showOkDialogBoxBoldFont(RequestingDriverActivity.this, "" + ResourceUtils.getString(R.string.no_driver_found_when_prebooked_jobs_alert_message), false, true, new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {
                                    isPrebookingSucces = true;
                                    finish();
                                }
                            });
                        } else {
                            hideOkBoxDialog();
                            dilaogOkboxAlert = DialogUtils.showOkDialogBoxBoldFont(RequestingDriverActivity.this, "" + ResourceUtils.getString(R.string.your_journey_has_been_sheduled_success), false, true, new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {
                                    isPrebookingSucces = true;
                                    finish();
                                }
                            });
                        }
                    } else {
                        // Only this exact text counts as no driver found; every other message is
                        // taken as an assignment.
                        if (tempRideDataBean.getMessage().equalsIgnoreCase("Driver not found")) {
                            hideOkBoxDialog();
                            dilaogOkboxAlert = DialogUtils.showOkDialogBoxBoldFont(RequestingDriverActivity.this, "" + ResourceUtils.getString(R.string.no_driver_found_please_try_again_later), false, true, new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {
                                    finish();
                                }
                            });
                        } else {
                            // The server's ride replaces the shared record before tracking starts,
                            // so the socket order id, the markers and the panel all use the
                            // returned id and coordinates.
                            rideDataBean = tempRideDataBean;
                            startDriverCarTracking();
                            toolbar.setVisibility(View.VISIBLE);
                            tvCenterToolbar.setText(ResourceUtils.getString(R.string.driver_on_the_way));
                            SharedPreferenceManager.getInstance().setConnectRide(rideDataBean.getId(), rideDataBean.getStatus());
                            isBackFromRunningRide = true;
                            setBoundLocation();
                            showBottomviewDialog();
                        }
                    }

                }

                // Both failure kinds only hide the loader: the searching screen stays up and
                // nothing retries the request.
                @Override
                public void onFaillure(String message) {
                    hideLoader();
                }

                @Override
                public void onFaillure403(String message) {
                    hideLoader();
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Wires the controls to onClick, registers this screen with the application for chat and
     * status callbacks, and makes the fare row open the breakdown screen. initView must have bound
     * the views first.
     */
    public void setListener() {
        relativeCancelRequest.setOnClickListener(this);
        linearCancelDriver.setOnClickListener(this);
        linearCallDriver.setOnClickListener(this);
        linearChatting.setOnClickListener(this);

        ((TaxiappApplication) getApplication()).setOpenChatActivity(this);

        linearFareInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                redirectToFareBreakDetail();
            }
        });
    }

    /**
     * Called by the application for an incoming chat message. For the tracked ride it posts a
     * notification that opens ChatActivity with this ride. A message for any other ride posts one
     * that opens HomeActivity with a socket-message type and that ride's id. Both use the ride id
     * parsed as an int as the notification id, falling back to ChatActivity.CHAT_NOTIFICATION when
     * the id is not numeric: ride "318" gives 318, while "A7" gives the fallback.
     */
    @Override
    public void openChatActivity(final ChatBean chatBean) {
        try {
            if (chatBean != null && chatBean.getData() != null && rideDataBean != null && chatBean.getData().getRideId().equals(rideDataBean.getId())) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                        intent.putExtra("fromWhere", 2);
                        intent.putExtra("customer_data", rideDataBean);
                        intent.putExtra("chatData", chatBean);
                        NotificationHelper notificationHelper = new NotificationHelper();
                        int id = ChatActivity.CHAT_NOTIFICATION;
                        try {
                            id = Integer.parseInt(rideDataBean.getId());
                        } catch (Exception e) {
                        }
                        intent.putExtra("notitification_id", id);
                        notificationHelper.sendNotification(getBaseContext(), ResourceUtils.getString(R.string.app_name), id, chatBean.data.message, intent, true);
                    }
                });
            } else {
                // A null chatBean or null data here throws inside this inner try; the exception is
                // only printed and no notification is posted.
                try {
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.putExtra("type", "SOCKET_MESSAGE_NOTIFICATION");
                    intent.putExtra("title", chatBean.getData().getMessage());
                    intent.putExtra("subtext", "");
                    intent.putExtra("id", chatBean.getData().getRideId());
                    NotificationHelper notificationHelper = new NotificationHelper();
                    int id = ChatActivity.CHAT_NOTIFICATION;
                    try {
                        id = Integer.parseInt(intent.getStringExtra("id"));
                    } catch (Exception e) {
                    }
                    intent.putExtra("notitification_id", id);
                    notificationHelper.sendNotification(getApplicationContext(), ResourceUtils.getString(R.string.app_name), id, chatBean.data.message, intent, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the four controls; any exception is printed and the click does nothing further.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // Cancel while the search is still running: no confirmation is asked. Success
                // dismisses any open ride dialogs and finishes. Failure finishes only when the
                // server says the ride was not found; otherwise the screen stays and no message is
                // shown. Unlike the driver-card cancel, this path does not call disConnectRide.
                case R.id._relative_cancel_request:
                    try {
                        KeyboardUtils.hideKeyboard(this);
                        if (!Validation.isNetworkConnected()) {
                            ErrorUtils.showNetworkConnectedErrorDialog(this);
                            return;
                        }
                        ErrorUtils.hideNetworkConnectedErrorDialog();
                        showLoader();
                        String rideId = "";
                        if (rideDataBean != null) {
                            rideId = rideDataBean.getId();
                        }
                        new CancelCustomerRideApi().callCancelRideApi(SharedPreferenceManager.getInstance().getUserAccessToken(), rideId, new ApiResponseListener() {
                            @Override
                            public void onSuccess(Object data) {
                                hideLoader();
                                clearNotificationForThisRide();
                                if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                                    acceptRequestDialog.dismiss();
                                }
                                if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                                    arrivedDriverDialog.dismiss();
                                }

                                finish();
                            }

                            @Override
                            public void onFaillure(String message) {
                                hideLoader();
                                if (message.equalsIgnoreCase("Ride not found")) {
                                    try {
                                        finish();
                                    } catch (Exception e) {
                                        ExceptionHandler.printStackTrace(e);
                                    }
                                }
                            }

                            @Override
                            public void onFaillure403(String message) {
                                hideLoader();
                                if (message.equalsIgnoreCase("Ride not found")) {
                                    try {
                                        finish();
                                    } catch (Exception e) {
                                        ExceptionHandler.printStackTrace(e);
                                    }
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Cancel after a driver is assigned: a yes/no question comes first. Success and a
                // not-found reply both go through disConnectRide with customer_cancelled, which
                // stops tracking and clears stored notifications, and then finish. Only the
                // success path also sets isCurrentFinishedTracking. Other failures show the
                // server's message.
                case R.id.linear_cancel:
                    try {
                        KeyboardUtils.hideKeyboard(this);
                        if (!Validation.isNetworkConnected()) {
                            ErrorUtils.showNetworkConnectedErrorDialog(this);
                            return;
                        }
                        ErrorUtils.hideNetworkConnectedErrorDialog();
                        hideOkBoxDialog();
                        dilaogOkboxAlert = DialogUtils.showConfirmationCustomButtonDialogYESNO(this, "" + ResourceUtils.getString(R.string.cancel_journey_reason_message), "" + ResourceUtils.getString(R.string.YES), "" + ResourceUtils.getString(R.string.NO), new DialogUtils.ConfirmationDialogListener() {
                            @Override
                            public void onConfirmed() {
                                showLoader();
                                String rideId = "";
                                if (rideDataBean != null) {
                                    rideId = rideDataBean.getId();
                                }
                                new CancelCustomerRideApi().callCancelRideApi(SharedPreferenceManager.getInstance().getUserAccessToken(), rideId, new ApiResponseListener() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        hideLoader();
                                        clearNotificationForThisRide();
                                        if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                                            acceptRequestDialog.dismiss();
                                        }
                                        if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                                            arrivedDriverDialog.dismiss();
                                        }
                                        String rideId = "";
                                        if (rideDataBean != null) {
                                            rideId = rideDataBean.getId();
                                        }
                                        disConnectRide(rideId, "customer_cancelled");
                                        isCurrentFinishedTracking = true;
                                        finish();
                                    }

                                    @Override
                                    public void onFaillure(String message) {
                                        hideLoader();
                                        if (message.equalsIgnoreCase("Ride not found")) {
                                            try {
                                                String rideId = "";
                                                if (rideDataBean != null) {
                                                    rideId = rideDataBean.getId();
                                                }
                                                disConnectRide(rideId, "customer_cancelled");
                                                finish();
                                            } catch (Exception e) {
                                                ExceptionHandler.printStackTrace(e);
                                            }
                                        } else {
                                            ErrorUtils.showApiResponseOnError(RequestingDriverActivity.this, message);
                                        }
                                    }

                                    @Override
                                    public void onFaillure403(String message) {
                                        hideLoader();
                                        if (message.equalsIgnoreCase("Ride not found")) {
                                            try {
                                                String rideId = "";
                                                if (rideDataBean != null) {
                                                    rideId = rideDataBean.getId();
                                                }
                                                disConnectRide(rideId, "customer_cancelled");
                                                finish();
                                            } catch (Exception e) {
                                                ExceptionHandler.printStackTrace(e);
                                            }
                                        } else {
                                            ErrorUtils.showApiResponseOnErrorFor403(RequestingDriverActivity.this, message);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onCanceled() {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Dials the ride's proxy number; when there is none, an alert says the contact
                // details are unavailable.
                case R.id.linear_call:
                    if (!Validation.isStringNullOrBlank(rideDataBean.getProxy_number())) {
                        openCallingPage(rideDataBean.getProxy_number());
                    } else {
                        DialogUtils.showOkDialogBoxAlert(this, ResourceUtils.getString(R.string.contact_detail_not_available));
                    }
                    break;
                case R.id.linear_chatting:

                    callingchatActivity();
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Clears the tray notifications for ride start and driver arrival and resets their ids to -1,
     * so calling it again does not clear the same notification twice.
     */
    public void clearNotificationForThisRide() {
        try {
            if (startRideId >= 0) {
                MyFirebaseMessagingService.clearNotification(this, startRideId);
                startRideId = -1;
            }
            if (arrivedId >= 0) {
                MyFirebaseMessagingService.clearNotification(this, arrivedId);
                arrivedId = -1;
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Looks up the map fragment, makes its view background transparent and requests the map;
     * onGoogleMapReady runs when the map is delivered.
     */
    private void setupMap() {
        try {
            touchableMapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            touchableMapFragment.getView().setBackgroundResource(android.R.color.transparent);
            if (touchableMapFragment != null)
                touchableMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        onGoogleMapReady(map);
                    }
                });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * set gif and size
     */
    public void loadGif() {
        // Sizes the animation box from the screen width: width / 2.5 wide and width / 4 tall, so a
        // 1080-pixel-wide display gives 432 by 270. Glide then loads the animated resource into
        // the image view with a cross-fade.
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            Double dub = (double) width;
            dub = dub / 2.5;
            LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(dub.intValue(), width / 4);
            ivGifLoader.setLayoutParams(linearLayout);

            GlideDrawableImageViewTarget gifImage = new GlideDrawableImageViewTarget(ivGifLoader);
            Glide.with(this).load(R.mipmap.loading_car).crossFade().into(gifImage);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Compares the driver marker with the point vl, vm, which is the camera target when
     * onMapSettled calls this. ensureMarkerOnBounds is called only when
     * MapAndPlaceUtils.distanceNoFormat reports more than vn. With vn of 45 from onMapSettled, a
     * distance of 60 re-checks the marker and 30 leaves the camera alone.
     */
    public void checkLocationVisibility(double vl, double vm, int vn, float toPositionX, float toPositionY) {
        try {

            LatLng latlonToCompare = new LatLng(vl, vm);
            double difference = MapAndPlaceUtils.distanceNoFormat(movingMarker.getPosition(), latlonToCompare);
            if (difference > vn) {
                ensureMarkerOnBounds(movingMarker.getPosition());
            }
            Log.e("difference", "" + difference);

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Stores the map, disables zoom gestures and controls, tilt and the location button, attaches
     * a settle listener, places the pickup pin and centres on it at zoom 14, then hands off to
     * checkStatusAndAction. The map field is set first because every later step draws on it.
     */
    public void onGoogleMapReady(GoogleMap map) {
        try {
            googleMap = map;
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // The listener is not kept in a field; it is built with the map and the fragment. On
            // each settle it re-checks whether the driver marker is more than 45 from the camera
            // target.
            MapStateListener mapStateListener =
                    new MapStateListener(googleMap, touchableMapFragment, this) {
                        @Override
                        public void onMapTouched() {
                        }

                        @Override
                        public void onMapReleased() {
                        }

                        @Override
                        public void onMapUnsettled() {
                            Logger.e("Map unsettled", "");
                        }

                        @Override
                        public void onMapSettled() {
                            Logger.e("Map onMapSettled", "");
                            if (googleMap != null && movingMarker != null && movingMarker.getPosition() != null) {
                                checkLocationVisibility(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude, 45, 8000f, 8000f);
                            }
                        }
                    };

            // Pickup coordinates are parsed from strings; a missing or malformed value is caught
            // here so that checkStatusAndAction still runs.
            try {
                drawSourceMarker(Double.parseDouble(rideDataBean.getPick_up_latitude()), Double.parseDouble(rideDataBean.getPick_up_longitude()), R.mipmap.pin_orange_a);
                CameraUpdate center;
                LatLng myy = new LatLng(Double.parseDouble(rideDataBean.getPick_up_latitude()), Double.parseDouble(rideDataBean.getPick_up_longitude()));
                {
                    center =
                            CameraUpdateFactory.newLatLngZoom(myy, 14);
                }
                googleMap.moveCamera(center);
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }

            checkStatusAndAction();

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Request 122 finishes the screen whatever the result code. The chat (567) and fare (569)
     * results are read only when the result code equals the request code and the matching open
     * flag is set. The returned intent is then checked for a cancellation, and for the fare screen
     * also for a completion.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 122) {
            finish();
        } else if (resultCode == 567 && requestCode == 567 && ischatActivityOpen) {
            ischatActivityOpen = false;
            checkForNotificationInBackgroundCancel(data, 1);
        } else if (resultCode == 569 && requestCode == 569 && isFarePageOpen) {
            isFarePageOpen = false;
            checkForNotificationInBackgroundCancelAndComplete(data, 1);
        }
    }

    //Draw Marker FOR SOURCE
    public void drawSourceMarker(double destinationlatitude, double destinationlongitude, int imgResource) {
        // Places or moves the pickup pin. A second call only repositions the existing marker, so
        // the icon argument takes effect only on the first call.
        try {
            if (sourceMarker != null) {
                sourceMarker.setPosition(new LatLng(destinationlatitude, destinationlongitude));
            } else {
                sourceMarker = MapAndPlaceUtils.getMarker(googleMap, new LatLng(destinationlatitude, destinationlongitude), imgResource);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Draw Marker FOR DESTINATION
    public void drawDestinationMarker(double destinationlatitude, double destinationlongitude, int imgResource) {
        // Same create-or-move rule for the drop-off pin, which setBoundLocation draws with the
        // blue pin.
        try {

            if (destinationMarker != null) {
                destinationMarker.setPosition(new LatLng(destinationlatitude, destinationlongitude));
            } else {
                destinationMarker = MapAndPlaceUtils.getMarker(googleMap, new LatLng(destinationlatitude, destinationlongitude), imgResource);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Slides the bottom driver panel by the given deltas over time milliseconds. When the
     * animation ends and flag is true, the panel takes visibility value and the cancel-request
     * button takes value1. clearAnimation then drops the transform so the views rest at their
     * laid-out position.
     */
    public void animation(final View rect, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, final int value, final int value1, final boolean flag, long time) {
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setDuration(time);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (flag) {
                    relativeBottomRatingviewMain.setVisibility(value);
                    relativeCancelRequest.setVisibility(value1);
                }
                relativeBottomRatingviewMain.clearAnimation();
            }
        });

        relativeBottomRatingviewMain.startAnimation(animation);

    }

    /**
     * Shows the fare after a toll update. The currency text is removed from the amount and then
     * put back in front with one space, so an amount of 12.50 with or without that prefix displays
     * the same way; a blank amount shows NA. Unlike the panel builder, this does not depend on a
     * drop-off address.
     */
    public void updateTollFareData() {
        if (!Validation.isStringNullOrBlank(rideDataBean.getRide_amount())) {
            String fareAmount = rideDataBean.getRide_amount().replace(ResourceUtils.getString(R.string.default_currency), "");
            tvEstimatedPrice.setText(ResourceUtils.getString(R.string.default_currency) + " " + fareAmount);
        } else {
            tvEstimatedPrice.setText("NA");
        }
    }

    /**
     * Switches from the searching state to the driver card. It hides the animation and the cancel
     * button, shows the pickup and drop-off card, and fills name, registration, make and model,
     * payment mode, photo and rating from rideDataBean. Fields the server left blank show NA or
     * are hidden.
     */
    public void showBottomviewPopupData() {
        try {

            linearGifCar.setVisibility(View.GONE);
            relativeCancelRequest.setVisibility(View.GONE);
            framePickDropAddress.setVisibility(View.VISIBLE);
            imgview_gradiant.setVisibility(View.GONE);
            tvPickupAddress.setText(rideDataBean.getPick_up_address());
            if (!Validation.isStringNullOrBlank(rideDataBean.getDrop_off_address())) {
                tvDropoffAddress.setText(rideDataBean.getDrop_off_address());
            } else {
                tvDropoffAddress.setText("NA");
            }
            // The slide direction follows the panel's current visibility. A hidden panel slides up
            // into view and the cancel button is hidden; a visible panel slides out and the cancel
            // button returns.
            if (relativeBottomRatingviewMain.getVisibility() == View.GONE) {
                animation(relativeBottomRatingviewMain, 0f, 0f, relativeBottomRatingviewMain.getHeight(), 0f, View.VISIBLE, View.GONE, true, 400);
            } else {
                animation(relativeBottomRatingviewMain, 0f, 0f, 0f, relativeBottomRatingviewMain.getHeight(), View.GONE, View.VISIBLE, true, 400);
            }
            // A price is shown only for rides with a drop-off address; without one the price view
            // is hidden.
            if (!Validation.isStringNullOrBlank(rideDataBean.getDrop_off_address())) {
                if (!Validation.isStringNullOrBlank(rideDataBean.getRide_amount())) {
                    String fareAmount = rideDataBean.getRide_amount().replace(ResourceUtils.getString(R.string.default_currency), "");
                    tvEstimatedPrice.setText(ResourceUtils.getString(R.string.default_currency) + " " + fareAmount);
                } else {
                    tvEstimatedPrice.setText("NA");
                }
            } else {
                tvEstimatedPrice.setVisibility(View.GONE);
            }
            // Outside arrived status the arrival line is hidden here; the ETA timer and the
            // arrival handlers show it later.
            if (rideDataBean != null && rideDataBean.getStatus() != null && rideDataBean.getStatus().equalsIgnoreCase("arrived")) {
                //ESTIMATED ARRIVAL
                tvEstimatedArrival.setVisibility(View.VISIBLE);
                tvEstimatedArrival.setText(ResourceUtils.getString(R.string.Arrived));
                tvEstimatedArrival.setVisibility(View.VISIBLE);
                tvEstimatedArrival.setText(ResourceUtils.getString(R.string.calculatingtime));
            } else {
                tvEstimatedArrival.setVisibility(View.GONE);
            }
            // CommonUtils may return blank for non-blank input; in that case the raw name is
            // shown.
            if (!Validation.isStringNullOrBlank(rideDataBean.getDriver_name())) {
                String driverName = CommonUtils.wordFirstCap(rideDataBean.getDriver_name());
                if (!Validation.isStringNullOrBlank(driverName)) {
                    tvDriverName.setText(driverName);
                } else {
                    tvDriverName.setText("" + rideDataBean.getDriver_name());
                }
            } else {
                tvDriverName.setText("NA");
            }
            if (!Validation.isStringNullOrBlank(rideDataBean.getDriver_car_registration_number())) {
                String regisrationNu = CommonUtils.wordAllLetterCap(rideDataBean.getDriver_car_registration_number());
                if (!Validation.isStringNullOrBlank(regisrationNu)) {
                    tvDriverDescription.setText(regisrationNu);
                } else {
                    tvDriverDescription.setText("" + rideDataBean.getDriver_car_registration_number());
                }

            }
            // Make and model are joined with a space: with only a model the text starts with a
            // space, and with neither it is empty.
            String makeModel = "";
            if (!Validation.isStringNullOrBlank(rideDataBean.getBrand_name())) {
                makeModel = CommonUtils.wordFirstCap(rideDataBean.getBrand_name());
                if (Validation.isStringNullOrBlank(makeModel)) {
                    makeModel = rideDataBean.getBrand_name();
                }
            }
            if (!Validation.isStringNullOrBlank(rideDataBean.getModel_name())) {
                String modelName = CommonUtils.wordFirstCap(rideDataBean.getModel_name());
                if (!Validation.isStringNullOrBlank(modelName)) {
                    makeModel = makeModel + " " + modelName;
                } else {
                    makeModel = makeModel + " " + rideDataBean.getModel_name();
                }

            }
            tvMakeModel.setText(makeModel);

            refreshPaymentType();
            ImageUtils.showImage(RequestingDriverActivity.this, rideDataBean.getDriver_photo(), ivDriverImage, R.mipmap.user_pic, R.mipmap.user_pic, true);

            // DecimalFormat "###.#" keeps at most one decimal and rounds half-even: "4.666" shows
            // 4.7, "4.25" shows 4.2 and "5.0" shows 5. A value that does not parse is shown as
            // received.
            if (!Validation.isStringNullOrBlank(rideDataBean.getAvg_rating())) {
                linear_avg_rating.setVisibility(View.VISIBLE);
                try {
                    DecimalFormat df = new DecimalFormat("###.#");
                    String avgRating = "" + df.format(Float.parseFloat(rideDataBean.getAvg_rating()));
                    tv_avg_rating.setText(avgRating);
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                    tv_avg_rating.setText(rideDataBean.getAvg_rating());
                }
            } else {

                linear_avg_rating.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * The payment row is always shown. A case-insensitive "cash" shows the bold cash label with
     * its icon. Any other value, including null, shows the card label without the icon. Called
     * again after the server confirms a switch to cash.
     */
    public void refreshPaymentType() {
        if (rideDataBean.getPayment_type() != null && rideDataBean.getPayment_type().equalsIgnoreCase("cash")) {
            linear_payment_mode.setVisibility(View.VISIBLE);
            image_cashicon.setVisibility(View.VISIBLE);
            tv_payment_mode.setText(ResourceUtils.getString(R.string.lable_cash_payment_caps));

            // A StyleSpan over the label's full length makes the whole cash label bold; the card
            // label is set as plain text.
            SpannableStringBuilder cs = new SpannableStringBuilder(tv_payment_mode.getText().toString());
            cs.setSpan(new StyleSpan(Typeface.BOLD), 0, tv_payment_mode.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_payment_mode.setText(cs);
        } else {
            linear_payment_mode.setVisibility(View.VISIBLE);
            image_cashicon.setVisibility(View.GONE);
            tv_payment_mode.setText(ResourceUtils.getString(R.string.lable_creditcard_payment_caps));
        }
    }

    /**
     * Runs the periodic ETA lookup while the driver is on the way. java.util.Timer runs its task
     * on its own background thread, which is why each tick posts to the UI thread.
     */
    Timer etaRefreshTimer;

    /**
     * Timer.cancel stops future runs. The field is nulled so startETArefreshTimer creates a fresh
     * timer, because a cancelled Timer cannot be scheduled again.
     */
    public void cancelEtaRefreshTimer() {
        try {
            if (etaRefreshTimer != null) {
                etaRefreshTimer.cancel();
                etaRefreshTimer = null;
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Runs an ETA lookup one second after starting and then every interval taken from the
     * application configuration, or every 60000 ms if that read throws. Any running timer is
     * cancelled first, so this method keeps at most one active.
     */
    public void startETArefreshTimer() {
        long time = 60000l;
        try {
            time = TaxiappApplication.getInstance().getEstimationTimeRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            cancelEtaRefreshTimer();
            etaRefreshTimer = new Timer();
            etaRefreshTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {

                    try {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Once the ride has arrived, started, completed or been cancelled,
                                // the timer stops itself and hides the arrival line.
                                if (isArrived || isStarted || isCompleted || isDriverCancelled) {
                                    cancelEtaRefreshTimer();
                                    tvEstimatedArrival.setVisibility(View.GONE);
                                } else if (lastMovingLatitude != 0 && lastMovingLongitude != 0) {
                                    RequestingDriverActivity.this.callAmountForETA(lastMovingLatitude + "", lastMovingLongitude + "");
                                } else if (movingMarker != null && movingMarker.isVisible()) {
                                    RequestingDriverActivity.this.callAmountForETA(movingMarker.getPosition().latitude + "", movingMarker.getPosition().longitude + "");
                                }
                            }
                        });
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }

                }
            }, 1000, time);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Fetches the drive time from the driver's position to the pickup and shows it. In accepted
     * status the line reads "Arriving in" followed by the duration; in arrived status it reads
     * Arrived; any other status hides it. A blank duration changes nothing, and a null result is
     * caught without changing the views.
     */
    public void callAmountForETA(final String driverlat, final String driverlon) {
        try {

            // AsyncTask runs the network lookup on a background thread and delivers the result to
            // onPostExecute on the UI thread.
            AsyncTask<Void, Void, Place> task = new AsyncTask<Void, Void, Place>() {

                @Override
                protected Place doInBackground(Void... params) {
                    Place place = null;
                    try {
                        place = MapAndPlaceUtils.getDistanceThroughMatrixApi(driverlat, driverlon, rideDataBean.getPick_up_latitude(), rideDataBean.getPick_up_longitude());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return place;
                }

                @Override
                protected void onPostExecute(Place result) {
                    super.onPostExecute(result);
                    try {
                        Logger.i(TAG, "callAmountForETA == " + result.getDuration());
                        if (!Validation.isStringNullOrBlank(result.getDuration())) {
                            if (rideDataBean.getStatus() != null && rideDataBean.getStatus().equalsIgnoreCase("arrived")) {
                                tvEstimatedArrival.setVisibility(View.VISIBLE);
                                tvEstimatedArrival.setText(ResourceUtils.getString(R.string.Arrived));
                                tvCenterToolbar.setText(ResourceUtils.getString(R.string.driver_arrived));
                            } else if (rideDataBean.getStatus() != null && rideDataBean.getStatus().equalsIgnoreCase("accepted")) {
                                tvEstimatedArrival.setVisibility(View.VISIBLE);
                                tvEstimatedArrival.setText(ResourceUtils.getString(R.string.Arriving_in) + " " + result.getDuration());
                                tvCenterToolbar.setText(ResourceUtils.getString(R.string.driver_on_the_way));
                            } else {
                                tvEstimatedArrival.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };

            task.execute();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Fills the driver panel, then starts the ETA timer only for an accepted ride; a started or
     * completed ride hides the arrival line instead. Status is compared case-sensitively here.
     */
    public void showBottomviewDialog() {
        try {
            showBottomviewPopupData();
            if (rideDataBean != null && rideDataBean.getStatus() != null && (rideDataBean.getStatus().equals("started") || rideDataBean.getStatus().equals("completed"))) {
                tvEstimatedArrival.setVisibility(View.GONE);
            } else if (rideDataBean != null && rideDataBean.getStatus() != null && rideDataBean.getStatus().equals("accepted")) {
                startETArefreshTimer();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Back does not leave directly: it asks for confirmation, and only a confirmed exit sets
     * isExited and finishes. Cancelling the dialog keeps the screen.
     */
    @Override
    public void onBackPressed() {
        DialogUtils.showConfirmationCustomButtonDialog(this, ResourceUtils.getString(R.string.exit_confirm_message), ResourceUtils.getString(R.string.exit_caps), ResourceUtils.getString(R.string.cancel_caps), new DialogUtils.ConfirmationDialogListener() {
            @Override
            public void onConfirmed() {
                isExited = true;
                finish();
            }

            @Override
            public void onCanceled() {

            }
        });

    }

    /**
     * ACTION_DIAL opens the dialler with the trimmed number filled in and does not place the call.
     * If no app can handle it, the exception is printed.
     */
    public void openCallingPage(String customer_number) {
        try {
            Intent sendIntent = new Intent("android.intent.action.DIAL");
            sendIntent.setData(Uri.parse("tel:" + customer_number.trim()));
            startActivity(sendIntent);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * The foreground receiver is registered only while the screen is resumed; the background and
     * common receivers stay registered from onCreate to onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerNotificationReceiver();
    }

    /**
     * Unregistering here stops foreground handling while another screen covers this one. On
     * return, the chat and fare results are checked instead.
     */
    @Override
    public void onPause() {
        super.onPause();
        unRegisterNotificationReceiver();

    }

    /**
     * Guards against registering twice and against unregistering a receiver that is not
     * registered, which Context.unregisterReceiver rejects with an exception.
     */
    boolean mIsReceiverRegistered = false;

    private void registerNotificationReceiver() {
        if (!mIsReceiverRegistered) {
            if (mReceiver == null) {
                mReceiver = new NotificationReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("NotifyServiceActiontaxiDriver");
            // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver, while the
            // app's own broadcasts still arrive.
            ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            mIsReceiverRegistered = true;
        }
    }

    /**
     * Drops the receiver instance so the next onResume creates a new one.
     */
    private void unRegisterNotificationReceiver() {
        if (mIsReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
            mIsReceiverRegistered = false;
        }
    }

    NotificationReceiver mReceiver = null;

    /**
     * Forwards the foreground notification action to checkForNotification with i = 1.
     */
    private class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("NotifyServiceActiontaxiDriver")) {
                checkForNotification(intent, 1);
            }
        }
    }

    boolean mIsReceiverRegisteredBackground = false;

    /**
     * Also marks the user as being on this screen. It is registered once in onCreate and undone in
     * onDestroy.
     */
    private void registerNotificationReceiverBackground() {
        isUserOnTrackingScreen = true;
        if (!mIsReceiverRegisteredBackground) {
            if (mReceiverBackground == null) {
                mReceiverBackground = new NotificationReceiverBackground();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("NotifyServiceActiontaxiCustomerBackground");
            ContextCompat.registerReceiver(this, mReceiverBackground, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            mIsReceiverRegisteredBackground = true;
        }
    }

    private void unRegisterNotificationReceiverBackground() {
        isUserOnTrackingScreen = false;
        if (mIsReceiverRegisteredBackground) {
            unregisterReceiver(mReceiverBackground);
            mReceiverBackground = null;
            mIsReceiverRegisteredBackground = false;
        }
    }

    NotificationReceiverBackground mReceiverBackground = null;

    /**
     * Forwards the background action to checkForNotificationInBackground with i = 1.
     */
    private class NotificationReceiverBackground extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("NotifyServiceActiontaxiCustomerBackground")) {
                checkForNotificationInBackground(intent, 1);
            }
        }
    }

    /**
     * Handles a notification broadcast on the UI thread, dispatching on the "type" extra.
     * RIDE_STARTED, RIDE_PASSED and CAPTURE_DECLINED are handled for any i. Cancellation,
     * completion, toll and arrival types are handled only when i is 1, and the prebooking and
     * broadcast-message types only when i is 0. Most branches compare the "id" extra with the
     * tracked ride before changing state, and a null type matches nothing.
     */
    private void checkForNotification(final Intent intent, final int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null && intent.getExtras() != null) {
                        String rideId = "";
                        if (rideDataBean != null) {
                            rideId = rideDataBean.getId();
                        }
                        String string = intent.getStringExtra("type");
                        // In this branch the started flag and the views change even when the id
                        // does not match; the status is saved and disConnectRide runs only for the
                        // tracked ride.
                        if (string != null && string.equalsIgnoreCase("RIDE_STARTED")) {
                            isStarted = true;
                            linearBottom.setVisibility(View.GONE);
                            tvEstimatedArrival.setVisibility(View.GONE);

                            // Clears the earlier start and arrival notifications of this ride
                            // before the new start id is stored below, so the new start
                            // notification is cleared later, at completion or cancellation.
                            clearNotificationForThisRide();

                            if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                                acceptRequestDialog.dismiss();
                                setBoundLocation();
                                showBottomviewDialog();
                            }
                            if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                                arrivedDriverDialog.dismiss();
                            }
                            if (intent.hasExtra("notitification_id")) {
                                startRideId = intent.getIntExtra("notitification_id", -1);
                                current_started_notificationid = startRideId;
                            }

                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                if (rideDataBean != null) {
                                    rideDataBean.setStatus("started");
                                }
                                disConnectRide(rideId, "started");
                            }
                        } else if (string != null && string.equalsIgnoreCase("RIDE_CANCEL_CUSTOMER") && i == 1) {
                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                if (intent.hasExtra("notitification_id")) {
                                    current_drivercancelled_notificationid = intent.getIntExtra("notitification_id", -1);
                                }
                                if (!isDriverCancelled) {
                                    isDriverCancelled = true;
                                    disConnectRide(rideId, "customer_cancelled");
                                    hideOkBoxDialog();
                                    dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                                        @Override
                                        public void onClickOk() {

                                            if (intent.hasExtra("notitification_id")) {
                                                int id = intent.getIntExtra("notitification_id", -1);
                                                MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                            }
                                            String rideId = "";
                                            if (rideDataBean != null) {
                                                rideId = rideDataBean.getId();
                                            }
                                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                                isCurrentFinishedTracking = true;
                                                finish();
                                            }
                                        }
                                    });
                                }
                                // For the tracked ride, the ride dialogs and earlier notifications
                                // are cleared whether or not the alert was shown this time.
                                if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                    clearNotificationForThisRide();
                                    if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                                        acceptRequestDialog.dismiss();
                                    }
                                    if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                                        arrivedDriverDialog.dismiss();
                                    }
                                }
                            }

                            // A pending toll notification is cleared whatever the ride id.
                            if (current_toll_added_notificationid > 0) {
                                MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
                                current_toll_added_notificationid = -1;
                            }

                        } else if (string != null && string.equalsIgnoreCase("RIDE_COMPLETED") && i == 1) {
                            if (intent.hasExtra("notitification_id")) {
                                current_completed_notificationid = intent.getIntExtra("notitification_id", -1);
                            }
                            if (!isCompleted) {
                                isCompleted = true;
                                if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                    if (rideDataBean != null) {
                                        rideDataBean.setStatus("completed");
                                    }

                                    // Saves completed; as a terminal status this also stops
                                    // tracking, disconnects the socket and clears the stored
                                    // notifications.
                                    disConnectRide(rideId, "completed");

                                    if (intent.hasExtra("payment_status") && intent.getStringExtra("payment_status").equalsIgnoreCase("success")) {
                                        hideOkBoxDialog();
                                        dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, ResourceUtils.getString(R.string.your_journey_completed_share_message), new DialogUtils.AlertMessageListener() {
                                            @Override
                                            public void onClickOk() {
                                                if (intent.hasExtra("notitification_id")) {
                                                    int id = intent.getIntExtra("notitification_id", -1);
                                                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                                }
                                                String rideId = "";
                                                if (rideDataBean != null) {
                                                    rideId = rideDataBean.getId();
                                                }
                                                if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                                    showRatingview();
                                                }
                                            }
                                        });
                                    } else {
                                        DialogUtils.showOkDialogBoxPaymentPayDriver(RequestingDriverActivity.this, ResourceUtils.getString(R.string.please_pay_six_driver_message), new DialogUtils.AlertMessageListener() {
                                            @Override
                                            public void onClickOk() {
                                                if (intent.hasExtra("notitification_id")) {
                                                    int id = intent.getIntExtra("notitification_id", -1);
                                                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                                }
                                                String rideId = "";
                                                if (rideDataBean != null) {
                                                    rideId = rideDataBean.getId();
                                                }
                                                if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                                    showRatingview();
                                                }
                                            }
                                        });
                                    }

                                    clearNotificationForThisRide();
                                }

                            }
                            if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                                acceptRequestDialog.dismiss();
                            }
                            if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                                arrivedDriverDialog.dismiss();
                            }
                            if (current_toll_added_notificationid > 0) {
                                MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
                                current_toll_added_notificationid = -1;
                            }

                        } else if (string != null && string.equalsIgnoreCase("TOLL_ADDED") && i == 1) {

                            if (current_toll_added_notificationid > 0) {
                                MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
                                current_toll_added_notificationid = -1;
                            }
                            if (intent.hasExtra("notitification_id")) {
                                current_toll_added_notificationid = intent.getIntExtra("notitification_id", -1);
                            }

                            String ride_amount = intent.getStringExtra("ride_amount");
                            String toll_total = intent.getStringExtra("toll_total");
                            String minimum_fare_km = intent.getStringExtra("minimum_fare_km");
                            String per_km = intent.getStringExtra("per_km");
                            String base_fare = intent.getStringExtra("base_fare");
                            String ride_km = intent.getStringExtra("ride_km");
                            String minimum_fare = intent.getStringExtra("minimum_fare");
                            String promo_discount = intent.getStringExtra("promo_discount");
                            String car_category = intent.getStringExtra("car_category");
                            String status = intent.getStringExtra("status");

                            RequestingDriverActivity.rideDataBean.setRide_amount(ride_amount);
                            RequestingDriverActivity.rideDataBean.setToll_total(toll_total);
                            RequestingDriverActivity.rideDataBean.setMinimum_fare_km(minimum_fare_km);
                            RequestingDriverActivity.rideDataBean.setPer_km(per_km);
                            RequestingDriverActivity.rideDataBean.setBase_fare(base_fare);
                            RequestingDriverActivity.rideDataBean.setRide_km(ride_km);
                            RequestingDriverActivity.rideDataBean.setMinimum_fare(minimum_fare);
                            RequestingDriverActivity.rideDataBean.setPromo_discount(promo_discount);
                            RequestingDriverActivity.rideDataBean.setCar_category(car_category);
                            RequestingDriverActivity.rideDataBean.setStatus(status);

                            // Refreshes the price line from the updated amount.
                            updateTollFareData();

                        } else if (string != null && string.equalsIgnoreCase("DRIVER_ARRIVED") && i == 1) {
                            if (!isArrived) {
                                isArrived = true;
                                if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                                    acceptRequestDialog.dismiss();
                                    setBoundLocation();
                                    showBottomviewDialog();
                                }
                                if (intent.hasExtra("notitification_id")) {
                                    int id = intent.getIntExtra("notitification_id", -1);
                                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                }

                                if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                    if (rideDataBean != null) {
                                        rideDataBean.setStatus("arrived");
                                    }

                                    disConnectRide(rideId, "arrived");
                                }

                            }

                            // The arrival notification id is stored on every arrival event; on the
                            // first event it was already cleared above.
                            if (intent.hasExtra("notitification_id")) {
                                arrivedId = intent.getIntExtra("notitification_id", -1);
                                current_arrived_notificationid = arrivedId;
                            }
                            tvEstimatedArrival.setVisibility(View.VISIBLE);
                            tvEstimatedArrival.setText(ResourceUtils.getString(R.string.Arrived));

                            tvCenterToolbar.setText(ResourceUtils.getString(R.string.driver_arrived));
                        } else if (string != null && string.equalsIgnoreCase("RIDE_PASSED")) {

                            hideOkBoxDialog();
                            dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {

                                    if (intent.hasExtra("notitification_id")) {
                                        int id = intent.getIntExtra("notitification_id", -1);
                                        MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                    }
                                    String rideId = "";
                                    if (rideDataBean != null) {
                                        rideId = rideDataBean.getId();
                                    }
                                    if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                        finish();
                                    }
                                }
                            });

                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {

                                clearNotificationForThisRide();

                                if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                                    acceptRequestDialog.dismiss();
                                }
                                if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                                    arrivedDriverDialog.dismiss();
                                }
                                disConnectRide(rideId, "RIDE_PASSED");
                                rideDataBean.setStatus("RIDE_PASSED");
                            }

                            if (current_toll_added_notificationid > 0) {
                                MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
                                current_toll_added_notificationid = -1;
                            }

                        } else if (string != null && string.equalsIgnoreCase("PRE_RIDE_NOW_REALLOCATION") && i == 0) {

                            hideOkBoxDialog();
                            dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {

                                    if (intent.hasExtra("notitification_id")) {
                                        int id = intent.getIntExtra("notitification_id", -1);
                                        MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                    }
                                }
                            });
                        } else if (string != null && string.equalsIgnoreCase("RIDE_ACCEPTED") && i == 0) {
                            hideOkBoxDialog();

                            dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {

                                    if (intent.hasExtra("notitification_id")) {
                                        int id = intent.getIntExtra("notitification_id", -1);
                                        MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                    }
                                }
                            });
                        } else if (string != null && string.equalsIgnoreCase("PRE_RIDE_TIMEOUT") && i == 0) {

                            hideOkBoxDialog();

                            dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {

                                    if (intent.hasExtra("notitification_id")) {
                                        int id = intent.getIntExtra("notitification_id", -1);
                                        MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                    }
                                }
                            });
                        } else if (string != null && string.equalsIgnoreCase("PRE_RIDE_REALLOCATION") && i == 0) {

                            hideOkBoxDialog();
                            dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {

                                    if (intent.hasExtra("notitification_id")) {
                                        int id = intent.getIntExtra("notitification_id", -1);
                                        MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                    }
                                }
                            });

                        } else if (string != null && string.equalsIgnoreCase("BROADCAST_MESSAGE") && i == 0) {
                            hideOkBoxDialog();
                            dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, intent.getStringExtra("subtext"), new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {

                                    if (intent.hasExtra("notitification_id")) {
                                        int id = intent.getIntExtra("notitification_id", -1);
                                        MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                    }
                                }
                            });
                        } else if (string != null && string.equalsIgnoreCase("CAPTURE_DECLINED")) {

                            hideOkBoxDialog();
                            if (dilaogOkboxConfirmPayment == null || !dilaogOkboxConfirmPayment.isShowing()) {
                                dilaogOkboxConfirmPayment = DialogUtils.showConfirmationCustomButtonDialogWithoutAutoCancel(RequestingDriverActivity.this, true, intent.getStringExtra("title_html"), ResourceUtils.getString(R.string.continue_ride_with_cash), ResourceUtils.getString(R.string.Cancel_Journey), new DialogUtils.ConfirmationDialogListener() {
                                    @Override
                                    public void onConfirmed() {

                                        if (intent.hasExtra("notitification_id")) {
                                            int id = intent.getIntExtra("notitification_id", -1);
                                            MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                        }
                                        callConfirmPaymentTypeApi(intent.getStringExtra("id"));

                                    }

                                    @Override
                                    public void onCanceled() {

                                        cancelRideApi(intent.getStringExtra("id"));
                                    }
                                });
                            }
                        }
                    }

                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Dismisses and forgets the payment prompt so openDialogforPaymentConfirm and the capture
     * branches can show a new one.
     */
    public void hidePaymentConfirmDialog() {
        try {
            if (dilaogOkboxConfirmPayment != null && dilaogOkboxConfirmPayment.isShowing()) {
                dilaogOkboxConfirmPayment.dismiss();
                dilaogOkboxConfirmPayment = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the given ride, used after a failed card capture. Success closes the prompt and the
     * ride dialogs, ends tracking through disConnectRide for that id, and finishes. A not-found
     * reply also ends tracking, using the shared ride's id, and finishes. Other failures show the
     * server message and leave the prompt open.
     */
    public void cancelRideApi(final String rideid) {

        try {
            showLoader();
            new CancelCustomerRideApi().callCancelRideApi(SharedPreferenceManager.getInstance().getUserAccessToken(), rideid, new ApiResponseListener() {
                @Override
                public void onSuccess(Object data) {
                    hideLoader();
                    hidePaymentConfirmDialog();
                    clearNotificationForThisRide();
                    if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                        acceptRequestDialog.dismiss();
                    }
                    if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                        arrivedDriverDialog.dismiss();
                    }
                    String rideId = "";
                    if (rideDataBean != null) {
                        rideId = rideDataBean.getId();
                    }
                    disConnectRide(rideid, "customer_cancelled");
                    isCurrentFinishedTracking = true;
                    finish();
                }

                @Override
                public void onFaillure(String message) {
                    hideLoader();
                    if (message.equalsIgnoreCase("Ride not found")) {
                        try {
                            String rideId = "";
                            if (rideDataBean != null) {
                                rideId = rideDataBean.getId();
                            }
                            disConnectRide(rideId, "customer_cancelled");
                            finish();
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                    } else {
                        ErrorUtils.showApiResponseOnError(RequestingDriverActivity.this, message);
                    }
                }

                @Override
                public void onFaillure403(String message) {
                    hideLoader();
                    if (message.equalsIgnoreCase("Ride not found")) {
                        try {
                            String rideId = "";
                            if (rideDataBean != null) {
                                rideId = rideDataBean.getId();
                            }
                            disConnectRide(rideId, "customer_cancelled");
                            finish();
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                    } else {
                        ErrorUtils.showApiResponseOnErrorFor403(RequestingDriverActivity.this, message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the ride's payment to cash by sending payment_type=cash. On success, a non-blank
     * returned payment type is stored and the payment row is redrawn; the prompt closes only on
     * success. Every outcome clears the captured-decline state, so checkStatusAndAction does not
     * raise the prompt again.
     */
    public void callConfirmPaymentTypeApi(String rideid) {
        HashMap<String, String> use = new HashMap<String, String>();
        use.put("payment_type", "cash");
        showLoader();
        new ConfimrPaymentTypeApi().callConfimrPaymentTypeApi(SharedPreferenceManager.getInstance().getUserAccessToken(), rideid, use, new ApiResponseListener() {
            @Override
            public void onSuccess(Object data) {
                hideLoader();
                hidePaymentConfirmDialog();
                String rideType = (String) data;
                if (!Validation.isStringNullOrBlank(rideType)) {
                    rideDataBean.setPayment_type(rideType);
                    refreshPaymentType();
                }

                isCaptureDeclinedNotification = false;
                capturedDeclinedNotificationMessage = null;
                capturedDeclinedNotificationRideId = null;
            }

            @Override
            public void onFaillure(String message) {
                hideLoader();

                isCaptureDeclinedNotification = false;
                capturedDeclinedNotificationMessage = null;
                capturedDeclinedNotificationRideId = null;
            }

            @Override
            public void onFaillure403(String message) {
                hideLoader();

                isCaptureDeclinedNotification = false;
                capturedDeclinedNotificationMessage = null;
                capturedDeclinedNotificationRideId = null;
            }
        });
    }

    /**
     * For accepted, arrived or started rides that have a drop-off address, draws the drop-off pin
     * and fits the camera to the pickup and drop-off through MapAndPlaceUtils. Rides without a
     * drop-off keep the current camera. Coordinates are parsed from strings, and a bad value is
     * caught.
     */
    public void setBoundLocation() {
        try {
            if (!Validation.isStringNullOrBlank(rideDataBean.getDrop_off_address())) {
                if (rideDataBean != null && rideDataBean.getStatus() != null && rideDataBean.getStatus().equals("started")) {
                    drawDestinationMarker(Double.parseDouble(rideDataBean.getDrop_off_latitude()), Double.parseDouble(rideDataBean.getDrop_off_longitude()), R.mipmap.pin_blue_b);
                    MapAndPlaceUtils.showCurrentBoundLocation(RequestingDriverActivity.this, googleMap, Double.parseDouble(rideDataBean.getPick_up_latitude()), Double.parseDouble(rideDataBean.getPick_up_longitude()), Double.parseDouble(rideDataBean.getDrop_off_latitude()), Double.parseDouble(rideDataBean.getDrop_off_longitude()));
                } else if (rideDataBean != null && rideDataBean.getStatus().equalsIgnoreCase("accepted")) {
                    drawDestinationMarker(Double.parseDouble(rideDataBean.getDrop_off_latitude()), Double.parseDouble(rideDataBean.getDrop_off_longitude()), R.mipmap.pin_blue_b);
                    MapAndPlaceUtils.showCurrentBoundLocation(RequestingDriverActivity.this, googleMap, Double.parseDouble(rideDataBean.getPick_up_latitude()), Double.parseDouble(rideDataBean.getPick_up_longitude()), Double.parseDouble(rideDataBean.getDrop_off_latitude()), Double.parseDouble(rideDataBean.getDrop_off_longitude()));
                } else if (rideDataBean != null && rideDataBean.getStatus().equalsIgnoreCase("arrived")) {
                    drawDestinationMarker(Double.parseDouble(rideDataBean.getDrop_off_latitude()), Double.parseDouble(rideDataBean.getDrop_off_longitude()), R.mipmap.pin_blue_b);
                    MapAndPlaceUtils.showCurrentBoundLocation(RequestingDriverActivity.this, googleMap, Double.parseDouble(rideDataBean.getPick_up_latitude()), Double.parseDouble(rideDataBean.getPick_up_longitude()), Double.parseDouble(rideDataBean.getDrop_off_latitude()), Double.parseDouble(rideDataBean.getDrop_off_longitude()));
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Applies a cancellation reported in the chat screen's result intent. It handles only
     * RIDE_CANCEL_CUSTOMER for the tracked ride, with the same once-only alert, finish on OK and
     * notification clearing as the broadcast handlers. It runs directly because activity results
     * are delivered on the UI thread.
     */
    private void checkForNotificationInBackgroundCancel(Intent intent, int i) {
        try {
            if (intent != null && intent.getExtras() != null) {
                String rideId = "";
                if (rideDataBean != null) {
                    rideId = rideDataBean.getId();
                }
                String string = intent.getStringExtra("type");
                if (string != null && string.equalsIgnoreCase("RIDE_CANCEL_CUSTOMER") && i == 1) {
                    if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                        if (intent.hasExtra("notitification_id")) {
                            current_drivercancelled_notificationid = intent.getIntExtra("notitification_id", -1);
                        }
                        if (!isDriverCancelled) {
                            isDriverCancelled = true;
                            disConnectRide(rideId, "customer_cancelled");
                            hideOkBoxDialog();
                            dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {

                                    if (intent.hasExtra("notitification_id")) {
                                        int id = intent.getIntExtra("notitification_id", -1);
                                        MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                    }
                                    String rideId = "";
                                    if (rideDataBean != null) {
                                        rideId = rideDataBean.getId();
                                    }
                                    if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                        isCurrentFinishedTracking = true;
                                        finish();
                                    }
                                }
                            });
                        }
                        clearNotificationForThisRide();
                        if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                            acceptRequestDialog.dismiss();
                        }
                        if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                            arrivedDriverDialog.dismiss();
                        }
                    }

                    if (current_toll_added_notificationid > 0) {
                        MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
                        current_toll_added_notificationid = -1;
                    }

                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Applies a cancellation or completion reported in the fare screen's result intent, in the
     * same way as the broadcast handlers. A cancellation alerts once and finishes on OK; a
     * completion saves the status, stops tracking and leads to the rating dialog.
     */
    private void checkForNotificationInBackgroundCancelAndComplete(Intent intent, int i) {
        try {
            if (intent != null && intent.getExtras() != null) {
                String rideId = "";
                if (rideDataBean != null) {
                    rideId = rideDataBean.getId();
                }
                String string = intent.getStringExtra("type");
                if (string != null && string.equalsIgnoreCase("RIDE_CANCEL_CUSTOMER") && i == 1) {
                    if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                        if (intent.hasExtra("notitification_id")) {
                            current_drivercancelled_notificationid = intent.getIntExtra("notitification_id", -1);
                        }
                        if (!isDriverCancelled) {
                            isDriverCancelled = true;
                            disConnectRide(rideId, "customer_cancelled");
                            hideOkBoxDialog();
                            dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {

                                    if (intent.hasExtra("notitification_id")) {
                                        int id = intent.getIntExtra("notitification_id", -1);
                                        MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                    }
                                    String rideId = "";
                                    if (rideDataBean != null) {
                                        rideId = rideDataBean.getId();
                                    }
                                    if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                        isCurrentFinishedTracking = true;
                                        finish();
                                    }
                                }
                            });
                        }
                        clearNotificationForThisRide();
                        if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                            acceptRequestDialog.dismiss();
                        }
                        if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                            arrivedDriverDialog.dismiss();
                        }
                    }
                    if (current_toll_added_notificationid > 0) {
                        MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
                        current_toll_added_notificationid = -1;
                    }
                } else if (string != null && string.equalsIgnoreCase("RIDE_COMPLETED") && i == 1) {
                    if (intent.hasExtra("notitification_id")) {
                        current_completed_notificationid = intent.getIntExtra("notitification_id", -1);
                    }
                    // As in checkForNotification, the completion latch is set before the id check.
                    if (!isCompleted) {
                        isCompleted = true;
                        if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                            if (rideDataBean != null) {
                                rideDataBean.setStatus("completed");
                            }
                            disConnectRide(rideId, "completed");

                            if (intent.hasExtra("payment_status") && intent.getStringExtra("payment_status").equalsIgnoreCase("success")) {
                                hideOkBoxDialog();
                                dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, ResourceUtils.getString(R.string.your_journey_completed_share_message), new DialogUtils.AlertMessageListener() {
                                    @Override
                                    public void onClickOk() {
                                        if (intent.hasExtra("notitification_id")) {
                                            int id = intent.getIntExtra("notitification_id", -1);
                                            MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                        }
                                        String rideId = "";
                                        if (rideDataBean != null) {
                                            rideId = rideDataBean.getId();
                                        }
                                        if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                            showRatingview();
                                        }

                                    }
                                });
                            } else {
                                DialogUtils.showOkDialogBoxPaymentPayDriver(RequestingDriverActivity.this, ResourceUtils.getString(R.string.please_pay_six_driver_message), new DialogUtils.AlertMessageListener() {
                                    @Override
                                    public void onClickOk() {

                                        if (intent.hasExtra("notitification_id")) {
                                            int id = intent.getIntExtra("notitification_id", -1);
                                            MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                        }
                                        String rideId = "";
                                        if (rideDataBean != null) {
                                            rideId = rideDataBean.getId();
                                        }
                                        if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                            showRatingview();
                                        }
                                    }
                                });
                            }
                            clearNotificationForThisRide();
                        }

                    }

                    if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                        acceptRequestDialog.dismiss();
                    }
                    if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                        arrivedDriverDialog.dismiss();
                    }
                    if (current_toll_added_notificationid > 0) {
                        MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
                        current_toll_added_notificationid = -1;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Handles broadcasts of the background action, which stays registered while this screen is
     * covered. It covers the start, cancellation, completion, toll, arrival and capture-failure
     * types; it does not handle the prebooking, broadcast-message or RIDE_PASSED types.
     */
    private void checkForNotificationInBackground(final Intent intent, final int i) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null && intent.getExtras() != null) {
                        String rideId = "";
                        if (rideDataBean != null) {
                            rideId = rideDataBean.getId();
                        }
                        String string = intent.getStringExtra("type");
                        // Unlike the foreground handler, this branch clears only the arrival
                        // notification; the stored start id is simply overwritten by the new one.
                        if (string != null && string.equalsIgnoreCase("RIDE_STARTED")) {
                            isStarted = true;
                            linearBottom.setVisibility(View.GONE);
                            tvEstimatedArrival.setVisibility(View.GONE);

                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                if (arrivedId >= 0) {
                                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, arrivedId);
                                    arrivedId = -1;
                                }

                            }

                            if (intent.hasExtra("notitification_id")) {
                                startRideId = intent.getIntExtra("notitification_id", -1);
                                current_started_notificationid = startRideId;
                            }

                            if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                                acceptRequestDialog.dismiss();
                                setBoundLocation();
                                showBottomviewDialog();
                            }
                            if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                                arrivedDriverDialog.dismiss();
                            }

                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                if (rideDataBean != null) {
                                    rideDataBean.setStatus("started");
                                }
                                disConnectRide(rideId, "started");
                            }

                        } else if (string != null && string.equalsIgnoreCase("RIDE_CANCEL_CUSTOMER") && i == 1) {
                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                if (intent.hasExtra("notitification_id")) {
                                    current_drivercancelled_notificationid = intent.getIntExtra("notitification_id", -1);
                                }
                                if (!isDriverCancelled) {
                                    isDriverCancelled = true;
                                    disConnectRide(rideId, "customer_cancelled");
                                    hideOkBoxDialog();
                                    dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                                        @Override
                                        public void onClickOk() {

                                            if (intent.hasExtra("notitification_id")) {
                                                int id = intent.getIntExtra("notitification_id", -1);
                                                MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                            }
                                            String rideId = "";
                                            if (rideDataBean != null) {
                                                rideId = rideDataBean.getId();
                                            }
                                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                                isCurrentFinishedTracking = true;
                                                finish();
                                            }
                                        }
                                    });
                                }
                                clearNotificationForThisRide();
                                if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                                    acceptRequestDialog.dismiss();
                                }
                                if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                                    arrivedDriverDialog.dismiss();
                                }

                            }

                            if (current_toll_added_notificationid > 0) {
                                MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
                                current_toll_added_notificationid = -1;
                            }

                        } else if (string != null && string.equalsIgnoreCase("RIDE_COMPLETED") && i == 1) {
                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                if (intent.hasExtra("notitification_id")) {
                                    current_completed_notificationid = intent.getIntExtra("notitification_id", -1);
                                }
                                if (!isCompleted) {
                                    isCompleted = true;

                                    if (rideDataBean != null) {
                                        rideDataBean.setStatus("completed");
                                    }

                                    disConnectRide(rideId, "completed");
                                    if (intent.hasExtra("payment_status") && intent.getStringExtra("payment_status").equalsIgnoreCase("success")) {
                                        hideOkBoxDialog();
                                        dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, ResourceUtils.getString(R.string.your_journey_completed_share_message), new DialogUtils.AlertMessageListener() {
                                            @Override
                                            public void onClickOk() {
                                                if (intent.hasExtra("notitification_id")) {
                                                    int id = intent.getIntExtra("notitification_id", -1);
                                                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                                }
                                                String rideId = "";
                                                if (rideDataBean != null) {
                                                    rideId = rideDataBean.getId();
                                                }
                                                if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                                    showRatingview();
                                                }
                                            }
                                        });

                                    } else {
                                        DialogUtils.showOkDialogBoxPaymentPayDriver(RequestingDriverActivity.this, ResourceUtils.getString(R.string.please_pay_six_driver_message), new DialogUtils.AlertMessageListener() {
                                            @Override
                                            public void onClickOk() {

                                                if (intent.hasExtra("notitification_id")) {
                                                    int id = intent.getIntExtra("notitification_id", -1);
                                                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                                }
                                                String rideId = "";
                                                if (rideDataBean != null) {
                                                    rideId = rideDataBean.getId();
                                                }
                                                if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                                    showRatingview();
                                                }
                                            }
                                        });

                                    }

                                }

                                clearNotificationForThisRide();

                                if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                                    acceptRequestDialog.dismiss();
                                }
                                if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                                    arrivedDriverDialog.dismiss();
                                }

                            }

                            if (current_toll_added_notificationid > 0) {
                                MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
                                current_toll_added_notificationid = -1;
                            }

                        } else if (string != null && string.equalsIgnoreCase("TOLL_ADDED") && i == 1) {

                            if (current_toll_added_notificationid > 0) {
                                MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
                                current_toll_added_notificationid = -1;
                            }
                            if (intent.hasExtra("notitification_id")) {
                                current_toll_added_notificationid = intent.getIntExtra("notitification_id", -1);
                            }

                            String ride_amount = intent.getStringExtra("ride_amount");
                            String toll_total = intent.getStringExtra("toll_total");
                            String minimum_fare_km = intent.getStringExtra("minimum_fare_km");
                            String per_km = intent.getStringExtra("per_km");
                            String base_fare = intent.getStringExtra("base_fare");
                            String ride_km = intent.getStringExtra("ride_km");
                            String minimum_fare = intent.getStringExtra("minimum_fare");
                            String promo_discount = intent.getStringExtra("promo_discount");
                            String car_category = intent.getStringExtra("car_category");
                            String status = intent.getStringExtra("status");

                            RequestingDriverActivity.rideDataBean.setRide_amount(ride_amount);
                            RequestingDriverActivity.rideDataBean.setToll_total(toll_total);
                            RequestingDriverActivity.rideDataBean.setMinimum_fare_km(minimum_fare_km);
                            RequestingDriverActivity.rideDataBean.setPer_km(per_km);
                            RequestingDriverActivity.rideDataBean.setBase_fare(base_fare);
                            RequestingDriverActivity.rideDataBean.setRide_km(ride_km);
                            RequestingDriverActivity.rideDataBean.setMinimum_fare(minimum_fare);
                            RequestingDriverActivity.rideDataBean.setPromo_discount(promo_discount);
                            RequestingDriverActivity.rideDataBean.setCar_category(car_category);
                            RequestingDriverActivity.rideDataBean.setStatus(status);

                            updateTollFareData();

                        } else if (string != null && string.equalsIgnoreCase("DRIVER_ARRIVED") && i == 1) {
                            if (!isArrived) {
                                isArrived = true;
                                if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                                    acceptRequestDialog.dismiss();
                                    setBoundLocation();
                                    showBottomviewDialog();
                                }

                                if (intent.hasExtra("notitification_id")) {
                                    int id = intent.getIntExtra("notitification_id", -1);
                                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                }
                            }

                            if (intent.hasExtra("notitification_id")) {
                                arrivedId = intent.getIntExtra("notitification_id", -1);
                                current_arrived_notificationid = arrivedId;
                            }

                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                if (rideDataBean != null) {
                                    rideDataBean.setStatus("arrived");
                                }

                                disConnectRide(rideId, "arrived");
                            }

                            tvEstimatedArrival.setVisibility(View.VISIBLE);
                            tvEstimatedArrival.setText(ResourceUtils.getString(R.string.Arrived));
                            tvCenterToolbar.setText(ResourceUtils.getString(R.string.driver_arrived));

                        } else if (string != null && string.equalsIgnoreCase("CAPTURE_DECLINED")) {

                            hideOkBoxDialog();
                            if (dilaogOkboxConfirmPayment == null || !dilaogOkboxConfirmPayment.isShowing()) {
                                dilaogOkboxConfirmPayment = DialogUtils.showConfirmationCustomButtonDialogWithoutAutoCancel(RequestingDriverActivity.this, true, intent.getStringExtra("title_html"), ResourceUtils.getString(R.string.continue_ride_with_cash), ResourceUtils.getString(R.string.Cancel_Journey), new DialogUtils.ConfirmationDialogListener() {
                                    @Override
                                    public void onConfirmed() {

                                        if (intent.hasExtra("notitification_id")) {
                                            int id = intent.getIntExtra("notitification_id", -1);
                                            MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                        }
                                        callConfirmPaymentTypeApi(intent.getStringExtra("id"));

                                    }

                                    @Override
                                    public void onCanceled() {

                                        cancelRideApi(intent.getStringExtra("id"));
                                    }
                                });
                            }
                        }
                    }

                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Starts socket tracking once the application has a configuration with a socket address.
     * Otherwise it refreshes the configuration first and starts on success. Refresh errors are
     * ignored, leaving the ride untracked until another trigger such as a network change.
     */
    public void startDriverCarTracking() {

        if (TaxiappApplication.getInstance().getConfigurationApiBean() != null && !Validation.isStringNullOrBlank(TaxiappApplication.getInstance().getSocketUrl())) {
            startPublicSocket();
        } else {
            TaxiappApplication.getInstance().doConfigurationRefresh(new TaxiappApplication.ConfigurationLiseter() {

                @Override
                public void onError403(String message) {
                }

                @Override
                public void onError(String message) {

                }

                @Override
                public void onGetConfigured(TaxiappApplication.ConfigurationApiBean result) {
                    startPublicSocket();
                }
            });
        }

    }

    /**
     * When connectivity returns with no application socket and the ride is accepted, arrived or
     * started, tracking is restarted. The first callback after onCreate is skipped, and the flag
     * is cleared on every call.
     */
    @Override
    protected void networkConnnectivityChange() {
        super.networkConnnectivityChange();
        if (!isActivityOpenedFirstTime) {
            try {
                if (Validation.isNetworkConnected() && TaxiappApplication.getInstance().mSocket == null && rideDataBean != null && rideDataBean.getStatus() != null && (rideDataBean.getStatus().equalsIgnoreCase("accepted") || rideDataBean.getStatus().equalsIgnoreCase("arrived") || rideDataBean.getStatus().equalsIgnoreCase("started"))) {
                    startDriverCarTracking();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isActivityOpenedFirstTime = false;
    }

    /**
     * Builds the socket request from the access token, an order id made of a fixed prefix joined
     * to the ride id, and the ride id as an int; a non-numeric id throws here and no tracking
     * starts. The listener is installed before connecting so that onConnected can begin tracking;
     * if a socket is already connected, tracking begins at once. Messages are accepted only when
     * their order id or ride id matches the tracked ride.
     */
    public void startPublicSocket() {
        try {
            final TaxiappApplication.SocketDataBean socketDataBean = new TaxiappApplication.SocketDataBean();
            socketDataBean.accessToken = SharedPreferenceManager.getInstance().getUserAccessToken();
            socketDataBean.orderId = "telvazo" + rideDataBean.getId();
            socketDataBean.rideId = Integer.parseInt(rideDataBean.getId());
            TaxiappApplication.getInstance().setTrackingListener(new TaxiappApplication.TrackLocationListener() {

                // Status pushes are posted to the UI thread and applied through checkSocketStatus
                // together with the pushed payment status.
                @Override
                public void onStatusUpdate(final String staus, String detail, final String ride_id, final String orderId,
                                           final String payment_status) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (!Validation.isStringNullOrBlank(orderId)
                                        && orderId.equalsIgnoreCase("telvazo" + rideDataBean.getId())) {
                                    checkSocketStatus(staus, payment_status);
                                } else if (!Validation.isStringNullOrBlank(ride_id)
                                        && ride_id.equalsIgnoreCase("" + rideDataBean.getId())) {
                                    checkSocketStatus(staus, payment_status);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // A location message of type status_change is treated as a status update with no
                // payment status. Otherwise, for accepted, arrived or started, the bearing is
                // parsed as a float. An unchanged position only rotates the marker when the
                // heading changed, and a new position moves it through drawMovingMarker. A
                // non-numeric bearing throws, and that fix is dropped.
                @Override
                public void onLocationGet(final double lat, final double lon, final String bering, final String staus,
                                          final String type, final String ride_id, final String orderId) {
                    if ((!Validation.isStringNullOrBlank(orderId)
                            && orderId.equalsIgnoreCase("telvazo" + rideDataBean.getId()) || (!Validation.isStringNullOrBlank(ride_id)
                            && ride_id.equalsIgnoreCase("" + rideDataBean.getId())))) {

                        try {
                            isSocketConnected = true;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        if (type != null && type.equalsIgnoreCase("status_change")) {
                                            checkSocketStatus(staus, "");
                                        } else if (staus != null && (staus.equalsIgnoreCase("accepted") || staus.equalsIgnoreCase("arrived") || staus.equalsIgnoreCase("started"))) {
                                            float headng = Float.parseFloat(bering);
                                            if (preLatitude == lat && preLongitude == lon) {
                                                if (movingMarker != null && preHeading != headng) {
                                                    MarkerAnimation.rotateMarker(movingMarker, headng);
                                                }
                                            } else {
                                                drawMovingMarker(lat, lon, Float.parseFloat(bering), R.mipmap.icon_near_by_taxi_70);
                                            }
                                            if (movingMarker != null) {
                                                movingMarker.setVisible(true);
                                            }
                                            preLatitude = lat;
                                            preLongitude = lon;
                                            preHeading = headng;
                                            Logger.i(TAG, "onLocationGet drawMovingMarker = " + lat + "  " + lon + "   " + headng);
                                        }

                                    } catch (Exception e) {
                                        ExceptionHandler.printStackTrace(e);
                                    }

                                }
                            });

                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }

                    }
                }

                // Fires when the socket connects and asks the application to start tracking this
                // ride.
                @Override
                public void onConnected() {

                    isSocketConnected = true;

                    TaxiappApplication.getInstance().startTracking(socketDataBean);

                }
            });

            if (!TaxiappApplication.getInstance().isConnected()) {
                TaxiappApplication.getInstance().publicSocket(socketDataBean, 1);
            } else {
                TaxiappApplication.getInstance().startTracking(socketDataBean);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Glides the marker to toPosition by linear interpolation over 1200 ms. At 600 ms elapsed, t
     * and v are 0.5 and the marker sits at the midpoint between start and target; t is capped at
     * 1, so the last frame lands exactly on the target. The start is the marker position
     * round-tripped through screen pixels. The camera check runs once, before the animation
     * starts.
     */
    private void animateMarker(final Marker marker, final LatLng toPosition) {
        try {
            Logger.v("Home screen", "animate Marker  ===================>>>>>>>>>>>>>>>> ");
            if (marker == null) {
                return;
            }
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            Projection proj = googleMap.getProjection();
            final android.graphics.Point startPoint = proj.toScreenLocation(marker.getPosition());
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);

            ensureMarkerOnBounds(toPosition);

            final Interpolator interpolator = new LinearInterpolator();
            final float durationInMs = 1200;
            // The first frame runs on the next pass of the message loop. Each later frame is
            // posted 16 ms after the previous one until t reaches 1, when the marker is made
            // visible.
            handler.post(new Runnable() {
                long elapsed;
                float t;
                float v;

                @Override
                public void run() {
                    elapsed = SystemClock.uptimeMillis() - start;
                    t = Math.min(1f, elapsed / durationInMs);
                    v = interpolator.getInterpolation(t);

                    LatLng currentPosition = new LatLng(
                            v * toPosition.latitude + (1 - v) * startLatLng.latitude, v * toPosition.longitude + (1 - v) * startLatLng.longitude);

                    marker.setPosition(currentPosition);

                    if (t < 1) {
                        handler.postDelayed(this, 16);
                    } else {
                        marker.setVisible(true);
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Central handler for socket and application status updates; each status acts once through its
     * flag. Arrived updates the card and the title, and started hides the driver action bar.
     * Completed shows a completion or pay-the-driver dialog that leads to the rating dialog, and
     * driver_cancelled shows an alert that finishes the screen. Each saves the new status through
     * disConnectRide, which on completion or cancellation also stops tracking and disconnects.
     */
    public void checkSocketStatus(String staus, String payment_status) {
        try {
            Logger.i("checkSocketStatus ", "  ==  " + staus);
            if (staus != null && staus.equalsIgnoreCase("arrived") && !isArrived) {
                isArrived = true;
                if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                    acceptRequestDialog.dismiss();
                    setBoundLocation();
                    showBottomviewDialog();
                }

                if (current_arrived_notificationid > 0) {
                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_arrived_notificationid);
                    current_arrived_notificationid = -1;
                }
                tvEstimatedArrival.setVisibility(View.VISIBLE);
                tvEstimatedArrival.setText(ResourceUtils.getString(R.string.Arrived));
                tvCenterToolbar.setText(ResourceUtils.getString(R.string.driver_arrived));
                if (rideDataBean != null) {
                    rideDataBean.setStatus("arrived");
                    disConnectRide(rideDataBean.getId(), "arrived");
                }
            } else if (staus != null && staus.equalsIgnoreCase("started") && !isStarted) {
                isStarted = true;

                linearBottom.setVisibility(View.GONE);
                tvEstimatedArrival.setVisibility(View.GONE);

                if (arrivedId >= 0) {
                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, arrivedId);
                    arrivedId = -1;
                }
                if (current_arrived_notificationid > 0) {
                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_arrived_notificationid);
                    current_arrived_notificationid = -1;
                }
                if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                    acceptRequestDialog.dismiss();
                    setBoundLocation();
                    showBottomviewDialog();
                }
                if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                    arrivedDriverDialog.dismiss();
                }

                if (rideDataBean != null) {
                    rideDataBean.setStatus("started");
                    disConnectRide(rideDataBean.getId(), "started");
                }

            } else if (staus != null && staus.equalsIgnoreCase("completed") && !isCompleted) {
                isCompleted = true;

                // Only "failed" or "failled" select the pay-the-driver message. Any other value,
                // including null or the empty string passed for a status_change message, counts as
                // paid.
                if (payment_status != null && (payment_status.equalsIgnoreCase("failed") || payment_status.equalsIgnoreCase("failled"))) {
                    DialogUtils.showOkDialogBoxPaymentPayDriver(RequestingDriverActivity.this, ResourceUtils.getString(R.string.please_pay_six_driver_message), new DialogUtils.AlertMessageListener() {
                        @Override
                        public void onClickOk() {
                            if (current_completed_notificationid > 0) {
                                MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_completed_notificationid);
                                current_completed_notificationid = -1;
                            }
                            showRatingview();
                        }
                    });
                } else {
                    hideOkBoxDialog();
                    dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, ResourceUtils.getString(R.string.your_journey_completed_share_message), new DialogUtils.AlertMessageListener() {
                        @Override
                        public void onClickOk() {
                            if (current_completed_notificationid > 0) {
                                MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_completed_notificationid);
                                current_completed_notificationid = -1;
                            }
                            showRatingview();
                        }
                    });

                }

                // Completion clears every stored notification for the ride before the status is
                // saved.
                clearNotificationForThisRide();

                if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                    acceptRequestDialog.dismiss();
                }
                if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                    arrivedDriverDialog.dismiss();
                }
                if (current_arrived_notificationid > 0) {
                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_arrived_notificationid);
                    current_arrived_notificationid = -1;
                }

                if (current_started_notificationid > 0) {
                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_started_notificationid);
                    current_started_notificationid = -1;
                }

                if (current_toll_added_notificationid > 0) {
                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
                    current_toll_added_notificationid = -1;
                }

                if (rideDataBean != null) {
                    rideDataBean.setStatus("completed");
                    disConnectRide(rideDataBean.getId(), "completed");
                }
            } else if (staus != null && staus.equalsIgnoreCase("driver_cancelled") && !isDriverCancelled) {
                isDriverCancelled = true;
                hideOkBoxDialog();
                dilaogOkboxAlert = DialogUtils.showOkDialogBox(RequestingDriverActivity.this, ResourceUtils.getString(R.string.driver_canceled_notification_message), new DialogUtils.AlertMessageListener() {
                    @Override
                    public void onClickOk() {

                        if (current_drivercancelled_notificationid > 0) {
                            MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_drivercancelled_notificationid);
                            current_drivercancelled_notificationid = -1;
                        }
                        isCurrentFinishedTracking = true;
                        finish();

                    }
                });

                clearNotificationForThisRide();

                if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                    acceptRequestDialog.dismiss();
                }
                if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                    arrivedDriverDialog.dismiss();
                }
                if (current_arrived_notificationid > 0) {
                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_arrived_notificationid);
                    current_arrived_notificationid = -1;
                }

                if (current_started_notificationid > 0) {
                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_started_notificationid);
                    current_started_notificationid = -1;
                }

                if (current_toll_added_notificationid > 0) {
                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
                    current_toll_added_notificationid = -1;
                }

                if (rideDataBean != null) {
                    disConnectRide(rideDataBean.getId(), "driver_cancelled");
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Returns the longer side of the display in pixels, so the result does not depend on
     * orientation; from API 19 onward getRealSize includes the system bars. A 1080 by 2340 display
     * gives 2340, and an error gives 0.
     */
    public int getScreenActualSize() {

        try {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();

            if (Build.VERSION.SDK_INT >= 19) {
                display.getRealSize(point);
            } else {
                display.getSize(point);

            }

            if (point.y > point.x) {
                return point.y;
            } else {
                return point.x;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }


    }

    /**
     * Pans the camera to newLatLong when it falls outside the map area not covered by overlays.
     * The first box spans the full width, from the bottom of the address card down to the display
     * height minus the bottom panel. For a card at y 150 that is 200 high, a 2200-pixel display
     * and a 600-pixel panel, that is pixels 350 to 1600. A second box ends at the real screen size
     * minus the panel and is checked when that size is positive.
     */
    public void getScreenLocation(LatLng newLatLong) {

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = 0;
            int width = 0;

            height = (int) framePickDropAddress.getY();
            height = height + framePickDropAddress.getHeight();
            width = metrics.widthPixels;

            int actualHeight = metrics.heightPixels - linearViewmainBottom.getHeight();

            int sizeOfScreen = getScreenActualSize();

            // The panel height is subtracted only when the screen size is larger than it.
            if (sizeOfScreen > linearViewmainBottom.getHeight()) {

                sizeOfScreen = sizeOfScreen - linearViewmainBottom.getHeight();
            }

            Logger.d("width  ", "" + width);
            Logger.d("height  ", "" + actualHeight);
            Logger.d("actualHeight  ", "" + sizeOfScreen);

            Point northeastScreenPoint = new Point();
            Point southwestScreenPoint = new Point();
            northeastScreenPoint.x = width;
            northeastScreenPoint.y = height;
            southwestScreenPoint.x = 0;
            southwestScreenPoint.y = actualHeight;

            final Projection projection = googleMap.getProjection();
            LatLng northeastLatlng = projection.fromScreenLocation(northeastScreenPoint);
            LatLng southwestLatLng = projection.fromScreenLocation(southwestScreenPoint);
            // The screen corners are converted to map coordinates with the current projection, so
            // the box follows the camera's present position and zoom.
            LatLngBounds bounds = MapAndPlaceUtils.getBounds(northeastLatlng.latitude, northeastLatlng.longitude, southwestLatLng.latitude, southwestLatLng.longitude);

            // Returning right after the pan means at most one camera move per call.
            if (!bounds.contains(newLatLong)) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(newLatLong));
                return;
            }

            if (sizeOfScreen > 0) {

                southwestScreenPoint.x = 0;
                southwestScreenPoint.y = sizeOfScreen;

                northeastLatlng = projection.fromScreenLocation(northeastScreenPoint);
                southwestLatLng = projection.fromScreenLocation(southwestScreenPoint);
                bounds = MapAndPlaceUtils.getBounds(northeastLatlng.latitude, northeastLatlng.longitude, southwestLatLng.latitude, southwestLatLng.longitude);

                if (!bounds.contains(newLatLong)) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(newLatLong));
                    return;
                }
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Records the driver's position and moves or creates the car marker. The first fix, while the
     * stored position is still 0,0, also requests an ETA and centres the camera there at zoom 14.
     * Later fixes animate the existing marker and rotate it to the bearing. A new marker is
     * placed, checked against the visible area and then rotated.
     */
    public void drawMovingMarker(double lat, double lon, float bering, int imgResource) {
        try {
            if (lastMovingLatitude == 0 && lastMovingLongitude == 0) {
                lastMovingLatitude = lat;
                lastMovingLongitude = lon;

                callAmountForETA(lastMovingLatitude + "", lastMovingLongitude + "");

                showCurrentLocation(lastMovingLatitude, lastMovingLongitude);
            } else {
                lastMovingLatitude = lat;
                lastMovingLongitude = lon;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (movingMarker != null) {
                animateMarker(movingMarker, new LatLng(lat, lon));
                MarkerAnimation.rotateMarker(movingMarker, bering);
            } else {
                movingMarker = MapAndPlaceUtils.getMarker(googleMap, new LatLng(lat, lon), imgResource);
                // MarkerAnimation's rotating flag is reset before the new marker's first rotation.
                MarkerAnimation.isMarkerRotating = false;

                if (googleMap != null) {
                    ensureMarkerOnBounds(movingMarker.getPosition());
                    MarkerAnimation.rotateMarker(movingMarker, bering);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Releases what the screen set up: the chat listener, the network receiver, the socket
     * listener and connection, the ETA timer and the two long-lived receivers. disConnectRide is
     * called here with an empty status, which changes no title, saves nothing and does not stop
     * tracking; the socket is then disconnected directly.
     */
    @Override
    protected void onDestroy() {
        try {
            ((TaxiappApplication) getApplication()).setOpenChatActivity(null);
            unRegisterNetworkReceiver();

            if (rideDataBean != null) {
                disConnectRide(rideDataBean.getId(), "");
            } else {
                disConnectRide("", "");
            }

            disconnectTheSocket();
            cancelEtaRefreshTimer();
            unRegisterNotificationReceiverBackground();
            unRegisterNotificationCommonForAllPage();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

    }

    /**
     * Opens the fare breakdown with the ride's distance, fares, toll, admin fee, promo discount
     * and total; the result comes back under request 569.
     */
    public void redirectToFareBreakDetail() {
        try {
            isFarePageOpen = true;
            Intent intent = new Intent(this, FareBreakDetailActivity.class);
            intent.putExtra("ride_km", rideDataBean.getRide_km());
            intent.putExtra("base_fare", rideDataBean.getBase_fare());
            intent.putExtra("per_km", rideDataBean.getPer_km());

            intent.putExtra("toll_total", rideDataBean.getToll_total());
            intent.putExtra("admin_fee_value", rideDataBean.getAdmin_fee_value());
            intent.putExtra("total_fare", rideDataBean.getRide_amount());

            intent.putExtra("minimum_fare_km", rideDataBean.getMinimum_fare_km());
            intent.putExtra("minimum_fare", rideDataBean.getMinimum_fare());
            intent.putExtra("promo_discount", rideDataBean.getPromo_discount());
            intent.putExtra("fromWhere", 1);
            startActivityForResult(intent, 569);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Clears the start and arrival notifications, plus the stored arrival, start and toll ids that
     * are greater than zero.
     */
    public void clearAllNotification() {
        clearNotificationForThisRide();
        if (current_arrived_notificationid > 0) {
            MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_arrived_notificationid);
            current_arrived_notificationid = -1;
        }

        if (current_started_notificationid > 0) {
            MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_started_notificationid);
            current_started_notificationid = -1;
        }
        if (current_toll_added_notificationid > 0) {
            MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
            current_toll_added_notificationid = -1;
        }
    }

    /**
     * Shows the rating dialog for the finished ride. Submitting sends the customer id, the driver
     * id, the rating as text (4.0 becomes "4.0") and an empty review. Success dismisses the
     * dialog; on failure the error is shown and the dialog stays open. The fragment's dismissal
     * callback marks tracking finished and closes the screen.
     */
    public void showRatingview() {
        final ReviewRatingDialogFragment dialog = new ReviewRatingDialogFragment("1");
        dialog.setRideData(rideDataBean);
        dialog.setListener(new ReviewRatingDialogFragment.ReviewRatingDialogListener() {

            @Override
            public void onSubmit(float rating) {

                try {
                    showLoader();
                    Map<String, String> ratingReviewFormParams = new HashMap<String, String>();
                    ratingReviewFormParams.put("customer_id", "" + rideDataBean.getCustomer_id());
                    ratingReviewFormParams.put("driver_id", "" + rideDataBean.getDriver_id());
                    ratingReviewFormParams.put("rating", "" + rating);
                    ratingReviewFormParams.put("review", "");
                    new DriverReviewRatingApi().callDriverRatingReviewApi(SharedPreferenceManager.getInstance().getUserAccessToken(), rideDataBean.getId(), ratingReviewFormParams, new ApiResponseListener() {
                        @Override
                        public void onSuccess(Object data) {
                            hideLoader();
                            dialog.dismiss();
                        }

                        @Override
                        public void onFaillure(String message) {
                            hideLoader();
                            ErrorUtils.showApiResponseOnError(RequestingDriverActivity.this, message);
                        }

                        @Override
                        public void onFaillure403(String message) {
                            hideLoader();
                            ErrorUtils.showApiResponseOnErrorFor403(RequestingDriverActivity.this, message);
                        }
                    });
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }

            @Override
            public void onDismiss() {
                isCurrentFinishedTracking = true;
                finish();
            }

            @Override
            public void onCretaeDialog() {

            }
        });
        dialog.show(getSupportFragmentManager(), "fragmentdialog");

    }

    /**
     * Updates the toolbar title for the given status and stores a non-blank id and status as the
     * connected ride. Completed and both cancellation statuses are terminal: tracking is stopped
     * for an order id built the same way as in startPublicSocket, the stored ride is cleared, the
     * socket is disconnected and all notifications are cleared. Other values, such as started or
     * an empty status, keep the socket.
     */
    public void disConnectRide(String id, String status) {

        try {

            if (status != null) {
                if (status.equalsIgnoreCase("accepted")) {
                    tvCenterToolbar.setText(ResourceUtils.getString(R.string.driver_on_the_way));
                } else if (status.equalsIgnoreCase("arrived")) {
                    tvCenterToolbar.setText(ResourceUtils.getString(R.string.driver_arrived));
                } else if (status.equalsIgnoreCase("started")) {
                    tvCenterToolbar.setText(ResourceUtils.getString(R.string.on_ride));
                } else if (status.equalsIgnoreCase("customer_cancelled") || status.equalsIgnoreCase("driver_cancelled")) {
                    tvCenterToolbar.setText(ResourceUtils.getString(R.string.ride_cancelled));

                } else if (status.equalsIgnoreCase("completed")) {
                    tvCenterToolbar.setText(ResourceUtils.getString(R.string.ride_completed));
                }

            }
            SharedPreferenceManager pref = SharedPreferenceManager.getInstance();
            if (!Validation.isStringNullOrBlank(id) && !Validation.isStringNullOrBlank(status)) {
                pref.setConnectRide(id, status);
            }

            if (status.equalsIgnoreCase("completed") || status.equalsIgnoreCase("customer_cancelled") || status.equalsIgnoreCase("driver_cancelled")) {
                TaxiappApplication.SocketDataBean socketDataBean = new TaxiappApplication.SocketDataBean();
                socketDataBean.accessToken = pref.getUserAccessToken();
                socketDataBean.orderId = "telvazo" + id;
                try {
                    // A non-numeric id leaves rideId unset; the stop request is still sent with
                    // the order id.
                    socketDataBean.rideId = Integer.parseInt(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TaxiappApplication.getInstance().stopTracking(socketDataBean);
                pref.setConnectRide("", "");
                disconnectTheSocket();
                clearAllNotification();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The tracking listener is removed before disconnecting, so late socket callbacks no longer
     * reach this screen.
     */
    public void disconnectTheSocket() {
        try {
            TaxiappApplication.getInstance().setTrackingListener(null);
            TaxiappApplication.getInstance().disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the chat for the tracked ride and records that it is open, so its result under request
     * 567 is processed.
     */
    private void callingchatActivity() {
        try {
            ischatActivityOpen = true;
            Intent tochat = new Intent(RequestingDriverActivity.this, ChatActivity.class);
            tochat.putExtra("customer_data", rideDataBean);
            tochat.putExtra("fromWhere", 2);
            startActivityForResult(tochat, 567);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as callingchatActivity after a 400 ms delay; used when the launch came from a chat
     * notification for this ride.
     */
    private void callingchatActivityWhenNotification() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ischatActivityOpen = true;
                        Intent tochat = new Intent(RequestingDriverActivity.this, ChatActivity.class);
                        tochat.putExtra("customer_data", rideDataBean);
                        tochat.putExtra("fromWhere", 2);
                        startActivityForResult(tochat, 567);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * After 400 ms, fetches the ride named by chatMessageId and opens its chat with fromWhere 3.
     * startActivity is used instead of a request code, so no result comes back here. Every outcome
     * clears the chat-notification state.
     */
    private void callingchatActivityWhenNotificationPrebook() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    new RideDetailApi().callRideDetailApi(SharedPreferenceManager.getInstance().getUserAccessToken(), chatMessageId, new ApiResponseListener() {
                        @Override
                        public void onSuccess(Object data) {
                            isChatTypeNotification = false;
                            chatMessageId = null;
                            RideDataBean rideDataBean = (RideDataBean) data;
                            try {
                                Intent tochat = new Intent(RequestingDriverActivity.this, ChatActivity.class);
                                tochat.putExtra("customer_data", rideDataBean);
                                tochat.putExtra("fromWhere", 3);
                                startActivity(tochat);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFaillure(String message) {
                            isChatTypeNotification = false;
                            chatMessageId = null;
                        }

                        @Override
                        public void onFaillure403(String message) {
                            isChatTypeNotification = false;
                            chatMessageId = null;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 400);
    }

    /**
     * Status relayed by the application. It is applied on the UI thread only for the tracked ride,
     * and the id is checked again there because the shared ride may have changed in the meantime.
     */
    @Override
    public void openRideStatus(final String status, String detail, final String rideId, final String payment_status) {
        try {
            if (!Validation.isStringNullOrBlank(rideId) && rideId.equalsIgnoreCase("" + rideDataBean.getId())) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (rideId != null && rideId.equalsIgnoreCase(RequestingDriverActivity.rideDataBean.getId())) {
                            checkSocketStatus(status, payment_status);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On each socket connection, asks the application for the current status of the tracked ride.
     */
    @Override
    public void onSocketConnected() {
        if (rideDataBean != null) {
            TaxiappApplication.getInstance().getCurrentRideStatus(rideDataBean.getId());
        }
    }

    /**
     * Receiver for the app-wide action, registered in onCreate together with the background
     * receiver and removed in onDestroy.
     */
    NotificationReceiverCommonForAllPage mReceiverCommonForAllPage;
    boolean mIsReceiverRegisteredCommonforAllPage = false;

    /**
     * Forwards the common action to checkForNotificationCommonforAllPage with i = 1.
     */
    private class NotificationReceiverCommonForAllPage extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("ACTION_BROADCAST_COMMON_FOR_ALL_PAGE_TYPE2")) {
                checkForNotificationCommonforAllPage(intent, 1);
            }
        }
    }

    private void registerNotificationCommonForAllPage() {
        try {
            if (!mIsReceiverRegisteredCommonforAllPage) {
                if (mReceiverCommonForAllPage == null) {
                    mReceiverCommonForAllPage = new NotificationReceiverCommonForAllPage();
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("ACTION_BROADCAST_COMMON_FOR_ALL_PAGE_TYPE2");
                ContextCompat.registerReceiver(this, mReceiverCommonForAllPage, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                mIsReceiverRegisteredCommonforAllPage = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void unRegisterNotificationCommonForAllPage() {
        try {
            if (mIsReceiverRegisteredCommonforAllPage) {
                unregisterReceiver(mReceiverCommonForAllPage);
                mReceiverCommonForAllPage = null;
                mIsReceiverRegisteredCommonforAllPage = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the app-wide broadcast. Start, arrival and toll changes apply only to the tracked
     * ride, while the capture-failure prompt uses the notification's own id. Cancellation and
     * completion are not handled on this path.
     */
    private void checkForNotificationCommonforAllPage(final Intent intent, final int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (intent != null && intent.getExtras() != null) {
                        String rideId = "";
                        if (rideDataBean != null) {
                            rideId = rideDataBean.getId();
                        }
                        String type = intent.getStringExtra("type");
                        if (type != null && type.equalsIgnoreCase("RIDE_STARTED")) {

                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                isStarted = true;
                                linearBottom.setVisibility(View.GONE);
                                tvEstimatedArrival.setVisibility(View.GONE);

                                clearNotificationForThisRide();

                                if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                                    acceptRequestDialog.dismiss();
                                    setBoundLocation();
                                    showBottomviewDialog();
                                }
                                if (arrivedDriverDialog != null && arrivedDriverDialog.isShowing()) {
                                    arrivedDriverDialog.dismiss();
                                }

                                if (intent.hasExtra("notitification_id")) {
                                    startRideId = intent.getIntExtra("notitification_id", -1);
                                    current_started_notificationid = startRideId;
                                }

                                if (rideDataBean != null) {
                                    rideDataBean.setStatus("started");
                                }
                                disConnectRide(rideId, "started");
                            }

                        } else if (type != null && type.equalsIgnoreCase("DRIVER_ARRIVED")) {
                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                if (!isArrived) {
                                    isArrived = true;
                                    if (acceptRequestDialog != null && acceptRequestDialog.isShowing()) {
                                        acceptRequestDialog.dismiss();
                                        setBoundLocation();
                                        showBottomviewDialog();
                                    }

                                    if (intent.hasExtra("notitification_id")) {
                                        int id = intent.getIntExtra("notitification_id", -1);
                                        MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                    }

                                    if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {
                                        if (rideDataBean != null) {
                                            rideDataBean.setStatus("arrived");
                                        }

                                        disConnectRide(rideId, "arrived");
                                    }
                                }

                                if (intent.hasExtra("notitification_id")) {
                                    arrivedId = intent.getIntExtra("notitification_id", -1);
                                    current_arrived_notificationid = arrivedId;
                                }

                                tvEstimatedArrival.setVisibility(View.VISIBLE);
                                tvEstimatedArrival.setText(ResourceUtils.getString(R.string.Arrived));
                                tvCenterToolbar.setText(ResourceUtils.getString(R.string.driver_arrived));

                            }
                        } else if (type != null && type.equalsIgnoreCase("TOLL_ADDED") && i == 1) {

                            // Unlike the other handlers, the toll update here requires a matching
                            // ride id.
                            if (intent.hasExtra("id") && intent.getStringExtra("id").equalsIgnoreCase(rideId)) {

                                if (current_toll_added_notificationid > 0) {
                                    MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, current_toll_added_notificationid);
                                    current_toll_added_notificationid = -1;
                                }
                                if (intent.hasExtra("notitification_id")) {
                                    current_toll_added_notificationid = intent.getIntExtra("notitification_id", -1);
                                }

                                String ride_amount = intent.getStringExtra("ride_amount");
                                String toll_total = intent.getStringExtra("toll_total");
                                String minimum_fare_km = intent.getStringExtra("minimum_fare_km");
                                String per_km = intent.getStringExtra("per_km");
                                String base_fare = intent.getStringExtra("base_fare");
                                String ride_km = intent.getStringExtra("ride_km");
                                String minimum_fare = intent.getStringExtra("minimum_fare");
                                String promo_discount = intent.getStringExtra("promo_discount");
                                String car_category = intent.getStringExtra("car_category");
                                String status = intent.getStringExtra("status");

                                RequestingDriverActivity.rideDataBean.setRide_amount(ride_amount);
                                RequestingDriverActivity.rideDataBean.setToll_total(toll_total);
                                RequestingDriverActivity.rideDataBean.setMinimum_fare_km(minimum_fare_km);
                                RequestingDriverActivity.rideDataBean.setPer_km(per_km);
                                RequestingDriverActivity.rideDataBean.setBase_fare(base_fare);
                                RequestingDriverActivity.rideDataBean.setRide_km(ride_km);
                                RequestingDriverActivity.rideDataBean.setMinimum_fare(minimum_fare);
                                RequestingDriverActivity.rideDataBean.setPromo_discount(promo_discount);
                                RequestingDriverActivity.rideDataBean.setCar_category(car_category);
                                RequestingDriverActivity.rideDataBean.setStatus(status);

                                updateTollFareData();
                            }

                        } else if (type != null && type.equalsIgnoreCase("CAPTURE_DECLINED")) {

                            hideOkBoxDialog();
                            if (dilaogOkboxConfirmPayment == null || !dilaogOkboxConfirmPayment.isShowing()) {
                                dilaogOkboxConfirmPayment = DialogUtils.showConfirmationCustomButtonDialogWithoutAutoCancel(RequestingDriverActivity.this, true, intent.getStringExtra("title_html"), ResourceUtils.getString(R.string.continue_ride_with_cash), ResourceUtils.getString(R.string.Cancel_Journey), new DialogUtils.ConfirmationDialogListener() {
                                    @Override
                                    public void onConfirmed() {

                                        if (intent.hasExtra("notitification_id")) {
                                            int id = intent.getIntExtra("notitification_id", -1);
                                            MyFirebaseMessagingService.clearNotification(RequestingDriverActivity.this, id);
                                        }
                                        callConfirmPaymentTypeApi(intent.getStringExtra("id"));

                                    }

                                    @Override
                                    public void onCanceled() {

                                        cancelRideApi(intent.getStringExtra("id"));
                                    }
                                });
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    //To hide ok and error box popup
    public void hideOkBoxDialog() {
        // Also closes the DialogUtils alert and the ErrorUtils network and message dialogs, so one
        // new alert replaces whatever was showing before.
        try {
            DialogUtils.hideOkDialogBoxAlert();
            ErrorUtils.hideMessageNetworkDialog();
            ErrorUtils.hideMessageDialog();
            if (dilaogOkboxAlert != null && dilaogOkboxAlert.isShowing()) {
                dilaogOkboxAlert.dismiss();
                dilaogOkboxAlert = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
