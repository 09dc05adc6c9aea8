/*
 * Collects bank payout details from a form, checks them and submits them with the device's public
 * IP and a UTC acceptance timestamp. On create it sets up the toolbar and form fields, makes two
 * phrases in the agreement text clickable, and shows any bank account already saved in shared
 * preferences. Tapping register first looks up the public IP on a background task, then
 * callPayoutDetail checks the fields and asks for confirmation. Only after confirmation does it
 * post the body to PayoutBankAccountApi. A successful submit clears the form and redraws the
 * saved-account panel. A reply saying the account already exists closes the screen with result
 * code 203.
 */
package com.telvazo.customer.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telvazo.customer.R;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.PayoutBankAccountApi;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.DialogUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handler serves the toolbar and form rows, dispatching on the clicked view's id.
 */
public class PayoutBankDetailActivity extends BaseActivity implements View.OnClickListener{

    ScrollView scrollView;
    RelativeLayout relativeDateOfBirth;
    LinearLayout linearRegisterAccount,linear_loadmore,linear_bank_info;
    EditText etBankCode,etBranchCode,etAccountHolderFirstName,etAccountHolderLastName,etHomeAddress,etCity,etPostalCode,etAccountNumber,etNricNumber;
    TextView tvDob,tvTermsCondition,tv_payouts_enabled, tv_account_number;
    /**
     * Kept in a field so showDefaultDialog can refuse to open a second date picker while this one
     * is still showing.
     */
    Dialog dialog;
    /**
     * Stays empty until a date is confirmed in the picker, and resetEntry empties it again;
     * callPayoutDetail then finds no day, month or year and shows the date-of-birth error.
     */
    String stringDateOfBirth="";

    private TextView tvTitleToolbar,tvRightToolbar;
    private RelativeLayout relativeLeftToolbar,relativeRihgtToolbar;
    private ImageView imgLeftToolbar,imgCenterToolbar;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout_bank_detail);
        setToolBar();
        initView();
        setListener();
    }

    /**
     * Binds every form field, turns the agreement text into links, hides the loading row and then
     * fills the saved-account panel from stored preferences.
     */
    private void initView() {
        scrollView=(ScrollView)findViewById(R.id.scrollView);

        relativeDateOfBirth=(RelativeLayout)findViewById(R.id.relative_date_of_birth);
        linearRegisterAccount=(LinearLayout)findViewById(R.id.linear_register_account);

        etBankCode=(EditText)findViewById(R.id.et_bank_code);
        etBranchCode=(EditText)findViewById(R.id.et_branch_code);
        etAccountHolderFirstName=(EditText)findViewById(R.id.et_account_holder_first_name);
        etAccountHolderLastName=(EditText)findViewById(R.id.et_account_holder_last_name);
        tvDob=(TextView)findViewById(R.id.tv_dob);
        etHomeAddress=(EditText)findViewById(R.id.et_home_address);
        etCity=(EditText)findViewById(R.id.et_city);
        etPostalCode=(EditText)findViewById(R.id.et_postal_code);
        etAccountNumber=(EditText)findViewById(R.id.et_account_number);
        etNricNumber=(EditText)findViewById(R.id.et_nric_number);

        tvTermsCondition=(TextView)findViewById(R.id.tv_terms_condition);
        // Must run after tvTermsCondition is bound, because it reads that view's current text to
        // find where each link phrase starts.
        setTermsCondition();
        linear_loadmore=(LinearLayout) findViewById(R.id.linear_loadmore);
        linear_loadmore.setVisibility(View.GONE);

        linear_bank_info = (LinearLayout)findViewById(R.id.linear_bank_info);
        tv_payouts_enabled = (TextView)findViewById(R.id.tv_payouts_enabled);
        tv_account_number = (TextView)findViewById(R.id.tv_account_number);

        // Shows the saved bank name and masked number straight away if an account id is already
        // stored, before the user touches the form.
        refreshAccountInfo();

    }

    /**
     * Clears every input along with the hidden date-of-birth string, so the next submit needs a
     * fresh date pick. It then scrolls back to the top of the form.
     */
    public void resetEntry(){
        try {
            etBankCode.setText("");
            etBranchCode.setText("");
            etAccountHolderFirstName.setText("");
            etAccountHolderLastName.setText("");
            tvDob.setText("");
            stringDateOfBirth = "";
            etHomeAddress.setText("");
            etCity.setText("");
            etPostalCode.setText("");
            etAccountNumber.setText("");
            etNricNumber.setText("");
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads only from SharedPreferenceManager with no network call, so the loading row is shown
     * and hidden within this same synchronous call. A blank stored account id hides the bank-info
     * panel.
     */
    public void refreshAccountInfo(){
        try {
            linear_loadmore.setVisibility(View.VISIBLE);
            SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance();

            if (Validation.isStringNullOrBlank(sharedPreferenceManager.getStripeAccountId())) {
                linear_bank_info.setVisibility(View.GONE);
            } else {
                linear_bank_info.setVisibility(View.VISIBLE);
                tv_payouts_enabled.setText(sharedPreferenceManager.getBankName());
                // Only the stored number is appended after a fixed mask, so a stored value of 1234
                // is shown as XXXXX-1234.
                tv_account_number.setText("XXXXX-"+sharedPreferenceManager.getBankAccountNumber());
            }

            linear_loadmore.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the register row and the date-of-birth row get listeners here; setToolBar wires the
     * toolbar buttons.
     */
    private void setListener() {
        linearRegisterAccount.setOnClickListener(this);
        relativeDateOfBirth.setOnClickListener(this);
    }

    /**
     * Finds each agreement phrase inside the view's existing text and covers that range with a
     * ClickableSpan. One span opens the in-app terms page and the other opens an external
     * agreement page in a browser.
     */
    public void setTermsCondition() {

        //for Service agreement tag in text
      String strServiceAgreement=ResourceUtils.getString(R.string.Service_Agreement);
        // The phrase's position comes from the view's text itself; end is start plus the phrase
        // length, so the span covers exactly that phrase.
        int start = tvTermsCondition.getText().toString().indexOf(strServiceAgreement);
        int end = start+strServiceAgreement.length();
        // Without LinkMovementMethod the view ignores touches on the spans and the links cannot be
        // tapped.
        tvTermsCondition.setMovementMethod(LinkMovementMethod.getInstance());
        // Resetting the text with the SPANNABLE buffer type is what lets getText be cast to
        // Spannable on the next line.
        tvTermsCondition.setText(tvTermsCondition.getText(), TextView.BufferType.SPANNABLE);
        Spannable mySpannable = (Spannable) tvTermsCondition.getText();

        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(PayoutBankDetailActivity.this,HtmlPageLoadActivity.class);
                // HtmlPageLoadActivity reads this extra to pick which page to load.
                intent.putExtra("load_html_for", "terms_and_condition");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ResourceUtils.getColor(R.color.blue_light));
                ds.setUnderlineText(false);    //To change the possible underlining of the link here
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps the span from stretching over text inserted at either of its
        // edges.
        mySpannable.setSpan(myClickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        //Stripe Connected Account Agreement
        String strStripe=ResourceUtils.getString(R.string.Stripe_Connected_Account_Agreement);
        // The same steps are repeated for the second phrase. It is looked up in the already
        // spannable text, so the first span stays in place.
        int start1 = tvTermsCondition.getText().toString().indexOf(strStripe);
        int end1 = start1+strStripe.length();
        tvTermsCondition.setMovementMethod(LinkMovementMethod.getInstance());
        tvTermsCondition.setText(tvTermsCondition.getText(), TextView.BufferType.SPANNABLE);
        Spannable mySpannable1 = (Spannable) tvTermsCondition.getText();

        ClickableSpan myClickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // ACTION_VIEW with an https URI hands the page to whatever browser app can show
                // it, instead of an in-app screen.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://stripe.com/sg/connect-account/legal"));
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ResourceUtils.getColor(R.color.blue_light));
                ds.setUnderlineText(false);    //To change the possible underlining of the link here
            }
        };
        mySpannable1.setSpan(myClickableSpan1, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }



    /**
     * The toolbar shows only a back icon and a text title; the right-side action and the centre
     * image are hidden.
     */
    private void setToolBar() {
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        relativeLeftToolbar=(RelativeLayout) toolbar.findViewById(R.id.relative_toolbarleft);
        relativeRihgtToolbar=(RelativeLayout) toolbar.findViewById(R.id.relative_toolbarright);
        imgLeftToolbar=(ImageView) toolbar.findViewById(R.id.img_toolbar_left);
        tvTitleToolbar=(TextView) toolbar.findViewById(R.id.tv_title_toolbar);
        tvRightToolbar=(TextView) toolbar.findViewById(R.id.tv_toolbar_right);
        imgCenterToolbar=(ImageView) toolbar.findViewById(R.id.img_toolbar_center);

        tvRightToolbar.setVisibility(View.GONE);
        relativeRihgtToolbar.setVisibility(View.GONE);
        tvTitleToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);
        tvTitleToolbar.setText(ResourceUtils.getString(R.string.payout_detail_toolbar));
        imgLeftToolbar.setImageResource(R.mipmap.back22);

        // The right container gets a listener even though it is hidden; onClick has no case for
        // its id, so a click on it would do nothing.
        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.relative_date_of_birth:
                showDefaultDialog();
                break;
            case R.id.relative_toolbarleft:
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                break;
            case R.id.linear_register_account:
                getIpConfig();
                break;
            default: break;
        }

    }



    /**
     * Fetches the public IP on a background thread because it is a network request. The result
     * comes back on the main thread and is passed to callPayoutDetail, which reads the views and
     * shows dialogs there.
     */
    public void getIpConfig() {
        try {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoader();
                }

                @Override
                protected String doInBackground(Void... params) {
                    // Stays empty if the download or the JSON parse fails, and callPayoutDetail
                    // then falls back to a locally obtained address.
                    String publicIP = "";
                    try {
                        String ipUrl = "https://api.ipify.org/?format=json";
                        String output = CommonUtils.downloadUrl(ipUrl);
                        // The response is expected to be a JSON object, and optString gives an
                        // empty string when the ip key is missing.
                        JSONObject responses = new JSONObject(new String(output.getBytes("UTF-8")).trim());
                         publicIP = responses.optString("ip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return publicIP;
                }

                @Override
                protected void onPostExecute(String results) {
                    super.onPostExecute(results);
                    Logger.i(TAG, "Public ip: " + results);
                    hideLoader();
                    callPayoutDetail(results);
                }
            };
            task.execute();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }



    /**
     * Opens a spinner-style date picker in a custom dialog, and writes the chosen date into
     * stringDateOfBirth and the visible date field.
     */
    public void showDefaultDialog() {
        // Returns early so that repeated taps on the date row do not stack several pickers.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        try {
            dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow;
            dialog.setContentView(R.layout.dialog_date_picker_with_cancel);
            // A transparent background lets the layout's own shape show instead of the theme's
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final DatePicker dp = (DatePicker) dialog.findViewById(R.id.dlgDatePicker);
            LinearLayout timeLayout = (LinearLayout) dialog.findViewById(R.id.linear_select_time);
            LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.linear_select_cancel);
            dp.setCalendarViewShown(false);
            // The latest selectable date is now minus 20 years, so only birth dates at least 20
            // years back can be picked.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, -20);
            dp.setMaxDate(c.getTimeInMillis());
            timeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        // getMonth is zero-based, so a month index of 2 and a day of 7 become the
                        // parts 03 and 07. They are joined with the year as yyyy-MM-dd for the
                        // request, while the visible field is given the same date in dd-MM-yyyy
                        // form.
                        stringDateOfBirth = dp.getYear()
                                + "-" + String.format("%02d", + (dp.getMonth() + 1))
                                + "-" + String.format("%02d",+dp.getDayOfMonth());
                        tvDob.setText(Validation.getDateInFormat("yyyy-MM-dd", "dd-MM-yyyy", stringDateOfBirth));
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            });
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Reads and trims every field and fills in the IP and acceptance time, then splits the birth
     * date. It checks the fields in a fixed order and shows only the first error. When every field
     * passes, it asks for confirmation before building the request body and calling the API.
     */
    public void callPayoutDetail(String ipAddress) {
        KeyboardUtils.hideKeyboard(this);
        // Without a connection it shows the network dialog and stops before reading any field; the
        // hide call below clears that dialog once a later attempt finds a connection.
        if(!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedErrorDialog(this);
            return;
        }

        ErrorUtils.hideNetworkConnectedErrorDialog();
        final String bank_code = etBankCode.getText().toString().trim();
        final String branch_code = etBranchCode.getText().toString().trim();
        final String  first_name = etAccountHolderFirstName.getText().toString().trim();
        final String  last_name = etAccountHolderLastName.getText().toString().trim();
        final String  line1 = etHomeAddress.getText().toString().trim();
        final String  city = etCity.getText().toString().trim();
        final String  postal_code = etPostalCode.getText().toString().trim();
        final String  accountNumber = etAccountNumber.getText().toString().trim();
        // A blank IP from the lookup, for example after a failed request, is replaced with the
        // address CommonUtils can find locally.
        if(Validation.isStringNullOrBlank(ipAddress)) {
            ipAddress = CommonUtils.getIpAddress();
        }

        // Bank and branch codes are joined with a dash, so bank 7171 and branch 081 give 7171-081.
        final String routingNumber = bank_code+"-"+branch_code;
        final String  nricNumber = etNricNumber.getText().toString().trim();


        String acceptance_date = "";
        try {
            // Builds the acceptance time from the current UTC clock. Seconds are always written as
            // 00, so the value has only minute precision.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
            // For example, hour 9 and minute 5 give 09:05:00. Parsing with the first pattern and
            // formatting with the second turns the value into an ISO form ending in
            // T09:05:00.000Z, with both formats set to UTC.
            acceptance_date = c.get(Calendar.YEAR)
                    + "-" + String.format("%02d", + (c.get(Calendar.MONTH)+1))+ "-"
                    + String.format("%02d", + (c.get(Calendar.DAY_OF_MONTH))) + " "
                    + String.format("%02d", + (c.get(Calendar.HOUR_OF_DAY)))
                    + ":" + String.format("%02d", + c.get(Calendar.MINUTE)) + ":00";

            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utcFormat.parse(acceptance_date);

            DateFormat pstFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            pstFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            pstFormat.format(date);
            acceptance_date = pstFormat.format(date);

            Logger.d("Local: ", pstFormat.format(date));
            Logger.d("date ", acceptance_date);
        } catch (Exception e) {
            // If building the timestamp fails, acceptance_date keeps whatever value it last held
            // and is still sent.
            Logger.d("exception ", ""+e);
        }

        // stringDateOfBirth is stored as yyyy-MM-dd
        String day = "";
        String month = "";
        String year = "";
        try {
            // Split only when a date was picked; the parts come out as year, month, day because
            // the string is built as yyyy-MM-dd. An empty string leaves all three blank, which the
            // check below reports.
            if(!Validation.isStringNullOrBlank(stringDateOfBirth) && stringDateOfBirth.contains("-")) {
                String[] dobArr = stringDateOfBirth.split("-");
                year = dobArr[0];
                month = dobArr[1];
                day = dobArr[2];
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }


        // The checks run in the order bank code, branch, account number, first name, last name,
        // NRIC, birth date, address, city and postal code. Only the first failing field produces
        // an error dialog.
        if(Validation.isStringNullOrBlank(bank_code)) {
            ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_bank_code));

        } else if(Validation.isStringNullOrBlank(branch_code)) {
            ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_branch_code));

        } else if(Validation.isStringNullOrBlank(accountNumber)) {
            ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_account_number));

        } else if(Validation.isStringNullOrBlank(first_name)) {
            ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_bank_first_name));

        } else if(Validation.isStringNullOrBlank(last_name)) {
            ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_bank_last_name));

        } else if(Validation.isStringNullOrBlank(nricNumber)) {
            ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_nric_number));

        } else if((Validation.isStringNullOrBlank(day) || Validation.isStringNullOrBlank(month) || Validation.isStringNullOrBlank(year))) {
            ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_date_of_birth));

        }else if(Validation.isStringNullOrBlank(line1)) {
            ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_homde_address));

        } else if(Validation.isStringNullOrBlank(city)) {
            ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_city_name));

        } else if(Validation.isStringNullOrBlank(postal_code)) {
            ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_postal_code));
        }

        else {
            // The inner listener runs later, so every value it needs is first copied into a final
            // local.
            String msg = ResourceUtils.getString(R.string.you_sure_the_information_you_provided_is_accurate);
            final String acceptance_dates = acceptance_date;
            final String ips = ipAddress;
            final String dayF = day;
            final String monthF = month;
            final String yearF = year;
            // Nothing is sent until the user confirms. Choosing the other button does nothing,
            // which leaves the form filled in for editing.
            DialogUtils.ConfirmationDialogListener listener = new DialogUtils.ConfirmationDialogListener() {
                @Override
                public void onConfirmed() {

                    showLoader();
                    Map<String, String> body = new HashMap<>();
                    body.put("first_name", first_name);
                    body.put("last_name", last_name);
                    body.put("line1", line1);
                    // Country and currency are fixed values rather than form input.
                    body.put("country", "SG");
                    body.put("city", city);
                    body.put("postal_code", postal_code);
                    body.put("currency", "SGD");
                    // The account number field is sent under the iban key.
                    body.put("iban", accountNumber);
                    body.put("acceptance_date", acceptance_dates);
                    body.put("ip", ips);
                    body.put("day", dayF);
                    body.put("month", monthF);
                    body.put("year", yearF);
                    body.put("bank_code",bank_code );
                    body.put("branch_code", branch_code);
                    body.put("routing_number", routingNumber);
                    body.put("nric_number",nricNumber );

                    SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance();
                    // The stored user access token is passed to the API call along with the body.
                    String amt = sharedPreferenceManager.getUserAccessToken();
                    new PayoutBankAccountApi().callBankAccountApi(amt, body, new ApiResponseListener() {
                        @Override
                        public void onSuccess(Object object) {
                            hideLoader();
                            // The success payload is cast to a String and shown as the message of
                            // the success dialog.
                            submitSuccess((String) object);
                        }

                        @Override
                        public void onFaillure(String message) {
                            hideLoader();
                            // A failure message containing this phrase means an account is already
                            // on file. Result code 203 is set before finishing so the calling
                            // screen can tell this case apart.
                            if(message != null && message.contains("You already added your bank account")) {
                                DialogUtils.showOkDialogBox(PayoutBankDetailActivity.this, message, new DialogUtils.AlertMessageListener() {
                                    @Override
                                    public void onClickOk() {
                                        Intent intent = new Intent();
                                        setResult(203, intent);
                                        finish();
                                    }
                                });
                            } else {
                                ErrorUtils.showApiResponseOnError(PayoutBankDetailActivity.this, message);
                            }

                        }

                        @Override
                        public void onFaillure403(String message) {
                            hideLoader();
                            if(message != null && message.contains("You already added your bank account")) {
                                DialogUtils.showOkDialogBox(PayoutBankDetailActivity.this, message, new DialogUtils.AlertMessageListener() {
                                    @Override
                                    public void onClickOk() {
                                        Intent intent = new Intent();
                                        setResult(203, intent);
                                        finish();
                                    }
                                });
                            } else {
                                ErrorUtils.showApiResponseOnErrorFor403(PayoutBankDetailActivity.this, message);
                            }

                        }
                    });
                }

                // Left empty on purpose, so cancelling simply keeps the user on the filled form.
                @Override
                public void onCanceled() {

                }
            };
            // The custom labels map Confirm to onConfirmed and Edit to onCanceled.
            DialogUtils.showConfirmationCustomButtonDialog(this, msg, "Confirm","Edit", listener);
        }
    }

    /**
     * Clearing and refreshing wait until the user taps OK. The panel is then redrawn from the
     * preferences as they stand at that moment.
     */
    private void submitSuccess(String message) {
        DialogUtils.showOkDialogBox(this, message, new DialogUtils.AlertMessageListener() {
            @Override
            public void onClickOk() {
                resetEntry();
                refreshAccountInfo();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }
}
