/*
 * Shows a horizontal carousel of ride categories at the bottom of the home screen and hands the
 * chosen one to the owning HomeFragmentTranslation. When the view is created, it takes the
 * category list from the application object, or fetches it through GetCategoriesApi when that list
 * is empty. The list is stored on homeFragmentTranslation.bottomViewList, and item width is
 * derived from its size. setAdapter then sorts the list by numeric id and binds it. Tapping an
 * unselected card makes it the only selected one, tapping the selected card opens a
 * DetailsFragment for it, and the request button confirms the selected category to the host.
 */
package com.telvazo.customer.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.beans.CategoryBean;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.GetCategoriesApi;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.DialogUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ImageUtils;
import com.telvazo.customer.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Bottom slider on the home screen listing the taxi categories
 */
@SuppressLint("ValidFragment")
public class BottomSliderFragmentNew extends Fragment {
    /**
     * Null when the no-argument constructor is used; initBottonview then loads no list.
     */
    HomeFragmentTranslation homeFragmentTranslation;
    RecyclerView bottomSlideRecyclerview;
    RelativeLayout _relativeRequestTaxi;
    LinearLayoutManager linearLayoutManager;
    /**
     * Item width in pixels; it starts at half the display width and is then adjusted by
     * initBottomPartWidth to the number of categories.
     */
    int bottomLayoutWidthInTwoPart;

    LinearLayout linear_loading_category, layuout_progress;
    TextView result_not_found;

    /**
     * Full display width, used as the item width when there is a single category.
     */
    int bottomLayoutWidthInOnePart;
    BottomSliderAdapter bottomSliderAdapter;
    TextView tvRequestConfirm;
    FrameLayout frame_containerbbb;

    public BottomSliderFragmentNew() {

    }

    public BottomSliderFragmentNew(HomeFragmentTranslation homeFragmentTranslation) {
        this.homeFragmentTranslation = homeFragmentTranslation;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_slider_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBottonview(view);
    }

    /**
     * This method init the bottom Slider View
     */
    public void initBottonview(View view) {
        try {

            frame_containerbbb = (FrameLayout) view.findViewById(R.id.frame_containerbbb);
            bottomLayoutWidthInTwoPart = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2;
            bottomLayoutWidthInOnePart = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            linear_loading_category = (LinearLayout) view.findViewById(R.id.linear_loading_category);
            // The loading, progress and empty-result views start hidden; doRefresh toggles them
            // around the request.
            linear_loading_category.setVisibility(View.GONE);
            layuout_progress = (LinearLayout) view.findViewById(R.id.layuout_progress);
            layuout_progress.setVisibility(View.GONE);
            result_not_found = (TextView) view.findViewById(R.id.result_not_found);
            result_not_found.setVisibility(View.GONE);
            bottomSlideRecyclerview = (RecyclerView) view.findViewById(R.id.bottom_slide_recyclerview);
            bottomSlideRecyclerview.setItemAnimator(new DefaultItemAnimator());
            linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            bottomSlideRecyclerview.setLayoutManager(linearLayoutManager);
            tvRequestConfirm = (TextView) view.findViewById(R.id.tv_request_confirm);
            _relativeRequestTaxi = (RelativeLayout) view.findViewById(R.id._relative_request_taxi);


            // Before setAdapter has run, bottomSliderAdapter is null; the resulting exception is
            // caught and logged, so the tap has no effect.
            _relativeRequestTaxi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CategoryBean categoryBean = bottomSliderAdapter.getSelectedCategory();
                        if (categoryBean != null) {
                            homeFragmentTranslation.requestConfirm(categoryBean);
                        } else {
                            // With nothing selected, the user gets an error dialog instead of a
                            // request.
                            DialogUtils.showOkDialogBoxAlert(getActivity(), ResourceUtils.getString(R.string.error_select_car));
                        }

                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            });


            // A non-empty cached list is bound directly; otherwise the categories are fetched from
            // the server.
            if (homeFragmentTranslation != null) {
                homeFragmentTranslation.bottomViewList = TaxiappApplication.getInstance().getBottomViewList();

                if (homeFragmentTranslation.bottomViewList != null && !homeFragmentTranslation.bottomViewList.isEmpty()) {
                    initBottomPartWidth();
                    setAdapter();
                } else {
                    doRefresh();
                }
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * This method init the bottom Adater Width
     */
    public void initBottomPartWidth() {
        // Example with a 1080 px display: one category gives 1080 px items, two keep 540 px, and
        // three or more give 540 − 540/5 = 432 px. A null list also gives 432 px.
        if (homeFragmentTranslation.bottomViewList != null && homeFragmentTranslation.bottomViewList.size() == 1) {
            bottomLayoutWidthInTwoPart = bottomLayoutWidthInOnePart;
        } else if (homeFragmentTranslation.bottomViewList != null && homeFragmentTranslation.bottomViewList.size() == 2) {
            // two items keep half the screen width each

        } else if (homeFragmentTranslation.bottomViewList != null) {
            bottomLayoutWidthInTwoPart = bottomLayoutWidthInTwoPart - bottomLayoutWidthInTwoPart / 5;
        } else {
            bottomLayoutWidthInTwoPart = bottomLayoutWidthInTwoPart - bottomLayoutWidthInTwoPart / 5;
        }
    }

    /**
     * This method shows or hides the bottom slider view
     *
     * @param isVisibleBottomLayout
     */
    public void visibleTheBottomLayout(boolean isVisibleBottomLayout) {
        // Returns without effect if called before initBottonview has found the container.
        if (frame_containerbbb == null) {
            return;
        }
        if (isVisibleBottomLayout) {
            frame_containerbbb.setVisibility(View.VISIBLE);
        } else {
            frame_containerbbb.setVisibility(View.GONE);
        }
    }

    /**
     * This method refresh and get the list of category
     */
    public void doRefresh() {
        try {
            // While the request is pending, both loading views are shown and the not-found message
            // is hidden.
            layuout_progress.setVisibility(View.VISIBLE);
            linear_loading_category.setVisibility(View.VISIBLE);
            result_not_found.setVisibility(View.GONE);
            GetCategoriesApi getCategoriesApi = new GetCategoriesApi();
            getCategoriesApi.callCategoryApi(new ApiResponseListener<ArrayList<CategoryBean>>() {

                @Override
                public void onSuccess(ArrayList<CategoryBean> value) {
                    layuout_progress.setVisibility(View.GONE);
                    linear_loading_category.setVisibility(View.GONE);
                    result_not_found.setVisibility(View.GONE);
                    try {
                        // The result goes to both the host and the application-wide list, so later
                        // views reuse it without another request.
                        homeFragmentTranslation.bottomViewList = value;
                        TaxiappApplication.getInstance().bottomViewList = value;

                        // A null or empty result skips preselection; an empty list still gets an
                        // adapter with no rows, and result_not_found stays hidden.
                        if (homeFragmentTranslation.bottomViewList != null && !homeFragmentTranslation.bottomViewList.isEmpty()) {

                            for (int i = 0; i < homeFragmentTranslation.bottomViewList.size(); i++) {
                                CategoryBean categoryBean = homeFragmentTranslation.bottomViewList.get(i);
                                // Preselects the first category whose id equals "1", ignoring
                                // case. If none matches, nothing is selected and the request
                                // button reports no selection until the user taps a card.
                                if (categoryBean.getId().equalsIgnoreCase("1")) {
                                    categoryBean.setSelected(true);
                                    homeFragmentTranslation.bottomViewList.set(i, categoryBean);
                                    break;
                                }
                            }
                        }
                        initBottomPartWidth();
                        setAdapter();

                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }

                }

                @Override
                public void onFaillure(String error) {
                    // Both failure callbacks hide the progress view and show the not-found
                    // message.
                    layuout_progress.setVisibility(View.GONE);
                    result_not_found.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFaillure403(String error) {
                    layuout_progress.setVisibility(View.GONE);
                    result_not_found.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /***
     * This method expand the view details
     * @param categoryBean
     */
    public void expandaView(CategoryBean categoryBean, ImageView imageView, String transitionName) {

        // The same transition name goes to the new fragment and to changeFragment, so both sides
        // of the change use one name for the tapped car image.
        DetailsFragment fragment = new DetailsFragment(homeFragmentTranslation, transitionName + "", categoryBean);
        homeFragmentTranslation.changeFragment(fragment, imageView, transitionName + "");
    }

    /**
     * This class use for Main Adapter
     */
    public class BottomSliderAdapter extends RecyclerView.Adapter<BottomSliderAdapter.MyViewHolder> {
        /**
         * This is the host's bottomViewList object itself (passed in by setAdapter), so selection
         * flags changed here are seen by the host.
         */
        private List<CategoryBean> mItemList;
        private Context context;
        /**
         * Two copies of one rounded drawable, tinted with MULTIPLY in the selection and
         * deselection colours. They are built once per adapter and shared by all rows.
         */
        Drawable selectionDraw,deSelectionDraw;


        public void setLayout(View view) {
            // The cast requires linear_car to sit inside a LinearLayout in the row layout,
            // otherwise it throws ClassCastException.
            ViewGroup.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // The width is applied from the holder constructor, so it takes effect when a row view
            // is created, not on each bind.
            layoutParams.width = (bottomLayoutWidthInTwoPart);
            view.setLayoutParams(layoutParams);
            view.requestLayout();

        }

        public BottomSliderAdapter(Context context, List<CategoryBean> mItemList) {
            this.mItemList = mItemList;
            this.context = context;

            selectionDraw = ResourceUtils.getDrawable(R.drawable.round_clear_gray_effect);
            selectionDraw.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getColor(R.color.car_selection_color), PorterDuff.Mode.MULTIPLY));
            deSelectionDraw = ResourceUtils.getDrawable(R.drawable.round_clear_gray_effect);
            deSelectionDraw.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getColor(R.color.car_deselection_color), PorterDuff.Mode.MULTIPLY));

        }

        @Override
        public BottomSliderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_item_bootm_slider_itemview, parent, false);
            return new BottomSliderAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BottomSliderAdapter.MyViewHolder holder, int position) {
            try {


                CategoryBean categoryBean = mItemList.get(position);
                holder.tvCarname.setText(categoryBean.getName());
                // A local resource is set first, and then ImageUtils.showImage is given the remote
                // icon for the same view.
                holder.imageCar.setImageResource(categoryBean.getImageId());
                if (categoryBean.isSelected()) {
                    holder.relativeSelection.setBackground(selectionDraw);
                    holder.imageCarInfo.setVisibility(View.VISIBLE);
                    // Binding a selected row also calls changeSelection, which updates the button
                    // text and informs the host. This repeats on every rebind, for example after
                    // notifyDataSetChanged.
                    changeSelection(categoryBean);
                } else {
                    holder.relativeSelection.setBackground(deSelectionDraw);
                    holder.imageCarInfo.setVisibility(View.GONE);
                }
                ImageUtils.showImage(context, categoryBean.getIcon(), holder.imageCar, -1, -1,false);

            } catch (NoClassDefFoundError error) {
                error.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mItemList.size();
        }

        /**
         * Linear scan that returns the first selected category, or null when none is flagged.
         */
        public CategoryBean getSelectedCategory() {
            CategoryBean categoryBean = null;
            for (int i = 0; i < mItemList.size(); i++) {
                CategoryBean categoryBeanTemp = mItemList.get(i);
                if (categoryBeanTemp.isSelected()) {
                    categoryBean = categoryBeanTemp;
                    break;
                }
            }
            return categoryBean;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            LinearLayout linearCar;
            TextView tvCarname;
            ImageView imageCar;
            RelativeLayout relativeSelection;
            ImageView imageCarInfo;

            public MyViewHolder(View view) {
                super(view);

                linearCar = (LinearLayout) view.findViewById(R.id.linear_car);
                tvCarname = (TextView) view.findViewById(R.id.tv_carname);
                imageCar = (ImageView) view.findViewById(R.id.image_car);
                relativeSelection = (RelativeLayout) view.findViewById(R.id.relative__selection);
                imageCarInfo = (ImageView) view.findViewById(R.id.image_car_info);
                setLayout(linearCar);
                linearCar.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {

                String transitionName="";
                int position = getAdapterPosition();
                // getAdapterPosition returns -1 while the adapter is updating; the bounds check
                // ignores such taps.
                if (position >= 0 && mItemList != null && position < mItemList.size()) {
                    if (position > 0) {
                        // Position 0 gives "kittenImage" and position 3 gives "kittenImage3", so
                        // each card has a distinct transition name.
                        transitionName = "kittenImage" + position + "";
                    } else {
                        transitionName = "kittenImage";
                    }
                    // A tap on the selected card opens its details; a tap on any other card
                    // changes the selection instead.
                    if (mItemList.get(position).isSelected()) {
                        expandaView(mItemList.get(getAdapterPosition()), imageCar, transitionName);
                    } else {
                        // Example: with [A selected, B, C], tapping C clears every flag, sets C,
                        // updates the button text to C, and notifyDataSetChanged redraws all
                        // backgrounds and info icons.
                        for (int i = 0; i < mItemList.size(); i++) {
                            CategoryBean categoryBean1 = mItemList.get(i);
                            categoryBean1.setSelected(false);
                            mItemList.set(i, categoryBean1);
                        }
                        CategoryBean categoryBean = mItemList.get(position);
                        categoryBean.setSelected(true);
                        mItemList.set(position, categoryBean);
                        changeSelection(categoryBean);
                        notifyDataSetChanged();
                    }
                }

            }
        }
    }

    public void setAdapter() {
        try {
            // Sorts in place by numeric id, so ids "10", "2", "1" become "1", "2", "10" rather
            // than string order. A pair that fails to parse compares as equal.
            Collections.sort(homeFragmentTranslation.bottomViewList, new Comparator<CategoryBean>() {
                @Override
                public int compare(CategoryBean o1, CategoryBean o2) {
                    try {
                        return Integer.valueOf(o1.getId()).compareTo(Integer.valueOf(o2.getId()));
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                        return 0;
                    }
                }
            });
            bottomSliderAdapter = new BottomSliderAdapter(getActivity(), homeFragmentTranslation.bottomViewList);
            bottomSlideRecyclerview.setAdapter(bottomSliderAdapter);

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void changeSelection(CategoryBean categoryBean) {
        try {
            // The button text is the request_confirm string, a space, and the category name passed
            // through wordAllLetterCap; the host then receives the category through
            // selectCategory.
            tvRequestConfirm.setText(ResourceUtils.getString(R.string.request_confirm) + " " + CommonUtils.wordAllLetterCap(categoryBean.getName()));
            homeFragmentTranslation.selectCategory(categoryBean);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }
}
