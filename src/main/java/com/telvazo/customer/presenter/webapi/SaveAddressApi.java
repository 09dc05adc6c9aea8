/*
 * Saves an address for the logged-in user through the web API and returns a FavouriteBean built
 * from the reply. saveCountryName and saveCountryCode give fallback values, and parseResponseBody
 * uses them only when the reply leaves the country fields blank, so they must be set before the
 * reply arrives. callSaveAddressApi stores the listener, enqueues the request, and routes statuses
 * and transport errors the same way the ride detail call does.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.FavouriteBean;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveAddressApi {

    public static final String TAG = "SaveAddressApi";
    ApiResponseListener apiResponseListener;
    /**
     * These are fallbacks for the reply's country fields and stay null until their setters are
     * called.
     */
    String countryCode, countryName;

    public void saveCountryName(String name) {
        countryName = name;
    }

    public void saveCountryCode(String code) {
        countryCode = code;
    }

    public void callSaveAddressApi(String token, HashMap<String, String> params, ApiResponseListener apiResponseListeners) {

        this.apiResponseListener = apiResponseListeners;
        try {
            // The user id comes from SharedPreferenceManager at call time, not from the caller.
            Call<ResponseBody> callApi = ApiClient.getWebApiService().saveAddress(token, SharedPreferenceManager.getInstance().getUserId(), params);
            callApi.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only status 200 reaches the parser. Other 2xx codes get the generic
                    // status-code message from the last else.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String strResponse = CommonUtils.getResponseBody(response);
                        parseResponseBody(strResponse);
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // If the error body is not JSON, the listener gets the generic
                        // status-code message.
                        try {
                            String responseStr = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(responseStr);

                            if (response.code() == 403) {
                                apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                            } else {
                                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            }

                        } catch (JSONException e) {
                            ExceptionHandler.printStackTrace(e);
                            apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }


                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    Logger.i(TAG, " Error == " + t.getMessage());

                    // A failed host name lookup gets failled, and any other transport error gets
                    // server_error.
                    if (t instanceof UnknownHostException) {
                        apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }

                }
            });
        } catch (Exception e) {
            // Only errors while building or enqueuing the call land here, and the listener is not
            // told.
            ExceptionHandler.printStackTrace(e);
        }
    }


    public void parseResponseBody(String strResponse) {
        Logger.w(TAG, " Response body == " + strResponse);
        try {
            JSONObject jsonObject = new JSONObject(strResponse);

            // optBoolean gives false when the key is missing, so such a reply takes the error
            // path.
            if (jsonObject.optBoolean("success")) {
                jsonObject.optString("message");

                // get, unlike opt, throws JSONException when data is missing. That lands in the
                // catch below, so the listener gets the exception's message.
                Object object = jsonObject.get("data");
                String id, placeName, placeAddress, latitude, longitude, customer_id, mCountryCode,
                        mCountryName, mPostCode;
                FavouriteBean mFavouriteBean = new FavouriteBean();
                // If data is not a JSON object, the empty bean is still passed to onSuccess.
                if (object instanceof JSONObject) {
                    JSONObject dataJson = (JSONObject) object;
                    placeName = dataJson.optString("name");
                    placeAddress = dataJson.optString("address");
                    latitude = dataJson.optString("latitude");
                    longitude = dataJson.optString("longitude");
                    id = dataJson.optString("id");
                    customer_id = dataJson.optString("customer_id");
                    mCountryName = "";
                    mPostCode = "";
                    mCountryCode = "";
                    try {
                        // isNull is true for both a missing key and a JSON null, so either gives
                        // an empty name and lets the fallback below apply.
                        mCountryName = dataJson.isNull("country") ? "" : dataJson.optString("country");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // post_code has no null check, and optString gives "" only when the key is
                        // missing.
                        mPostCode = dataJson.optString("post_code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        mCountryCode = dataJson.isNull("country_code") ? "" : dataJson.optString("country_code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // fall back to the values handed in before the call
                    if (Validation.isStringNullOrBlank(mCountryName)) {
                        // For example, a blank country in the reply after saveCountryName("Kenya")
                        // gives Kenya. If no setter was called, the bean gets null.
                        mCountryName = countryName;
                    }
                    if (Validation.isStringNullOrBlank(mCountryCode)) {
                        mCountryCode = countryCode;
                    }

                    mFavouriteBean.setId(id);
                    mFavouriteBean.setPlaceName(placeName);
                    mFavouriteBean.setPlaceAddress(placeAddress);
                    mFavouriteBean.setLatitude(latitude);
                    mFavouriteBean.setLongitude(longitude);
                    mFavouriteBean.setCustomer_id(customer_id);
                    mFavouriteBean.setmCountryName(mCountryName);
                    mFavouriteBean.setmCountryCode(mCountryCode);
                    mFavouriteBean.setPost_code(mPostCode);

                }

                // This runs for every reply whose success flag is true, whether or not data was an
                // object.
                apiResponseListener.onSuccess(mFavouriteBean);
            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }
        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            // A reply that is not valid JSON, or one missing data, reports the parser's message
            // text.
            apiResponseListener.onFaillure(e.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());

        }

    }
}
