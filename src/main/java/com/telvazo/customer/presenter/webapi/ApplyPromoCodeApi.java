/*
 * Sends a promo code request through WebApiService.applyPromoCode and reports the outcome to an
 * ApiResponseListener. The request runs asynchronously: an HTTP 200 body goes to
 * parseResponseBody, which fills a PromoDataBean from its data object, while 400, 403, 404 and 500
 * bodies are read as JSON error messages, with 403 routed to onFaillure403. Other status codes and
 * transport failures become messages from ErrorUtils or string resources. callPromoCodeApi must
 * run first, since it stores the listener that parseResponseBody reports to.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplyPromoCodeApi {

    public static final String TAG = "ApplyPromoCodeApi";
    /**
     * Set by callPromoCodeApi and read by parseResponseBody; one instance holds one listener, so a
     * second call replaces it.
     */
    ApiResponseListener apiResponseListener;

    public void callPromoCodeApi(String token,
                                 Map<String, String> map,
                                 ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // enqueue returns at once; the callback runs later, on the main thread under
            // Retrofit's Android default executor.
            ApiClient.getWebApiService().applyPromoCode(token, map)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Only status 200 is parsed as a result; a 201 or 204 is successful in
                            // HTTP terms but falls through to the last branch and is reported as a
                            // failure.
                            if (response != null && response.isSuccessful()
                                    && response.code() == 200) {
                                    // The parsed result goes to the field's listener while the
                                    // error branches below use the captured parameter; the two
                                    // differ only if this instance was reused for a newer call
                                    // before this one answered.
                                    parseResponseBody(CommonUtils.getResponseBody(response));
                            } else if (response.code() == 400 || response.code() == 500
                                    || response.code() == 403 || response.code() == 404) {
                                // The error body is expected to be JSON; if it is not, for example
                                // an HTML error page, the JSONException branch falls back to a
                                // message for the bare status code.
                                try {
                                    String responseBody = CommonUtils.getResponseBody(response);
                                    JSONObject errorJson = new JSONObject(responseBody);
                                    // 403 is reported through its own callback so callers can
                                    // handle it apart from other errors.
                                    if (response.code() == 403) {
                                        apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(errorJson));
                                    } else
                                        apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(errorJson));
                                } catch (JSONException e) {
                                    ExceptionHandler.printStackTrace(e);
                                    apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                                }
                            } else {
                                // Any status not listed above, such as 401 or 502, gets only the
                                // code-based message, without reading the body.
                                apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Logger.i(TAG, " Error == " + t.getMessage());
                            // IOException covers network-level failures, including unknown host
                            // and timeouts, which get the failled string; anything else, such as a
                            // body conversion error, gets server_error.
                            if (t instanceof IOException) {
                                apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                            } else {
                                apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                            }
                        }
                    });
        } catch (Exception e) {
            // An exception while building or enqueuing the call is only logged; the listener hears
            // nothing in that case.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject response = new JSONObject(responseBody);
            // optBoolean yields false when success is missing or not a boolean, so such a body is
            // handled as an error.
            boolean success = response.optBoolean("success");
            if (success) {
                PromoDataBean promoDataBean = new PromoDataBean();
                // get throws when data is absent, and the JSONException handler turns that into
                // onFaillure; a JSON null or an array passes this line but fails the instanceof
                // test, so the bean keeps null fields and is still delivered.
                Object data = response.get("data");
                if (data != null && data instanceof JSONObject) {
                    JSONObject dataObject = (JSONObject) data;
                    // optString returns an empty string for a missing key and text for numbers, so
                    // a ride_amount of 12.5 arrives as "12.5"; callers parse amounts themselves.
                    String rideAmount = dataObject.optString("ride_amount");
                    String promoCode = dataObject.optString("promo_code");
                    String promoDiscount = dataObject.optString("promo_discount");
                    String promoDiscountType = dataObject.optString("promo_discount_type");
                    promoDataBean.setRide_amount(rideAmount);
                    promoDataBean.setPromo_code(promoCode);
                    promoDataBean.setPromo_discount(promoDiscount);
                    promoDataBean.setPromo_discount_type(promoDiscountType);
                }

                // Copied even when data was not an object, so the message always reaches
                // onSuccess.
                promoDataBean.setMessage(response.optString("message"));
                apiResponseListener.onSuccess(promoDataBean);
            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(response));
            }
        } catch (JSONException je) {
            // Caught before the general Exception; in both handlers the listener gets the
            // exception's own message text.
            ExceptionHandler.printStackTrace(je);
            apiResponseListener.onFaillure(je.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }

    /**
     * Holder for the promo result; as a non-static inner class it can only be created through an
     * ApplyPromoCodeApi instance, and all five fields are Strings as read by optString.
     */
    public class PromoDataBean {
        String ride_amount;
        String promo_code;
        String promo_discount;
        String promo_discount_type;
        String message;

        public String getRide_amount() {
            return ride_amount;
        }

        public void setRide_amount(String ride_amount) {
            this.ride_amount = ride_amount;
        }

        public String getPromo_code() {
            return promo_code;
        }

        public void setPromo_code(String promo_code) {
            this.promo_code = promo_code;
        }

        public String getPromo_discount() {
            return promo_discount;
        }

        public void setPromo_discount(String promo_discount) {
            this.promo_discount = promo_discount;
        }

        public String getPromo_discount_type() {
            return promo_discount_type;
        }

        public void setPromo_discount_type(String promo_discount_type) {
            this.promo_discount_type = promo_discount_type;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
