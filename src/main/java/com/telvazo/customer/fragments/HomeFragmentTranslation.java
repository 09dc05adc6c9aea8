/*
 * Drives the customer home screen where a ride's pickup and drop-off are chosen. The centre of the
 * map camera, once it settles, is reverse-geocoded into whichever side is active. Tapping an
 * address row switches that side, and the search and favourites dialogs set or save addresses for
 * it. A category picked in the bottom slider leads to the booking confirmation screen. Addresses,
 * coordinates, country codes and post codes sit in static fields that outlive any one instance,
 * and each writer then refreshes the text rows, the pin and the country restriction panel. A
 * repeating timer, started once the map is ready and cancelled in onDestroy, polls for drivers
 * near the pickup point.
 */
package com.telvazo.customer.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.kogitune.activity_transition.fragment.FragmentTransitionLauncher;
import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.activities.ConfirmBookingActivity;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.activities.RequestingDriverActivity;
import com.telvazo.customer.beans.CategoryBean;
import com.telvazo.customer.beans.FavouriteBean;
import com.telvazo.customer.beans.Place;
import com.telvazo.customer.helper.DriverInformation;
import com.telvazo.customer.helper.MapStateListener;
import com.telvazo.customer.helper.TouchableMapFragment;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.GetAvailableDriverApi;
import com.telvazo.customer.presenter.webapi.GetMeApi;
import com.telvazo.customer.presenter.webapi.NotificationCountApi;
import com.telvazo.customer.presenter.webapi.SaveAddressApi;
import com.telvazo.customer.services.location.LocationTracker;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.Constant;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.MapAndPlaceUtils;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragmentTranslation extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "HomeFragmentTranslation";
    /**
     * Cleared in onCreateView; onStart treats a true value as a one-shot request to re-check
     * rides, clearing it before acting.
     */
    public static boolean isTrackingAvailable = false;
    /**
     * Country code and name of each side, filled by getAddress, getAddressFromLatLong and the
     * search dialog, compared against the configured rider country by the restriction checks, and
     * emptied by resetData and the reset methods.
     */
    public static String tempPickupCountryCode = "",tempPickupCountryName="",tempDropoffCountryCode="",tempDropoffCountryName="";
    /**
     * Post code of the pickup, sent with favourites and with the booking request; it may hold null
     * when the geocoder returns no postal code.
     */
    public static String pickup_post_code="";
    public static String dropoff_post_code="";
    public BottomSliderFragmentNew bottomSliderFragmentNew;
    public ArrayList<CategoryBean> bottomViewList;
    /**
     * Active side: 1 means pickup, 2 means drop-off. It decides which fields a settled camera, the
     * search dialog and the favourites dialogs write into, and it is switched only by the two
     * address-row clicks.
     */
    int typeOfAddressToProceed=1;
    /**
     * Static flag that onStart clears if it finds it set.
     */
    public static boolean isBookingRequested=false;
    /**
     * isLocationFromSearchDialog stays true while the search dialog is open, so onMapSettled does
     * not geocode while the dialog's own camera moves run. isAddressRefresshing is raised by
     * getAddress and lowered once a lookup's result has been applied.
     */
    boolean isLocationFromSearchDialog = false,isAddressRefresshing=false;
    GoogleMap googleMap;
    /**
     * Raised only for the span of the setText calls in the two update*LocationText methods.
     */
    boolean isLocationShowing;
    /**
     * Time of the last camera move made by code. onMapSettled geocodes only when more than 4000 ms
     * have passed since it, so 0 means the next settle geocodes at once.
     */
    long lasttime;
    RelativeLayout relativeLocationRestrict;
    View viewLocationRestrict;
    ImageView imageviewPin,ivCurrentLocation;
    /**
     * Formatted address of each side, shared statically; a blank value counts as "no address" in
     * the restriction checks and text updates.
     */
    public static String dropoffAddress = "",pickupAddress = "";
    /**
     * Device position read from preferences when the map becomes ready; the pair 0,0 means none is
     * known yet.
     */
    double tempLatitude,tempLongitude;
    EditText etPickupLocation,etDropupLocation;
    FrameLayout frameContainer;
    int counter=0;
    TouchableMapFragment touchableMapFragment;
    private HomeActivity homeActivity;
    CategoryBean categoryBean;
    RelativeLayout relativeFavouriteAddressPickup,relativeFavouriteAddressDropup,relative_clear_text_pickup,relative_clear_text_drop;
    ImageView ivFavouritePick,ivFavouriteDrop,image_car;
    /**
     * Coordinates of each side. Most checks treat a zero latitude or longitude as "not chosen",
     * and resetData and the reset methods set them to 0.
     */
    public static double pickupLatitude,pickupLongitude,dropoffLatitude,dropoffLongitude;
    private LinearLayout linearPickup;
    private LinearLayout linearDropup;
    private LinearLayout linearDropupBelow;
    private LinearLayout linearDropupAbove;
    private TextView tvDropAddressBelow;
    private TextView tvDropAddressAbove;
    SharedPreferenceManager sharedPreferenceManager;
    /**
     * Horizontal scroll offset that is kept here through the getter and setter only.
     */
    private int overallXScroll=0;
    String passenger_capacity = "4";
    CategoryBean selectedCategoryBean;
    TextView tv_toolbar_right;
    /**
     * isLocationNeedShow remembers that the location button was visible before the full view hid
     * it; isFullviewOpened stops checkLocationVisibility from showing the button while that view
     * is open.
     */
    boolean isLocationNeedShow=false,isFullviewOpened;
    /**
     * Half and full display width in pixels, measured once in initView.
     */
    int bottomLayoutWidthInTwoPart, bottomLayoutWidthInOnePart;
    DetailsFragment currentDetailsFragment;
    String type;
    /**
     * Time of the last notification-count request, used by setNotificationHandler to drop calls
     * that arrive less than 3000 ms apart.
     */
    long lastRatingRefreshTime;
    /**
     * Inflation and view lookup run in one try block, and toolbar and listener wiring in another.
     * A failure in either is logged, and the method still runs doRefresh and updateForRating and
     * returns whatever view holds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.fragment_home_translation, container, false);
            sharedPreferenceManager = SharedPreferenceManager.getInstance();
            initView();
            // A new screen always starts on the pickup side.
            typeOfAddressToProceed=1;
        } catch (InflateException e) { ExceptionHandler.printStackTrace(e);
        } catch (Exception e) { ExceptionHandler.printStackTrace(e); }
        try {
            this.container = container;
            // The cast fails if the fragment is hosted by another activity; the catch then leaves
            // homeActivity null.
            homeActivity = (HomeActivity) getActivity();
            setToolBar();
            setListener();
        } catch (Exception e) { ExceptionHandler.printStackTrace(e);
        }
        // Any pending tracking refresh from an earlier instance is dropped, because doRefresh
        // below already acts on the arguments.
        isTrackingAvailable=false;
        doRefresh();
        updateForRating();
        return view;
    }

    /**
     * When the fragment was opened with the boolean argument isRefresh set, asks the activity to
     * look for a ride in the accepted, started or arrived state. The arguments persist on the
     * fragment, so each later call, such as the one from onStart, repeats the check.
     */
    public void doRefresh() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null && !bundle.isEmpty() && bundle.getBoolean("isRefresh", false)) {
                Logger.w(TAG, "isRefresh == " + bundle);
                homeActivity.checkRide("accepted,started,arrived");
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Clears every static address field to empty strings and zero coordinates. No view is touched,
     * so text rows and pins keep what they show until the next update.
     */
    public static void resetData() {
        tempPickupCountryCode = "";
        tempPickupCountryName ="";
        tempDropoffCountryCode ="";
        tempDropoffCountryName ="";
        pickup_post_code="";
        dropoff_post_code="";
        pickupAddress = "";
        dropoffAddress = "";
        pickupLatitude = 0;
        pickupLongitude = 0;
        dropoffLatitude = 0;
        dropoffLongitude = 0;
    }


    /**
     * Finds every view before setupMap and setBottomSlideFragment run, because the map callback
     * and the slider call back into methods that use these fields. Both address fields lose their
     * key listener, which is kept in the view tag, so tapping them opens the search dialog instead
     * of the keyboard.
     */
    private void initView() {
        try {
            relative_clear_text_pickup = (RelativeLayout) view.findViewById(R.id.relative_clear_text_pickup);
            relative_clear_text_drop = (RelativeLayout) view.findViewById(R.id.relative_clear_text_drop);
            // Both widths come from the default display, e.g. a 1080 px wide screen gives 540 and
            // 1080.
            bottomLayoutWidthInTwoPart = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2;
            bottomLayoutWidthInOnePart = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            ivCurrentLocation=(ImageView)view.findViewById(R.id.iv_current_location);
            relativeLocationRestrict=(RelativeLayout)view.findViewById(R.id.relativeLocationRestrict);
            frameContainer=(FrameLayout)view.findViewById(R.id.frame_container);
            viewLocationRestrict =view.findViewById(R.id.viewLocationRestrict);
            // The restriction overlay stays hidden until checkLocationRestrictionVisibility finds
            // an address outside the allowed country.
            viewLocationRestrict.setVisibility(View.GONE);
            imageviewPin=(ImageView)view.findViewById(R.id.iv_pin);
            // The pin appears only once a side has non-zero coordinates; see updatePickupPin and
            // updateDropoffPin.
            imageviewPin.setVisibility(View.GONE);
            relativeFavouriteAddressPickup=(RelativeLayout)view.findViewById(R.id.relative_favourite_address);
            relativeFavouriteAddressDropup=(RelativeLayout)view.findViewById(R.id.relative_favourite_address_drop);
            ivFavouritePick=(ImageView)view.findViewById(R.id.iv_favourite_pick);
            ivFavouriteDrop=(ImageView)view.findViewById(R.id.iv_favourite_drop);
            etPickupLocation =(EditText)view.findViewById(R.id.et_pickuplocation);
            etPickupLocation.setTag(etPickupLocation.getKeyListener());
            etPickupLocation.setKeyListener(null);
            linearPickup = (LinearLayout) view.findViewById(R.id.layout_pick_up);
            linearDropup = (LinearLayout) view.findViewById(R.id.layout_drop_up);
            linearDropupBelow = (LinearLayout) view.findViewById(R.id.layout_drop_up_below);
            linearDropupAbove = (LinearLayout) view.findViewById(R.id.layout_drop_up_above);
            tvDropAddressBelow = (TextView) view.findViewById(R.id.textView_drop_address_below);
            tvDropAddressAbove = (TextView) view.findViewById(R.id.textView_drop_address_above);
            etDropupLocation =(EditText)view.findViewById(R.id.et_drop_up_location);
            etDropupLocation.setTag(etDropupLocation.getKeyListener());
            etDropupLocation.setKeyListener(null);
            setupMap();
            setBottomSlideFragment();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The left toolbar button opens the drawer and the right one, a bell, opens notifications;
     * both are routed through onClick. The count badge starts hidden and is shown by
     * setNotificationHandler only for a non-zero count.
     */
    @Override
    protected void setToolBar() {
        super.setToolBar();
        imgLeftToolbar.setImageResource(R.mipmap.menu);
        tvCenterToolbar.setVisibility(View.GONE);
        imgCenterToolbar.setVisibility(View.VISIBLE);
        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setVisibility(View.VISIBLE);
        relativeRihgtToolbar.setOnClickListener(this);
        imgRightToolbar.setImageResource(R.mipmap.bell_icon);
        tv_toolbar_right = (TextView) toolbar.findViewById(R.id.tv_toolbar_right);
        tv_toolbar_right.setVisibility(View.GONE);

    }

    /**
     * Routes every tappable view to onClick. It must run after initView, since each field here is
     * null before then and the resulting exception would only be logged in onCreateView.
     */
    public void setListener(){
        relativeFavouriteAddressPickup.setOnClickListener(this);
        relativeFavouriteAddressDropup.setOnClickListener(this);
        linearDropupBelow.setOnClickListener(this);
        tvDropAddressBelow.setOnClickListener(this);
        linearDropupAbove.setOnClickListener(this);
        tvDropAddressAbove.setOnClickListener(this);
        etPickupLocation.setOnClickListener(this);
        etDropupLocation.setOnClickListener(this);
        ivCurrentLocation.setOnClickListener(this);
    }
    /**
     * Web fallback for getAddress: downloads geocoding JSON for lat,lon with the app key and
     * applies the parsed Place to the given side (1 pickup, 2 drop-off). It sets no
     * coordinates, so callers store them first.
     */
    public void getAddressFromLatLong(final String lat, final String lon, final int side) {
        try {
            // The task keeps a reference to this fragment and to side, so the result is applied to
            // the side chosen when the lookup began.
            new AsyncTask<Void, Void, Place>() {
                Place place;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected Place doInBackground(Void... voids) {

                    // Only IOException is caught. On a failed download place stays null, the first
                    // log call in onPostExecute then throws, the catch skips the whole update, and
                    // isAddressRefresshing is still cleared.
                    try {
                        final String latitude = lat;
                        final String longitude = lon;
                        StringBuilder urlString = new StringBuilder(
                                "https://maps.google.com/maps/api/geocode/json?");
                        // Coordinates are joined as "lat,lon", for example "12.5,77.25", and come
                        // already formatted from the caller's string conversion.
                        urlString.append("latlng=" + latitude + ","
                                + longitude);
                        urlString.append("&sensor=false");
                        urlString.append("&key=" + ResourceUtils.getString(R.string.google_key));
                        Logger.d("getUrl", urlString.toString());
                        String geoCodeUrlResponse = CommonUtils
                                .downloadUrl(urlString.toString());
                        place = MapAndPlaceUtils
                                .getAddressFromGeocode(geoCodeUrlResponse);
                    } catch (IOException e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    return place;
                }

                @Override
                protected void onPostExecute(Place place) {
                    super.onPostExecute(place);
                    try {
                        Logger.i(TAG, "SEARCH_COUNTRY_API == "+place.getmCountryCode()+"  "+place.getmCountryName()+"  "+place.getPost_code());
                        Logger.i("Geocode url response == ", "" + place);
                        // Side 1 fills the pickup fields and side 2 the drop-off fields; any other
                        // value leaves both untouched.
                        if(side==1) {
                            if ("".equalsIgnoreCase(""))
                                pickupAddress = place.getFormattendAddress();
                            else
                                pickupAddress = "";
                            tempPickupCountryCode = place.getmCountryCode();
                            tempPickupCountryName = place.getmCountryName();
                            pickup_post_code=place.getPost_code();
                            // Argument 1 shows the pin without moving the camera, so the map stays
                            // where the customer released it.
                            updatePickupPin(1);
                            checkLocationRestrictionVisibility();
                            updatePickupLocationText(pickupAddress);
                        }else if(side==2){
                            if ("".equalsIgnoreCase(""))
                                dropoffAddress = place.getFormattendAddress();
                            else
                                dropoffAddress = "";
                            tempDropoffCountryCode = place.getmCountryCode();
                            tempDropoffCountryName = place.getmCountryName();
                            dropoff_post_code=place.getPost_code();
                            updateDropoffPin(1);
                            checkLocationRestrictionVisibility();
                            updateDropLocationText(dropoffAddress);
                        }

                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    // Cleared whatever the outcome, including when the update above threw.
                    isAddressRefresshing=false;
                }
            }.execute();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Shows the bottom category slider if it has been created.
     */
    public void showSelection() {
        if (bottomSliderFragmentNew!=null) {

            bottomSliderFragmentNew.visibleTheBottomLayout(true);
        }
    }

    /**
     * Hides the bottom category slider if it has been created.
     */
    public void hideSelection() {
        if (bottomSliderFragmentNew!=null) {
            bottomSliderFragmentNew.visibleTheBottomLayout(false);
        }
    }
    /**
     * First refreshes the slider against any tracked ride. With no configured rider country code
     * nothing is restricted. Otherwise, when either side has an address whose country is not
     * allowed, the restriction panel replaces the bottom container and the method returns true.
     * Example: configured code "IN", pickup code "US" with a non-blank address, gives true and the
     * panel shows.
     */
    public boolean checkLocationRestrictionVisibility(){
        checkAndRefresh();
        try {
            if("live".equalsIgnoreCase("localTesting")){
                relativeLocationRestrict.setVisibility(View.GONE);
                viewLocationRestrict.setVisibility(View.GONE);
                frameContainer.setVisibility(View.VISIBLE);
                return false;
            }else if(Validation.isStringNullOrBlank(TaxiappApplication.getInstance().getConfigurationApiBean().RIDER_COUNTRY_CODE)){
                relativeLocationRestrict.setVisibility(View.GONE);
                viewLocationRestrict.setVisibility(View.GONE);
                frameContainer.setVisibility(View.VISIBLE);
                return false;
            }
            else if(checkLocationRestrictionPickupVisibilityConfirm() || checkLocationRestrictionDropoffVisibilityConfirm()){
                relativeLocationRestrict.setVisibility(View.VISIBLE);
                viewLocationRestrict.setVisibility(View.VISIBLE);
                frameContainer.setVisibility(View.GONE);
                return true;
            }else{
                relativeLocationRestrict.setVisibility(View.GONE);
                viewLocationRestrict.setVisibility(View.GONE);
                frameContainer.setVisibility(View.VISIBLE);
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // An exception inside the checks returns false and leaves the panels as they were.
        return false;
    }

    /**
     * Returns true only when a pickup address exists and its country code is blank or matches
     * neither the configured code nor "01". Example: address set with code "FR" against configured
     * "IN" gives true; no address gives false whatever the code.
     */
    public boolean checkLocationRestrictionPickupVisibilityConfirm() {
        try {
            if (!Validation.isStringNullOrBlank(tempPickupCountryCode) && tempPickupCountryCode.equalsIgnoreCase(TaxiappApplication.getInstance().getConfigurationApiBean().RIDER_COUNTRY_CODE)) {
                return false;
            }else if (!Validation.isStringNullOrBlank(tempPickupCountryCode) && tempPickupCountryCode.equalsIgnoreCase("01")) {
                return false;
            } else if (!Validation.isStringNullOrBlank(pickupAddress)) {
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same rule as the pickup check, applied to the drop-off address and its country code.
     */
    public boolean checkLocationRestrictionDropoffVisibilityConfirm() {
        try {
            if (!Validation.isStringNullOrBlank(tempDropoffCountryCode) && tempDropoffCountryCode.equalsIgnoreCase(TaxiappApplication.getInstance().getConfigurationApiBean().RIDER_COUNTRY_CODE)) {
                return false;
            }else if(!Validation.isStringNullOrBlank(tempDropoffCountryCode) && tempDropoffCountryCode.equalsIgnoreCase("01")){
                return false;
            } else if (!Validation.isStringNullOrBlank(dropoffAddress)) {
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * A blank address leaves the views untouched, so a lookup that found nothing does not erase
     * the text already shown. The pickup text goes both into the editable field and into the
     * collapsed row above.
     */
    public void updatePickupLocationText(String pickupAddress){
        try {
            if(Validation.isStringNullOrBlank(pickupAddress)){
            }else{
                isLocationShowing = true;
                etPickupLocation.setText(pickupAddress);
                tvDropAddressAbove.setText(pickupAddress);
                isLocationShowing = false;
                // The star is compared against the static pickupAddress, not this parameter, so
                // callers set the field before calling.
                updateFavouritePickupImage();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * A blank address leaves the views untouched; otherwise the text goes into the drop-off field
     * and into the collapsed row below, and the favourite star is refreshed from dropoffAddress.
     */
    public void updateDropLocationText(String dropAddress){
        try {
            if(Validation.isStringNullOrBlank(dropAddress)){
            }else{
                isLocationShowing = true;
                etDropupLocation.setText(dropAddress);
                tvDropAddressBelow.setText(dropAddress);
                isLocationShowing = false;
                updateFavouriteDropoffImage();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Dispatches every click wired in setToolBar and setListener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Zooms in steps toward the stored device position: below zoom 12 it goes to 12, from
            // 12 up to 14 it goes to 14, and above that only the centre moves. Example: zoom 10
            // gives 12, a second tap gives 14. Resetting lasttime lets the settle after this
            // animation geocode the new centre into the active side.
            case R.id.iv_current_location:
                lasttime = 0;
                if (googleMap != null && googleMap.getCameraPosition().zoom < 12) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                    SharedPreferenceManager.getInstance().getUserDeviceLattitude(),
                                    SharedPreferenceManager.getInstance().getUserDeviceLongitude()),
                            12));
                }else if (googleMap != null && googleMap.getCameraPosition().zoom < 14) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                    SharedPreferenceManager.getInstance().getUserDeviceLattitude(),
                                    SharedPreferenceManager.getInstance().getUserDeviceLongitude()),
                            14));
                } else if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory
                            .newLatLng(new LatLng(
                                    SharedPreferenceManager.getInstance().getUserDeviceLattitude(),
                                    SharedPreferenceManager.getInstance().getUserDeviceLongitude())));
                }
                // Hidden until a later release more than 1.2 away from the device brings it back
                // through checkLocationVisibility.
                ivCurrentLocation.setVisibility(View.GONE);
                break;
            // Tapping the collapsed pickup row makes pickup the active side.
            case R.id.layout_drop_up_above:
            case R.id.textView_drop_address_above:
                linearPickup.setVisibility(View.VISIBLE);
                linearDropup.setVisibility(View.GONE);
                typeOfAddressToProceed=1;
                // Backdating by 1000 ms shortens the settle suppression to about 3000 ms. Example:
                // tap at time T sets lasttime to T-1000, so onMapSettled geocodes again only after
                // T+3000.
                lasttime = System.currentTimeMillis();
                if (lasttime > 1000)
                    lasttime = lasttime - 1000;
                // Argument 0 also animates the camera to the stored pickup, if one exists.
                updatePickupPin(0);
                checkLocationRestrictionVisibility();
                checkLocationVisibility(pickupLatitude, pickupLongitude);
                // With no pickup yet and no search dialog open, the current camera centre is
                // geocoded at once instead of waiting for a settle.
                if((pickupLatitude==0 || pickupLongitude==0) && !isLocationFromSearchDialog){
                    getAddress(googleMap.getCameraPosition().target);
                }
                break;
            // Tapping the collapsed drop-off row makes drop-off the active side. No immediate
            // lookup is made, so an empty drop-off is filled by the first settle after the
            // suppression window.
            case R.id.layout_drop_up_below:
            case R.id.textView_drop_address_below:
                linearPickup.setVisibility(View.GONE);
                linearDropup.setVisibility(View.VISIBLE);
                typeOfAddressToProceed=2;
                lasttime = System.currentTimeMillis();
                if (lasttime > 1000)
                    lasttime = lasttime - 1000;
                updateDropoffPin(0);
                checkLocationRestrictionVisibility();
                checkLocationVisibility(dropoffLatitude, dropoffLongitude);
                break;
            case R.id.relative_toolbarleft:
                homeActivity.openDrawer();
                break;
            case R.id.relative_toolbarright:
                homeActivity.changeFragmentFromMenu(new NotificationsFragment(), (byte) 11);
                break;
            // A favourite needs both shown text and non-zero coordinates; otherwise the
            // pickup-point error is shown.
            case R.id.relative_favourite_address:
                if((Validation.isStringNullOrBlank(etPickupLocation.getText().toString())) ||(pickupLatitude==0 && pickupLongitude==0)){
                    ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_pickup_point));
                }else{
                    showFavouriteDialog();
                }
                break;
            // The same rule as the pickup favourite, checked against the drop-off text and
            // coordinates.
            case R.id.relative_favourite_address_drop:
                if((Validation.isStringNullOrBlank(etDropupLocation.getText().toString())) ||(dropoffLatitude==0 && dropoffLongitude==0)){
                    ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_dropoff_point));
                }else{
                    showFavouriteDialog();
                }
                break;
            // Both fields open the same dialog, which edits the side held in
            // typeOfAddressToProceed.
            case R.id.et_drop_up_location:
                openLocationSearchDialog();
                break;
            case R.id.et_pickuplocation:
               openLocationSearchDialog();
                break;
            default:
                break;
        }
    }


    /**
     * Clears the pickup text, state, pin and star. It then re-runs the restriction check so a
     * panel raised by the old pickup can close. The pin is hidden even if it was showing the
     * drop-off.
     */
    public void resetPickupAddress(){
        try {
            etPickupLocation.setText("");
            tvDropAddressAbove.setText("");
            tempPickupCountryCode="";
            tempPickupCountryName="";
            pickup_post_code="";
            pickupAddress="";
            pickupLatitude=0;
            pickupLongitude=0;
            imageviewPin.setVisibility(View.GONE);
            ivFavouritePick.setImageResource(R.mipmap.not_rated);
            checkLocationRestrictionVisibility();
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Drop-off counterpart of resetPickupAddress; it also keeps the star tinted as the other
     * drop-off star updates do.
     */
    public void resetDropoffAddress(){
        try {
            etDropupLocation.setText("");
            tvDropAddressBelow.setText("");
            tempDropoffCountryCode="";
            tempDropoffCountryName="";
            dropoff_post_code="";
            dropoffAddress="";
            dropoffLatitude=0;
            dropoffLongitude=0;
            imageviewPin.setVisibility(View.GONE);
            ivFavouriteDrop.setImageResource(R.mipmap.not_rated);
            ivFavouriteDrop.setColorFilter(ResourceUtils.getColor(R.color.blue_light));
            checkLocationRestrictionVisibility();
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Shows the orange pin when both pickup coordinates are non-zero, and with show == 0 also
     * animates the camera there at zoom 14. A zero in either coordinate hides the pin, so a point
     * exactly on the equator or the prime meridian counts as unset.
     */
    public void updatePickupPin(int show){
        try {
            if(pickupLatitude!=0 && pickupLongitude!=0) {
                imageviewPin.setVisibility(View.VISIBLE);
                imageviewPin.setImageResource(R.mipmap.pin_orange_a);
                if(show==0)
                    showCurrentLocation(pickupLatitude,pickupLongitude);
            }else{
                imageviewPin.setVisibility(View.GONE);
            }
        }catch (Exception e){ExceptionHandler.printStackTrace(e);}
    }
    /**
     * Does nothing while a tracked ride id is stored or while the restriction panel is up. Then
     * the pickup text and drop-off text are required, in that order, each with its own error. Only
     * then is the confirmation screen opened with both points, the category and each side's
     * country and post code.
     */
    public void requestConfirm(CategoryBean categoryBean) {
        if(!Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())){
            return;
        }
        if(checkLocationRestrictionVisibility()){
            return;
        }
        try {
            this.categoryBean=categoryBean;
            if (Validation.isStringNullOrBlank(etPickupLocation.getText().toString())) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_pickup_point));
            } else if (Validation.isStringNullOrBlank(etDropupLocation.getText().toString())) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_dropoff_point));
            } else {
                Intent intent = new Intent(getActivity(), ConfirmBookingActivity.class);
                // Extra keys, including the spelling pickupAddrerss, have to match the keys the
                // receiving activity reads.
                intent.putExtra("pickupAddrerss", etPickupLocation.getText().toString());
                intent.putExtra("dropoffAddress", etDropupLocation.getText().toString());
                intent.putExtra("pickLatitude", pickupLatitude);
                intent.putExtra("pickLongitude", pickupLongitude);
                intent.putExtra("dropLatitude", dropoffLatitude);
                intent.putExtra("dropLongitude", dropoffLongitude);
                // Concatenating with "" turns a null value into the text "null" rather than an
                // absent extra.
                intent.putExtra("category_id", "" + categoryBean.getId());
                intent.putExtra("category_name", "" + categoryBean.getName());
                intent.putExtra("category_icon", "" + categoryBean.getIcon());
                intent.putExtra("category_capacity", "" + categoryBean.getCapacity());
                intent.putExtra("pickup_post_code", "" + pickup_post_code);
                intent.putExtra("dropoff_post_code", "" + dropoff_post_code);
                intent.putExtra("pickupCountryName", "" + tempPickupCountryName);
                intent.putExtra("dropoffCountryName", "" + tempDropoffCountryName);
                intent.putExtra("pickupCountryCode", "" + tempPickupCountryCode);
                intent.putExtra("dropoffCountryCode", "" + tempDropoffCountryCode);
                startActivity(intent);
                // The slide animation has to be set right after startActivity to apply to this
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Posted to the UI thread because it can be reached from network callbacks. The first saved
     * favourite whose non-blank address equals pickupAddress, ignoring case, gives the filled star
     * and returns early. No match, or an exception such as a null pickupAddress, falls through to
     * the empty star.
     */
    public void updateFavouritePickupImage(){
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<FavouriteBean> otherPlaceList = SharedPreferenceManager.getInstance().getFavouriteList();
                        for (int i = 0; i < otherPlaceList.size(); i++) {
                            FavouriteBean favouriteBean = otherPlaceList.get(i);
                            if (favouriteBean != null && !Validation.isStringNullOrBlank(favouriteBean.getPlaceAddress()) &&
                                    pickupAddress.equalsIgnoreCase(favouriteBean.getPlaceAddress())) {
                                ivFavouritePick.setImageResource(R.mipmap.rated);
                                return;
                            }
                        }
                    }catch (Exception e){ ExceptionHandler.printStackTrace(e);}
                    ivFavouritePick.setImageResource(R.mipmap.not_rated);
                }
            });
        }catch (Exception e){ExceptionHandler.printStackTrace(e);}
    }

    /**
     * Same matching as updateFavouritePickupImage against dropoffAddress; both outcomes also
     * reapply the light blue tint.
     */
    public void updateFavouriteDropoffImage(){
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<FavouriteBean> otherPlaceList = SharedPreferenceManager.getInstance().getFavouriteList();
                        for (int i = 0; i < otherPlaceList.size(); i++) {
                            FavouriteBean favouriteBean = otherPlaceList.get(i);
                            if (favouriteBean != null && !Validation.isStringNullOrBlank(favouriteBean.getPlaceAddress()) &&
                                    dropoffAddress.equalsIgnoreCase(favouriteBean.getPlaceAddress())) {
                                ivFavouriteDrop.setImageResource(R.mipmap.rated);
                                ivFavouriteDrop.setColorFilter(ResourceUtils.getColor(R.color.blue_light));
                                return;
                            }
                        }
                    }catch (Exception e){ ExceptionHandler.printStackTrace(e);}
                    ivFavouriteDrop.setImageResource(R.mipmap.not_rated);
                    ivFavouriteDrop.setColorFilter(ResourceUtils.getColor(R.color.blue_light));
                }
            });
        }catch (Exception e){ExceptionHandler.printStackTrace(e);}
    }
    /**
     * Shows the blue pin when both drop-off coordinates are non-zero, and with show == 0 also
     * animates the camera there; otherwise the pin is hidden.
     */
    public void updateDropoffPin(int show){
        try {
            if(dropoffLatitude!=0 && dropoffLongitude!=0) {
                imageviewPin.setVisibility(View.VISIBLE);
                imageviewPin.setImageResource(R.mipmap.pin_blue_b);
                if(show==0)
                    showCurrentLocation(dropoffLatitude,dropoffLongitude);
            }else{
                imageviewPin.setVisibility(View.GONE);
            }
        }catch (Exception e){ExceptionHandler.printStackTrace(e);}
    }

    /**
     * The category slider is offered only while no tracked ride id is stored.
     */
    public void checkAndRefresh() {
        if(Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId())){
            showSelection();
        }else {
            hideSelection();
        }
    }

    /**
     * On each start: refreshes the slider, fetches the notification count (throttled), requests
     * location permission, registers with the activity, and acts on a pending tracking refresh.
     */
    @Override
    public void onStart() {
        super.onStart();
        checkAndRefresh();
        setNotificationHandler();
        try {
            if (isBookingRequested) {
                isBookingRequested = false;
            }
            // When the permission is granted, invokedWhenPermissionGranted connects the tracker
            // and builds the map again.
            checkRequiredPermission(Constant.LOCATION_PERMISSION, -1);
            homeActivity.setCurrentOpenedFragment(this);
            if (isTrackingAvailable) {
                isTrackingAvailable = false;
                // The static flag is cleared here so a return from a running ride triggers only
                // one refresh.
                if (homeActivity.isRideAvailbale||RequestingDriverActivity.isBackFromRunningRide) {
                    RequestingDriverActivity.isBackFromRunningRide = false;
                    doRefresh();
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * After permission is granted, starts location updates and calls setupMap again. That ends in
     * another onGoogleMapReady, which reinstalls the map listeners and restarts the driver timer.
     */
    @Override
    protected void invokedWhenPermissionGranted(int requestCode, String... permission) {
        super.invokedWhenPermissionGranted(requestCode,permission);
        LocationTracker.getInstance(getActivity()).connectToLocation();
        refreshLocation();
    }

    /**
     * Setup the map, if needed.
     */
    private void setupMap() {
        try {
            touchableMapFragment =
                    (TouchableMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            // Without a map in the child manager, a new one is added through getFragmentManager;
            // an existing one only gets a transparent background.
            if (touchableMapFragment == null) {
                FragmentTransaction fragTransaction = getFragmentManager()
                        .beginTransaction();
                touchableMapFragment = (TouchableMapFragment) SupportMapFragment
                        .newInstance();
                fragTransaction.replace(R.id.map, touchableMapFragment).commit();
            } else {
                touchableMapFragment.getView().setBackgroundResource(
                        android.R.color.transparent);
            }
            if (touchableMapFragment != null) {
                // Each call registers one more callback, so every setupMap call leads to one
                // onGoogleMapReady.
                touchableMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        onGoogleMapReady(map);
                    }
                });
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Configures the map, centres it, and installs the settle, tap and my-location listeners. It
     * then redisplays any addresses already held in the static fields and starts driver polling.
     */
    public void onGoogleMapReady(GoogleMap map) {
        try {
            googleMap = map;
            // Zoom gestures are off, so zoom changes come only from code: 14 through
            // showCurrentLocation, or 12 or 14 from the location button.
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Clearing happens before the driver timer starts, so driver markers added later are
            // not wiped here.
            googleMap.clear();
            tempLatitude = SharedPreferenceManager.getInstance().getUserDeviceLattitude();
            tempLongitude = SharedPreferenceManager.getInstance().getUserDeviceLongitude();
            // The stored device position is used only when both coordinates are non-zero;
            // otherwise the first my-location fix below moves the camera. A stored pickup keeps
            // the camera on it, so the settle does not replace it with the device position.
            if(!(tempLatitude==0) && !(tempLongitude==0)) {
                if (pickupLatitude != 0 && pickupLongitude != 0)
                    showCurrentLocation(pickupLatitude, pickupLongitude);
                else
                    showCurrentLocation(tempLatitude,tempLongitude);
            }
            // The listener object is not stored; the callbacks below run as the customer touches
            // and releases the map.
            new MapStateListener(googleMap, touchableMapFragment, homeActivity) {
                @Override
                public void onMapTouched() {
                }

                // On release the location button is shown or hidden by the distance between the
                // device and the new camera centre.
                @Override
                public void onMapReleased() {
                    checkLocationVisibility(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);

                }

                @Override
                public void onMapUnsettled() {

                    Logger.e("Map unsettled", "");
                }

                @Override
                public void onMapSettled() {
                    // Geocodes the settled centre only when no search dialog is open and more than
                    // 4000 ms have passed since lasttime. Resetting lasttime to 0 afterwards lets
                    // the next settle geocode at once. Example: lasttime 0 always passes.
                    if(!isLocationFromSearchDialog && Math.abs(System.currentTimeMillis()-lasttime)>4000) {
                        final LatLng latLng = googleMap.getCameraPosition().target;
                        Logger.i("latLng", "latLng== " + latLng);
                        getAddress(latLng);
                        lasttime = 0;
                    }
                }

            };
            // Tapping the map dismisses the keyboard.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    KeyboardUtils.hideKeyboard(etPickupLocation);
                }
            });
            try {
                final SharedPreferenceManager shpfmanManager = SharedPreferenceManager.getInstance();
                googleMap
                        .setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                            @Override
                            public void onMyLocationChange(Location location) {
                                try {
                                    if (location != null) {
                                        // Only the first fix is used, and only when no device
                                        // position was known. It is stored in preferences, so
                                        // later starts centre on it at once.
                                        if(tempLatitude==0 && tempLongitude==0) {
                                            showCurrentLocation(location.getLatitude(), location.getLongitude());
                                            tempLatitude=location.getLatitude();
                                            tempLongitude=location.getLongitude();
                                            shpfmanManager.updateDeviceLatitude(location.getLatitude());
                                            shpfmanManager.updateDeviceLongitude(location.getLongitude());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        // Addresses already in the static fields are redisplayed. The pickup pin appears without a
        // camera move, because the camera was aimed above. Only the drop-off text is restored, not
        // its pin.
        if (!Validation.isStringNullOrBlank(pickupAddress)) {
            updatePickupPin(1);
            checkLocationRestrictionVisibility();
            updatePickupLocationText(pickupAddress);
        }
        if (!Validation.isStringNullOrBlank(dropoffAddress)) {
            updateDropLocationText(dropoffAddress);
        }
        // The button stays hidden until a release far from the device position shows it.
        ivCurrentLocation.setVisibility(View.GONE);
        // Driver polling starts only here, because DriverInformation needs the map that has just
        // been assigned.
        updateDriverTimer();
    }

    /**
     * Rebuilds the map through setupMap, logging any failure.
     */
    public void refreshLocation() {
        try {
            setupMap();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Measures the distance from the stored device position to the given point, in the units
     * MapAndPlaceUtils.distanceNoFormat returns. Above 1.2 the location button is shown unless the
     * full view is open; otherwise it is hidden. Example: 2.0 shows the button, 0.5 hides it.
     */
    public void checkLocationVisibility(double latitude, double longitude){
        try {
            double differnce = MapAndPlaceUtils.distanceNoFormat(new LatLng(SharedPreferenceManager.getInstance().getUserDeviceLattitude(), SharedPreferenceManager.getInstance().getUserDeviceLongitude()),
                    new LatLng(latitude, longitude));
            Log.e("difference", differnce + "");
            if (differnce > 1.2){
                if(!isFullviewOpened) {
                    ivCurrentLocation.setVisibility(View.VISIBLE);
                }
            }else {
                ivCurrentLocation.setVisibility(View.GONE);
            }

        }catch (Exception e) {ExceptionHandler.printStackTrace(e);}
    }
    /**
     * Reverse-geocodes latLng with the platform Geocoder off the main thread. The result goes to
     * the side that typeOfAddressToProceed names when the lookup starts, even if the customer
     * switches sides before it arrives.
     */
    public void getAddress(final LatLng latLng) {
        try {
            // Stays true until a result is applied, which after a fallback happens only when
            // getAddressFromLatLong finishes.
            isAddressRefresshing=true;
            final int side = typeOfAddressToProceed;
            new AsyncTask<Void, Void, String>() {
                // Written in doInBackground and read in onPostExecute; AsyncTask makes the
                // background writes visible to the main thread.
                String tempCountryCode="",tempCountryName="",tempPostCode="";
                @Override
                protected String doInBackground(Void... voids) {
                    List<Address> addresses = new ArrayList<>();
                    try {
                        // At most one result is requested, in the device's default locale. An
                        // IOException leaves the list empty and the method returns an empty
                        // string.
                        final Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
                        try {
                            addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);
                        } catch (IOException e) {
                            Logger.e("HomeFragment", "Exception 2 " + e);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared first so no values from an earlier step leak into an empty result.
                    String addressTemp="";tempCountryCode="";tempCountryName="";tempPostCode="";
                    if (addresses != null && !addresses.isEmpty())
                        try {
                            Address returnedAddress = addresses.get(0);
                            tempCountryCode = returnedAddress.getCountryCode();
                            tempCountryName = returnedAddress.getCountryName();
                            tempPostCode = returnedAddress.getPostalCode();
                            if (Validation.isStringNullOrBlank(addressTemp) && returnedAddress != null) {
                                StringBuilder strReturnedAddress = new StringBuilder();
                                // All address lines are joined with a trailing space each, e.g.
                                // "12 Main St" and "Springfield" give "12 Main St Springfield ",
                                // trailing space included.
                                for (int m = 0; m <= returnedAddress.getMaxAddressLineIndex(); m++) {
                                    strReturnedAddress.append(returnedAddress.getAddressLine(m) + " ");
                                }
                                addressTemp = strReturnedAddress.toString();
                                try {
                                    // If the join produced nothing, the first address line is used
                                    // instead.
                                    if (addressTemp == null || addressTemp.equalsIgnoreCase(""))
                                        addressTemp = returnedAddress.getAddressLine(0).toString();
                                } catch (Exception e) {
                                    ExceptionHandler.printStackTrace(e);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    return addressTemp;
                }

                @Override
                protected void onPostExecute(String addressTemp) {
                    super.onPostExecute(addressTemp);
                    Logger.i("addressTemp", "addressTemp== " + addressTemp);
                    Logger.i(TAG, "SEARCH_COUNTRY_LOCAL == "+tempCountryCode+"  "+tempCountryName+"  "+tempPostCode+"  "+addressTemp);
                    // With an empty result the old pickup text stays, the new coordinates are
                    // stored, and the web lookup fills the address. With a result, every pickup
                    // field is set, the pin is shown without moving the camera, and the
                    // restriction panel and text are updated.
                    if (side == 1) {
                        if(Validation.isStringNullOrBlank(addressTemp)){
                            updatePickupLocationText(pickupAddress);
                            pickupLatitude = latLng.latitude;
                            pickupLongitude = latLng.longitude;
                            getAddressFromLatLong(""+pickupLatitude, ""+pickupLongitude, side);
                        }else {
                            pickupAddress = addressTemp;
                            pickupLatitude = latLng.latitude;
                            pickupLongitude = latLng.longitude;
                            tempPickupCountryCode = tempCountryCode;
                            tempPickupCountryName = tempCountryName;
                            pickup_post_code=tempPostCode;
                            updatePickupPin(1);
                            checkLocationRestrictionVisibility();
                            updatePickupLocationText(pickupAddress);
                            isAddressRefresshing=false;
                        }
                    }else if(side == 2){
                        // Drop-off counterpart of the pickup branch: the web fallback on an empty
                        // result, otherwise a direct update of every drop-off field.
                        if(Validation.isStringNullOrBlank(addressTemp)){
                            updateDropLocationText(dropoffAddress);
                            dropoffLatitude = latLng.latitude;
                            dropoffLongitude = latLng.longitude;
                            getAddressFromLatLong(""+dropoffLatitude, ""+dropoffLongitude, side);
                        }else {

                            dropoffAddress = addressTemp;
                            dropoffLatitude = latLng.latitude;
                            dropoffLongitude = latLng.longitude;
                            tempDropoffCountryCode = tempCountryCode;
                            tempDropoffCountryName = tempCountryName;
                            dropoff_post_code=tempPostCode;
                            updateDropoffPin(1);
                            checkLocationRestrictionVisibility();
                            updateDropLocationText(dropoffAddress);
                            isAddressRefresshing=false;
                        }
                    }
                }
            }.execute();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Animates to the point at zoom 14. Before the map is ready googleMap is null; the exception
     * is caught and nothing moves.
     */
    public void showCurrentLocation(double lat, double lng) {
        try {
            LatLng latLng = new LatLng(lat, lng);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 14);
            googleMap.animateCamera(update);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Bottom dialog offering Home, Work, a custom name, or Cancel for the active side's address.
     * Home and Work save at once through SaveAddressApi and store the result locally with type "1"
     * or "2". The custom option opens showCustomPlaceNameDialog, which uses type "4".
     * openLocationSearchDialog later sorts favourites into buckets by these same types.
     */
    public void showFavouriteDialog() {
        try {
            final Dialog bottomDialog = new Dialog(getActivity());
            bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bottomDialog.setCancelable(true);
            bottomDialog.setCanceledOnTouchOutside(true);
            bottomDialog.setContentView(R.layout.dialog_view_add_favourite_address_bottom);
            bottomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            bottomDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomDialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow;
            TextView tvHome = (TextView) bottomDialog.findViewById(R.id.tv_add_home);
            TextView tvWork = (TextView) bottomDialog.findViewById(R.id.tv_add_work);
            TextView tvOther = (TextView) bottomDialog.findViewById(R.id.tv_add_placename);
            TextView tvCancel = (TextView) bottomDialog.findViewById(R.id.tv_cancel);
            tvHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final HashMap<String, String> params = new HashMap<>();
                    String addressTemp ="";
                    if (typeOfAddressToProceed == 1) {
                         addressTemp = pickupAddress;
                        params.put("name", "Home");
                        params.put("address", pickupAddress);
                        params.put("latitude", "" + pickupLatitude);
                        params.put("longitude", "" + pickupLongitude);
                        // The country is sent only when known, while country_code and post_code
                        // are always put and may hold null, which HashMap accepts.
                        if(!Validation.isStringNullOrBlank(tempPickupCountryName))
                            params.put("country", "" + tempPickupCountryName);
                        params.put("country_code", tempPickupCountryCode);
                        params.put("post_code", pickup_post_code);

                    } else {
                        addressTemp = dropoffAddress;
                        params.put("name", "Home");
                        params.put("address", dropoffAddress);
                        params.put("latitude", "" + dropoffLatitude);
                        params.put("longitude", "" + dropoffLongitude);
                        if(!Validation.isStringNullOrBlank(tempDropoffCountryName))
                            params.put("country", "" + tempDropoffCountryName);
                        params.put("country_code", tempDropoffCountryCode);
                        params.put("post_code", dropoff_post_code);
                    }
                    KeyboardUtils.hideKeyboard(getActivity());
                    // The network check comes before the address check, so offline users see the
                    // connection dialog even with an empty address.
                    if (!Validation.isNetworkConnected()) {
                        ErrorUtils.showNetworkConnectedErrorDialog(getActivity());
                    } else {
                        ErrorUtils.hideNetworkConnectedErrorDialog();
                        if (Validation.isStringNullOrBlank(addressTemp)) {
                            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_enter_address));
                        } else {
                            showLoader();
                            SaveAddressApi saveAddressApi = new SaveAddressApi();
                            // Country name and code are also handed to the API object directly,
                            // besides the params map.
                            if(typeOfAddressToProceed == 1){
                                saveAddressApi.saveCountryName(tempPickupCountryName);
                                saveAddressApi.saveCountryCode(tempPickupCountryCode);
                            }else{
                                saveAddressApi.saveCountryName(tempDropoffCountryName);
                                saveAddressApi.saveCountryCode(tempDropoffCountryCode);
                            }
                            saveAddressApi.callSaveAddressApi(SharedPreferenceManager.getInstance().getUserAccessToken(),
                                    params, new ApiResponseListener() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            // The dialog is dismissed and the loader hidden before
                                            // the result is handled, so a failing cast below still
                                            // leaves the screen usable.
                                            bottomDialog.dismiss();
                                            hideLoader();
                                            try {
                                                FavouriteBean favouriteBean = (FavouriteBean) object;
                                                // Type "1" places this favourite in the home list of
                                                // the search dialog.
                                                favouriteBean.setType("1");
                                                SharedPreferenceManager.getInstance().saveFavouriteItemToList(favouriteBean);
                                                if (typeOfAddressToProceed == 1) {
                                                    updateFavouritePickupImage();
                                                } else {
                                                    updateFavouriteDropoffImage();
                                                }
                                            } catch (Exception e) {
                                                ExceptionHandler.printStackTrace(e);
                                            }
                                        }

                                        @Override
                                        public void onFaillure(String errorMsg) {
                                            hideLoader();
                                            ErrorUtils.showApiResponseOnError(getActivity(), errorMsg);
                                        }

                                        @Override
                                        public void onFaillure403(String errorMsg) {
                                            hideLoader();
                                            ErrorUtils.showApiResponseOnErrorFor403(getActivity(), errorMsg);
                                        }
                                    });
                        }
                    }
                }
            });
            // Same flow as the Home option, with name "Work" and stored type "2". Here the whole
            // handler is wrapped in a try.
            tvWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        final HashMap<String, String> params = new HashMap<>();
                        String addressTemp ="";
                        if (typeOfAddressToProceed == 1) {
                            addressTemp = pickupAddress;
                            params.put("name", "Work");
                            params.put("address", pickupAddress);
                            params.put("latitude", "" + pickupLatitude);
                            params.put("longitude", "" + pickupLongitude);
                            if(!Validation.isStringNullOrBlank(tempPickupCountryName))
                                params.put("country", "" + tempPickupCountryName);
                            params.put("country_code", tempPickupCountryCode);
                            params.put("post_code", pickup_post_code);
                        } else {
                            addressTemp = dropoffAddress;
                            params.put("name", "Work");
                            params.put("address", dropoffAddress);
                            params.put("latitude", "" + dropoffLatitude);
                            params.put("longitude", "" + dropoffLongitude);
                            if(!Validation.isStringNullOrBlank(tempDropoffCountryName))
                                params.put("country", "" + tempDropoffCountryName);
                            params.put("country_code", tempDropoffCountryCode);
                            params.put("post_code", dropoff_post_code);
                        }
                        KeyboardUtils.hideKeyboard(getActivity());
                        if (!Validation.isNetworkConnected()) {
                            ErrorUtils.showNetworkConnectedErrorDialog(getActivity());
                        } else {
                            ErrorUtils.hideNetworkConnectedErrorDialog();
                            if (Validation.isStringNullOrBlank(addressTemp)) {
                                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_enter_address));
                            } else {
                                showLoader();
                                final SaveAddressApi saveAddressApi = new SaveAddressApi();
                                if(typeOfAddressToProceed == 1){
                                    saveAddressApi.saveCountryName(tempPickupCountryName);
                                    saveAddressApi.saveCountryCode(tempPickupCountryCode);
                                }else{
                                    saveAddressApi.saveCountryName(tempDropoffCountryName);
                                    saveAddressApi.saveCountryCode(tempDropoffCountryCode);
                                }
                                saveAddressApi.callSaveAddressApi(SharedPreferenceManager.getInstance().getUserAccessToken(),
                                        params,new ApiResponseListener() {
                                            @Override
                                            public void onSuccess(Object object) {
                                                bottomDialog.dismiss();
                                                hideLoader();
                                                try {
                                                    FavouriteBean favouriteBean = (FavouriteBean) object;
                                                    favouriteBean.setType("2");
                                                    SharedPreferenceManager.getInstance().saveFavouriteItemToList(favouriteBean);
                                                    if (typeOfAddressToProceed == 1) {
                                                        updateFavouritePickupImage();
                                                    } else {
                                                        updateFavouriteDropoffImage();
                                                    }

                                                } catch (Exception e) {
                                                    ExceptionHandler.printStackTrace(e);
                                                }
                                            }

                                            @Override
                                            public void onFaillure(String errorMsg) {
                                                hideLoader();
                                                ErrorUtils.showApiResponseOnError(getActivity(), errorMsg);
                                            }

                                            @Override
                                            public void onFaillure403(String errorMsg) {
                                                hideLoader();
                                                ErrorUtils.showApiResponseOnErrorFor403(getActivity(), errorMsg);
                                            }

                                        });
                            }
                        }
                    }catch (Exception e){ExceptionHandler.printStackTrace(e);}
                }
            });
            // Hands over to the custom-name dialog, which saves with the entered name.
            tvOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomDialog.dismiss();
                    showCustomPlaceNameDialog();
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomDialog.dismiss();
                }
            });
            bottomDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the category; requestConfirm receives its category as an argument instead.
     */
    public void selectCategory(CategoryBean selectedCategoryBean) {
        this.selectedCategoryBean=selectedCategoryBean;
    }

    /**
     * Asks for a place name, which is trimmed and must not be blank, and saves the active side's
     * address under it. It follows the same request and result flow as the Home option, storing
     * type "4".
     */
    public void showCustomPlaceNameDialog() {
        final Dialog bottomDialog = new Dialog(getActivity());
        bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.setContentView(R.layout.dialog_view_add_place_name);
        bottomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvAdd = (TextView) bottomDialog.findViewById(R.id.tv_add);
        TextView tvCancel = (TextView) bottomDialog.findViewById(R.id.tv_cancel);
        final EditText et_placename = (EditText) bottomDialog.findViewById(R.id.et_placename);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String placeName = et_placename.getText().toString().trim();
                if (Validation.isStringNullOrBlank(placeName)) {
                    ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_enter_placename));
                    return;
                }
                final HashMap<String, String> params = new HashMap<>();
                String addressTemp ="";
                if (typeOfAddressToProceed == 1) {
                    addressTemp = pickupAddress;
                    params.put("name", "" + placeName);
                    params.put("address", pickupAddress);
                    params.put("latitude", "" + pickupLatitude);
                    params.put("longitude", "" + pickupLongitude);
                    if(!Validation.isStringNullOrBlank(tempPickupCountryName))
                        params.put("country", "" + tempPickupCountryName);
                    params.put("country_code", tempPickupCountryCode);
                    params.put("post_code", pickup_post_code);
                } else {
                    addressTemp = dropoffAddress;
                    params.put("name", "" + placeName);
                    params.put("address", dropoffAddress);
                    params.put("latitude", "" + dropoffLatitude);
                    params.put("longitude", "" + dropoffLongitude);
                    if(!Validation.isStringNullOrBlank(tempDropoffCountryName))
                        params.put("country", "" + tempDropoffCountryName);
                    params.put("country_code", tempDropoffCountryCode);
                    params.put("post_code", dropoff_post_code);
                }
                KeyboardUtils.hideKeyboard(getActivity());
                if (!Validation.isNetworkConnected()) {
                    ErrorUtils.showNetworkConnectedErrorDialog(getActivity());
                } else {
                    ErrorUtils.hideNetworkConnectedErrorDialog();
                    if (Validation.isStringNullOrBlank(placeName)) {
                        ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_enter_placename));
                    } else if (Validation.isStringNullOrBlank(addressTemp)) {
                        ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_enter_address));
                    } else {
                        showLoader();
                        final SaveAddressApi saveAddressApi = new SaveAddressApi();
                        if(typeOfAddressToProceed == 1){
                            saveAddressApi.saveCountryName(tempPickupCountryName);
                            saveAddressApi.saveCountryCode(tempPickupCountryCode);
                        }else{
                            saveAddressApi.saveCountryName(tempDropoffCountryName);
                            saveAddressApi.saveCountryCode(tempDropoffCountryCode);
                        }
                        saveAddressApi.callSaveAddressApi(SharedPreferenceManager.getInstance().getUserAccessToken(),
                                params,new ApiResponseListener() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        bottomDialog.dismiss();
                                        hideLoader();
                                        try {
                                            FavouriteBean favouriteBean = (FavouriteBean) object;
                                            // Type "4" places this favourite in the other list of
                                            // the search dialog.
                                            favouriteBean.setType("4");
                                            SharedPreferenceManager.getInstance().saveFavouriteItemToList(favouriteBean);
                                            if (typeOfAddressToProceed == 1) {
                                                updateFavouritePickupImage();
                                            } else {
                                                updateFavouriteDropoffImage();
                                            }

                                        } catch (Exception e) {
                                            ExceptionHandler.printStackTrace(e);
                                        }
                                    }

                                    @Override
                                    public void onFaillure(String errorMsg) {
                                        hideLoader();
                                        ErrorUtils.showApiResponseOnError(getActivity(), errorMsg);
                                    }

                                    @Override
                                    public void onFaillure403(String errorMsg) {
                                        hideLoader();
                                        ErrorUtils.showApiResponseOnErrorFor403(getActivity(), errorMsg);
                                    }

                                });
                    }
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the polling timer first so its task no longer calls findNearbyDrivers once the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        cancelUpdateDriverTimer();
        super.onDestroy();
    }

    /**
     * Opens the search dialog for the active side. While it is open, settle geocoding is paused
     * and the suppression window is cleared. The dialog gets the current place and the saved
     * favourites, split into home, work and other lists. A picked place becomes that side's
     * address and moves the camera. A dismissal with a blank address clears that side.
     */
    public void openLocationSearchDialog() {
        try {
            lasttime = 0;
            isLocationFromSearchDialog = true;
            String dialogTitle = "";
            Place currentPlace = null;
            if (typeOfAddressToProceed == 1) {
                dialogTitle = ResourceUtils.getString(R.string.enter_pickup_location);
                currentPlace = new Place();
                currentPlace.setFormattendAddress(pickupAddress);
                currentPlace.setLat(pickupLatitude);
                currentPlace.setLonge(pickupLongitude);
                currentPlace.setType("3");
                currentPlace.setCountryName(""+tempPickupCountryName);
                currentPlace.setCountryCode(""+tempPickupCountryCode);
                currentPlace.setPost_code(pickup_post_code);
                try {
                    // The name is the second comma-separated part of the address. Example: "12
                    // Main St, Springfield, IL" gives " Springfield", leading space kept. An
                    // address without a comma throws, and the name stays unset.
                    currentPlace.setName(currentPlace.getFormattendAddress().split(",")[1]);
                }catch (Exception e){ExceptionHandler.printStackTrace(e);}
            } else if (typeOfAddressToProceed == 2) {
                dialogTitle = ResourceUtils.getString(R.string.enter_drop_location);
                currentPlace = new Place();
                currentPlace.setFormattendAddress(dropoffAddress);
                currentPlace.setLat(dropoffLatitude);
                currentPlace.setLonge(dropoffLongitude);
                currentPlace.setType("3");
                currentPlace.setCountryName(""+tempDropoffCountryName);
                currentPlace.setCountryCode(""+tempDropoffCountryCode);
                currentPlace.setPost_code(dropoff_post_code);
                try {
                    currentPlace.setName(currentPlace.getFormattendAddress().split(",")[1]);
                }catch (Exception e){ExceptionHandler.printStackTrace(e);}
            }
            LocationSearchDialogFragment locationSearchDialogFragment = new LocationSearchDialogFragment(typeOfAddressToProceed, dialogTitle);
            try {
                ArrayList<FavouriteBean> favouriteList = SharedPreferenceManager.getInstance().getFavouriteList();
                if(favouriteList!=null && !favouriteList.isEmpty() ){
                    ArrayList<Place> homeList = new ArrayList<Place>();
                    ArrayList<Place> workList = new ArrayList<Place>();
                    ArrayList<Place> otherList = new ArrayList<Place>();
                    for (int i = 0; i < favouriteList.size(); i++) {
                        FavouriteBean favouriteBean = favouriteList.get(i);
                        if (favouriteBean != null && !Validation.isStringNullOrBlank(favouriteBean.getPlaceAddress())) {
                            Place place = new Place();
                            place.setId(favouriteBean.getId());
                            place.setFormattendAddress(favouriteBean.getPlaceAddress());
                            // A favourite with a malformed latitude or longitude throws here. The
                            // outer catch then skips every list, so the dialog opens without
                            // favourites.
                            place.setLat(Double.parseDouble(favouriteBean.getLatitude()));
                            place.setLonge(Double.parseDouble(favouriteBean.getLongitude()));
                            place.setType(favouriteBean.getType());
                            place.setName(favouriteBean.getPlaceName());
                            place.setCountryName(favouriteBean.getmCountryName());
                            place.setCountryCode(favouriteBean.getmCountryCode());
                            place.setPost_code(favouriteBean.getPost_code());
                            try {
                                // The short address keeps the first two comma parts: "12 Main St,
                                // Springfield, IL" gives "12 Main St, Springfield".
                                String locantion[] = place.getFormattendAddress().split(",");
                                String shortAddaddress = "" + locantion[0];
                                if (locantion != null && locantion.length > 1)
                                    shortAddaddress = shortAddaddress + "," + locantion[1];
                                place.setShortAddress(shortAddaddress);
                            } catch (Exception e) {ExceptionHandler.printStackTrace(e);}
                            // Type "1" goes to home, "2" to work, and "4" or any other value to
                            // other.
                            if(favouriteBean.getType().equalsIgnoreCase("1")){
                                homeList.add(place);
                            }else if(favouriteBean.getType().equalsIgnoreCase("2")){
                                workList.add(place);
                            }else if(favouriteBean.getType().equalsIgnoreCase("4")){
                                otherList.add(place);
                            }else{
                                otherList.add(place);
                            }
                        }
                    }
                    locationSearchDialogFragment.setHomePlaceList(homeList);
                    locationSearchDialogFragment.setWorkPlaceList(workList);
                    locationSearchDialogFragment.setOtherPlaceList(otherList);
                }
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
            locationSearchDialogFragment.setCurrentPlace(currentPlace);
            locationSearchDialogFragment.setListener(new LocationSearchDialogFragment.LocationSearchDialogListener() {
                @Override
                public void onCretaeDialog() {

                }

                @Override
                public void onGetPlace(Place place) {
                    try {
                        Log.i("HomeFragmentPlace",""+place.getLat()+"  "+place.getLonge());
                        // A place at 0,0 is treated as no selection and ignored.
                        if(place.getLat()==0 && place.getLonge()==0){

                        }else {
                            if (typeOfAddressToProceed == 1) {
                                pickupAddress = place.getFormattendAddress();
                                pickupLatitude = place.getLat();
                                pickupLongitude = place.getLonge();
                                tempPickupCountryCode = place.getmCountryCode();
                                tempPickupCountryName = place.getmCountryName();
                                pickup_post_code = place.getPost_code();
                                updatePickupPin(0);
                                // Marks the camera move from updatePickupPin(0) as made by code,
                                // so its settle within 4000 ms does not geocode over the chosen
                                // place.
                                lasttime = System.currentTimeMillis();
                                isLocationFromSearchDialog = false;
                                checkLocationRestrictionVisibility();
                                updatePickupLocationText(pickupAddress);

                                checkLocationVisibility(pickupLatitude, pickupLongitude);
                            } else if (typeOfAddressToProceed == 2) {
                                dropoffAddress = place.getFormattendAddress();
                                dropoffLatitude = place.getLat();
                                dropoffLongitude = place.getLonge();
                                tempDropoffCountryCode = place.getmCountryCode();
                                tempDropoffCountryName = place.getmCountryName();
                                dropoff_post_code = place.getPost_code();
                                updateDropoffPin(0);
                                // Same suppression for the drop-off camera move started by
                                // updateDropoffPin(0).
                                lasttime = System.currentTimeMillis();
                                isLocationFromSearchDialog = false;
                                checkLocationRestrictionVisibility();
                                updateDropLocationText(dropoffAddress);
                                checkLocationVisibility(dropoffLatitude, dropoffLongitude);
                            }

                        }
                    }catch (Exception e){ExceptionHandler.printStackTrace(e);}
                }

                @Override
                public void onDismiss(String address) {
                    // Settle geocoding resumes. A blank address from the dialog means the customer
                    // cleared the field, so the active side is reset.
                    isLocationFromSearchDialog=false;
                            if(Validation.isStringNullOrBlank(address)){
                                if(typeOfAddressToProceed==1){
                                    resetPickupAddress();
                                }else if(typeOfAddressToProceed==2){
                                    resetDropoffAddress();
                                }
                            }
                }
            });
            locationSearchDialogFragment.show(getChildFragmentManager(), "fragmentdialog");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }


    /**
     * Cancels and purges the timer and removes the driver markers. With no timer running it does
     * nothing, markers included.
     */
    public void cancelUpdateDriverTimer(){
        try{
            if(updateDtiverTimer !=null){
                updateDtiverTimer.cancel();
                updateDtiverTimer.purge();
                updateDtiverTimer =null;
                if(driverInformation !=null)
                    driverInformation.removeAllDriver();
            }
        }catch (Exception e){ExceptionHandler.printStackTrace(e);}
    }
    /**
     * Returns the scroll offset last stored through setOverallXScroll.
     */
    public int getOverallXScroll() {
        return overallXScroll;
    }
    public void setOverallXScroll(int overallXScroll) {
        this.overallXScroll = overallXScroll;
    }
    DriverInformation driverInformation;
    Timer updateDtiverTimer;
    /**
     * Replaces any running timer, so repeated onGoogleMapReady calls keep a single one. The period
     * comes from the app configuration, falling back to 12000 ms if that lookup throws, and the
     * first tick comes after 1000 ms. Each tick runs on the timer's own thread and polls only
     * while the fragment is visible. It also requires that the tracking screen is either not open
     * or has no tracked ride id.
     */
    public void updateDriverTimer(){
        cancelUpdateDriverTimer();
        try{
            long time = 12000;
            try {
                time =TaxiappApplication.getInstance().getNearByDriverTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            driverInformation =new DriverInformation(getActivity(),googleMap);
            updateDtiverTimer =new Timer();
            updateDtiverTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if(isVisible() && (!RequestingDriverActivity.isUserOnTrackingScreen ||
                                RequestingDriverActivity.isUserOnTrackingScreen &&
                                        Validation.isStringNullOrBlank(SharedPreferenceManager.getInstance().getTrackingRideId()))){
                            findNearbyDrivers();
                        }
                    }catch (Exception e){ExceptionHandler.printStackTrace(e);}
                }
            },1000,time);
        }catch (Exception e){ExceptionHandler.printStackTrace(e);}
    }
    /**
     * Skips the request when the last one was less than 3000 ms ago; abs also covers a clock set
     * backwards. Example: calls at T and T+2000 send one request, while a call at T+3500 sends
     * another. A blank or "0" count hides the badge; any other value is shown as text.
     */
    public void setNotificationHandler() {
        if (Math.abs(System.currentTimeMillis() - lastRatingRefreshTime) < 3000) {
            return;
        }
        lastRatingRefreshTime = System.currentTimeMillis();
        try {
            NotificationCountApi notificationCountApi = new NotificationCountApi();
            notificationCountApi.callNotificatonCountApi(sharedPreferenceManager.getUserAccessToken(), sharedPreferenceManager.getUserId(), "", new ApiResponseListener() {
                @Override
                public void onSuccess(Object data) {
                    try {
                        String notificationCount = (String) data;
                        if (Validation.isStringNullOrBlank(notificationCount) || notificationCount.equalsIgnoreCase("0")) {
                            tv_toolbar_right.setVisibility(View.GONE);
                        } else {
                            tv_toolbar_right.setVisibility(View.VISIBLE);
                            tv_toolbar_right.setText("" + notificationCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFaillure(String msg) {

                }

                @Override
                public void onFaillure403(String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for drivers within radius "0.5" of the pickup point, sending 0,0 when no pickup is set.
     * The list is passed to DriverInformation to draw. Failures are ignored, and the next timer
     * tick simply asks again.
     */
    public void findNearbyDrivers() {
        try {
            Map map = new HashMap<>();
            map.put("latitude", "" + pickupLatitude);
            map.put("longitude", "" + pickupLongitude);
            map.put("radius", "0.5");
            GetAvailableDriverApi getAvailableDriverApi = new GetAvailableDriverApi();
            getAvailableDriverApi.callGetDriverApi(SharedPreferenceManager.getInstance().getUserAccessToken(),
                    map, new ApiResponseListener<List<HashMap<String, Object>>>() {
                        @Override
                        public void onSuccess(List<HashMap<String, Object>> driverInformationList) {
                            driverInformation.updateDriverInformation(driverInformationList);
                        }

                        @Override
                        public void onFaillure(String msg) {

                        }

                        @Override
                        public void onFaillure403(String msg) {

                        }
                    });

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }
    /**
     * Places the slider in frame_container under the tag "bottom"; the slider receives this
     * fragment so it can call back into it.
     */
    public void setBottomSlideFragment() {
        try {
            bottomSliderFragmentNew = new BottomSliderFragmentNew(this);
            getChildFragmentManager().beginTransaction().replace(R.id.frame_container, bottomSliderFragmentNew, "bottom").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the details fragment, the car image used as the shared element and the given type,
     * then opens the details view through onExpand.
     */
    public void changeFragment(DetailsFragment currentDetailsFragment, ImageView image_car, String boathome) {
        this.currentDetailsFragment = currentDetailsFragment;
        this.image_car = image_car;
        this.type=boathome;
        onExpand();
    }


    /**
     * Restores the location button only if locationButtonHide hid it, then ends the full-view
     * state so distance checks can show the button again.
     */
    public void locationButtonShow() {
        if(isLocationNeedShow){
            ivCurrentLocation.setVisibility(View.VISIBLE);
        }
        isLocationNeedShow=false;
        isFullviewOpened=false;
    }

    /**
     * Remembers whether the button was visible before hiding it, and marks the full view as open.
     */
    public void locationButtonHide() {
        if(ivCurrentLocation.getVisibility()==View.VISIBLE){
            isLocationNeedShow=true;
            ivCurrentLocation.setVisibility(View.GONE);
        }
        isFullviewOpened=true;
    }

    /**
     * Opens the details fragment in frame_container over the slider, animating from the stored car
     * image. It needs changeFragment to have set currentDetailsFragment and image_car first;
     * otherwise the exception is logged and nothing opens.
     */
    public  void onExpand() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Test", "Test");

            currentDetailsFragment.setArguments(bundle);
            FragmentTransitionLauncher with = FragmentTransitionLauncher.with(getActivity());
            with.from(image_car);
            with.prepare(currentDetailsFragment);
            with.show(getChildFragmentManager(), R.id.frame_container);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Fetches the customer profile and passes the raw response to the activity's rating view on
     * the UI thread. If the fragment is detached when the response arrives, getActivity returns
     * null and the exception is logged.
     */
    public void updateForRating() {
        try {
            GetMeApi getMeApi=new GetMeApi();
            getMeApi.callMeApi(SharedPreferenceManager.getInstance().getUserAccessToken(), new ApiResponseListener<String>() {
                @Override
                public void onSuccess(final String response) {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(response!=null && homeActivity!=null){
                                    homeActivity.updateRatingView(response);
                                }
                            }
                        });
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }

                @Override
                public void onFaillure(String msg) {

                }

                @Override
                public void onFaillure403(String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
