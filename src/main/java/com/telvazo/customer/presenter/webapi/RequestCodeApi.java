/*
 * Posts a map of form parameters to the requestCode endpoint and reports the server's message, or
 * an error string, to an ApiResponseListener. The request method stores the listener and queues an
 * asynchronous Retrofit call. A 200 reply goes to parseResponseBody, which reads the listener
 * field, while HTTP error codes and network failures are handled in the callback itself.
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
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestCodeApi {
    public static final String TAG = RequestCodeApi.class.getSimpleName();
    ApiResponseListener apiResponseListener;


    /**
     * postparams is passed to the service call as given. The method returns once the call is
     * queued, and an exception while building or queuing it is only logged, with no callback.
     */
    public void callRequestCodeApi(HashMap<String,String> postparams, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {

            Call<ResponseBody> call = ApiClient.getWebApiService().requestCode(postparams);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String responseBody = CommonUtils.getResponseBody(response);
                        // Resets the field to the listener passed with this request just before
                        // parsing. This way the reply goes to that listener even if another call
                        // on the same instance replaced the field in the meantime.
                        RequestCodeApi.this.apiResponseListener = apiResponseListener;
                        parseResponseBody(responseBody);
                    } else {
                        // Codes 400, 403, 404 and 500 have their JSON error body read, with 403
                        // sent to onFaillure403. Other non-200 codes, or a body that is not JSON,
                        // get the code-based message from ErrorUtils.
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                            try {
                                String responseBody = CommonUtils.getResponseBody(response);
                                JSONObject jsonObject = new JSONObject(responseBody);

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
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // An unresolvable host maps to R.string.failled, and every other transport
                    // failure maps to the generic server error.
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

    /**
     * When success is true, the reply's message field, or an empty string if it is absent, is the
     * only payload passed to onSuccess. A false or missing success sends the ErrorUtils text to
     * onFaillure, and unparsable JSON sends the exception message.
     */
    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            if (jsonObject.optBoolean("success")) {
                    String data = jsonObject.optString("message");
                    apiResponseListener.onSuccess(data);
            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }
        } catch (JSONException je) {
            ExceptionHandler.printStackTrace(je);
            apiResponseListener.onFaillure(je.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }

}
