/*
 * Shows a ride's fare breakdown from string extras. onCreate finds the views, sets up a close-only
 * toolbar, copies the extras into string fields and then fills the rows. When the distance is
 * below the minimum-fare distance, the minimum fare is shown as the base fare and the per-km row
 * is hidden. While the screen is started, a broadcast receiver listens; when opened with fromWhere
 * 1, a cancel or completion notice for the tracked ride closes the screen with result code 569.
 */
package com.telvazo.customer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.telvazo.customer.R;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.text.DecimalFormat;

public class FareBreakDetailActivity extends BaseActivity{
    Toolbar toolbar;
    RelativeLayout relativeLeftToolbar;
    RelativeLayout relativeRihgtToolbar;
    ImageView imgLeftToolbar;
    TextView tvCenterToolbar;
    ImageView imgCenterToolbar;
    LinearLayout linearPerKm;
    TextView tvDistance,tvBaseFare,tvPerKm,tvTollTotal,tvSurcharges,tvTotalFare,tvDiscount;
    /**
     * Values are kept exactly as received; showDataOnView may overwrite base_fare and per_km with
     * display values.
     */
    String ride_km,base_fare,per_km,toll_total,admin_fee_value,total_fare,minimum_fare_km,minimum_fare,promo_discount;

    /**
     * Left at 0 when the extra is absent; only 1 turns on notification handling.
     */
    int fromWhere;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fare_break_detail_view);
        // Order matters: views must be found before showDataOnView writes to them, and
        // getIntentData must fill the fields before they are parsed.
        initview();
        setToolBar();
        getIntentData();
        showDataOnView();
    }

    public void initview(){
        linearPerKm = (LinearLayout) findViewById(R.id.linear_per_km);
        tvDistance = (TextView)findViewById(R.id.tv_distance);
        tvBaseFare = (TextView)findViewById(R.id.tv_base_fare);
        tvPerKm = (TextView)findViewById(R.id.tv_per_km);
        tvTollTotal = (TextView)findViewById(R.id.tv_toll_total);
        tvSurcharges = (TextView)findViewById(R.id.tv_surcharges);
        tvTotalFare = (TextView)findViewById(R.id.tv_total_fare);
        tvDiscount = (TextView)findViewById(R.id.tv_discount);

    }

    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        relativeLeftToolbar = toolbar.findViewById(R.id.relative_toolbarleft);
        relativeRihgtToolbar = toolbar.findViewById(R.id.relative_toolbarright);
        imgLeftToolbar = toolbar.findViewById(R.id.img_toolbar_left);
        imgLeftToolbar.setImageResource(R.mipmap.close);
        tvCenterToolbar = toolbar.findViewById(R.id.tv_title_toolbar);
        imgCenterToolbar = toolbar.findViewById(R.id.img_toolbar_center);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);

        tvCenterToolbar.setText(ResourceUtils.getString(R.string.fare_detail));
        relativeLeftToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called after finish so the close plays the slide animation.
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });
    }
    public void getIntentData() {
        try {
            Intent i = getIntent();
            if (i != null) {
                ride_km = i.getStringExtra("ride_km");
                base_fare = i.getStringExtra("base_fare");
                per_km = i.getStringExtra("per_km");
                toll_total = i.getStringExtra("toll_total");
                admin_fee_value = i.getStringExtra("admin_fee_value");
                total_fare = i.getStringExtra("total_fare");
                minimum_fare_km = i.getStringExtra("minimum_fare_km");
                minimum_fare = i.getStringExtra("minimum_fare");
                promo_discount = i.getStringExtra("promo_discount");
                fromWhere = i.getIntExtra("fromWhere", 0);
            }
        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void showDataOnView(){
        String perKmLabel = "";
        try {
            // Each value stays 0.0 when its extra is missing or blank. A non-numeric string throws
            // NumberFormatException, caught below, which skips the remaining parsing and leaves
            // perKmLabel empty. The text views are still filled from the raw strings afterwards.
            Double dist = 0.0;
            Double baseFareValue = 0.0;
            Double perKmValue = 0.0;
            Double tollValue = 0.0;
            Double surChargesValue = 0.0;
            Double minimumfareKmValue = 0.0;
            Double minimumfareValue = 0.0;

            if (!Validation.isStringNullOrBlank(ride_km)) {
                dist = Double.parseDouble(ride_km);
            }
            if (!Validation.isStringNullOrBlank(base_fare)) {
                baseFareValue = Double.parseDouble(base_fare);
            }
            if (!Validation.isStringNullOrBlank(per_km)) {
                perKmValue = Double.parseDouble(per_km);
            }
            if (!Validation.isStringNullOrBlank(toll_total)) {
                tollValue = Double.parseDouble(toll_total);
            }
            if (!Validation.isStringNullOrBlank(admin_fee_value)) {
                surChargesValue = Double.parseDouble(admin_fee_value);
            }
            if (!Validation.isStringNullOrBlank(minimum_fare_km)) {
                minimumfareKmValue = Double.parseDouble(minimum_fare_km);
            }
            if (!Validation.isStringNullOrBlank(minimum_fare)) {
                minimumfareValue = Double.parseDouble(minimum_fare);
            }


            // Example: ride_km "2", minimum_fare_km "3" and minimum_fare "50" show a base fare of
            // 50 with no per-km row. A missing minimum_fare_km becomes 0.0, so any distance of
            // zero or more takes the else branch.
            if (dist < minimumfareKmValue){
                base_fare = minimum_fare;

                linearPerKm.setVisibility(View.GONE);
            }else {
                // The label is built before the multiplication so it shows the unit rate. Example:
                // distance 5 and per_km "12" give "5.0 x " plus currency and "12.0 = ", then "60"
                // once the product is appended.
                perKmLabel = dist + " x " +ResourceUtils.getString(R.string.default_currency) + perKmValue+" = ";
                linearPerKm.setVisibility(View.VISIBLE);
                // A negative distance skips the multiplication, so the unit rate itself is
                // formatted as the row total.
                if (dist >= 0) {
                    perKmValue = perKmValue * dist;
                }
                // The pattern "###.##" rounds to at most two decimals and drops trailing zeros, so
                // 60.0 becomes "60".
                per_km = ""+new DecimalFormat("###.##").format(perKmValue);
                perKmLabel = perKmLabel + per_km ;

            }

        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }

        if (!Validation.isStringNullOrBlank(ride_km)){
            tvDistance.setText(ride_km+" "+ResourceUtils.getString(R.string.default_distance_unit_caps));
        }
        if (!Validation.isStringNullOrBlank(base_fare)){
            tvBaseFare.setText(ResourceUtils.getString(R.string.default_currency)+base_fare);
        }else {
            tvBaseFare.setText("0");
        }
        // When the per-km row was hidden, perKmLabel is still empty, so this sets empty text on
        // the hidden view.
        if (!Validation.isStringNullOrBlank(per_km)){
            tvPerKm.setText(""+perKmLabel);
        }else {
            tvPerKm.setText("0");
        }
        if (!Validation.isStringNullOrBlank(toll_total)){
            tvTollTotal.setText(ResourceUtils.getString(R.string.default_currency)+toll_total);
        }else {
            tvTollTotal.setText("0");
        }
        if (!Validation.isStringNullOrBlank(admin_fee_value)){
            tvSurcharges.setText(ResourceUtils.getString(R.string.default_currency)+admin_fee_value);
        }else {
            tvSurcharges.setText("0");
        }
        // The literal "false" in any letter case counts as no discount, as does a missing value.
        if (!Validation.isStringNullOrBlank(promo_discount) && !promo_discount.equalsIgnoreCase("false")){
            tvDiscount.setText("- " +ResourceUtils.getString(R.string.default_currency)+promo_discount);
        }else {
            tvDiscount.setText("0");
        }

        // Shown as received, with no parsing and no "0" default, unlike the other rows.
        tvTotalFare.setText(ResourceUtils.getString(R.string.default_currency)+total_fare);
    }
    /**********************************************************
     * handle notification check for current ride
     **********************************************************/
    boolean mIsReceiverRegisteredCommonforAllPage;
    NotificationReceiverCommonForAllPage mReceiverCommonForAllPage;

    /**
     * Registered in onStart and removed in onStop, so broadcasts are handled only while the screen
     * is started. The onDestroy call does nothing once the flag is cleared.
     */
    @Override
    protected void onStart() {
        registerNotificationReceiverBackground();
        super.onStart();
    }

    @Override
    protected void onStop() {
        unRegisterNotificationReceiverBackground();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unRegisterNotificationReceiverBackground();
        super.onDestroy();
    }

    /**
     * Matches the action case-insensitively and only acts when the screen was opened with
     * fromWhere 1.
     */
    private class NotificationReceiverCommonForAllPage extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equalsIgnoreCase("ACTION_BROADCAST_COMMON_FOR_ALL_PAGE")){
                    if (fromWhere == 1){
                        checkForNotificationCommonforAllPage(intent, 1);
                    }
                }
            }
        }
    }

    /**
     * register receiver for always listen broadcast
     */
    private void registerNotificationReceiverBackground() {
        try {
            // The flag prevents a second registration. The receiver is created lazily and dropped
            // on unregister, so each start registers a new instance.
            if (!mIsReceiverRegisteredCommonforAllPage) {
                if (mReceiverCommonForAllPage == null) {
                    mReceiverCommonForAllPage = new NotificationReceiverCommonForAllPage();
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("ACTION_BROADCAST_COMMON_FOR_ALL_PAGE");
                registerReceiver(mReceiverCommonForAllPage, filter);
                mIsReceiverRegisteredCommonforAllPage = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregister receiver for always listen broadcast
     */
    private void unRegisterNotificationReceiverBackground() {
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
     * handle notification check for current page
     * condition for each notification caller page
     * sender page from where we are getting notification
     *
     *            (1) = map view
     */
    private void checkForNotificationCommonforAllPage(final Intent intent, final int from) {
        // Posts the check to the UI thread, where setResult and finish run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null && intent.getExtras() != null) {
                        String type = intent.getStringExtra("type");
                        // Cancellation and completion are handled the same way: when the "id"
                        // extra equals the tracked ride id from SharedPreferenceManager, ignoring
                        // case, the broadcast Intent is returned as data with code 569 and the
                        // screen closes. Other ids and types are ignored.
                        if (type != null && type.equalsIgnoreCase("RIDE_CANCEL_CUSTOMER") && from == 1){
                            if (intent.hasExtra("id")
                                    &&
                                    intent.getStringExtra("id").equalsIgnoreCase(SharedPreferenceManager.getInstance().getTrackingRideId())){


                                    setResult(569, intent);
                                    finish();

                            }
                        } else if (type != null && type.equalsIgnoreCase("RIDE_COMPLETED") && from == 1){
                            if (intent.hasExtra("id")
                                    &&
                                    intent.getStringExtra("id").equalsIgnoreCase(SharedPreferenceManager.getInstance().getTrackingRideId())){
                                setResult(569, intent);
                                finish();


                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
