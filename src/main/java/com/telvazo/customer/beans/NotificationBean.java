/*
 * Text-only holder for a notification row plus an isFooterview flag. Only id, message, ride_id and
 * created_at can be read back. The other fields, is_read included, have setters but no getters, so
 * a read state cannot be obtained through this class.
 */
package com.telvazo.customer.beans;

import java.io.Serializable;

/** One row of the notification list. */
public class NotificationBean implements Serializable {
    String id;
    String message;
    String description;
    String ride_type;
    String action;
    /**
     * Text, not a boolean, so compare its string value.
     */
    String is_read;
    String status;
    String ride_id;
    String customer_id;
    /**
     * Stored as given; no date parsing is done here.
     */
    String booking_date;
    String created_at;
    String updated_at;
    /**
     * There is no setter, so this stays false unless it is set from the same package or by
     * deserialization.
     */
    boolean isFooterview;

    public boolean isFooterview() {
        return isFooterview;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRide_type(String ride_type) {
        this.ride_type = ride_type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRide_id() {
        return ride_id;
    }

    public void setRide_id(String ride_id) {
        this.ride_id = ride_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setBooking_date(String booking_date) {
        this.booking_date = booking_date;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
