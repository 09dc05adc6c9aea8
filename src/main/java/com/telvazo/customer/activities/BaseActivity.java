/*
 * Shared base for the app's activities: it wraps the base context through ViewPump, runs
 * runtime-permission requests and reports their outcome through overridable hooks, and owns one
 * progress HUD behind showLoader and hideLoader. Subclasses call checkRequiredPermission and get
 * back one of three hooks: nothing to ask, all granted, or denied. Two broadcast receivers, for
 * location-provider changes and connectivity changes, are registered and unregistered through
 * paired methods whose flags prevent double registration, and they forward events to empty hooks.
 * A private helper checks the device's location settings through Google Play services and can
 * prompt the user to change them.
 */
package com.telvazo.customer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.telvazo.customer.helper.ProgressHUD;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.Logger;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so one value is shared by every activity. Each onCreate overwrites it with the class
     * name of the activity being created, and the location check logs under whatever it holds at
     * that moment.
     */
    public static String TAG = BaseActivity.class.getCanonicalName();
    /**
     * Request code passed to startResolutionForResult, so the outcome of the location-settings
     * dialog reaches onActivityResult under 119.
     */
    private static final int REQUEST_CHECK_SETTINGS = 119;
    /**
     * The single HUD behind showLoader and hideLoader. While it is showing, further show calls
     * return early, so nested calls never stack dialogs and one hide closes it.
     */
    ProgressHUD pDialog;
    /**
     * Flags that pair each receiver's register and unregister calls; each method acts only when
     * its flag allows, so a receiver is never registered twice or unregistered while not
     * registered.
     */
    boolean isReceiverRegistered;
    boolean isNetworkReceiverRegistered;
    /**
     * The array last passed to checkRequiredPermission; onCreate clears it to null.
     */
    String[] permission;




    // Network check
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is null-checked before its action is read. Connectivity broadcasts go to
            // networkConnnectivityChange, which does nothing unless a subclass overrides it.
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.matches(intent.getAction())) {
                networkConnnectivityChange();
            }
        }
    };

    /**
     * Empty hook, run by gpsReceiver whenever location providers change; subclasses override it to
     * react.
     */
    public void checkGpsConnectivity() {
    }

    /**
     * Stores the array, asks only for permissions not yet granted, and reports through
     * invokedWhenNoOrAllreadyPermissionGranted, invokedWhenPermissionGranted or
     * invokedWhenDeniedWithResult.
     */
    public void checkRequiredPermission(String[] permission) {
        this.permission = permission;
        checkPermissions(permission);
    }

    // direct Start task after grant the required permission.
    protected void invokedWhenPermissionGranted() {
    }

    // if some of the requested permissions are denied
    protected void invokedWhenDeniedWithResult(int[] grantResults,
                                               ArrayList<String> deniedPermissions) {
    }

    // when already we give permission or not ask
    protected void invokedWhenNoOrAllreadyPermissionGranted() {
    }

    // overrided when network connectivity change
    protected void networkConnnectivityChange() {
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permission = null;
        KeyboardUtils.hideKeyboardOnview(this);
        TAG = getClass().getName();
    }

    /**
     * Requests the permissions that are not granted yet
     *
     * @param permissions the permissions to be validated
     */
    private void checkPermissions(String... permissions) {
        // Below Android M permissions are granted at install, so the check is skipped and the
        // nothing-to-ask hook runs; a null array is handled the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            List<String> permissionToAskList = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionToAskList.add(permission);
                }
            }
            // If every permission is already held, no dialog appears; for [A, B] with only B
            // missing, only B is requested.
            if (permissionToAskList.isEmpty()) {
                invokedWhenNoOrAllreadyPermissionGranted();
            } else {
                String[] pListTemp = new String[permissionToAskList.size()];
                // Request code 111 is the only one onRequestPermissionsResult acts on; results
                // with any other code reach no hook.
                ActivityCompat.requestPermissions(this, permissionToAskList.toArray(pListTemp), 111);
            }
        } else {
            invokedWhenNoOrAllreadyPermissionGranted();
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper returns the names of the denied permissions, not a yes or no answer.
        ArrayList<String> deniedPermissions = hasAllPermissionsGranted(permissions, grantResults);
        // deniedPermissions is never null. An empty grantResults array, as delivered when the
        // request is interrupted, gives an empty list and is not treated as all granted.
        if (requestCode == 111 && deniedPermissions != null
                && grantResults.length > 0 && deniedPermissions.isEmpty()) {
            allPermissionsGranted();
        } else if (requestCode == 111) {
            // Any denial, or an empty result, lands here with the denied list; results [GRANTED,
            // DENIED] for [A, B] give the list [B].
            invokedWhenDeniedWithResult(grantResults, deniedPermissions);
        }
    }

    /**
     * Called when 'all' permissions necessary for the app to function are granted
     */
    private void allPermissionsGranted() {
        invokedWhenPermissionGranted();
    }

    /**
     * Collects the permissions that were denied.
     *
     * @param permissions  permission along with Manifest ref.
     * @param grantResults current status of permission.
     * @return arraylist of denied permissions
     */
    private ArrayList<String> hasAllPermissionsGranted(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // Entries are paired by index. If permissions is shorter than grantResults, the exception
        // is logged and the names collected so far are returned.
        ArrayList<String> deniedPermissions = new ArrayList<>();
        try {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return deniedPermissions;
    }

    public void finishCurrentActivity() {
    }

    // Broadcaster Register code
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Provider-change broadcasts run checkGpsConnectivity. The receiver gets events only
            // between registerReceiver and unRegisterReceiver.
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                checkGpsConnectivity();
            }

        }
    };

    /**
     * Does nothing when the location receiver is already registered. Android throws
     * IllegalArgumentException when a receiver that is not registered is unregistered, which the
     * flag check in unRegisterReceiver avoids.
     */
    public void registerReceiver() {
        if (!isReceiverRegistered) {
            registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            isReceiverRegistered = true;
        }
    }

    public void unRegisterReceiver() {
        if (isReceiverRegistered) {
            unregisterReceiver(gpsReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Same guard as registerReceiver, for connectivity broadcasts. If registering throws, the
     * exception is printed and the flag stays false.
     */
    public void registerNetworkReceiver() {
        try {
            if (!isNetworkReceiverRegistered) {
                registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                isNetworkReceiverRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unRegisterNetworkReceiver() {
        try {
            if (isNetworkReceiverRegistered) {
                unregisterReceiver(networkReceiver);
                isNetworkReceiverRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setCurrentOpenedFragment(Fragment fragment) {

    }

    public void backToFragment() {

    }


    /**
     * Every activity's base context passes through ViewPump, so its view-inflation interceptors
     * apply to all views of the subclasses.
     */
    protected void attachBaseContext(Context base) {
        try {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds a high-accuracy request with a 10000 ms interval and a 5000 ms fastest interval, then
     * asks Play services whether the current location settings satisfy it.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> pendingResult = LocationServices.SettingsApi
                .checkLocationSettings(googleApiClient,
                        builder.build());
        pendingResult
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        final Status status = result.getStatus();
                        // Only RESOLUTION_REQUIRED leads to something the user sees: it opens the
                        // system dialog, whose result returns under REQUEST_CHECK_SETTINGS.
                        // Success and settings that cannot be changed here are only logged.
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                Logger.i(TAG, "All location settings are satisfied.");
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Logger.i(TAG, "Location settings are not satisfied. Show" +
                                        " the user a dialog to upgrade location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult(), and
                                    // check the result in onActivityResult().
                                    status.startResolutionForResult(
                                            BaseActivity.this,
                                            REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException e) {
                                    Logger.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                Logger.i(TAG, "Location settings are inadequate, and cannot be " +
                                        "fixed here. Dialog not created.");
                                break;
                            default:
                                break;
                        }
                    }
                });

    }
    /**
     * Shows the shared HUD with an empty message; a call while it is already up does nothing.
     */
    public void showLoader() {
        showProgressDialog(this, "");
    }

    public void hideLoader() {
        hideProgressDialog(this);
    }

    public void showProgressDialog(Context context, String message) {
        if (pDialog != null && pDialog.isShowing()) {
            return;
        }
        try {
            pDialog = ProgressHUD.show(context, false, message);
            // ProgressHUD.show may already display the dialog, so show() is called only when it
            // did not.
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Hides and then dismisses the HUD when one exists. The reference is kept, so a later
     * showProgressDialog finds it not showing and creates a new one. Exceptions are logged, not
     * thrown.
     */
    public void hideProgressDialog(Context context) {
        try {
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.hide();
                }

                pDialog.dismiss();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

}
