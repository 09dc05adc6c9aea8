/*
 * Shows the signed-in user's referral code and lets them share an invite message or go back.
 * onCreateView inflates the layout. initview then reads the code from stored user info, setToolBar
 * configures the inherited toolbar, and setListener wires the share button. That order matters
 * because setListener uses the share view that initview looks up. Taps on the back area and the
 * share button both arrive in onClick, and onStart registers the fragment with the home activity
 * whose reference onCreateView stores.
 */
package com.telvazo.customer.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvazo.customer.R;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.beans.UserInfo;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

@SuppressLint("ValidFragment")
public class ReferEarnFragment extends BaseFragment implements View.OnClickListener {

    TextView tvReferralCode, referTextTitle, referTextDesc;
    HomeActivity homeActivity;
    RelativeLayout relativeShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while building the view is logged rather than thrown, so the fragment still
        // returns whatever view was inflated, possibly with some parts left unwired.
        try {

            view = inflater.inflate(R.layout.fragment_refer_earn, container, false);
            this.container = container;
            homeActivity = (HomeActivity) getActivity();
            initview();
            setToolBar();
            setListener();

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);

        }

        return view;
    }

    @Override
    protected void setToolBar() {
        // Runs the base toolbar setup first, then replaces the center image with a text title and
        // shows a back icon on the left.
        super.setToolBar();
        imgLeftToolbar.setImageResource(R.mipmap.back22);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);
        tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_refer_and_earn));
        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);

    }

    public void setListener() {
        // Needs initview to have run first; if initview failed before finding the share view, this
        // throws and the catch in onCreateView logs it.
        relativeShare.setOnClickListener(this);
    }


    private void initview() {
        try {
            tvReferralCode = (TextView) view.findViewById(R.id.tv_referral_code);
            referTextTitle = (TextView) view.findViewById(R.id.refer_text_title);
            referTextDesc = (TextView) view.findViewById(R.id.refer_text_desc);
            relativeShare = (RelativeLayout) view.findViewById(R.id._relative_share);
            // A null user info throws here and is logged, leaving the code view as the layout
            // defined it.
            UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
            // A null or blank referral code leaves the text untouched, so share() then sends
            // whatever the view already shows.
            if (!Validation.isStringNullOrBlank(userInfo.getReferral_code()))
                tvReferralCode.setText(userInfo.getReferral_code() + "");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_toolbarleft:
                homeActivity.backToFragment();
                break;

            case R.id._relative_share:
                share();
                break;
        }

    }

    public void share() {

        // The message is built as HTML only so it can be flattened below. The <br> tags become
        // line breaks and &nbsp; becomes non-breaking spaces around the code.
        String shareBody = "<html>\n<body>\n<p>" + ResourceUtils.getString(R.string.refer_driver_riders_earn_lifetime) + "<br><br>" +
                ResourceUtils.getString(R.string.when_signup_use_code) + "&nbsp;&nbsp;<span style=\"font-weight:bold\">"+tvReferralCode.getText().toString() + "</span>&nbsp;&nbsp;"+
                ResourceUtils.getString(R.string.to_get_percent_off_your_ride) + "<br><br><br>" + ResourceUtils.getString(R.string.download_now) +
                "<br><br>"+ ResourceUtils.getString(R.string.six_RIDER_app_refer_link)+"<br>"+ "<a>"+ResourceUtils.getString(R.string.rider_refer_link)+"</a><br><br>"+
                ResourceUtils.getString(R.string.six_DRIVER_app_refer_link)+"<br>"+ "<a>"+ResourceUtils.getString(R.string.driver_refer_link)+"</a></p>\n</body>\n</html>";

        shareBody = Html.fromHtml(shareBody).toString();
        String shareSub = "";
        CommonUtils.openShareDialog(getActivity(), "Share via", shareSub, shareBody);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, not just on creation, so the activity points at this fragment
        // again after the user returns to it.
        homeActivity.setCurrentOpenedFragment(this);
    }
}
