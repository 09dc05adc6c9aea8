/*
 * Runs the booking confirmation screen. It reads the chosen car category and the pickup and
 * drop-off points from the launching intent, asks the fare API for an estimate, and lets the rider
 * pick cash or card, apply a promo code, and book either now or for a later time.
 * callAmountForFare fills the fare fields and appPromoCodeApi fills the promo fields; callRideApi
 * later sends both sets of fields. Each successful fare estimate wipes the promo state. A
 * successful ride request passes the created ride to RequestingDriverActivity through that class's
 * static fields and closes this screen.
 */
package com.telvazo.customer.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.adapters.PromocodeListAdapter;
import com.telvazo.customer.beans.Place;
import com.telvazo.customer.beans.PromoCodeBean;
import com.telvazo.customer.beans.RideDataBean;
import com.telvazo.customer.beans.WalletBean;
import com.telvazo.customer.fragments.HomeFragmentTranslation;
import com.telvazo.customer.fragments.LocationSearchDialogFragment;
import com.telvazo.customer.helper.ProgressHUD;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.ApplyPromoCodeApi;
import com.telvazo.customer.presenter.webapi.CalculateRide;
import com.telvazo.customer.presenter.webapi.CardListApi;
import com.telvazo.customer.presenter.webapi.GetPromoCodeListApi;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.DialogUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ImageUtils;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onClick handles clicks from the left toolbar area, both booking buttons and the drop-off field.
 * The right toolbar area is also registered with this listener but matches no branch in onClick,
 * so its clicks do nothing. Other views get their own anonymous listeners.
 */
public class ConfirmBookingActivity extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    RelativeLayout relativeLeftToolbar, relativeRihgtToolbar;
    ImageView imgLeftToolbar, imgCenterToolbar;
    TextView tvCenterToolbar;
    RadioGroup radioGroup;
    RadioButton radioButtonCard, radioButtonCash;
    LinearLayout linearPrebook, linearBooknow;
    TextView tvCarName, tvEstimatedPrice;
    TextView tvUpdateDatee;
    ImageView imageviewCar;
    EditText etPickupLocation, etDropLocation;
    /**
     * Coordinates default to 0 when the intent does not carry them. onGetPlace treats a place
     * whose latitude and longitude are both 0 as no usable location.
     */
    double pickLatitude, pickLongitude;
    double dropLatitude, dropLongitude;
    long timeDifference;

    /**
     * These strings start as empty text, but setIntentData overwrites the category fields with
     * whatever the intent holds, which is null for any missing extra.
     */
    String category_id = "";
    String category_name = "";
    String category_icon = "";
    String category_capacity = "";
    String distance_miles = "";
    String distance_km = "";
    String time_minutes = "";
    /**
     * Holds the raw "fare" text from the fare API, without the currency stripping that the first
     * display applies. It is the amount sent to the apply-promo API, and callRideApi sends it as
     * ride_amount when no promo is active.
     */
    String fare = "";
    String fare_without_fee = "";
    String base_fare = "";
    String minimum_fare = "";
    String per_km_fare = "";
    String minimum_fare_km = "";
    String admin_fee_percent = "";
    String admin_fee = "";
    /**
     * Discounted amount returned by the apply-promo API. A non-blank value means a promo is
     * active, and callRideApi then sends it as ride_amount instead of fare. Every path that
     * removes a promo resets it to empty text.
     */
    String promo_code_fare = "";

    /**
     * Promo details echoed back by the apply-promo API. callRideApi adds each one to the request
     * only when it is non-blank.
     */
    String promo_code = "";
    String promo_discount = "";
    String promo_discount_type = "";

    /**
     * The drop-off may be blank on arrival. The fare estimate is skipped until the location search
     * dialog supplies one.
     */
    String pickupAddrerss, dropoffAddress;
    String datetime = "";
    String pickup_post_code, dropoff_post_code, pickupCountryName, pickupCountryCode, dropoffCountryName, dropoffCountryCode;
    /**
     * Last digits of the card to charge, shown on the card option as "...." followed by the
     * digits. The card-list API or a wallet or add-card result sets it.
     */
    String defaultCardNumber = "";
    ArrayList<WalletBean> walletCardList;
    SimpleDateFormat simpleDateFormat;
    /**
     * Scratch text shared by the book-now, pre-book and fare-estimate time builders. Each of them
     * overwrites it, so it holds only the most recent value.
     */
    String dateString = "";
    RelativeLayout relativeTopview;
    TextView etPromoCode;
    RelativeLayout relativeRemovePromocode;
    /**
     * The dialog is kept so that repeated taps on the promo field do not stack dialogs, and so
     * that a successful apply can dismiss it.
     */
    private Dialog promocodeListDialog;

    /**
     * Last list returned by the promo list API. showPromoCodeListDialog builds its adapter from
     * it.
     */
    ArrayList<PromoCodeBean> promocodelist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_booking);

        simpleDateFormat = new SimpleDateFormat("d MMM yyyy hh:mm");
        // Views are bound first because setIntentData writes into the text fields and the car
        // image. The fare call depends on the coordinates and category id that setIntentData
        // loads, so it must run after it.
        setToolBar();
        initView();
        setListener();
        setIntentData();
        callAmountForFare();

        // The card list is fetched independently of the fare. If the rider has a default card, its
        // result can preselect the card option.
        getCardApi();
    }


    /**
     * Copies the extras supplied by the caller into fields and shows the addresses and category. A
     * missing string extra becomes null and a missing coordinate becomes 0.
     */
    public void setIntentData() {
        Intent i = getIntent();

        category_id = i.getStringExtra("category_id");
        pickupAddrerss = i.getStringExtra("pickupAddrerss");
        dropoffAddress = i.getStringExtra("dropoffAddress");
        pickLatitude = i.getDoubleExtra("pickLatitude", 0);
        pickLongitude = i.getDoubleExtra("pickLongitude", 0);

        dropLatitude = i.getDoubleExtra("dropLatitude", 0);
        dropLongitude = i.getDoubleExtra("dropLongitude", 0);
        pickup_post_code = i.getStringExtra("pickup_post_code");
        dropoff_post_code = i.getStringExtra("dropoff_post_code");

        pickupCountryName = i.getStringExtra("pickupCountryName");
        dropoffCountryName = i.getStringExtra("dropoffCountryName");

        dropoffCountryCode = i.getStringExtra("dropoffCountryCode");
        pickupCountryCode = i.getStringExtra("pickupCountryCode");

        category_name = i.getStringExtra("category_name");
        category_icon = i.getStringExtra("category_icon");
        category_capacity = i.getStringExtra("category_capacity");

        etPickupLocation.setText(pickupAddrerss);
        // With no drop-off address, the field keeps its layout text and the rider must pick a
        // drop-off through the search dialog.
        if (!Validation.isStringNullOrBlank(dropoffAddress)) {
            etDropLocation.setText(dropoffAddress);
        }

        tvCarName.setText("" + category_name);
        ImageUtils.showImage(this , category_icon, imageviewCar, -1, -1, false);
    }

    /**
     * On API 24 and later this reads the first entry of the configuration's locale list; older
     * versions read the single deprecated locale field.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public Locale getCurrentLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getResources().getConfiguration().getLocales().get(0);
        } else {
            return getResources().getConfiguration().locale;
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the shared static flag on the home fragment before leaving, as the toolbar back
        // area does, so both exits leave that flag in the same state.
        HomeFragmentTranslation.isTrackingAvailable = true;

        super.onBackPressed();
    }

    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        relativeLeftToolbar = (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarleft);
        relativeRihgtToolbar = (RelativeLayout) toolbar.findViewById(R.id.relative_toolbarright);
        imgLeftToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_left);
        imgLeftToolbar.setImageResource(R.mipmap.back22);

        tvCenterToolbar = (TextView) toolbar.findViewById(R.id.tv_title_toolbar);
        imgCenterToolbar = (ImageView) toolbar.findViewById(R.id.img_toolbar_center);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);

        tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_confirm_booking));

        // Both toolbar areas are sent to this class's onClick.
        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);
    }

    public void initView() {
        tvEstimatedPrice = (TextView) findViewById(R.id.tv_estimated_price);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButtonCash = (RadioButton) findViewById(R.id.radioButtonCash);
        radioButtonCard = (RadioButton) findViewById(R.id.radioButtonCard);
        linearPrebook = (LinearLayout) findViewById(R.id.linear_prebook);
        linearBooknow = (LinearLayout) findViewById(R.id.linear_booknow);
        tvCarName = (TextView) findViewById(R.id.tv_car_name);
        imageviewCar = (ImageView) findViewById(R.id.image_car);
        etPickupLocation = (EditText) findViewById(R.id.et_pickuplocation);
        // The original KeyListener is stored in the view tag before being cleared. The field
        // therefore shows its text and takes clicks but accepts no typing. The pickup field is
        // display-only, and the drop-off field opens the search dialog on click.
        etPickupLocation.setTag(etPickupLocation.getKeyListener());
        etPickupLocation.setKeyListener(null);

        etDropLocation = (EditText) findViewById(R.id.et_droplocation);
        etDropLocation.setTag(etDropLocation.getKeyListener());
        etDropLocation.setKeyListener(null);

        relativeTopview = (RelativeLayout) findViewById(R.id.relative_top);


        etPromoCode = (TextView) findViewById(R.id.et_promo_code);
        relativeRemovePromocode = (RelativeLayout) findViewById(R.id.relative_remove_promocode);

        // The remove button stays hidden until the apply-promo call succeeds.
        relativeRemovePromocode.setVisibility(View.GONE);

        etPromoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the list dialog is already open does not fetch the list again.
                if (promocodeListDialog == null || !promocodeListDialog.isShowing()) {
                    getPromoCodeListFromApi();
                }
            }
        });

        relativeRemovePromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removing a promo first asks for confirmation. On YES, the four promo fields and
                // the promo text are cleared and the remove button is hidden.
                DialogUtils.showConfirmationCustomButtonDialog(ConfirmBookingActivity.this, ""
                        + ResourceUtils.getString(R.string.are_you_sure_remove_promocode), "YES", "NO", new
                        DialogUtils.ConfirmationDialogListener() {
                    @Override
                    public void onConfirmed() {
                        promo_code_fare = "";
                        promo_code = "";
                        promo_discount = "";
                        promo_discount_type = "";

                        etPromoCode.setText("");

                        // The price line reverts to the plain fare only when a fare is known;
                        // otherwise its current text stays.
                        if (!Validation.isStringNullOrBlank(fare)) {
                            tvEstimatedPrice.setText(ResourceUtils.getString(R.string.ESTIMATED_FARE) + "   " + ResourceUtils
                                    .getString(R.string.default_currency) + fare);
                        }

                        relativeRemovePromocode.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCanceled() {

                    }
                });
            }
        });


    }

    public void setListener() {

        linearBooknow.setOnClickListener(this);
        linearPrebook.setOnClickListener(this);

        etDropLocation.setOnClickListener(this);
        // Tapping the card option also opens the wallet screen with request code 205. The result
        // delivered to onActivityResult sets the card label and can add to the card list.
        radioButtonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ConfirmBookingActivity.this, WalletActivity.class);
                i.putExtra("fromBookingPage", true);
                startActivityForResult(i, 205);
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            }
        });
    }

    /**
     * Fetches promo codes for a window from the first day of the current month to the last day of
     * the same month two years later. It then shows the picker dialog, or an alert when the list
     * is null or empty. Failures hide the loader and show the error helpers' messages.
     */
    private void getPromoCodeListFromApi() {

        showLoader();

        String fromDateInString = "";
        String toDateInString = "";
        try {
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar
                    .get(Calendar.DAY_OF_MONTH), currentCalendar.get(Calendar.HOUR_OF_DAY), currentCalendar.get(Calendar.MINUTE)
                    , currentCalendar.get(Calendar.SECOND));

            // Calendar months are 0-based, hence the +1. getActualMinimum of DAY_OF_MONTH is 1 in
            // the Gregorian calendar, so the from-date always ends in "-01", for example
            // year-04-01 for the fourth month.
            fromDateInString = "" + currentCalendar.get(Calendar.YEAR) + "-"
                    + String.format("%02d", (currentCalendar.get(Calendar.MONTH) + 1)) + "-"
                    + String.format("%02d", (currentCalendar.getActualMinimum(Calendar.DAY_OF_MONTH)));

            // The calendar moves two years ahead in the same month, and getActualMaximum then
            // gives that month's last day. For example, month 04 yields (year+2)-04-30.
            currentCalendar.add(Calendar.YEAR, 2);

            toDateInString = "" + currentCalendar.get(Calendar.YEAR) + "-"
                    + String.format("%02d", (currentCalendar.get(Calendar.MONTH) + 1)) + "-"
                    + String.format("%02d", (currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));


            Logger.d("from_date === ", fromDateInString);
            Logger.d("to_date ===   ", toDateInString);


        } catch (Exception e) {
            Logger.d("exception ", "" + e);
        }

        GetPromoCodeListApi apiDetail = new GetPromoCodeListApi();
        apiDetail.callPromocodeListApi(fromDateInString, toDateInString, new ApiResponseListener() {
            @Override
            public void onSuccess(Object response) {


                hideLoader();
                // Unchecked cast: the list listener's result must be an ArrayList of
                // PromoCodeBean, otherwise this throws.
                promocodelist = (ArrayList<PromoCodeBean>) response;

                if (promocodelist == null || promocodelist.isEmpty()) {
                    DialogUtils.showOkDialogBoxAlert(ConfirmBookingActivity.this, "" + ResourceUtils.getString(R
                            .string.no_record_found));
                } else {
                    showPromoCodeListDialog();
                }
            }

            @Override
            public void onFaillure(String erroCode) {
                hideLoader();
                ErrorUtils.showApiResponseOnError(ConfirmBookingActivity.this, erroCode);
            }

            @Override
            public void onFaillure403(String erroCode) {
                hideLoader();
                ErrorUtils.showApiResponseOnErrorFor403(ConfirmBookingActivity.this, erroCode);
            }
        });
    }

    /**
     * Builds a full-screen dialog that lists promocodelist. The back area closes it, and the Done
     * area applies the code chosen in the adapter. It returns early if the dialog is already
     * showing.
     */
    public void showPromoCodeListDialog() {

        if (promocodeListDialog != null && promocodeListDialog.isShowing()) {
            return;
        }


        promocodeListDialog = new Dialog(this);
        promocodeListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promocodeListDialog.setContentView(R.layout.dialog_list_promocode);

        promocodeListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.gray_very_light)));

        promocodeListDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout relativeLeftToolbar = (RelativeLayout) promocodeListDialog.findViewById(R.id.relative_toolbarleft);
        RelativeLayout relativeRihgtToolbar = (RelativeLayout) promocodeListDialog.findViewById(R.id.relative_toolbarright);
        TextView errorMsgTextView = (TextView) promocodeListDialog.findViewById(R.id.tv_no_record);

        ListView listView = (ListView) promocodeListDialog.findViewById(R.id.listView_category);
        // The caller already handles a null or empty list. If this branch is reached anyway, the
        // method returns before show(), so nothing appears.
        if (promocodelist == null || promocodelist.isEmpty()) {
            errorMsgTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        } else {
            errorMsgTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
//----------For Adapter-----------------
        final PromocodeListAdapter listAdapter = new PromocodeListAdapter(this, promocodelist);
        listView.setAdapter(listAdapter);

//----------For Toolbar Back-----------------
        relativeLeftToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promocodeListDialog.dismiss();
            }
        });
//----------For Toolbar Done-----------------
        relativeRihgtToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter keeps the rider's choice; null means nothing is selected yet.
                PromoCodeBean promoCodeBean = listAdapter.getSelectedPromoCode();
                if (promoCodeBean != null) {

                    String code = promoCodeBean.getCode();
                    if (!Validation.isStringNullOrBlank(code)) {
                        // Any active promo is cleared and the plain fare shown before the new code
                        // is sent, so a failed apply leaves no old discount behind. The dialog
                        // stays open until the apply call succeeds.
                        promo_code_fare = "";
                        promo_code = "";
                        promo_discount = "";
                        promo_discount_type = "";

                        etPromoCode.setText("");

                        if (!Validation.isStringNullOrBlank(fare)) {
                            tvEstimatedPrice.setText(ResourceUtils.getString(R.string.ESTIMATED_FARE) + "   " + ResourceUtils
                                    .getString(R.string.default_currency) + fare);
                        }

                        appPromoCodeApi(code);
                    } else {
                        ErrorUtils.showValidationError(ConfirmBookingActivity.this, "Invalid promo code");
                    }


                } else {

                    ErrorUtils.showValidationError(ConfirmBookingActivity.this, "Please select any promo code");
                }

            }
        });

        promocodeListDialog.show();
    }


    /**
     * Requests the saved cards with the user's access token. On success it stores the list and the
     * default card's digits. Both failure callbacks only hide the loader, leaving the card
     * option's checked state and label as they were.
     */
    public void getCardApi() {
        showLoader();
        CardListApi cardListApi = new CardListApi();
        cardListApi.callCardListApi(SharedPreferenceManager.getInstance().getUserAccessToken(), new CardListApi.ApiCardResponseListener() {
            @Override
            public void onSuccess(String defaultCardNumber, ArrayList<WalletBean> cardList) {
                hideLoader();
                walletCardList = cardList;

                ConfirmBookingActivity.this.defaultCardNumber = defaultCardNumber;

                // The card option is preselected only when a default card exists; otherwise the
                // radio selection stays as it was.
                if (!Validation.isStringNullOrBlank(ConfirmBookingActivity.this.defaultCardNumber)) {
                    radioButtonCard.setChecked(true);

                    radioButtonCard.setText("...." + ConfirmBookingActivity.this.defaultCardNumber);
                }
            }

            @Override
            public void onFaillure(String erroCode) {
                hideLoader();
            }

            @Override
            public void onFaillure403(String erroCode) {
                hideLoader();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by the result code set by the wallet or add-card screen, not by the
        // request code. A null data intent throws inside this try and is only logged.
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // This branch always switches payment to card. It builds a WalletBean from the
            // returned extras and makes its digits the card to charge.
            if (resultCode == 205) {
                WalletBean walletBean = new WalletBean();
                walletBean.setId(data.getStringExtra("id"));
                walletBean.setStripeID(data.getStringExtra("stripe_card_id"));
                walletBean.setCardName(data.getStringExtra("brand"));
                walletBean.setIs_default(data.getStringExtra("is_default"));
                walletBean.setCardNumber(data.getStringExtra("last_four_digit"));

                defaultCardNumber = walletBean.getCardNumber();
                radioButtonCard.setChecked(true);

                radioButtonCard.setText("...." + defaultCardNumber);
                if (walletCardList == null)
                    walletCardList = new ArrayList<WalletBean>();

                // The list is created on demand because the card-list call may have failed or not
                // yet returned.
                walletCardList.add(walletBean);

            } else if (resultCode == 204) {
                WalletBean walletBean = new WalletBean();
                walletBean.setId(data.getStringExtra("id"));
                walletBean.setStripeID(data.getStringExtra("stripe_card_id"));
                walletBean.setCardName(data.getStringExtra("brand"));
                walletBean.setIs_default(data.getStringExtra("is_default"));
                walletBean.setCardNumber(data.getStringExtra("last_four_digit"));

                defaultCardNumber = walletBean.getCardNumber();
                // Unlike the branch above, a rider who already chose cash keeps cash. The card
                // option is checked only when cash was not selected, while the label still changes
                // to the new card.
                if (radioGroup.getCheckedRadioButtonId() == radioButtonCash.getId()) {

                } else {
                    radioButtonCard.setChecked(true);
                }

                radioButtonCard.setText("...." + defaultCardNumber);
                if (walletCardList == null)
                    walletCardList = new ArrayList<WalletBean>();

                walletCardList.add(walletBean);

            } else if (resultCode == 206) {

                if (radioButtonCard != null && radioButtonCard.getText().toString().equalsIgnoreCase(ResourceUtils.
                        getString(R.string.App_Payment))) {

                    if (Validation.isStringNullOrBlank(defaultCardNumber)) {

                    } else {


                    }
                }

            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.linear_prebook) {
            // Pre-booking opens the date and time dialog. Its Select button ends in callRideApi
            // with "later".
            showDefaultDialog();
        } else if (id == R.id.linear_booknow) {

            String bookingDateTime = "";
            try {
                // Book now takes the current instant in UTC, truncated to the minute. For example,
                // 14:07:42 UTC becomes "...T14:07:00.000Z".
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

                dateString = calendar.get(Calendar.YEAR) + "-" + String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) + "-"
                        + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) +
                        " " + String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", calendar.get(Calendar
                        .MINUTE)) + ":00";


                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Parsing and formatting in the same UTC zone changes only the format. "yyyy-MM-dd
                // HH:mm:00" becomes ISO text with .000 milliseconds and a literal Z.
                Date date = simpleDateFormat.parse(dateString);


                SimpleDateFormat destinationDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                destinationDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                String formatteddate = destinationDateFormatter.format(date);

                bookingDateTime = destinationDateFormatter.format(date);

                Logger.d("Local: ", formatteddate);
                Logger.d("date ", bookingDateTime);

            } catch (Exception e) {
                Logger.d("exception ", "" + e);
            }

            // The ride request is sent only when the conversion produced text. If it threw, the
            // tap does nothing beyond the log.
            if (!Validation.isStringNullOrBlank(bookingDateTime)) {
                callRideApi("now", bookingDateTime);
            }
        } else if (id == R.id.et_droplocation) {
            openLocationSearchDialog();

        } else if (id == R.id.relative_toolbarleft) {
            // The toolbar back area sets the same flag as onBackPressed, then finishes with a
            // slide animation.
            HomeFragmentTranslation.isTrackingAvailable = true;

            this.finish();
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

        }
    }

    /**
     * Opens the search dialog for the drop-off point, prefilled with the current drop-off when
     * there is one. A picked place replaces every drop-off field and triggers a new fare estimate.
     */
    public void openLocationSearchDialog() {

        try {
            String title = "" + ResourceUtils.getString(R.string.enter_drop_location);
            // location type used by the search dialog for the drop-off point
            int loctionType = 3;
            LocationSearchDialogFragment mDialog = new LocationSearchDialogFragment(loctionType, title);

            if (!Validation.isStringNullOrBlank(dropoffAddress)) {
                Place currentPlace = new Place();
                currentPlace.setFormattendAddress(dropoffAddress);
                currentPlace.setLat(dropLatitude);
                currentPlace.setLonge(dropLongitude);
                currentPlace.setCountryName(dropoffCountryName);
                currentPlace.setCountryCode(dropoffCountryCode);
                currentPlace.setPost_code(dropoff_post_code);
                currentPlace.setType("" + loctionType);
                try {
                    // The place name is the text before the first comma; for example "A, B, C"
                    // gives "A". For any non-null string split returns at least one element, so
                    // the length check always passes here.
                    String[] nameAddressArray = currentPlace.getFormattendAddress().split(",");
                    if (nameAddressArray != null && nameAddressArray.length > 0) {
                        currentPlace.setName(nameAddressArray[0]);
                    }
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
                mDialog.setCurrentPlace(currentPlace);
            }

            mDialog.setListener(new LocationSearchDialogFragment.LocationSearchDialogListener() {
                @Override
                public void onCretaeDialog() {

                }

                @Override
                public void onGetPlace(Place place) {
                    try {
                        // A place is ignored when both coordinates are exactly 0 or its address is
                        // blank; the old drop-off then stays.
                        if (place.getLat() != 0 || place.getLonge() != 0) {
                            if (!Validation.isStringNullOrBlank(place.getFormattendAddress())) {
                                dropoffCountryName = place.getmCountryName();
                                dropoffCountryCode = place.getmCountryCode();
                                etDropLocation.setText(place.getFormattendAddress());
                                // The address is read back from the field so the stored text
                                // matches what is shown.
                                dropoffAddress = etDropLocation.getText().toString();
                                dropLatitude = place.getLat();
                                dropLongitude = place.getLonge();
                                dropoff_post_code = place.getPost_code();
                                // The new route is estimated again, and a successful estimate also
                                // removes any active promo.
                                callAmountForFare();
                            }
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }

                @Override
                public void onDismiss(String dialogTag) {

                }

            });
            mDialog.show(getSupportFragmentManager(), "fragmentdialog");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * The dialog is kept so showDefaultDialog ignores taps while it is open, and so the Select
     * handler can dismiss it.
     */
    Dialog dialogDate;

    /**
     * Converts the TimePicker's minute wheel into 5-minute slots. It also records the earliest
     * allowed date and time, which checkAndUpdateValue enforces. val arrives already rounded to a
     * multiple of 5.
     */
    private void setTimePickerInterval(TimePicker timePicker, DatePicker datePicker, int val, Calendar calendar) {
        try {
            // Reads the date currently shown on the DatePicker, with the month shifted to 1-based
            // to match currentMonth.
            calDay = (datePicker.getDayOfMonth());
            calMonth = (datePicker.getMonth() + 1);
            calYear = (datePicker.getYear());
            // The floor comes from the rounded earliest-moment calendar, not from the present
            // time.
            currentDay = (calendar.get(Calendar.DAY_OF_MONTH));
            currentMonth = (calendar.get(Calendar.MONTH) + 1);
            currentYear = (calendar.get(Calendar.YEAR));

            hour = (calendar.get(Calendar.HOUR_OF_DAY));
            minute = (calendar.get(Calendar.MINUTE));

            // Turn the rounded minute into a wheel slot index (0 to 11).
            ConfirmBookingActivity.this.val = (val / 5);

            try {
                // Looks up the TimePicker's internal NumberPicker by the platform's "minute" id.
                // If no such view exists, the exception is caught and minutePicker stays null. The
                // Select handler then uses the TimePicker's own minute instead.
                minutePicker = (NumberPicker) timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
                minutePicker.setMinValue(0);
                minutePicker.setMaxValue(12 - 1);
                // Twelve labels, 00, 05 and so on up to 55, match the range 0 to 11. A wheel value
                // v therefore stands for minute v*5; for example, value 7 shows "35".
                List<String> displayedValues = new ArrayList<String>();
                for (int i = 0; i < 60; i += 5) {
                    displayedValues.add(String.format("%02d", i));
                }
                minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));

                // Slot 12 would lie past the last slot (55); the caller's calendar rounding already
                // carries minute 60 into the hour, so it doesn't arise.
                if (ConfirmBookingActivity.this.val == 12) {
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        timePicker.setHour(timePicker.getHour() + 1);
                    } else {
                        timePicker.setCurrentHour(timePicker.getCurrentHour() + 1);
                    }
                    minutePicker.setValue(ConfirmBookingActivity.this.val);

                } else {
                    minutePicker.setValue(ConfirmBookingActivity.this.val);

                }

            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }

            try {
                // Every hour or minute change on the TimePicker re-runs the earliest-time check.
                timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                        checkAndUpdateValue(view);

                    }
                });
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Pulls the time back to the earliest allowed slot when the chosen date equals the earliest
     * date and the chosen time is before it. Example: with an earliest time of 14:25 (val 5),
     * picking 13:10 sets the hour to 14. Slot 2 gives minute 10, which is below 25, so the slot
     * becomes 5 and the time 14:25. Picking 14:15 resets the slot to 5. Picking 15:05 is left
     * alone.
     */
    public void checkAndUpdateValue(TimePicker view) {

        try {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                try {
                    if ((calDay == currentDay) && (calMonth == currentMonth) && (calYear == currentYear) && (view
                            .getHour()) < (hour)) {
                        view.setHour((hour));

                        if ((minutePicker.getValue() * 5) < (minute)) {
                            minutePicker.setValue(val);
                        }
                    } else if ((calDay == currentDay) && (calMonth == currentMonth) && (calYear == currentYear) &&
                            (view.getHour()) <= (hour) && (minutePicker.getValue() * 5) < (minute)) {
                        minutePicker.setValue(val);
                    } else {
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if ((calDay == currentDay) && (calMonth == currentMonth) && (calYear == currentYear) && ((view
                            .getCurrentHour())) < (hour)) {
                        view.setCurrentHour((hour));

                        if ((minutePicker.getValue() * 5) < (minute)) {
                            minutePicker.setValue(val);
                        }
                    } else if ((calDay == currentDay) && (calMonth == currentMonth) && (calYear == currentYear) &&
                            ((view.getCurrentHour())) <= (hour) && (minutePicker.getValue() * 5) < (minute)) {
                        minutePicker.setValue(val);
                    } else {
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The TimePicker's own minute wheel after it is re-ranged into slots; null when the lookup
     * found no such view.
     */
    NumberPicker minutePicker;
    /**
     * Slot index (minute / 5) of the earliest allowed time, used as the target when the rider
     * picks an earlier minute.
     */
    int val;
    /**
     * Day, 1-based month and year currently shown on the DatePicker. The date-change listener
     * updates them.
     */
    int calDay, calMonth;
    int calYear;
    /**
     * Day, 1-based month and year of the earliest allowed moment.
     */
    int currentDay, currentMonth, currentYear;
    /**
     * Hour (0 to 23) and minute of the earliest allowed moment.
     */
    int hour, minute, currentAmPm;

    /**
     * Builds the pre-booking dialog. The earliest allowed moment is now plus the configured
     * interval, rounded up to a 5-minute slot. Both pickers start at that moment, and the
     * DatePicker refuses earlier days. Select converts the local choice to UTC ISO text and calls
     * callRideApi with "later".
     */
    public void showDefaultDialog() {
        if (dialogDate != null && dialogDate.isShowing()) {
            return;
        }

        try {
            dialogDate = new Dialog(ConfirmBookingActivity.this, android.R.style.Theme_Holo_Dialog);
            dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams wmlp = dialogDate.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.SmileWindow;
            dialogDate.setContentView(R.layout.dialog_date_picker);
            dialogDate.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogDate.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            final DatePicker dp = (DatePicker) dialogDate.findViewById(R.id.dlgDatePicker);
            final TimePicker tp = (TimePicker) dialogDate.findViewById(R.id.timePicker1);

            LinearLayout linear_select_time = (LinearLayout) dialogDate.findViewById(R.id.linear_select_time);

            dp.setCalendarViewShown(false);

            final Calendar mcurrentDate = Calendar.getInstance();
            mcurrentDate.set(mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar
                            .DAY_OF_MONTH),
                    mcurrentDate.get(Calendar.HOUR_OF_DAY), mcurrentDate.get(Calendar.MINUTE), mcurrentDate.get(Calendar.SECOND));

            try {
                // The configured interval is divided by 60 with integer division before being
                // added as minutes: 1800 adds 30 and 90 adds 1. If reading the configuration
                // throws, 20 minutes are added instead.
                mcurrentDate.add(Calendar.MINUTE, TaxiappApplication.getInstance().getConfigurationApiBean()
                        .rider_prebook_min_interval / 60);

            } catch (Exception e) {
                e.printStackTrace();
                mcurrentDate.add(Calendar.MINUTE, 20);
            }
            // Round the earliest moment up to the next 5-minute slot on the calendar itself, so that
            // 11:58 carries into 12:00 (and 23:58 into the next day) before the pickers read it.
            mcurrentDate.add(Calendar.MINUTE, (5 - mcurrentDate.get(Calendar.MINUTE) % 5) % 5);

            // The DatePicker starts on the earliest date. Its listener stores each new date with a
            // 1-based month and re-runs the time check, so returning to the earliest date
            // re-applies the floor.
            dp.init(mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {

                        @Override
                        public void onDateChanged(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                            monthOfYear = monthOfYear + 1;
                            Log.d("Date", "Year=" + year + " Month=" + monthOfYear + " day=" + dayOfMonth);

                            calDay = dayOfMonth;
                            calMonth = monthOfYear;
                            calYear = year;

                            checkAndUpdateValue(tp);

                        }
                    });
            try {
                // setMinDate takes the full timestamp of the earliest moment, so no earlier day
                // can be chosen.
                dp.setMinDate(mcurrentDate.getTimeInMillis());
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }

            try {
                // The TimePicker follows the device's 12-hour or 24-hour setting.
                if (android.text.format.DateFormat.is24HourFormat(this)) {
                    tp.setIs24HourView(true);
                } else {
                    tp.setIs24HourView(false);
                }
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }

            try {
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    tp.setHour(mcurrentDate.get(Calendar.HOUR_OF_DAY));

                } else {
                    tp.setCurrentHour(mcurrentDate.get(Calendar.HOUR_OF_DAY));

                }
                // After the calendar rounding the minute is already a multiple of 5, so this keeps
                // it unchanged; for example, 35 stays 35 and becomes slot 7.
                int minute_int = (mcurrentDate.get(Calendar.MINUTE)) % 5;
                if (minute_int > 0) {
                    minute_int = mcurrentDate.get(Calendar.MINUTE) + (5 - minute_int);
                } else {
                    minute_int = mcurrentDate.get(Calendar.MINUTE);
                }

                setTimePickerInterval(tp, dp, minute_int, mcurrentDate);
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);

            }

            linear_select_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String bookingDateTime = "";
                    try {
                        dialogDate.dismiss();
                        // The minute comes from the TimePicker, using the newer getter on API 23
                        // and later. Whenever the slot wheel was found, the minute is replaced by
                        // its value times 5; for example, slot 9 gives minute 45.
                        int minute = tp.getCurrentMinute();
                        if (android.os.Build.VERSION.SDK_INT >= 23) {
                            minute = tp.getMinute();
                        }

                        try {
                            if (minutePicker != null) {
                                minute = (minutePicker.getValue() * 5);
                            }
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }

                        if (android.os.Build.VERSION.SDK_INT >= 23) {
                            dateString = dp.getYear() + "-" + String.format("%02d", (dp.getMonth() + 1))
                                    + "-" + String.format("%02d", (dp.getDayOfMonth())) +
                                    " " + String.format("%02d", (tp.getHour())) + ":" + String.format("%02d", (minute)) + ":00";
                        } else {
                            dateString = dp.getYear() + "-" + String.format("%02d", (dp.getMonth() + 1))
                                    + "-" + String.format("%02d", (dp.getDayOfMonth())) +
                                    " " + String.format("%02d", (tp.getCurrentHour())) + ":" + String.format("%02d", (minute)) + ":00";
                        }

                        // The text is parsed in the device's default zone and formatted in UTC,
                        // which converts the choice to UTC. For example, 18:30 local time in a
                        // zone one hour ahead of UTC becomes "...T17:30:00.000Z".
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        simpleDateFormat.setTimeZone(TimeZone.getDefault());
                        Date date = simpleDateFormat.parse(dateString);
                        SimpleDateFormat destinationDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        destinationDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String formatteddate = destinationDateFormatter.format(date);

                        bookingDateTime = destinationDateFormatter.format(date);

                        Logger.d("Local: ", formatteddate);
                        Logger.d("date ", bookingDateTime);


                    } catch (Exception e) {
                        Logger.d("exception ", "" + e);
                    }

                    // The request is sent even when the conversion threw; booking_date_time is
                    // then empty text.
                    callRideApi("later", bookingDateTime + "");
                }
            });
            dialogDate.show();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Sends the ride request with the route, time, fare breakdown, promo details and payment type.
     * When offline, it shows the network dialog and sends nothing.
     */
    public void callRideApi(final String booking_type, final String dateString) {
        KeyboardUtils.hideKeyboard(this);
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedErrorDialog(ConfirmBookingActivity.this);
            return;
        } else {
            ErrorUtils.hideNetworkConnectedErrorDialog();
        }


        try {


            Map<String, String> params = new HashMap<>();
            params.put("pick_up_address", pickupAddrerss);
            params.put("pick_up_latitude", "" + pickLatitude);
            params.put("pick_up_longitude", "" + pickLongitude);
            params.put("drop_off_address", "" + dropoffAddress);
            params.put("drop_off_latitude", "" + dropLatitude);
            params.put("drop_off_longitude", "" + dropLongitude);
            params.put("booking_date_time", dateString);
            params.put("booking_type", booking_type);

            params.put("pick_up_postcode", "" + pickup_post_code);
            params.put("drop_off_postcode", "" + dropoff_post_code);

            // When a promo is active, its discounted amount is sent instead of the plain fare.
            if (!Validation.isStringNullOrBlank(promo_code_fare)) {
                params.put("ride_amount", promo_code_fare);
            } else {
                params.put("ride_amount", fare);
            }
            params.put("ride_amount_without_fee", fare_without_fee);
            params.put("ride_km", distance_km);
            params.put("base_fare", base_fare);
            params.put("minimum_fare", minimum_fare);
            params.put("per_km", per_km_fare);
            params.put("minimum_fare_km", minimum_fare_km);
            params.put("admin_fee", admin_fee);
            params.put("admin_fee_percent", admin_fee_percent);

            // Promo keys are added only when non-blank, so a ride without a promo carries none of
            // them.
            if (!Validation.isStringNullOrBlank(promo_code)) {
                params.put("promo_code", promo_code);
            }

            if (!Validation.isStringNullOrBlank(promo_discount)) {
                params.put("promo_discount", promo_discount);
            }

            if (!Validation.isStringNullOrBlank(promo_discount_type)) {
                params.put("promo_discount_type", promo_discount_type);
            }

            params.put("category_id", category_id);
            params.put("car_category", "" + category_name);
            params.put("car_category_icon", "" + category_icon);


            // Payment type: cash sends "cash", and card with a real card label sends
            // "credit_card". Card still showing the App_Payment text prompts to add a card, which
            // opens AddCardActivity with request code 204, and returns without a request. With
            // neither option checked, no payment_type is sent and the request still goes out.
            if (radioGroup.getCheckedRadioButtonId() == radioButtonCash.getId()) {
                params.put("payment_type", "cash");
            } else if (radioGroup.getCheckedRadioButtonId() == radioButtonCard.getId() && !radioButtonCard.getText().toString().
                    equalsIgnoreCase(ResourceUtils.getString(R.string.App_Payment))) {
                params.put("payment_type", "credit_card");
            } else if (radioGroup.getCheckedRadioButtonId() == radioButtonCard.getId()) {
                DialogUtils.showConfirmationCustomButtonDialog(ConfirmBookingActivity.this, ResourceUtils.getString(R.string
                                .card_is_required_when_book_alert_message22), "Add Card", "Cancel",
                        new DialogUtils.ConfirmationDialogListener() {
                            @Override
                            public void onConfirmed() {
                                Intent i = new Intent(ConfirmBookingActivity.this, AddCardActivity.class);
                                startActivityForResult(i, 204);
                                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                            }

                            @Override
                            public void onCanceled() {

                            }
                        });

                return;
            } else {
            }

            showLoader();
            System.out.println("====savedata" + params.toString());
            // The request is posted with the user's access token, and the callback handles the
            // result asynchronously.
            ApiClient.getWebApiService().ride(SharedPreferenceManager.getInstance().getUserAccessToken(), params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Only a 200 response is parsed as a booking. On that path the loader is
                    // hidden by parseResponseBody rather than here.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String output = CommonUtils.getResponseBody(response);
                        parseResponseBody(output, booking_type);
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        hideLoader();

                        try {
                            final String err = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(err);
                            if (response.code() == 403) {
                                ErrorUtils.showApiResponseOnErrorFor403(ConfirmBookingActivity.this, ErrorUtils
                                        .checkJosnErrorBodyfor403(jsonObject));
                            } else {
                                ErrorUtils.showApiResponseOnError(ConfirmBookingActivity.this, ErrorUtils.checkJosnErrorBody
                                        (jsonObject));
                            }
                        } catch (JSONException e) {
                            ExceptionHandler.printStackTrace(e);
                            ErrorUtils.showApiResponseOnError(ConfirmBookingActivity.this, ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        hideLoader();
                        ErrorUtils.showApiResponseOnError(ConfirmBookingActivity.this, ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideLoader();

                    Logger.i(TAG, " Error == " + t.getMessage());

                    // An unknown host shows the "failled" string resource; any other transport
                    // error shows the server error message.
                    if (t instanceof UnknownHostException) {
                        ErrorUtils.showApiResponseOnError(ConfirmBookingActivity.this, ResourceUtils.getString(R.string.failled));
                    } else {
                        ErrorUtils.showApiResponseOnError(ConfirmBookingActivity.this, ResourceUtils.getString(R.string
                                .server_error));
                    }
                }
            });

        } catch (Exception e) {
            hideLoader();

            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Turns a success response whose "data" is an object into a RideDataBean and stores it with
     * the booking type. It then opens the driver-request screen and finishes this one. When
     * success is false the server's error is shown; parsing exceptions show fixed messages. When
     * "data" is not an object, nothing happens.
     */
    public void parseResponseBody(final String result, String booking_type) {
        Logger.w(TAG, " Response body == " + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optBoolean("success")) {

                Object dataObj = jsonObject.opt("data");
                if (dataObj instanceof JSONObject) {
                    JSONObject accountJson = (JSONObject) dataObj;

                    accountJson.optString("passenger_capacity");
                    String status = accountJson.optString("status");
                    String id = accountJson.optString("id");
                    String pick_up_address = accountJson.optString("pick_up_address");
                    String pick_up_latitude = accountJson.optString("pick_up_latitude");
                    String pick_up_longitude = accountJson.optString("pick_up_longitude");
                    String drop_off_address = accountJson.optString("drop_off_address");
                    String drop_off_latitude = accountJson.optString("drop_off_latitude");

                    String drop_off_longitude = accountJson.optString("drop_off_longitude");
                    String booking_date = accountJson.optString("booking_date");
                    String is_pre_booking = accountJson.optString("is_pre_booking");
                    String payment_type = accountJson.optString("payment_type");

                    RideDataBean rideDataBean = new RideDataBean();
                    rideDataBean.setStatus(status);
                    rideDataBean.setId(id);
                    rideDataBean.setPick_up_address(pick_up_address);
                    rideDataBean.setPick_up_latitude(pick_up_latitude);
                    rideDataBean.setPick_up_longitude(pick_up_longitude);
                    rideDataBean.setDrop_off_address(drop_off_address);
                    rideDataBean.setDrop_off_latitude(drop_off_latitude);
                    rideDataBean.setDrop_off_longitude(drop_off_longitude);
                    rideDataBean.setBooking_date(booking_date);
                    rideDataBean.setIs_pre_booking(is_pre_booking);
                    rideDataBean.setPayment_type(payment_type);
                    // The category id comes from this screen's field, not from the response.
                    rideDataBean.setCategory_id(category_id);

                    // The ride is handed over through static fields before the activity starts,
                    // because redirectRequestDriverActivity passes no extras.
                    RequestingDriverActivity.rideDataBean = rideDataBean;

                    RequestingDriverActivity.booking_type = booking_type;

                    hideLoader();
                    redirectRequestDriverActivity();
                } else {

                }
            } else {
                ErrorUtils.showApiResponseOnError(ConfirmBookingActivity.this, ErrorUtils.checkJosnErrorBody(jsonObject));
            }
        } catch (JSONException ex) {
            ExceptionHandler.printStackTrace(ex);
            ErrorUtils.showApiResponseOnError(ConfirmBookingActivity.this, "Json Exceptionnal error1");
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
            ErrorUtils.showApiResponseOnError(ConfirmBookingActivity.this, "Exceptionnal error2");
        }
    }

    /**
     * Progress HUD used only by the fare estimate, separate from the loader behind showLoader and
     * hideLoader.
     */
    ProgressHUD myDialog;

    /**
     * Returns early while a HUD is showing, so overlapping estimates share one HUD.
     */
    public void showMyProgressDialog() {
        if (myDialog != null && myDialog.isShowing()) {
            return;
        }
        try {
            myDialog = ProgressHUD.show(ConfirmBookingActivity.this, false, "");
            if (myDialog != null) {
                if (!myDialog.isShowing()) {
                    myDialog.show();
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void hideMyProgressDialog() {
        try {
            if (myDialog != null) {
                if (myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                if (myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Requests a fare estimate for the current route and category, and does nothing when no
     * drop-off is set. On success it stores the fare breakdown, clears any promo, and shows the
     * price or hides the price line.
     */
    public void callAmountForFare() {
        if (!Validation.isStringNullOrBlank(dropoffAddress)) {

            String bookingDateTime = "";

            try {
                // The local wall-clock minute is formatted and then parsed with a UTC formatter,
                // so the digits carry through unchanged. For example, 09:15 local time becomes
                // "...T09:15:00.000Z".
                Calendar calendar = Calendar.getInstance();
                dateString = calendar.get(Calendar.YEAR) + "-" + String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) + "-"
                        + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) +
                        " " + String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", calendar.get(Calendar
                        .MINUTE)) + ":00";


                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = simpleDateFormat.parse(dateString);


                SimpleDateFormat destinationDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                destinationDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                String formatteddate = destinationDateFormatter.format(date);

                bookingDateTime = destinationDateFormatter.format(date);

                Logger.d("Local: ", formatteddate);
                Logger.d("date ", bookingDateTime);

            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }

            try {
                String bookingDate = bookingDateTime + "";
                if (!Validation.isStringNullOrBlank(bookingDate)) {
                    // CommonUtils converts the ISO text back to "yyyy-MM-dd HH:mm:ss" for the
                    // query. If that yields blank, a fixed timestamp literal is converted instead.
                    bookingDate = CommonUtils.getDateInFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss", false, bookingDate);
                }

                if (Validation.isStringNullOrBlank(bookingDate)) {
                    bookingDate = CommonUtils.getDateInFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss", false, "2017-10-13T03:58:13.000Z");
                }

                final HashMap<String, String> queryMap = new HashMap<>();
                queryMap.put("source_latitude", "" + pickLatitude);
                queryMap.put("source_longitude", "" + pickLongitude);
                queryMap.put("destination_latitude", dropLatitude + "");
                queryMap.put("destination_longitude", dropLongitude + "");
                queryMap.put("booking_date_time", bookingDate);
                queryMap.put("category_id", category_id);


                showMyProgressDialog();
                CalculateRide calculateRide = new CalculateRide();
                calculateRide.callCalculateApi(queryMap, new ApiResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        hideMyProgressDialog();
                        try {
                            String fare = "";

                            try {
                                // The local fare strips "GBP", "SGD" and the app's default
                                // currency text for display, while the field keeps the raw "fare"
                                // string. For example, "GBP12.50" is shown as the currency text
                                // followed by "12.50".
                                JSONObject dataJson = ((JSONObject) response).getJSONObject("data");
                                fare = dataJson.getString("fare");
                                fare = fare.replace("GBP", "");
                                fare = fare.replace("SGD", "");
                                fare = fare.replace(ResourceUtils.getString(R.string.default_currency), "");

                                distance_miles = dataJson.optString("distance_miles");
                                distance_km = dataJson.optString("distance_km");
                                time_minutes = dataJson.optString("time_minutes");
                                ConfirmBookingActivity.this.fare = dataJson.optString("fare");
                                fare_without_fee = dataJson.optString("fare_without_fee");
                                base_fare = dataJson.optString("base_fare");
                                minimum_fare = dataJson.optString("minimum_fare");
                                per_km_fare = dataJson.optString("per_km_fare");
                                minimum_fare_km = dataJson.optString("minimum_fare_km");
                                admin_fee_percent = dataJson.optString("admin_fee_percent");
                                admin_fee = dataJson.optString("admin_fee");
                            } catch (Exception e) {
                                ExceptionHandler.printStackTrace(e);
                            }

                            // This runs whether or not parsing succeeded, so any new estimate
                            // drops the active promo. The promo's ride_amount was computed against
                            // the previous fare.
                            promo_code_fare = "";
                            promo_code = "";
                            promo_discount = "";
                            promo_discount_type = "";

                            etPromoCode.setText("");

                            relativeRemovePromocode.setVisibility(View.GONE);


                            if (!Validation.isStringNullOrBlank(fare)) {
                                tvEstimatedPrice.setVisibility(View.VISIBLE);
                                tvEstimatedPrice.setText(ResourceUtils.getString(R.string.ESTIMATED_FARE) + "   " + ResourceUtils
                                        .getString(R.string.default_currency) + fare);
                            } else {
                                tvEstimatedPrice.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onFaillure(String erroCode) {
                        hideMyProgressDialog();

                        ErrorUtils.showApiResponseOnError(ConfirmBookingActivity.this, erroCode);
                    }

                    @Override
                    public void onFaillure403(String erroCode) {
                        hideMyProgressDialog();

                        ErrorUtils.showApiResponseOnErrorFor403(ConfirmBookingActivity.this, erroCode);
                    }
                });
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
                hideLoader();
            }
        }
    }

    /**
     * This screen finishes after starting the driver-request screen, so going back from there does
     * not return here.
     */
    public void redirectRequestDriverActivity() {
        startActivity(new Intent(this, RequestingDriverActivity.class));
        this.finish();
        overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
    }

    /**
     * Posts the code, the user id and the current fare to the apply-promo API. Success dismisses
     * the list dialog, stores the discounted amount and details, shows the remove button and the
     * discounted price. Either failure shows the error, clears the promo and reverts the price to
     * the plain fare.
     */
    public void appPromoCodeApi(final String promoCode) {
        try {
            showLoader();

            final Map<String, String> postParam = new HashMap<>();
            postParam.put("code", promoCode);
            postParam.put("customer_id", SharedPreferenceManager.getInstance().getUserId());
            // The amount is the raw fare field from the last estimate, and it is empty text if no
            // estimate has succeeded yet.
            postParam.put("amount", fare);

            ApplyPromoCodeApi apiDetail = new ApplyPromoCodeApi();
            apiDetail.callPromoCodeApi(SharedPreferenceManager.getInstance().getUserAccessToken(), postParam, new
                    ApiResponseListener() {
                        @Override
                        public void onSuccess(Object response) {
                            if (promocodeListDialog != null) {
                                if (promocodeListDialog.isShowing()) {
                                    promocodeListDialog.dismiss();
                                }
                            }

                            hideLoader();

                            ApplyPromoCodeApi.PromoDataBean promoCodeDataBean = (ApplyPromoCodeApi.PromoDataBean) response;

                            // The returned ride amount becomes promo_code_fare, which callRideApi
                            // sends as ride_amount.
                            promo_code_fare = promoCodeDataBean.getRide_amount();
                            promo_code = promoCodeDataBean.getPromo_code();
                            promo_discount = promoCodeDataBean.getPromo_discount();
                            promo_discount_type = promoCodeDataBean.getPromo_discount_type();

                            etPromoCode.setText("" + promo_code);

                            relativeRemovePromocode.setVisibility(View.VISIBLE);
                            if (!Validation.isStringNullOrBlank(promo_code_fare)) {
                                tvEstimatedPrice.setText(ResourceUtils.getString(R.string.ESTIMATED_FARE) + "   " + ResourceUtils
                                        .getString(R.string.default_currency) + promo_code_fare);
                            }
                        }

                        @Override
                        public void onFaillure(String erroCode) {
                            hideLoader();

                            ErrorUtils.showApiResponseOnError(ConfirmBookingActivity.this, erroCode);

                            promo_code_fare = "";
                            promo_code = "";
                            promo_discount = "";
                            promo_discount_type = "";

                            etPromoCode.setText("");

                            relativeRemovePromocode.setVisibility(View.GONE);

                            if (!Validation.isStringNullOrBlank(fare)) {
                                tvEstimatedPrice.setText(ResourceUtils.getString(R.string.ESTIMATED_FARE) + "   " + ResourceUtils
                                        .getString(R.string.default_currency) + fare);
                            }
                        }

                        @Override
                        public void onFaillure403(String erroCode) {
                            hideLoader();

                            ErrorUtils.showApiResponseOnErrorFor403(ConfirmBookingActivity.this, erroCode);

                            promo_code_fare = "";
                            promo_code = "";
                            promo_discount = "";
                            promo_discount_type = "";

                            etPromoCode.setText("");

                            relativeRemovePromocode.setVisibility(View.GONE);

                            if (!Validation.isStringNullOrBlank(fare)) {
                                tvEstimatedPrice.setText(ResourceUtils.getString(R.string.ESTIMATED_FARE) + "   " + ResourceUtils
                                        .getString(R.string.default_currency) + fare);
                            }
                        }
                    });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Only passes the connectivity change to the base class; this screen adds no handling of its
     * own.
     */
    @Override
    protected void networkConnnectivityChange() {
        super.networkConnnectivityChange();
    }
}
