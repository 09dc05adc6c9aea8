/*
 * Confirms the payment type for a booking through the web API and reports the type the server
 * returns. callConfimrPaymentTypeApi stores the listener and enqueues the Retrofit call with user
 * id, booking id and the caller's map of fields. A 200 reply goes to parseResponseBody, and error
 * statuses and transport failures become messages on onFaillure or onFaillure403. The listener
 * lives in a field read by both the callback and the parser, so each instance should carry one
 * request at a time.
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

public class ConfimrPaymentTypeApi {
    public static final String TAG = ConfimrPaymentTypeApi.class.getSimpleName();
    ApiResponseListener apiResponseListener;

    /**
     * hashMap goes to confirmPaymentType unchanged; its keys and values are whatever the caller
     * built.
     */
    public void callConfimrPaymentTypeApi(final String userId, final String bookingId, final HashMap<String,String> hashMap,
                                          final ApiResponseListener apiResponseListener) {

        this.apiResponseListener = apiResponseListener;

        try {

            Call<ResponseBody> call = ApiClient.getWebApiService().confirmPaymentType(userId, bookingId, hashMap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // A successful status other than 200, such as 204, is not parsed and ends in
                    // onFaillure.
                    if(response != null && response.isSuccessful() && response.code() == 200) {

                        String body = CommonUtils.getResponseBody(response);

                        parseResponseBody(body);

                    } else {

                        // For these codes the error body is parsed as JSON. Otherwise the exception is
                        // printed and the HTTP code error is reported through onFaillure.
                        if(response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                            try {
                                String body = CommonUtils.getResponseBody(response);
                                JSONObject jObj = new JSONObject(body);
                                if(response.code() == 403){
                                    ConfimrPaymentTypeApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jObj));
                                }else{
                                    ConfimrPaymentTypeApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jObj));
                                }
                            }catch (JSONException e)
                            {
                                ExceptionHandler.printStackTrace(e);
                                // A 403 whose body is not JSON lands here and reaches onFaillure,
                                // not onFaillure403.
                                ConfimrPaymentTypeApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        } else {

                            ConfimrPaymentTypeApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));

                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    Logger.i(TAG," Error == "+t.getMessage());

                    if(t instanceof UnknownHostException) {

                        ConfimrPaymentTypeApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));

                    } else {

                        ConfimrPaymentTypeApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));

                    }

                }
            });
        } catch(Exception e) {
            // An exception while building or enqueueing the call is only printed; no listener
            // method runs.
            ExceptionHandler.printStackTrace(e);
        }

    }

    public void parseResponseBody(String response) {

        Logger.w(TAG, " Response body == "+response);

        try {
            JSONObject jObj = new JSONObject(response);

            if(jObj.optBoolean("success")) {
                // Stays empty unless "data" is an object with a payment_type. For example,
                // {"success":true,"data":{"payment_type":"cash"}} gives "cash". {"success":true},
                // or a "data" that is a string or array, gives "" and still reaches onSuccess.
                String paymenttype="";
                if(jObj.has("data")) {
                    JSONObject jObjData = jObj.optJSONObject("data");
                    if (jObjData != null) {
                        paymenttype = jObjData.optString("payment_type");
                    }
                }
                apiResponseListener.onSuccess(paymenttype);
            } else {
                // A false or missing "success" passes the whole object to ErrorUtils to build the
                // message.
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jObj));
            }
        }catch (JSONException e)
        {
            ExceptionHandler.printStackTrace(e);
            // The exception message, which may be null, is passed straight to the listener.
            apiResponseListener.onFaillure(e.getMessage());
        } catch(Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }
}
