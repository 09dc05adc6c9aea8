/*
 * Sends a save-card request (an access token plus a parameter map) through the shared Retrofit web
 * API service and reports the result asynchronously to an ApiResponseListener. callSaveCardApi
 * stores the listener in a field and enqueues the call. The callback sorts the reply by HTTP
 * status. A 200 body goes to parseResponseBody, which fills a WalletBean from the returned data
 * object. Listed error codes have their JSON error body turned into a message, and other codes and
 * transport errors map to fixed messages.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.WalletBean;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;

import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;

public class SaveCardApi {
    public static final String TAG = "SaveCardApi";
    /**
     * Set by each callSaveCardApi call and read later by the callbacks and parseResponseBody, so
     * pending callbacks report to whichever listener the latest call on this instance stored.
     */
    ApiResponseListener apiResponseListener;
    public void callSaveCardApi(String accesstoken, @Body Map<String,String> parametes, final ApiResponseListener apiResponseListener) {
        this.apiResponseListener=apiResponseListener;
        try {
            // The call runs asynchronously: this method returns at once, and Retrofit later
            // invokes onResponse or onFailure.
            ApiClient.getWebApiService().saveCardApi(   accesstoken,parametes).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Logger.e(SaveCardApi.class.getName(),"URL------------------->>>>>:"+
                            call.request().url());
                    // Only a status of exactly 200 is parsed as success; a 201 passes isSuccessful
                    // but falls to the final branch and is reported as getHtttpCodeError(201).
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400 ||
                            response.code() == 500 ||
                            response.code() == 403 ||
                            response.code() == 404) {
                        String res = CommonUtils.getResponseBody(response);
                        JSONObject errorJsonObject;
                        try {
                            errorJsonObject = new JSONObject(res);
                            // A 403 goes to the separate onFaillure403 callback with its own error
                            // extraction, while 400, 404 and 500 share onFaillure.
                            if(response.code()==403){
                                SaveCardApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(errorJsonObject));
                            }else {
                                SaveCardApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(errorJsonObject));
                            }
                        } catch (JSONException e) {
                            // An error body that is not valid JSON falls back to the generic
                            // message for its status code.
                            ExceptionHandler.printStackTrace(e);
                            SaveCardApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }

                    } else {
                        SaveCardApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // An unresolvable host name, as when the device is offline, gets the failled
                    // message; any other transport error gets server_error.
                    if (t instanceof UnknownHostException) {
                        SaveCardApi.this.apiResponseListener.onFaillure(ResourceUtils.
                                getString(R.string.failled));
                    } else {
                        SaveCardApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            // Only errors thrown while building or enqueuing the request land here, and the
            // listener then receives no callback at all.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String response) {
        Logger.w(TAG, " Response body == " + response);
        try {
            JSONObject resObj = new JSONObject(response);

            // optBoolean yields false when success is missing, so such a body is reported as a
            // failure.
            if (resObj.optBoolean("success")) {
                WalletBean creditCardBean = new WalletBean();
                // Without data the listener still gets onSuccess, with a WalletBean whose fields
                // were never set; a data value that is not an object throws and is reported by the
                // catch below.
                if (resObj.has("data")) {
                    JSONObject dataObject = resObj.getJSONObject("data");
                    String message = resObj.optString("message");
                    // optString turns any missing key into an empty string, so absent card fields
                    // arrive as "" rather than null.
                    String id = dataObject.optString("id");
                    String stripeID = dataObject.optString("stripe_card_id");
                    String name = dataObject.optString("brand");
                    String last4Digit = dataObject.optString("last_four_digit");
                    String isDefault = dataObject.optString("is_default");

                    creditCardBean.setId(id);
                    creditCardBean.setStripeID(stripeID);
                    creditCardBean.setCardName(name);
                    creditCardBean.setCardNumber(last4Digit);
                    creditCardBean.setIs_default(isDefault);
                }
                apiResponseListener.onSuccess(creditCardBean);
            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(resObj));
            }
        } catch (JSONException jsonEx) {
            ExceptionHandler.printStackTrace(jsonEx);
            apiResponseListener.onFaillure(jsonEx.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }
}
