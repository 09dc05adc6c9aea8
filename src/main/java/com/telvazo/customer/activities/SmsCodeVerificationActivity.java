/*
 * Drives the screen where a user types the SMS login code that was sent to the phone number saved
 * in preferences. When the screen opens, a countdown fills a progress bar, and the resend link
 * appears only when that countdown ends. Done sends the code, the device token and device info to
 * the verify API. On success, checkUserStatus reads the saved user and either shows
 * ProfileFragment in the hidden container, goes to HomeActivity, or shows an ineligibility dialog.
 * The totaltime field is shared by setupProgress and MyCountDownTimer: it sets the countdown
 * length and whether resend comes back.
 */
package com.telvazo.customer.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telvazo.customer.R;
import com.telvazo.customer.beans.UserInfo;
import com.telvazo.customer.fragments.ProfileFragment;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.RequestCodeApi;
import com.telvazo.customer.presenter.webapi.VerifyCodeApi;
import com.telvazo.customer.services.firebase.MyFirebaseInstanceIDService;
import com.telvazo.customer.services.location.LocationTracker;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.DialogUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.util.HashMap;

public class SmsCodeVerificationActivity extends BaseActivity implements View.OnClickListener {

    Context mContext;
    Toolbar toolbar;
    EditText etSmscode;
    TextView tvDone;
    TextView tvResend;
    TextView tvHintCode;
    ProgressBar progressbarTime;
    TextView tvTermsCondition;
    ScrollView scrollView;
    /**
     * Container for ProfileFragment; kept GONE in initview and shown only by checkUserStatus when
     * the profile form is needed.
     */
    FrameLayout mainFrameLayout;

    RelativeLayout relativeLeftToolbar;
    RelativeLayout relativeRihgtToolbar;
    ImageView imgLeftToolbar;
    TextView tvCenterToolbar;
    ImageView imgCenterToolbar;
    /**
     * Handle to the running countdown so onDestroy can cancel it after the activity is gone.
     */
    MyCountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds; 0 means no countdown has run yet, which setupProgress uses
     * to pick 30 s for the first run and 60 s after that.
     */
    int totaltime = 0;
    /**
     * Tick period in milliseconds passed to every MyCountDownTimer, so onTick runs about once a
     * second.
     */
    int timeInterval = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode keeps the code field and Done button above the soft keyboard instead of
        // letting the keyboard cover them.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_smsverification);
        mContext = this;
        // The views must be found first because setToolBar, setListener and setupProgress all use
        // fields that initview assigns.
        initview();
        setToolBar();
        setListener();
        setupProgress();
        KeyboardUtils.hideKeyboardOnview(SmsCodeVerificationActivity.this);
    }

    public void initview() {
        tvTermsCondition = (TextView) findViewById(R.id.tv_terms_condition);
        mainFrameLayout = (FrameLayout) findViewById(R.id.main_fragment_verify);
        mainFrameLayout.setVisibility(View.GONE);
        progressbarTime = (ProgressBar) findViewById(R.id.ProgressBar_time);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        etSmscode = (EditText) findViewById(R.id.et_smscode);
        tvDone = (TextView) findViewById(R.id.tv_done);
        tvResend = (TextView) findViewById(R.id.tv_resend);
        tvHintCode = (TextView) findViewById(R.id.tv_hint_code);
        UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
        // The country code and number are joined with no separator and added after the hint text,
        // so the user sees which number the code went to.
        tvHintCode.setText(ResourceUtils.getString(R.string.hint_we_have_sent_you_sms_code) + " " + (userInfo.getPhone_number_country_code() + userInfo.getPhone_number()));
    }

    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        relativeLeftToolbar = (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarleft);
        relativeRihgtToolbar = (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarright);
        imgLeftToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_left);
        imgLeftToolbar.setImageResource(R.mipmap.back22);
        tvCenterToolbar = (TextView) toolbar.findViewById(R.id.tv_title_toolbar);
        imgCenterToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_center);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);
        tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_enter_sms_code));
        // Both toolbar sides route to onClick, but only relative_toolbarleft has a case there, so
        // taps on the right side do nothing.
        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);
    }

    public void setListener() {
        tvDone.setOnClickListener(this);
        tvResend.setOnClickListener(this);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideKeyboardOnview(SmsCodeVerificationActivity.this);
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // after the keyboard is hidden.
                return false;
            }
        });
        tvTermsCondition.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_toolbarleft:
                openSigninPage();
                break;
            case R.id.tv_done:
                verifyCode();
                break;
            case R.id.tv_resend:
                callRequestCodeAPi();
                break;
            case R.id.tv_terms_condition:
                Intent htmlintent = new Intent(SmsCodeVerificationActivity.this, HtmlPageLoadActivity.class);
                // HtmlPageLoadActivity reads this extra to decide which page to load.
                htmlintent.putExtra("load_html_for", "terms_and_condition");
                startActivity(htmlintent);
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                break;
        }

    }

    public void setupProgress() {
        /* set the progress of resend login code*/
        float[] outerR = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
        ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        pgDrawable.getPaint().setColor(ResourceUtils.getColor(R.color.orange_light));
        // Clipping from the left lets the ProgressBar reveal the orange fill in proportion to its
        // progress level, so the bar grows left to right.
        ClipDrawable clipDrawable = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressbarTime.setProgressDrawable(clipDrawable);
        progressbarTime.setBackgroundColor(ResourceUtils.getColor(R.color.gray_light_line));
        // The first call comes from onCreate with totaltime 0, so it gets 30000 ms; every later
        // call comes after a successful resend and gets 60000 ms.
        if (totaltime == 0) {
            totaltime = 1000 * 30;
        } else {
            totaltime = 1000 * 60;
        }

        countDownTimer = new MyCountDownTimer(totaltime, timeInterval);
        countDownTimer.start();
        // Resend stays hidden and the bar stays visible until MyCountDownTimer.onFinish enables
        // it.
        disableResendButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void enableResendButton() {
        tvResend.setVisibility(View.VISIBLE);
        progressbarTime.setVisibility(View.GONE);
    }

    public void disableResendButton() {
        tvResend.setVisibility(View.GONE);
        progressbarTime.setVisibility(View.VISIBLE);
    }

    public void verifyCode() {

        //Validation on the user entered code: must not be blank
        KeyboardUtils.hideKeyboard(SmsCodeVerificationActivity.this);
        // The network check runs before the code is read, so an offline tap shows the error dialog
        // and sends nothing.
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedErrorDialog(SmsCodeVerificationActivity.this);
            return;
        } else {
            ErrorUtils.hideNetworkConnectedErrorDialog();
        }

        String smsCode = etSmscode.getText().toString().trim();
        // Because of the trim above, a code of only spaces is also rejected as blank here.
        if (Validation.isStringNullOrBlank(smsCode)) {
            ErrorUtils.showValidationError(SmsCodeVerificationActivity.this, ResourceUtils.getString(R.string.error_verification_code));
        } else {
            showLoader();
            HashMap<String, String> params = new HashMap<>();
            params.put("code", "" + smsCode);
            params.put("device_type", "android");
            // Use the saved Firebase token; if none is saved, fetch and save it first
            if (Validation.isStringNullOrBlank(MyFirebaseInstanceIDService.getToken())) {
                try {
                    String refreshToken = FirebaseInstanceId.getInstance().getToken();
                    Logger.d("SmsCodeVerificationActivity", "Refreshed token obtained");
                    MyFirebaseInstanceIDService.saveToken(refreshToken);
                    params.put("device_id", refreshToken);
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                    // If fetching fails, the request still goes out with whatever token is saved,
                    // which may be blank.
                    params.put("device_id", MyFirebaseInstanceIDService.getToken());
                }

            } else {
                params.put("device_id", MyFirebaseInstanceIDService.getToken());
            }
            /// Here we are adding device info and app version
            try {
                params.put("device_info", CommonUtils.getDeviceInfo(SmsCodeVerificationActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                params.put("build_version", "1.2.1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            //// Calling the API to verify the code
            VerifyCodeApi verifyCodeApi = new VerifyCodeApi();
            // The loader is shown before this call, and each of the three callbacks hides it
            // before doing anything else.
            verifyCodeApi.callVerifyCodeApi(params, new ApiResponseListener() {
                @Override
                public void onSuccess(Object data) {
                    hideLoader();
                    // The verify response itself is not read here; the next step depends only on
                    // what is already saved in preferences.
                    checkUserStatus();//// calling method after success of the code verify
                }

                //// on failure show the error returned by the API
                @Override
                public void onFaillure(String errorMsg) {
                    hideLoader();
                    ErrorUtils.showApiResponseOnError(SmsCodeVerificationActivity.this, errorMsg);
                }

                @Override
                public void onFaillure403(String errorMsg) {
                    hideLoader();
                    ErrorUtils.showApiResponseOnErrorFor403(SmsCodeVerificationActivity.this, errorMsg);
                }
            });
        }
    }

    public void showDialog() {
        // show the saved login code in a dialog and fill it in on OK
        String code = SharedPreferenceManager.getInstance().getUserLoginCode();
        if (!Validation.isStringNullOrBlank(code)) {
            DialogUtils.showOkDialogBox(SmsCodeVerificationActivity.this, "Please Enter this " + code + " verification Code", new DialogUtils.AlertMessageListener() {
                @Override
                public void onClickOk() {
                    etSmscode.setText(SharedPreferenceManager.getInstance().getUserLoginCode());
                }
            });
        }
    }

    public void callRequestCodeAPi() {
        //request a new code for the user's phone number
        KeyboardUtils.hideKeyboard(SmsCodeVerificationActivity.this);
        // The same network gate as verifyCode: when offline, no loader is shown and no request is
        // made.
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedErrorDialog(SmsCodeVerificationActivity.this);
            return;
        } else {
            ErrorUtils.hideNetworkConnectedErrorDialog();
        }
        showLoader();
        UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
        HashMap<String, String> params = new HashMap<>();
        //// phone data from the saved user info
        params.put("phone_number_country", "" + userInfo.getPhone_number_country());
        params.put("phone_number_country_code", "" + userInfo.getPhone_number_country_code());
        params.put("phone_number", userInfo.getPhone_number());
        // The stored enc_msg value is sent unchanged with the resend request.
        params.put("enc_msg", SharedPreferenceManager.getInstance().getEncMsg());

        try {
            params.put("new_version", "true");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            params.put("build_version", "1.2.1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // on success restart the countdown before resend is allowed again
        RequestCodeApi requestCodeApi = new RequestCodeApi();
        requestCodeApi.callRequestCodeApi(params, new ApiResponseListener() {
            @Override
            public void onSuccess(Object data) {
                hideLoader();
                // A successful resend restarts the countdown. Because totaltime is no longer 0,
                // this run lasts 60 s.
                setupProgress();
            }

            @Override
            public void onFaillure(String errorMsg) {
                hideLoader();
                ErrorUtils.showApiResponseOnError(SmsCodeVerificationActivity.this, errorMsg);
            }

            @Override
            public void onFaillure403(String errorMsg) {
                hideLoader();
                ErrorUtils.showApiResponseOnErrorFor403(SmsCodeVerificationActivity.this, errorMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /* Pass the result on to the fragment shown in the verify container, if any */
        try {
            // Passes the result on to whatever fragment fills the verify container, such as
            // ProfileFragment. If the container is empty, the null dereference throws and is
            // caught and logged below.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_verify);
            fragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception exe) {
            ExceptionHandler.printStackTrace(exe);
        }
    }

    public void checkUserStatus() {
        // show the profile form if name or email is missing or the user is inactive, otherwise go on to home if eligible
        final UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
        // A missing first name or email sends the user to the profile form before the account
        // status is even checked.
        if (Validation.isStringNullOrBlank(userInfo.getFirst_name()) || Validation.isStringNullOrBlank(userInfo.getEmail())) {
            mainFrameLayout.setVisibility(View.VISIBLE);
            changeFragment(new ProfileFragment());
        } else {
            String status = SharedPreferenceManager.getInstance().getUserStatus();
            // An account saved as inactive also gets the profile form instead of going home.
            if (status.equalsIgnoreCase("inactive")) {
                mainFrameLayout.setVisibility(View.VISIBLE);
                changeFragment(new ProfileFragment());
            } else {
                // Location tracking starts for every active user with a complete profile, before
                // the eligibility check, so it also runs when login is then refused.
                startLocation();
                if (SharedPreferenceManager.getInstance().isUserEligibleForLogin()) {
                    redirectToHomeScreen();
                } else {
                    DialogUtils.showOkDialogBox(SmsCodeVerificationActivity.this, ResourceUtils.getString(R.string.eligibility_login_status_message), new DialogUtils.AlertMessageListener() {
                        @Override
                        public void onClickOk() {
                            // clear the saved user but keep the phone data
                            try {
                                // Phone fields are read into locals before clearUserInfo, then
                                // written into the reloaded UserInfo and saved. This keeps the
                                // number for the next code request while the rest of the user data
                                // is dropped.
                                String countryName = userInfo.getPhone_number_country();
                                String countryCode = userInfo.getPhone_number_country_code();
                                String phoneNumber = userInfo.getPhone_number();
                                SharedPreferenceManager.getInstance().clearUserInfo();
                                UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
                                userInfo.setPhone_number_country(countryName);
                                userInfo.setPhone_number_country_code(countryCode);
                                userInfo.setPhone_number(phoneNumber);
                                SharedPreferenceManager.getInstance().saveUserInfo(userInfo);
                            } catch (Exception e) {
                                ExceptionHandler.printStackTrace(e);
                            }
                        }
                    });
                }
            }
        }
    }

    public void startLocation() {
        // Every path into HomeActivity from this screen calls this first, both checkUserStatus and
        // finishCurrentActivity.
        LocationTracker.getInstance(SmsCodeVerificationActivity.this).connectToLocation();
    }

    public void redirectToHomeScreen() {
        Intent homeIntent = new Intent(SmsCodeVerificationActivity.this, HomeActivity.class);
        // Tells HomeActivity it is being opened right after login.
        homeIntent.putExtra("firstTimeAddress", true);
        startActivity(homeIntent);
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        // Finishing removes this screen from the back stack, so Back on the home screen cannot
        // return to code entry.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation to return to sign-in. Fragments added by
        // changeFragment are not popped one by one.
        openSigninPage();
    }

    public void openSigninPage() {
        DialogUtils.showConfirmationDialog(SmsCodeVerificationActivity.this, ResourceUtils.getString(R.string.back_from_current_page_confirm_message), new DialogUtils.ConfirmationDialogListener() {
            @Override
            public void onConfirmed() {
                Intent intent = new Intent(SmsCodeVerificationActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                // Sign-in is started before finish, so the user goes to LoginActivity instead of
                // the previous activity; the right-slide animation marks this as going back.
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }

            @Override
            public void onCanceled() {

            }
        });

    }

    public void changeFragment(Fragment fragment) {
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        fTransaction.replace(R.id.main_fragment_verify, fragment, "");
        // The fragment is added to the back stack, but onBackPressed is overridden here, so Back
        // shows the sign-in confirmation instead of popping it.
        fTransaction.addToBackStack(null);
        fTransaction.commit();
    }

    @Override
    public void finishCurrentActivity() {
        // After the base class step, this ends the same way as an eligible login: location starts,
        // then HomeActivity opens and this screen finishes.
        super.finishCurrentActivity();
        startLocation();
        redirectToHomeScreen();
    }

    /*Count down timer that fills the progress bar until the code can be resent */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // This single-step increment is replaced right away by the setProgress call below,
                // which sets the real value.
                progressbarTime.incrementProgressBy(1);
                // Progress is the share of the countdown already used. For example, with totaltime
                // 30000 and 12000 ms left, 18000 / 30000 = 0.6, which gives progress 60.
                double finishedTime = totaltime - millisUntilFinished;
                double percenatgeValue = finishedTime / totaltime;
                double progressValue = percenatgeValue * 100;
                int progress = (int) progressValue;
                try {
                    progressbarTime.setProgress(progress);
                } catch (Exception numExe) {
                    ExceptionHandler.printStackTrace(numExe);
                }
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        }

        @Override
        public void onFinish() {
            try {
                cancel();
                progressbarTime.setProgress(100);
                // Only a countdown shorter than 60000 ms shows resend again, so this happens after
                // the first 30 s run but not after a 60 s run; after that the bar stays full and
                // the link stays hidden.
                if (totaltime < (1000 * 60)) {
                    enableResendButton();
                }
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this cancel, a countdown still running could call onTick or onFinish on the
        // views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void callCheckOtpApi() {
    }
}
