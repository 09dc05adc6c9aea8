/*
 * Wraps the runtime-permission flow, looks up a shared toolbar layout, and shows or hides two
 * kinds of progress dialogs for the fragments that extend it. A subclass calls
 * checkRequiredPermission with its permissions and its own request code. Any missing permissions
 * are requested from the system under the fixed code 112. onRequestPermissionsResult then reports
 * back through one of three overridable hooks, passing the subclass's stored code. setToolBar
 * needs the view field to be assigned first, and each dialog type keeps its own field so a dialog
 * already showing is not stacked.
 */
package com.telvazo.customer.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telvazo.customer.R;
import com.telvazo.customer.helper.ProgressDialog;
import com.telvazo.customer.helper.ProgressHUD;
import com.telvazo.customer.utils.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {
    /**
     * Static, so one value is shared by every subclass; onCreate overwrites it with the class name
     * of the fragment created most recently.
     */
    public static String TAG = BaseFragment.class.getCanonicalName();

    protected ViewGroup container;

    /**
     * Root view the subclass must assign before calling setToolBar, which searches it for
     * R.id.toolbar.
     */
    protected View view;
    protected Toolbar toolbar;
    protected RelativeLayout relativeRihgtToolbar, relativeLeftToolbar;
    protected ImageView imgRightToolbar, imgLeftToolbar, imgCenterToolbar;
    protected TextView tvCenterToolbar;
    /**
     * Kept from the last checkRequiredPermission call so the grant hook can pass them back after
     * the asynchronous system result.
     */
    protected String[] permission;

    /**
     * Stays -1 until checkRequiredPermission stores the subclass's code; the hooks receive this
     * value, while the system request itself uses 112.
     */
    int requestcode = -1;
    ProgressHUD pDialog;
    ProgressDialog progressDialog;

    /**
     * Called synchronously when nothing has to be requested: below API 23, with a null array, or
     * when every listed permission is already granted. Empty unless overridden.
     */
    protected void invokedWhenNoOrAllreadyPermissionGranted(int requestcode, String... permission) {


    }

    /**
     * Called for result code 112 when the results are empty or contain a denial; receives the raw
     * result array.
     */
    protected void invokedWhenDeniedWithResult(int[] grantResults) {


    }

    /**
     * Called after the system dialog when every requested permission was granted.
     */
    protected void invokedWhenPermissionGranted(int requestcode, String... permission) {


    }

    public void checkRequiredPermission(String[] permission, int requestcode) {

        // Both fields are set before checkPermissions because that call can run a hook at once,
        // and the later result callback reads them as well.
        this.permission = permission;

        this.requestcode = requestcode;

        checkPermissions(permission);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getName();
    }

    private void checkPermissions(String... permissions) {

        // Runtime permissions exist from API 23 (M); below that, or with a null array, the
        // no-request hook runs immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {

            List<String> neededPermissions = new ArrayList<>();
            for (String permission : permissions) {
                // Uses getActivity(), so the fragment must be attached when this runs.
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    neededPermissions.add(permission);
                }
            }

            if (!neededPermissions.isEmpty()) {
                // Only missing permissions are requested. For example, asking for camera and
                // location with camera already granted requests only location, but the grant hook
                // still receives both from the stored field.
                requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]),
                        112);
            } else {
                // All additional permissions are already granted.
                invokedWhenNoOrAllreadyPermissionGranted(requestcode, permissions);

            }
        } else {
            this.invokedWhenNoOrAllreadyPermissionGranted(requestcode, permissions);

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results under other request codes go only to super; code 112 is split into all-granted
        // and everything else.
        if (requestCode == 112 && hasAllPermissionsGranted(grantResults)) {
            allPermissionsGranted();
        } else if (requestCode == 112) {
            invokedWhenDeniedWithResult(grantResults);
        }
    }

    private void allPermissionsGranted() {


        this.invokedWhenPermissionGranted(requestcode, permission);
    }

    /**
     * An empty results array means the request was interrupted or cancelled, so it counts as not
     * granted.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            // Only PERMISSION_DENIED is tested; any other value counts as granted.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * @method setToolbar method
     * @description to get id for all the use controll id for toolbar
     */
    protected void setToolBar() {

        // Toolbar children are looked up inside the toolbar, so the layout must nest them under
        // R.id.toolbar or the casts and lookups fail.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        relativeLeftToolbar = (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarleft);
        relativeRihgtToolbar = (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarright);
        imgLeftToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_left);
        tvCenterToolbar = (TextView) toolbar.findViewById(R.id.tv_title_toolbar);
        imgCenterToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_center);
        imgRightToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_right);


    }

    public void showLoader() {
        // Uses the host activity as context and an empty message.
        showProgressDialog(getActivity(), "");
    }

    public void hideLoader() {
        hideProgressDialog();
    }

    public void showProgressDialog(Context context, String message) {
        // Returns early while a HUD is showing, so repeated calls do not open a second one.
        if (pDialog != null && pDialog.isShowing()) {
            return;
        }
        try {
            // The field is replaced by the new HUD, and show() is called only if the factory
            // returned one that is not yet visible; any exception is logged and swallowed.
            pDialog = ProgressHUD.show(context, false, message);
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void hideProgressDialog() {
        try {

            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.hide();
                }
                // The dismissed instance stays in the field, so the next show call finds isShowing
                // false and creates a fresh HUD.
                pDialog.dismiss();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void showCustomProgressDialog(Context context, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        try {


            progressDialog = ProgressDialog.show(context, false, message);


            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Mirrors hideProgressDialog for the custom ProgressDialog field.
     */
    public void hideCustomProgressDialog(Context context) {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }

                progressDialog.dismiss();


            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }
}
