/*
 * Holds the two ride lists, past and pre-booked, as pages of a ViewPager under a pair of tab
 * buttons, and keeps the tab highlight in step with the page. setupViewPager builds one
 * MyRidesFragment for each tab. A tab tap calls updateTab, which recolours both tabs and moves the
 * pager. Swiping drives the same updateTab through onPageScrolled. mCurrentPagerState is set on a
 * tap and cleared when the pager is idle or dragged; it keeps that callback from recolouring tabs
 * while a tapped change is animating.
 */
package com.telvazo.customer.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvazo.customer.R;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyRidesParentFragment extends BaseFragment implements View.OnClickListener{

    ViewPager viewPager;
    RelativeLayout relativePast,relativePrebooked;
    HomeActivity homeActivity;
    /**
     * Index of the page the tabs last selected: 0 is past rides, 1 is pre-booked.
     */
    int currentItem=0;
    TextView tvPast,tvPrebooked;

    String tempRideId="-1";

    /**
     * Set to the dragging constant when a tab is tapped and back to 0 once the pager reports idle
     * or a drag. While it holds the dragging value, onPageScrolled leaves the tabs alone.
     */
    int mCurrentPagerState=0;

        @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the view for this fragment
        view = inflater.inflate(R.layout.fragment_myride_parent, container, false);
        homeActivity=(HomeActivity)getActivity();
        // setListener must run after initview, because it uses the tab views and pager that
        // initview finds.
        setToolBar();
        initview();
        setListener();
        return view;
    }

    public void initview(){
            viewPager=(ViewPager)view.findViewById(R.id.mybooking_viewpager);
            relativePast=(RelativeLayout)view.findViewById(R.id.relative_past);
            relativePrebooked=(RelativeLayout)view.findViewById(R.id.relative_prebooked);
            tvPast=(TextView)view.findViewById(R.id.tv_past);
            tvPrebooked=(TextView)view.findViewById(R.id.tv_prebooked);

             setupViewPager();

    }

    private void setupViewPager() {
         try {
             List<Fragment> list = new ArrayList<>();

             // Page 0 lists past rides and page 1 pre-booked ones, matching the indexes updateTab
             // uses.
             MyRidesFragment pageOneFragment = new MyRidesFragment(false);

             MyRidesFragment pageTwoFragment = new MyRidesFragment(true);

             list.add(pageOneFragment);

             list.add(pageTwoFragment);


             PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(),list);

             viewPager.setAdapter(adapter);

             // currentItem is 0 when the fragment is first created, so the pager opens on past
             // rides.
             viewPager.setCurrentItem(currentItem);

                 // A limit of 2 covers both pages, so both fragments are created and both lists
                 // load when the parent opens.
                 viewPager.setOffscreenPageLimit(2);

         }catch(Exception ex)
         {
                ExceptionHandler.printStackTrace(ex);
         }


    }

    /**
     * Pages come straight from the list built in setupViewPager. saveState returns null and
     * restoreState does nothing, so the adapter saves and restores no page state.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> fragmentList;
        public PagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
        @Override
        public int getCount() {
            return fragmentList.size();
        }
        @Override
        public Parcelable saveState() {return null;}

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
    }

    @Override
    protected void setToolBar() {
        super.setToolBar();
        // The left toolbar button becomes a back arrow, and the title text replaces the centre
        // image.
        imgLeftToolbar.setImageResource(R.mipmap.back22);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);

        tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_my_rides));
        // Both toolbar buttons report to onClick, whose switch has a case only for the left one.
        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);
    }



    public void setListener() {

        try {

            relativePast.setOnClickListener(this);
            relativePrebooked.setOnClickListener(this);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                    // Acts only for swipes, because a tapped tab change sets mCurrentPagerState to
                    // dragging until the pager goes idle. Past the halfway offset the next page's
                    // tab lights up, and before it the current page's tab does; at exactly 0.5
                    // neither is called. For example, i = 0 with offset 0.7 highlights tab 1.
                    if(mCurrentPagerState!=ViewPager.SCROLL_STATE_DRAGGING) {
                        if (v > 0.5) {
                            updateTab(i + 1);
                        } else if (v < 0.5) {
                            updateTab(i);
                        }
                    }
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Reset on idle or drag but not while settling, so a tapped change keeps the
                    // suppression through its whole animation and a user drag clears it at once.
                    if(state!=ViewPager.SCROLL_STATE_SETTLING){
                        mCurrentPagerState=0;
                    }
                }
            });

        }catch(Exception ex)
        {
            ExceptionHandler.printStackTrace(ex);
        }


    }

    @Override
    public void onClick(View v) {
            // Tab taps mark the pager state as dragging before switching, so onPageScrolled does
            // not recolour the tabs during the animated move.
            switch (v.getId()){
                case R.id.relative_toolbarleft:
                    homeActivity.backToFragment();
                    break;
                case R.id.relative_past:
                    mCurrentPagerState=ViewPager.SCROLL_STATE_DRAGGING;
                    updateTab(0);
                    break;
                case R.id.relative_prebooked:
                    mCurrentPagerState=ViewPager.SCROLL_STATE_DRAGGING;
                    updateTab(1);
                    break;
            }
    }


    public  void updateTab(int index){
        // Any index other than 0 selects the pre-booked tab.
        if(index==0){
            updatePast(index);
        }
        else{
            updatePreBooked(index);
        }
    }

    public void updatePast(int index){
        try {

            // setBackground needs API 16, so older devices keep their tab backgrounds and only the
            // text colours change.
            if (Build.VERSION.SDK_INT >= 16) {
                relativePast.setBackground(ResourceUtils.getDrawable(R.drawable.blue_ripple_effect));
                relativePrebooked.setBackground(ResourceUtils.getDrawable(R.drawable.white_bg_ripple_effect));
            }

            tvPast.setTextColor(ResourceUtils.getColor(R.color.white));
            tvPrebooked.setTextColor(ResourceUtils.getColor(R.color.gray_dark_light));

            // Recording the index and moving the pager here leaves currentItem on the shown page
            // after both a tap and a swipe.
            currentItem=index;
            viewPager.setCurrentItem(currentItem);

        }catch(Exception ex)
        {
            ExceptionHandler.printStackTrace(ex);
        }
    }


    public  void updatePreBooked(int index){
        try {

            if (Build.VERSION.SDK_INT >= 16) {
                relativePast.setBackground(ResourceUtils.getDrawable(R.drawable.white_bg_ripple_effect));
                relativePrebooked.setBackground(ResourceUtils.getDrawable(R.drawable.blue_ripple_effect));
            }

            tvPast.setTextColor(ResourceUtils.getColor(R.color.gray_dark_light));
            tvPrebooked.setTextColor(ResourceUtils.getColor(R.color.white));

            currentItem=index;
            viewPager.setCurrentItem(currentItem);
        }catch(Exception ex)
        {
            ExceptionHandler.printStackTrace(ex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this fragment with the activity each time it starts.
        homeActivity.setCurrentOpenedFragment(this);
    }

}
