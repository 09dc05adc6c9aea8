/*
 * Serializable holder in which every value is a string, so amounts such as refer_earning or
 * total_earning_paid must be parsed before any sum or comparison, and dates before sorting.
 * Because one class covers several row kinds, a field a given row does not fill stays null and its
 * getter returns null. referral_code, ride_count, date_from, date_to, payout_created_at,
 * updated_at and transaction_id have setters only, so they can be stored but not read back through
 * this class.
 */
package com.telvazo.customer.beans;

import java.io.Serializable;

/** A referral earning row, a payout row or the earnings summary. */
public class EarningsBean implements Serializable {
    String id;
    String name;
    String type;
    /**
     * Text as given, so "5" and "5.00" are unequal strings; compare them only after parsing.
     */
    String amount;
    String status;
    String referral_code;
    String refer_earning;
    String bonus_earning;
    String ride_count;
    /**
     * Spelled in camelCase unlike its neighbours, and its accessors are getTotalEarn and
     * setTotalEarn.
     */
    String totalEarn;
    String date_from;
    String date_to;
    String created_at;
    String payout_created_at;
    String updated_at;
    /**
     * Kept in whatever text format it arrives in; no date parsing happens in this class.
     */
    String est_arrival_date;
    String transaction_id;
    String total_earning_paid;
    /**
     * Another text amount; nothing here ties it to total_earning_paid or to the other totals.
     */
    String earning_to_paid;
    /**
     * The only non-text field; it stays false unless setFooterview(true) is called, so ordinary
     * rows need no extra setup.
     */
    boolean isFooterview;

    public boolean isFooterview() {
        return isFooterview;
    }

    public void setFooterview(boolean footerview) {
        isFooterview = footerview;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }

    public String getRefer_earning() {
        return refer_earning;
    }

    public void setRefer_earning(String refer_earning) {
        this.refer_earning = refer_earning;
    }

    public String getBonus_earning() {
        return bonus_earning;
    }

    public void setBonus_earning(String bonus_earning) {
        this.bonus_earning = bonus_earning;
    }

    public void setRide_count(String ride_count) {
        this.ride_count = ride_count;
    }

    public String getTotalEarn() {
        return totalEarn;
    }

    public void setTotalEarn(String totalEarn) {
        this.totalEarn = totalEarn;
    }

    public void setDate_from(String date_from) {
        this.date_from = date_from;
    }

    public void setDate_to(String date_to) {
        this.date_to = date_to;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setPayout_created_at(String payout_created_at) {
        this.payout_created_at = payout_created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getEst_arrival_date() {
        return est_arrival_date;
    }

    public void setEst_arrival_date(String est_arrival_date) {
        this.est_arrival_date = est_arrival_date;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getTotal_earning_paid() {
        return total_earning_paid;
    }

    public void setTotal_earning_paid(String total_earning_paid) {
        this.total_earning_paid = total_earning_paid;
    }

    public String getEarning_to_paid() {
        return earning_to_paid;
    }

    public void setEarning_to_paid(String earning_to_paid) {
        this.earning_to_paid = earning_to_paid;
    }
}
