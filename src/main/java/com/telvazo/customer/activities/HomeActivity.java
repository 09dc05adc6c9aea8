/*
 * Runs the customer's main screen. It first makes sure the app configuration is loaded, then shows
 * the home fragment in one container and swaps other pages in from a side drawer. Each page is
 * tagged with a small byte code, which is also its back-stack name. Notification intents arrive
 * either at launch or through local broadcasts while the screen is visible, and are sorted by
 * their "type" extra. Most types either ask the server for a current ride through checkRide, which
 * forwards to RequestingDriverActivity when a ride is accepted, started or arrived, or show a
 * dialog that opens that ride's details. Flags set before checkRide travel with that forward and
 * are cleared afterwards.
 */
package com.telvazo.customer.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.beans.FavouriteBean;
import com.telvazo.customer.beans.RideDataBean;
import com.telvazo.customer.beans.UserInfo;
import com.telvazo.customer.fragments.EarningsFragmentNew;
import com.telvazo.customer.fragments.GetInTouchFragment;
import com.telvazo.customer.fragments.HomeFragmentTranslation;
import com.telvazo.customer.fragments.MyAddressesFragment;
import com.telvazo.customer.fragments.MyRidesParentFragment;
import com.telvazo.customer.fragments.ProfileFragment;
import com.telvazo.customer.fragments.ReferEarnFragment;
import com.telvazo.customer.fragments.RideDetailFragment;
import com.telvazo.customer.helper.CustomTypefaceSpan;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.CancelCustomerRideApi;
import com.telvazo.customer.presenter.webapi.ConfimrPaymentTypeApi;
import com.telvazo.customer.presenter.webapi.GetAddressApi;
import com.telvazo.customer.presenter.webapi.LogoutApi;
import com.telvazo.customer.presenter.webapi.MyRideApi;
import com.telvazo.customer.presenter.webapi.RideDetailApi;
import com.telvazo.customer.presenter.webapi.UpdateBuildVersionApi;
import com.telvazo.customer.services.firebase.MyFirebaseMessagingService;
import com.telvazo.customer.services.location.LocationTracker;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.DialogUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ImageUtils;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * The home fragment last built by showNext. Each call to showNext replaces it with a fresh
     * instance.
     */
    public HomeFragmentTranslation homeFragment;
    /**
     * Code of the page last placed by changeFragmentFromMenu or changeFragmentRemove. It starts at
     * -1, so the first placement always goes ahead. It is set back to -1 after a named pop and to
     * 1 after a plain back pop.
     */
    byte defaultState = -1;
    /**
     * Set in onCreate and used by backToFragment without a null check. removeFragmentByname
     * fetches it again if it is still null.
     */
    FragmentManager fragmentManager;
    /**
     * dilaogOkbox holds the latest notification dialog, so resetNotificationPoupup can dismiss it
     * before the next notification is handled. This class only reads and dismisses
     * dilaogOkboxConfirmPayment.
     */
    Dialog dilaogOkbox, dilaogOkboxConfirmPayment;
    private SharedPreferenceManager sessionPrefManager;
    ImageView imageView;
    DrawerLayout drawer;
    TextView tvName;
    LinearLayout linear_avg_rating;
    TextView tv_avg_rating;
    TextView tvDescripption;
    /**
     * Set true in onStart, so the first connectivity callback after a start is ignored.
     * networkConnnectivityChange sets it false on every call, and onStop sets it false as well.
     */
    private boolean isActivityStarted = false;
    /**
     * Holds "10" once removeFragmentByname pops the entry named "10". No other code is stored
     * here.
     */
    public String lastStateRemoved = "-1";
    /**
     * When these two flags are set before checkRide, redirectRequestDriverActivity passes them to
     * the tracking activity as extras. Both are cleared after that redirect, on every checkRide
     * failure, and by resetNotificationPoupup.
     */
    public boolean isChatTypeNotification;
    public boolean isBroadcastTypeNotification;

    /**
     * Set by a new CAPTURE_DECLINED notification, together with the message and ride id below. All
     * three are forwarded to the tracking activity and then cleared.
     */
    public boolean isCaptureDeclinedNotification;

    /**
     * Set false when checkRide starts. It becomes true only when the server returns at least one
     * ride, so it reads false while a request is still pending.
     */
    public boolean isRideAvailbale;

    /**
     * Payloads that go with the flags above. broadCastMessage and chatMessageId are cleared only
     * by resetNotificationPoupup, not by the redirect.
     */
    String broadCastMessage;
    String chatMessageId;

    String capturedDeclinedNotificationMessage;
    String capturedDeclinedNotificationRideId;


    /**
     * Time in milliseconds of the last rating shown in the drawer header. It starts at 0, so the
     * first drawer opening refreshes the rating unless updateRatingView has already run.
     */
    long lastRatingRefreshTime;
    /**
     * The fragment last reported through setCurrentOpenedFragment. The drawer callbacks and
     * networkConnnectivityChange act only when it is a HomeFragmentTranslation.
     */
    Fragment currentFragmentOnDrawer;

    /**
     * Fetches favourite addresses when the intent asks for it or when none are cached. It then
     * builds the drawer, clears the exit flag and checks configuration with from 0. An exception
     * at any step is logged and the remaining steps are skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_home_screen);
            sessionPrefManager = SharedPreferenceManager.getInstance();
            // The "firstTimeAddress" flag forces a fetch even when a cached list exists. Without
            // the flag, a fetch happens only when the cached list is null or empty.
            if (getIntent() != null && getIntent().hasExtra("firstTimeAddress") && getIntent().getBooleanExtra("firstTimeAddress", false)) {
                getAddress();
            } else if (sessionPrefManager.getFavouriteList() == null || sessionPrefManager.getFavouriteList().isEmpty()) {
                getAddress();
            }
            fragmentManager = getSupportFragmentManager();
            setUpNavigation();
            // Cleared before onStart runs, because onStart finishes this activity whenever the
            // flag is still true.
            RequestingDriverActivity.isExited = false;
            showViewWithCheckVersion(getIntent(), 0);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Takes the fast path only when three things hold: the stored updated build version equals the
     * literal, a configuration bean exists and the socket URL is not blank. Otherwise it refreshes
     * configuration behind a loader. The intent and from arguments are only passed on to retries,
     * because showNext reads getIntent itself.
     */
    public void showViewWithCheckVersion(final Intent intent, final int from) {
        try {
            // The literal compared here is the one updateBuildVersion stores on success. Until
            // that call succeeds, every entry takes the refresh path.
            if ("1.2.1".equalsIgnoreCase(SharedPreferenceManager.getInstance().getNewUpdatedBuildVersion())
                    && TaxiappApplication.getInstance().getConfigurationApiBean() != null && !Validation.isStringNullOrBlank(TaxiappApplication.getInstance().getSocketUrl())) {
                showNext();
            } else {
                showLoader();
                TaxiappApplication.getInstance().doConfigurationRefresh(new TaxiappApplication.ConfigurationLiseter() {
                    @Override
                    public void onGetConfigured(TaxiappApplication.ConfigurationApiBean configurationApiBean) {
                        hideLoader();
                        showNext();
                    }

                    @Override
                    public void onError(String message) {
                        hideLoader();
                        // The "failed" and "server error" messages get a Retry dialog that calls
                        // this method again with the same arguments. A user can keep retrying
                        // until configuration loads. Any other message goes to the shared error
                        // display.
                        if (message.equals(ResourceUtils.getString(R.string.failled))) {
                            DialogUtils.showOkDialogBoxWithTextOnButton(HomeActivity.this, "" + message, "Retry", new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {
                                    showViewWithCheckVersion(intent, from);
                                }
                            });
                        } else if (message.equals(ResourceUtils.getString(R.string.server_error))) {
                            DialogUtils.showOkDialogBoxWithTextOnButton(HomeActivity.this, "" + message, "Retry", new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {
                                    showViewWithCheckVersion(intent, from);
                                }
                            });
                        } else {
                            ErrorUtils.showApiResponseOnError(HomeActivity.this, message);
                        }
                    }

                    @Override
                    public void onError403(String message) {
                        hideLoader();
                        if (message.equals(ResourceUtils.getString(R.string.failled))) {
                            DialogUtils.showOkDialogBoxWithTextOnButton(HomeActivity.this, "" + message, "Retry", new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {
                                    showViewWithCheckVersion(intent, from);
                                }
                            });
                        } else if (message.equals(ResourceUtils.getString(R.string.server_error))) {
                            DialogUtils.showOkDialogBoxWithTextOnButton(HomeActivity.this, "" + message, "Retry", new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {
                                    showViewWithCheckVersion(intent, from);
                                }
                            });
                        } else {
                            ErrorUtils.showApiResponseOnErrorFor403(HomeActivity.this, message);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the home fragment's static data, places a new home fragment under code 1 and handles
     * the launch intent with from 0. It then registers the background receiver. The GPS check,
     * build-version update and socket listener run outside the try, so they still happen if
     * fragment setup throws.
     */
    public void showNext() {
        try {
            HomeFragmentTranslation.resetData();
            Intent intent = getIntent();
            homeFragment = new HomeFragmentTranslation();
            // isRefresh is set only when the intent has no "type" extra. For example, a normal
            // launch passes isRefresh true, while tapping a RIDE_STARTED notification leaves the
            // fragment with no arguments.
            if (intent == null || intent.getExtras() == null || !intent.hasExtra("type")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRefresh", true);
                homeFragment.setArguments(bundle);
            }
            // Skipped by changeFragmentFromMenu if code 1 is already current. In that case
            // homeFragment points to an instance that was never placed.
            changeFragmentFromMenu(homeFragment, (byte) 1);
            Logger.i(TAG, "home page on create");
            // Must run before the intent's "type" is consumed. checkForNotification removes that
            // extra at its end.
            checkForNotification(intent, 0);
            registerNotificationReceiverBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkgps();
        updateBuildVersion();
        registerSocketListener();
    }

    /**
     * Sets the application's socket status callback. When the server reports that the user no
     * longer exists, it clears stored user info, disconnects and clears all notifications on the
     * calling thread. It then shows the unauthorised dialog on the UI thread, whose OK button
     * restarts at GetStartedActivity and finishes this screen. onDestroy passes null through
     * unRegisterSocketListener.
     */
    public void registerSocketListener() {
        try {
            TaxiappApplication.getInstance().setSocketStausListener(new TaxiappApplication.SocketStatusListener() {
                @Override
                public void onUserNotExist() {
                    SharedPreferenceManager.getInstance().clearUserInfo();
                    TaxiappApplication.getInstance().disconnect();
                    MyFirebaseMessagingService.clearNotificationAll(HomeActivity.this);
                    // The socket callback may arrive off the main thread. The dialog must be built
                    // on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showOkDialogBox(HomeActivity.this, ResourceUtils.getString(R.string.unauthorize_access), new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {
                                    try {
                                        Intent intent = new Intent(HomeActivity.this, GetStartedActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        String encryptionKey = SharedPreferenceManager.getInstance().getEncMsg();
                                        SharedPreferenceManager.getInstance().setEncKey(encryptionKey);
                                        finish();
                                    } catch (Exception e) {
                                        ExceptionHandler.printStackTrace(e);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onDestroy so the application no longer calls back into a destroyed activity.
     */
    public void unRegisterSocketListener() {
        try {
            TaxiappApplication.getInstance().setSocketStausListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a notification intent. from 0 means the launch intent from showNext; from 1 means a
     * NotificationReceiver broadcast. It always dismisses the previous dialog and clears pending
     * flags first, even when the intent has no extras. Many types use a duplicate check: type, id
     * and title matching the last recorded message with from 0 counts as a repeat, which only
     * rechecks a tracked ride. Otherwise a tracked ride with from 0 goes to checkRide, and
     * anything else gets a dialog.
     */
    private void checkForNotification(Intent intent, int from) {
        resetNotificationPoupup();
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        try {

            String type = intent.getStringExtra("type");
            // Any typed intent closes alerts that are already showing, including types that no
            // branch below handles.
            if (type != null) {
                DialogUtils.hideOkDialogBoxAlert();
                ErrorUtils.hideMessageNetworkDialog();
                ErrorUtils.hideMessageDialog();
            }
            // RIDE_STARTED skips the duplicate check. It always rechecks the ride and clears its
            // system notification.
            if (type != null && type.equalsIgnoreCase("RIDE_STARTED")) {
                checkRide("accepted,started,arrived");
                if (intent.hasExtra("notitification_id")) {
                    MyFirebaseMessagingService.clearNotification(this, intent.getIntExtra("notitification_id", -1));
                }
                if (from == 0) {
                    // The last-message record is written only for from 0. Broadcast deliveries
                    // never change what later launches compare against.
                    TaxiappApplication.getInstance().setLastMessageStatus(intent.getStringExtra("id"), type, intent.getStringExtra("title"));
                }
            } else if (type != null && type.equalsIgnoreCase("RIDE_CANCEL_CUSTOMER")) {
                final String id = intent.getStringExtra("id");
                // A missing "id" or "title" extra throws here. The outer catch logs it, and the
                // "type" extra is then not removed.
                if (type.equals(TaxiappApplication.getInstance().getLastMessageType())
                        && id.equals(TaxiappApplication.getInstance().getLastMessageRideId())
                        && intent.getStringExtra("title").equals(TaxiappApplication.getInstance().getLastMessageTitle())
                        && from == 0) {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        checkRide("accepted,started,arrived");
                    }
                } else {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId()) && from == 0) {
                        checkRide("accepted,started,arrived");
                    } else {
                        // Reached for broadcasts, or at launch with no tracked ride. OK opens the
                        // ride's detail page under code 6 and clears the matching system
                        // notification, if its id was sent.
                        dilaogOkbox = DialogUtils.showOkDialogBox(this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                changeFragmentFromMenu(new RideDetailFragment(1, id), (byte) 6);
                                if (intent.hasExtra("notitification_id")) {
                                    int id = intent.getIntExtra("notitification_id", -1);
                                    MyFirebaseMessagingService.clearNotification(HomeActivity.this, id);
                                }
                            }
                        });
                    }
                }
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(id, type, intent.getStringExtra("title"));
                }
            } else if (type != null && type.equalsIgnoreCase("RIDE_COMPLETED")) {
                final String id = intent.getStringExtra("id");
                if (type.equals(TaxiappApplication.getInstance().getLastMessageType())
                        && id.equals(TaxiappApplication.getInstance().getLastMessageRideId())
                        && intent.getStringExtra("title").equals(TaxiappApplication.getInstance().getLastMessageTitle())
                        && from == 0) {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        checkRide("accepted,started,arrived");
                    }

                } else {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId()) && from == 0) {
                        checkRide("accepted,started,arrived");
                    } else {

                        // hasExtra is checked first, so a missing payment_status never reaches
                        // equalsIgnoreCase.
                        if (intent.hasExtra("payment_status") && intent.getStringExtra("payment_status").equalsIgnoreCase("success")) {
                            dilaogOkbox = DialogUtils.showOkDialogBox(this, ResourceUtils.getString(R.string.your_journey_completed_share_message),
                                    new DialogUtils.AlertMessageListener() {
                                        @Override
                                        public void onClickOk() {
                                            changeFragmentFromMenu(new RideDetailFragment(1, id), (byte) 6);
                                            if (intent.hasExtra("notitification_id")) {
                                                int id = intent.getIntExtra("notitification_id", -1);
                                                MyFirebaseMessagingService.clearNotification(HomeActivity.this, id);
                                            }
                                        }
                                    });
                        } else {
                            dilaogOkbox = DialogUtils.showOkDialogBoxPaymentPayDriver(this, ResourceUtils.getString(R.string.please_pay_six_driver_message),
                                    new DialogUtils.AlertMessageListener() {
                                        @Override
                                        public void onClickOk() {
                                            changeFragmentFromMenu(new RideDetailFragment(1, id), (byte) 6);
                                            if (intent.hasExtra("notitification_id")) {
                                                int id = intent.getIntExtra("notitification_id", -1);
                                                MyFirebaseMessagingService.clearNotification(HomeActivity.this, id);
                                            }
                                        }
                                    });
                        }
                    }
                }
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(id, type, intent.getStringExtra("title"));
                }
            } else if (type != null && type.equalsIgnoreCase("TOLL_ADDED")) {
                checkRide("accepted,started,arrived");
                if (intent.hasExtra("notitification_id")) {
                    MyFirebaseMessagingService.clearNotification(this, intent.getIntExtra("notitification_id", -1));
                }
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(intent.getStringExtra("id"), type, intent.getStringExtra("title"));
                }
            } else if (type != null && type.equalsIgnoreCase("DRIVER_ARRIVED") && from == 1) {
                checkRide("accepted,started,arrived");
                if (intent.hasExtra("notitification_id")) {
                    MyFirebaseMessagingService.clearNotification(this, intent.getIntExtra("notitification_id", -1));
                }
            } else if (type != null && type.equalsIgnoreCase("DRIVER_ARRIVED") && from == 0) {
                checkRide("accepted,started,arrived");
                if (intent.hasExtra("notitification_id")) {
                    MyFirebaseMessagingService.clearNotification(this, intent.getIntExtra("notitification_id", -1));
                }
                TaxiappApplication.getInstance().setLastMessageStatus(intent.getStringExtra("id"), type, intent.getStringExtra("title"));
            } else if (type != null && type.equalsIgnoreCase("RIDE_PASSED")) {
                final String id = intent.getStringExtra("id");
                if (type.equals(TaxiappApplication.getInstance().getLastMessageType())
                        && id.equals(TaxiappApplication.getInstance().getLastMessageRideId())
                        && intent.getStringExtra("title").equals(TaxiappApplication.getInstance().getLastMessageTitle())
                        && from == 0) {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        checkRide("accepted,started,arrived");
                    }

                } else {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId()) && from == 0) {
                        checkRide("accepted,started,arrived");
                    } else {
                        dilaogOkbox = DialogUtils.showOkDialogBox(this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                changeFragmentFromMenu(new RideDetailFragment(1, id), (byte) 6);
                                if (intent.hasExtra("notitification_id")) {
                                    int id = intent.getIntExtra("notitification_id", -1);
                                    MyFirebaseMessagingService.clearNotification(HomeActivity.this, id);
                                }
                            }
                        });
                    }
                }
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(id, type, intent.getStringExtra("title"));
                }
            } else if (type != null && type.equalsIgnoreCase("PRE_RIDE_NOW_REALLOCATION")) {
                final String id = intent.getStringExtra("id");
                if (type.equals(TaxiappApplication.getInstance().getLastMessageType())
                        && id.equals(TaxiappApplication.getInstance().getLastMessageRideId())
                        && intent.getStringExtra("title").equals(TaxiappApplication.getInstance().getLastMessageTitle())
                        && from == 0) {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        checkRide("accepted,started,arrived");
                    }
                } else {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId()) && from == 0) {
                        checkRide("accepted,started,arrived");
                    } else {
                        dilaogOkbox = DialogUtils.showOkDialogBox(this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                changeFragmentFromMenu(new RideDetailFragment(1, id), (byte) 6);
                                if (intent.hasExtra("notitification_id")) {
                                    int id = intent.getIntExtra("notitification_id", -1);
                                    MyFirebaseMessagingService.clearNotification(HomeActivity.this, id);
                                }
                            }
                        });
                    }
                }
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(id, type, intent.getStringExtra("title"));
                }
            } else if (type != null && type.equalsIgnoreCase("RIDE_ACCEPTED")) {
                final String id = intent.getStringExtra("id");
                if (type.equals(TaxiappApplication.getInstance().getLastMessageType())
                        && id.equals(TaxiappApplication.getInstance().getLastMessageRideId())
                        && intent.getStringExtra("title").equals(TaxiappApplication.getInstance().getLastMessageTitle())
                        && from == 0) {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        checkRide("accepted,started,arrived");
                    }

                } else {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId()) && from == 0) {
                        checkRide("accepted,started,arrived");
                    } else {
                        dilaogOkbox = DialogUtils.showOkDialogBox(this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                checkRide("accepted,started,arrived");
                                if (intent.hasExtra("notitification_id")) {
                                    int id = intent.getIntExtra("notitification_id", -1);
                                    MyFirebaseMessagingService.clearNotification(HomeActivity.this, id);
                                }
                            }
                        });
                    }
                }
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(id, type, intent.getStringExtra("title"));
                }
            } else if (type != null && type.equalsIgnoreCase("PRE_RIDE_TIMEOUT")) {
                final String id = intent.getStringExtra("id");
                if (type.equals(TaxiappApplication.getInstance().getLastMessageType())
                        && id.equals(TaxiappApplication.getInstance().getLastMessageRideId())
                        && intent.getStringExtra("title").equals(TaxiappApplication.getInstance().getLastMessageTitle())
                        && from == 0) {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        checkRide("accepted,started,arrived");
                    }
                } else {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId()) && from == 0) {
                        checkRide("accepted,started,arrived");
                    } else {
                        dilaogOkbox = DialogUtils.showOkDialogBox(this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                changeFragmentFromMenu(new RideDetailFragment(1, id), (byte) 6);
                                if (intent.hasExtra("notitification_id")) {
                                    int id = intent.getIntExtra("notitification_id", -1);
                                    MyFirebaseMessagingService.clearNotification(HomeActivity.this, id);
                                }
                            }
                        });
                    }
                }
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(id, type, intent.getStringExtra("title"));
                }
            } else if (type != null && type.equalsIgnoreCase("PRE_RIDE_REALLOCATION")) {
                final String id = intent.getStringExtra("id");
                if (type.equals(TaxiappApplication.getInstance().getLastMessageType())
                        && id.equals(TaxiappApplication.getInstance().getLastMessageRideId())
                        && intent.getStringExtra("title").equals(TaxiappApplication.getInstance().getLastMessageTitle())
                        && from == 0) {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        checkRide("accepted,started,arrived");
                    }
                } else {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId()) && from == 0) {
                        checkRide("accepted,started,arrived");
                    } else {
                        dilaogOkbox = DialogUtils.showOkDialogBox(this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                if (intent.hasExtra("notitification_id")) {
                                    changeFragmentFromMenu(new RideDetailFragment(1, id), (byte) 6);
                                    int id = intent.getIntExtra("notitification_id", -1);
                                    MyFirebaseMessagingService.clearNotification(HomeActivity.this, id);
                                }
                            }
                        });
                    }
                }
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(id, type, intent.getStringExtra("title"));
                }
            } else if (type != null && type.equalsIgnoreCase("BROADCAST_MESSAGE") && from == 0) {
                final String id = "-22";
                if (type.equals(TaxiappApplication.getInstance().getLastMessageType())
                        && id.equals(TaxiappApplication.getInstance().getLastMessageRideId())
                        && intent.getStringExtra("subtext").equals(TaxiappApplication.getInstance().getLastMessageTitle())
                        && from == 0) {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        checkRide("accepted,started,arrived");
                    }

                } else {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId()) && from == 0) {
                        broadCastMessage = intent.getStringExtra("subtext");
                        isBroadcastTypeNotification = true;
                        checkRide("accepted,started,arrived");
                    } else {
                        dilaogOkbox = DialogUtils.showOkDialogBox(this, intent.getStringExtra("subtext"), new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                if (intent.hasExtra("notitification_id")) {
                                    int id = intent.getIntExtra("notitification_id", -1);
                                    MyFirebaseMessagingService.clearNotification(HomeActivity.this, id);
                                }
                            }
                        });
                    }
                }
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(id, type, intent.getStringExtra("subtext"));
                }
            } else if (type != null && type.equalsIgnoreCase("CUSTOM_EVENT_TO_CUSTOMER")) {
                dilaogOkbox = DialogUtils.showOkDialogBox(this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                    @Override
                    public void onClickOk() {
                        if (intent.hasExtra("notitification_id")) {
                            int id = intent.getIntExtra("notitification_id", -1);
                            MyFirebaseMessagingService.clearNotification(HomeActivity.this, id);
                        }
                        redirectToLoginPage();
                    }
                });
            } else if (type != null && type.equalsIgnoreCase("CHAT_MESSAGE_TO_CUSTOMER") && from == 0) {
                final String id = intent.getStringExtra("id");
                if (type.equals(TaxiappApplication.getInstance().getLastMessageType())
                        && id.equals(TaxiappApplication.getInstance().getLastMessageRideId())
                        && intent.getStringExtra("title").equals(TaxiappApplication.getInstance().getLastMessageTitle())) {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        checkRide("accepted,started,arrived");
                    }

                } else {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        isChatTypeNotification = true;
                        chatMessageId = id;
                        checkRide("accepted,started,arrived");
                    } else {
                        openChatMessage(id);
                    }
                }
                TaxiappApplication.getInstance().setLastMessageStatus(id, type, intent.getStringExtra("title"));

            } else if (type != null && type.equalsIgnoreCase("SOCKET_MESSAGE_NOTIFICATION") && from == 0) {
                final String id = intent.getStringExtra("id");
                if (type.equals(TaxiappApplication.getInstance().getLastMessageType())
                        && id.equals(TaxiappApplication.getInstance().getLastMessageRideId())
                        && intent.getStringExtra("title").equals(TaxiappApplication.getInstance().getLastMessageTitle())) {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        checkRide("accepted,started,arrived");
                    }

                } else {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        isChatTypeNotification = true;
                        chatMessageId = id;
                        checkRide("accepted,started,arrived");
                    } else {
                        openChatMessage(id);
                    }
                }
                TaxiappApplication.getInstance().setLastMessageStatus(id, type, intent.getStringExtra("title"));

            } else if (type != null && type.equalsIgnoreCase("PAYMENT_DECLINED_CUSTOMER") && from == 0) {
                if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                    checkRide("accepted,started,arrived");
                }
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(intent.getStringExtra("id"), type, intent.getStringExtra("title"));
                }
            } else if (type != null && type.equalsIgnoreCase("PAYMENT_SUCESS_CUSTOMER") && from == 0) {
                if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                    checkRide("accepted,started,arrived");
                }
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(intent.getStringExtra("id"), type, intent.getStringExtra("title"));
                }
            } else if (type != null && type.equalsIgnoreCase("CAPTURE_DECLINED")) {
                final String id = intent.getStringExtra("id");
                if (type.equals(TaxiappApplication.getInstance().getLastMessageType())
                        && id.equals(TaxiappApplication.getInstance().getLastMessageRideId())
                        && intent.getStringExtra("title_html").equals(TaxiappApplication.getInstance().getLastMessageTitle())
                        && from == 0) {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        checkRide("accepted,started,arrived");
                    }

                } else {
                    isCaptureDeclinedNotification = true;
                    capturedDeclinedNotificationMessage = intent.getStringExtra("title_html");
                    capturedDeclinedNotificationRideId = intent.getStringExtra("id");
                    checkRide("accepted,started,arrived");
                }
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(id, type, intent.getStringExtra("title_html"));
                }
            }
            // Removing "type" and storing the intent stops a later pass from handling the same
            // notification again. For broadcasts this also makes the broadcast intent the
            // activity's current intent.
            intent.putExtra("type", "");
            intent.removeExtra("type");
            setIntent(intent);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Dismisses the payment confirmation dialog if it is showing. Errors are only printed.
     */
    public void hidePaymentConfirmDialog() {
        try {
            if (dilaogOkboxConfirmPayment != null && dilaogOkboxConfirmPayment.isShowing()) {
                dilaogOkboxConfirmPayment.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the given ride behind a loader. Success dismisses the payment confirmation dialog. A
     * "Ride not found" reply (any case) also dismisses it before showing the error, since there is
     * nothing left to confirm.
     */
    public void cancelRideApi(String id) {
        try {
            showLoader();
            new CancelCustomerRideApi().callCancelRideApi(SharedPreferenceManager.getInstance().getUserAccessToken(), id, new ApiResponseListener() {
                @Override
                public void onSuccess(Object object) {
                    hideLoader();
                    hidePaymentConfirmDialog();
                }

                @Override
                public void onFaillure(String error) {
                    hideLoader();
                    if (error.equalsIgnoreCase("Ride not found")) {
                        hidePaymentConfirmDialog();
                        ErrorUtils.showApiResponseOnError(HomeActivity.this, error);
                    } else {
                        ErrorUtils.showApiResponseOnError(HomeActivity.this, error);
                    }
                }

                @Override
                public void onFaillure403(String error) {
                    hideLoader();
                    if (error.equalsIgnoreCase("Ride not found")) {
                        hidePaymentConfirmDialog();
                        ErrorUtils.showApiResponseOnErrorFor403(HomeActivity.this, error);
                    } else {
                        ErrorUtils.showApiResponseOnErrorFor403(HomeActivity.this, error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends payment_type "cash" for the ride. On success it dismisses the confirmation dialog and
     * reruns checkRide so an active ride forwards to tracking. There is no try around the call, so
     * a throw reaches the caller.
     */
    public void callConfirmPaymentTypeApi(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("payment_type", "cash");
        showLoader();
        new ConfimrPaymentTypeApi().callConfimrPaymentTypeApi(SharedPreferenceManager.getInstance().getUserAccessToken(), id, map, new ApiResponseListener() {
            @Override
            public void onSuccess(Object object) {
                hideLoader();
                hidePaymentConfirmDialog();
                checkRide("accepted,started,arrived");
            }

            @Override
            public void onFaillure(String error) {
                hideLoader();
                if (error.equalsIgnoreCase("Ride not found")) {
                    hidePaymentConfirmDialog();
                    ErrorUtils.showApiResponseOnErrorFor403(HomeActivity.this, error);
                } else {
                    ErrorUtils.showApiResponseOnError(HomeActivity.this, error);
                }
            }

            @Override
            public void onFaillure403(String error) {
                hideLoader();
                if (error.equalsIgnoreCase("Ride not found")) {
                    hidePaymentConfirmDialog();
                    ErrorUtils.showApiResponseOnErrorFor403(HomeActivity.this, error);
                } else {
                    ErrorUtils.showApiResponseOnErrorFor403(HomeActivity.this, error);
                }
            }
        });
    }

    /**
     * Handles only PRE_RIDE_DRIVER_ACCEPTED and PRE_ACCEPTED_TO_ACCEPTED. Unlike
     * checkForNotification, it resets pending popups only for those two types. Its only caller
     * here, NotificationReceiverBackground, passes 1. So this route never updates the last-message
     * record and never matches it, and PRE_RIDE_DRIVER_ACCEPTED always shows its dialog.
     */
    private void checkForNotificationBackground(Intent intent, int from) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        try {
            String type = intent.getStringExtra("type");
            if (type != null) {
                DialogUtils.hideOkDialogBoxAlert();
                ErrorUtils.hideMessageNetworkDialog();
                ErrorUtils.hideMessageDialog();
            }
            if (type != null && type.equalsIgnoreCase("PRE_RIDE_DRIVER_ACCEPTED")) {
                resetNotificationPoupup();
                final String id = intent.getStringExtra("id");
                if (type.equals(TaxiappApplication.getInstance().getLastMessageType())
                        && id.equals(TaxiappApplication.getInstance().getLastMessageRideId())
                        && intent.getStringExtra("title").equals(TaxiappApplication.getInstance().getLastMessageTitle())
                        && from == 0) {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        checkRide("accepted,started,arrived");
                    }
                } else {
                    if (!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId()) && from == 0) {
                        checkRide("accepted,started,arrived");
                    } else {
                        dilaogOkbox = DialogUtils.showOkDialogBox(this, intent.getStringExtra("title"), new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                changeFragmentFromMenu(new RideDetailFragment(1, id), (byte) 6);
                                if (intent.hasExtra("notitification_id")) {
                                    int id = intent.getIntExtra("notitification_id", -1);
                                    MyFirebaseMessagingService.clearNotification(HomeActivity.this, id);
                                }
                            }
                        });
                    }
                }
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(id, type, intent.getStringExtra("title"));
                }
            } else if (type != null && type.equalsIgnoreCase("PRE_ACCEPTED_TO_ACCEPTED")) {
                resetNotificationPoupup();
                final String id = intent.getStringExtra("id");
                checkRide("accepted,started,arrived");
                if (from == 0) {
                    TaxiappApplication.getInstance().setLastMessageStatus(id, type, intent.getStringExtra("title"));
                }
            }
            intent.putExtra("type", "");
            intent.removeExtra("type");
            setIntent(intent);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Dismisses the current notification dialog, then clears all three flags and all four
     * payloads. This ensures values from an earlier notification are not forwarded with a later
     * ride redirect.
     */
    public void resetNotificationPoupup() {
        try {
            if (dilaogOkbox != null && dilaogOkbox.isShowing()) {
                dilaogOkbox.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isChatTypeNotification = false;
        isBroadcastTypeNotification = false;
        isCaptureDeclinedNotification = false;
        chatMessageId = null;
        broadCastMessage = null;
        capturedDeclinedNotificationMessage = null;
        capturedDeclinedNotificationRideId = null;
    }

    /**
     * Fetches ride details for the id, then opens ChatActivity with the RideDataBean and fromWhere
     * 3. No loader is shown and failures are ignored. A result that is not a RideDataBean fails
     * the cast and is only printed.
     */
    public void openChatMessage(String id) {
        new RideDetailApi().callRideDetailApi(SharedPreferenceManager.getInstance().getUserAccessToken(), id, new ApiResponseListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    Intent intent = new Intent(HomeActivity.this, ChatActivity.class);
                    intent.putExtra("customer_data", (RideDataBean) object);
                    intent.putExtra("fromWhere", 3);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFaillure(String error) {

            }

            @Override
            public void onFaillure403(String error) {

            }
        });
    }

    /**
     * Locks the drawer closed until setCurrentOpenedFragment reports the home fragment. It then
     * caches the header views, applies the menu font and fills the header from stored user info.
     * The toggle gets no toolbar and is used only for its drawer callbacks.
     */
    public void setUpNavigation() {
        try {
            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                public void onDrawerClosed(View drawerView) {

                }

                public void onDrawerOpened(View drawerView) {
                    // Refreshes the rating only when more than 60000 ms have passed since the last
                    // rating update, and only on the home page. Example: opening 30 s after an
                    // update does nothing; opening 90 s after calls updateForRating. Math.abs also
                    // covers a clock set backwards.
                    if (Math.abs(System.currentTimeMillis() - lastRatingRefreshTime) > 1 * 60 * 1000) {
                        if (currentFragmentOnDrawer != null && currentFragmentOnDrawer instanceof HomeFragmentTranslation) {
                            HomeFragmentTranslation homeFragmentTranslation = ((HomeFragmentTranslation) currentFragmentOnDrawer);
                            homeFragmentTranslation.updateForRating();
                        }
                    }
                }
            };
            try {
                drawer.setDrawerListener(toggle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            toggle.syncState();
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            // Assumes the header is the first header view. These fields are used later by
            // updateProfilePhoto and updateRatingView.
            imageView = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imageView);
            tvName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_name);
            tvDescripption = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_descripption);
            linear_avg_rating = (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.linear_avg_rating);
            tv_avg_rating = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_avg_rating);
            navigationView.setNavigationItemSelectedListener(this);
            Menu m = navigationView.getMenu();
            // Applies the font to each top-level item and to every item of its submenu. Menu items
            // can be nested one level deep.
            for (int i = 0; i < m.size(); i++) {
                MenuItem mi = m.getItem(i);

                //for sub menu items
                SubMenu subMenu = mi.getSubMenu();
                if (subMenu != null && subMenu.size() > 0) {
                    for (int j = 0; j < subMenu.size(); j++) {
                        MenuItem subMenuItem;
                        subMenuItem = subMenu.getItem(j);
                        applyFontToMenuItem(subMenuItem);
                    }
                }
                applyFontToMenuItem(mi);
            }
            UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
            if (userInfo != null) {
                // The description line is the country code joined directly to the phone number,
                // with no separator.
                updateProfilePhoto(userInfo.getPhoto(), userInfo.getFirst_name() + " " + userInfo.getLast_name(), userInfo.getPhone_number_country_code() + userInfo.getPhone_number());
                updateRatingView(userInfo.getAvg_rating());
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Shows the rating row only for a non-blank value. The pattern "###.#" keeps at most one
     * decimal digit and drops a trailing zero, so "4.56" shows as 4.6 and "4.0" as 4. Text that
     * does not parse is shown as given. Only a shown rating resets the drawer refresh timer.
     */
    public void updateRatingView(String avgRating) {
        if (!Validation.isStringNullOrBlank(avgRating)) {
            linear_avg_rating.setVisibility(View.VISIBLE);
            try {
                String ratingToShow = new DecimalFormat("###.#").format(Float.parseFloat(avgRating));
                tv_avg_rating.setText("" + ratingToShow);
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
                tv_avg_rating.setText(avgRating);
            }
            lastRatingRefreshTime = System.currentTimeMillis();
        } else {
            linear_avg_rating.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the typeface from assets on every call. The span covers the whole title, and the title
     * is replaced with the styled copy.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextLTPro-Demi.otf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Does nothing for the first connectivity change after onStart, and then resets the start flag
     * in all cases. On the home page it clears stale "failed" alerts once connected and rechecks a
     * tracked ride. If the home page has no bottom views while its slider is visible, it clears
     * alerts and refreshes both.
     */
    @Override
    protected void networkConnnectivityChange() {
        super.networkConnnectivityChange();

        if (!isActivityStarted) {
            try {
                if (currentFragmentOnDrawer != null && currentFragmentOnDrawer instanceof HomeFragmentTranslation) {
                    if (Validation.isNetworkConnected() && ErrorUtils.lastmessgae.equals(ResourceUtils.getString(R.string.failled))) {
                        DialogUtils.hideOkDialogBoxAlert();
                        ErrorUtils.hideMessageNetworkDialog();
                        ErrorUtils.hideMessageDialog();
                    }
                    if (Validation.isNetworkConnected() && !Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())) {
                        checkRide("accepted,started,arrived");
                    }

                    Fragment fragment = currentFragmentOnDrawer;
                    HomeFragmentTranslation homeFragmentTranslation = (HomeFragmentTranslation) fragment;
                    if (homeFragmentTranslation != null) {
                        if (homeFragmentTranslation.bottomViewList == null || homeFragmentTranslation.bottomViewList.isEmpty()) {
                            if (homeFragmentTranslation.bottomSliderFragmentNew != null && homeFragmentTranslation.bottomSliderFragmentNew.isVisible()) {
                                DialogUtils.hideOkDialogBoxAlert();
                                ErrorUtils.hideMessageNetworkDialog();
                                ErrorUtils.hideMessageDialog();
                                homeFragmentTranslation.checkAndRefresh();
                                homeFragmentTranslation.bottomSliderFragmentNew.doRefresh();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isActivityStarted = false;
    }

    /**
     * Replaces the main container's fragment, using the code as both tag and back-stack name.
     * Choosing the page that is already current does nothing. Pop animations play left_in and
     * right_out; entering has none. defaultState is updated before commit, and a thrown exception
     * leaves it unchanged only if the throw comes first.
     */
    public void changeFragmentFromMenu(Fragment newFragment, byte defaultState1) {
        try {
            if (defaultState == defaultState1) {
                return;
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(0, 0, R.anim.left_in, R.anim.right_out);
            transaction.replace(R.id.main_fragment, newFragment, "" + defaultState1);
            // Naming the entry by its code lets removeFragmentByname("5") pop back through the
            // my-rides entry and everything above it.
            transaction.addToBackStack("" + defaultState1);
            defaultState = defaultState1;
            transaction.commit();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Same as changeFragmentFromMenu but without the current-page check or a try block. It
     * therefore always adds a new entry, even for the current code, and uses no pop-enter
     * animation.
     */
    public void changeFragmentRemove(Fragment newFragment, byte defaultState1) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, R.anim.right_out);
        transaction.replace(R.id.main_fragment, newFragment, "" + defaultState1);
        transaction.addToBackStack("" + defaultState1);
        defaultState = defaultState1;
        transaction.commit();
    }

    /**
     * Pops the named entry and all entries above it, but only when the back stack is not empty. It
     * resets defaultState to -1 so the next menu choice is never skipped. The state is reset even
     * if the pop throws.
     */
    public void removeFragmentByname(String code) {
        try {
            if (fragmentManager == null)
                fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack(code, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                defaultState = -1;
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            defaultState = -1;
        }

        if (code.equalsIgnoreCase("10")) {
            lastStateRemoved = code;
        }
    }

    /**
     * After the normal dispatch, it also passes the result to whatever fragment is in the main
     * container. When the container is empty the null fragment throws, and the error is only
     * logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            Logger.i(HomeActivity.class.getSimpleName(), " HomeActivity onActivityResult " + requestCode + "  " + resultCode + "  " + data);
            super.onActivityResult(requestCode, resultCode, data);
            try {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
                fragment.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Each value is applied only when it is not blank, so a blank value keeps the previous header
     * text. The name is shown word-capitalised, or raw if capitalising returns blank.
     */
    public void updateProfilePhoto(String url, String name, String description) {
        if (!Validation.isStringNullOrBlank(url))
            showProfilePhoto(url);
        if (!Validation.isStringNullOrBlank(name)) {
            String firstCap = CommonUtils.wordFirstCap(name);
            if (!Validation.isStringNullOrBlank(firstCap)) {
                tvName.setText(firstCap);
            } else {
                tvName.setText(name);
            }

        }
        if (!Validation.isStringNullOrBlank(description))
            tvDescripption.setText(description);
    }

    /**
     * Does nothing before setUpNavigation has cached the header image. The same user_pic resource
     * is used as placeholder and error image.
     */
    public void showProfilePhoto(String url) {
        if (imageView != null)
            ImageUtils.showImage(this, url, imageView, R.mipmap.user_pic, R.mipmap.user_pic, true);
    }

    /**
     * Back handling. An open drawer is closed and consumes the press. Otherwise the keyboard is
     * hidden, and with more than one back-stack entry the top page is popped. With only the home
     * entry left, an exit confirmation is shown. A failure while hiding the keyboard ends the
     * handling without popping.
     */
    @Override
    public void backToFragment() {
        try {
            super.backToFragment();
            try {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                    return;
                }
                KeyboardUtils.hideKeyboardOnview(this);
                KeyboardUtils.hideKeyboard(this);
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
                return;
            }
            try {
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    fragmentManager.popBackStack();
                    // Example: with home (1) and profile (2) stacked, popping returns to home.
                    // Setting 1 lets the drawer open profile again, which changeFragmentFromMenu
                    // would otherwise skip because 2 was still current.
                    defaultState = 1;
                } else {
                    exitFromScreen();
                }
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Asks for confirmation, then calls the logout API behind a loader. Local cleanup runs only
     * after server success. A failure shows the error and leaves the session as it was.
     */
    public void logout() {
        try {
            DialogUtils.showConfirmationCustomButtonDialog(this,
                    ResourceUtils.getString(R.string.logout_confirmation_message),
                    ResourceUtils.getString(R.string.logout_caps), ResourceUtils.getString(R.string.cancel_caps), new DialogUtils.ConfirmationDialogListener() {
                        @Override
                        public void onConfirmed() {
                            showLoader();
                            new LogoutApi().callLogoutApi(SharedPreferenceManager.getInstance().getUserAccessToken(), new ApiResponseListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    hideLoader();
                                    // The value from getEncMsg is read before clearUserInfo and
                                    // written back with setEncKey, so it survives the clearing of
                                    // user data.
                                    String encKey = SharedPreferenceManager.getInstance().getEncMsg();
                                    SharedPreferenceManager.getInstance().clearUserInfo();
                                    SharedPreferenceManager.getInstance().setEncKey(encKey);
                                    checkAndDisconnectSocket();
                                    SharedPreferenceManager.getInstance().setConnectRide("", "");
                                    LocationTracker.getInstance(HomeActivity.this).stopLocationUpdates();
                                    MyFirebaseMessagingService.clearNotificationAll(HomeActivity.this);
                                    redirectToLoginPage();
                                }

                                @Override
                                public void onFaillure(String error) {
                                    hideLoader();
                                    ErrorUtils.showApiResponseOnError(HomeActivity.this, error);
                                }

                                @Override
                                public void onFaillure403(String error) {
                                    hideLoader();
                                    ErrorUtils.showApiResponseOnErrorFor403(HomeActivity.this, error);
                                }
                            });
                        }

                        @Override
                        public void onCanceled() {

                        }
                    });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * The foreground receiver is registered only while the activity is resumed. Notifications
     * broadcast while paused do not reach checkForNotification.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerNotificationReceiver();
    }

    @Override
    public void checkGpsConnectivity() {
        super.checkGpsConnectivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterNotificationReceiver();
    }

    /**
     * If the tracking activity marked itself exited, this screen finishes at once and registers
     * nothing. If tracking finished, the stacked pages are popped so home shows again. Otherwise
     * it marks the start for networkConnnectivityChange and registers the network receiver and
     * base receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (RequestingDriverActivity.isExited) {
                RequestingDriverActivity.isExited = false;
                finish();
                return;
            }else{
                if (RequestingDriverActivity.isCurrentFinishedTracking) {
                    RequestingDriverActivity.isCurrentFinishedTracking = false;
                    removeAllPage();
                }
            }
            isActivityStarted = true;
            registerNetworkReceiver();
            registerReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops the entries named 6, 5, 9, 7, 2, 8, 11 and 3, each in its own try so one failure does
     * not stop the rest. From the drawer mapping these include ride detail, my rides, earnings,
     * addresses, profile, refer and get in touch. Each inclusive pop also removes entries above
     * it.
     */
    public void removeAllPage(){
        try{
            removeFragmentByname("6");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            removeFragmentByname("5");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            removeFragmentByname("9");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            removeFragmentByname("7");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            removeFragmentByname("2");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            removeFragmentByname("8");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            removeFragmentByname("11");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            removeFragmentByname("3");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Undoes onStart's registrations and hides the GPS prompt that checkgps may have shown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            unRegisterReceiver();
            isActivityStarted = false;
            unRegisterNetworkReceiver();
            TaxiappApplication.getInstance().hideGpsEnablDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag stops double registration across repeated resumes. RECEIVER_NOT_EXPORTED keeps
     * other apps from delivering this action to it.
     */
    private void registerNotificationReceiver() {
        if (!mIsReceiverRegistered) {
            if (mReceiver == null)
                mReceiver = new NotificationReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("NotifyServiceActiontaxiDriver");
            ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            mIsReceiverRegistered = true;
        }
    }

    /**
     * The receiver object is dropped, so the next resume registers a new instance.
     */
    private void unRegisterNotificationReceiver() {
        if (mIsReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
            mIsReceiverRegistered = false;
        }
    }

    /**
     * Registered once from showNext and released only in onDestroy. Background actions are
     * therefore received while the activity is stopped too.
     */
    private void registerNotificationReceiverBackground() {
        if (!mIsReceiverRegisteredBackground) {
            if (mReceiverBackground == null)
                mReceiverBackground = new NotificationReceiverBackground();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_BROADCAST_HOME_BACKGROUND");
            ContextCompat.registerReceiver(this, mReceiverBackground, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            mIsReceiverRegisteredBackground = true;
        }
    }

    private void unRegisterNotificationReceiverBackground() {
        if (mIsReceiverRegisteredBackground) {
            unregisterReceiver(mReceiverBackground);
            mReceiverBackground = null;
            mIsReceiverRegisteredBackground = false;
        }
    }

    /**
     * Registration state and instance for the foreground notification receiver. They are kept next
     * to the receiver class.
     */
    boolean mIsReceiverRegistered = false;
    NotificationReceiver mReceiver = null;

    /**
     * Passes matching broadcasts to checkForNotification with from 1. This stops launch-only
     * branches from firing and keeps the last-message record unchanged.
     */
    private class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("NotifyServiceActiontaxiDriver")) {
                checkForNotification(intent, 1);
            }
        }
    }

    /**
     * Registration state and instance for the background receiver used by
     * checkForNotificationBackground.
     */
    boolean mIsReceiverRegisteredBackground = false;
    NotificationReceiverBackground mReceiverBackground = null;

    /**
     * Passes matching broadcasts to checkForNotificationBackground with from 1.
     */
    private class NotificationReceiverBackground extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("ACTION_BROADCAST_HOME_BACKGROUND")) {
                checkForNotificationBackground(intent, 1);
            }
        }
    }

    /**
     * Starts GetStartedActivity in a new task that clears the existing one, then finishes this
     * activity. Errors are only printed.
     */
    public void redirectToLoginPage() {
        try {
            Intent intent = new Intent(this, GetStartedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * System back goes through backToFragment, so the drawer and back stack are handled before
     * exiting.
     */
    @Override
    public void onBackPressed() {
        backToFragment();
    }

    /**
     * Gives callers the default back behaviour, without the drawer and stack handling in
     * backToFragment.
     */
    public void onBackPressedTrans() {
        super.onBackPressed();
    }

    /**
     * Finishes the activity only when the user confirms. Cancel leaves everything as it is.
     */
    public void exitFromScreen() {
        DialogUtils.showConfirmationCustomButtonDialog(this, ResourceUtils.getString(R.string.exit_confirm_message)
                , ResourceUtils.getString(R.string.exit_caps), ResourceUtils.getString(R.string.cancel_caps),
                new DialogUtils.ConfirmationDialogListener() {
                    @Override
                    public void onConfirmed() {
                        finish();
                    }

                    @Override
                    public void onCanceled() {

                    }
                });
    }


    /**
     * Shows the enable-location prompt only when both the network and GPS providers are off. If
     * either one is on, any prompt already shown is hidden.
     */
    public void checkgps() {
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean network_enabled = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gps_enabled = lm
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!network_enabled && !gps_enabled) {
                TaxiappApplication.getInstance().displayPromptForEnablingGPSSecond(this);
            } else {
                TaxiappApplication.getInstance().hideGpsEnablDialog();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Releases what outlives onStop: the background receiver, the network receiver and the socket
     * callback. This happens before the base class is destroyed.
     */
    @Override
    protected void onDestroy() {
        unRegisterNotificationReceiverBackground();
        unRegisterNetworkReceiver();
        unRegisterSocketListener();
        super.onDestroy();
    }

    /**
     * Looks the drawer up each time instead of using the cached field. The keyboard is hidden
     * before the drawer opens.
     */
    public void openDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            KeyboardUtils.hideKeyboard(this);
            drawer.openDrawer(GravityCompat.START);
        }
    }

    public void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Maps each drawer item to a page and its code: my rides 5, favourites 7, earnings 9, profile
     * 2, refer 8, get in touch 3, home 1. Wallet starts a separate activity and leaves
     * defaultState unchanged. The drawer closes after every choice, including logout, whose dialog
     * stays open.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_my_rides) {
            changeFragmentFromMenu(new MyRidesParentFragment(), (byte) 5);
        } else if (id == R.id.nav_my_favourites) {
            changeFragmentFromMenu(new MyAddressesFragment(), (byte) 7);
        } else if (id == R.id.nav_wallet) {
            Intent intent = new Intent(this, WalletActivity.class);
            intent.putExtra("fromBookingPage", false);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        } else if (id == R.id.nav_earnings) {
            changeFragmentFromMenu(new EarningsFragmentNew(), (byte) 9);
        } else if (id == R.id.nav_profile) {
            changeFragmentFromMenu(new ProfileFragment(), (byte) 2);
        } else if (id == R.id.nav_refer_earn) {
            changeFragmentFromMenu(new ReferEarnFragment(), (byte) 8);
        } else if (id == R.id.nav_getinouch) {
            changeFragmentFromMenu(new GetInTouchFragment(), (byte) 3);
        } else if (id == R.id.nav_logout) {
            logout();
        } else if (id == R.id.nav_home) {
            changeFragmentFromMenu(new HomeFragmentTranslation(), (byte) 1);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Asks the server for the user's rides with the given comma-separated statuses. An empty
     * result clears the pending flags and the stored connected ride. Otherwise the first ride is
     * stored as the current ride and saved as the connected ride. A status of accepted, started or
     * arrived triggers the redirect. Failures clear flags and show the error.
     */
    public void checkRide(String type) {
        isRideAvailbale = false;
        try {
            showLoader();
            new MyRideApi().callMyRideApi(this, SharedPreferenceManager.getInstance().getUserAccessToken(), false, "" + type, true, new MyRideApi.ApiRideResponseListener() {
                @Override
                public void onSuccess(Object object, String message) {
                    hideLoader();
                    try {
                        ArrayList<RideDataBean> list = (ArrayList<RideDataBean>) object;
                        if (list == null || list.isEmpty()) {
                            isRideAvailbale = false;
                            isChatTypeNotification = false;
                            isBroadcastTypeNotification = false;
                            isCaptureDeclinedNotification = false;
                            capturedDeclinedNotificationMessage = null;
                            capturedDeclinedNotificationRideId = null;
                            SharedPreferenceManager.getInstance().setConnectRide("", "");
                        } else {
                            isRideAvailbale = true;
                            // Stored in a static field of RequestingDriverActivity, which that
                            // screen can read after the redirect. The stored id and status are
                            // updated even when no redirect follows.
                            RequestingDriverActivity.rideDataBean = list.get(0);
                            SharedPreferenceManager.getInstance().setConnectRide(RequestingDriverActivity.rideDataBean.getId(),
                                    RequestingDriverActivity.rideDataBean.getStatus());
                            if (RequestingDriverActivity.rideDataBean != null
                                    && (RequestingDriverActivity.rideDataBean.getStatus().equalsIgnoreCase("accepted")
                                    || RequestingDriverActivity.rideDataBean.getStatus().equalsIgnoreCase("started")
                                    || RequestingDriverActivity.rideDataBean.getStatus().equalsIgnoreCase("arrived"))) {
                                redirectRequestDriverActivity();
                            }
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }

                @Override
                public void onFaillure(String error) {
                    isChatTypeNotification = false;
                    isBroadcastTypeNotification = false;
                    isRideAvailbale = false;
                    isCaptureDeclinedNotification = false;
                    capturedDeclinedNotificationMessage = null;
                    capturedDeclinedNotificationRideId = null;
                    hideLoader();
                    ErrorUtils.showApiResponseOnError(HomeActivity.this, error);
                }

                @Override
                public void onFaillure403(String error) {
                    isChatTypeNotification = false;
                    isBroadcastTypeNotification = false;
                    isRideAvailbale = false;
                    isCaptureDeclinedNotification = false;
                    capturedDeclinedNotificationMessage = null;
                    capturedDeclinedNotificationRideId = null;
                    hideLoader();
                    ErrorUtils.showApiResponseOnErrorFor403(HomeActivity.this, error);
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Runs the socket disconnect on the UI thread. If the caller is already on that thread,
     * runOnUiThread runs it at once.
     */
    public void checkAndDisconnectSocket() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TaxiappApplication.getInstance().disconnect();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts with zero delay to a Handler on the calling thread, so the launch runs after the
     * current callback returns. CLEAR_TOP removes screens stacked above an existing tracking
     * activity. The flags are cleared after the intent is built, so a later redirect with no new
     * notification carries them as false.
     */
    public void redirectRequestDriverActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(HomeActivity.this, RequestingDriverActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isChatTypeNotification", isChatTypeNotification);
                    intent.putExtra("chatMessageId", chatMessageId);
                    intent.putExtra("isBroadcastTypeNotification", isBroadcastTypeNotification);
                    intent.putExtra("broadCastMessage", broadCastMessage);
                    intent.putExtra("isCaptureDeclinedNotification", isCaptureDeclinedNotification);
                    intent.putExtra("capturedDeclinedNotificationMessage", capturedDeclinedNotificationMessage);
                    intent.putExtra("capturedDeclinedNotificationRideId", capturedDeclinedNotificationRideId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isChatTypeNotification = false;
                isBroadcastTypeNotification = false;
                isCaptureDeclinedNotification = false;
                capturedDeclinedNotificationMessage = null;
                capturedDeclinedNotificationRideId = null;
            }
        }, 0);
    }

    /**
     * Loads favourite addresses with the stored user's token and id, and caches the list on
     * success. Failures are ignored. With no stored user, the null access throws and is only
     * logged.
     */
    public void getAddress() {
        try {
            UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
            new GetAddressApi().callGetAddressApi(userInfo.getAccess_token(), userInfo.getId(), new ApiResponseListener<ArrayList<FavouriteBean>>() {
                @Override
                public void onSuccess(ArrayList<FavouriteBean> list) {
                    hideLoader();
                    SharedPreferenceManager.getInstance().addAllFavouriteList(list);
                }

                @Override
                public void onFaillure(String error) {
                }

                @Override
                public void onFaillure403(String error) {
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Records the visible fragment for the drawer and connectivity handlers. The drawer can be
     * swiped open only on the home page and stays locked closed on every other page.
     */
    @Override
    public void setCurrentOpenedFragment(Fragment f) {
        super.setCurrentOpenedFragment(f);
        try {
            currentFragmentOnDrawer = f;
            if (drawer != null && f instanceof HomeFragmentTranslation) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else if (drawer != null) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Reports the literal build version to the server once the user has a token and the stored
     * version differs. Success stores it, which lets later showViewWithCheckVersion calls skip the
     * configuration refresh. Failures are silent, and the call is retried on the next showNext.
     */
    public void updateBuildVersion() {
        try {
            if (!sessionPrefManager.getUserAccessToken().equals("") && !"1.2.1".equalsIgnoreCase(sessionPrefManager.getNewUpdatedBuildVersion())) {
                Logger.i("need to updated", "");
                Map<String, String> map = new HashMap<>();
                map.put("build_version", "1.2.1");
                new UpdateBuildVersionApi().callUpdateBuildVersionApi(sessionPrefManager.getUserAccessToken(), map, new ApiResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        sessionPrefManager.updateBuild("1.2.1");
                    }

                    @Override
                    public void onFaillure(String error) {

                    }

                    @Override
                    public void onFaillure403(String error) {

                    }
                });
            } else {
                Logger.i("allready updated", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
