/*
 * Declares the customer backend endpoints as a Retrofit interface, with each method resolved
 * against a base URL into one HTTP call. Every method returns Call<ResponseBody>, so no response
 * is converted here: wrapper classes such as ApplyPromoCodeApi read the raw body and parse its
 * JSON themselves. Most calls carry the session token in the access-token header; requestCode,
 * verifyCode, getConfiguration, category, calculateRide, promoCodeList and getWhatsappNumber send
 * none. Path values fill the {} segments, @Query values go into the query string, and @Body maps
 * pass through whatever converter the client is built with.
 */
package com.telvazo.customer.presenter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WebApiService {

    String SERVER_TYPE = "live";
    /**
     * Retrofit refuses a base URL without its trailing slash; every path below has no leading
     * slash, so "customer/logout" resolves beneath the api/ segment instead of replacing it.
     */
    String BASEURL = "https://api.backend.example/api/";

    /**
     * Empty POST; the token header is the whole request.
     */
    @POST("customer/logout")
    Call<ResponseBody> logout(
            @Header("access-token") String token
    );

    /**
     * No access-token header; the request carries only the body map.
     */
    @POST("customer/request-codeNew")
    Call<ResponseBody> requestCode(@Body Map<String, String> body
    );

    @POST("customer/verify-code")
    Call<ResponseBody> verifyCode(@Body Map<String, String> body
    );

    @Multipart
    @POST("customer")
    Call<ResponseBody> updateProfileApi(@Header("access-token") String token,
                                        @Part("first_name") RequestBody firstName,
                                        @Part("last_name") RequestBody lastName,
                                        @Part("email") RequestBody email,
                                        @PartMap Map<String, RequestBody> map,
                                        @Part("referred_by") RequestBody referred_by
    );

    /**
     * Same endpoint and parts as updateProfileApi except referred_by; use this one when no
     * referral part should be sent, since the other always adds it.
     */
    @Multipart
    @POST("customer")
    Call<ResponseBody> updateProfileApiNoReferral(@Header("access-token") String token,
                                                  @Part("first_name") RequestBody firstName,
                                                  @Part("last_name") RequestBody lastName,
                                                  @Part("email") RequestBody email,
                                                  @PartMap Map<String, RequestBody> map
    );

    @GET("customer/stripe/key")
    Call<ResponseBody> getPublishKeyApi(@Header("access-token") String token
    );

    @POST("card")
    Call<ResponseBody> saveCardApi(@Header("access-token") String token,
                                   @Body Map<String, String> body);

    @GET("card")
    Call<ResponseBody> getCardApi(@Header("access-token") String token
    );

    /**
     * card_id is an int here but a String in defaultCardApi; Retrofit writes both as the same path
     * text, e.g. 42 becomes card/42.
     */
    @DELETE("card/{card_id}")
    Call<ResponseBody> deleteCardApi(@Header("access-token") String token,
                                     @Path("card_id") int card_id
    );

    @GET("customer/{customer_id}/notification-count")
    Call<ResponseBody> getNotificationsCount(@Header("access-token") String token,
                                             @Path("customer_id") String customer_id,
                                             @Query("booking_type") String type
    );

    @GET("customer/{customer_id}/notification")
    Call<ResponseBody> getNotifications(@Header("access-token") String token,
                                        @Path("customer_id") String customer_id
    );
    /**
     * Same path as getNotifications; limit and offset are primitive ints, so both are always sent,
     * e.g. limit=20&offset=40. The argument order is limit first, then offset.
     */
    @GET("customer/{customer_id}/notification")
    Call<ResponseBody> getNotificationsWithLimit(@Header("access-token") String token,
                                                 @Path("customer_id") String customer_id,
                                                 @Query("limit") int limit,
                                                 @Query("offset") int offset
    );

    @GET("customer/me")
    Call<ResponseBody> getMe(@Header("access-token") String token
    );

    @GET("setting/configuration-list")
    Call<ResponseBody> getConfiguration(
    );

    @GET("customer/me/ride")
    Call<ResponseBody> myRides(@Header("access-token") String token,
                               @Query("is_pre_booking") String is_pre_booking,
                               @Query("status") String status
    );

    /**
     * Unlike getNotificationsWithLimit, offset comes before limit here; swapping the arguments
     * silently asks for a different page. Null is_pre_booking or status values are dropped from
     * the query.
     */
    @GET("customer/me/ride")
    Call<ResponseBody> myRidesWithLimit(@Header("access-token") String token,
                                        @Query("is_pre_booking") String is_pre_booking,
                                        @Query("status") String status,
                                        @Query("offset") int offset,
                                        @Query("limit") int limit
    );

    @POST("customer/available-driver")
    Call<ResponseBody> availableDriver(@Header("access-token") String token,
                                       @Body Map<String, String> body
    );

    @POST("ride")
    Call<ResponseBody> ride(@Header("access-token") String token,
                            @Body Map<String, String> body);
    @GET("ride/{rideId}/customer/chat")
    Call<ResponseBody> chatingApi(@Header("access-token") String token,
                                  @Path("rideId") String ride_id);

    /**
     * Takes a HashMap rather than a Map, so callers must pass that concrete type. The ride and
     * driver ids each fill their own path segment.
     */
    @POST("ride/{rideId}/driver/{driverId}/chat-notification")
    Call<ResponseBody> sendChatApi(@Header("access-token") String token,
                                   @Path("rideId") String rideId,
                                   @Path("driverId") String driverId,
                                   @Body HashMap<String, String> map
    );

    @GET("ride/{rideId}/driver-request")
    Call<ResponseBody> driverRideRequest(@Header("access-token") String token,
                                         @Path("rideId") String ride_id
    );
    /**
     * No body: the ride id in the path and the token are the whole request. CancelCustomerRideApi
     * wraps this call.
     */
    @POST("ride/{rideId}/customer-cancel")
    Call<ResponseBody> CancelCustomerRide(@Header("access-token") String token,
                                   @Path("rideId") String rideId);


    /**
     * ride_id is an int here while confirmPaymentType and rideDetail take Strings; Retrofit writes
     * both as the same path text.
     */
    @POST("ride/{ride_id}/driver-review")
    Call<ResponseBody> driverReview(@Header("access-token") String accessToken,
                                    @Path("ride_id") int ride_id,
                                    @Body Map<String, String> reviewWithTipsRequestBody);
    @POST("ride/{ride_id}/payment-type")
    Call<ResponseBody> confirmPaymentType(@Header("access-token") String accessToken,
                                          @Path("ride_id") String ride_id,
                                          @Body HashMap<String, String> hashMap);

    @GET("category")
    Call<ResponseBody> category(
    );

    @POST("customer/build-version")
    Call<ResponseBody> updateBuildVersion(@Header("access-token") String token,
                                          @Body Map<String, String> body
    );

    @GET("ride/{ride_id}")
    Call<ResponseBody> rideDetail(@Header("access-token") String token,
                                  @Path("ride_id") String ride_id
    );

    /**
     * customer_id is a String here but an int in deleteAddress and getAddress, so callers convert
     * to match each signature.
     */
    @POST("customer/{customer_id}/address")
    Call<ResponseBody> saveAddress(@Header("access-token") String token,
                                  @Path("customer_id") String customer_id,
                                  @Body Map<String, String> body
    );
    @DELETE("customer/{customer_id}/address/{address_id}")
    Call<ResponseBody> deleteAddress(@Header("access-token") String token,
                                    @Path("customer_id") int customer_id,
                                    @Path("address_id") int address_id
    );

    @GET("customer/{customer_id}/address")
    Call<ResponseBody> getAddress(@Header("access-token") String accessToken,
                                      @Path("customer_id") int customer_id
    );
    /**
     * No token header; CalculateRide wraps this call and reads the raw JSON back.
     */
    @POST("ride/calculate")
    Call<ResponseBody> calculateRide(
            @Body Map<String, String> body
    );
    /**
     * ApplyPromoCodeApi wraps this call and maps its data object into a PromoDataBean.
     */
    @POST("ride/promocode")
    Call<ResponseBody> applyPromoCode(@Header("access-token") String token,
                                          @Body Map<String, String> body
    );
    /**
     * Unauthenticated; both dates are plain strings, so their format is whatever the caller
     * builds.
     */
    @GET("promocode")
    Call<ResponseBody> promoCodeList(@Query("start_date") String startDate,
                                     @Query("end_date") String endDate
    );
    @GET("customer/{id}/payout")
    Call<ResponseBody> payouts(@Header("access-token") String accessToken,
                               @Path("id") String id
    );
    /**
     * Same path as payouts; a null fromDate or toDate is dropped from the query, while offset and
     * limit, in that order, are always sent.
     */
    @GET("customer/{id}/payout")
    Call<ResponseBody> payoutsWithLimit(@Header("access-token") String accessToken,
                               @Path("id") String id,
                               @Query("from_date") String fromDate,
                               @Query("to_date") String toDate,
                               @Query("offset") int offset,
                               @Query("limit") int limit
    );
    @GET("customer/{id}/referral-earning")
    Call<ResponseBody> referralEarnings(@Header("access-token") String accessToken,
                                        @Path("id") String id
    );

    @GET("customer/{id}/earning-summary")
    Call<ResponseBody> getEarningSummary(@Header("access-token") String accessToken,
                               @Path("id") String id
    );

    @POST("customer/bank-account")
    Call<ResponseBody> bankAccount(@Header("access-token") String accessToken,
                                         @Body Map<String, String> body
    );

    /**
     * card_id is a String here but an int in deleteCardApi.
     */
    @POST("card/{card_id}/default")
    Call<ResponseBody> defaultCardApi(@Header("access-token") String accessToken,
                                      @Path("card_id") String card_id);

    /**
     * Unauthenticated GET with no parameters, like getConfiguration.
     */
    @GET("setting/whatsAppNum")
    Call<ResponseBody> getWhatsappNumber();


}
