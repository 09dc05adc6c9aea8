/*
 * Verifies a code by posting a parameter map through the shared Retrofit web API service, then
 * merges the returned user profile into the stored user record. callVerifyCodeApi stores the
 * listener in a field and enqueues the request. On a 200 reply, parseResponseBody copies the data
 * object's fields onto the current UserInfo from SharedPreferenceManager. It adds bank details
 * from api_log when present, saves the record, and only then signals success. Error statuses and
 * transport failures reach the listener as messages, the same way as in the other endpoint
 * classes.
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

public class VerifyCodeApi {

    public static final String TAG = "VerifyCodeApi";

    /**
     * Replaced by each call and read by the callbacks and parseResponseBody, so results go to the
     * listener stored most recently.
     */
    ApiResponseListener apiResponseListener;


    public void callVerifyCodeApi(HashMap<String, String> parameters, final ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // No access token is passed; the request carries only the parameter map.
            ApiClient.getWebApiService().verifyCode(parameters).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only a status of exactly 200 is parsed; a 201 falls to the final branch and
                    // becomes getHtttpCodeError(201).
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
                            // A 403 reaches onFaillure403 with its own extraction; 400, 404 and
                            // 500 reach onFaillure.
                            if(response.code()==403){
                                VerifyCodeApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(errorJsonObject));
                            }else {
                                VerifyCodeApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(errorJsonObject));
                            }
                        } catch (JSONException e) {
                            // An error body that is not JSON falls back to the generic message for
                            // the status code.
                            ExceptionHandler.printStackTrace(e);
                            VerifyCodeApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        VerifyCodeApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // An unresolvable host gets the failled message; any other transport error
                    // gets server_error.
                    if (t instanceof UnknownHostException) {
                        VerifyCodeApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        VerifyCodeApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            // Only errors while building or enqueuing the call land here, and the listener then
            // gets no callback.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String response) {
        // The body carries the access token and password, so it is not logged
        Logger.w(TAG, " Response body received");
        try {

            JSONObject resObj = new JSONObject(response);

            // A missing success key counts as false and goes to the failure branch at the end.
            if (resObj.optBoolean("success")) {
                // Uses get rather than opt, so a missing data key throws a JSONException that the
                // outer catch reports with its message.
                Object data = resObj.get("data");
                // If data is an array, a string or JSON null, the result is a failure even though
                // success was true.
                if (data instanceof JSONObject) {
                    JSONObject obj = (JSONObject) data;
                    if (obj != null) {
                        String photo = obj.optString("photo");
                        String firstName = obj.optString("first_name");
                        String lastName = obj.optString("last_name");
                        String id = obj.optString("id");
                        String email = obj.optString("email");
                        String number_country = obj.optString("phone_number_country");
                        String verifyToken = obj.optString("verify_token");
                        String phone_number_country_code = obj.optString("phone_number_country_code");
                        String phone_number = obj.optString("phone_number");
                        String status = obj.optString("status");
                        String deviceId = obj.optString("device_id");
                        String deviceType = obj.optString("device_type");
                        String accessToken = obj.optString("access_token");
                        String password = obj.optString("password");
                        String createdAt = obj.optString("created_at");
                        String updatedAt = obj.optString("updated_at");
                        String address = obj.optString("address");
                        String latitude = obj.optString("latitude");
                        String longitude = obj.optString("longitude");
                        String customerType = obj.optString("customer_type");
                        String referralCode = obj.optString("referral_code");
                        String isReferred = obj.optString("is_referred");
                        String referredBy = obj.optString("referred_by");
                        String referredByType = obj.optString("referred_by_type");
                        String stripeAccountId = obj.optString("stripe_account_id");
                        String stripeAccountStatus = obj.optString("stripe_account_status");

                        // Updates the stored user in place. optString turns any key missing from
                        // the response into an empty string, so each absent value clears what was
                        // stored for that field. Bank fields keep their stored values unless
                        // api_log supplies them.
                        UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
                        userInfo.setPhoto(photo);
                        userInfo.setFirst_name(firstName);
                        userInfo.setLast_name(lastName);
                        userInfo.setId(id);
                        userInfo.setEmail(email);
                        userInfo.setPhone_number_country(number_country);
                        userInfo.setVerify_token(verifyToken);
                        userInfo.setPhone_number_country_code(phone_number_country_code);
                        userInfo.setPhone_number(phone_number);
                        userInfo.setStatus(status);
                        userInfo.setDevice_id(deviceId);
                        userInfo.setDevice_type(deviceType);
                        userInfo.setAccess_token(accessToken);
                        userInfo.setPassword(password);
                        userInfo.setCreated_at(createdAt);
                        userInfo.setUpdated_at(updatedAt);
                        userInfo.setAddress(address);
                        userInfo.setLatitude(latitude);
                        userInfo.setLongitude(longitude);
                        userInfo.setCustomer_type(customerType);
                        userInfo.setReferral_code(referralCode);
                        userInfo.setIs_referred(isReferred);
                        userInfo.setReferred_by(referredBy);
                        userInfo.setReferred_by_type(referredByType);
                        userInfo.setStripe_customer_id(stripeAccountId);
                        userInfo.setStripe_account_status(stripeAccountStatus);

                        // optString gives an empty string when avg_rating is absent, so the stored
                        // rating is then set to empty.
                        String avgRating = obj.optString("avg_rating");
                        if (avgRating != null) {
                            userInfo.setAvg_rating(avgRating);
                        }

                        // Errors in this bank-detail block are caught on their own, so the profile
                        // is still saved and onSuccess still fires when api_log is malformed.
                        try {
                            if (obj.has("api_log")) {
                                // api_log may come as an object or as a JSON string; parse it from its text form
                                Object stringObj = obj.get("api_log");
                                Map<String, String> map = new HashMap<>();
                                map.put("api_log", stringObj.toString());
                                JSONObject stringJSONObject = new JSONObject(map.get("api_log"));

                                // Expects api_log shaped as external_accounts, then a data array,
                                // each entry holding bank_name and last4. Only the first entry is
                                // used, and an empty array leaves the bank fields unchanged.
                                if (stringJSONObject.has("external_accounts")) {
                                    JSONObject externalAccJsonObject = stringJSONObject.getJSONObject("external_accounts");
                                    if (externalAccJsonObject != null && externalAccJsonObject.has("data")) {
                                        JSONArray bankList = externalAccJsonObject.getJSONArray("data");
                                        if (bankList != null && bankList.length() > 0) {
                                            String bankName = bankList.getJSONObject(0).optString("bank_name");
                                            String last4 = bankList.getJSONObject(0).optString("last4");
                                            userInfo.setBank_name(bankName);
                                            userInfo.setBank_account_number(last4);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }

                        // Saving comes before onSuccess, so a listener that reads
                        // SharedPreferenceManager sees the new profile; the empty string carries
                        // no data.
                        SharedPreferenceManager.getInstance().saveUserInfo(userInfo);
                        apiResponseListener.onSuccess("");
                    } else {
                        apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(resObj));
                    }
                } else {
                    apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(resObj));
                }
            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(resObj));
            }
        } catch (JSONException jsonEx) {
            ExceptionHandler.printStackTrace(jsonEx);
            // A JSON error, including a missing data key, is reported with the parser's message
            // text.
            apiResponseListener.onFaillure(jsonEx.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            // This also catches exceptions thrown from the listener's onSuccess, in which case the
            // listener receives onFaillure as well.
            apiResponseListener.onFaillure(e.getMessage());
        }
    }

}
