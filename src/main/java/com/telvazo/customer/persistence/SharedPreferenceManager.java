/*
 * Singleton around one private SharedPreferences file that holds the logged-in customer's profile,
 * device coordinates, ride-tracking state, the build string and server configuration, each under
 * its own string key. Writes go through save, which picks the editor method from the value's
 * runtime type and commits synchronously. Reads go through get, which returns the stored object as
 * the default's type, or the default when the key is absent. saveUserInfo and getCurrentUserInfo
 * copy a UserInfo field by field to and from those keys, and the login and status checks read the
 * stored status and token. A separate favourites list lives only in memory on the instance.
 */
package com.telvazo.customer.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.beans.FavouriteBean;
import com.telvazo.customer.beans.UserInfo;
import com.telvazo.customer.services.firebase.MyFirebaseInstanceIDService;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.Validation;

import java.util.ArrayList;

public class SharedPreferenceManager {
    public static final String USER_DEVICE_LATTITUDE = "devicelatitude";
    public static final String USER_DEVICE_LONGITUDE = "devicelongitude";
    public static final String TAG = "" + SharedPreferenceManager.class.getSimpleName();
    /**
     * The one shared instance, created lazily by getInstance; the constructor also assigns it.
     */
    private static SharedPreferenceManager instance;
    private static final String NEAR_BY_DRIVER = "near_by_driver";
    private static final String CURRENT_USER_INFO_PREFS = "current_user_info_taxi";
    private static final String MY_NEW_UPDATE_BUILD = "my_new_update_build";


    private static final String address_json_object_home_in_array = "address_json_object_home_in_array";
    private static final String address_json_object_work_in_array = "address_json_object_work_in_array";

    private static final String address_json_object_other_in_array = "address_json_object_other_in_array";

    private static final String PHONE_NUMBER = "phone_number";
    private static final String REFERRAL_EARNING = "referral_earning";
    private static final String ID = "id";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String CUSTOMER_TYPE = "customer_type";
    private static final String REFERRAL_CODE = "referral_code";
    private static final String IS_REFERRED = "is_referred";
    private static final String REFERRED_BY = "referred_by";
    private static final String REFERRED_BY_TYPE = "referred_by_type";
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICE_TYPE = "device_type";
    private static final String CREATED_AT = "created_at";
    private static final String UPDATED_AT = "updated_at";
    private static final String LAST_LOGIN = "last_login";
    private static final String AVG_RATING = "avg_rating";
    private static final String BONUS_EARNING = "bonus_earning";
    private static final String TOTAL_EARNING = "total_earning";
    private static final String EARNING_PAID = "earning_paid";
    private static final String EARNING_BALANCE = "earning_balance";
    private static final String STRIPE_CUSTOMER_ID = "stripe_customer_id";
    private static final String IMAGE = "photo";
    private static final String STATUS = "status";
    private static final String PHONE_NUMBER_COUNTRY_CODE = "phone_number_country_code";
    private static final String PHONE_NUMBER_COUNTRY = "phone_number_country";
    private static final String ADDRESS = "address";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String VERIFY_TOKEN = "verify_token";
    private static final String PASSWORD = "password";
    private static final String TOTAL_REFERRAL = "total_referral";
    private static final String STRIPE_ACCOUNT_STATUS = "stripe_account_status";
    private static final String TRACKING_RIDEID = "tracking_rideId";
    private static final String TRACKING_STATUS = "tracking_status";
    private static final String BANK_NAME = "bank_name";
    private static final String LOGIN_CODE = "login_code";
    private static final String BANK_LAST4 = "last4";

    private static final String API_URL = "api_url";
    private static final String SOCKET_URL = "socket_url";
    private static final String STRIPE_PUBLISH_KEY = "stripe_publish_key";
    private static final String RIDER_BUILD_ANDROID = "rider_build_android";
    private static final String RIDER_UPDATE_ANDROID = "rider_update_android";
    private static final String ESTIMATION_TIME_REFRESH = "estimation_time_refresh";
    private static final String ENC_MSG = "enc_msg";

    /**
     * In-memory cache that lasts only as long as the singleton; this class never writes it to
     * preferences.
     */
    ArrayList<FavouriteBean> favouriteList = new ArrayList<>();

    public ArrayList<FavouriteBean> getFavouriteList() {
        return favouriteList;
    }

    /**
     * Empties the cache, then copies in the given list's items, so later changes to the argument
     * list do not reach the cache. A null argument makes addAll throw.
     */
    public void addAllFavouriteList(ArrayList<FavouriteBean> favouriteList) {
        if (this.favouriteList != null && !this.favouriteList.isEmpty()) {
            this.favouriteList.clear();
        }
        this.favouriteList.addAll(favouriteList);
    }

    public void saveFavouriteItemToList(FavouriteBean data) {
        this.favouriteList.add(data);
    }

    /**
     * Compares ids ignoring case and removes only the first match; break stops the loop before the
     * index shift could skip the next element. A null id on a cached item throws.
     */
    public void deleteFavouriteItemFromList(FavouriteBean data) {
        for (int i = 0; i < favouriteList.size(); i++) {
            if (favouriteList.get(i).getId().equalsIgnoreCase(data.getId())) {
                favouriteList.remove(i);
                break;
            }
        }
    }


    /**
     * Stays null when the application instance is unavailable at construction. Then get, has,
     * delete and getEditor throw, while isAnyUserLoggedIn checks for null first.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Private, so instances come only from getInstance; opens the preferences file and logs a
     * summary of the stored user.
     */
    private SharedPreferenceManager() {
        instance = this;
        if (TaxiappApplication.getInstance() != null) {
            sharedPreferences = TaxiappApplication.getInstance().getSharedPreferences(CURRENT_USER_INFO_PREFS, Context.MODE_PRIVATE);
            showUserInfo();
        }
    }

    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized SharedPreferenceManager getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceManager();
        }
        return instance;
    }

    public void showUserInfo() {
        UserInfo userInfo = getCurrentUserInfo();
        if (userInfo != null) {
            Logger.i(TAG, "User id == " + userInfo.getId());
            // Logs only whether a token exists, never its value.
            Logger.i(TAG, "User Access Token present == " + !Validation.isStringNullOrBlank(userInfo.getAccess_token()));
            Logger.i(TAG, "User Device id == " + MyFirebaseInstanceIDService.getToken());
        }
    }

    /**
     * Returns false when the stored first name or email is blank, or when the status equals
     * "inactive" ignoring case. Because getUserStatus defaults to "inactive", a profile with no
     * stored status counts as unverified. Any exception here is logged and the method returns
     * true.
     */
    public boolean isVerifiedSingupUser() {
        try {
            UserInfo userInfo = getCurrentUserInfo();
            if (Validation.isStringNullOrBlank(userInfo.getFirst_name()) || Validation.isStringNullOrBlank(userInfo.getEmail())) {
                return false;
            }
            if (getInstance().getUserStatus().equalsIgnoreCase("inactive")) {
                return false;
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return true;
    }

    /**
     * Only "deleted" and "pending" block login. A missing status reads as "inactive", which
     * passes, and an exception is logged and also returns true.
     */
    public boolean isUserEligibleForLogin() {
        try {
            if (getInstance().getUserStatus().equalsIgnoreCase("deleted")
                    || getInstance().getUserStatus().equalsIgnoreCase("pending")) {
                return false;
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return true;
    }

    /**
     * Boolean, Integer, Float, Long and String use the matching editor call, and an enum is stored
     * as its toString. A null value writes nothing but still commits, so any old value under the
     * key stays. Any other type, Double included, throws; the exception is caught and printed and
     * nothing is saved, which is why coordinates are turned into strings before saving. commit
     * writes synchronously on the calling thread.
     */
    public void save(String key, Object val) {
        try {
            SharedPreferences.Editor editor = getEditor();

            if (val instanceof Boolean) {
                editor.putBoolean(key, (Boolean) val);
            } else if (val instanceof Integer) {
                editor.putInt(key, (Integer) val);
            } else if (val instanceof Float) {
                editor.putFloat(key, (Float) val);
            } else if (val instanceof Long) {
                editor.putLong(key, (Long) val);
            } else if (val instanceof String) {
                editor.putString(key, (String) val);
            } else if (val instanceof Enum) {
                editor.putString(key, val.toString());
            } else if (val != null) {
                throw new RuntimeException("Attempting to save non-supported preference");
            }

            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads through getAll so a value of any stored type comes back, and the default is used only
     * when the key is absent. For example, get(STATUS, "inactive") returns "inactive" if no status
     * was ever saved. The cast is unchecked, so a stored type that differs from the default's type
     * fails later at the caller, not here.
     */
    public <T> T get(String key, T defValue) {
        Object value = sharedPreferences.getAll().get(key);
        return (T) (value == null ? defValue : value);
    }

    public boolean has(String key) {
        return sharedPreferences.contains(key);

    }

    private SharedPreferences.Editor getEditor() {
        return sharedPreferences.edit();
    }

    /**
     * Removes the key with a synchronous commit; an absent key causes no write at all.
     */
    public void delete(String key) {
        if (sharedPreferences.contains(key)) {
            getEditor().remove(key).commit();
        }
    }

    /**
     * Each field is committed separately, in this order. A null getter value leaves the previously
     * stored value under that key rather than clearing it. The password key is deleted, not
     * copied. If one step throws, the rest are skipped but the earlier commits remain.
     */
    public void saveUserInfo(UserInfo userResponse) {
        try {
            save(ID, userResponse.getId());
            save(EMAIL, userResponse.getEmail());
            save(FIRST_NAME, userResponse.getFirst_name());
            save(LAST_NAME, userResponse.getLast_name());
            save(PHONE_NUMBER_COUNTRY, userResponse.getPhone_number_country());
            save(PHONE_NUMBER_COUNTRY_CODE, userResponse.getPhone_number_country_code());
            save(PHONE_NUMBER, userResponse.getPhone_number());
            save(ACCESS_TOKEN, userResponse.getAccess_token());
            save(IMAGE, userResponse.getPhoto());
            save(STATUS, userResponse.getStatus());
            save(ADDRESS, userResponse.getAddress());
            save(LATITUDE, userResponse.getLatitude());
            save(LONGITUDE, userResponse.getLongitude());
            save(VERIFY_TOKEN, userResponse.getVerify_token());
            save(CUSTOMER_TYPE, userResponse.getCustomer_type());
            save(REFERRAL_CODE, userResponse.getReferral_code());
            save(IS_REFERRED, userResponse.getIs_referred());
            delete(PASSWORD);
            save(REFERRED_BY, userResponse.getReferred_by());
            save(REFERRED_BY_TYPE, userResponse.getReferred_by_type());
            save(DEVICE_ID, userResponse.getDevice_id());
            save(DEVICE_TYPE, userResponse.getDevice_type());
            save(CREATED_AT, userResponse.getCreated_at());
            save(UPDATED_AT, userResponse.getUpdated_at());
            save(LAST_LOGIN, userResponse.getLast_login());
            save(AVG_RATING, userResponse.getAvg_rating());
            save(TOTAL_REFERRAL, userResponse.getTotal_referral());
            save(REFERRAL_EARNING, userResponse.getReferral_earning());
            save(BONUS_EARNING, userResponse.getBonus_earning());
            save(TOTAL_EARNING, userResponse.getTotal_earning());
            save(EARNING_PAID, userResponse.getEarning_paid());
            save(EARNING_BALANCE, userResponse.getEarning_balance());
            save(STRIPE_CUSTOMER_ID, userResponse.getStripe_customer_id());
            save(STRIPE_ACCOUNT_STATUS, userResponse.getStripe_account_status());
            save(BANK_NAME, userResponse.getBank_name());

            // The account number is stored under the "last4" key and read back by
            // getBankAccountNumber.
            save(BANK_LAST4, userResponse.getBank_account_number());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void saveAverageRating(String ratingBar) {
        try {
            save(AVG_RATING, ratingBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEncKey(String encMsg) {
        // The "" + concatenation turns a null argument into the text "null".
        save(ENC_MSG, "" + encMsg);
    }

    public String getEncMsg() {
        return get(ENC_MSG, "");
    }

    /**
     * Builds a fresh UserInfo and reads each field with an empty-string default, so absent keys
     * come back as "". The password is still read, but saveUserInfo deletes that key, so it is
     * normally "". If a step throws, the error is logged and the partly filled object is returned.
     */
    public UserInfo getCurrentUserInfo() {
        UserInfo userResponse = new UserInfo();

        try {
            userResponse.setId(get(ID, ""));
            userResponse.setFirst_name(get(FIRST_NAME, ""));
            userResponse.setLast_name(get(LAST_NAME, ""));
            userResponse.setEmail(get(EMAIL, ""));
            userResponse.setAccess_token(get(ACCESS_TOKEN, ""));
            userResponse.setPhoto(get(IMAGE, ""));

            userResponse.setStatus(get(STATUS, ""));
            userResponse.setPhone_number_country(get(PHONE_NUMBER_COUNTRY, ""));
            userResponse.setPhone_number_country_code(get(PHONE_NUMBER_COUNTRY_CODE, ""));
            userResponse.setPhone_number(get(PHONE_NUMBER, ""));
            userResponse.setAddress(get(ADDRESS, ""));
            userResponse.setLatitude(get(LATITUDE, ""));
            userResponse.setLongitude(get(LONGITUDE, ""));
            userResponse.setVerify_token(get(VERIFY_TOKEN, ""));
            userResponse.setCustomer_type(get(CUSTOMER_TYPE, ""));
            userResponse.setReferral_code(get(REFERRAL_CODE, ""));
            userResponse.setIs_referred(get(IS_REFERRED, ""));
            userResponse.setPassword(get(PASSWORD, ""));
            userResponse.setReferred_by(get(REFERRED_BY, ""));
            userResponse.setReferred_by_type(get(REFERRED_BY_TYPE, ""));
            userResponse.setDevice_id(get(DEVICE_ID, ""));
            userResponse.setDevice_type(get(DEVICE_TYPE, ""));
            userResponse.setCreated_at(get(CREATED_AT, ""));
            userResponse.setUpdated_at(get(UPDATED_AT, ""));
            userResponse.setLast_login(get(LAST_LOGIN, ""));
            userResponse.setAvg_rating(get(AVG_RATING, ""));
            userResponse.setTotal_referral(get(TOTAL_REFERRAL, ""));
            userResponse.setReferral_earning(get(REFERRAL_EARNING, ""));
            userResponse.setBonus_earning(get(BONUS_EARNING, ""));
            userResponse.setTotal_earning(get(TOTAL_EARNING, ""));
            userResponse.setEarning_paid(get(EARNING_PAID, ""));
            userResponse.setEarning_balance(get(EARNING_BALANCE, ""));
            userResponse.setStripe_customer_id(get(STRIPE_CUSTOMER_ID, ""));
            userResponse.setStripe_account_status(get(STRIPE_ACCOUNT_STATUS, ""));
            userResponse.setBank_name(get(BANK_NAME, ""));
            userResponse.setBank_account_number(get(BANK_LAST4, ""));

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return userResponse;
    }

    /**
     * Clears the whole preferences file, not just profile fields: configuration, coordinates,
     * tracking state and the build string go too.
     */
    public void clearUserInfo() {
        try {
            SharedPreferences.Editor prefEditor = getEditor();
            prefEditor.clear();
            prefEditor.commit();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Stores both values as strings, e.g. 12.5 becomes "12.5", which getUserDeviceLattitude and
     * getUserDeviceLongitude parse back.
     */
    public void updateUserDeviceLatLong(double commonLat, double commonLon) {
        save(USER_DEVICE_LATTITUDE, "" + commonLat);
        save(USER_DEVICE_LONGITUDE, "" + commonLon);
    }

    public void setStripeAccountIDStatus(String stripe_customer_id, String stripe_account_status) {
        save(STRIPE_CUSTOMER_ID, "" + stripe_customer_id);
        save(STRIPE_ACCOUNT_STATUS, "" + stripe_account_status);
    }


    public String getStripeAccountId() {
        return get(STRIPE_CUSTOMER_ID, "");
    }

    public String getBankAccountNumber() {
        return get(BANK_LAST4, "");
    }


    public String getBankName() {
        return get(BANK_NAME, "");
    }


    public String getStripeAccountStatus() {
        return get(STRIPE_ACCOUNT_STATUS, "");
    }

    public void updateDeviceLatitude(double latitude) {
        try {
            save(USER_DEVICE_LATTITUDE, "" + latitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the given value under the device longitude key.
     */
    public void updateDeviceLongitude(double latitude) {
        try {
            save(USER_DEVICE_LONGITUDE, "" + latitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing value reads as "0.0" and parses to 0.0. A stored string that is not numeric throws
     * NumberFormatException, which is not caught here.
     */
    public double getUserDeviceLattitude() {
        return Double.parseDouble(get(USER_DEVICE_LATTITUDE, "0.0"));
    }

    public double getUserDeviceLongitude() {
        return Double.parseDouble(get(USER_DEVICE_LONGITUDE, "0.0"));
    }


    /**
     * Falls back to "inactive" when no status is stored, which decides the result of
     * isVerifiedSingupUser.
     */
    public String getUserStatus() {
        return get(STATUS, "inactive");
    }


    public boolean isAnyUserLoggedIn() {
        // Requires the file to be loaded, the id key to exist (an empty stored id still counts)
        // and a non-blank access token.
        return sharedPreferences != null && has(ID) && !Validation.isStringNullOrBlank(get(ACCESS_TOKEN, ""));
    }

    public String getUserAccessToken() {
        return get(ACCESS_TOKEN, "");
    }

    public String getUserId() {
        return get(ID, "");
    }

    public String getUserLoginCode() {
        // No method in this class writes the login code key, so this returns "" unless the key is
        // set through save.
        return get(LOGIN_CODE, "");
    }

    public void setConnectRide(String ride_id, String status) {
        // The "" + concatenation stores a null ride id or status as "null", so later reads get
        // that text, not "".
        save(TRACKING_RIDEID, "" + ride_id);
        save(TRACKING_STATUS, "" + status);
    }

    public String getTrackingRideId() {
        return get(TRACKING_RIDEID, "");
    }

    public String getTrackingRideStatus() {
        return get(TRACKING_STATUS, "");
    }

    public void updateBuild(String build) {
        save(MY_NEW_UPDATE_BUILD, build);
    }

    public String getNewUpdatedBuildVersion() {
        return get(MY_NEW_UPDATE_BUILD, "");
    }

    /**
     * Each setting is committed separately. Null fields leave the older stored values in place,
     * and an exception skips the remaining settings.
     */
    public void saveSettingConfigurationFromApi(TaxiappApplication.ConfigurationApiBean configurationApiBean) {
        try {
            save(API_URL, configurationApiBean.api_url);
            save(SOCKET_URL, configurationApiBean.socket_url);
            save(STRIPE_PUBLISH_KEY, configurationApiBean.stripe_publish_key);
            save(NEAR_BY_DRIVER, configurationApiBean.near_by_driver);
            save(RIDER_BUILD_ANDROID, configurationApiBean.rider_build_android);
            save(RIDER_UPDATE_ANDROID, configurationApiBean.rider_update_android);
            save(ESTIMATION_TIME_REFRESH, configurationApiBean.estimation_time_refresh);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public TaxiappApplication.ConfigurationApiBean getSettingConfigurationFromApi() {
        // Builds a fresh bean; any setting never saved comes back as "".
        TaxiappApplication.ConfigurationApiBean configurationApiBean = new TaxiappApplication.ConfigurationApiBean();
        try {
            configurationApiBean.api_url = get(API_URL, "");
            configurationApiBean.socket_url = get(SOCKET_URL, "");
            configurationApiBean.stripe_publish_key = get(STRIPE_PUBLISH_KEY, "");
            configurationApiBean.near_by_driver = get(NEAR_BY_DRIVER, "");
            configurationApiBean.rider_build_android = get(RIDER_BUILD_ANDROID, "");
            configurationApiBean.rider_update_android = get(RIDER_UPDATE_ANDROID, "");
            configurationApiBean.estimation_time_refresh = get(ESTIMATION_TIME_REFRESH, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configurationApiBean;
    }

    public String getUserPhoneNumber() {
        return get(PHONE_NUMBER, "");
    }
}
