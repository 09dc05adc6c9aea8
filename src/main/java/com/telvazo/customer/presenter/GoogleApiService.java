/*
 * Holds base URLs for Google Places autocomplete, nearby search and details, plus geocoding and
 * distance matrix. Each ends with "?", so callers append query parameters directly, without adding
 * their own separator.
 */
package com.telvazo.customer.presenter;

public interface GoogleApiService {


    //places
    public static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";

    public static final String AUTOCOMPLETE_SEARCH = PLACES_API_BASE + "/autocomplete/json?";
    public static final String GEOCODE_API = "https://maps.google.com/maps/api/geocode/json?";
    public static final String NEAR_BY_SEARCH = PLACES_API_BASE + "/nearbysearch/json?";
    public static final String GOOGLEDETAILAPI = PLACES_API_BASE + "/details/json?";
    public static final String DISTANCE_MATRIX_API = "https://maps.googleapis.com/maps/api/distancematrix/json?";


}
