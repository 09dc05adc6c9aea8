/*
 * Deletes a saved address through the web API and reports only whether it worked.
 * callDeleteAddressApi converts the type and id strings to integers, stores the listener, and
 * enqueues the Retrofit call. A 200 reply goes to parseResponseBody, and other statuses and
 * transport errors become failure messages. The listener is a field shared by the callback and the
 * parser, so each instance should carry one request at a time.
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

public class DeleteAddressApi {
    public static final String TAG = DeleteAddressApi.class.getSimpleName();
    ApiResponseListener apiResponseListener;

    public void callDeleteAddressApi(final String userId, final String type, final String id, final ApiResponseListener apiResponseListener) {

        this.apiResponseListener = apiResponseListener;

        try {

            // Integer.parseInt runs before any request is made. For example, type "2" and id "15"
            // send deleteAddress(userId, 2, 15). A null, blank or non-numeric value such as "15a"
            // throws NumberFormatException, so no request is sent and no listener method is
            // called.
            Call<ResponseBody> call = ApiClient.getWebApiService().deleteAddress(userId, Integer.parseInt(type), Integer.parseInt(id));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // A reply with any status other than 200 is never treated as a success.
                    if(response != null && response.isSuccessful() && response.code() == 200) {

                        String body = CommonUtils.getResponseBody(response);

                        parseResponseBody(body);

                    } else {

                        // If the error body for these codes is not JSON, the HTTP-code error is
                        // reported instead.
                        if(response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                            try {
                                String body = CommonUtils.getResponseBody(response);
                                JSONObject jObj = new JSONObject(body);
                                if(response.code() == 403){
                                    DeleteAddressApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jObj));
                                }else{
                                    DeleteAddressApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jObj));
                                }
                            }catch (JSONException e)
                            {
                                ExceptionHandler.printStackTrace(e);
                                // A non-JSON error body, even for 403, reaches onFaillure with the
                                // generic message for the code.
                                DeleteAddressApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        } else {

                            DeleteAddressApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));

                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    Logger.i(TAG," Error == "+t.getMessage());

                    // UnknownHostException gets R.string.failled; every other transport failure
                    // gets R.string.server_error.
                    if(t instanceof UnknownHostException) {

                        DeleteAddressApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));

                    } else {

                        DeleteAddressApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));

                    }

                }
            });
        } catch(Exception e) {
            // Catches the NumberFormatException from the id conversion as well as any failure to
            // build or enqueue the call. The exception is printed and no callback runs.
            ExceptionHandler.printStackTrace(e);
        }

    }

    public void parseResponseBody(String response) {

        Logger.w(TAG, " Response body == "+response);
        try {
            JSONObject jObj = new JSONObject(response);
            if(jObj.optBoolean("success")) {
                // Throws when "data" is missing, which is reported as a failure
                jObj.get("data");
                // Only the presence of "data" matters and its value is ignored; a JSON null still
                // counts as present. On success the listener always receives an empty string.
                apiResponseListener.onSuccess("");
            } else {
                // A false or missing "success" flag takes this branch even when "data" is present.
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jObj));
            }
        }catch (JSONException e)
        {
            ExceptionHandler.printStackTrace(e);
            // The exception's message, possibly null, is what the listener receives.
            apiResponseListener.onFaillure(e.getMessage());
        } catch(Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }
}
