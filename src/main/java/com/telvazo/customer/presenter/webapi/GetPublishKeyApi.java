/*
 * Fetches a publish key from the web service using an access token and reports it through an
 * ApiResponseListener. callPublishKey queues an asynchronous Retrofit call. A 200 response goes to
 * parseResponseBody, which reads data.publish_key when success is true. Other status codes and
 * transport errors are turned into failure messages. Both paths reach the listener through one
 * shared field, so callPublishKey must set it before parseResponseBody runs.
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

public class GetPublishKeyApi {
    public static final String TAG = "GetPublishKeyApi";
    /**
     * Set by each callPublishKey call and read only when a callback fires, so if a second call
     * starts before the first answers, both results go to the newer listener.
     */
    ApiResponseListener apiResponseListener;


    public void callPublishKey(String accessToken, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {

            Call<ResponseBody> responseBodyCall = ApiClient.getWebApiService().getPublishKeyApi(accessToken);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Logger.e(GetPublishKeyApi.class.getName(), "URL------------------->>>>>:" + call.request().url());
                    // Only a 200 reaches the parser; another 2xx code such as 204 passes
                    // isSuccessful but falls through to the last else and gets a code-based
                    // message.
                    if (response != null && response.isSuccessful() && response.code() == 200) {

                        String responseBody = CommonUtils.getResponseBody(response);
                        parseResponseBody(responseBody);

                    } else if(response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {

                        // These four codes are read as JSON error bodies; 403 goes to the separate
                        // onFaillure403 callback and the other three go to onFaillure.
                        try {
                            String responseBody = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(responseBody);
                            if (response.code() == 403) {
                                GetPublishKeyApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                            } else {
                                GetPublishKeyApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            }
                        } catch (JSONException e) {
                            ExceptionHandler.printStackTrace(e);
                            // If the error body is not valid JSON, such as an HTML error page on a
                            // 500, the message is built from the status code alone.
                            GetPublishKeyApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }else {
                        // Any other code, e.g. 401 or 502, gets a code-based message without its
                        // body being read.
                        GetPublishKeyApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // An unresolvable host gets the failled string; every other transport error
                    // gets server_error.
                    if (t instanceof UnknownHostException) {
                        GetPublishKeyApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        GetPublishKeyApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building or queuing the call is only logged, and the listener is
            // never told.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String responseBody) {

        Logger.w(TAG, " Response body == " + responseBody);
        // Stays empty when success is true but there is no data object, so {"success":true} ends
        // in onSuccess(""); optString also gives "" when publish_key is missing.
        String publishKey = "";
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            // optBoolean gives false when success is absent, so such a body takes the failure
            // branch.
            if (jsonObject.optBoolean("success")) {
                if (jsonObject.has("data")) {
                    // getJSONObject throws if data exists but is not an object, which lands in the
                    // JSONException branch with that message as the failure text.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    publishKey = dataObject.optString("publish_key");
                }
                apiResponseListener.onSuccess(publishKey);
            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }

        } catch (JSONException e) {

            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());

        } catch (Exception e) {
            // Any other exception while parsing is reported by its message, which may be null.
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());

        }
    }
}
