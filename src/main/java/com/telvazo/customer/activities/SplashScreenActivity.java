/*
 * Launch screen that requests the required permissions through the base activity and, however that
 * request ends, starts location tracking and routes the user after a short delay. Before routing
 * it refreshes the configuration unless the stored build version equals "1.2.1" and a
 * configuration bean and socket URL are already held. Refresh errors show a Retry dialog that
 * re-enters the same check, while a force-update error leads only to the store. Once configured, a
 * forced update also points to the store; otherwise a fully signed-in user goes to the home screen
 * and anyone else to the get-started screen.
 */
package com.telvazo.customer.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.RequiresApi;

import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.services.location.LocationTracker;
import com.telvazo.customer.utils.Constant;
import com.telvazo.customer.utils.DialogUtils;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.util.ArrayList;

/**
 * It is the first Activity, on APP Launch
 */
public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spash_screen);
        // The permission result drives everything after this: each of the three base-activity
        // callbacks below starts location and calls moveToNext, so nothing is routed until one of
        // them fires.
        checkRequiredPermission(Constant.LOCATION_PERMISSION_MEDIA_SMS_PHONE);
    }

    private void moveToNext() {
        // A Handler built with no arguments uses the calling thread's looper, the main thread
        // here, so the check runs on the UI thread 1800 ms later and the splash layout stays
        // visible for that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showViewWithCheckVersion();
            }
        }, 1800L);

    }

    public void showViewWithCheckVersion() {
        // A refresh is needed when any of three checks fails: the stored build version is not
        // "1.2.1" (ignoring case), no configuration bean is held, or the socket URL is null or
        // blank. Example: stored "1.2.0" with a bean and URL present still refreshes; "1.2.1" with
        // both present goes straight to showView.
        if (!"1.2.1".equalsIgnoreCase(SharedPreferenceManager.getInstance().getNewUpdatedBuildVersion()) || TaxiappApplication.getInstance().getConfigurationApiBean() == null
                || Validation.isStringNullOrBlank(TaxiappApplication.getInstance().getSocketUrl())) {
            showLoader();
            // Each of the listener's three callbacks hides the loader first, so the loader shown
            // above is dismissed whatever the outcome.
            TaxiappApplication.getInstance().doConfigurationRefresh(new TaxiappApplication.ConfigurationLiseter() {
                @Override
                public void onGetConfigured(TaxiappApplication.ConfigurationApiBean configurationBean) {
                    hideLoader();
                    showView();
                }

                @Override
                public void onError(String error) {
                    hideLoader();
                    // Retry re-enters this method, so all three checks are evaluated afresh before
                    // any new refresh request.
                    DialogUtils.showOkDialogBoxWithTextOnButton(SplashScreenActivity.this, "" + error, "Retry", new DialogUtils.AlertMessageListener() {
                        @Override
                        public void onClickOk() {
                            showViewWithCheckVersion();
                        }
                    });
                }

                @Override
                public void onError403(String errors) {
                    hideLoader();
                    // 403 errors are told apart by comparing the text with string resources; the
                    // failure, server-error and unmatched branches all give the same Retry loop,
                    // and only the force-update text (matched ignoring case) leads to the store
                    // instead.
                    if (errors.equals(ResourceUtils.getString(R.string.failled))) {
                        DialogUtils.showOkDialogBoxWithTextOnButton(SplashScreenActivity.this, "" + errors, "Retry", new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                showViewWithCheckVersion();
                            }
                        });
                    } else if (errors.equals(ResourceUtils.getString(R.string.server_error))) {
                        DialogUtils.showOkDialogBoxWithTextOnButton(SplashScreenActivity.this, "" + errors, "Retry", new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                showViewWithCheckVersion();
                            }
                        });
                    } else if (errors.equalsIgnoreCase(ResourceUtils.getString(R.string.is_force_update))) {

                        // This dialog offers no Retry: its OK opens the store listing and finishes
                        // the splash, so the user cannot continue into the app from here.
                        DialogUtils.showOkDialogBox(SplashScreenActivity.this, ResourceUtils.getString(R.string.update_build_version_message), new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                try {
                                    try {
                                        // The market scheme URI opens an installed store app; when
                                        // no activity can handle it, ActivityNotFoundException
                                        // falls through to the web listing.
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=com.telvazo.customer"));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException anfe) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.telvazo.customer"));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                    // Reached only after one of the two startActivity calls
                                    // returned normally; an exception from the web fallback skips
                                    // finish and is only printed.
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        DialogUtils.showOkDialogBoxWithTextOnButton(SplashScreenActivity.this, "" + errors, "Retry", new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                showViewWithCheckVersion();
                            }
                        });
                    }
                }
            });
        } else {
            showView();
        }
    }

    /**
     * Routes the user once configuration is in place. A forced update takes priority over login
     * state; otherwise all three stored flags (logged in, verified sign-up, eligible for login)
     * must be true for the home screen, and any one being false sends the user to the get-started
     * screen.
     */
    public void showView() {
        try {
            if (!TaxiappApplication.getInstance().isNeedForceUpdate()) {
                SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance();
                if (sharedPreferenceManager.isAnyUserLoggedIn() && sharedPreferenceManager.isVerifiedSingupUser() && sharedPreferenceManager.isUserEligibleForLogin()) {
                    redirectToHomeScreen();
                } else {
                    redirectToStartScreen();
                }
            } else {
                // The message embeds the build version held by the application object; OK opens
                // the store listing with the same market-then-web fallback and then finishes this
                // screen.
                DialogUtils.showOkWithoutDialogBox(this, "Version Update", "Version " + TaxiappApplication.getInstance().getBuildVersion() + " is available on Play Store. Please update app to continue.", new DialogUtils.AlertMessageListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClickOk() {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telvazo.customer")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telvazo.customer")));
                        }
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Denial does not stop the flow: location tracking is still started and routing proceeds
     * exactly as when permissions are granted.
     */
    @Override
    protected void invokedWhenDeniedWithResult(int[] grantResults, ArrayList<String> denidedPermissions) {
        super.invokedWhenDeniedWithResult(grantResults, denidedPermissions);
        LocationTracker.getInstance(this).connectToLocation();
        moveToNext();
    }

    @Override
    protected void invokedWhenPermissionGranted() {
        super.invokedWhenPermissionGranted();
        LocationTracker.getInstance(this).connectToLocation();
        moveToNext();
    }

    @Override
    protected void invokedWhenNoOrAllreadyPermissionGranted() {
        super.invokedWhenNoOrAllreadyPermissionGranted();
        LocationTracker.getInstance(this).connectToLocation();
        moveToNext();
    }

    public void redirectToHomeScreen() {
        // Finishing right after starting the next screen removes the splash from the back stack,
        // so Back from home does not return here.
        startActivity(new Intent(this, HomeActivity.class));
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        finish();
    }


    private void redirectToStartScreen() {
        startActivity(new Intent(this, GetStartedActivity.class));
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        finish();
    }

}
