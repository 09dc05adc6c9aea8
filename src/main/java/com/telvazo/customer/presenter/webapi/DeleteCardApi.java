/*
 * Sends a delete-card request through the shared Retrofit web service and reports the result to an
 * ApiResponseListener. callDeleteCardApi stores the listener in a field, queues the call, and
 * routes the HTTP reply. A 200 body goes to parseResponseBody. Bodies for 400, 403, 404 and 500
 * are read as JSON error objects, and transport errors become string resources. parseResponseBody
 * reads the stored listener, so callDeleteCardApi must run first.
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

public class DeleteCardApi {
    public static final String TAG = "DeleteCardApi";
    ApiResponseListener apiResponseListener;

    public void callDeleteCardApi(String access_token, String card_id,
                                  final ApiResponseListener apiResponseListener) {

        this.apiResponseListener = apiResponseListener;
        try {
            // card_id must hold a decimal integer. Otherwise Integer.parseInt throws
            // NumberFormatException, the outer catch only logs it, and the listener gets no
            // callback.
            Call<ResponseBody> call = ApiClient.getWebApiService().deleteCardApi(access_token, Integer.parseInt(card_id));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only a 200 reaches parsing. Another successful code such as 204 falls
                    // through to the final else and is reported by getHtttpCodeError.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        try {
                            String body = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(body);
                            // A 403 goes to the separate onFaillure403 callback, so the listener
                            // can tell it apart from 400, 404 and 500.
                            if (response.code() == 403)
                                apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                            else
                                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));

                        } catch (JSONException e) {
                            ExceptionHandler.printStackTrace(e);
                            // An error body that is not valid JSON falls back to a message chosen
                            // from the status code alone.
                            apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // An unresolvable host gets the failled string. Every other throwable, for
                    // example a timeout, gets server_error.
                    if (t instanceof UnknownHostException) {
                        apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }


    }

    public void parseResponseBody(String result) {
        Logger.w(TAG, " Response body == " + result);
        try {
            JSONObject object = new JSONObject(result);
            // optBoolean yields false when "success" is missing, so such a reply takes the failure
            // branch through checkJosnErrorBody.
            if (object.optBoolean("success")) {
                // Throws when "data" is missing, which is reported as a failure
                object.get("data");
                // This call passes no payload to the listener, so success is signalled with an
                // empty string.
                apiResponseListener.onSuccess("");
            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(object));
            }

        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        } catch (Exception e) {
            // Any other exception raised while parsing is reported the same way, with its own
            // message.
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }
}
