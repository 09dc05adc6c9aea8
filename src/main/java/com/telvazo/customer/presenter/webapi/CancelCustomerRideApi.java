/*
 * Posts a customer cancellation for a ride id through WebApiService.CancelCustomerRide and reports
 * the result to an ApiResponseListener. The request carries only the token and ride id; a 200 body
 * is checked by parseResponseBody, which passes the server's message string to onSuccess. Codes
 * 400, 403, 404 and 500 are read as JSON error messages, with 403 sent to onFaillure403, while
 * other codes and transport failures become fixed messages. callCancelRideApi stores the listener
 * that parseResponseBody later uses.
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

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelCustomerRideApi {

    public static final String TAG = "CancelCustomerRideApi";
    ApiResponseListener apiResponseListener;

    /**
     * ride_id is sent as path text, so any String is accepted here; the server decides whether it
     * names a ride.
     */
    public void callCancelRideApi(
                              String token,
                              String ride_id,
                              ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {

            // The callback below reports errors to the listener parameter and, through
            // parseResponseBody, success to the field.
            ApiClient.getWebApiService().CancelCustomerRide(token, ride_id)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // A status of exactly 200 is required; other 2xx codes are reported as
                            // failures by the final branch.
                            if (response != null && response.isSuccessful()
                                    && response.code() == 200) {
                                    parseResponseBody(CommonUtils.getResponseBody(response));
                            } else if (response.code() == 400 || response.code() == 500
                                    || response.code() == 403 || response.code() == 404) {
                                try {
                                    String responseBody = CommonUtils.getResponseBody(response);
                                    // Throws on a non-JSON error body, falling back to the
                                    // status-code message.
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
                                // Unlisted codes, e.g. 401 or 502, skip the body entirely.
                                apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Logger.i(TAG, " Error == " + t.getMessage());
                            // Only UnknownHostException maps to failled; timeouts and other errors
                            // map to server_error.
                            if (t instanceof UnknownHostException) {
                                apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                            } else {
                                apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                            }
                        }
                    });
        } catch (Exception e) {
            // Logged only; the listener is not called when building the call fails.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject response = new JSONObject(responseBody);
            // A missing or non-boolean success counts as false and routes to the error branch.
            boolean success = response.optBoolean("success");
            if (success) {
                // optString returns an empty string when message is absent, so onSuccess can
                // receive "" for a successful cancellation.
                String message = response.optString("message");
                apiResponseListener.onSuccess(message);

            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(response));
            }
        } catch (JSONException je) {
            ExceptionHandler.printStackTrace(je);
            // Parse errors reach the listener as the exception's own message.
            apiResponseListener.onFaillure(je.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }
}
