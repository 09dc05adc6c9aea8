/*
 * Fetches a driver's referral earnings and turns each referred entry into an EarningsBean with a
 * rounded combined earning. It then reports the list and the summary amounts to a listener
 * supplied by the caller. The request method stores the context and listener in fields and queues
 * an asynchronous Retrofit call. A 200 reply is parsed by parseResponseBody, which reads the
 * listener field, while HTTP errors and network failures are turned into messages inside the
 * callback. A second request on the same instance made before the first reply arrives therefore
 * makes the first reply report to the second listener.
 */
package com.telvazo.customer.presenter.webapi;

import android.content.Context;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.EarningsBean;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralEarningApi {
    public static final String TAG = ReferralEarningApi.class.getSimpleName();
    Context mContext;
    ApiTransactionResponseListener apiResponseListener;

    /**
     * The method returns once the call is queued, and results come only through the listener. An
     * exception while building or queuing the call is logged without any callback.
     */
    public void callReferralEarningApiWithLimit(Context mContext, String mToken, String driverID, String date_from, String date_to, int offset, int limit, ApiTransactionResponseListener apiResponseListener) {
        this.mContext = mContext;
        this.apiResponseListener = apiResponseListener;
        try {

            Call<ResponseBody> call = ApiClient.getWebApiService().referralEarnings(mToken, driverID+"");
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String responseBody = CommonUtils.getResponseBody(response);
                        parseResponseBody(responseBody);
                    } else {
                        // Codes 400, 403, 404 and 500 have their JSON error body read by
                        // ErrorUtils, with 403 going to onFaillure403. Any other non-200 code, or
                        // an error body that is not JSON, gets the code-based message.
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
                    // An unresolvable host gets the R.string.failled text; any other transport
                    // failure gets the generic server error.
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

    public interface ApiTransactionResponseListener<T> {
        /**
         * total is the formatted total_earning value. The other four are the reply's raw strings,
         * which are empty when a key is missing.
         */
        void onSuccess(T data, String total, String referral_earning, String bonus_earning, String earning_paid, String earning_balance);

        void onFaillure(String errorCode);

        void onFaillure403(String errorCode);
    }

    /**
     * Requires success true and a JSON object under data; otherwise the ErrorUtils text goes to
     * onFaillure. A missing rows key gives an empty list. A rows value that is not an array, or an
     * element that is not an object, throws JSONException and ends in onFaillure with the
     * exception message.
     */
    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            if (jsonObject.optBoolean("success")) {
                Object data = jsonObject.opt("data");
                if (data instanceof JSONObject) {
                    List<EarningsBean> payouts = new ArrayList<>();

                    JSONObject mData = (JSONObject) data;

                    if (mData.has("rows")) {
                        JSONArray rows = mData.getJSONArray("rows");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject obj = rows.getJSONObject(i);
                            if (obj != null) {

                                String id = obj.optString("id");
                                String name = obj.optString("name");
                                String referral_code = obj.optString("referral_code");
                                String type = obj.optString("type");
                                String refer_earning = obj.optString("refer_earning");
                                String bonus_earning = obj.optString("bonus_earning");
                                String ride_count = obj.optString("ride_count");
                                EarningsBean payoutsBean = new EarningsBean();
                                payoutsBean.setId(id);
                                payoutsBean.setName(name);
                                payoutsBean.setReferral_code(referral_code);
                                payoutsBean.setType(type);
                                payoutsBean.setRefer_earning(refer_earning);
                                payoutsBean.setBonus_earning(bonus_earning);
                                payoutsBean.setRide_count(ride_count);

                                // Each row's total is refer_earning plus bonus_earning, and a
                                // blank value counts as zero. Both parses finish before the sum is
                                // taken, so if either string is not a number the exception is
                                // logged and the total stays 0.0.
                                double referralEarningD = 0.0f;
                                double bonusEarningD = 0.0f;
                                double totalEarn = 0.0f;
                                try {
                                    if (!Validation.isStringNullOrBlank(refer_earning)) {
                                        referralEarningD = Double.parseDouble(refer_earning);
                                    }
                                    if (!Validation.isStringNullOrBlank(bonus_earning)) {
                                        bonusEarningD = Double.parseDouble(bonus_earning);
                                    }
                                    totalEarn = referralEarningD + bonusEarningD;
                                    // The pattern #.## rounds to at most two decimals and drops
                                    // trailing zeros and grouping. For example, 1.234 plus 0 gives
                                    // 1.23, and 10.5 plus 1.5 gives 12, which becomes 12.0 after
                                    // the parse and concatenation below. The decimal separator is
                                    // forced to a dot because Double.parseDouble accepts only a
                                    // dot, and a comma-decimal locale would otherwise make the
                                    // parse fail.
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                                    symbols.setDecimalSeparator('.');
                                    df.setDecimalFormatSymbols(symbols);
                                    String str1 = df.format(totalEarn);
                                    totalEarn = Double.parseDouble(str1);
                                } catch (Exception e) {
                                    ExceptionHandler.printStackTrace(e);
                                }

                                payoutsBean.setTotalEarn(totalEarn + "");
                                payouts.add(payoutsBean);
                            }
                        }
                    }

                    String total_earning = mData.optString("total_earning");
                    String referral_earning = mData.optString("referral_earning");
                    String bonus_earning = mData.optString("bonus_earning");
                    String earning_paid = mData.optString("earning_paid");
                    String earning_balance = mData.optString("earning_balance");


                    // When total_earning is present and not blank, String.format rewrites it to
                    // two decimals using the default locale, so 12.5 becomes 12.50. A value that
                    // optDouble cannot read becomes NaN and prints as NaN, and a present but blank
                    // value becomes 0.0.
                    try {
                        if (mData.has("total_earning")) {
                            String payoutApi = "" + mData.optString("total_earning");
                            if (!Validation.isStringNullOrBlank(payoutApi)) {
                                payoutApi = String.format("%.02f", mData.optDouble("total_earning"));
                            } else {
                                payoutApi = "0.0";
                            }
                            total_earning = payoutApi;
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    // Covers an absent total_earning key, so the listener never receives a blank
                    // total.
                    if (Validation.isStringNullOrBlank(total_earning)) {
                        total_earning = "0.0";
                    }

                    apiResponseListener.onSuccess(payouts, total_earning, referral_earning, bonus_earning, earning_paid, earning_balance);
                } else {
                    apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                }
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
