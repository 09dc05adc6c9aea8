/*
 * Sends build-version parameters with an access token through the shared Retrofit web API service
 * and tells an ApiResponseListener whether the server accepted them. callUpdateBuildVersionApi
 * stores the listener in a field and enqueues the request. The callback parses only a 200 body,
 * and parseResponseBody reads only its success flag. Listed error statuses have their JSON error
 * body turned into a message, and everything else maps to a fixed message.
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

public class UpdateBuildVersionApi {

    public static final String TAG = GetMeApi.class.getSimpleName();

    /**
     * Overwritten by each call and read by the callbacks, so overlapping calls on one instance all
     * report to the most recent listener.
     */
    ApiResponseListener apiResponseListener;


    public void callUpdateBuildVersionApi(String accessToken, Map<String, String> parameters, final ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // The request runs asynchronously. A status of exactly 200 goes to parseResponseBody,
            // the statuses 400/403/404/500 have their JSON error body read, and any other code,
            // such as 204, gets getHtttpCodeError.
            ApiClient.getWebApiService().updateBuildVersion(accessToken, parameters).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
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
                            // A 403 goes to onFaillure403 with its own extraction; 400, 404 and
                            // 500 go to onFaillure.
                            if(response.code()==403){
                                UpdateBuildVersionApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(errorJsonObject));
                            }else {
                                UpdateBuildVersionApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(errorJsonObject));
                            }
                        } catch (JSONException e) {
                            // An unparseable error body falls back to the generic message for the
                            // status code.
                            ExceptionHandler.printStackTrace(e);
                            UpdateBuildVersionApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        UpdateBuildVersionApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // An unresolvable host gets the failled message; any other transport error
                    // gets server_error.
                    if (t instanceof UnknownHostException) {
                        UpdateBuildVersionApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        UpdateBuildVersionApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            // Only a failure while building or enqueuing the call ends here, with no listener
            // callback.
            ExceptionHandler.printStackTrace(e);
        }
    }


    public void parseResponseBody(String response) {
        Logger.w(TAG, " Response body == " + response);
        try {

            JSONObject resObj = new JSONObject(response);

            // A missing success key counts as false. On success the listener receives an empty
            // string, because nothing else in the body is read.
            if (resObj.optBoolean("success")) {
                String responseMessage = "";
                apiResponseListener.onSuccess(responseMessage);
            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(resObj));
            }
        } catch (JSONException jsonEx) {
            ExceptionHandler.printStackTrace(jsonEx);
            // JSON errors are passed on as the parser's own message text.
            apiResponseListener.onFaillure(jsonEx.getMessage());
        } catch (Exception e) {
            // This also catches exceptions thrown by the listener's onSuccess, which then also
            // receives onFaillure.
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }

}
