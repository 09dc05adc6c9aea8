/*
 * Runs the entry screen: a user who is logged in and has a complete, non-inactive profile is sent
 * straight to the home screen, and anyone else gets a three-slide onboarding pager. The routing
 * happens in checkLoginStatus, called from onCreate. On the onboarding path the layout is
 * inflated, location tracking and the application connection are stopped, and the pager is wired
 * to GetStartedAdapter and a page indicator. A delayed Handler then starts a Timer whose
 * RemindTask advances the shared page counter on the UI thread until the last slide. Skip opens
 * the login screen, and denying the location permission closes the activity.
 */
package com.telvazo.customer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.merhold.extensiblepageindicator.ExtensiblePageIndicator;
import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.beans.UserInfo;
import com.telvazo.customer.helper.ViewPagerWithParallax;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.services.location.LocationTracker;
import com.telvazo.customer.utils.Constant;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GetStartedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in pageSwitcher and cancelled from RemindTask once the slides run out; it stays null
     * until the five-second start delay has passed.
     */
    Timer timer;
    private TextView textViewSkip;
    private ViewPagerWithParallax viewPager;

    /**
     * Index of the next slide RemindTask will show; it starts at 1 because slide 0 is already on
     * screen when the pager is attached, and it is incremented after each switch.
     */
    int page = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the onboarding branch calls setContentView, so the logged-in path never inflates
        // this screen's layout.
        checkLoginStatus();

    }

    @Override
    protected void invokedWhenNoOrAllreadyPermissionGranted() {

        super.invokedWhenNoOrAllreadyPermissionGranted();
    }

    @Override
    protected void invokedWhenDeniedWithResult(int[] grantResults, ArrayList<String> deniedPermissions) {
        super.invokedWhenDeniedWithResult(grantResults, deniedPermissions);
        // Refusing the location permission closes onboarding instead of continuing without it.
        finish();
    }

    @Override
    protected void invokedWhenPermissionGranted() {
        super.invokedWhenPermissionGranted();
    }

    public void initView() {
        textViewSkip = findViewById(R.id.textView_skip);
    }

    public void redirectToHomeScreen() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        finish();
    }

    /**
     * Returns false when the stored user has a blank first name or email, or when the stored
     * status is "inactive" in any letter case; otherwise it returns true.
     */
    public boolean isVerifiedSingupUser() {
        try {
            UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
            if (Validation.isStringNullOrBlank(userInfo.getFirst_name()) || Validation.isStringNullOrBlank(userInfo.getEmail())) {
                return false;
            }

            if (SharedPreferenceManager.getInstance().getUserStatus().equalsIgnoreCase("inactive")) {

                return false;
            }

        } catch (Exception e) {
            // Any exception while reading the stored user or status is logged, and the method then
            // falls through to return true.
            ExceptionHandler.printStackTrace(e);
        }

        return true;
    }

    public void checkLoginStatus() {
        // Both a logged-in user and a complete, active profile are needed to skip onboarding.
        if (SharedPreferenceManager.getInstance().isAnyUserLoggedIn() && isVerifiedSingupUser()) {
            // Starts location tracking before leaving for the home screen, which expects location
            // to be available.
            LocationTracker.getInstance(this).connectToLocation();
            redirectToHomeScreen();

        } else {
            // The layout must be set before initView and the findViewById calls below, or they
            // would find no views.
            setContentView(R.layout.activity_get_started);
            initView();
            // A user who is not verified has no ride session, so location updates and the
            // application connection are shut down.
            LocationTracker.getInstance(this).stopLocationUpdates();
            TaxiappApplication.getInstance().disconnect();
            setListner();


            viewPager = findViewById(R.id.parallaxviewpager);
            GetStartedAdapter adapter = new GetStartedAdapter(this);
            // Three pages, matching GetStartedAdapter.getCount and the page > 2 limit in
            // RemindTask.
            viewPager.set_max_pages(3);
            viewPager.setBackgroundAsset(R.mipmap.banner_background);
            viewPager.setAdapter(adapter);

            ExtensiblePageIndicator extensiblePageIndicator = findViewById(R.id.flexibleIndicator);
            extensiblePageIndicator.initViewPager(viewPager);
            StartGetStartedTime();
            // Asked after the pager is running, so the onboarding slides are already showing while
            // the permission dialog appears.
            checkRequiredPermission(Constant.LOCATION_PERMISSION);
        }

    }

    private void setListner() {
        textViewSkip.setOnClickListener(this);
    }

    /**
     * Waits 5000 ms before starting the auto-advance timer, which gives the first slide a full
     * five seconds on screen.
     */
    private void StartGetStartedTime() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                pageSwitcher(5);
            }
        }, 5000);
    }

    public void pageSwitcher(int seconds) {
        timer = new Timer(); // At this line a new Thread will be created
        // The first run has no delay, so with seconds = 5 the pager moves to slide 1 at about 5 s,
        // to slide 2 at about 10 s, and the timer is cancelled at about 15 s.
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.textView_skip) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            finish();
        }

    }

    /**
     * Builds the three onboarding slides from one layout, picking each slide's image and
     * description by its position.
     */
    class GetStartedAdapter extends PagerAdapter {
        Context mContext;

        public GetStartedAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so matching is a
            // plain identity check.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.pager_get_started, container, false);
            // The view id is set to the page position, which keeps the three inflated pages apart
            // by id.
            rootView.setId(position);
            ImageView ivSplash = rootView.findViewById(R.id.iv_splash);
            TextView tvTitle = rootView.findViewById(R.id.tv_lorem_title);
            TextView tvDescription = rootView.findViewById(R.id.tv_lorem_description);

            // Only positions 0 to 2 are handled, in line with getCount; any other position would
            // keep the layout's default image and text.
            switch (position) {
                case 0:
                    ivSplash.setImageResource(R.mipmap.splash2);
                    tvDescription.setText(ResourceUtils.getString(R.string.slider_text_description1));
                    break;
                case 1:
                    ivSplash.setImageResource(R.mipmap.splash1);
                    tvDescription.setText(ResourceUtils.getString(R.string.slider_text_description2));
                    break;
                case 2:
                    ivSplash.setImageResource(R.mipmap.splash3);
                    tvDescription.setText(ResourceUtils.getString(R.string.slider_text_description3));
                    break;
            }


            ((ViewPager) container).addView(rootView, 0);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at three to match the three cases in instantiateItem.
            return 3;
        }


    }

    public class RemindTask extends TimerTask {

        @Override
        public void run() {

            // As the TimerTask run on a seprate thread from UI thread we have
            // to call runOnUiThread to do work on UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // With page starting at 1, the runs show slides 1 and 2, and the third run
                    // finds page = 3 and stops the timer instead of moving past the last slide.
                    if (page > 2) {
                        timer.cancel();
                    } else {
                        viewPager.setCurrentItem(page++);
                    }
                }
            });

        }
    }


}
