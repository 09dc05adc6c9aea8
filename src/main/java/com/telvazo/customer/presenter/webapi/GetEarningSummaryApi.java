/*
 * Requests earnings totals for a start and end date and gives the listener an EarningsBean holding
 * two display-ready amounts. callEarningSummary stores the listener, enqueues the request and
 * routes the result the same way for each status: 200 to parseResponseBody, JSON error bodies to
 * onFaillure or onFaillure403, and transport errors to localized messages. parseResponseBody
 * formats "total_earning_paid" and "earning_to_paid" to at most two decimal places, and a blank or
 * "0" value becomes "0.0". Callbacks read the shared listener field when they run, so the latest
 * call's listener receives every pending result.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.EarningsBean;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.net.UnknownHostException;
import java.text.DecimalFormat;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetEarningSummaryApi {


    public static final String TAG = GetEarningSummaryApi.class.getSimpleName();

    ApiResponseListener apiResponseListener;

    /**
     * startDate and endDate go to getEarningSummary exactly as given; their format is not checked
     * here. If building or enqueuing the call throws, the error is only logged and the listener is
     * never notified.
     */
    public void
    callEarningSummary(String startDate, String endDate, String curentPageString, String perPageString, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            final Call<ResponseBody> responseBodyCall = ApiClient.getWebApiService().getEarningSummary(startDate, endDate);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only an exact 200 is parsed. Other 2xx codes fall through to the generic
                    // HTTP code error below.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String body = CommonUtils.getResponseBody(response);
                        parseResponseBody(body);
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // A non-JSON error body is logged and reported by its HTTP code.
                        try {
                            String bodyEnc = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(bodyEnc);
                            if (response.code() == 403) {
                                // A 403 uses its own error extractor and callback so the listener
                                // can handle it separately.
                                GetEarningSummaryApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                            } else {
                                GetEarningSummaryApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            }
                        } catch (JSONException e) {
                            ExceptionHandler.printStackTrace(e);
                            GetEarningSummaryApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        // Any status not listed above is reported by its code alone, without
                        // reading the body.
                        GetEarningSummaryApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // A name-resolution failure, typical when the device is offline, maps to
                    // R.string.failled. Every other transport error maps to R.string.server_error.
                    if (t instanceof UnknownHostException) {
                        GetEarningSummaryApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        GetEarningSummaryApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Expects {"success": ..., "data": {"total_earning_paid": ..., "earning_to_paid": ...}}. When
     * "success" is true, the listener gets a bean; if "data" is not an object, none of the bean's
     * setters are called. A missing "data" key or unparsable text ends in onFaillure with the
     * exception message.
     */
    public void parseResponseBody(String body) {
        Logger.w(TAG, " Response body == " + body);


        try {
            JSONObject jsonObject = new JSONObject(body);


            // A missing or non-boolean "success" reads as false and takes the failure branch.
            boolean success = jsonObject.optBoolean("success");
            if (success) {
                Object dataObject = jsonObject.get("data");
                EarningsBean earningsBean = new EarningsBean();

                if (dataObject instanceof JSONObject) {
                    JSONObject dataJsonObject = (JSONObject) dataObject;

                    // optString gives the text form of a numeric value, for example 1234.567
                    // becomes "1234.567". A missing key gives an empty string.
                    String totEarningPaid = dataJsonObject.optString("total_earning_paid");
                    String totEarningToBePaid = dataJsonObject.optString("earning_to_paid");

                    try {
                        // Worked example: "1234.567" is read again as the double 1234.567, and the
                        // pattern "###.##" formats it as "1234.57". Trailing zeros are dropped, so
                        // 12.50 becomes "12.5" and 12.0 becomes "12". A blank value or the exact
                        // text "0" becomes "0.0". The decimal separator follows the device's
                        // default locale.
                        if (!Validation.isStringNullOrBlank(totEarningPaid) && !totEarningPaid.equals("0")) {

                            double earningPaidDoubleValue = dataJsonObject.optDouble("total_earning_paid");
                            totEarningPaid = new DecimalFormat("###.##").format(earningPaidDoubleValue);
                        } else {
                            totEarningPaid = "0.0";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The amount still to be paid gets the same formatting as the paid amount,
                    // with the same "0.0" fallback.
                    try {
                        if (!Validation.isStringNullOrBlank(totEarningToBePaid) && !totEarningToBePaid.equals("0")) {

                            double earningPaidDoubleValue = dataJsonObject.optDouble("earning_to_paid");
                            totEarningToBePaid = new DecimalFormat("###.##").format(earningPaidDoubleValue);
                        } else {
                            totEarningToBePaid = "0.0";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // If formatting threw, the catch above leaves the raw string, and that raw
                    // string is what gets stored.
                    earningsBean.setTotal_earning_paid(totEarningPaid);

                    earningsBean.setEarning_to_paid(totEarningToBePaid);

                }
                if (apiResponseListener != null) {
                    apiResponseListener.onSuccess(earningsBean);
                }

            } else {
                if (apiResponseListener != null) {
                    // The failure message is extracted from the full reply object.
                    apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                }
            }


        } catch (JSONException e) {
            // Reached for unparsable text or a missing "data" key. The listener receives the
            // exception message, which can be null.
            ExceptionHandler.printStackTrace(e);
            if (apiResponseListener != null) {
                apiResponseListener.onFaillure(e.getMessage());
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            if (apiResponseListener != null) {
                apiResponseListener.onFaillure(e.getMessage());
            }

        }
    }

}
