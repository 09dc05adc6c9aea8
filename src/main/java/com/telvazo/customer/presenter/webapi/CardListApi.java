/*
 * Fetches a user's saved cards over the web API and turns the reply into WalletBean objects for
 * the caller. callCardListApi enqueues an asynchronous Retrofit call, sends a 200 body to
 * parseResponseBody, and maps error statuses and transport errors to failure messages. The
 * listener is kept in a field that both the callback and parseResponseBody read. A second call on
 * the same instance before the first replies therefore sends both outcomes to the newer listener.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.WalletBean;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardListApi {
    public static final String TAG = CardListApi.class.getSimpleName();

    /**
     * onSuccess gets the last four digits of the default card, or an empty string when no card is
     * flagged, plus every parsed card. onFaillure gets a display message, and onFaillure403 is
     * used only for HTTP 403 replies.
     */
    public interface ApiCardResponseListener {
        void onSuccess(String defaultNumber,ArrayList<WalletBean> walletArrayList);

        void onFaillure(String failure);

        void onFaillure403(String failure);
    }

    /**
     * Assigned on each call and read later by the asynchronous callback, so one instance should
     * carry one request at a time.
     */
    ApiCardResponseListener apiResponseListener;

    public void callCardListApi(final String userId, final ApiCardResponseListener apiResponseListener) {

        this.apiResponseListener = apiResponseListener;

        try {

            Call<ResponseBody> call = ApiClient.getWebApiService().getCardApi(userId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Only exactly 200 is parsed. A 204 reply, though successful, takes the else
                    // branch and reaches onFaillure with the generic message for its code.
                    if(response != null && response.isSuccessful() && response.code() == 200) {

                        String body = CommonUtils.getResponseBody(response);

                        parseResponseBody(body);

                    } else {

                        // Only these codes have their body read as JSON, and 403 goes to its own
                        // callback. If that body is not JSON, the exception is printed and the
                        // generic error for the status code is reported instead.
                        if(response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                            try {
                                String body = CommonUtils.getResponseBody(response);
                                JSONObject jObj = new JSONObject(body);
                                if(response.code() == 403){
                                    CardListApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jObj));
                                }else{
                                    CardListApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jObj));
                                }
                            }catch (JSONException e)
                            {
                                ExceptionHandler.printStackTrace(e);
                                if(response.code() == 403){
                                    CardListApi.this.apiResponseListener.onFaillure403(ErrorUtils.getHtttpCodeError(response.code()));
                                }else{
                                    CardListApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                                }
                            }
                        } else {

                            // Other statuses, such as 401 or 502, have their body ignored; only
                            // the code shapes the message.
                            CardListApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));

                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    Logger.i(TAG," Error == "+t.getMessage());

                    // R.string.failled is used only for an unresolved host. Every other transport
                    // error, including a timeout, gets R.string.server_error.
                    if(t instanceof UnknownHostException) {

                        CardListApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));

                    } else {

                        CardListApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));

                    }

                }
            });
        } catch(Exception e) {
            // Reached only if building or enqueueing the call throws. The exception is printed and
            // the listener is never called.
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Any exception, including one thrown by the listener's own onSuccess, is caught below. It is
     * reported through onFaillure with the exception message, which may be null.
     */
    public void parseResponseBody(String response) {

        Logger.w(TAG, " Response body == "+response);
        ArrayList<WalletBean> walletArrayList=new ArrayList<>();
        try {
            JSONObject jObj = new JSONObject(response);
            if(jObj.optBoolean("success")) {

                // getJSONArray throws when "data" is absent or not an array, so that reply ends in
                // the JSONException handler.
                Object aObj = jObj.getJSONArray("data");
                String defaultNumber="";
                if(aObj instanceof JSONArray) {
                    JSONArray ja = (JSONArray) aObj;
                    for (int i = 0; i < ja.length(); i++) {
                        // optJSONObject gives null for an element that is not an object. The
                        // optString call on it then throws, and the second catch fails the whole
                        // list.
                        JSONObject jsonObject=ja.optJSONObject(i);
                        WalletBean wallet=new WalletBean();
                        String mId = jsonObject.optString("id");
                        String mStripeCardId = jsonObject.optString("stripe_card_id");
                        String mBrand = jsonObject.optString("brand");
                        String mLastFourCard = jsonObject.optString("last_four_digit");
                        String mIsDefault = jsonObject.optString("is_default");
                        if (mIsDefault != null) {
                            // If several cards are flagged, the last one wins. For example, 4242
                            // with is_default "false" followed by 1111 with is_default "TRUE"
                            // gives defaultNumber "1111". A JSON boolean true is read by optString
                            // as "true" and matches too.
                            if (mIsDefault.equalsIgnoreCase("true")) {
                                defaultNumber = mLastFourCard;
                            }
                        }

                        wallet.setId(mId);
                        wallet.setStripeID(mStripeCardId);
                        wallet.setCardName(mBrand);
                        wallet.setCardNumber(mLastFourCard);
                        wallet.setIs_default(mIsDefault);

                        walletArrayList.add(wallet);
                    }
                    // An empty "data" array still succeeds, with defaultNumber "" and an empty
                    // list.
                    apiResponseListener.onSuccess(defaultNumber,walletArrayList);
                }
            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jObj));
            }
        }catch (JSONException e)
        {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        } catch(Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }

}
