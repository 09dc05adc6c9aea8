/*
 * Serializable holder for one saved address whose coordinates are strings, so latitude and
 * longitude must be parsed to double before use, and a null or malformed value fails at that
 * point, not here. type starts as "" rather than null, so calling getType().equals("1") on a fresh
 * bean cannot throw unless setType(null) was called.
 */
package com.telvazo.customer.beans;

import java.io.Serializable;

/** A saved address (type "1" home, "2" work, "4" other). */
public class FavouriteBean implements Serializable {
    String id;
    String customer_id;
    /**
     * Because the default is empty, a new bean matches none of the type codes until setType is
     * called.
     */
    String type = "";
    String placeName;
    String placeAddress;
    String latitude;
    String longitude;
    String post_code;
    /**
     * The m prefix is part of the field name, so the accessors are getmCountryName and
     * setmCountryName.
     */
    String mCountryName;
    String mCountryCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public void setPlaceAddress(String placeAddress) {
        this.placeAddress = placeAddress;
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

    public String getPost_code() {
        return post_code;
    }

    public void setPost_code(String post_code) {
        this.post_code = post_code;
    }

    public String getmCountryName() {
        return mCountryName;
    }

    public void setmCountryName(String mCountryName) {
        this.mCountryName = mCountryName;
    }

    public String getmCountryCode() {
        return mCountryCode;
    }

    public void setmCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }
}
