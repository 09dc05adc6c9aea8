/*
 * Shows a screen where the user names a place and picks its address from a location search dialog,
 * then saves both to the server. onCreate sets up the toolbar, then the views, then their
 * listeners. Picking a place fills the address field and stores coordinates, country, country code
 * and post code in fields. saveAddress checks the network and the two text fields, then sends all
 * of these with the user's access token. After a successful save and a tap on OK, it stores the
 * response as a favourite and finishes with RESULT_OK.
 */
package com.telvazo.customer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.FavouriteBean;
import com.telvazo.customer.beans.Place;
import com.telvazo.customer.fragments.LocationSearchDialogFragment;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.SaveAddressApi;
import com.telvazo.customer.utils.DialogUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.util.HashMap;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener{

    EditText etPlacename;
    EditText etAddress;
    /**
     * Both stay 0.0 until a place is picked in onGetPlace.
     */
    double  lattitude,longitude;
    RelativeLayout relativeLeftToolbar,relativeRihgtToolbar,relativeAddrress;
    ImageView imgRightToolbar,imgLeftToolbar,imgCenterToolbar;
    TextView tvCenterToolbar;
    Toolbar toolbar;
    LinearLayout linearSave;
    /**
     * These stay null until a place is picked.
     */
    String country,country_code;

    /**
     * Starts empty and is replaced by the picked place's post code.
     */
    String post_code="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addedit_address);
        setToolBar();
        initview();
        // This must run after initview, because it uses the views that initview finds.
        setListener();

    }
    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        relativeLeftToolbar= (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarleft);
        relativeRihgtToolbar= (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarright);
        imgRightToolbar= (ImageView) toolbar.findViewById(R.id.img_toolbar_right);
        imgLeftToolbar= (ImageView) toolbar.findViewById(R.id.img_toolbar_left);
        // The left toolbar area acts as a back button through onClick and back().
        imgLeftToolbar.setImageResource(R.mipmap.back22);
        tvCenterToolbar= (TextView) toolbar.findViewById(R.id.tv_title_toolbar);
        imgCenterToolbar = (ImageView)toolbar.findViewById(R.id.img_toolbar_center);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);
        tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_add_address));
        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);
    }
    private void initview(){

        etPlacename = (EditText) findViewById(R.id.et_placename);
        etAddress = (EditText) findViewById(R.id.et_address);

        // address is only filled through the location search dialog
        etAddress.setTag(etAddress.getKeyListener());
        // The original key listener is kept in the view's tag before it is cleared. With no key
        // listener the user cannot type in the field, but a click on it still opens the search
        // dialog.
        etAddress.setKeyListener(null);

        relativeAddrress=(RelativeLayout) findViewById(R.id.relative_address);
        linearSave = (LinearLayout) findViewById(R.id.linear_save);

    }
    public void setListener(){

        etAddress.setOnClickListener(this);
        relativeAddrress.setOnClickListener(this);
        linearSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // The address field and its surrounding layout both open the same dialog. Clicks from any
        // other id are ignored.
        int id=view.getId();
        switch (id){

            case R.id.relative_toolbarleft:


                        back();

                        break;
            case R.id.et_address:
                        openLocationSearchDialog();
                        break;
            case R.id.relative_address:
                        openLocationSearchDialog();
                        break;
            case R.id.linear_save:
                        saveAddress();
                        break;
        }
    }

    @Override
    public void onBackPressed() {

        // The system back key goes through back() so it gets the same slide animation.
        back();

    }

    public void back(){
        finish();

        // Called right after finish so this transition is used when the screen closes.
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

    }


    public void openLocationSearchDialog(){
        // The prompt string is passed as the dialog's current-location text.
        String currentLocation=""+ResourceUtils.getString(R.string.enter_address_location);

        LocationSearchDialogFragment fragment = new LocationSearchDialogFragment(3,currentLocation);

        fragment.setListener(new LocationSearchDialogFragment.LocationSearchDialogListener() {
            @Override
            public void onCretaeDialog() {

            }

            @Override
            public void onDismiss(String msg) {

            }

            @Override
            public void onGetPlace(Place place) {
                // Fields are set in order, so an exception partway through leaves the earlier
                // fields updated and the later ones holding their old values. The exception is
                // only logged.
                try{
                    etAddress.setText(place.getFormattendAddress());
                    lattitude=place.getLat();
                    longitude=place.getLonge();
                    country=place.getmCountryName();
                    country_code=place.getmCountryCode();
                    post_code=place.getPost_code();


                }catch (Exception e){
                    ExceptionHandler.printStackTrace(e);
                }
            }
        });
        fragment.show(getSupportFragmentManager(),"fragmentdialog");
    }

    public void saveAddress(){
        // The keyboard is hidden before any error dialog or the loader appears.
        KeyboardUtils.hideKeyboard(AddAddressActivity.this);
        // The network is checked before the fields, so an offline user sees the network error even
        // if both fields are empty.
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedErrorDialog(AddAddressActivity.this);
        } else {
            ErrorUtils.hideNetworkConnectedErrorDialog();
            // Trimming makes a name of only spaces, such as "   ", fail the blank check.
            String placename=etPlacename.getText().toString().trim();
            String address=etAddress.getText().toString().trim();
            // The name is checked before the address, and only the first failing message is shown.
            if (Validation.isStringNullOrBlank(placename)) {
                ErrorUtils.showValidationError( AddAddressActivity.this, ResourceUtils.getString(R.string.error_enter_placename));
            } else if (Validation.isStringNullOrBlank(address)) {
                ErrorUtils.showValidationError( AddAddressActivity.this, ResourceUtils.getString(R.string.error_enter_address));
            } else{

                // Numbers are turned into strings by concatenation, so a latitude of 12.5 is sent
                // as "12.5".
                HashMap<String,String> params=new HashMap<String, String>();
                params.put("name",placename);
                params.put("address",address);
                params.put("latitude",""+lattitude);
                params.put("longitude",""+longitude);
                params.put("country",""+country);
                params.put("country_code",country_code);
                params.put("post_code",post_code);

                // The loader stays up until one of the three callbacks below hides it.
                showLoader();
                SaveAddressApi saveAddressApi = new SaveAddressApi();
                // Country and country code are also handed to the API object on their own, besides
                // being in params.
                saveAddressApi.saveCountryName(country);
                saveAddressApi.saveCountryCode(country_code);

                saveAddressApi.callSaveAddressApi(SharedPreferenceManager.getInstance().getUserAccessToken(), params, new ApiResponseListener() {
                    @Override
                    public void onSuccess(final Object response) {
                        hideLoader();
                        // The result is handled only after the user dismisses the success dialog.
                        DialogUtils.showOkDialogBox(AddAddressActivity.this, ResourceUtils.getString(R.string.address_added_successfully), new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {
                                try {
                                    // If the response is not a FavouriteBean, or saving it fails,
                                    // the error is only logged. submitResult still runs, so the
                                    // screen closes with RESULT_OK.
                                    FavouriteBean favItemBean=(FavouriteBean)response;
                                    // The bean's type is set to "4" before it is added to the
                                    // stored favourites list.
                                    favItemBean.setType("4");
                                    SharedPreferenceManager.getInstance().saveFavouriteItemToList(favItemBean);
                                } catch (Exception e) {
                                    ExceptionHandler.printStackTrace(e);
                                }
                                submitResult();
                            }
                        });
                    }

                    @Override
                    public void onFaillure(String msg) {
                        hideLoader();
                        // On failure the screen stays open with the entered data, so the user can
                        // try again.
                        ErrorUtils.showApiResponseOnError(AddAddressActivity.this,msg);

                    }

                    @Override
                    public void onFaillure403(String msg) {
                        hideLoader();
                        // A 403 response goes to its own error handler in ErrorUtils.
                        ErrorUtils.showApiResponseOnErrorFor403(AddAddressActivity.this,msg);
                    }
                });

            }

        }

    }

    public void submitResult() {
        Intent intent = new Intent();
        // An empty result intent with RESULT_OK tells the caller an address was added. back() then
        // finishes the screen with the slide animation.
        setResult(RESULT_OK, intent);
        back();
    }

}
