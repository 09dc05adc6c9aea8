/*
 * Fetches the app configuration from the web service without blocking and turns a successful reply
 * into a TaxiappApplication.ConfigurationApiBean for the caller's listener. callGetConfigutaion
 * stores the listener in a field and enqueues the Retrofit call. A 200 body goes to
 * parseResponseBody, error statuses go to the listener's failure callbacks, and transport errors
 * become localized messages. parseResponseBody writes the reply's "message" to
 * SharedPreferenceManager before it checks "success", so that write also happens for failed
 * replies. Callbacks read the listener field when they run, so a second call on the same instance
 * redirects any pending result to the newer listener.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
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

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetConfigurationApi {

    /**
     * Log tag for every Logger call in this class.
     */
    public static final String TAG = GetConfigurationApi.class.getSimpleName();

    /**
     * parseResponseBody is public and can run without callGetConfigutaion having set this, which
     * is why it checks the field for null before each use.
     */
    ApiResponseListener apiResponseListener;


    /**
     * Returns at once, and results arrive later through the listener. If building or enqueuing the
     * call throws, the exception is only logged and the listener gets no callback at all.
     */
    public void callGetConfigutaion(final ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // The configuration request takes no parameters.
            final Call<ResponseBody> responseBodyCall = ApiClient.getWebApiService().getConfiguration();
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // isSuccessful covers all 2xx codes, but only an exact 200 is parsed. A 201 or
                    // 204 matches none of the codes below and falls to the last branch, which
                    // reports it as an HTTP code error.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String body = CommonUtils.getResponseBody(response);
                        parseResponseBody(body);
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For these four codes the body must be a JSON error object. A 403 goes to
                        // its own callback. If the body is not JSON, the exception is logged and
                        // the listener gets the generic error for the status code.
                        try {
                            String bodyEnc = CommonUtils.getResponseBody(response);

                            JSONObject jsonObject = new JSONObject(bodyEnc);

                            if (response.code() == 403) {
                                // The 403 case uses its own error extractor and the onFaillure403
                                // callback, so the listener can handle it apart from other errors.
                                GetConfigurationApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                            } else {
                                GetConfigurationApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            }
                        } catch (JSONException e) {
                            ExceptionHandler.printStackTrace(e);
                            GetConfigurationApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        // Any other status, such as 401 or 502, gets the generic message for its
                        // code without the body being read.
                        GetConfigurationApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Retrofit calls onFailure when no HTTP response arrived at all, for example
                    // on a network or I/O error.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // UnknownHostException means the host name could not be resolved, which is
                    // typical when the device is offline, and it maps to R.string.failled.
                    // Timeouts, refused connections and every other throwable map to
                    // R.string.server_error.
                    if (t instanceof UnknownHostException) {
                        GetConfigurationApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        GetConfigurationApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            // Only logged; the listener is not told about this failure.
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Expects a body shaped like {"success": ..., "message": ..., "data": {...}}. When "success"
     * is true, the listener gets a bean even if "data" is not an object; the bean then keeps its
     * default field values. When "success" is false, the error is taken from the whole reply, and
     * unparsable text ends in onFaillure with the exception message.
     */
    public void parseResponseBody(String body) {
        // The whole body is logged at warning level.
        Logger.w(TAG, " Response body == " + body);

        try {
            JSONObject jsonObject = new JSONObject(body);
            // the "message" field of the configuration response is stored as the encryption key
            SharedPreferenceManager.getInstance().setEncKey(jsonObject.optString("message"));
            // optBoolean gives false when "success" is missing or is not a boolean, so a reply
            // without the flag counts as a failure.
            boolean success = jsonObject.optBoolean("success");
            if (success) {
                // get throws JSONException when "data" is absent. The outer catch turns that into
                // onFaillure with the exception message.
                Object dataObject = jsonObject.get("data");
                // The bean is created before the type check so that a non-object "data" still
                // produces a bean for onSuccess.
                TaxiappApplication.ConfigurationApiBean configurationApiBean = new TaxiappApplication.ConfigurationApiBean();
                // If anything inside this block throws, the exception is logged and the partly
                // filled bean still goes to onSuccess.
                try {
                    if (dataObject instanceof JSONObject) {
                        JSONObject dataJSONObject = (JSONObject) dataObject;

                        // optString returns an empty string for a missing key, and it returns the
                        // text form of a number, so 5 becomes "5".
                        configurationApiBean.api_url = dataJSONObject.optString("api_url");
                        configurationApiBean.socket_url = dataJSONObject.optString("socket_url");
                        configurationApiBean.near_by_driver = dataJSONObject.optString("near_by_driver");
                        configurationApiBean.rider_build_android = dataJSONObject.optString("rider_build_android");
                        configurationApiBean.rider_update_android = dataJSONObject.optString("rider_update_android");
                        try {
                            configurationApiBean.stripe_publish_key = dataJSONObject.optString("stripe_publish_key");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The server key "eta_interval" fills the estimation_time_refresh
                            // field; the two names differ.
                            configurationApiBean.estimation_time_refresh = dataJSONObject
                                    .optString("eta_interval");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // support_email may arrive either as a JSON array or as one
                        // comma-separated string, and both are stored as JSON array text in
                        // email_json_array. A value of any other type, such as a number or an
                        // object, leaves email_json_array unset.
                        if (dataJSONObject.has("support_email")) {
                            Object supportEmailObject = dataJSONObject.opt("support_email");
                            if (supportEmailObject instanceof JSONArray) {
                                JSONArray supportEmailJsonArray = (JSONArray) supportEmailObject;
                                configurationApiBean.email_json_array = supportEmailJsonArray.toString();
                            } else if (supportEmailObject instanceof String) {
                                try {
                                    String optString = (String) supportEmailObject;
                                    // Example: "first,second" splits to two entries and is stored
                                    // as ["first","second"]. split does not trim, so "first,
                                    // second" keeps a leading space in " second". Trailing empty
                                    // pieces are dropped, so "first,second," also yields two
                                    // entries.
                                    String[] split = optString.split(",");
                                    JSONArray jsonArray = new JSONArray();
                                    for (int i = 0; i < split.length; i++) {
                                        jsonArray.put(split[i]);
                                    }
                                    configurationApiBean.email_json_array = jsonArray.toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        try {
                            // The value is read as text and then parsed, so both 30 and "30" give
                            // 30. A blank value leaves the field at its default. A non-numeric
                            // value such as "15m" makes parseInt throw NumberFormatException,
                            // which is logged, and the field stays unchanged.
                            if (dataJSONObject.has("rider_prebook_min_interval")) {
                                String riderPreBookMinInterval = dataJSONObject.optString("rider_prebook_min_interval");

                                if (!Validation.isStringNullOrBlank(riderPreBookMinInterval)) {
                                    configurationApiBean.rider_prebook_min_interval = Integer.parseInt(riderPreBookMinInterval);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The same rules as the minimum interval apply here: a blank value is
                            // skipped and a non-numeric value is logged and ignored.
                            if (dataJSONObject.has("rider_prebook_max_interval")) {
                                String riderPreBookMaxInterval = dataJSONObject.optString("rider_prebook_max_interval");

                                if (!Validation.isStringNullOrBlank(riderPreBookMaxInterval)) {
                                    configurationApiBean.rider_prebook_max_interval = Integer.parseInt(riderPreBookMaxInterval);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The country code and name are stored as received, and only when
                            // their key is present.
                            if (dataJSONObject.has("rider_country_code")) {
                                String riderCountryCode = dataJSONObject.optString("rider_country_code");
                                configurationApiBean.RIDER_COUNTRY_CODE = riderCountryCode;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (dataJSONObject.has("rider_country_name")) {
                                String riderCountryName = dataJSONObject.optString("rider_country_name");
                                configurationApiBean.RIDER_COUNTRY_NAME = riderCountryName;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The payout is kept as text and is not parsed or checked as a number.
                            if (dataJSONObject.has("minimum_payout")) {
                                String minimumPayout = dataJSONObject.optString("minimum_payout");
                                configurationApiBean.minimum_payout = minimumPayout;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (apiResponseListener != null) {
                    apiResponseListener.onSuccess(configurationApiBean);
                }
            } else {
                if (apiResponseListener != null) {
                    // A reply with "success" not true is reported using the error that ErrorUtils
                    // extracts from the full reply object.
                    apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                }
            }

        } catch (JSONException e) {
            // Reached for unparsable text or a missing "data" key. The listener receives the
            // exception message.
            ExceptionHandler.printStackTrace(e);
            if (apiResponseListener != null) {
                apiResponseListener.onFaillure(e.getMessage());
            }

        } catch (Exception e) {
            // Any other runtime exception, for example from SharedPreferenceManager, is reported
            // the same way. getMessage can be null.
            ExceptionHandler.printStackTrace(e);
            if (apiResponseListener != null) {
                apiResponseListener.onFaillure(e.getMessage());
            }

        }
    }


}
