/*
 * Collects a card's number, expiry and CVC, checks them, turns them into a Stripe token and sends
 * that token to the backend to save the card, then returns the saved card's details to the caller.
 * onCreate sets up the toolbar and fields, then loads the Stripe publishable key, either from the
 * application or from an API. The save button does nothing until that key is non-blank. A tap on
 * save runs getCardData, whose token callback hands off to saveCardApi on the UI thread, and the
 * loader shown before tokenizing stays up across both network steps until a callback ends the
 * flow.
 */
package com.telvazo.customer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.beans.WalletBean;
import com.telvazo.customer.helper.DateFormatWatcher;
import com.telvazo.customer.helper.FourDigitCardFormatWatcher;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.GetPublishKeyApi;
import com.telvazo.customer.presenter.webapi.SaveCardApi;
import com.telvazo.customer.utils.DialogUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.HashMap;
import java.util.Map;

public class AddCardActivity extends BaseActivity implements View.OnClickListener {
    ImageView imgLeftToolbar;
    TextView tvCenterToolbar;
    ImageView imgCenterToolbar;
    ImageView imgRightToolbar;
    RelativeLayout relativeLeftToolbar;
    RelativeLayout relativeRihgtToolbar;
    Toolbar toolbar;
    ImageView card_type_img;
    TextView textViewSave;
    EditText editTextCardNo;
    EditText editTextExpiryDate;
    EditText editTextCvv;
    /**
     * Stripe publishable key, empty until getpublishKey fills it from the application cache or
     * from the API response. onClick checks it before starting getCardData, so save taps are
     * ignored while it is blank.
     */
    String publishKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        setToolBar();
        initview();
        // When the application has no cached key this only starts an API request, and publishKey
        // stays empty until that request's onSuccess stores the response.
        getpublishKey();
    }

    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        relativeLeftToolbar = toolbar.findViewById(R.id.relative_toolbarleft);
        relativeRihgtToolbar = toolbar.findViewById(R.id.relative_toolbarright);
        imgRightToolbar = toolbar.findViewById(R.id.img_toolbar_right);
        imgLeftToolbar = toolbar.findViewById(R.id.img_toolbar_left);
        imgLeftToolbar.setImageResource(R.mipmap.back22);
        tvCenterToolbar = toolbar.findViewById(R.id.tv_title_toolbar);
        imgCenterToolbar = toolbar.findViewById(R.id.img_toolbar_center);
        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);
        tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_add_card));
        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);

    }

    private void initview() {
        card_type_img = findViewById(R.id.card_type_img);
        textViewSave = findViewById(R.id.textView_save);
        editTextCardNo = findViewById(R.id.editText_card_no);
        // The card field gets two watchers: this formatting helper first, then the brand watcher
        // below. The brand watcher and getCardData both strip hyphens before using the text, so
        // the field can contain them.
        editTextCardNo.addTextChangedListener(new FourDigitCardFormatWatcher());
        editTextExpiryDate = findViewById(R.id.editText_expiry_date);
        editTextExpiryDate.addTextChangedListener(new DateFormatWatcher());
        editTextCvv = findViewById(R.id.editText_cvv);
        textViewSave.setOnClickListener(this);
        editTextCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Hyphens are removed so the patterns in checkCardType see digits only; for
                    // example "4111-11" is checked as "411111" and shows the Visa icon.
                    String str = s.toString();
                    str = str.replace("-", "");
                    checkCardType(str);
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        });
        editTextExpiryDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Typing an expiry before any card number shows a prompt and removes the last
                    // character. The removal is itself a text change and re-enters this method,
                    // which stops once the field is empty because of the length check.
                    if (Validation.isStringNullOrBlank(editTextCardNo.getText().toString().trim()) && s.length() > 0) {
                        DialogUtils.showOkDialogBox(AddCardActivity.this, ResourceUtils.getString(R.string.enter_card_number), new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {

                            }
                        });
                        s.delete(s.length() - 1, s.length());
                    }
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        });
        editTextCvv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Enforces entry order: card number first, then expiry, then CVC. A character
                    // typed into the CVC while either earlier field is blank is removed, and only
                    // the first missing field is named in the prompt.
                    if (Validation.isStringNullOrBlank(editTextCardNo.getText().toString().trim()) && s.length() > 0) {
                        DialogUtils.showOkDialogBox(AddCardActivity.this, ResourceUtils.getString(R.string.enter_card_number), new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {

                            }
                        });
                        s.delete(s.length() - 1, s.length());
                    } else if (Validation.isStringNullOrBlank(editTextExpiryDate.getText().toString().trim()) && s.length() > 0) {
                        DialogUtils.showOkDialogBox(AddCardActivity.this, ResourceUtils.getString(R.string.enter_expire_date), new DialogUtils.AlertMessageListener() {
                            @Override
                            public void onClickOk() {

                            }
                        });
                        s.delete(s.length() - 1, s.length());
                    }
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Picks the brand icon from the leading digits, so it can change while the number is still
     * being typed; each pattern needs only its prefix and allows any number of digits after it.
     * Order settles overlaps: "6011" fits both Discover and the Maestro rule that starts with 6,
     * and Discover is tested first, so the Discover icon shows. A prefix that fits nothing yet,
     * such as a lone "5", shows the default icon, as do blank input and any non-digit character.
     */
    public void checkCardType(String cardNumber) {
        try {
            String mastercardPattern = "^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720)[0-9]{0,}$";
            String dinserClubpattern = "^3(?:0[0-59]{1}|[689])[0-9]{0,}$";
            String discoverPatter = "^(6011|65|64[4-9]|62212[6-9]|6221[3-9]|622[2-8]|6229[01]|62292[0-5])[0-9]{0,}$";
            String JCBPatter = "^(?:2131|1800|35)[0-9]{0,}$";
            String AMEXPattern = "^3[47][0-9]{0,}$";
            String VisaPatter = "^4[0-9]{0,}$";
            String MaestroPatter = "^(5[06789]|6)[0-9]{0,}$";
            if (!Validation.isStringNullOrBlank(cardNumber)) {
                if (Validation.isMatchPatternCard(cardNumber, VisaPatter)) {
                    card_type_img.setImageResource(R.mipmap.visa);
                } else if (Validation.isMatchPatternCard(cardNumber, mastercardPattern)) {
                    card_type_img.setImageResource(R.mipmap.master_card);
                } else if (Validation.isMatchPatternCard(cardNumber, AMEXPattern)) {
                    card_type_img.setImageResource(R.mipmap.amex);
                } else if (Validation.isMatchPatternCard(cardNumber, dinserClubpattern)) {
                    card_type_img.setImageResource(R.mipmap.dinser_club);
                } else if (Validation.isMatchPatternCard(cardNumber, discoverPatter)) {
                    card_type_img.setImageResource(R.mipmap.discover);
                } else if (Validation.isMatchPatternCard(cardNumber, JCBPatter)) {
                    card_type_img.setImageResource(R.mipmap.jcb);
                } else if (Validation.isMatchPatternCard(cardNumber, MaestroPatter)) {
                    card_type_img.setImageResource(R.mipmap.maestro);
                } else {
                    card_type_img.setImageResource(R.mipmap.default_cardic);
                }
            } else {
                card_type_img.setImageResource(R.mipmap.default_cardic);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    private void getCardData() {
        try {
            KeyboardUtils.hideKeyboard(this);
            // Connectivity is checked before any field, so an offline tap shows only the
            // connection dialog; when online, any earlier connection dialog is hidden.
            if (!Validation.isNetworkConnected()) {
                ErrorUtils.showNetworkConnectedErrorDialog(this);
                return;
            }
            ErrorUtils.hideNetworkConnectedErrorDialog();
            String cardNo = editTextCardNo.getText().toString().trim();
            // The hyphen-free number is what goes into the Card; cardNo, with hyphens, is used
            // only for the blank check.
            String pureCardNo = cardNo.replaceAll("-", "");
            String expDate = editTextExpiryDate.getText().toString().trim();
            String cvcNo = editTextCvv.getText().toString().trim();
            // Blank checks run in screen order and only the first failure is reported. An expiry
            // that starts with "." is treated the same as a blank one.
            if (Validation.isStringNullOrBlank(cardNo)) {
                DialogUtils.showOkDialogBoxAlert(AddCardActivity.this, ResourceUtils.getString(R.string.enter_card_number));
            } else if (Validation.isStringNullOrBlank(expDate) || expDate.startsWith(".")) {
                DialogUtils.showOkDialogBoxAlert(AddCardActivity.this, ResourceUtils.getString(R.string.enter_expire_date));
            } else if (Validation.isStringNullOrBlank(cvcNo)) {
                DialogUtils.showOkDialogBoxAlert(AddCardActivity.this, ResourceUtils.getString(R.string.enter_cvv_no));
            } else {
                // The month comes before the slash and the year after it, so "08/27" gives month 8
                // and year 27. Text that cannot be read this way shows the expiry date message.
                String date[] = expDate.split("/");

                // "0827" splits into one part, so date[1] throws ArrayIndexOutOfBoundsException,
                // and "ab/27" throws NumberFormatException; both end in the catch below without a
                // Card being built.
                final Card card;
                try {
                    card = new Card(pureCardNo, Integer.parseInt(date[0]), Integer.parseInt(date[1]), cvcNo);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    DialogUtils.showOkDialogBoxAlert(AddCardActivity.this, ResourceUtils.getString(R.string.enter_expire_date));
                    return;
                }

                card.validateNumber();
                card.validateCVC();
                card.validateExpMonth();
                card.validateExpYear();

                // The Card's own checks run in the order number, CVC, month, year. The first one
                // that fails picks the message, and nothing is sent.
                if (!card.validateNumber()) {
                    DialogUtils.showOkDialogBoxAlert(AddCardActivity.this, ResourceUtils.getString(R.string.your_card_no_invalid));

                } else if (!card.validateCVC()) {
                    DialogUtils.showOkDialogBoxAlert(AddCardActivity.this, ResourceUtils.getString(R.string.your_cvv_no_invalid));

                } else if (!card.validateExpMonth()) {
                    DialogUtils.showOkDialogBoxAlert(AddCardActivity.this, ResourceUtils.getString(R.string.enter_valid_month));

                } else if (!card.validateExpYear()) {
                    DialogUtils.showOkDialogBoxAlert(AddCardActivity.this, ResourceUtils.getString(R.string.enter_valid_year));


                } else {
                    try {
                        // The loader stays visible through tokenizing and saving; it is hidden in
                        // onError, in the catch below, or when saveCardApi ends.
                        showLoader();
                        Stripe newStripe = new Stripe(this);

                        // Asks Stripe to turn the card into a token with the publishable key
                        // loaded earlier. The result arrives through the callback, not as a return
                        // value.
                        newStripe.createToken(
                                card,
                                publishKey,
                                new TokenCallback() {
                                    @Override
                                    public void onSuccess(Token token) {
                                        final String tokenStr = token.getId();
                                        // The save request and its dialogs run on the UI thread
                                        // through runOnUiThread. card is final so the inner class
                                        // can pass it on.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                saveCardApi(tokenStr, card);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Exception error) {
                                        // String.valueOf turns a null message into the text "null"
                                        // for the log line; the user sees error.getMessage()
                                        // through the API error dialog.
                                        Log.d("Stripe", String.valueOf(error.getLocalizedMessage()));
                                        try {
                                            hideLoader();
                                            ErrorUtils.showApiResponseOnError(AddCardActivity.this, error.getMessage());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                        );
                    } catch (Exception e) {
                        // If building the client or starting the request throws, the loader is
                        // hidden here so it does not stay on screen.
                        hideLoader();
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Sends the Stripe token, with the user's access token, to the save-card API. It is called
     * from the token callback after showLoader, so the offline return and each API callback hide
     * the loader.
     */
    public void saveCardApi(String token, Card card) {
        KeyboardUtils.hideKeyboard(this);
        // Connectivity is checked again because this runs after the asynchronous tokenization;
        // going offline in between ends the flow here with the loader hidden.
        if (!Validation.isNetworkConnected()) {
            hideLoader();
            ErrorUtils.showNetworkConnectedErrorDialog(this);
            return;
        }
        ErrorUtils.hideNetworkConnectedErrorDialog();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            // Card numbers that begin with this six-digit prefix carry two extra fields, a fixed
            // card name and the prefix as card_bin. Other cards send only the token.
            if (card.getNumber().startsWith("404585")) {
                map.put("card_name", "singtel-dash");
                map.put("card_bin", "404585");
            }
            new SaveCardApi().callSaveCardApi(SharedPreferenceManager.getInstance().getUserAccessToken(), map, new ApiResponseListener() {
                @Override
                public void onSuccess(Object response) {
                    hideLoader();
                    // The caller is told about the saved card only after the user dismisses this
                    // success dialog.
                    DialogUtils.showOkDialogBox(AddCardActivity.this, ResourceUtils.getString(R.string.default_card_added_success), new DialogUtils.AlertMessageListener() {
                        @Override
                        public void onClickOk() {
                            Intent intent = new Intent();
                            try {
                                // If the response is not a WalletBean or a getter throws, the
                                // error is logged and the intent keeps whatever extras were added
                                // before that point; the result is still set and the activity
                                // still finishes.
                                WalletBean walletBean = (WalletBean) response;
                                intent.putExtra("id", walletBean.getId());
                                intent.putExtra("stripe_card_id", walletBean.getStripeID());
                                intent.putExtra("brand", walletBean.getCardName());
                                intent.putExtra("last_four_digit", walletBean.getCardNumber());
                                intent.putExtra("is_default", walletBean.getIs_default());
                            } catch (Exception e) {
                                ExceptionHandler.printStackTrace(e);
                            }
                            // The caller receives result code 204 with the saved card under the
                            // keys id, stripe_card_id, brand, last_four_digit and is_default.
                            setResult(204, intent);
                            finish();
                        }
                    });

                }

                @Override
                public void onFaillure(String msg) {
                    hideLoader();
                    ErrorUtils.showApiResponseOnError(AddCardActivity.this, msg);

                }

                @Override
                public void onFaillure403(String msg) {
                    hideLoader();
                    ErrorUtils.showApiResponseOnErrorFor403(AddCardActivity.this, msg);

                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Uses the key cached on the application when it is non-blank; only a blank one starts the API
     * call, whose success stores the returned string in publishKey. On failure publishKey stays
     * blank and save taps keep being ignored.
     */
    public void getpublishKey() {
        try {
            publishKey = TaxiappApplication.getInstance().getStripePublishKey();
            if (Validation.isStringNullOrBlank(publishKey)) {
                new GetPublishKeyApi().callPublishKey(SharedPreferenceManager.getInstance().getUserAccessToken(), new ApiResponseListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        hideLoader();
                        publishKey = response;
                    }


                    @Override
                    public void onFaillure(String msg) {
                        hideLoader();
                        ErrorUtils.showApiResponseOnError(AddCardActivity.this, msg);

                    }

                    @Override
                    public void onFaillure403(String msg) {
                        hideLoader();
                        ErrorUtils.showApiResponseOnErrorFor403(AddCardActivity.this, msg);
                    }
                });
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textView_save:
                // A tap before the publishable key is known does nothing and shows no message.
                if (!Validation.isStringNullOrBlank(publishKey)) {
                    getCardData();
                }
                break;
            case R.id.relative_toolbarleft:
                finish();
                overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_out);
                break;
            default:
                break;
        }
    }

    /**
     * Back behaves like the toolbar's left button: the activity finishes with the same slide
     * animation, and super is not called.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_slide_in,
                R.anim.right_slide_out);
    }
}
