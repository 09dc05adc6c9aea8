/*
 * Posts a chat message to a socket room through the shared Retrofit web API service and reports
 * the result asynchronously to an ApiResponseListener. callSendChatAPI stores both the listener
 * and a caller-supplied socket data bean in fields, then enqueues the request. On a 200 reply,
 * parseResponseBody checks only the success flag and passes the stored bean back unchanged. Error
 * statuses and transport failures are turned into messages the same way as in the other endpoint
 * classes.
 */
package com.telvazo.customer.presenter.webapi;

import android.util.Log;

import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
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

public class SendChatAPI {
    public static final String TAG = "SendChatAPI";
    ApiResponseListener apiResponseListener;
    /**
     * Kept so parseResponseBody, which runs later on the callback, can hand the caller's bean back
     * on success; a later call on this instance replaces it.
     */
    TaxiappApplication.SocketDataBean socketDataBean;

    public void callSendChatAPI(String accesstoken, String socketRoomId, String socketType, HashMap<String, String> parameters, final TaxiappApplication.SocketDataBean socketDataBean, final ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        this.socketDataBean = socketDataBean;
        try {
            // The room id and socket type are sent along with the token and parameters. A 200
            // reply is parsed, 400/403/404/500 are read as JSON error bodies, and any other code
            // gets a generic message.
            ApiClient.getWebApiService().sendChatApi(accesstoken, socketRoomId, socketType, parameters).enqueue(new Callback<ResponseBody>() {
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
                            // A 403 is routed to onFaillure403; the other listed codes use
                            // onFaillure.
                            if (response.code() == 403) {
                                SendChatAPI.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(errorJsonObject));
                            } else {
                                SendChatAPI.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(errorJsonObject));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SendChatAPI.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        SendChatAPI.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // A host-resolution failure gets the failled message; any other transport
                    // error gets server_error.
                    if (t instanceof UnknownHostException) {
                        SendChatAPI.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        SendChatAPI.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            // Reached only if building or enqueuing the request throws, and no listener callback
            // follows.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String response) {
        Log.i("abc", "parseResponseBody: " + response);
        try {
            JSONObject resObj = new JSONObject(response);

            // On success the caller's socketDataBean is returned as it was given; nothing else in
            // the body is read, so the server reply never changes the bean.
            if (resObj.optBoolean("success"))
                apiResponseListener.onSuccess(socketDataBean);
            else
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(resObj));
        } catch (JSONException e) {
            // A malformed body is reported with the fixed server_error string rather than the
            // parser's message.
            Log.e("abc", "parseResponseBody: " + e);
            apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
        }
    }
}
