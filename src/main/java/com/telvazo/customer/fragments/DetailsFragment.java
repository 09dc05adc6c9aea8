/*
 * Shows one vehicle category's details (image, name, capacity and three fares) in a bottom panel
 * and animates the car image in and out. The constructor hands over the category bean, the
 * transition name and the host callback. onViewCreated binds the views, then calls showTranslation
 * to start the enter animation and set up the exit animation. Tapping the done panel runs that
 * exit, which pops the back stack. onStart and onDestroy hide and then show the host's location
 * button around the fragment's life.
 */
package com.telvazo.customer.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.kogitune.activity_transition.fragment.ExitFragmentTransition;
import com.kogitune.activity_transition.fragment.FragmentTransition;
import com.telvazo.customer.R;
import com.telvazo.customer.beans.CategoryBean;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ImageUtils;

@SuppressLint("ValidFragment")
public class DetailsFragment extends Fragment {
    /**
     * Host callback used only to hide and show the location button; it stays null when the
     * no-argument constructor is used, so both lifecycle hooks check for null.
     */
    HomeFragmentTranslation homeFragmentTranslation;
    String type;
    ImageView imageCar;
    LinearLayout linearTaxi;
    LinearLayout linearTaxiDetailview;
    RelativeLayout relativeDoneTaxi;
    CategoryBean bottomViewBean;
    ExitFragmentTransition exitFragmentTransition;
    /**
     * Kept from onViewCreated so that showTranslation, which takes no arguments, can pass the
     * saved state to the transition's start call.
     */
    Bundle savedInstanceState;
    TextView tvCarName, tvCapacity, tvMinFare, tvMinFareKm, tvFareKm;

    /**
     * Leaves every field null, so the bean and transition name are set only through the
     * three-argument constructor.
     */
    public DetailsFragment() {
    }

    public DetailsFragment(HomeFragmentTranslation homeFragmentTranslation, String type, CategoryBean bottomViewBean) {
        this.homeFragmentTranslation = homeFragmentTranslation;
        this.type = type;
        this.bottomViewBean = bottomViewBean;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.row_item_bottom_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            this.savedInstanceState = savedInstanceState;
            linearTaxi = view.findViewById(R.id.linear_taxi);
            linearTaxiDetailview = view.findViewById(R.id.linear_taxi_detailview);
            linearTaxiDetailview.setVisibility(View.VISIBLE);
            // Returning true consumes every touch on the panel, so taps don't reach the views that
            // lie under it.
            linearTaxi.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });


            imageCar = view.findViewById(R.id.image_car);
            // The transition name comes from the type passed in, and it must be set before
            // showTranslation, which targets this same view.
            ViewCompat.setTransitionName(imageCar, type);
            // This has to run after imageCar is found, because the transition is built onto that
            // view; it also fills exitFragmentTransition, which the done click uses later.
            showTranslation();
            tvCarName = view.findViewById(R.id.tv_car_name);
            tvCapacity = view.findViewById(R.id.tv_capacity);
            tvMinFare = view.findViewById(R.id.tv_min_fare);
            tvMinFareKm = view.findViewById(R.id.tv_min_fare_km);
            tvFareKm = view.findViewById(R.id.tv_fare_km);


            try {
                ImageUtils.showImage(getActivity(), bottomViewBean.getIcon(), imageCar, -1, -1, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvCarName.setText(bottomViewBean.getName());
            // Capacity is joined to a fixed suffix, so a capacity of 4 shows as "4 People".
            tvCapacity.setText(bottomViewBean.getCapacity() + " People");
            // Each fare line is the default currency string, a space and the raw bean value, with
            // no number formatting.
            tvMinFare.setText(getResources().getString(R.string.default_currency) + " " + bottomViewBean.getMinimum_fare());
            tvMinFareKm.setText(getResources().getString(R.string.default_currency) + " " + bottomViewBean.getMinimum_fare_km());
            tvFareKm.setText(getResources().getString(R.string.default_currency) + " " + bottomViewBean.getPer_km_fare());

            relativeDoneTaxi = (RelativeLayout) view.findViewById(R.id._relative_done_taxi);
            relativeDoneTaxi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the exit animation rather than popping at once; the pop happens in
                    // the onExit callback that showTranslation registered.
                    exitFragmentTransition.exit();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTranslation() {
        try {
            exitFragmentTransition = FragmentTransition
                    .with(this)
                    .interpolator(new LinearOutSlowInInterpolator())
                    .to(imageCar).start(savedInstanceState);
            // The listener only logs the start and end of the exit animation, and the
            // fast-out-slow-in interpolator is set for that exit.
            exitFragmentTransition.exitListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Log.d("TAG", "onAnimationStart: ");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d("TAG", "onAnimationEnd: ");
                }
            }).interpolator(new FastOutSlowInInterpolator());

            exitFragmentTransition.startExitListening(new ExitFragmentTransition.ExitListener() {
                @Override
                public void onExit() {
                    try {
                        // Popping only while resumed means an exit that ends after the fragment is
                        // paused or stopped changes nothing on the back stack.
                        if (!isResumed())
                            return;
                        FragmentManager fm = getFragmentManager();
                        if (fm != null) {
                            fm.popBackStack();
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);

                    }
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        try {
            // Hidden in onStart, before super.onStart, so the button is gone while this panel is
            // on screen.
            if (homeFragmentTranslation != null) {
                homeFragmentTranslation.locationButtonHide();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        super.onStart();
    }

    @Override
    public void onDestroy() {

        try {
            // Shown again only in onDestroy, so the button stays hidden through stop and start
            // cycles until the fragment is destroyed.
            if (homeFragmentTranslation != null) {
                homeFragmentTranslation.locationButtonShow();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        super.onDestroy();

    }


    /**
     * Only calls the superclass, so hiding or showing the fragment changes nothing else here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
