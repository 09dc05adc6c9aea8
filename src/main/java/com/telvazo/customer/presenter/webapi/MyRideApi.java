/*
 * Fetches a customer's ride list from the web service without blocking and turns the JSON reply
 * into RideDataBean objects handed to a listener. Both request methods store the context and
 * listener in fields, enqueue a Retrofit call, and pass HTTP 200 bodies to parseResponseBody.
 * Other status codes and network failures become failure messages. The callbacks and
 * parseResponseBody read those fields when a reply arrives, so a reply uses whatever listener and
 * context were stored last on this instance.
 */
package com.telvazo.customer.presenter.webapi;

import android.content.Context;
import android.text.format.DateFormat;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.RideDataBean;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyRideApi {
    public static final String TAG = "MyRideApi";

    /**
     * Raw listener type. It is set by each request method and read by both Retrofit callbacks and
     * by parseResponseBody.
     */
    ApiRideResponseListener apiResponseListener;
    /**
     * Read only by parseResponseBody, to check whether the device uses the 24-hour clock when
     * formatting booking dates.
     */
    Context mContext;

    /**
     * Requests every ride matching the pre-booking flag and status, then returns immediately. The
     * result arrives later through the listener: onSuccess with the parsed list, onFaillure403 for
     * HTTP 403, or onFaillure for everything else. If building or enqueuing the call throws, the
     * exception is only logged and the listener is never called.
     */
    public void callMyRideApi(Context context, String id, final boolean is_pre_booking, final String status, final boolean isFromHome, ApiRideResponseListener apiResponseListener) {
        this.mContext = context;
        this.apiResponseListener = apiResponseListener;
        try {

            // Concatenating with an empty string sends the flag as the text "true" or "false". The
            // status is passed through unchanged.
            Call<ResponseBody> call = ApiClient.getWebApiService().myRides(id, "" + is_pre_booking, status);

            //asynchronous call
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // isSuccessful accepts any 2xx code, but only exactly 200 is parsed. A 204,
                    // for example, falls to the else branch and is reported through
                    // getHtttpCodeError(204).
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        parseResponseBody(CommonUtils.getResponseBody(response), is_pre_booking, status, isFromHome);
                    } else {
                        // Only these four codes are expected to carry a JSON error body worth
                        // reading. Any other code gets a generic message derived from the number
                        // alone.
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {

                            try {
                                String responseBody = CommonUtils.getResponseBody(response);
                                JSONObject jError = new JSONObject(responseBody);
                                // A 403 is sent to the separate onFaillure403 method, with its
                                // message taken by the 403-specific reader, so the caller can
                                // react to it apart from other errors.
                                if (response.code() == 403) {
                                    MyRideApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jError));
                                } else {
                                    MyRideApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jError));

                                }

                            } catch (JSONException e1) {
                                // The error body was not valid JSON, for example an HTML error
                                // page. The code falls back to the same code-based message used
                                // for unlisted statuses.
                                ExceptionHandler.printStackTrace(e1);
                                MyRideApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }

                        } else {
                            // Reached for codes such as 401 or 502, and for 2xx codes other than
                            // 200.
                            MyRideApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Got error

                    Logger.i(TAG, " Error == " + t.getMessage());
                    // No HTTP response came back at all. A host-lookup failure gets the
                    // R.string.failled text, and every other transport error gets the generic
                    // server error text.
                    if (t instanceof UnknownHostException) {
                        MyRideApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        MyRideApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            // The listener is not notified here, so a caller waiting on it gets no callback.
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Same request and reply handling as callMyRideApi, but offset and limit are forwarded to
     * myRidesWithLimit so one page of rides is fetched. The total returned with the page lets the
     * caller decide whether more pages exist.
     */
    public void callMyRideApiWithLimit(Context context, String id, final boolean is_pre_booking, final String status, final boolean isFromHome, int offset, int limit, ApiRideResponseListener apiResponseListener) {
        this.mContext = context;
        this.apiResponseListener = apiResponseListener;
        try {

            // The flag is again sent as "true" or "false". Offset and limit go to the service
            // unchecked, so negative or zero values are left to the server.
            Call<ResponseBody> call = ApiClient.getWebApiService().myRidesWithLimit(id, "" + is_pre_booking, status, offset, limit);

            //asynchronous call
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        parseResponseBody(CommonUtils.getResponseBody(response), is_pre_booking, status, isFromHome);
                    } else {
                        // Same status-to-listener mapping as in callMyRideApi: JSON error detail
                        // for 400, 403, 404 and 500, and a code-only message otherwise.
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {

                            try {
                                String responseBody = CommonUtils.getResponseBody(response);
                                JSONObject jError = new JSONObject(responseBody);
                                if (response.code() == 403) {
                                    MyRideApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jError));
                                } else {
                                    MyRideApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jError));

                                }

                            } catch (JSONException e1) {
                                ExceptionHandler.printStackTrace(e1);
                                MyRideApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }

                        } else {
                            MyRideApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Got error

                    Logger.i(TAG, " Error == " + t.getMessage());
                    // Same split as the unpaged request: lookup failures versus all other
                    // transport errors.
                    if (t instanceof UnknownHostException) {
                        MyRideApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        MyRideApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Parses the server JSON and reports the result to apiResponseListener. For the success path
     * this means exactly one onSuccess or onFaillure call.
     */
    public void parseResponseBody(String body, final boolean is_pre_booking, final String status, final boolean isFromHome) {
        // Starts empty and is filled one bean per row. When data has no "rows" key it is delivered
        // empty, together with whatever total the data object holds.
        ArrayList<RideDataBean> myRideDataList = new ArrayList<>();
        Logger.w(TAG, " Response body == " + body);
        try {
            JSONObject jResponse = new JSONObject(body);
            // optBoolean yields false when "success" is missing or not boolean-like, so such
            // replies go to the failure branch below.
            if (jResponse.optBoolean("success")) {

                Object obj = jResponse.opt("data");
                JSONObject data;
                // If "data" is absent, null or an array, an empty list is delivered with an empty
                // total.
                if (obj instanceof JSONObject) {
                    data = (JSONObject) obj;
                } else {
                    apiResponseListener.onSuccess(myRideDataList, "");
                    return;
                }
                RideDataBean rideDataBean;
                // When "rows" is missing, the loop is skipped rather than treated as an error.
                if (data.has("rows")) {
                    // getJSONArray throws if "rows" holds anything but an array. The outer catch
                    // then reports the exception message, and no beans are delivered.
                    JSONArray rows = data.getJSONArray("rows");
                    for (int index = 0; index < rows.length(); index++) {
                        // A row that is not a JSON object also throws here and aborts the whole
                        // list, including rows already parsed.
                        JSONObject jsonMyRideData = rows.getJSONObject(index);
                        rideDataBean = new RideDataBean();
                        // optString returns an empty string for missing keys, so absent fields
                        // reach the bean as "" rather than null.
                        String capacity = jsonMyRideData.optString("passenger_capacity");
                        String id = jsonMyRideData.optString("id");
                        String pickAdd = jsonMyRideData.optString("pick_up_address");
                        String pickLat = jsonMyRideData.optString("pick_up_latitude");
                        String pickLong = jsonMyRideData.optString("pick_up_longitude");
                        String dropOffAdd = jsonMyRideData.optString("drop_off_address");
                        String dropOffLat = jsonMyRideData.optString("drop_off_latitude");
                        String dropOffLong = jsonMyRideData.optString("drop_off_longitude");
                        String start_date = jsonMyRideData.optString("start_date");
                        String end_date = jsonMyRideData.optString("end_date");
                        // Kept as the raw server text unless the reformatting below succeeds.
                        String rideAmount = jsonMyRideData.optString("ride_amount");
                        String carRegistrationNumber = jsonMyRideData.optString("car_registration_number");
                        String bookingDate = jsonMyRideData.optString("booking_date");
                        boolean isPreBooking = jsonMyRideData.optBoolean("is_pre_booking");
                        String rideStatus = jsonMyRideData.optString("status");
                        String driverId = jsonMyRideData.optString("driver_id");
                        String customerId = jsonMyRideData.optString("customer_id");
                        String cancelReason = jsonMyRideData.optString("cancel_reason");
                        String paymenttype = jsonMyRideData.optString("payment_type");

                        String category_id = jsonMyRideData.optString("category_id");
                        rideDataBean.setPayment_type(paymenttype);
                        rideDataBean.setCategory_id(category_id);

                        rideDataBean.setId(id);
                        rideDataBean.setPassenger_capacity(capacity);
                        rideDataBean.setPick_up_address(pickAdd);
                        rideDataBean.setPick_up_latitude(pickLat);
                        rideDataBean.setPick_up_longitude(pickLong);
                        rideDataBean.setDrop_off_address(dropOffAdd);
                        rideDataBean.setDrop_off_latitude(dropOffLat);
                        rideDataBean.setDrop_off_longitude(dropOffLong);
                        rideDataBean.setStart_date(start_date);
                        rideDataBean.setEnd_date(end_date);
                        try {
                            // Rewrites a non-blank amount with exactly two decimals: 12.5 becomes
                            // "12.50" and 7 becomes "7.00". String.format uses the default locale,
                            // so the separator may be a comma. A non-numeric value makes optDouble
                            // return NaN, which formats as "NaN". A failure inside this block
                            // keeps the raw text.
                            if (jsonMyRideData.has("ride_amount")) {
                                String rideAmtDecimal = "" + jsonMyRideData.optString("ride_amount");
                                if (!Validation.isStringNullOrBlank(rideAmtDecimal)) {
                                    rideAmount = String.format("%.02f", jsonMyRideData.optDouble("ride_amount"));
                                }
                            }
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                        rideDataBean.setRide_amount(rideAmount);
                        rideDataBean.setCar_registration_number(carRegistrationNumber);

                        rideDataBean.setCancel_reason(cancelReason);

                        // Rides requested from the home screen keep the server's booking date text
                        // untouched. Every other caller gets a local, display-formatted date.
                        if (isFromHome) {
                            rideDataBean.setBooking_date(bookingDate);
                        } else {
                            // Falls back to the raw server date if the conversion fails
                            try {
                                // Both branches first convert the server's UTC time to a local
                                // "yyyy-MM-dd HH:mm:ss" string, which is the input pattern passed
                                // on the next call. On a 24-hour device it is reformatted to day,
                                // short month, two-digit year and HH:mm.
                                if (DateFormat.is24HourFormat(mContext)) {
                                    String serverUTC = CommonUtils.getServerUTCTimeInLocalString(bookingDate);
                                    rideDataBean.setBooking_date(CommonUtils.getDateInFormat("yyyy-MM-dd HH:mm:ss", "dd MMM yy, HH:mm", false, serverUTC));
                                } else {
                                    String serverUTC = CommonUtils.getServerUTCTimeInLocalString(bookingDate);
                                    // On a 12-hour device the same local string goes through
                                    // Convert24to12 instead of the pattern reformat.
                                    rideDataBean.setBooking_date(CommonUtils.Convert24to12(serverUTC));
                                }
                            } catch (Exception e) {
                                ExceptionHandler.printStackTrace(e);
                                rideDataBean.setBooking_date(bookingDate);
                            }
                        }


                        // Stored as the text "true" or "false". A missing or non-boolean
                        // "is_pre_booking" becomes "false".
                        rideDataBean.setIs_pre_booking("" + isPreBooking);
                        rideDataBean.setStatus(rideStatus);
                        rideDataBean.setDriver_id(driverId);
                        rideDataBean.setCustomer_id(customerId);


                        // The fare, fee, promo, commission and bonus fields are copied as raw
                        // strings. Unlike ride_amount, they get no numeric formatting, so the
                        // display layer sees the server's exact text.
                        String car_category = jsonMyRideData.optString("car_category");
                        String base_fare = jsonMyRideData.optString("base_fare");
                        String minimum_fare = jsonMyRideData.optString("minimum_fare");
                        String per_km = jsonMyRideData.optString("per_km");
                        String ride_km = jsonMyRideData.optString("ride_km");
                        String minimum_fare_km = jsonMyRideData.optString("minimum_fare_km");
                        String admin_fee = jsonMyRideData.optString("admin_fee");
                        String admin_fee_type = jsonMyRideData.optString("admin_fee_type");
                        String admin_fee_value = jsonMyRideData.optString("admin_fee_value");
                        String toll_total = jsonMyRideData.optString("toll_total");
                        String promo_code = jsonMyRideData.optString("promo_code");
                        String promo_discount = jsonMyRideData.optString("promo_discount");
                        String promo_discount_type = jsonMyRideData.optString("promo_discount_type");
                        String six_percentage = jsonMyRideData.optString("six_percentage");
                        String six_earning = jsonMyRideData.optString("six_earning");
                        String six_earning_before_deduction = jsonMyRideData.optString("six_earning_before_deduction");

                        String driver_percentage = jsonMyRideData.optString("driver_percentage");
                        String driver_earning = jsonMyRideData.optString("driver_earning");
                        String refer_commission = jsonMyRideData.optString("refer_commission");
                        String refer_commission_type = jsonMyRideData.optString("refer_commission_type");

                        String driver_referrer_commission = jsonMyRideData.optString("driver_referrer_commission");
                        String customer_referrer_commission = jsonMyRideData.optString("customer_referrer_commission");

                        String refer_bonus = jsonMyRideData.optString("refer_bonus");
                        String refer_bonus_type = jsonMyRideData.optString("refer_bonus_type");

                        String driver_referrer_bonus = jsonMyRideData.optString("driver_referrer_bonus");
                        String customer_referrer_bonus = jsonMyRideData.optString("customer_referrer_bonus");

                        String driver_rating = jsonMyRideData.optString("driver_rating");

                        String proxy_number = jsonMyRideData.optString("proxy_number");
                        String proxy_service_sid = jsonMyRideData.optString("proxy_service_sid");
                        String proxy_session_sid = jsonMyRideData.optString("proxy_session_sid");

                        // Proxy number and session identifiers are copied verbatim. An empty
                        // string means the server supplied none.
                        rideDataBean.setProxy_number(proxy_number);
                        rideDataBean.setProxy_service_sid(proxy_service_sid);
                        rideDataBean.setProxy_session_sid(proxy_session_sid);

                        rideDataBean.setCar_category(car_category);
                        rideDataBean.setBase_fare(base_fare);
                        rideDataBean.setMinimum_fare(minimum_fare);
                        rideDataBean.setPer_km(per_km);
                        rideDataBean.setRide_km(ride_km);
                        rideDataBean.setMinimum_fare_km(minimum_fare_km);
                        rideDataBean.setAdmin_fee(admin_fee);
                        rideDataBean.setAdmin_fee_type(admin_fee_type);
                        rideDataBean.setAdmin_fee_value(admin_fee_value);
                        rideDataBean.setToll_total(toll_total);
                        rideDataBean.setPromo_code(promo_code);
                        rideDataBean.setPromo_discount(promo_discount);
                        rideDataBean.setPromo_discount_type(promo_discount_type);
                        rideDataBean.setSix_percentage(six_percentage);
                        rideDataBean.setSix_earning(six_earning);
                        rideDataBean.setSix_earning_before_deduction(six_earning_before_deduction);

                        rideDataBean.setDriver_percentage(driver_percentage);
                        rideDataBean.setDriver_earning(driver_earning);
                        rideDataBean.setRefer_commission(refer_commission);
                        rideDataBean.setRefer_commission_type(refer_commission_type);

                        rideDataBean.setDriver_referrer_commission(driver_referrer_commission);
                        rideDataBean.setCustomer_referrer_commission(customer_referrer_commission);

                        rideDataBean.setRefer_bonus(refer_bonus);
                        rideDataBean.setRefer_bonus_type(refer_bonus_type);

                        rideDataBean.setDriver_referrer_bonus(driver_referrer_bonus);
                        rideDataBean.setCustomer_referrer_bonus(customer_referrer_bonus);

                        rideDataBean.setDriver_rating(driver_rating);


                        // The driver block has its own catch, so any exception here is logged and
                        // the ride is still added. It keeps the driver fields set before the
                        // failure.
                        try {
                            if (jsonMyRideData.has("driver")) {
                                // The key can exist with a null or non-object value. optJSONObject
                                // then returns null, and every driver, brand and model field stays
                                // at the bean's default.
                                JSONObject driverObject = jsonMyRideData.optJSONObject("driver");
                                if (driverObject != null) {
                                    String badge_number = driverObject.optString("badge_number");
                                    String car_passenger_capacity = driverObject.optString("car_passenger_capacity");
                                    String radius = driverObject.optString("radius");
                                    String first_name = driverObject.optString("first_name");
                                    String last_name = driverObject.optString("last_name");

                                    // First and last name are stored separately here and joined
                                    // again into the driver name below.
                                    rideDataBean.setDriver_first_name(first_name);
                                    rideDataBean.setDriver_last_name(last_name);


                                    String address = driverObject.optString("address");
                                    String email = driverObject.optString("email");
                                    String license_number = driverObject.optString("license_number");
                                    String license_expiry_date = driverObject.optString("license_expiry_date");
                                    String phone_number_country = driverObject.optString("phone_number_country");
                                    String phone_number_country_code = driverObject.optString("phone_number_country_code");
                                    String phone_number = driverObject.optString("phone_number");
                                    // This is the registration number from the driver object. It
                                    // is kept in a driver-specific field, apart from the
                                    // ride-level car_registration_number read earlier.
                                    String car_registration_number = driverObject.optString("car_registration_number");
                                    String verify_token = driverObject.optString("verify_token");
                                    String is_available = driverObject.optString("is_available");
                                    String latitude = driverObject.optString("latitude");
                                    String longitude = driverObject.optString("longitude");
                                    String heading = driverObject.optString("heading");
                                    String driver_status = driverObject.optString("driver_status");
                                    String created_at = driverObject.optString("created_at");
                                    String updated_at = driverObject.optString("updated_at");

                                    String license_photo = driverObject.optString("license_photo");

                                    String driverPhoto = driverObject.optString("photo");
                                    rideDataBean.setDriver_photo(driverPhoto);
                                    rideDataBean.setDriver_badge_number(badge_number);
                                    rideDataBean.setDriver_license_photo(license_photo);
                                    rideDataBean.setDriver_car_passenger_capacity(car_passenger_capacity);
                                    rideDataBean.setDriver_radius(radius);
                                    // Joined with a single space even when a part is empty. A
                                    // first name "A" with no last name gives "A ", and both
                                    // missing give " ".
                                    rideDataBean.setDriver_name(first_name + " " + last_name);
                                    rideDataBean.setDriver_address(address);
                                    rideDataBean.setDriver_email(email);
                                    rideDataBean.setDriver_license_number(license_number);
                                    rideDataBean.setDriver_license_expiry_date(license_expiry_date);
                                    rideDataBean.setDriver_phone_number_country(phone_number_country);
                                    rideDataBean.setDriver_phone_number_country_code(phone_number_country_code);
                                    rideDataBean.setDriver_phone_number(phone_number);
                                    rideDataBean.setDriver_car_registration_number(car_registration_number);
                                    rideDataBean.setDriver_verify_token(verify_token);
                                    rideDataBean.setDriver_is_available(is_available);
                                    rideDataBean.setDriver_latitude(latitude);
                                    rideDataBean.setDriver_longitude(longitude);
                                    rideDataBean.setDriver_heading(heading);
                                    rideDataBean.setDriver_driver_status(driver_status);
                                    rideDataBean.setDriver_created_at(created_at);
                                    rideDataBean.setDriver_updated_at(updated_at);

                                    // Average rating comes from the driver object, unlike
                                    // driver_rating, which was read from the ride row.
                                    String avgRating = driverObject.optString("avg_rating");
                                    rideDataBean.setAvg_rating(avgRating);
                                    try {
                                        // Brand and model are optional nested objects, each
                                        // skipped when absent. The inner catch stops a failure
                                        // here from undoing the driver fields already set.
                                        JSONObject brandObject = driverObject.optJSONObject("brand");
                                        if (brandObject != null) {
                                            String brandIcon = brandObject.optString("icon");
                                            String brandId = brandObject.optString("id");
                                            String brandName = brandObject.optString("name");

                                            rideDataBean.setBrand_icon(brandIcon);
                                            rideDataBean.setBrand_id(brandId);
                                            rideDataBean.setBrand_name(brandName);
                                        }

                                        JSONObject modelObject = driverObject.optJSONObject("model");
                                        if (modelObject != null) {
                                            String modelIcon = modelObject.optString("icon");
                                            String modelId = modelObject.optString("id");
                                            String modelName = modelObject.optString("name");

                                            rideDataBean.setModel_icon(modelIcon);
                                            rideDataBean.setModel_id(modelId);
                                            rideDataBean.setModel_name(modelName);
                                        }
                                    } catch (Exception e) {
                                        ExceptionHandler.printStackTrace(e);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }

                        // Added only after all sections are processed, so each bean in the list
                        // has every field the row supplied, up to any caught failure.
                        myRideDataList.add(rideDataBean);
                    }
                }
                // Read as text, and empty when absent. It is not checked against the number of
                // rows parsed, which for a paged call is at most the requested limit.
                String total = data.optString("total");
                apiResponseListener.onSuccess(myRideDataList, total);
            } else {
                // The server reported failure, so the whole response object is handed to the error
                // reader to extract a message.
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jResponse));
            }
        } catch (JSONException e) {
            // Covers a body that is not JSON and malformed rows. The partly built list is dropped,
            // and the parser's message goes to the listener.
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        } catch (Exception e) {
            // Any other runtime exception is reported the same way. getMessage may be null, so
            // listeners must cope with a null message.
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }
    }

    /**
     * The type parameter is not bound where the field is declared. In this class onSuccess always
     * receives an ArrayList of RideDataBean.
     */
    public interface ApiRideResponseListener<T> {
        /**
         * totalCount is the "total" text from the data object, or an empty string when data was
         * missing or not an object.
         */
        void onSuccess(T responseObject, String totalCount);

        void onFaillure(String message);

        /**
         * Called only for HTTP 403 responses whose body parsed as JSON. A 403 with a non-JSON body
         * goes to onFaillure instead.
         */
        void onFaillure403(String message);
    }
}
