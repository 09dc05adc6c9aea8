/*
 * Sends a logout request to the web service with an access token and reports the result through an
 * ApiResponseListener. callLogoutApi queues an asynchronous Retrofit call. A 200 response goes to
 * parseResponseBody, which hands the server's message to onSuccess when success is true. Other
 * status codes and network errors become failure messages. Both paths use the listener held in a
 * shared field, so callLogoutApi must run first.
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

public class LogoutApi {
    public static final String TAG = "LogoutApi";
    /**
     * Replaced on every callLogoutApi call and read only when a callback fires, so overlapping
     * calls all report to the latest listener.
     */
    ApiResponseListener apiResponseListener;


    public void callLogoutApi(String accessToken, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {

            Call<ResponseBody> responseBodyCall = ApiClient.getWebApiService().logout(accessToken);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // A 2xx code other than 200, e.g. 204, skips parsing and ends in the last else
                    // with a code-based message.
                    if (response != null && response.isSuccessful() && response.code() == 200) {

                        String responseBody = CommonUtils.getResponseBody(response);
                        parseResponseBody(responseBody);

                    } else if(response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {

                        // The body of these four codes is parsed as JSON; a 403 is sent to
                        // onFaillure403, the rest to onFaillure.
                        try {
                            String responseBody = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(responseBody);
                            if (response.code() == 403) {
                                LogoutApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                            } else {
                                LogoutApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            }

                        } catch (JSONException e) {
                            ExceptionHandler.printStackTrace(e);
                            // A non-JSON error body falls back to a message derived only from the
                            // status code.
                            LogoutApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }else {
                        // Codes outside the list, such as 401 or 503, are reported from the code
                        // without reading the body.
                        LogoutApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // A host that cannot be resolved maps to the failled string; any other
                    // transport failure maps to server_error.
                    if (t instanceof UnknownHostException) {
                        LogoutApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        LogoutApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            // Failures while creating or enqueuing the call are logged only; no listener method is
            // called.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String responseBody) {

        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            // A missing success field reads as false, so the body is treated as an error and
            // passed to checkJosnErrorBody.
            if (jsonObject.optBoolean("success")) {
                // optString yields "" when message is absent, so {"success":true} reports
                // onSuccess("").
                apiResponseListener.onSuccess(jsonObject.optString("message"));
            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }

        } catch (JSONException e) {

            ExceptionHandler.printStackTrace(e);
            // A 200 response whose body is not JSON, e.g. an empty string, fails here and passes
            // the parser's message to onFaillure.
            apiResponseListener.onFaillure(e.getMessage());

        } catch (Exception e) {
            // Other exceptions during parsing are reported by their message, which can be null.
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());

        }
    }
}
