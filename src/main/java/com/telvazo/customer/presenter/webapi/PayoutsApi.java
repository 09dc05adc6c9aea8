/*
 * Fetches a driver's payout history over Retrofit and passes the parsed rows to a listener
 * supplied by the caller. Both request methods store the context and listener in fields, queue an
 * asynchronous call and route the outcome. A 200 reply goes to parseResponseBody, which turns each
 * JSON row into an EarningsBean with locally formatted timestamps. HTTP errors and network
 * failures become message strings for onFaillure or onFaillure403. Because parseResponseBody reads
 * the stored fields, a second request on the same instance made before the first reply arrives
 * causes the first reply to be parsed with the second caller's context and listener.
 */
package com.telvazo.customer.presenter.webapi;

import android.content.Context;
import android.text.format.DateFormat;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.EarningsBean;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayoutsApi {
    public static final String TAG = PayoutsApi.class.getSimpleName();
    /**
     * Set by each request method and read by parseResponseBody to choose between 24-hour and
     * 12-hour timestamp output, so it must hold a usable context by the time a reply is parsed.
     */
    Context mContext;
    /**
     * Only the success path reads this field, through parseResponseBody; the error branches inside
     * the callbacks use the method parameter of the same name, which shadows it.
     */
    ApiTransactionResponseListener apiResponseListener;

    /**
     * Results arrive later through the listener and never as a return value. The method returns as
     * soon as the call is queued. An exception thrown while building or queuing the call is only
     * logged, so the listener hears nothing in that case.
     */
    public void callPayoutsApi(Context mContext, String mToken, String driverID, String date_from, String date_to, ApiTransactionResponseListener apiResponseListener) {
        this.mContext = mContext;
        this.apiResponseListener = apiResponseListener;
        try {

            Call<ResponseBody> call = ApiClient.getWebApiService().payouts(mToken, driverID+"");
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only status 200 counts as success. Another 2xx code such as 201 passes
                    // isSuccessful, but it is not in the list below, so it is reported through
                    // getHtttpCodeError.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String responseBody = CommonUtils.getResponseBody(response);
                        parseResponseBody(responseBody);
                    } else {
                        // These four codes are parsed for a JSON error body. Any other code, for
                        // example 401 or 502, skips parsing and gets the generic message that
                        // ErrorUtils maps from the code.
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                            try {
                                String responseBody = CommonUtils.getResponseBody(response);
                                JSONObject jsonObject = new JSONObject(responseBody);

                                // A 403 goes to its own callback so the caller can handle it apart
                                // from ordinary failures.
                                if (response.code() == 403) {
                                    apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                                } else {
                                    apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                                }
                            } catch (JSONException e) {
                                // If the error body is not valid JSON, the code falls back to the
                                // code-based message so the listener still gets a failure
                                // callback.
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
                    // Retrofit calls onFailure when no HTTP response was obtained. An
                    // UnknownHostException, meaning the host name could not be resolved, gets
                    // R.string.failled, and every other throwable gets the generic server error.
                    Logger.i(TAG, " Error == " + t.getMessage());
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
     * Follows the same flow as callPayoutsApi, but sends date_from, date_to, offset and limit to
     * the payoutsWithLimit endpoint, unchanged. The reply is parsed by the same parseResponseBody,
     * so paging affects only what the server returns.
     */
    public void callPayoutsApiWithLimit(Context mContext, String mToken, String driverID, String date_from, String date_to, int offset, int limit, ApiTransactionResponseListener apiResponseListener) {
        this.mContext = mContext;
        this.apiResponseListener = apiResponseListener;
        try {

            Call<ResponseBody> call = ApiClient.getWebApiService().payoutsWithLimit(mToken, driverID+"",date_from, date_to,offset,limit);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String responseBody = CommonUtils.getResponseBody(response);
                        parseResponseBody(responseBody);
                    } else {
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
                                e.printStackTrace();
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
     * The fields hold this type raw, so T is not checked at compile time; parseResponseBody passes
     * a List of EarningsBean as the data.
     */
    public interface ApiTransactionResponseListener<T> {
        /**
         * parseResponseBody fills totalEarnings from the reply's total field and passes empty
         * strings for transferredAmount and pendingAmount.
         */
        void onSuccess(T data, String totalEarnings, String transferredAmount, String pendingAmount);

        void onFaillure(String errorCode);

        void onFaillure403(String errorCode);
    }

    /**
     * The body must be a JSON object with success true and an object under data. Otherwise the
     * ErrorUtils error text goes to onFaillure, and a missing success key reads as false. If rows
     * is present but is not an array, or one of its elements is not an object, a JSONException
     * ends the parse with onFaillure carrying the exception message, and rows already built are
     * dropped.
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

                    // rows is optional: without it the listener still gets onSuccess with an empty
                    // list and the total.
                    if (mData.has("rows")) {
                        JSONArray rows = mData.getJSONArray("rows");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject obj = rows.getJSONObject(i);
                            if (obj != null) {

                                // optString returns an empty string for an absent key, so a
                                // partial row still produces a bean.
                                String id = obj.optString("id");
                                String amount = obj.optString("amount");
                                String status = obj.optString("status");
                                String date_from = obj.optString("date_from");
                                String date_to = obj.optString("date_to");
                                String created_at = obj.optString("created_at");
                                String updated_at = obj.optString("updated_at");
                                String transaction_id = obj.optString("transaction_id");
                                String est_arrival_date = obj.optString("est_arrival_date");
                                String payout_created_at = obj.optString("payout_created_at");

                                EarningsBean payoutsBean = new EarningsBean();
                                payoutsBean.setId(id);
                                payoutsBean.setAmount(amount);
                                payoutsBean.setStatus(status);
                                payoutsBean.setDate_from(date_from);
                                payoutsBean.setDate_to(date_to);
                                // Each timestamp is converted from server UTC to local time and
                                // then laid out to match the device clock setting. In 24-hour mode
                                // the local string is parsed with the pattern yyyy-MM-dd HH:mm:ss
                                // and rewritten as day, short month name, two-digit year, a comma,
                                // then hours and minutes. Otherwise Convert24to12 produces the
                                // 12-hour form. Any exception keeps the raw server string, so one
                                // bad timestamp never drops the row.
                                try {
                                    if (DateFormat.is24HourFormat(mContext)) {
                                        payoutsBean.setCreated_at(CommonUtils.getDateInFormat("yyyy-MM-dd HH:mm:ss", "dd MMM yy, HH:mm", false, CommonUtils.getServerUTCTimeInLocalString(created_at)));
                                    } else {
                                        payoutsBean.setCreated_at(CommonUtils.Convert24to12(CommonUtils.getServerUTCTimeInLocalString(created_at)));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    payoutsBean.setCreated_at(created_at);
                                }
                                try {
                                    if (DateFormat.is24HourFormat(mContext)) {
                                        payoutsBean.setPayout_created_at(CommonUtils.getDateInFormat("yyyy-MM-dd HH:mm:ss", "dd MMM yy, HH:mm", false, CommonUtils.getServerUTCTimeInLocalString(payout_created_at)));
                                    } else {
                                        payoutsBean.setPayout_created_at(CommonUtils.Convert24to12(CommonUtils.getServerUTCTimeInLocalString(payout_created_at)));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    payoutsBean.setPayout_created_at(payout_created_at);
                                }
                                try {
                                    if (DateFormat.is24HourFormat(mContext)) {
                                        payoutsBean.setUpdated_at(CommonUtils.getDateInFormat("yyyy-MM-dd HH:mm:ss", "dd MMM yy, HH:mm", false, CommonUtils.getServerUTCTimeInLocalString(updated_at)));
                                    } else {
                                        payoutsBean.setUpdated_at(CommonUtils.Convert24to12(CommonUtils.getServerUTCTimeInLocalString(updated_at)));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    payoutsBean.setUpdated_at(updated_at);
                                }

                                // The estimated arrival date gets date-only output: dd MMM yy in
                                // 24-hour mode, or Convert24to12OnlyDate otherwise. Any exception
                                // falls back to the raw string.
                                try {
                                    if (status.equalsIgnoreCase("paid")) {
                                        if (DateFormat.is24HourFormat(mContext)) {
                                            payoutsBean.setEst_arrival_date(CommonUtils.getDateInFormat("yyyy-MM-dd HH:mm:ss", "dd MMM yy", false, CommonUtils.getServerUTCTimeInLocalString(est_arrival_date)));
                                        } else {
                                            payoutsBean.setEst_arrival_date(CommonUtils.Convert24to12OnlyDate(CommonUtils.getServerUTCTimeInLocalString(est_arrival_date)));
                                        }
                                    } else {
                                        if (DateFormat.is24HourFormat(mContext)) {
                                            payoutsBean.setEst_arrival_date(CommonUtils.getDateInFormat("yyyy-MM-dd HH:mm:ss", "dd MMM yy", false, CommonUtils.getServerUTCTimeInLocalString(est_arrival_date)));
                                        } else {
                                            payoutsBean.setEst_arrival_date(CommonUtils.Convert24to12OnlyDate(CommonUtils.getServerUTCTimeInLocalString(est_arrival_date)));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    payoutsBean.setEst_arrival_date(est_arrival_date);
                                }
                                payoutsBean.setTransaction_id(transaction_id);
                                payouts.add(payoutsBean);
                            }
                        }
                    }

                    // total is read even when rows is absent, and optString gives an empty string
                    // if it is missing.
                    String pages = mData.optString("total");

                    apiResponseListener.onSuccess(payouts, pages,"","");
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
