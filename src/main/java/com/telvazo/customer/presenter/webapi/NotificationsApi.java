/*
 * Fetches a customer's notifications from the web API, either all at once or one page by limit and
 * offset, turns the JSON rows into NotificationBean objects with locally formatted dates, and
 * hands the list or an error message to an ApiVarResponseListener. Both call methods store the
 * context and listener in fields, enqueue a Retrofit call and return at once. On HTTP 200 the
 * callback passes the body to parseResponseBody, which reads those same fields, and other outcomes
 * go to onFaillure or onFaillure403. Because each call overwrites the fields, a second call on one
 * instance before the first callback arrives makes the first request report to the second
 * listener.
 */
package com.telvazo.customer.presenter.webapi;

import android.content.Context;
import android.text.format.DateFormat;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.NotificationBean;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.presenter.ApiVarResponseListener;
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

/**
 * @DESCRIPTION represents notifications api
 */
public class NotificationsApi {
    public static final String TAG = "NotificationsApi";
    /**
     * Set by each call method and read by parseResponseBody to choose between 24-hour and 12-hour
     * date formatting, so it must be set before any parse.
     */
    Context mContext;
    /**
     * Receives every result and error, both from the Retrofit callbacks and from
     * parseResponseBody; it is replaced on each call.
     */
    ApiVarResponseListener apiResponseListener;

    /**
     * customer_id and access_token go unchanged to getNotifications, and the result arrives later
     * through the listener, not as a return value.
     */
    public void callNotificationsApi(Context context, String customer_id, String access_token, ApiVarResponseListener apiResponseListener) {
        mContext = context;
        this.apiResponseListener = apiResponseListener;
        try {
            // If building or enqueuing the call throws, the catch below only logs the exception
            // and the listener gets no callback at all.
            Call<ResponseBody> NotificationsApi = ApiClient.getWebApiService().getNotifications(customer_id, access_token);
            NotificationsApi.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only a 200 is parsed as data; another 2xx such as 201 fails this test, is
                    // not in the list below, and so reaches onFaillure through getHtttpCodeError.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String responseBody = CommonUtils.getResponseBody(response);
                        parseResponseBody(responseBody);
                    } else {
                        // These codes are expected to carry a JSON error body. If the body does
                        // not parse, the JSONException is logged and onFaillure gets the HTTP
                        // code error.
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                            try {
                                String responseBody = CommonUtils.getResponseBody(response);
                                JSONObject jsonObject = new JSONObject(responseBody);
                                // A 403 goes to the separate onFaillure403 callback with a message
                                // from checkJosnErrorBodyfor403, while 400, 404 and 500 go to
                                // onFaillure.
                                if (response.code() == 403)
                                    NotificationsApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                                else
                                    NotificationsApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            } catch (JSONException je) {
                                ExceptionHandler.printStackTrace(je);
                                NotificationsApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        } else {
                            // Any other code, for example 401 or 502, gets its message from the
                            // HTTP code alone and the body is not read.
                            NotificationsApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // UnknownHostException maps to the failled string, and every other transport
                    // failure, such as a timeout, maps to server_error.
                    if (t instanceof UnknownHostException) {
                        NotificationsApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        NotificationsApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }

                }

            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Uses the same response handling and parsing as callNotificationsApi, but requests one page
     * through getNotificationsWithLimit, sending limit and offset.
     */
    public void callNotificationsApiWithLimit(Context context, String customer_id, String access_token, int limit, int offset, ApiVarResponseListener apiResponseListener) {
        mContext = context;
        this.apiResponseListener = apiResponseListener;
        try {
            // limit and offset are sent as given, with no range check in this method.
            Call<ResponseBody> NotificationsApi = ApiClient.getWebApiService().getNotificationsWithLimit(customer_id, access_token, limit, offset);
            NotificationsApi.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String responseBody = CommonUtils.getResponseBody(response);
                        parseResponseBody(responseBody);
                    } else {
                        // Same mapping of status codes to callbacks as in callNotificationsApi.
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                            try {
                                String responseBody = CommonUtils.getResponseBody(response);
                                JSONObject jsonObject = new JSONObject(responseBody);
                                if (response.code() == 403)
                                    NotificationsApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                                else
                                    NotificationsApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            } catch (JSONException je) {
                                ExceptionHandler.printStackTrace(je);
                                NotificationsApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        } else {
                            NotificationsApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // Same mapping of transport failures as in callNotificationsApi.
                    if (t instanceof UnknownHostException) {
                        NotificationsApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        NotificationsApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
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
            // Malformed JSON throws here, and the outer catch sends the exception message to
            // onFaillure.
            JSONObject resObject = new JSONObject(responseBody);
            // optBoolean is false when "success" is missing or not a true value, so such bodies
            // take the error path at the end.
            if (resObject.optBoolean("success")) {
                Object objData = resObject.opt("data");
                // If data is missing, is not an object, or has no "rows" key, onFaillure is
                // called with server_error.
                if (objData instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject) objData;

                    if (!jsonData.has("rows")) {
                        apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                        return;
                    }
                    ArrayList<NotificationBean> notificationBeans = new ArrayList<>();

                    // An empty "rows" array still leads to onSuccess with an empty list, but a
                    // "rows" value that is not an array throws and fails the whole parse.
                    JSONArray rowsArray = jsonData.getJSONArray("rows");
                    for (int i = 0; i < rowsArray.length(); i++) {
                        // A row that is not an object also throws, so one bad row discards every
                        // row already built.
                        JSONObject notObj = rowsArray.getJSONObject(i);
                        NotificationBean notificationBean = new NotificationBean();
                        // optString returns an empty string for a missing key, so absent fields
                        // are stored as "" and not as null.
                        String id = notObj.optString("id");
                        String message = notObj.optString("message");
                        String description = notObj.optString("description");
                        String ride_type = notObj.optString("ride_type");
                        String action = notObj.optString("action");
                        String is_read = notObj.optString("is_read");
                        String status = notObj.optString("status");
                        String created_at = notObj.optString("created_at");
                        String updated_at = notObj.optString("updated_at");
                        String ride_id = notObj.optString("ride_id");
                        String customer_id = notObj.optString("customer_id");

                        notificationBean.setId(id);
                        notificationBean.setMessage(message);
                        notificationBean.setDescription(description);
                        notificationBean.setRide_type(ride_type);
                        notificationBean.setAction(action);
                        notificationBean.setIs_read(is_read);
                        notificationBean.setStatus(status);

                        // created_at is not set here because it is set below after formatting.
                        notificationBean.setUpdated_at(updated_at);
                        notificationBean.setRide_id(ride_id);
                        notificationBean.setCustomer_id(customer_id);

                        try {
                            // The raw created_at is passed through getServerUTCTimeInLocalString;
                            // on a 24-hour device the result is read as yyyy-MM-dd HH:mm:ss and
                            // rewritten as "dd MMM yy, HH:mm", and otherwise Convert24to12 formats
                            // it.
                            boolean is24Format = DateFormat.is24HourFormat(mContext);
                            if (is24Format) {
                                String data = CommonUtils.getServerUTCTimeInLocalString(created_at);
                                String formatedString = CommonUtils.getDateInFormat("yyyy-MM-dd HH:mm:ss", "dd MMM yy, HH:mm", false, data);
                                notificationBean.setCreated_at(formatedString);
                            } else {
                                String data = CommonUtils.getServerUTCTimeInLocalString(created_at);
                                String formatedString = CommonUtils.Convert24to12(data);
                                notificationBean.setCreated_at(formatedString);
                            }
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                            // If any formatting step throws, the raw server string is kept, so the
                            // row is still listed with its unformatted time.
                            notificationBean.setCreated_at(created_at);
                        }
                        try {

                            // booking_date is set only when a "ride" object is present; if it is
                            // absent, or if formatting throws, the failure is only logged and
                            // booking_date stays unset, with no raw fallback as there is for
                            // created_at.
                            if (notObj.has("ride")) {
                                JSONObject rideObj = notObj.optJSONObject("ride");
                                if (rideObj != null) {
                                    String booking_date = rideObj.optString("booking_date");
                                    boolean is24Format = DateFormat.is24HourFormat(mContext);
                                    if (is24Format) {
                                        String data = CommonUtils.getServerUTCTimeInLocalString(booking_date);
                                        String formatedString = CommonUtils.getDateInFormat("yyyy-MM-dd HH:mm:ss", "dd MMM yy, HH:mm", false, data);
                                        notificationBean.setBooking_date(formatedString);
                                    } else {
                                        String data = CommonUtils.getServerUTCTimeInLocalString(booking_date);
                                        String formatedString = CommonUtils.Convert24to12(data);
                                        notificationBean.setBooking_date(formatedString);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }

                        notificationBeans.add(notificationBean);
                    }
                    // onSuccess is called once, with the full list, after every row has parsed.
                    apiResponseListener.onSuccess(notificationBeans);

                } else {
                    apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                }
            } else {
                // When "success" is not true, checkJosnErrorBody takes the error message from the
                // same body.
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(resObject));
            }
        } catch (JSONException je) {
            ExceptionHandler.printStackTrace(je);
            // Any JSON error outside the two date blocks ends here, so no partial list is ever
            // delivered.
            apiResponseListener.onFaillure(je.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }

    }

}
