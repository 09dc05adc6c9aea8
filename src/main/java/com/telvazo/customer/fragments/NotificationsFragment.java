/*
 * Lists the user's notifications and opens the ride detail screen for a tapped one. onCreateView
 * finds the views, sets up the toolbar and then requests the notifications. setAdapter shows the
 * result or, when it is empty, shows an empty-state text instead. A ride id passed to the
 * constructor makes the fragment open that ride's detail screen while its view is built, and the
 * id is then reset to "-1" so the ride opens only once.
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
import com.telvazo.customer.adapters.NotificationAdapter;
import com.telvazo.customer.beans.NotificationBean;
import com.telvazo.customer.helper.RecyclerItemClickListener;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiVarResponseListener;
import com.telvazo.customer.presenter.webapi.NotificationsApi;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class NotificationsFragment extends BaseFragment implements View.OnClickListener {

    RecyclerView recycleNotifications;
    NotificationAdapter mAdapter;
    HomeActivity homeActivity;
    TextView tvEmptyResult;
    ArrayList<NotificationBean> notificationList;
    LinearLayoutManager mLayoutManager;
    /**
     * "-1" means no ride to open; any other non-blank id is opened when the view is built.
     */
    String tempRideId="-1";



    public NotificationsFragment() {
    }

    /**
     * Passes a ride id whose detail screen opens as soon as this fragment builds its view.
     */
    public NotificationsFragment(String tempRideId) {
        this.tempRideId=tempRideId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.fragment_notifications, container, false);
            this.container = container;
            homeActivity = (HomeActivity) getActivity();
            // initview may already switch to the ride detail screen; the toolbar setup and the
            // notification request still run after it.
            initview();
            setToolBar();
            getNotifications();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return view;
    }

    private void initview() {
        tvEmptyResult = (TextView) view.findViewById(R.id.text_empty_result);
        recycleNotifications = (RecyclerView) view.findViewById(R.id.notificationsrecyclerview);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recycleNotifications.setItemAnimator(new DefaultItemAnimator());
        recycleNotifications.setLayoutManager(mLayoutManager);

        // The ride opens and the id is then reset to "-1", so a later rebuild of this view shows
        // the list instead of opening the ride again.
        if(!Validation.isStringNullOrBlank(tempRideId) && !tempRideId.equalsIgnoreCase("-1")) {
            homeActivity.changeFragmentFromMenu(new RideDetailFragment(1, tempRideId),(byte) 6);
            tempRideId= "-1";
        }

    }

    @Override
    protected void setToolBar() {
        super.setToolBar();
        imgLeftToolbar.setImageResource(R.mipmap.back22);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);
        tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_notificatons));
        // The back button is shown, and its click is handled in onClick.
        relativeLeftToolbar.setVisibility(View.VISIBLE);
        relativeLeftToolbar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the left toolbar button has a case here; clicks on any other id do nothing.
        switch (v.getId()){
            case R.id.relative_toolbarleft:
                homeActivity.backToFragment();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        homeActivity.setCurrentOpenedFragment(this);
    }

    public void getNotifications() {
        try {
            KeyboardUtils.hideKeyboard(getActivity());
            // Without a network the error dialog shows and nothing is requested. Otherwise the
            // loader stays up until one of the three callbacks hides it.
            if (!Validation.isNetworkConnected()) {
                ErrorUtils.showNetworkConnectedErrorDialog(getActivity());
                return;
            } else {
                ErrorUtils.hideNetworkConnectedErrorDialog();
                showLoader();
            }
            NotificationsApi notificationsApi=new NotificationsApi();
            // Sends the stored access token and user id; the listener gets its results as a
            // varargs array.
            notificationsApi.callNotificationsApi(getActivity(), SharedPreferenceManager.getInstance().getUserAccessToken(),
                    SharedPreferenceManager.getInstance().getUserId(), new ApiVarResponseListener<Object>() {
                        @Override
                        public void onSuccess(Object... param) {
                            // The first result argument holds the notification list.
                            ArrayList<NotificationBean> myRidelist = (ArrayList<NotificationBean>) param[0];
                            hideLoader();
                            notificationList = myRidelist;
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
        catch(Exception ex){
            ex.printStackTrace();
        }
    }



    public void setAdapter() {
        // A null or empty list only shows the empty text.
        if (notificationList != null && !notificationList.isEmpty()) {
            tvEmptyResult.setVisibility(View.GONE);
            mAdapter = new NotificationAdapter(getActivity(), notificationList);
            recycleNotifications.setAdapter(mAdapter);

            recycleNotifications.addOnItemTouchListener(
                    new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Each tap opens the detail screen by the tapped notification's ride
                            // id, through the same constructor form used for an id passed in.
                            homeActivity.changeFragmentFromMenu(new RideDetailFragment(1,notificationList.get(position).getRide_id()), (byte) 6);
                        }
                    }));



            mAdapter.notifyDataSetChanged();
        } else {
            tvEmptyResult.setVisibility(View.VISIBLE);
        }
    }
}
