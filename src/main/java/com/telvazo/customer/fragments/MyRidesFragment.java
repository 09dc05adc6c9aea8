/*
 * Shows the signed-in customer's rides in a RecyclerView, either the pre-booked ones or the past
 * ones depending on the flag given at construction, and pages in more rides as the user scrolls to
 * the bottom. onCreateView builds the list and calls getMyride, which fetches the first 20 rides
 * and hands them to setAdapter. setAdapter attaches the scroll listener, which calls loadMoreItems
 * once scrolling stops at the last row. loadMoreItems shows a footer row and calls
 * getLoadMoreMyRides, which appends the next 20 rides to the shared myRideList. The isLoading flag
 * and the server's total count in totalRecordsFromApi decide whether another page is requested.
 */
package com.telvazo.customer.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvazo.customer.R;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.adapters.MyRideAdapter;
import com.telvazo.customer.beans.RideDataBean;
import com.telvazo.customer.helper.RecyclerItemClickListener;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.webapi.MyRideApi;
import com.telvazo.customer.utils.Constant;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.Validation;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MyRidesFragment extends BaseFragment implements View.OnClickListener {

    RecyclerView recycleMyRides;
    MyRideAdapter mAdapter;
    HomeActivity homeActivity;
    TextView tvEmptyResult;
    /**
     * Rides shown so far. The first load replaces this list and each load-more appends to it, so
     * its size is the start index of the next page.
     */
    ArrayList<RideDataBean> myRideList;
    LinearLayoutManager mLayoutManager;
    /**
     * True while a load-more request is in flight; it stops the scroll listener from starting a
     * second one.
     */
    private boolean isLoading;
    /**
     * Total rides the server reports for this status set. It stays 0 until a response carries a
     * count that parses, and keeps its last good value when a later count is blank or not a
     * number.
     */
    private int totalRecordsFromApi;
    /**
     * Chooses the status list sent to the API: true for pre-booked rides, false (also what the
     * empty constructor leaves) for past ones.
     */
    boolean isPreBooking=false;


    public MyRidesFragment() {
    }

    public MyRidesFragment(boolean isPreBooking) {
        this.isPreBooking =isPreBooking;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while building the view is only logged, and the fragment still returns
        // whatever view was set.
        try {
            view = inflater.inflate(R.layout.fragment_my_rides, container, false);
            this.container = container;
            homeActivity = (HomeActivity) getActivity();
            initview();
            // The first page is requested as soon as the view exists.
            getMyride();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return view;
    }

    private void initview() {
        tvEmptyResult = (TextView) view.findViewById(R.id.text_empty_result);
        recycleMyRides = (RecyclerView) view.findViewById(R.id.myridesrecyclerview);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recycleMyRides.setItemAnimator(new DefaultItemAnimator());
        recycleMyRides.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    public void getMyride() {
        // page records the last index after a load-more. Resetting it here
        // keeps a reload from reusing an index from the earlier list.
        page=0;
        KeyboardUtils.hideKeyboard(getActivity());
        // Without a network the error dialog is shown and nothing is requested, so the list keeps
        // what it had.
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedErrorDialog(getActivity());
            return;
        } else {
            ErrorUtils.hideNetworkConnectedErrorDialog();
            // hideLoader runs before showLoader, so a reload starts from a cleared loader.
            hideLoader();
            showLoader();
        }
        String status;
        // The pre-booked tab asks for the pre_accepted status plus requested rides. The past tab
        // asks for pending, completed and both kinds of cancelled rides.
        if (isPreBooking) {
            status = Constant.pre_accepted + ",requested";
        } else {
            status = Constant.pending + ",completed,driver_cancelled,customer_cancelled";
        }
        MyRideApi myRideApi = new MyRideApi();
        // The first page always starts at index 0 and asks for 20 rides, the same page size
        // loadMoreItems uses.
        myRideApi.callMyRideApiWithLimit(getActivity(), SharedPreferenceManager.getInstance().getUserAccessToken(),
                isPreBooking, status, false, 0, 20, new MyRideApi.ApiRideResponseListener<ArrayList<RideDataBean>>() {
                    @Override
                    public void onSuccess(ArrayList<RideDataBean> myRidelist, String totalRecord) {
                        hideLoader();
                        // The new list replaces the old one, so a reload does not mix in rides
                        // paged in before.
                        myRideList = myRidelist;
                        // A blank or non-numeric count leaves totalRecordsFromApi unchanged. While
                        // it is still 0, loadMoreItems never requests another page.
                        if(!Validation.isStringNullOrBlank(totalRecord)){
                            try{
                                totalRecordsFromApi = Integer.parseInt(totalRecord);
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                        setAdapter();
                    }

                    @Override
                    public void onFaillure(String msg) {
                        hideLoader();
                        ErrorUtils.showApiResponseOnError(getActivity(), msg);
                    }

                    @Override
                    public void onFaillure403(String msg) {
                        hideLoader();
                        ErrorUtils.showApiResponseOnErrorFor403(getActivity(), msg);
                    }
                });
    }

    public void setAdapter() {
        // The scroll listener is removed first so that a reload, which calls setAdapter again,
        // does not leave it registered twice and start two load-mores for one scroll.
        try{
            if(recycleMyRides!=null){
                recycleMyRides.removeOnScrollListener(myscroll);
            }
        }
        catch (Exception ex){
            ExceptionHandler.printStackTrace(ex);
        }
        // A null or empty result only shows the empty text and leaves the scroll listener off, so
        // no paging starts.
        if (myRideList != null && !myRideList.isEmpty()) {
            tvEmptyResult.setVisibility(View.GONE);
            mAdapter = new MyRideAdapter(getActivity(), myRideList);
            recycleMyRides.setAdapter(mAdapter);

            recycleMyRides.addOnItemTouchListener(
                    new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The tapped position indexes myRideList directly, and that ride bean
                            // is handed to the detail screen.
                            homeActivity.changeFragmentFromMenu(new RideDetailFragment(myRideList.get(position)), (byte) 6);
                        }
                    }));

            mAdapter.notifyDataSetChanged();
            // Paging only starts once a non-empty list is on screen.
            recycleMyRides.addOnScrollListener(myscroll);
        } else {
            tvEmptyResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When scrolling stops with no load running and the last visible row is the final adapter row,
     * the next page is loaded. With 20 rows, last visible position 19 >= 20 - 1, so loadMoreItems
     * runs.
     */
    RecyclerView.OnScrollListener myscroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            int lastVisiblePosition;
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoading) {
                lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                if (lastVisiblePosition >= mLayoutManager.getItemCount() - 1) {
                    loadMoreItems();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private int page = 0;

    private void loadMoreItems() {
        // Fewer than 10 rows in the adapter means the first page came back short, so no further
        // page is fetched.
        if (mAdapter != null && mAdapter.getItemCount() < 10) {
            return;
        }
        // The next page starts right after the rides already held, for example at 20 after the
        // first page.
        int start = myRideList.size();

        // Set before the request so that idle-scroll events during it are ignored until a response
        // or a failure clears it.
        isLoading = true;
        if(mAdapter!=null) {
            // A bean flagged as footer becomes the loading row at the end of the list. Every
            // response path removes it again.
            RideDataBean bean=new RideDataBean();
            bean.setFooterview(true);
            mAdapter.addLoadmoreFooter(bean);
            // The list only scrolls to the footer when more rides remain to be fetched.
            if (myRideList.size() < totalRecordsFromApi) {
                recycleMyRides.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
        // When all reported rides are already held, the footer goes away at once and no request is
        // made. With a total of 45 the list grows 20 -> 40 -> 45, and then 45 >= 45 stops paging.
        if(myRideList.size()>=totalRecordsFromApi) {
            mAdapter.removeFooter();
            isLoading=false;
        }else{
            getLoadMoreMyRides(start, 20);
        }
    }

    public void getLoadMoreMyRides(int start, int limit) {
        try {
            String status;
            if (isPreBooking) {
                status = Constant.pre_accepted + ",requested";
            } else {
                status = Constant.pending + ",completed,driver_cancelled,customer_cancelled";
            }
            MyRideApi myRidesApi=new MyRideApi();
            myRidesApi.callMyRideApiWithLimit(getActivity(), SharedPreferenceManager.getInstance().getUserAccessToken(),
                    isPreBooking, status, false,start, limit, new MyRideApi.ApiRideResponseListener<ArrayList<RideDataBean>>() {
                        @Override
                        public void onSuccess(ArrayList<RideDataBean> myRidelist, String totalRecord) {
                            if(!Validation.isStringNullOrBlank(totalRecord)) {
                                try {
                                    totalRecordsFromApi = Integer.parseInt(totalRecord);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // The footer is removed and isLoading cleared before the new rides are
                            // appended.
                            mAdapter.removeFooter();
                            isLoading=false;
                            // The new rides are appended to the shared list, and addRange is then
                            // given the first and last index they now occupy.
                            for(int i=0;i<myRidelist.size();i++){
                                myRideList.add(myRidelist.get(i));
                            }
                            mAdapter.addRange(myRidelist, myRideList.size() - myRidelist.size(), myRideList.size() - 1);
                            // page keeps the last index after this load. From 20 rides: 20 -> 40
                            // gives addRange(..., 20, 39) and page 39; the next load gives
                            // addRange(..., 40, 59).
                            page = myRideList.size() - 1;
                        }

                        @Override
                        public void onFaillure(String msg) {
                            // On either failure the footer goes and isLoading is cleared, so the
                            // next idle scroll at the bottom retries the same start index.
                            mAdapter.removeFooter();
                            isLoading=false;
                        }

                        @Override
                        public void onFaillure403(String msg) {
                            mAdapter.removeFooter();
                            isLoading=false;
                        }
                    });
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
