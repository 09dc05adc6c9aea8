/*
 * Fetches one ride's details from the web API by access token and ride id, and turns the JSON
 * reply into a RideDataBean for the listener. callRideDetailApi stores the listener in a field and
 * enqueues the Retrofit call. Its callback sends a 200 body to parseResponseBody and sends other
 * statuses and transport errors to the listener's failure methods. parseResponseBody copies the
 * top-level ride fields, then reads the nested category and driver objects, each in its own try
 * block so a failure there keeps what was already set. Because the listener is a field, a second
 * call on the same instance before the first reply arrives sends both replies to the newer
 * listener.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.RideDataBean;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RideDetailApi {

    public static final String TAG = "RideDetailApi";
    /**
     * Set by callRideDetailApi before the request is enqueued and read by both callbacks and
     * parseResponseBody, so it must be assigned before any of them runs.
     */
    ApiResponseListener apiResponseListener;

    /**
     * Returns at once and reports results only through the listener. If building or enqueuing the
     * call throws, the exception is only logged and the listener is never called.
     */
    public void callRideDetailApi(String accessToken, String rideID, ApiResponseListener apiResponseListeners) {

        // Stored before enqueue because the callback reads the field rather than the parameter.
        this.apiResponseListener = apiResponseListeners;
        try {

            // Nothing goes over the network yet; the token and ride id go to the service exactly
            // as passed.
            Call<ResponseBody> callApi = ApiClient.getWebApiService().rideDetail(accessToken, rideID);
            // enqueue sends the request asynchronously and later calls exactly one of the two
            // methods below.
            callApi.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only status 200 counts as success. Another 2xx code such as 201 passes
                    // isSuccessful but fails the 200 test, skips the error-body branch and reaches
                    // the last else, which reports the generic status-code message.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String strResponse = CommonUtils.getResponseBody(response);
                        parseResponseBody(strResponse);
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // These statuses are expected to carry a JSON error body. If the body
                        // cannot be parsed, the listener gets the message chosen from the status
                        // code.
                        try {
                            String responseStr = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(responseStr);

                            // A 403 goes to its own listener method, with its message taken from
                            // the 403-specific parser, so callers can handle it apart from other
                            // errors.
                            if (response.code() == 403) {
                                apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                            } else {
                                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            }


                        } catch (JSONException e) {
                            ExceptionHandler.printStackTrace(e);
                            // For example, a 500 whose body is an HTML page makes the JSONObject
                            // constructor throw, so the listener gets getHtttpCodeError(500)
                            // instead.
                            apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        // Covers every other status, such as 401 or 502, plus any 2xx other than
                        // 200.
                        apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // If the throwable has no message, string concatenation logs the word null.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // An UnknownHostException means the host name could not be resolved, as when
                    // the device is offline, and it gets the failled string. Every other transport
                    // error, such as a timeout, gets server_error.
                    if (t instanceof UnknownHostException) {
                        apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            // Only errors while creating or enqueuing the call land here, and the listener is not
            // told.
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Parses a 200 reply. A success flag that is false goes to onFaillure with a message taken
     * from the same body. A true flag with data that is not a JSON object, such as an array or
     * null, ends with no listener call at all.
     */
    public void parseResponseBody(String strResponse) {
        Logger.w(TAG, " Response body == " + strResponse);
        try {
            JSONObject jsonObject = new JSONObject(strResponse);

            // optBoolean gives false when the key is missing, so a reply without success is
            // handled as an error.
            if (jsonObject.optBoolean("success")) {

                Object object = jsonObject.opt("data");
                if (object instanceof JSONObject) {
                    JSONObject dataJson = (JSONObject) object;
                    if (dataJson == null) {
                        return;
                    }
                    // amount is initialised here because the try block below may throw before
                    // assigning it, and Java requires a definite value before it is passed to the
                    // bean.
                    String passenger_capacity, id, pick_up_address, pick_up_latitude,
                            pick_up_longitude, drop_off_address, drop_off_latitude, drop_off_longitude,
                            start_date, end_date, amount = "", car_registration_number;
                    String cancel_reason, arrive_date, booking_date, is_pre_booking,
                            status, driver_id, customer_id;

                    RideDataBean rideDataBean = new RideDataBean();

                    // optString gives an empty string for a missing key, so absent fields reach
                    // the bean as "" rather than null.
                    passenger_capacity = dataJson.optString("passenger_capacity");
                    id = dataJson.optString("id");
                    pick_up_address = dataJson.optString("pick_up_address");
                    pick_up_latitude = dataJson.optString("pick_up_latitude");
                    pick_up_longitude = dataJson.optString("pick_up_longitude");
                    drop_off_address = dataJson.optString("drop_off_address");
                    drop_off_latitude = dataJson.optString("drop_off_latitude");
                    drop_off_longitude = dataJson.optString("drop_off_longitude");
                    start_date = dataJson.optString("start_date");
                    end_date = dataJson.optString("end_date");
                    arrive_date = dataJson.optString("arrive_date");
                    try {

                        // ride_amount is the only value reformatted. For example, 12.5 becomes
                        // "12.50" and 7 becomes "7.00", while a missing or blank value leaves
                        // amount empty. String.format uses the default locale, so on some devices
                        // the separator is a comma.
                        if (dataJson.has("ride_amount")) {
                            if (Validation.isStringNullOrBlank("" + dataJson.optString("ride_amount"))) {
                                amount = "";
                            } else {
                                // If ride_amount is text that is not a number, optDouble returns
                                // NaN and the formatted result is "NaN".
                                amount = String.format("%.02f", dataJson.optDouble("ride_amount"));
                            }
                        } else {
                            amount = "";
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }

                    car_registration_number = dataJson.optString("car_registration_number");
                    cancel_reason = dataJson.optString("cancel_reason");
                    booking_date = dataJson.optString("booking_date");
                    is_pre_booking = dataJson.optString("is_pre_booking");
                    status = dataJson.optString("status");
                    driver_id = dataJson.optString("driver_id");
                    customer_id = dataJson.optString("customer_id");
                    dataJson.optString("driver");
                    rideDataBean.setArrive_date(arrive_date);
                    rideDataBean.setPayment_type(dataJson.optString("payment_type"));
                    rideDataBean.setCategory_id(dataJson.optString("category_id"));

                    rideDataBean.setId(id);
                    rideDataBean.setPassenger_capacity(passenger_capacity);
                    rideDataBean.setPick_up_address(pick_up_address);
                    rideDataBean.setPick_up_latitude(pick_up_latitude);
                    rideDataBean.setPick_up_longitude(pick_up_longitude);
                    rideDataBean.setDrop_off_address(drop_off_address);
                    rideDataBean.setDrop_off_latitude(drop_off_latitude);
                    rideDataBean.setDrop_off_longitude(drop_off_longitude);
                    rideDataBean.setStart_date(start_date);
                    rideDataBean.setEnd_date(end_date);
                    rideDataBean.setRide_amount(amount);
                    rideDataBean.setCar_registration_number(car_registration_number);
                    rideDataBean.setCancel_reason(cancel_reason);
                    rideDataBean.setBooking_date(booking_date);
                    rideDataBean.setIs_pre_booking(is_pre_booking);
                    rideDataBean.setStatus(status);
                    rideDataBean.setDriver_id(driver_id);
                    rideDataBean.setCustomer_id(customer_id);
                    // The bean's amount gets the same formatted value as ride_amount.
                    rideDataBean.setAmount(amount);

                    // fare, commission and rating fields
                    String car_category = dataJson.optString("car_category");
                    String car_category_icon = dataJson.optString("car_category_icon");
                    // The fare, fee, promo, commission and bonus values are copied as raw strings,
                    // with no numeric formatting, unlike ride_amount.
                    String base_fare = dataJson.optString("base_fare");
                    String minimum_fare = dataJson.optString("minimum_fare");
                    String per_km = dataJson.optString("per_km");
                    String ride_km = dataJson.optString("ride_km");
                    String minimum_fare_km = dataJson.optString("minimum_fare_km");
                    String admin_fee = dataJson.optString("admin_fee");
                    String admin_fee_type = dataJson.optString("admin_fee_type");
                    String admin_fee_value = dataJson.optString("admin_fee_value");
                    String toll_total = dataJson.optString("toll_total");
                    String promo_code = dataJson.optString("promo_code");
                    String promo_discount = dataJson.optString("promo_discount");
                    String promo_discount_type = dataJson.optString("promo_discount_type");
                    String six_percentage = dataJson.optString("six_percentage");
                    String six_earning = dataJson.optString("six_earning");
                    String six_earning_before_deduction = dataJson.optString("six_earning_before_deduction");
                    String driver_percentage = dataJson.optString("driver_percentage");
                    String driver_earning = dataJson.optString("driver_earning");
                    String refer_commission = dataJson.optString("refer_commission");
                    String refer_commission_type = dataJson.optString("refer_commission_type");
                    String driver_referrer_commission = dataJson.optString("driver_referrer_commission");
                    String customer_referrer_commission = dataJson.optString("customer_referrer_commission");
                    String refer_bonus = dataJson.optString("refer_bonus");
                    String refer_bonus_type = dataJson.optString("refer_bonus_type");
                    String driver_referrer_bonus = dataJson.optString("driver_referrer_bonus");
                    String customer_referrer_bonus = dataJson.optString("customer_referrer_bonus");
                    String driver_rating = dataJson.optString("driver_rating");
                    String proxy_number = dataJson.optString("proxy_number");
                    String proxy_service_sid = dataJson.optString("proxy_service_sid");
                    String proxy_session_sid = dataJson.optString("proxy_session_sid");

                    rideDataBean.setProxy_number(proxy_number);
                    rideDataBean.setProxy_service_sid(proxy_service_sid);
                    rideDataBean.setProxy_session_sid(proxy_session_sid);

                    // These flags are kept as strings exactly as sent, for example "1" or "true",
                    // and are not converted to booleans.
                    String is_customer_rated = dataJson.optString("is_customer_rated");
                    String is_driver_rated = dataJson.optString("is_driver_rated");

                    rideDataBean.setIs_customer_rated(is_customer_rated);
                    rideDataBean.setIs_driver_rated(is_driver_rated);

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
                    // These seed the category icon and name from the ride's own car_category
                    // fields. The nested category block below checks these values before
                    // overwriting them.
                    rideDataBean.setCategory_icon(car_category_icon);
                    rideDataBean.setCategory_name(car_category);

                    // category: fills name and icon only where the ride data left them blank

                    try {
                        if (dataJson.has("category")) {
                            // optJSONObject returns null when the value is not an object, so a
                            // category sent as a string or JSON null is skipped.
                            JSONObject category = dataJson.optJSONObject("category");
                            if (category != null) {
                                category.optString("id");
                                String category_name = category.optString("name");
                                String category_icon = category.optString("icon");
                                String category_status = category.optString("status");

                                // For example, car_category "" with category name "Economy" gives
                                // Economy, while car_category "Van" keeps Van whatever the nested
                                // object says.
                                if (Validation.isStringNullOrBlank(rideDataBean.getCategory_name())) {
                                    rideDataBean.setCategory_name(category_name);
                                }
                                if (Validation.isStringNullOrBlank(rideDataBean.getCategory_icon())) {
                                    rideDataBean.setCategory_icon(category_icon);
                                }
                                // Status is always taken from the nested object when one is
                                // present, unlike name and icon.
                                rideDataBean.setCategory_status(category_status);

                            }
                        }

                    } catch (Exception e) {
                        // A failure here leaves the fields set so far and parsing goes on to the
                        // driver block.
                        ExceptionHandler.printStackTrace(e);
                    }

                    // driver details
                    try {
                        if (dataJson.has("driver")) {
                            // A missing or non-object driver leaves every driver field in the bean
                            // unset, and the ride is still reported as a success.
                            JSONObject driverJSon = dataJson.optJSONObject("driver");
                            if (driverJSon != null) {

                                String driver_badge_number, driver_passenger_capacity,
                                        driver_radius, driver_first_name, driver_last_name,
                                        driver_address, driver_email,
                                        driver_license_number, driver_license_photo, driver_license_expiry_date,
                                        driver_phone_number_country, driver_phone_number_country_code,
                                        driver_phone_number, driver_car_registration_number, driver_verify_token,
                                        driver_is_available, driver_latitude, driver_longitude,
                                        driver_heading, driver_driver_status, driver_created_at, driver_updated_at;

                                driver_badge_number = driverJSon.optString("badge_number");
                                driver_passenger_capacity = driverJSon.optString("car_passenger_capacity");
                                driver_radius = driverJSon.optString("radius");
                                driver_first_name = driverJSon.optString("first_name");
                                driver_last_name = driverJSon.optString("last_name");

                                rideDataBean.setDriver_first_name(driver_first_name);
                                rideDataBean.setDriver_last_name(driver_last_name);
                                // The display name is first and last joined by one space. A
                                // missing last name leaves a trailing space, for example "Ann ",
                                // and if both are missing the name is a single space.
                                rideDataBean.setDriver_name(driver_first_name + " " + driver_last_name);

                                driver_address = driverJSon.optString("address");
                                driver_email = driverJSon.optString("email");
                                driver_license_number = driverJSon.optString("license_number");
                                driver_license_expiry_date = driverJSon.optString("license_expiry_date");
                                driver_phone_number_country = driverJSon.optString("phone_number_country");
                                driver_phone_number_country_code = driverJSon.optString("phone_number_country_code");
                                driver_phone_number = driverJSon.optString("phone_number");
                                driver_car_registration_number = driverJSon.optString("car_registration_number");
                                driver_verify_token = driverJSon.optString("verify_token");
                                driver_is_available = driverJSon.optString("is_available");
                                driver_latitude = driverJSon.optString("latitude");
                                driver_longitude = driverJSon.optString("longitude");
                                driver_heading = driverJSon.optString("heading");
                                driver_driver_status = driverJSon.optString("driver_status");
                                driver_created_at = driverJSon.optString("created_at");
                                driver_updated_at = driverJSon.optString("updated_at");
                                driver_license_photo = driverJSon.optString("license_photo");
                                String driver_photo = driverJSon.optString("photo");

                                rideDataBean.setDriver_photo(driver_photo);
                                rideDataBean.setDriver_badge_number(driver_badge_number);
                                rideDataBean.setDriver_license_photo(driver_license_photo);
                                rideDataBean.setDriver_car_passenger_capacity(driver_passenger_capacity);
                                rideDataBean.setDriver_radius(driver_radius);
                                rideDataBean.setDriver_address(driver_address);
                                rideDataBean.setDriver_email(driver_email);
                                rideDataBean.setDriver_license_number(driver_license_number);
                                rideDataBean.setDriver_license_expiry_date(driver_license_expiry_date);
                                rideDataBean.setDriver_phone_number_country(driver_phone_number_country);
                                rideDataBean.setDriver_phone_number_country_code(driver_phone_number_country_code);
                                rideDataBean.setDriver_phone_number(driver_phone_number);
                                rideDataBean.setDriver_car_registration_number(driver_car_registration_number);
                                rideDataBean.setDriver_verify_token(driver_verify_token);
                                rideDataBean.setDriver_is_available(driver_is_available);
                                rideDataBean.setDriver_latitude(driver_latitude);
                                rideDataBean.setDriver_longitude(driver_longitude);
                                rideDataBean.setDriver_heading(driver_heading);
                                rideDataBean.setDriver_driver_status(driver_driver_status);
                                rideDataBean.setDriver_created_at(driver_created_at);
                                rideDataBean.setDriver_updated_at(driver_updated_at);

                                // The average rating is stored as the raw string.
                                String avg_rating = driverJSon.optString("avg_rating");
                                rideDataBean.setAvg_rating(avg_rating);

                                // Brand and model have their own try block so an error here keeps
                                // the driver fields already set. A missing or non-object brand or
                                // model just leaves its three bean fields untouched.
                                try {

                                    JSONObject brand = driverJSon.optJSONObject("brand");
                                    if (brand != null) {
                                        String brand_icon = brand.optString("icon");
                                        String brand_id = brand.optString("id");
                                        String brand_name = brand.optString("name");

                                        rideDataBean.setBrand_icon(brand_icon);
                                        rideDataBean.setBrand_id(brand_id);
                                        rideDataBean.setBrand_name(brand_name);
                                    }

                                    JSONObject model = driverJSon.optJSONObject("model");
                                    if (model != null) {
                                        String model_icon = model.optString("icon");
                                        String model_id = model.optString("id");
                                        String model_name = model.optString("name");

                                        rideDataBean.setModel_icon(model_icon);
                                        rideDataBean.setModel_id(model_id);
                                        rideDataBean.setModel_name(model_name);
                                    }

                                } catch (Exception e) {
                                    ExceptionHandler.printStackTrace(e);
                                }
                            }

                        }
                    } catch (Exception e) {
                        // Any error in the driver block is logged, and the partly filled bean is
                        // still sent below.
                        ExceptionHandler.printStackTrace(e);
                    }

                    // This is reached even when the category or driver blocks failed or were
                    // absent, so the bean may lack those fields.
                    apiResponseListener.onSuccess(rideDataBean);
                }



            } else {
                // A false success flag still carries a JSON error body, which checkJosnErrorBody
                // turns into the message.
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }
        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            // A body that is not valid JSON reports the parser's own message text to the listener.
            apiResponseListener.onFaillure(e.getMessage());

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            // Any other runtime error is reported with its message too. This includes one thrown
            // from inside onSuccess, in which case the listener hears both success and failure.
            apiResponseListener.onFaillure(e.getMessage());
        }

    }
}
