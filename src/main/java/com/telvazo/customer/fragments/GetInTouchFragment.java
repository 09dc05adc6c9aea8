/*
 * Shows a contact and legal-information screen inside HomeActivity. onCreateView inflates the
 * layout, binds the rows, configures the shared toolbar, wires click handling and requests a
 * WhatsApp number. Every tap goes through the single onClick. It opens HtmlPageLoadActivity with a
 * page key, opens a share dialog, composes a feedback email, or goes back through
 * HomeActivity.backToFragment. The email branch builds a UTC timestamp, reformats it to the
 * device's 12- or 24-hour setting, and reads recipients from the application's configuration bean.
 * The number request's listener shows and hides a progress dialog and writes the result into
 * tv_whatsapp.
 */
package com.telvazo.customer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.activities.HtmlPageLoadActivity;
import com.telvazo.customer.presenter.webapi.FetchDataListener;
import com.telvazo.customer.presenter.webapi.GETAPIRequest;
import com.telvazo.customer.presenter.webapi.RequestQueueService;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetInTouchFragment extends BaseFragment implements View.OnClickListener {

    LinearLayout layoutPrivacyPolicy, layoutTermsCondition, layoutTellFriend, linearEmail, layoutHelps,layout_how_it_works;
    private HomeActivity homeActivity;
    private final static String TAG = "GetInTouchFragment";
    TextView tv_whatsapp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.fragment_get_in_touch, container, false);
            this.container = container;
            // The cast assumes the host is HomeActivity. Any other host throws here, the catch
            // below logs it, and the remaining setup steps are skipped.
            homeActivity = (HomeActivity) getActivity();
            // initView has to run first because setListener and the WhatsApp response both use the
            // views it looks up.
            initView();
            setToolBar();
            setListener();
            getWhatsappNo();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return view;
    }
    @Override
    protected void setToolBar() {
        super.setToolBar();
        imgLeftToolbar.setImageResource(R.mipmap.back22);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);
        tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_get_in_tocuh));
        // Left toolbar taps reach the relative_toolbarleft case in onClick, which returns to the
        // previous fragment.
        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);
    }
    private void initView() {
        tv_whatsapp = view.findViewById(R.id.tv_whatsapp);
        linearEmail = view.findViewById(R.id.layout_email);
        layoutPrivacyPolicy = view.findViewById(R.id.layout_privacy_policy);
        layoutTermsCondition = view.findViewById(R.id.layout_terms_condition);
        layoutTellFriend = view.findViewById(R.id.layout_tell_friend);
        layoutHelps = view.findViewById(R.id.layout_helps);
        layout_how_it_works = view.findViewById(R.id.layout_how_it_works);
    }

    public void setListener() {
        linearEmail.setOnClickListener(this);
        layoutPrivacyPolicy.setOnClickListener(this);
        layoutTermsCondition.setOnClickListener(this);
        layoutTellFriend.setOnClickListener(this);
        layoutHelps.setOnClickListener(this);
        layout_how_it_works.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_how_it_works:
                Intent intent = new Intent(getActivity(), HtmlPageLoadActivity.class);
                // The value under "load_html_for" is the only thing that differs among the four
                // page-opening cases. It selects the page HtmlPageLoadActivity is asked to load.
                intent.putExtra("load_html_for", "how_it_works");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                break;

            case R.id.layout_helps:
                Intent intentHelp = new Intent(getActivity(), HtmlPageLoadActivity.class);
                intentHelp.putExtra("load_html_for", "help");
                getActivity().startActivity(intentHelp);
                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                break;

            case R.id.layout_privacy_policy:
                Intent intentPrivacy = new Intent(getActivity(), HtmlPageLoadActivity.class);
                intentPrivacy.putExtra("load_html_for", "privacy_policy");
                getActivity().startActivity(intentPrivacy);
                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                break;

            case R.id.layout_terms_condition:
                Intent intentTerm = new Intent(getActivity(), HtmlPageLoadActivity.class);
                intentTerm.putExtra("load_html_for", "terms_and_condition");
                getActivity().startActivity(intentTerm);
                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                break;

            case R.id.layout_tell_friend:
                CommonUtils.openShareDialog(getActivity(), "Share via", "", "I Just had an " +
                        "awesome ride with SIX app, please give it a try, download their app here. \n\n" +
                        "https://play.google.com/store/apps/details?id=com.telvazo.customer");
                break;

            case R.id.layout_email:
                try {
                    // The calendar is read in UTC, so the fields below are UTC wall-clock values,
                    // not the device's local time.
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    int year    = cal.get(Calendar.YEAR);
                    int month   = cal.get(Calendar.MONTH);
                    int day     = cal.get(Calendar.DAY_OF_MONTH);
                    int hour    = cal.get(Calendar.HOUR_OF_DAY);
                    int minute  = cal.get(Calendar.MINUTE);

                    // Calendar.MONTH is zero-based, so a MONTH value of 2 is written as "03".
                    // Month, day, hour and minute are padded to two digits.
                    String currentDateTimeInYYYYMMDDHHMMSS = year+"-"+ String.format("%02d",(month+1))+"-"+String.format("%02d",day)+" "+ String.format("%02d",hour)+ ":" +String.format("%02d",minute) + ":" +cal.get(Calendar.SECOND);
                    try {
                        // The reformat keeps only the time of day. An hour of 14 with minute 5 and
                        // second 30 becomes "14:05:30" in 24-hour mode and "02:05:30 PM"
                        // otherwise. If parsing fails, the catch leaves the full unformatted
                        // string in place.
                        if (DateFormat.is24HourFormat(getActivity())) {
                            currentDateTimeInYYYYMMDDHHMMSS = CommonUtils.getDateInFormat("yyyy-MM-dd HH:mm:ss", "HH:mm:ss", false, currentDateTimeInYYYYMMDDHHMMSS);
                        } else {
                            currentDateTimeInYYYYMMDDHHMMSS = CommonUtils.getDateInFormat("yyyy-MM-dd HH:mm:ss", "hh:mm:ss a", false, currentDateTimeInYYYYMMDDHHMMSS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String[] email;
                    try {
                        // Recipients come from the configuration bean's JSON text. Each element is
                        // read with optString, and an empty array yields an empty recipients
                        // array.
                        JSONArray jsonArray = new JSONArray(TaxiappApplication.getInstance().getConfigurationApiBean().email_json_array);
                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(jsonArray.optString(i));
                        }
                        email = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            email[i] = list.get(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while parsing lands here. The fallback is a one-element
                        // array whose single entry joins two string resources with a comma.
                        String[] strings = {ResourceUtils.getString(R.string.email_support_1) + ","
                                + ResourceUtils.getString(R.string.email_support_2)};
                        email = strings;
                    }

                    // The date is rebuilt from the same calendar with MONTH shifted to one-based
                    // and no padding. For example, month 3 and day 7 give the tail "-3-7", which
                    // is then reformatted to "dd-MMM-yyyy" for the subject.
                    year = cal.get(Calendar.YEAR);
                    month = cal.get(Calendar.MONTH) + 1;
                    day = cal.get(Calendar.DAY_OF_MONTH);
                    String time = year + "-" + month + "-" + day;
                    CommonUtils.openGmail(getActivity(), email, "Feedback " + CommonUtils.getDateInFormat("yyyy-MM-dd", "dd-MMM-yyyy", false, time) + " at " + currentDateTimeInYYYYMMDDHHMMSS, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.relative_toolbarleft:
                homeActivity.backToFragment();
                break;
        }
    }
    private void getWhatsappNo() {
        try {
            // The response is delivered to fetchGetResultListener. That field is initialised when
            // the fragment is constructed, so it exists before onCreateView calls this.
            new GETAPIRequest().request(getContext(),fetchGetResultListener, "setting/whatsAppNum");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Drives a progress dialog around the WhatsApp number request and fills the label on success.
     */
    FetchDataListener fetchGetResultListener = new FetchDataListener() {
        @Override
        public void onFetchStart() {
            // getContext() is cast to FragmentActivity for the dialog helper.
            RequestQueueService.showProgressDialog((FragmentActivity) getContext());
        }
        @Override
        public void onFetchComplete(JSONObject data) {
            // The number is read from the "data" key. optString returns an empty string when the
            // key is missing, leaving the label as "WhatsApp: ".
            tv_whatsapp.setText("WhatsApp: "+data.optString("data"));
            RequestQueueService.cancelProgressDialog();
        }
        @Override
        public void onFetchFailure(String msg) {
            // On failure only the dialog is dismissed, and the label keeps its layout text.
            RequestQueueService.cancelProgressDialog();
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        // The fragment registers itself as the current fragment on every start, including when it
        // returns from a launched page.
        homeActivity.setCurrentOpenedFragment(this);
    }
}
