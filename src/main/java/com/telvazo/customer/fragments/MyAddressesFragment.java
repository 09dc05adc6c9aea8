/*
 * Lists the signed-in user's saved addresses inside HomeActivity and lets the user add or delete
 * them. onCreateView inflates the layout, prepares the RecyclerView, configures the toolbar and
 * calls getAddress. getAddress fetches addresses with the stored access token and user id and
 * hands them to setAdapter. setAdapter either shows the empty message or builds a MyAddressAdapter
 * whose delete callback calls DeleteAddressApi. On success, that callback removes the entry from
 * favouriteList, from SharedPreferenceManager's stored favourites, and from the screen. The right
 * toolbar button opens AddAddressActivity for a result, and an OK result calls getAddress again,
 * which replaces favouriteList instead of merging into it.
 */
package com.telvazo.customer.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvazo.customer.R;
import com.telvazo.customer.activities.AddAddressActivity;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.adapters.MyAddressAdapter;
import com.telvazo.customer.beans.FavouriteBean;
import com.telvazo.customer.beans.UserInfo;
import com.telvazo.customer.helper.RecyclerItemClickListener;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.DeleteAddressApi;
import com.telvazo.customer.presenter.webapi.GetAddressApi;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.util.ArrayList;

public class MyAddressesFragment extends BaseFragment implements View.OnClickListener {
    RecyclerView myFavouriteRecyclerview;
    MyAddressAdapter mAdapter;
    /**
     * Shared by setAdapter and the delete callback. It is null until the first successful load and
     * is replaced on each successful fetch.
     */
    ArrayList<FavouriteBean> favouriteList;
    HomeActivity homeActivity;
    TextView tvEmptyResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.fragment_my_address, container, false);
            this.container = container;
            // The cast assumes a HomeActivity host. Otherwise the catch logs the exception, and
            // initview, the toolbar and the fetch are all skipped.
            homeActivity = (HomeActivity) getActivity();
            // initview has to run before getAddress, because setAdapter uses the RecyclerView and
            // empty-message views it looks up.
            initview();
            setToolBar();
            getAddress();

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return view;
    }

    @Override
    protected void setToolBar() {
        super.setToolBar();
        imgLeftToolbar.setImageResource(R.mipmap.back22);
        // The right toolbar slot is made visible with an add icon, and both toolbar sides route to
        // onClick.
        imgRightToolbar.setImageResource(R.mipmap.add_green);
        imgRightToolbar.setVisibility(View.VISIBLE);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);
        tvCenterToolbar.setText(ResourceUtils.getString(R.string.menu_addresses));
        relativeRihgtToolbar.setVisibility(View.VISIBLE);
        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);
    }

    private void initview() {
        tvEmptyResult = view.findViewById(R.id.text_empty_result);
        myFavouriteRecyclerview = view.findViewById(R.id.myfavouriterecyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        myFavouriteRecyclerview.setItemAnimator(new DefaultItemAnimator());
        myFavouriteRecyclerview.setLayoutManager(manager);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_toolbarleft:
                homeActivity.backToFragment();
                break;

            case R.id.relative_toolbarright:
                Intent intent1 = new Intent(getActivity(), AddAddressActivity.class);
                // Request code 122 is sent, but onActivityResult checks only the result code.
                startActivityForResult(intent1, 122);
                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                break;
        }
    }

    public void getAddress() {
        KeyboardUtils.hideKeyboard(getActivity());
        // Without a network connection, the method shows the error dialog and returns before the
        // loader is shown.
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedErrorDialog(getActivity());
            return;
        }
        ErrorUtils.hideNetworkConnectedErrorDialog();
        try {
            showLoader();
            UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
            // The access token and user id come from the stored UserInfo. The callbacks below run
            // when the API responds.
            new GetAddressApi().callGetAddressApi(userInfo.getAccess_token(), userInfo.getId(), new ApiResponseListener<ArrayList<FavouriteBean>>() {
                @Override
                public void onSuccess(ArrayList<FavouriteBean> favouriteBeans) {
                    hideLoader();
                    // The list reference is replaced, not merged, so a reload after adding an
                    // address shows exactly the server's list.
                    favouriteList = favouriteBeans;
                    setAdapter();

                }

                @Override
                public void onFaillure(String errorString) {
                    hideLoader();
                    try {
                        // The literal text "null" or "No address found" (case-insensitive) is
                        // treated as an empty result. Other errors are shown only while the
                        // fragment is visible.
                        if (errorString.equals("null") || errorString.equalsIgnoreCase("No address found")) {
                            // The list is cleared before setAdapter so that setAdapter sees it as
                            // empty, shows the empty message and detaches the adapter.
                            if (favouriteList != null) favouriteList.clear();
                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                            setAdapter();

                        } else if (isVisible()) {
                            ErrorUtils.showApiResponseOnError(getActivity(), errorString);
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }

                @Override
                public void onFaillure403(String errorString) {
                    hideLoader();
                    try {
                        // Same handling as onFaillure, except that other errors go to the
                        // 403-specific dialog.
                        if (errorString.equals("null") || errorString.equalsIgnoreCase("No address found")) {
                            if (favouriteList != null) favouriteList.clear();
                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                            setAdapter();

                        } else if (isVisible()) {
                            ErrorUtils.showApiResponseOnErrorFor403(getActivity(), errorString);
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * A new adapter is built on every non-empty load. When the list is empty, the empty
     * message is shown and any previously attached adapter is detached.
     */
    public void setAdapter() {
        if (favouriteList == null || favouriteList.isEmpty()) {
            tvEmptyResult.setVisibility(View.VISIBLE);
            mAdapter = null;
            myFavouriteRecyclerview.setAdapter(null);
        } else {
            tvEmptyResult.setVisibility(View.GONE);
            // The delete callback indexes favouriteList directly with the adapter position, so
            // adapter rows must stay in the same order as this list.
            mAdapter = new MyAddressAdapter(getActivity(), favouriteList, new MyAddressAdapter.FavouriteEditListener() {
                @Override
                public void onDelete(int positions) {
                    KeyboardUtils.hideKeyboard(getActivity());
                    if (!Validation.isNetworkConnected()) {
                        ErrorUtils.showNetworkConnectedErrorDialog(getActivity());
                        return;
                    }

                    ErrorUtils.hideNetworkConnectedErrorDialog();
                    showLoader();
                    // The token for deletion is read separately through getUserAccessToken. The
                    // customer id and address id come from the tapped entry itself.
                    String accessToken = SharedPreferenceManager.getInstance().getUserAccessToken();
                    String id = favouriteList.get(positions).getCustomer_id();
                    String addressId = favouriteList.get(positions).getId();
                    new DeleteAddressApi().callDeleteAddressApi(accessToken, id, addressId, new ApiResponseListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            hideLoader();
                            try {
                                // The stored favourite is removed inside its own try, so a failure
                                // here is logged and does not stop the list removal below.
                                SharedPreferenceManager.getInstance().deleteFavouriteItemFromList(favouriteList.get(positions));
                            } catch (Exception e) {
                                ExceptionHandler.printStackTrace(e);
                            }
                            // The entry is removed by index and the adapter is refreshed. When the
                            // last entry goes, the empty message is shown while the adapter stays
                            // attached.
                            favouriteList.remove(positions);
                            mAdapter.notifyDataSetChanged();
                            if (favouriteList == null || favouriteList.isEmpty()) {
                                tvEmptyResult.setVisibility(View.VISIBLE);

                            } else {
                                tvEmptyResult.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFaillure(String errorString) {
                            hideLoader();
                            // On failure the list and screen are left unchanged, and only the
                            // error dialog is shown.
                            ErrorUtils.showApiResponseOnError(getActivity(), errorString);

                        }

                        @Override
                        public void onFaillure403(String errorString) {
                            hideLoader();
                            ErrorUtils.showApiResponseOnErrorFor403(getActivity(), errorString);

                        }
                    });
                }
            });
            myFavouriteRecyclerview.setAdapter(mAdapter);
            // Item taps are passed to a listener whose onItemClick takes no action.
            myFavouriteRecyclerview.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }
            }));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads the list from the server, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            getAddress();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment registers itself with HomeActivity on every start, including after
        // returning from AddAddressActivity.
        homeActivity.setCurrentOpenedFragment(this);
    }

}
