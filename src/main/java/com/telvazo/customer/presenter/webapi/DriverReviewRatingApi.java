/*
 * Sends a driver rating and review for a ride through the shared Retrofit web service and reports
 * the result to an ApiResponseListener. The review fields travel in the drivereview map, and
 * ride_id is converted to an int before the call is built. HTTP replies are routed as in
 * DeleteCardApi. A 200 body is checked for a success flag and a message, bodies for
 * 400/403/404/500 are read as JSON error objects, and network failures map to string resources.
 * parseResponseBody uses the listener field set by callDriverRatingReviewApi.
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

public class DriverReviewRatingApi {
    public static final String TAG = "DriverReviewRatingApi";
    ApiResponseListener apiResponseListener;

    public void callDriverRatingReviewApi(String access_token, String ride_id, Map<String, String> drivereview,final
    ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {

            // ride_id must be a decimal integer. A NumberFormatException is only logged by the
            // outer catch, and no listener callback follows.
            Call<ResponseBody> call = ApiClient.getWebApiService().driverReview(access_token, Integer.parseInt(ride_id), drivereview);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A successful status other than 200 is not parsed and ends in the final else
                    // with a code-based message.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {

                        try {
                            String body = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(body);
                            // A 403 is routed to onFaillure403 with its own error extraction. 400,
                            // 404 and 500 share checkJosnErrorBody.
                            if (response.code() == 403)
                                apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                            else
                                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // When the error body is not valid JSON, the message falls back to one
                            // derived from the status code.
                            apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));

                        }
                    } else {
                        apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    Logger.i(TAG, " Error == " + t.getMessage());

                    // UnknownHostException maps to the failled resource string. Any other
                    // throwable, for example a timeout, maps to server_error.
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
            // A missing or non-boolean "success" reads as false, and the reply is reported through
            // checkJosnErrorBody.
            if (object.optBoolean("success")) {
                // optString returns an empty string when "message" is absent, so onSuccess may
                // receive "".
                String message = object.optString("message");
                apiResponseListener.onSuccess(message);
            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(object));
            }
        } catch (JSONException e) {
            // This is reached when the 200 body is not a JSON object. The parser's message is
            // passed to the listener.
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }


}
