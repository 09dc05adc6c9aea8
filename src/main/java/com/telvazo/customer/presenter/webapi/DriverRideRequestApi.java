/*
 * Fetches one ride's details by ride id through the shared Retrofit web service and turns the JSON
 * reply into a RideDataBean for an ApiResponseListener. callDriverRideRequestApi queues the call.
 * Its callback parses 200 bodies with parseResponseBody, converts 400/403/404/500 JSON error
 * bodies into messages, and maps transport errors to string resources. parseResponseBody copies
 * the top-level ride fields, the nested driver object, and the driver's brand and model into the
 * bean, tolerating absent keys. A non-object "data" or a "driver" entry that is not an object
 * still leads to onSuccess with a partly filled bean.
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

public class DriverRideRequestApi {
    public static final String TAG = "DriverRideRequestApi";
    /**
     * Each call replaces this field, and parseResponseBody reads it. Each reply sets it back to
     * its own call's listener before parsing.
     */
    ApiResponseListener apiResponseListener;

    /**
     * Unlike the card and review calls, ride_id is passed on as a string, so no number parsing can
     * fail while the call is built.
     */
    public void callDriverRideRequestApi(String access_token, String ride_id,
                                         final ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            Call<ResponseBody> call = ApiClient.getWebApiService().driverRideRequest(access_token, ride_id);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only status 200 is parsed. Other successful codes land in the final else
                    // branch with a code-based message.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        DriverRideRequestApi.this.apiResponseListener = apiResponseListener;
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For 400, 403, 404 and 500 the body is expected to be a JSON error
                        // object. These branches call the captured parameter directly, not the
                        // field.
                        try {
                            String body = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(body);
                            // A 403 uses onFaillure403, so the listener can react to it separately
                            // from the other error codes.
                            if (response.code() == 403)
                                apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                            else
                                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));

                        } catch (JSONException e) {
                            ExceptionHandler.printStackTrace(e);
                            // A non-JSON error body falls back to a message chosen from the status
                            // code alone.
                            apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    Logger.i(TAG, " Error == " + t.getMessage());

                    // A host lookup failure maps to the failled string. Every other throwable maps
                    // to server_error.
                    if (t instanceof UnknownHostException) {

                        apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));


                    } else {

                        apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));

                    }

                }
            });
        } catch (Exception e) {
            // An exception while the call is built or queued is only logged, and no listener
            // callback follows.
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Parses a reply body into a RideDataBean and passes it to the listener field, so that field
     * must point at the right listener before this runs. Keys are read with opt getters, which
     * give an empty string for a missing key. A sparse reply therefore yields a bean with empty
     * fields rather than an error.
     */
    public void parseResponseBody(String result) {
        Logger.w(TAG, " Response body == " + result);

        try {
            // A body that is not a JSON object throws here and is reported through the
            // JSONException catch with the parser's message.
            JSONObject object = new JSONObject(result);
            // optBoolean treats a missing "success" as false, which sends the whole reply to
            // checkJosnErrorBody.
            if (object.optBoolean("success")) {
                RideDataBean bannerData = new RideDataBean();
                // opt returns the raw "data" value without throwing, so its type can be checked
                // below before any cast.
                Object obj = object.opt("data");
                try {
                    // The message is stored before "data" is examined, so even a reply without
                    // ride details still carries it.
                    bannerData.setMessage(object.optString("message"));
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
                // Only an object is unpacked. An array, a string or a missing "data" leaves the
                // bean with just the message, and onSuccess is still called.
                if (obj instanceof JSONObject) {
                    JSONObject innerData = (JSONObject) obj;
                    if (null != innerData) {
                        String passenger_capacity = innerData.optString("passenger_capacity");
                        String id = innerData.optString("id");
                        String pick_up_address = innerData.optString("pick_up_address");
                        String pick_up_latitude = innerData.optString("pick_up_latitude");
                        String pick_up_longitude = innerData.optString("pick_up_longitude");
                        String drop_off_address = innerData.optString("drop_off_address");
                        String drop_off_latitude = innerData.optString("drop_off_latitude");
                        String drop_off_longitude = innerData.optString("drop_off_longitude");
                        String start_date = innerData.optString("start_date");
                        String end_date = innerData.optString("end_date");
                        String ride_amount = innerData.optString("ride_amount");
                        String payment_type = innerData.optString("payment_type");
                        try {
                            // ride_amount is reformatted to two decimals only when the key exists
                            // and its text is not blank. For example, 12.5 becomes "12.50" and 7
                            // becomes "7.00". Otherwise the raw optString value read above is
                            // kept.
                            if (innerData.has("ride_amount")) {
                                if (!Validation.isStringNullOrBlank("" + innerData.optString("ride_amount"))) {
                                    // String.format uses the default locale, so the decimal
                                    // separator follows the device settings.
                                    ride_amount
                                            = String.format("%.02f", innerData.optDouble("ride_amount"));
                                }
                            }
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                        String car_registration_number = innerData.optString("car_registration_number");
                        String cancel_reason = innerData.optString("cancel_reason");
                        String booking_date = innerData.optString("booking_date");
                        String is_pre_booking = innerData.optString("is_pre_booking");
                        String status = innerData.optString("status");
                        String driver_id = innerData.optString("driver_id");
                        String customer_id = innerData.optString("customer_id");
                        innerData.optString("driver");
                        String car_category = innerData.optString("car_category");
                        String base_fare = innerData.optString("base_fare");
                        String minimum_fare = innerData.optString("minimum_fare");
                        String per_km = innerData.optString("per_km");
                        String ride_km = innerData.optString("ride_km");
                        String minimum_fare_km = innerData.optString("minimum_fare_km");
                        String admin_fee = innerData.optString("admin_fee");
                        String admin_fee_type = innerData.optString("admin_fee_type");
                        String admin_fee_value = innerData.optString("admin_fee_value");
                        String toll_total = innerData.optString("toll_total");
                        String promo_code = innerData.optString("promo_code");
                        String promo_discount = innerData.optString("promo_discount");
                        String promo_discount_type = innerData.optString("promo_discount_type");
                        String six_percentage = innerData.optString("six_percentage");
                        String six_earning = innerData.optString("six_earning");
                        String six_earning_before_deduction = innerData.optString("six_earning_before_deduction");
                        String driver_percentage = innerData.optString("driver_percentage");
                        String driver_earning = innerData.optString("driver_earning");
                        String refer_commission = innerData.optString("refer_commission");
                        String refer_commission_type = innerData.optString("refer_commission_type");
                        String driver_referrer_commission = innerData.optString("driver_referrer_commission");
                        String customer_referrer_commission = innerData.optString("customer_referrer_commission");
                        String refer_bonus = innerData.optString("refer_bonus");
                        String refer_bonus_type = innerData.optString("refer_bonus_type");
                        String driver_referrer_bonus = innerData.optString("driver_referrer_bonus");
                        String customer_referrer_bonus = innerData.optString("customer_referrer_bonus");
                        String driver_rating = innerData.optString("driver_rating");
                        String proxy_number = innerData.optString("proxy_number");
                        String proxy_service_sid = innerData.optString("proxy_service_sid");
                        String proxy_session_sid = innerData.optString("proxy_session_sid");

                        // Each value read above is copied unchanged, except ride_amount, which may
                        // have been reformatted. Adding a key needs both a read and its matching
                        // setter.
                        bannerData.setProxy_number(proxy_number);
                        bannerData.setProxy_service_sid(proxy_service_sid);
                        bannerData.setProxy_session_sid(proxy_session_sid);
                        bannerData.setId(id);
                        bannerData.setPassenger_capacity(passenger_capacity);
                        bannerData.setPick_up_address(pick_up_address);
                        bannerData.setPick_up_latitude(pick_up_latitude);
                        bannerData.setPick_up_longitude(pick_up_longitude);
                        bannerData.setDrop_off_address(drop_off_address);
                        bannerData.setDrop_off_latitude(drop_off_latitude);
                        bannerData.setDrop_off_longitude(drop_off_longitude);
                        bannerData.setStart_date(start_date);
                        bannerData.setEnd_date(end_date);
                        bannerData.setRide_amount(ride_amount);
                        bannerData.setCar_registration_number(car_registration_number);
                        bannerData.setCancel_reason(cancel_reason);
                        bannerData.setBooking_date(booking_date);
                        bannerData.setIs_pre_booking(is_pre_booking);
                        bannerData.setStatus(status);
                        bannerData.setDriver_id(driver_id);
                        bannerData.setCustomer_id(customer_id);
                        bannerData.setCategory_id(innerData.optString("category_id"));
                        bannerData.setCar_category(car_category);
                        bannerData.setBase_fare(base_fare);
                        bannerData.setMinimum_fare(minimum_fare);
                        bannerData.setPer_km(per_km);
                        bannerData.setRide_km(ride_km);
                        bannerData.setMinimum_fare_km(minimum_fare_km);
                        bannerData.setAdmin_fee(admin_fee);
                        bannerData.setAdmin_fee_type(admin_fee_type);
                        bannerData.setAdmin_fee_value(admin_fee_value);
                        bannerData.setToll_total(toll_total);
                        bannerData.setPromo_code(promo_code);
                        bannerData.setPromo_discount(promo_discount);
                        bannerData.setPromo_discount_type(promo_discount_type);
                        bannerData.setSix_percentage(six_percentage);
                        bannerData.setSix_earning(six_earning);
                        bannerData.setSix_earning_before_deduction(six_earning_before_deduction);
                        bannerData.setDriver_percentage(driver_percentage);
                        bannerData.setDriver_earning(driver_earning);
                        bannerData.setRefer_commission(refer_commission);
                        bannerData.setRefer_commission_type(refer_commission_type);
                        bannerData.setDriver_referrer_commission(driver_referrer_commission);
                        bannerData.setCustomer_referrer_commission(customer_referrer_commission);
                        bannerData.setRefer_bonus(refer_bonus);
                        bannerData.setRefer_bonus_type(refer_bonus_type);
                        bannerData.setDriver_referrer_bonus(driver_referrer_bonus);
                        bannerData.setCustomer_referrer_bonus(customer_referrer_bonus);
                        bannerData.setDriver_rating(driver_rating);
                        bannerData.setPayment_type(payment_type);
                        // driverParsed records whether the driver block was read through without
                        // an exception. The brand and model step below depends on it.
                        boolean driverParsed = false;
                        try {
                            // When "driver" is present but not an object, the first getJSONObject
                            // below throws before any driver setter runs. The bean then keeps no
                            // driver fields, and driverParsed stays false.
                            if (innerData.has("driver")) {
                                String badge_number = innerData.getJSONObject("driver").optString("badge_number");
                                String license_photo = innerData.getJSONObject("driver").optString("license_photo");
                                String car_passenger_capacity = innerData.getJSONObject("driver").optString("car_passenger_capacity");
                                String radius = innerData.getJSONObject("driver").optString("radius");
                                innerData.getJSONObject("driver").optString("name");
                                String first_name = innerData.getJSONObject("driver").optString("first_name");
                                String last_name = innerData.getJSONObject("driver").optString("last_name");
                                bannerData.setDriver_first_name(first_name);
                                bannerData.setDriver_last_name(last_name);
                                // The display name joins both parts with one space, so "Sam" and
                                // "Lee" give "Sam Lee". If the last name is missing, the space
                                // remains, as in "Sam ".
                                bannerData.setDriver_name(first_name + " " + last_name);

                                String address = innerData.getJSONObject("driver").optString("address");
                                String email = innerData.getJSONObject("driver").optString("email");
                                String license_number = innerData.getJSONObject("driver").optString("license_number");
                                String license_expiry_date = innerData.getJSONObject("driver").optString("license_expiry_date");
                                String phone_number_country = innerData.getJSONObject("driver").optString("phone_number_country");
                                String phone_number_country_code = innerData.getJSONObject("driver").optString("phone_number_country_code");
                                String phone_number = innerData.getJSONObject("driver").optString("phone_number");
                                String car_registration_number_str_d = innerData.getJSONObject("driver").optString("car_registration_number");
                                String verify_token = innerData.getJSONObject("driver").optString("verify_token");
                                String is_available = innerData.getJSONObject("driver").optString("is_available");
                                String latitude = innerData.getJSONObject("driver").optString("latitude");
                                String longitude = innerData.getJSONObject("driver").optString("longitude");
                                String heading = innerData.getJSONObject("driver").optString("heading");
                                String driver_status = innerData.getJSONObject("driver").optString("driver_status");
                                String created_at = innerData.getJSONObject("driver").optString("created_at");
                                String updated_at = innerData.getJSONObject("driver").optString("updated_at");
                                bannerData.setDriver_photo(innerData.getJSONObject("driver").optString("photo"));

                                bannerData.setDriver_badge_number(badge_number);
                                bannerData.setDriver_license_photo(license_photo);
                                bannerData.setDriver_car_passenger_capacity(car_passenger_capacity);
                                bannerData.setDriver_radius(radius);
                                bannerData.setDriver_address(address);
                                bannerData.setDriver_email(email);
                                bannerData.setDriver_license_number(license_number);
                                bannerData.setDriver_license_expiry_date(license_expiry_date);
                                bannerData.setDriver_phone_number_country(phone_number_country);
                                bannerData.setDriver_phone_number_country_code(phone_number_country_code);
                                bannerData.setDriver_phone_number(phone_number);
                                bannerData.setDriver_car_registration_number(car_registration_number_str_d);
                                bannerData.setDriver_verify_token(verify_token);
                                bannerData.setDriver_is_available(is_available);
                                bannerData.setDriver_latitude(latitude);
                                bannerData.setDriver_longitude(longitude);
                                bannerData.setDriver_heading(heading);
                                bannerData.setDriver_driver_status(driver_status);
                                bannerData.setDriver_created_at(created_at);
                                bannerData.setDriver_updated_at(updated_at);
                                bannerData.setAvg_rating(innerData.getJSONObject("driver").optString("avg_rating"));
                                // This flag is set only after every driver setter has run, so a
                                // failure part-way leaves it false.
                                driverParsed = true;
                            }

                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                        // Brand and model are only read once the driver block has been parsed
                        if (driverParsed) {
                            try {
                                // optJSONObject returns null when "brand" is absent or not an
                                // object. The brand fields are then left unset without raising an
                                // exception.
                                JSONObject transactionObject = innerData.getJSONObject("driver").optJSONObject("brand");
                                if (null != transactionObject) {
                                    String icon = transactionObject.optString("icon");
                                    String id1 = transactionObject.optString("id");
                                    String name = transactionObject.optString("name");


                                    bannerData.setBrand_icon(icon);
                                    bannerData.setBrand_id(id1);
                                    bannerData.setBrand_name(name);

                                }

                                // The model is checked independently of the brand, so a missing
                                // brand does not stop the model from being read.
                                JSONObject modelObject = innerData.getJSONObject("driver").optJSONObject("model");
                                if (null != modelObject) {
                                    String icon = modelObject.optString("icon");
                                    String id1 = modelObject.optString("id");
                                    String name = modelObject.optString("name");


                                    bannerData.setModel_icon(icon);
                                    bannerData.setModel_id(id1);
                                    bannerData.setModel_name(name);

                                }
                            } catch (Exception e) {
                                ExceptionHandler.printStackTrace(e);
                            }
                        }


                    }
                }
                // This is reached for every success reply that parses this far, whether or not
                // "data" or "driver" could be read. Callers should expect empty fields in the
                // bean.
                apiResponseListener.onSuccess(bannerData);
            } else {
                // When success is false, the whole reply object is handed to checkJosnErrorBody,
                // which picks the error message.
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(object));
            }
        } catch (JSONException e) {
            // Malformed JSON is reported with the parser's message rather than with a resource
            // string.
            ExceptionHandler.printStackTrace(e);

            apiResponseListener.onFaillure(e.getMessage());
        } catch (Exception e) {
            // Any other exception raised during parsing is passed on the same way, with its own
            // message.
            ExceptionHandler.printStackTrace(e);

            apiResponseListener.onFaillure(e.getMessage());
        }
    }

}
