/*
 * Flat serializable holder for the logged-in customer, with a getter and a setter for every field
 * and no logic beyond plain assignment. Because every value is a String, numbers such as latitude,
 * longitude, avg_rating, total_referral and the earning totals must be parsed by the reader. A
 * field that was never set returns null rather than "0" or "". Flags such as is_referred and
 * status are text too, so they are compared as strings rather than tested as booleans. Nothing
 * keeps fields consistent with each other; for example, total_earning is not computed from
 * earning_paid and earning_balance.
 */
package com.telvazo.customer.beans;

import java.io.Serializable;

/** The logged-in customer; every property is text, as kept in SharedPreferences. */
public class UserInfo implements Serializable {
    String id;
    String first_name;
    String last_name;
    String email;
    /**
     * Kept as plain text; this class neither checks nor refreshes it, so an old value stays until
     * setAccess_token replaces it.
     */
    String access_token;
    String photo;
    String status;
    /**
     * The country and its code are stored apart from phone_number; joining them into a full number
     * is up to the caller.
     */
    String phone_number_country;
    String phone_number_country_code;
    String phone_number;
    String address;
    /**
     * Strings here, unlike Place's doubles, so converting between the two needs parsing plus
     * handling of null or malformed text.
     */
    String latitude;
    String longitude;
    String verify_token;
    String customer_type;
    String referral_code;
    /**
     * Text flag; compare it as a string, since the value may be null when it was never set.
     */
    String is_referred;
    String password;
    /**
     * referred_by and referred_by_type are independent; setting one neither clears nor checks the
     * other.
     */
    String referred_by;
    String referred_by_type;
    String device_id;
    String device_type;
    /**
     * Timestamps are kept in the format they arrive in, and nothing here orders or compares them.
     */
    String created_at;
    String updated_at;
    String last_login;
    /**
     * Text rating; parse it before comparing or drawing stars, as "4.5" and "4.50" are different
     * strings.
     */
    String avg_rating;
    String total_referral;
    String referral_earning;
    String bonus_earning;
    /**
     * total_earning, earning_paid and earning_balance are each set on their own, so a caller
     * updating one must update the others itself.
     */
    String total_earning;
    String earning_paid;
    String earning_balance;
    /**
     * Stored as received; this class makes no payment calls and does not check the value.
     */
    String stripe_customer_id;
    String stripe_account_status;
    String bank_name;
    String bank_account_number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhone_number_country() {
        return phone_number_country;
    }

    public void setPhone_number_country(String phone_number_country) {
        this.phone_number_country = phone_number_country;
    }

    public String getPhone_number_country_code() {
        return phone_number_country_code;
    }

    public void setPhone_number_country_code(String phone_number_country_code) {
        this.phone_number_country_code = phone_number_country_code;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getVerify_token() {
        return verify_token;
    }

    public void setVerify_token(String verify_token) {
        this.verify_token = verify_token;
    }

    public String getCustomer_type() {
        return customer_type;
    }

    public void setCustomer_type(String customer_type) {
        this.customer_type = customer_type;
    }

    public String getReferral_code() {
        return referral_code;
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }

    public String getIs_referred() {
        return is_referred;
    }

    public void setIs_referred(String is_referred) {
        this.is_referred = is_referred;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReferred_by() {
        return referred_by;
    }

    public void setReferred_by(String referred_by) {
        this.referred_by = referred_by;
    }

    public String getReferred_by_type() {
        return referred_by_type;
    }

    public void setReferred_by_type(String referred_by_type) {
        this.referred_by_type = referred_by_type;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getLast_login() {
        return last_login;
    }

    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }

    public String getAvg_rating() {
        return avg_rating;
    }

    public void setAvg_rating(String avg_rating) {
        this.avg_rating = avg_rating;
    }

    public String getTotal_referral() {
        return total_referral;
    }

    public void setTotal_referral(String total_referral) {
        this.total_referral = total_referral;
    }

    public String getReferral_earning() {
        return referral_earning;
    }

    public void setReferral_earning(String referral_earning) {
        this.referral_earning = referral_earning;
    }

    public String getBonus_earning() {
        return bonus_earning;
    }

    public void setBonus_earning(String bonus_earning) {
        this.bonus_earning = bonus_earning;
    }

    public String getTotal_earning() {
        return total_earning;
    }

    public void setTotal_earning(String total_earning) {
        this.total_earning = total_earning;
    }

    public String getEarning_paid() {
        return earning_paid;
    }

    public void setEarning_paid(String earning_paid) {
        this.earning_paid = earning_paid;
    }

    public String getEarning_balance() {
        return earning_balance;
    }

    public void setEarning_balance(String earning_balance) {
        this.earning_balance = earning_balance;
    }

    public String getStripe_customer_id() {
        return stripe_customer_id;
    }

    public void setStripe_customer_id(String stripe_customer_id) {
        this.stripe_customer_id = stripe_customer_id;
    }

    /**
     * Returns the status text unchanged, so callers compare it as a string.
     */
    public String getStripe_account_status() {
        return stripe_account_status;
    }

    public void setStripe_account_status(String stripe_account_status) {
        this.stripe_account_status = stripe_account_status;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_account_number() {
        return bank_account_number;
    }

    public void setBank_account_number(String bank_account_number) {
        this.bank_account_number = bank_account_number;
    }
}
