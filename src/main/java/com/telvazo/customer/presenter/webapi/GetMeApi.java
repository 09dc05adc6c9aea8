/*
 * Fetches a rider's profile by id and uses only its "avg_rating". A non-blank rating is saved
 * through SharedPreferenceManager, and the rating, which may be empty or null, is passed to the
 * listener's onSuccess. callMeApi stores the listener and enqueues the request; a 200 body goes to
 * parseResponseBody, JSON error bodies go to onFaillure or onFaillure403, and transport errors
 * become localized messages. The callbacks read the listener field when they run, so later calls
 * on the same instance replace the target for pending results.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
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

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetMeApi {


    public static final String TAG = GetMeApi.class.getSimpleName();

    ApiResponseListener apiResponseListener;

    /**
     * riderId is passed unchanged to getMe. If building or enqueuing the call throws, the error is
     * only logged and no callback follows.
     */
    public void
    callMeApi(String riderId, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            final Call<ResponseBody> responseBodyCall = ApiClient.getWebApiService().getMe(riderId);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only an exact 200 response is parsed; every other 2xx code is handled by the
                    // final else branch.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String body = CommonUtils.getResponseBody(response);
                        parseResponseBody(body);
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        try {
                            String bodyEnc = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(bodyEnc);
                            if (response.code() == 403) {
                                // A 403 goes to its own callback with its own error extractor. A
                                // body that is not JSON falls to the catch and is reported by its
                                // status code.
                                GetMeApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                            } else {
                                GetMeApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            }
                        } catch (JSONException e) {
                            ExceptionHandler.printStackTrace(e);
                            GetMeApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        GetMeApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // An unresolvable host, typical when offline, maps to R.string.failled. Any
                    // other transport error maps to R.string.server_error.
                    if (t instanceof UnknownHostException) {
                        GetMeApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        GetMeApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Needs the listener field to be set, as callMeApi does, because this method calls the
     * listener without a null check.
     */
    public void parseResponseBody(String body) {
        Logger.w(TAG, " Response body == " + body);

        // Starts as null, so if "data" is not an object, onSuccess receives null.
        String avgRating = null;
        try {
            JSONObject jsonObject = new JSONObject(body);
            boolean success = jsonObject.optBoolean("success");
            if (success) {
                // get throws when "data" is absent, which ends in onFaillure with the exception
                // message.
                Object dataObject = jsonObject.get("data");
                if (dataObject instanceof JSONObject) {
                    JSONObject dataJSONObject = (JSONObject) dataObject;
                    // A missing key gives an empty string rather than null.
                    avgRating = dataJSONObject.optString("avg_rating");
                }

                // A blank or null rating skips the save, so any previously stored rating stays in
                // place. The listener still gets the unsaved value.
                if (!Validation.isStringNullOrBlank(avgRating)) {
                    SharedPreferenceManager.getInstance().saveAverageRating(avgRating);
                }
                apiResponseListener.onSuccess(avgRating);
            } else {
                // A reply whose "success" is not true is reported with the error taken from the
                // full reply.
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }

        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }
}
