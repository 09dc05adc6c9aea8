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

/**
 * Fetches the unread-notification count and passes it to the listener as a string.
 */
public class NotificationCountApi {
    public static final String TAG = "NotificationCountApi";

    /**
     * The callbacks read this field when they fire, so a later call on the same instance receives
     * results of earlier pending calls.
     */
    ApiResponseListener apiResponseListener;

    public void callNotificatonCountApi(String id, String user_type, String type, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {

            Call<ResponseBody> call = ApiClient.getWebApiService().getNotificationsCount(id, user_type, type);
            //asynchronous call
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only exactly 200 is parsed as success. Other 2xx codes go to the generic
                    // HTTP-code error.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else {
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {

                            try {
                                String responseBody = CommonUtils.getResponseBody(response);
                                JSONObject jError = new JSONObject(responseBody);
                                if (response.code() == 403) {
                                    NotificationCountApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jError));
                                } else {
                                    NotificationCountApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jError));

                                }

                            } catch (JSONException e1) {
                                ExceptionHandler.printStackTrace(e1);
                                NotificationCountApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }

                        } else {
                            NotificationCountApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Got error

                    Logger.i(TAG, " Error == " + t.getMessage());
                    // No-network failures get the R.string.failled text, and all other failures
                    // get R.string.server_error.
                    if (t instanceof UnknownHostException) {
                        NotificationCountApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        NotificationCountApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String body) {
        Logger.w(TAG, " Response body == " + body);
        try {
            JSONObject jResponse = new JSONObject(body);
            if (jResponse.optBoolean("success")) {

                // Stays null when "data" is not an object, for example an array or JSON null, so
                // onSuccess then receives null.
                String totalCnt = null;
                // get throws when "data" is missing. That is reported through onFaillure, unlike
                // the optional lookup used in MyRideApi.
                Object data = jResponse.get("data");
                if (data instanceof JSONObject) {
                    totalCnt = ((JSONObject) data).optString("total");
                }
                apiResponseListener.onSuccess(totalCnt);

            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jResponse));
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
