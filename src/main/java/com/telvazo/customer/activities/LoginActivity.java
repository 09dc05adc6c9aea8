/*
 * Collects a phone number and country code, validates them and requests an SMS verification code
 * for that number. onCreate stops location updates, clears the stored connected-ride values and
 * wires the request button, the country-code picker and keyboard dismissal. callRequestCodeAPi
 * checks connectivity and the number format, removes leading zeros and sends the country name
 * code, dialing code and number to the request-code API. On success the same three values are
 * saved into the stored user info before the SMS verification screen opens, and back navigation
 * returns to the onboarding screen.
 */
package com.telvazo.customer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.hbb20.CountryCodePicker;
import com.telvazo.customer.R;
import com.telvazo.customer.beans.UserInfo;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.RequestCodeApi;
import com.telvazo.customer.services.location.LocationTracker;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    EditText etPhonenumber;
    LinearLayout linearRequestcodeButton;
    ScrollView loginScrollview;
    LinearLayout linearCountrycode;
    CountryCodePicker codePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist by the time the base
        // activity's setup runs.
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        initview();
        setListener();
        // Reaching login means no active session, so location tracking is stopped and the stored
        // connected-ride values are cleared to empty strings.
        LocationTracker.getInstance(LoginActivity.this).stopLocationUpdates();
        SharedPreferenceManager.getInstance().setConnectRide("", "");
        Logger.i(TAG, "login page.........");
    }

    protected void initview() {
        linearRequestcodeButton = findViewById(R.id.linear_request_code);
        loginScrollview = findViewById(R.id.scroll_login);
        linearCountrycode = findViewById(R.id.linear_countrycode);
        etPhonenumber = findViewById(R.id.et_phonenumber);
        codePicker = findViewById(R.id.ccp1);

    }

    protected void setListener() {
        linearRequestcodeButton.setOnClickListener(this);
        loginScrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideKeyboardOnview(LoginActivity.this);
                // Returning false lets the ScrollView still handle the touch, so scrolling works
                // while the keyboard is dismissed.
                return false;
            }
        });

        linearCountrycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the country-code row opens the picker dialog, not just the
                // picker widget.
                if (codePicker != null) codePicker.showSelectCodeDialog();
            }
        });
    }

    public void redirectToSmsCodeVerificationScreen() {
        Intent intent = new Intent(this, SmsCodeVerificationActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == linearRequestcodeButton) {
            callRequestCodeAPi();
        }
    }

    public void callRequestCodeAPi() {
        KeyboardUtils.hideKeyboard(LoginActivity.this);
        // The network check comes first, so no validation error or loader is shown while offline.
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedErrorDialog(LoginActivity.this);
            return;
        }
        ErrorUtils.hideNetworkConnectedErrorDialog();
        final String phnumber = etPhonenumber.getText().toString().trim();

        // Validation sees the number as typed, including leading zeros, and checks it against the
        // selected country's name code.
        if (Validation.isStringNullOrBlank(phnumber) || !Validation.isValid10digitMobileNumber(phnumber, codePicker.getSelectedCountryNameCode())) {
            ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_mobile));
        } else {

            showLoader();
            String newPhnumber = phnumber;

            // strip up to five leading zeros
            try {

                // Removes at most five leading zeros, for example "0071234567" becomes "71234567";
                // a sixth zero would stay.
                if (newPhnumber.startsWith("0")) {
                    newPhnumber = newPhnumber.substring(1);
                    if (newPhnumber.startsWith("0")) {
                        newPhnumber = newPhnumber.substring(1);
                        if (newPhnumber.startsWith("0")) {
                            newPhnumber = newPhnumber.substring(1);

                            if (newPhnumber.startsWith("0")) {
                                newPhnumber = newPhnumber.substring(1);

                                if (newPhnumber.startsWith("0")) {
                                    newPhnumber = newPhnumber.substring(1);
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }

            HashMap<String, String> params = new HashMap<>();

            // The "" + prefix turns a null from the picker into the string "null" rather than
            // storing a null value.
            params.put("phone_number_country", "" + codePicker.getSelectedCountryNameCode());
            params.put("phone_number_country_code", "" + codePicker.getSelectedCountryCodeWithPlus());
            params.put("phone_number", newPhnumber);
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


            // A final copy is needed so the anonymous listener below can read the stripped number.
            final String finalNewPhnumber = newPhnumber;
            RequestCodeApi requestCodeApi = new RequestCodeApi();
            requestCodeApi.callRequestCodeApi(params, new ApiResponseListener() {
                @Override
                public void onSuccess(Object data) {

                    hideLoader();

                    // Stores the number in the same stripped form that was sent to the API, so
                    // later steps see matching values.
                    UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
                    userInfo.setPhone_number_country(codePicker.getSelectedCountryNameCode());
                    userInfo.setPhone_number_country_code(codePicker.getSelectedCountryCodeWithPlus());
                    userInfo.setPhone_number(finalNewPhnumber);

                    SharedPreferenceManager.getInstance().saveUserInfo(userInfo);

                    // Runs only after the user info is saved, so the verification screen can read
                    // the new phone number.
                    redirectToSmsCodeVerificationScreen();

                }

                @Override
                public void onFaillure(String errorCause) {
                    hideLoader();
                    // 403 responses are routed to their own error dialog, and every other failure
                    // goes through the general one.
                    ErrorUtils.showApiResponseOnError(LoginActivity.this, errorCause);
                }

                @Override
                public void onFaillure403(String errorCause) {
                    hideLoader();
                    ErrorUtils.showApiResponseOnErrorFor403(LoginActivity.this, errorCause);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not simply close login; it reopens the onboarding screen and finishes this
        // one.
        openGetStartedPage();

    }

    public void openGetStartedPage() {
        Intent intent = new Intent(this, GetStartedActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }
}
