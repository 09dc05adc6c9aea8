/*
 * Serializable holder filled from several sources, so which fields are set depends on the
 * producer. lat and longe are primitive doubles that default to 0.0, so a place never given
 * coordinates sits at 0,0 rather than reading as missing. Address parts such as street_number,
 * premise, sublocality, route, zipcode, locality and reference, plus iconUrl and id, have setters
 * only and cannot be read back here.
 */
package com.telvazo.customer.beans;

import java.io.Serializable;

/** A place: search, geocode or distance-matrix result, or a saved address (type "1" home, "2" work, "3" current, "4" other). */
public class Place implements Serializable {
    /**
     * id has only a setter; placeId is the identifier that can be read back.
     */
    String id;
    String placeId;
    String name;
    String formattendAddress;
    String shortAddress;
    /**
     * The empty default means type checks on a fresh Place see "" instead of null.
     */
    String type = "";
    String post_code;
    String mCountryName;
    String mCountryCode;
    /**
     * Text as given, with no unit conversion here.
     */
    String duration;
    String street_number;
    String premise;
    String sublocality;
    String route;
    /**
     * Separate from post_code: setZipcode does not touch post_code, and only post_code can be read
     * back.
     */
    String zipcode;
    String locality;
    String reference;
    String iconUrl;
    /**
     * Doubles rather than text, unlike the address fields, so callers can use them as coordinates
     * without parsing.
     */
    double lat;
    double longe;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLonge() {
        return longe;
    }

    public void setLonge(double longe) {
        this.longe = longe;
    }

    /** The setters have no "m" prefix, the getters have one, as the callers spell them. */
    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormattendAddress() {
        return formattendAddress;
    }

    public void setFormattendAddress(String formattendAddress) {
        this.formattendAddress = formattendAddress;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getmCountryCode() {
        return mCountryCode;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setStreet_number(String street_number) {
        this.street_number = street_number;
    }

    public void setPremise(String premise) {
        this.premise = premise;
    }

    public void setSublocality(String sublocality) {
        this.sublocality = sublocality;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
