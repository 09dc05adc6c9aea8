/*
 * Requests a fare calculation through WebApiService.calculateRide, which sends no token, and
 * reports to an ApiResponseListener. A 200 body is checked by parseResponseBody and, when its
 * success flag is true, the whole JSONObject is passed on, leaving callers to read data
 * themselves. Codes 400, 403, 404 and 500 are parsed as JSON error messages, 403 going to
 * onFaillure403; other codes get a code-based message. Transport failures are split only into
 * UnknownHostException and everything else.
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

import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalculateRide {

    public static final String TAG = "CalculateRide";
    /**
     * Stored by callCalculateApi for parseResponseBody; reusing one instance replaces it.
     */
    ApiResponseListener apiResponseListener;

    public void callCalculateApi(Map<String, String> map, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            ApiClient.getWebApiService().calculateRide(map)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Only 200 reaches the parser; other 2xx codes fall to the last branch
                            // as failures.
                            if (response != null && response.isSuccessful()
                                    && response.code() == 200) {
                                    parseResponseBody(CommonUtils.getResponseBody(response));
                            } else if (response.code() == 400 || response.code() == 500
                                    || response.code() == 403 || response.code() == 404) {
                                try {
                                    String responseBody = CommonUtils.getResponseBody(response);
                                    // A non-JSON error body makes this throw, and the code-based
                                    // message is sent instead.
                                    JSONObject errorJson = new JSONObject(responseBody);
                                    if (response.code() == 403) {
                                        apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(errorJson));
                                    } else
                                        apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(errorJson));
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
                            // Only an unknown host gets the failled string; a timeout or any other
                            // IOException gets server_error.
                            if (t instanceof UnknownHostException) {
                                apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                            } else {
                                apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures while creating the call are logged only; no listener callback follows.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject response = new JSONObject(responseBody);
            // A missing or non-boolean success flag reads as false.
            boolean success = response.optBoolean("success");
            if (success) {
                // throws if "data" is present but not an object
                if(response.has("data"))
                    response.getJSONObject("data");
                // The listener gets the full response, so success with no data key still counts as
                // success; a data value of JSON null fails the check above and ends in onFaillure
                // with the exception text.
                apiResponseListener.onSuccess(response);

            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(response));
            }
        } catch (JSONException je) {
            // The listener receives the raw exception message, not a resource string.
            ExceptionHandler.printStackTrace(je);
            apiResponseListener.onFaillure(je.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }
}
