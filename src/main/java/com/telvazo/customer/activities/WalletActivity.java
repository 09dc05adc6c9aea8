/*
 * Lists the user's saved payment cards and lets them add, delete or make one the default, in a
 * manage mode or a selection mode set by the "fromBookingPage" extra. Cards are fetched with the
 * stored access token, sorted default-first and given to WalletAdapter, whose delete and click
 * callbacks index walletCardList by adapter position. In selection mode a chosen or newly
 * defaulted card returns to the caller with result 205; back and the toolbar return 206. A result
 * code 204 coming back to this screen reloads the list. The static isTrackingAvailable flag is
 * cleared on create and set again when leaving by back or the toolbar.
 */
package com.telvazo.customer.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvazo.customer.R;
import com.telvazo.customer.adapters.WalletAdapter;
import com.telvazo.customer.beans.WalletBean;
import com.telvazo.customer.fragments.HomeFragmentTranslation;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.CardListApi;
import com.telvazo.customer.presenter.webapi.DefaultCardApi;
import com.telvazo.customer.presenter.webapi.DeleteCardApi;
import com.telvazo.customer.utils.DialogUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WalletActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView myCardsRecyclerview;
    WalletAdapter mAdapter;
    /**
     * Shared by the adapter and every listener callback, which index it by adapter position;
     * replaced whole on each successful fetch and changed in place on delete.
     */
    ArrayList<WalletBean> walletCardList;
    WalletBean walletBean;
    /**
     * True when the caller passes the "fromBookingPage" extra; switches the title and makes card
     * picks return to the caller instead of staying here.
     */
    boolean fromBookingPage;
    TextView tvCenterToolbar,tvEmptyResult;
    Toolbar toolbar;
    RelativeLayout relativeLeftToolbar, relativeRihgtToolbar;
    ImageView imgLeftToolbar, imgRightToolbar, imgCenterToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        try {
            // Order matters: initview must precede getCardApi because the list and empty-result
            // views are used when cards arrive, and getIntentData must precede setToolBar because
            // the title depends on fromBookingPage.
            initview();
            getIntentData();
            setToolBar();
            getCardApi();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        // Placed outside the try, so the flag is cleared even if setup throws.
        HomeFragmentTranslation.isTrackingAvailable = false;
    }

    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        relativeLeftToolbar = (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarleft);
        relativeRihgtToolbar = (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarright);
        imgLeftToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_left);
        imgLeftToolbar.setImageResource(R.mipmap.back22);
        imgRightToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_right);
        imgRightToolbar.setImageResource(R.mipmap.add_green);
        tvCenterToolbar = (TextView) toolbar.findViewById(R.id.tv_title_toolbar);
        imgCenterToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_center);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);
        if(fromBookingPage){
            tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_select_cards));
        }else{
            tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_manage_cards));
        }

        relativeRihgtToolbar.setVisibility(View.VISIBLE);

        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);
    }

    public void getIntentData() {
        fromBookingPage = getIntent().getBooleanExtra("fromBookingPage", false);
    }

    private void initview() {
        tvEmptyResult = (TextView)findViewById(R.id.text_empty_result);
        myCardsRecyclerview = (RecyclerView) findViewById(R.id.mycards_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(WalletActivity.this);
        myCardsRecyclerview.setItemAnimator(new DefaultItemAnimator());
        myCardsRecyclerview.setLayoutManager(manager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_toolbarleft:
                HomeFragmentTranslation.isTrackingAvailable = true;
                // The same 206 result and empty Intent as onBackPressed, so the caller sees one
                // code for either way of leaving.
                setResult(206, new Intent());
                finish();
                break;

            case R.id.relative_toolbarright:
                // Started with request code 202, but onActivityResult only looks at the result
                // code.
                startActivityForResult(new Intent(WalletActivity.this, AddCardActivity.class), 202);
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 204 triggers a reload; the list is emptied and the empty view shown
        // first so stale cards do not linger while the new fetch is in flight.
        if (resultCode == 204) {
            if (walletCardList != null && !walletCardList.isEmpty()) {
                walletCardList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                tvEmptyResult.setVisibility(View.VISIBLE);
            }
            getCardApi();
        }
    }

    @Override
    public void onBackPressed() {
        HomeFragmentTranslation.isTrackingAvailable = true;
        setResult(206, new Intent());
        finish();
    }

    /**
     * On success walletCardList is replaced by the returned list and the adapter is rebuilt; on
     * failure the loader is hidden and the error reported, leaving the current list untouched.
     */
    public void getCardApi() {
        showLoader();
        final CardListApi cardApi = new CardListApi();
        String sessionToken = SharedPreferenceManager.getInstance().getUserAccessToken();
        cardApi.callCardListApi(sessionToken, new CardListApi.ApiCardResponseListener() {
            @Override
            public void onSuccess(String successMesage, ArrayList<WalletBean> cardListResponseArrayList) {
                hideLoader();
                walletCardList = cardListResponseArrayList;
                setAdapter();
            }

            @Override
            public void onFaillure(String faillureMesage) {
                hideLoader();
                ErrorUtils.showApiResponseOnError(WalletActivity.this, faillureMesage);

            }

            @Override
            public void onFaillure403(String faillureMesage) {
                hideLoader();
                ErrorUtils.showApiResponseOnErrorFor403(WalletActivity.this, faillureMesage);
            }
        });
    }


    public void setAdapter(){
        try {
            // A null or empty list only shows the empty-result text and returns without creating
            // or attaching an adapter.
            if(walletCardList==null || walletCardList.isEmpty()){
                tvEmptyResult.setVisibility(View.VISIBLE);
                return;
            }else{
                tvEmptyResult.setVisibility(View.GONE);
            }

            final String message = "Are you sure, you want to delete this card?";
            try {
                // Sorts in place so default cards come first: comparing o2 before o1 reverses
                // Boolean order, where false sorts before true. Example: flags [false, true,
                // false] become [true, false, false], and because Collections.sort is stable the
                // non-default cards keep their fetched order. Any is_default text other than
                // "true" ignoring case parses as false.
                Collections.sort(walletCardList, new Comparator<WalletBean>() {
                    @SuppressLint("NewApi")
                    @Override
                    public int compare(WalletBean o1, WalletBean o2) {
                        return Boolean.compare(Boolean.parseBoolean(o2.getIs_default()), Boolean.parseBoolean(o1.getIs_default()));
                    }
                });
            }catch (Exception e){
                ExceptionHandler.printStackTrace(e);
            }

            mAdapter = new WalletAdapter(WalletActivity.this, walletCardList, fromBookingPage, new WalletAdapter.WalletEditListener() {
                @Override
                public void onDelete(final View v, final int adapterPosition) {

                    // Deleting the default card is refused only while other cards remain; a lone
                    // card may be deleted even if it is the default. Example: with two cards and
                    // position 0 default, deleting position 0 shows the warning, while a single
                    // default card goes on to the confirmation dialog.
                    if (walletCardList != null && adapterPosition < walletCardList.size() && walletCardList.get(adapterPosition).getIs_default().equalsIgnoreCase("true") && walletCardList.size()>1) {
                        DialogUtils.showOkDialogBox(WalletActivity.this, ResourceUtils.getString(R.string.default_card_delete_message));
                    } else {
                        DialogUtils.showConfirmationCustomButtonDialog(WalletActivity.this, message, "Yes", "Cancel", new DialogUtils.ConfirmationDialogListener() {
                            @Override
                            public void onConfirmed() {
                                KeyboardUtils.hideKeyboard(WalletActivity.this);
                                // Connectivity is checked after the user confirms, so an offline
                                // device gets the network dialog and no delete request is sent.
                                if (!Validation.isNetworkConnected()) {
                                    ErrorUtils.showNetworkConnectedErrorDialog(WalletActivity.this);
                                    return;
                                }
                                ErrorUtils.hideNetworkConnectedErrorDialog();
                                showLoader();
                                String token = SharedPreferenceManager.getInstance().getUserAccessToken();
                                // The card id is read when the user confirms, using the position
                                // captured when delete was tapped.
                                new DeleteCardApi().callDeleteCardApi(token, walletCardList.get(adapterPosition).getId(), new ApiResponseListener<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        hideLoader();
                                        // Removes the row locally instead of fetching again, then
                                        // recomputes the empty-state view from the new size.
                                        walletCardList.remove(adapterPosition);
                                        mAdapter.notifyDataSetChanged();
                                        if(walletCardList==null || walletCardList.isEmpty()){
                                            tvEmptyResult.setVisibility(View.VISIBLE);
                                        }else{
                                            tvEmptyResult.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onFaillure(String errorMessage) {
                                        hideLoader();
                                        ErrorUtils.showApiResponseOnError(WalletActivity.this, errorMessage);
                                    }

                                    @Override
                                    public void onFaillure403(String errorMessage) {
                                        hideLoader();
                                        ErrorUtils.showApiResponseOnErrorFor403(WalletActivity.this, errorMessage);
                                    }
                                });
                            }

                            @Override
                            public void onCanceled() {

                            }
                        });
                    }

                }

                @Override
                public void onViewClicked(View v, final int adapterPosition) {
                    // In selection mode, tapping the default card returns its id, stripe_card_id,
                    // brand, last_four_digit and is_default extras with result 205. Tapping a
                    // non-default card in either mode asks for confirmation and then makes it the
                    // default; tapping the default card outside selection mode does nothing.
                    if (fromBookingPage && walletCardList.get(adapterPosition).getIs_default().equalsIgnoreCase("true")) {
                        Intent data = new Intent();
                        data.putExtra("id", walletCardList.get(adapterPosition).getId());
                        data.putExtra("stripe_card_id", walletCardList.get(adapterPosition).getStripeID());
                        data.putExtra("brand", walletCardList.get(adapterPosition).getCardName());
                        data.putExtra("last_four_digit", walletCardList.get(adapterPosition).getCardNumber());
                        data.putExtra("is_default", walletCardList.get(adapterPosition).getIs_default());
                        setResult(205, data);
                        finish();
                    } else if (!walletCardList.get(adapterPosition).getIs_default().equalsIgnoreCase("true")) {
                        DialogUtils.showConfirmationCustomButtonDialog(WalletActivity.this,
                                ResourceUtils.getString(R.string.default_payment_confirm_message), "Yes", "Cancel", new DialogUtils.ConfirmationDialogListener() {
                                    @Override
                                    public void onConfirmed() {
                                        setDefaultApi(adapterPosition);
                                    }

                                    @Override
                                    public void onCanceled() {

                                    }
                                });
                    }
                }
            });

            myCardsRecyclerview.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Makes the card at Pos the default on the server. The response is cast to WalletBean; in
     * selection mode its fields go back with result 205 under the same extra keys as a direct
     * pick, otherwise the list is fetched again so the new default sorts to the top.
     */
    public void setDefaultApi(final int Pos) {
        KeyboardUtils.hideKeyboard(WalletActivity.this);
        // Returns before the loader is shown, so an offline device never leaves a loader on
        // screen.
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedErrorDialog(WalletActivity.this);
            return;
        }
        ErrorUtils.hideNetworkConnectedErrorDialog();
        try {
            showLoader();
            DefaultCardApi defaultCardApi = new DefaultCardApi();
            String token = SharedPreferenceManager.getInstance().getUserAccessToken();
            defaultCardApi.callDefaultApi(token, walletCardList.get(Pos).getId(), new ApiResponseListener() {
                @Override
                public void onSuccess(Object data) {
                    hideLoader();
                    WalletBean walletBean = (WalletBean) data;
                    if (fromBookingPage) {
                        Intent data1 = new Intent();
                        data1.putExtra("id", walletBean.getId());
                        data1.putExtra("stripe_card_id", walletBean.getStripeID());
                        data1.putExtra("brand", walletBean.getCardName());
                        data1.putExtra("last_four_digit", walletBean.getCardNumber());
                        data1.putExtra("is_default", walletBean.getIs_default());
                        setResult(205, data1);
                        finish();
                    } else {
                        getCardApi();
                    }
                }

                @Override
                public void onFaillure(String errorMessage) {
                    hideLoader();
                    ErrorUtils.showApiResponseOnError(WalletActivity.this, errorMessage);
                }

                @Override
                public void onFaillure403(String errorMessage) {
                    hideLoader();
                    ErrorUtils.showApiResponseOnErrorFor403(WalletActivity.this, errorMessage);
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Consumes a static flag on RequestingDriverActivity: when true it is reset and this
        // screen closes as soon as it starts again, so the request acts only once.
        if (RequestingDriverActivity.isCurrentFinishedTracking) {
            RequestingDriverActivity.isCurrentFinishedTracking = false;
            finish();
        }

    }
}
