/*
 * Marks one of a user's saved cards as the default through the web API and returns that card as a
 * WalletBean. callDefaultApi stores the listener, enqueues the Retrofit call with user and card
 * ids, and logs the request URL on every reply. A 200 body goes to parseResponseBody, and other
 * statuses and transport errors become failure messages. Both the callback and the parser read the
 * listener field, so a second call on the same instance before the first replies sends both
 * outcomes to the newer listener.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.WalletBean;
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

public class DefaultCardApi {
    public static final String TAG = DefaultCardApi.class.getSimpleName();

    ApiResponseListener apiResponseListener;

    public void callDefaultApi(final String userId,final String cardId, final ApiResponseListener apiResponseListener) {

        this.apiResponseListener = apiResponseListener;

        try {

            Call<ResponseBody> call = ApiClient.getWebApiService().defaultCardApi(userId,cardId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Logged at error level for every reply, whether successful or not.
                    Logger.e(DefaultCardApi.class.getName(),"URL------------------->>>>>:"+call.request().url());
                    // Only status 200 is parsed; other 2xx codes are treated as failures with the
                    // message for their code.
                    if(response != null && response.isSuccessful() && response.code() == 200) {

                        String body = CommonUtils.getResponseBody(response);

                        parseResponseBody(body);

                    } else {

                        // A non-JSON body for these codes is printed and reported with the
                        // generic HTTP code error.
                        if(response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                            try {
                                String body = CommonUtils.getResponseBody(response);
                                JSONObject jObj = new JSONObject(body);
                                if(response.code() == 403){
                                    DefaultCardApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jObj));
                                }else{
                                    DefaultCardApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jObj));
                                }
                            }catch (JSONException e)
                            {
                                ExceptionHandler.printStackTrace(e);
                                // A non-JSON body here sends even a 403 to onFaillure rather than
                                // onFaillure403.
                                DefaultCardApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        } else {

                            DefaultCardApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));

                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    Logger.i(TAG," Error == "+t.getMessage());

                    // An unresolved host maps to R.string.failled. Any other Throwable, such as a
                    // timeout, maps to R.string.server_error.
                    if(t instanceof UnknownHostException) {

                        DefaultCardApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));

                    } else {

                        DefaultCardApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));

                    }

                }
            });
        } catch(Exception e) {
            // If the call cannot be built or enqueued, the exception is printed and no callback
            // fires.
            ExceptionHandler.printStackTrace(e);
        }

    }

    public void parseResponseBody(String response) {

        Logger.w(TAG, " Response body == "+response);
        try {
            JSONObject jObj = new JSONObject(response);
            if(jObj.optBoolean("success")) {
                // Created before the "data" check, so a successful reply with no "data" still
                // reaches onSuccess with a WalletBean whose fields were never set.
                WalletBean wallet=new WalletBean();
                if(jObj.has("data")){
                // getJSONObject throws if "data" is present but not an object, which ends in the
                // JSONException handler instead of onSuccess.
                JSONObject dataObj=jObj.getJSONObject("data");
                // Missing keys give "" from optString, so a partial "data" object yields a bean
                // with empty strings for those fields.
                String mId = dataObj.optString("id");
                String mStripeCardId = dataObj.optString("stripe_card_id");
                String mBrand = dataObj.optString("brand");
                String mLastFourCard = dataObj.optString("last_four_digit");
                String mIsDefault = dataObj.optString("is_default");

                wallet.setId(mId);
                wallet.setStripeID(mStripeCardId);
                wallet.setCardName(mBrand);
                wallet.setCardNumber(mLastFourCard);
                wallet.setIs_default(mIsDefault);
                }
                apiResponseListener.onSuccess(wallet);
            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jObj));
            }
        }catch (JSONException e)
        {
            ExceptionHandler.printStackTrace(e);
            // The listener receives the exception message as is, which can be null.
            apiResponseListener.onFaillure(e.getMessage());
        } catch(Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }

}
