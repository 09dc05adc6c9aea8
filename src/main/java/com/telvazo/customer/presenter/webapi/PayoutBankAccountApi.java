/*
 * Sends payout bank account details to the web API and, on success, updates the stored UserInfo
 * with the returned stripe account id and status and, when present, the bank name and last four
 * digits taken from a nested api_log. callBankAccountApi stores the listener in a field, enqueues
 * the call and returns at once. A 200 response goes to parseResponseBody, which reads that field,
 * and other codes and transport failures are mapped to onFaillure or onFaillure403 by status. The
 * user record is read from SharedPreferenceManager, changed and saved back before onSuccess is
 * called.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.UserInfo;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayoutBankAccountApi {
    public static final String TAG = "PayoutBankAccountApi";
    /**
     * Shared by the Retrofit callbacks and parseResponseBody, and replaced by each call.
     */
    ApiResponseListener apiResponseListener;

    /**
     * accessToken and bankAccountParams go unchanged to bankAccount; if building or enqueuing
     * throws, the catch only logs it and the listener is not called.
     */
    public void callBankAccountApi(final String accessToken, final Map<String, String> bankAccountParams, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            Call<ResponseBody> bankAccountApi = ApiClient.getWebApiService().bankAccount(accessToken, bankAccountParams);
            bankAccountApi.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only a 200 is parsed; other 2xx codes reach onFaillure through
                    // getHtttpCodeError.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String responseBody = CommonUtils.getResponseBody(response);
                        parseResponseBody(responseBody);
                    } else {
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                            try {
                                String responseBody = CommonUtils.getResponseBody(response);
                                JSONObject jsonObject = new JSONObject(responseBody);
                                // A 403 goes to onFaillure403, and 400, 404 and 500 go to
                                // onFaillure with the body's message, or with the HTTP code
                                // message if the body is not JSON.
                                if (response.code() == 403)
                                    PayoutBankAccountApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                                else
                                    PayoutBankAccountApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            } catch (JSONException je) {
                                ExceptionHandler.printStackTrace(je);
                                PayoutBankAccountApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        } else {
                            PayoutBankAccountApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // UnknownHostException maps to the failled string, and any other failure maps
                    // to server_error.
                    if (t instanceof UnknownHostException) {
                        PayoutBankAccountApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        PayoutBankAccountApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }

                }

            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * @param responseBody {@link String} representing json response from web api
     * @DESCRIPTION Method to represent parsing of the response body of api
     */
    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject resObject = new JSONObject(responseBody);
            if (resObject.optBoolean("success")) {
                String message;
                // get throws when "data" is missing, so that body ends in onFaillure; a non-object
                // "data", such as an array or JSON null, skips the profile update but still
                // reports onSuccess.
                Object objData = resObject.get("data");
                // The server's message is used unless the stored user already has a non-blank
                // stripe customer id, in which case the local success string replaces it.
                message = resObject.optString("message");

                if (objData != null && objData instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) objData;
                    if (jsonData != null) {
                        // user updated
                        UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
                        String existingStripeCustID = userInfo.getStripe_customer_id();
                        if (!Validation.isStringNullOrBlank(existingStripeCustID))
                            message = ResourceUtils.getString(R.string.account_has_been_update_success);
                        try {
                            // optString gives "" for a missing key, so an absent id or status
                            // overwrites the stored value with an empty string.
                            String stripe_customer_id = jsonData.optString("stripe_account_id");
                            String stripe_account_status = jsonData.optString("stripe_account_status");
                            userInfo.setStripe_customer_id(stripe_customer_id);
                            userInfo.setStripe_account_status(stripe_account_status);
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                        try {
                            if (jsonData.has("api_log")) {
                                // The value is turned into a string and parsed again, so both a
                                // nested object and a string holding JSON yield a JSONObject; the
                                // map only holds that string for one lookup.
                                Object objApiLog = jsonData.get("api_log");
                                Map<String, String> mapApiLog = new HashMap<>();
                                mapApiLog.put("api_log", objApiLog.toString());
                                JSONObject objAPiLogInner = new JSONObject(mapApiLog.get("api_log"));
                                if (objAPiLogInner != null) {
                                    if (objAPiLogInner.has("external_accounts")) {
                                        JSONObject objExternalAccount = objAPiLogInner.getJSONObject("external_accounts");
                                        if (objExternalAccount != null) {
                                            if (objExternalAccount.has("data")) {
                                                JSONArray objArrayData = objExternalAccount.getJSONArray("data");
                                                if (objArrayData != null && objArrayData.length() > 0) {
                                                    // Only the first external account is read, and its
                                                    // last4 is stored as the bank account number.
                                                    String bank_name = objArrayData.getJSONObject(0).optString("bank_name");
                                                    String last4 = objArrayData.getJSONObject(0).optString("last4");
                                                    userInfo.setBank_name(bank_name);
                                                    userInfo.setBank_account_number(last4);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // A failure in this nested lookup is only logged, so the bank fields
                            // keep their old values while the stripe fields are still saved.
                            ExceptionHandler.printStackTrace(e);
                        }

                        // Saving comes after both blocks, so the stripe id and status persist even
                        // when api_log parsing fails.
                        SharedPreferenceManager.getInstance().saveUserInfo(userInfo);
                    }
                }

                // The message reaches onSuccess whether or not a profile update took place.
                apiResponseListener.onSuccess(message);
            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(resObject));
            }
        } catch (JSONException je) {
            ExceptionHandler.printStackTrace(je);
            // JSON errors and other exceptions from the success path both end in onFaillure with
            // the exception message.
            apiResponseListener.onFaillure(je.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }

    }
}
