/*
 * Holds one ride record as a flat, mutable set of text values plus one boolean flag, with no logic
 * beyond reading and writing them. Every field except isFooterview is a String, so coordinates,
 * amounts, dates, counts and yes/no flags all arrive and leave as text, and any parsing or
 * comparison happens in calling code. Each field has a public getter and setter that read or
 * assign that one field directly. No setter touches any other field, so related values stay
 * consistent only if callers set them together. A new instance starts with every String null and
 * the flag false.
 */
package com.telvazo.customer.beans;

import java.io.Serializable;

/**
 * The class declares no constructor, so Java supplies a public no-argument one, which lets code
 * create an empty instance and fill it through setters. Implementing Serializable lets an instance
 * be written with Java object serialization, and every field is a String or a boolean, both of
 * which serialize without extra code.
 */
public class RideDataBean implements Serializable {
    /**
     * Fields have package-private access, so any class in com.telvazo.customer.beans can read or
     * assign them directly and skip the setters. The setters do nothing but assign, so both routes
     * give the same result.
     */
    String six_percentage;
    String six_earning;
    String six_earning_before_deduction;
    /**
     * Percentages and earnings such as this one are stored as text with no range or format check,
     * so "80" and "80.0" are kept exactly as given. Any arithmetic needs a parse first:
     * Double.parseDouble("80") gives 80.0, while a null value makes that call throw
     * NullPointerException and an empty one throws NumberFormatException.
     */
    String driver_percentage;
    String driver_earning;
    /**
     * Each *_type field here sits beside a value field (refer_commission, refer_bonus,
     * promo_discount), but the class never links the two. Changing the value leaves its type as it
     * was, so callers that read both should update them together.
     */
    String refer_commission_type;
    String refer_commission;
    String refer_bonus;
    String refer_bonus_type;
    /**
     * promo_code is kept as the caller supplied it, with no trimming or case change, so "ABC" and
     * "abc " remain different strings for any comparison done elsewhere.
     */
    String promo_code;
    String promo_discount;
    String promo_discount_type;
    /**
     * passenger_capacity and driver_car_passenger_capacity are separate fields, and setting one
     * never updates the other.
     */
    String passenger_capacity;
    /**
     * status holds whatever text it was given; the class defines no allowed set of values and no
     * transitions. Any check on it lives in callers and should use equals, since the value is null
     * until set.
     */
    String status;
    /**
     * id is a String, so comparing two beans' ids needs equals rather than ==. The class overrides
     * neither equals nor hashCode, so two instances with the same id are still distinct keys in
     * sets and maps.
     */
    String id;
    String pick_up_address;
    /**
     * Coordinates are text, so a map position needs both halves parsed. With pick_up_latitude
     * "51.5" and pick_up_longitude "-0.12", Double.parseDouble gives 51.5 and -0.12; if either is
     * still null the parse throws NullPointerException, and non-numeric text throws
     * NumberFormatException.
     */
    String pick_up_latitude;
    String pick_up_longitude;
    String drop_off_address;
    String drop_off_latitude;
    String drop_off_longitude;
    /**
     * Date fields from booking_date through end_date are plain text with no parsing here, so their
     * format is whatever the caller stored. Ordering them with compareTo only works if every value
     * uses the same fixed-width layout.
     */
    String booking_date;
    /**
     * is_pre_booking, like is_customer_rated, is_driver_rated and driver_is_available, is a yes/no
     * value stored as a String rather than a boolean. A test must compare text with equals and
     * decide separately how to treat null.
     */
    String is_pre_booking;
    String payment_type;
    String arrive_date;
    String start_date;
    String cancel_reason;
    String end_date;
    /**
     * ride_amount and amount are independent fields. Nothing here derives either one from the
     * other or from base_fare, per_km, admin_fee or toll_total, so any fare total must be computed
     * and stored by the caller.
     */
    String ride_amount;
    /**
     * car_registration_number and driver_car_registration_number are stored separately and never
     * copied between, so the two can differ if only one is set.
     */
    String car_registration_number;
    /**
     * driver_id and customer_id hold references as text; the bean keeps only these strings and the
     * driver details that follow, not linked objects.
     */
    String driver_id;
    String customer_id;
    /**
     * driver is a plain String, not a nested object, even though many driver_* fields follow; its
     * getter returns exactly the text last set.
     */
    String driver;
    /**
     * driverLicence, driverNumber and driverCountryCode use camelCase while the other driver
     * fields use underscores. They are distinct from driver_license_number, driver_phone_number
     * and driver_phone_number_country_code, and no setter keeps the pairs in step.
     */
    String driverLicence;
    String driverNumber;
    String driverCountryCode;
    String driver_badge_number;
    String driver_photo;
    String driver_license_photo;
    String driver_radius;
    String driver_car_passenger_capacity;
    String driver_name;
    String driver_address;
    String driver_email;
    String driver_license_number;
    String driver_license_expiry_date;
    String driver_phone_number_country;
    String driver_phone_number_country_code;
    String driver_phone_number;
    String driver_car_registration_number;
    String driver_verify_token;
    /**
     * driver_latitude, driver_longitude and driver_heading are text like the pick-up coordinates
     * and need the same parsing; a heading of "90" gives 90.0 through Double.parseDouble.
     */
    String driver_is_available;
    String driver_latitude;
    String driver_longitude;
    String driver_heading;
    /**
     * driver_driver_status is separate from status above; writing one leaves the other unchanged.
     */
    String driver_driver_status;
    String driver_created_at;
    String driver_updated_at;
    String amount;
    String ridetime;
    String category_id;
    String category_name;
    String category_icon;
    String car_category;
    /**
     * base_fare, minimum_fare, per_km and minimum_fare_km are only stored here. No method in this
     * class combines them, and each is null until set.
     */
    String base_fare;
    String minimum_fare;
    String per_km;
    /**
     * admin_fee, admin_fee_type and admin_fee_value are three independent strings; the bean never
     * applies admin_fee_type to either of the other two.
     */
    String admin_fee;
    String admin_fee_type;
    String admin_fee_value;
    String toll_total;
    String minimum_fare_km;
    /**
     * driver_rating and avg_rating are both text with no numeric range enforced, so "4.5" parses
     * to 4.5 while an empty string fails to parse.
     */
    String driver_rating;
    String is_customer_rated;
    String is_driver_rated;
    String message;
    /**
     * The four referrer fields sit beside refer_commission and refer_bonus but are not computed
     * from them; each getter returns only what its own setter last received.
     */
    String driver_referrer_commission;
    String customer_referrer_commission;
    String driver_referrer_bonus;
    String customer_referrer_bonus;
    String driver_first_name;
    String driver_last_name;
    String category_status;
    String brand_icon;
    String brand_id;
    String brand_name;
    String model_icon;
    String model_id;
    String model_name;
    /**
     * ride_km is kept as text with no conversion or rounding, so "12.4" is returned as "12.4" and
     * parses to 12.4.
     */
    String ride_km;
    String avg_rating;
    /**
     * The three proxy_* strings are stored and returned as given, none is validated, and all are
     * null until their setters run.
     */
    String proxy_number;
    String proxy_service_sid;
    String proxy_session_sid;
    /**
     * As the only primitive field, this one can never be null. A new instance starts at false and
     * becomes true only through setFooterview(true).
     */
    boolean isFooterview;

    /**
     * The getter shares the name isFooterview with the field, which Java allows because methods
     * and fields have separate namespaces. Under JavaBeans naming, this is/set pair exposes a
     * boolean property named footerview.
     */
    public boolean isFooterview() {
        return isFooterview;
    }

    /**
     * The parameter is named footerview, so it does not shadow the field isFooterview and the
     * assignment needs no this. prefix.
     */
    public void setFooterview(boolean footerview) {
        isFooterview = footerview;
    }

    /**
     * Each getter in this class returns the stored reference itself. Since String is immutable,
     * callers cannot change the stored value through the returned object.
     */
    public String getProxy_number() {
        return proxy_number;
    }

    /**
     * Each setter assigns its argument as is, accepting null or empty text with no validation, so
     * the matching getter later returns exactly that value.
     */
    public void setProxy_number(String proxy_number) {
        this.proxy_number = proxy_number;
    }

    public String getProxy_service_sid() {
        return proxy_service_sid;
    }

    public void setProxy_service_sid(String proxy_service_sid) {
        this.proxy_service_sid = proxy_service_sid;
    }

    public String getProxy_session_sid() {
        return proxy_session_sid;
    }

    public void setProxy_session_sid(String proxy_session_sid) {
        this.proxy_session_sid = proxy_session_sid;
    }

    public String getAvg_rating() {
        return avg_rating;
    }

    public void setAvg_rating(String avg_rating) {
        this.avg_rating = avg_rating;
    }

    public String getIs_customer_rated() {
        return is_customer_rated;
    }

    public void setIs_customer_rated(String is_customer_rated) {
        this.is_customer_rated = is_customer_rated;
    }

    public String getIs_driver_rated() {
        return is_driver_rated;
    }

    public void setIs_driver_rated(String is_driver_rated) {
        this.is_driver_rated = is_driver_rated;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPassenger_capacity() {
        return passenger_capacity;
    }

    public void setPassenger_capacity(String passenger_capacity) {
        this.passenger_capacity = passenger_capacity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPick_up_address() {
        return pick_up_address;
    }

    public void setPick_up_address(String pick_up_address) {
        this.pick_up_address = pick_up_address;
    }

    /**
     * Getter names keep the field's underscores, so JavaBeans introspection reports this property
     * as pick_up_latitude, matching the field name.
     */
    public String getPick_up_latitude() {
        return pick_up_latitude;
    }

    public void setPick_up_latitude(String pick_up_latitude) {
        this.pick_up_latitude = pick_up_latitude;
    }

    public String getPick_up_longitude() {
        return pick_up_longitude;
    }

    public void setPick_up_longitude(String pick_up_longitude) {
        this.pick_up_longitude = pick_up_longitude;
    }

    public String getDrop_off_address() {
        return drop_off_address;
    }

    public void setDrop_off_address(String drop_off_address) {
        this.drop_off_address = drop_off_address;
    }

    public String getDrop_off_latitude() {
        return drop_off_latitude;
    }

    public void setDrop_off_latitude(String drop_off_latitude) {
        this.drop_off_latitude = drop_off_latitude;
    }

    public String getDrop_off_longitude() {
        return drop_off_longitude;
    }

    public void setDrop_off_longitude(String drop_off_longitude) {
        this.drop_off_longitude = drop_off_longitude;
    }

    public String getBooking_date() {
        return booking_date;
    }

    public void setBooking_date(String booking_date) {
        this.booking_date = booking_date;
    }

    /**
     * getIs_pre_booking returns a String, not a boolean, so it cannot be used directly as an if
     * condition.
     */
    public String getIs_pre_booking() {
        return is_pre_booking;
    }

    public void setIs_pre_booking(String is_pre_booking) {
        this.is_pre_booking = is_pre_booking;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getArrive_date() {
        return arrive_date;
    }

    public void setArrive_date(String arrive_date) {
        this.arrive_date = arrive_date;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    /**
     * The amount text is returned unchanged, so display formatting, such as a fixed number of
     * decimals, has to be applied by the caller.
     */
    public String getRide_amount() {
        return ride_amount;
    }

    public void setRide_amount(String ride_amount) {
        this.ride_amount = ride_amount;
    }

    public String getCar_registration_number() {
        return car_registration_number;
    }

    public void setCar_registration_number(String car_registration_number) {
        this.car_registration_number = car_registration_number;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    /**
     * getDriverLicence reads only driverLicence and never falls back to driver_license_number when
     * driverLicence is null.
     */
    public String getDriverLicence() {
        return driverLicence;
    }

    public void setDriverLicence(String driverLicence) {
        this.driverLicence = driverLicence;
    }

    public String getDriverNumber() {
        return driverNumber;
    }

    public void setDriverNumber(String driverNumber) {
        this.driverNumber = driverNumber;
    }

    public String getDriverCountryCode() {
        return driverCountryCode;
    }

    public void setDriverCountryCode(String driverCountryCode) {
        this.driverCountryCode = driverCountryCode;
    }

    public String getDriver_badge_number() {
        return driver_badge_number;
    }

    public void setDriver_badge_number(String driver_badge_number) {
        this.driver_badge_number = driver_badge_number;
    }

    public String getDriver_photo() {
        return driver_photo;
    }

    public void setDriver_photo(String driver_photo) {
        this.driver_photo = driver_photo;
    }

    public String getDriver_license_photo() {
        return driver_license_photo;
    }

    public void setDriver_license_photo(String driver_license_photo) {
        this.driver_license_photo = driver_license_photo;
    }

    public String getDriver_car_passenger_capacity() {
        return driver_car_passenger_capacity;
    }

    public void setDriver_car_passenger_capacity(String driver_car_passenger_capacity) {
        this.driver_car_passenger_capacity = driver_car_passenger_capacity;
    }

    public String getDriver_radius() {
        return driver_radius;
    }

    public void setDriver_radius(String driver_radius) {
        this.driver_radius = driver_radius;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getDriver_address() {
        return driver_address;
    }

    public void setDriver_address(String driver_address) {
        this.driver_address = driver_address;
    }

    public String getDriver_email() {
        return driver_email;
    }

    public void setDriver_email(String driver_email) {
        this.driver_email = driver_email;
    }

    public String getDriver_license_number() {
        return driver_license_number;
    }

    public void setDriver_license_number(String driver_license_number) {
        this.driver_license_number = driver_license_number;
    }

    public String getDriver_license_expiry_date() {
        return driver_license_expiry_date;
    }

    public void setDriver_license_expiry_date(String driver_license_expiry_date) {
        this.driver_license_expiry_date = driver_license_expiry_date;
    }

    public String getDriver_phone_number_country() {
        return driver_phone_number_country;
    }

    public void setDriver_phone_number_country(String driver_phone_number_country) {
        this.driver_phone_number_country = driver_phone_number_country;
    }

    public String getDriver_phone_number_country_code() {
        return driver_phone_number_country_code;
    }

    public void setDriver_phone_number_country_code(String driver_phone_number_country_code) {
        this.driver_phone_number_country_code = driver_phone_number_country_code;
    }

    public String getDriver_phone_number() {
        return driver_phone_number;
    }

    public void setDriver_phone_number(String driver_phone_number) {
        this.driver_phone_number = driver_phone_number;
    }

    public String getDriver_car_registration_number() {
        return driver_car_registration_number;
    }

    public void setDriver_car_registration_number(String driver_car_registration_number) {
        this.driver_car_registration_number = driver_car_registration_number;
    }

    public String getDriver_verify_token() {
        return driver_verify_token;
    }

    public void setDriver_verify_token(String driver_verify_token) {
        this.driver_verify_token = driver_verify_token;
    }

    /**
     * A null result means either the setter was never called or it was given null; the bean cannot
     * tell the two apart.
     */
    public String getDriver_is_available() {
        return driver_is_available;
    }

    public void setDriver_is_available(String driver_is_available) {
        this.driver_is_available = driver_is_available;
    }

    public String getDriver_latitude() {
        return driver_latitude;
    }

    public void setDriver_latitude(String driver_latitude) {
        this.driver_latitude = driver_latitude;
    }

    public String getDriver_longitude() {
        return driver_longitude;
    }

    public void setDriver_longitude(String driver_longitude) {
        this.driver_longitude = driver_longitude;
    }

    public String getDriver_heading() {
        return driver_heading;
    }

    public void setDriver_heading(String driver_heading) {
        this.driver_heading = driver_heading;
    }

    public String getDriver_driver_status() {
        return driver_driver_status;
    }

    public void setDriver_driver_status(String driver_driver_status) {
        this.driver_driver_status = driver_driver_status;
    }

    public String getDriver_created_at() {
        return driver_created_at;
    }

    public void setDriver_created_at(String driver_created_at) {
        this.driver_created_at = driver_created_at;
    }

    public String getDriver_updated_at() {
        return driver_updated_at;
    }

    public void setDriver_updated_at(String driver_updated_at) {
        this.driver_updated_at = driver_updated_at;
    }

    /**
     * getAmount and getRide_amount read different fields, so they can return different values for
     * the same instance.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRidetime() {
        return ridetime;
    }

    public void setRidetime(String ridetime) {
        this.ridetime = ridetime;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_icon() {
        return category_icon;
    }

    public void setCategory_icon(String category_icon) {
        this.category_icon = category_icon;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCar_category() {
        return car_category;
    }

    public void setCar_category(String car_category) {
        this.car_category = car_category;
    }

    public String getBase_fare() {
        return base_fare;
    }

    public void setBase_fare(String base_fare) {
        this.base_fare = base_fare;
    }

    public String getMinimum_fare() {
        return minimum_fare;
    }

    public void setMinimum_fare(String minimum_fare) {
        this.minimum_fare = minimum_fare;
    }

    public String getPer_km() {
        return per_km;
    }

    public void setPer_km(String per_km) {
        this.per_km = per_km;
    }

    public String getMinimum_fare_km() {
        return minimum_fare_km;
    }

    public void setMinimum_fare_km(String minimum_fare_km) {
        this.minimum_fare_km = minimum_fare_km;
    }

    public String getAdmin_fee() {
        return admin_fee;
    }

    public void setAdmin_fee(String admin_fee) {
        this.admin_fee = admin_fee;
    }

    /**
     * getAdmin_fee_type returns only the type text; it has no effect on what getAdmin_fee or
     * getAdmin_fee_value return.
     */
    public String getAdmin_fee_type() {
        return admin_fee_type;
    }

    public void setAdmin_fee_type(String admin_fee_type) {
        this.admin_fee_type = admin_fee_type;
    }

    public String getAdmin_fee_value() {
        return admin_fee_value;
    }

    public void setAdmin_fee_value(String admin_fee_value) {
        this.admin_fee_value = admin_fee_value;
    }

    public String getToll_total() {
        return toll_total;
    }

    public void setToll_total(String toll_total) {
        this.toll_total = toll_total;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }

    /**
     * getPromo_discount returns the raw discount text. Applying it to a fare, and using
     * promo_discount_type to decide how, happens outside this class.
     */
    public String getPromo_discount() {
        return promo_discount;
    }

    public void setPromo_discount(String promo_discount) {
        this.promo_discount = promo_discount;
    }

    public String getPromo_discount_type() {
        return promo_discount_type;
    }

    public void setPromo_discount_type(String promo_discount_type) {
        this.promo_discount_type = promo_discount_type;
    }

    /**
     * The six_* getters return their strings as stored. six_earning and
     * six_earning_before_deduction are separate fields, and no method here works out one from the
     * other.
     */
    public String getSix_percentage() {
        return six_percentage;
    }

    public void setSix_percentage(String six_percentage) {
        this.six_percentage = six_percentage;
    }

    public String getSix_earning() {
        return six_earning;
    }

    public void setSix_earning(String six_earning) {
        this.six_earning = six_earning;
    }

    public String getSix_earning_before_deduction() {
        return six_earning_before_deduction;
    }

    public void setSix_earning_before_deduction(String six_earning_before_deduction) {
        this.six_earning_before_deduction = six_earning_before_deduction;
    }

    public String getDriver_percentage() {
        return driver_percentage;
    }

    public void setDriver_percentage(String driver_percentage) {
        this.driver_percentage = driver_percentage;
    }

    public String getDriver_earning() {
        return driver_earning;
    }

    public void setDriver_earning(String driver_earning) {
        this.driver_earning = driver_earning;
    }

    public String getRefer_commission() {
        return refer_commission;
    }

    public void setRefer_commission(String refer_commission) {
        this.refer_commission = refer_commission;
    }

    public String getRefer_commission_type() {
        return refer_commission_type;
    }

    public void setRefer_commission_type(String refer_commission_type) {
        this.refer_commission_type = refer_commission_type;
    }

    public String getDriver_referrer_commission() {
        return driver_referrer_commission;
    }

    public void setDriver_referrer_commission(String driver_referrer_commission) {
        this.driver_referrer_commission = driver_referrer_commission;
    }

    public String getCustomer_referrer_commission() {
        return customer_referrer_commission;
    }

    public void setCustomer_referrer_commission(String customer_referrer_commission) {
        this.customer_referrer_commission = customer_referrer_commission;
    }

    public String getRefer_bonus() {
        return refer_bonus;
    }

    public void setRefer_bonus(String refer_bonus) {
        this.refer_bonus = refer_bonus;
    }

    public String getRefer_bonus_type() {
        return refer_bonus_type;
    }

    public void setRefer_bonus_type(String refer_bonus_type) {
        this.refer_bonus_type = refer_bonus_type;
    }

    public String getDriver_referrer_bonus() {
        return driver_referrer_bonus;
    }

    public void setDriver_referrer_bonus(String driver_referrer_bonus) {
        this.driver_referrer_bonus = driver_referrer_bonus;
    }

    public String getCustomer_referrer_bonus() {
        return customer_referrer_bonus;
    }

    public void setCustomer_referrer_bonus(String customer_referrer_bonus) {
        this.customer_referrer_bonus = customer_referrer_bonus;
    }

    public String getDriver_rating() {
        return driver_rating;
    }

    public void setDriver_rating(String driver_rating) {
        this.driver_rating = driver_rating;
    }

    /**
     * Driver first and last names are held apart from driver_name, and no method joins them, so a
     * full name must be built by the caller, for example first + " " + last.
     */
    public String getDriver_first_name() {
        return driver_first_name;
    }

    public void setDriver_first_name(String driver_first_name) {
        this.driver_first_name = driver_first_name;
    }

    public String getDriver_last_name() {
        return driver_last_name;
    }

    public void setDriver_last_name(String driver_last_name) {
        this.driver_last_name = driver_last_name;
    }

    public String getCategory_status() {
        return category_status;
    }

    public void setCategory_status(String category_status) {
        this.category_status = category_status;
    }

    public String getBrand_icon() {
        return brand_icon;
    }

    public void setBrand_icon(String brand_icon) {
        this.brand_icon = brand_icon;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getModel_icon() {
        return model_icon;
    }

    public void setModel_icon(String model_icon) {
        this.model_icon = model_icon;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getRide_km() {
        return ride_km;
    }

    /**
     * setRide_km, like every setter here, returns void, so calls cannot be chained and each must
     * be its own statement.
     */
    public void setRide_km(String ride_km) {
        this.ride_km = ride_km;
    }
}
