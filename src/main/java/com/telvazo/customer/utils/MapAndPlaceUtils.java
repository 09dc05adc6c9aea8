/*
 * Static helpers for map screens: straight-line distances, Google Maps web-service request URLs,
 * blocking HTTP calls to the Places Autocomplete, Place Details and Distance Matrix endpoints,
 * JSON-to-Place parsing, marker icons and camera bounds. Network methods read the whole response
 * into a StringBuilder, disconnect, and only then parse, so a failed request leaves an empty
 * buffer that the parsing step turns into a logged JSONException. Place search results flow parse
 * → getPlaces → getPlace, each level catching its own errors and returning what it could build. No
 * mutable state is shared between methods; the three constants only tag logs and tune the bounds
 * search in boundsWithCenterAndLatLngDistance.
 */
package com.telvazo.customer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.beans.Place;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAndPlaceUtils {

    /**
     * Tag for the Log.e calls in the network methods; the other logging goes through Logger with
     * literal tags.
     */
    private static final String TAG = MapAndPlaceUtils.class.getSimpleName();

    /**
     * Starting offset in degrees for each bounds search; the search doubles it while the distance
     * is too short, so a 300 km half-span reaches 2 or 4 degrees within a few steps.
     */
    private static final double ASSUMED_INIT_LATLNG_DIFF = 1.0;

    /**
     * Relative tolerance for the bounds search: a target half-distance of 50 000 m is accepted
     * once the measured distance is within 500 m of it.
     */
    private static final float ACCURACY = 0.01f;

    /**
     * Returns the ellipsoidal distance in meters from Location.distanceTo with no rounding. Any
     * exception, such as a null argument, is logged and 0.0 comes back, so 0.0 can mean either
     * identical points or a failure.
     */
    public static double distanceNoFormat(LatLng pickupLatLng, LatLng dropLatlng) {
        double distanceInMeters = 0.0;
        try {

            Location locationA = new Location("locationA");
            locationA.setLatitude(pickupLatLng.latitude);
            locationA.setLongitude(pickupLatLng.longitude);

            Location locationB = new Location("locationA");
            locationB.setLatitude(dropLatlng.latitude);
            locationB.setLongitude(dropLatlng.longitude);

            // distanceTo yields a float, widened here to double.
            distanceInMeters = locationA.distanceTo(locationB);

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return distanceInMeters;
    }

    /**
     * Same measurement as distanceNoFormat, rounded to one decimal by formatting and parsing back.
     * For example, 1234.56 m becomes the text "1234.6" and then the double 1234.6. A failure
     * returns 0.0.
     */
    public static double distance(LatLng first, LatLng second) {
        try {

            Location locationA = new Location("locationA");
            locationA.setLatitude(first.latitude);
            locationA.setLongitude(first.longitude);

            Location locationB = new Location("locationA");
            locationB.setLatitude(second.latitude);
            locationB.setLongitude(second.longitude);

            double distanceInMeters = locationA.distanceTo(locationB);
            DecimalFormat df = new DecimalFormat("#.#");
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
            // Forcing '.' as separator keeps Double.parseDouble working in locales whose default
            // decimal separator is a comma, where "1234,6" would not parse.
            otherSymbols.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(otherSymbols);
            // The "#.#" pattern has no grouping separator, so large values like 12345.67 format as
            // "12345.7" and still parse.
            double formattedDistance = Double.parseDouble(df.format(distanceInMeters));
            return formattedDistance;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return 0.0;
    }

    /**
     * Rounds any value to at most one decimal using the same locale-independent pattern as
     * distance, e.g. 3.14159 → 3.1 and 2.0 → 2.0. Unlike distance it does not catch exceptions.
     */
    public static double convertDecimalFormat(double returnVal) {
        DecimalFormat df = new DecimalFormat("#.#");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(otherSymbols);
        return Double.parseDouble(df.format(returnVal));
    }

    /**
     * Builds a Directions API request over HTTPS with the API key from string resources. Each
     * coordinate is written with Double.toString as "lat,lng", e.g. origin=12.97,77.59.
     */
    public static String makeURL(double sourcelat, double sourcelog, double destlat, double destlog) {
        StringBuilder urlString = new StringBuilder();
        urlString.append("https://maps.googleapis.com/maps/api/directions/json");
        urlString.append("?");
        urlString.append("origin=");// from
        urlString.append(Double.toString(sourcelat));
        urlString.append(",");
        urlString
                .append(Double.toString(sourcelog));
        urlString.append("&destination=");// to
        urlString
                .append(Double.toString(destlat));
        urlString.append(",");
        urlString.append(Double.toString(destlog));

        urlString.append("&sensor=true&alternatives=false");
        // The key goes last so the log line below can cut the URL at "&key=".
        urlString.append("&key=" + ResourceUtils.getString(R.string.google_key));

        // the API key is left out of the log
        Logger.i("Json direction url = ", "" + urlString.substring(0, urlString.lastIndexOf("&key=")));
        return urlString.toString();
    }

    /**
     * Builds a Directions request for driving mode over plain HTTP and without a key; the caller
     * supplies whatever else the endpoint needs.
     */
    public static String makeDirectionsURL(LatLng srcLatlng, LatLng destLatLng) {
        StringBuilder urlString = new StringBuilder();
        urlString.append("http://maps.googleapis.com/maps/api/directions/json");
        urlString.append("?");
        urlString.append("origin=");// from
        urlString.append(Double.toString(srcLatlng.latitude));
        urlString.append(",");
        urlString
                .append(Double.toString(srcLatlng.longitude));
        urlString.append("&destination=");// to
        urlString
                .append(Double.toString(destLatLng.latitude));
        urlString.append(",");
        urlString.append(Double.toString(destLatLng.longitude));
        urlString.append("&sensor=false&mode=driving&alternatives=false");
        return urlString.toString();
    }

    /**
     * Turns a Geocoding-style JSON response into a Place using only the first entry of "results":
     * coordinates, a display address and the named address components. Every failure is logged and
     * a Place is still returned, possibly with nothing set.
     */
    public static Place getAddressFromGeocode(String fullAddressJsonData) {
        Place place = new Place();
        JSONObject jsonArea = new JSONObject();
        try {
            try {
                fullAddressJsonData = new String(fullAddressJsonData.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ExceptionHandler.printStackTrace(e);
            }
            // Trimming drops surrounding whitespace that would otherwise be passed to the JSON
            // parser.
            JSONObject json = new JSONObject(fullAddressJsonData.trim());

            // An empty or missing "results" array throws JSONException here, which jumps to the
            // outer catch and returns a Place without coordinates or address.
            double longitude = ((JSONArray) json.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lng");

            double latitude = ((JSONArray) json.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lat");
            // Address parsing has its own try so that a missing "address_components" does not stop
            // the coordinates from being set below.
            try {
                JSONObject jsonObj = ((JSONArray) json.get("results"))
                        .getJSONObject(0);
                if (jsonObj != null) {
                    // "vicinity" is preferred; when absent, optString gives the
                    // "formatted_address" or an empty string if that is missing too.
                    if (!jsonObj.isNull("vicinity")) {
                        place.setFormattendAddress(jsonObj.getString("vicinity"));
                    } else {
                        place.setFormattendAddress(jsonObj
                                .optString("formatted_address"));
                    }
                }

                if (jsonObj != null) {
                    JSONArray addrComponent = jsonObj
                            .getJSONArray("address_components");
                    // Every type of every component is compared, so one component can fill several
                    // fields, and a later component of the same type overwrites an earlier one.
                    for (int i = 0; i < addrComponent.length(); i++) {

                        JSONObject intObj = addrComponent.getJSONObject(i);
                        JSONArray typesArray = intObj.getJSONArray("types");
                        for (int j = 0; j < typesArray.length(); j++) {
                            if (typesArray.get(j).toString()
                                    .equalsIgnoreCase("street_number")) {
                                String streetNumber = addrComponent.getJSONObject(i)
                                        .getString("long_name");
                                place.setStreet_number(streetNumber);
                            }

                            if (typesArray.get(j).toString()
                                    .equalsIgnoreCase("premise")) {
                                String premise = addrComponent.getJSONObject(i)
                                        .getString("long_name");
                                place.setPremise(premise);
                            }

                            if (typesArray.get(j).toString()
                                    .equalsIgnoreCase("sublocality")) {
                                String sublocality = addrComponent.getJSONObject(i)
                                        .getString("long_name");
                                place.setSublocality(sublocality);
                            }
                            if (typesArray.get(j).toString()
                                    .equalsIgnoreCase("route")) {
                                String area = addrComponent.getJSONObject(i)
                                        .getString("long_name");
                                place.setRoute(area);

                            }
                            // A postal_code component is stored twice, here as zipcode and again
                            // below as post_code, so both fields carry the same long_name.
                            if (typesArray.get(j).toString()
                                    .equalsIgnoreCase("postal_code")) {
                                String post_code = addrComponent.getJSONObject(i)
                                        .getString("long_name");
                                place.setZipcode(post_code);
                            }
                            if (typesArray.get(j).toString()
                                    .equalsIgnoreCase("locality")) {
                                String area = addrComponent.getJSONObject(i)
                                        .getString("long_name");
                                place.setLocality(area);
                            }
                            // A country component is matched twice: short_name goes to the country
                            // code here and long_name to the country name below.
                            if (typesArray.get(j).toString()
                                    .equalsIgnoreCase("country")) {
                                String country = addrComponent.getJSONObject(i)
                                        .getString("short_name");

                                place.setCountryCode(country);
                            }

                            if (typesArray.get(j).toString()
                                    .equalsIgnoreCase("country")) {
                                String country = addrComponent.getJSONObject(i)
                                        .getString("long_name");
                                place.setCountryName(country);
                            }
                            if (typesArray.get(j).toString()
                                    .equalsIgnoreCase("postal_code")) {
                                String post_code = addrComponent.getJSONObject(i)
                                        .getString("long_name");
                                place.setPost_code(post_code);

                            }

                        }

                    }
                }

            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }

            Logger.d("latitude", "" + latitude);
            Logger.d("longitude", "" + longitude);
            // Coordinates are set after the inner try, so they are kept even if component parsing
            // failed part way.
            place.setLat(latitude);
            place.setLonge(longitude);

        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
        }
        return place;
    }

    /**
     * Builds a Distance Matrix request for a single origin and destination with English text; no
     * API key is appended here.
     */
    public static String makeDistanceMatrixURL(LatLng srcLatlng, LatLng destLatLng) {

        StringBuilder urlString = new StringBuilder();
        urlString.append("https://maps.googleapis.com/maps/api/distancematrix/json");
        urlString.append("?");
        urlString.append("origins="); // FROM
        urlString.append(Double.toString(srcLatlng.latitude));
        urlString.append(",");
        urlString.append(Double.toString(srcLatlng.longitude));
        urlString.append("&destinations="); // TO
        urlString.append(Double.toString(destLatLng.latitude));
        urlString.append(",");
        urlString.append(Double.toString(destLatLng.longitude));
        urlString.append("&language=EN&sensor=false&alternatives=false");
        return urlString.toString();

    }

    /**
     * Decodes an encoded polyline: each point is two variable-length signed deltas from the
     * previous point, in units of 1e-5 degrees. The string must end on a complete value, because
     * charAt past the end throws StringIndexOutOfBoundsException, which is not caught.
     */
    public static List<LatLng> decodeDirectionsPolyline(String polyline) {
        List<LatLng> path = new ArrayList<LatLng>();

        // Running totals, because each decoded value is an offset from the previous point rather
        // than an absolute coordinate.
        int lat = 0, lng = 0;

        int i = 0;
        while (i < polyline.length()) {
            int result = 0;
            int shift = 0;

            while (true) {
                // Each character carries its value plus 63, so subtracting 63 recovers a 6-bit
                // chunk.
                int b = polyline.charAt(i++) - 63;
                // The low 5 bits are data, placed at increasing 5-bit positions, least significant
                // chunk first.
                result |= (b & 0x1F) << shift;
                shift += 5;

                // Bit 0x20 marks that another chunk follows; a value below 0x20 ends the number.
                if (b < 0x20) break;
            }

            // The low bit holds the sign: result 4 decodes to +2, and result 3 decodes to ~(1) =
            // -2.
            lat += ((result & 0x01) != 0 ? ~(result >> 1) : (result >> 1));

            result = 0;
            shift = 0;

            while (true) {
                int b = polyline.charAt(i++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
                if (b < 0x20)
                    break;
            }
            lng += ((result & 0x01) != 0 ? ~(result >> 1) : (result >> 1));

            // Integer totals are scaled back to degrees, e.g. 3850000 → 38.5.
            path.add(new LatLng(lat / (double) 1E5, lng / (double) 1E5));
        }
        return path;
    }

    /**
     * Queries Places Autocomplete for the text and returns one Place per prediction with address,
     * place id and short name. Returns null on URL or I/O failure, or on a JSON error before the
     * list is created. A null mLatlng throws NullPointerException, which is not caught here.
     */
    public static ArrayList<Place> autocomplete(String input, LatLng mLatlng) {
        ArrayList<Place> resultList = null;
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            double currentlat = mLatlng.latitude;
            double currentlng = mLatlng.longitude;
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json?");
            try {

                sb.append("key=" + ResourceUtils.getString(R.string.google_key));
                // URL-encoding the user's input keeps spaces and symbols such as '&' from breaking
                // the query string.
                sb.append("&input=" + URLEncoder.encode(input, "utf8"));

                sb.append("&sensor=false");

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Both sides are string literals that differ, so this test is always true and only
                // the configured country code decides whether a filter is added.
                if (!"live".equalsIgnoreCase("localTesting")) {

                    String countryCode = TaxiappApplication.getInstance().getConfigurationApiBean().RIDER_COUNTRY_CODE;
                    if (!Validation.isStringNullOrBlank(countryCode)) {

                        // Restricts predictions to the configured rider country, lowercased, e.g.
                        // "IN" becomes components=country:in.
                        sb.append("&components=country:" + countryCode.toLowerCase());

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            URL url = new URL(CommonUtils.serverUrl(sb.toString()));
            conn = (HttpURLConnection) url.openConnection();
            // The request runs synchronously on the calling thread. For HttpURLConnection, error
            // statuses make getInputStream throw an IOException, which ends up in the catch below.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads the whole body in 1024-char chunks until read returns -1 at end of stream.
            while ((read = in.read(buff)) != -1) {

                jsonResults.append(buff, 0, read);
            }

        } catch (MalformedURLException e) {
            Log.e(TAG, "Error processing Places API URL", e);
            // Returns null rather than an empty list, so callers must check for null.
            return resultList;
        } catch (IOException e) {
            Log.e(TAG, "Error connecting to Places API", e);
            return resultList;
        } finally {
            // Disconnect runs on both success and failure, before any parsing starts.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<Place>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                Place place = new Place();
                String formattedAddress = predsJsonArray.getJSONObject(i).getString("description");
                place.setFormattendAddress(formattedAddress);
                place.setPlaceId(predsJsonArray.getJSONObject(i).getString("place_id"));
                try {
                    JSONObject structuredFormattingJsonObject = predsJsonArray.getJSONObject(i).optJSONObject("structured_formatting");
                    // A prediction's short name comes from structured_formatting.main_text when
                    // present.
                    if (structuredFormattingJsonObject != null && structuredFormattingJsonObject.has("main_text")) {
                        place.setName(structuredFormattingJsonObject.optString("main_text"));
                    } else {
                        // Otherwise the text before the first comma is used, e.g. "12 Main St,
                        // Springfield" → "12 Main St".
                        place.setName(formattedAddress.split(",")[0]);
                    }

                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
                resultList.add(place);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Cannot process JSON results", e);
        }

        return resultList;

    }


    /**
     * Asks the Distance Matrix API for one origin and destination and returns a Place holding only
     * the travel-time text of the first element. The result is never null; when any step fails,
     * the duration is simply left unset.
     */
    public static Place getDistanceThroughMatrixApi(String sourceLat, String sourceLong, String destinationLat, String destinationLong) {

        Place place = new Place();

        try {

            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();
            try {
                StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/distancematrix/json");

                // Imperial units are requested; only the duration text is read from the response.
                sb.append("?units=imperial");
                sb.append("&origins=" + sourceLat + "," + sourceLong);
                sb.append("&destinations=" + destinationLat + "," + destinationLong);

                // This endpoint uses its own key resource, distance_matrix_key, not google_key.
                sb.append("&key=" + ResourceUtils.getString(R.string.distance_matrix_key));

                URL url = new URL(CommonUtils.serverUrl(sb.toString()));
                conn = (HttpURLConnection) url.openConnection();
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Load the results into a StringBuilder
                int read;
                char[] buff = new char[1024];
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }

            } catch (MalformedURLException e) {
                Log.e(TAG, "MalformedURLException Error processing Places API URL", e);
            } catch (IOException e) {
                Log.e(TAG, "IOException Error connecting to Places API", e);
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException Error connecting to Places API", e);
            } catch (Exception e) {
                Log.e(TAG, "Exception Error connecting to Places API", e);
            }finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            try {
                // Create a JSON object hierarchy from the results
                JSONObject jsonObj = new JSONObject(jsonResults.toString());
                // The opt* getters return null instead of throwing, so each missing level is
                // handled by a null check rather than an exception.
                JSONArray jsonRowarray = jsonObj.optJSONArray("rows");
                if (jsonRowarray != null) {


                    JSONObject jsonarray = jsonRowarray.optJSONObject(0); // elements

                    if (jsonarray != null) {
                        JSONArray jsonElementArray = jsonarray.optJSONArray("elements");
                        if (jsonElementArray != null) {

                            JSONObject elementJsonobj = jsonElementArray.optJSONObject(0); // duration
                            if (elementJsonobj != null) {

                                JSONObject durationJsobj = elementJsonobj.optJSONObject("duration");
                                if (durationJsobj != null) {

                                    // Only the human-readable "text" of the duration is kept, not
                                    // the numeric value.
                                    place.setDuration(durationJsobj.optString("text"));
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Cannot process JSON results", e);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return place;
    }

    /**
     * Use Google Place Details API to look up a place id
     *
     * @param query    place id to look up
     * @param mLatlng  current Location
     * @param activity context
     * @return always null
     */
    private static ArrayList<Place> placeSearch(String query, LatLng mLatlng, Context activity) {
        // Issues a Place Details request for the given place id and hands the response body to
        // parse.
        ArrayList<Place> resultList = null;
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {

            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place");
            sb.append("/details");
            sb.append("/json");

            // The place id is URL-encoded before it is appended to the query.
            sb.append("?placeid=" + URLEncoder.encode(query, "utf8"));
            sb.append("&key=" + ResourceUtils.getString(R.string.google_key));

            // the API key is left out of the log
            Logger.d("URL: ", "" + sb.substring(0, sb.lastIndexOf("&key=")));
            Logger.d("******************************* connexion au serveur", "*****************************************");

            URL url = new URL(CommonUtils.serverUrl(sb.toString()));
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
            // The full response is logged here before it is parsed.
            Logger.d("le json result", jsonResults.toString() + "");

        } catch (MalformedURLException e) {
            // URL and I/O errors are swallowed and return null without logging.
            return resultList;
        } catch (IOException e) {
            return resultList;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Any exception thrown by parse is swallowed here.
        try {
            parse(jsonResults.toString());
        } catch (Exception e) {


        }

        return null;


    }

    /**
     * Parses a JSON body whose top-level "results" array holds places. Null, blank or unparseable
     * input and an empty array all give an empty list, so the result is never null.
     */
    public static List<Place> parse(String data) {
        if (Validation.isStringNullOrBlank(data)) {
            return new ArrayList<Place>();
        }

        JSONArray jObject = null;
        try {
            Logger.d("Places", "parse = " + data);
            // A missing "results" key or invalid JSON leaves jObject null, which the check below
            // turns into an empty list.
            jObject = new JSONObject(data).getJSONArray("results");

        } catch (JSONException e) {
            Logger.d("Places", "parse error");
            ExceptionHandler.printStackTrace(e);
        }
        if (jObject != null && jObject.length() > 0) {
            return getPlaces(jObject);

        } else {
            return new ArrayList<Place>();
        }
    }

    /**
     * Converts each array entry with getPlace and adds the result even when it is only partly
     * filled. The catch only covers JSONException from reading an element.
     */
    private static List<Place> getPlaces(JSONArray jPlaces) {
        List<Place> places = new ArrayList<Place>();
        if (jPlaces == null) {
            return places;
        }
        Place place;
        int placesCount = jPlaces.length();
        Logger.d("Places", "getPlaces");
        for (int i = 0; i < placesCount; i++) {
            try {
                // Each element is cast to JSONObject.
                place = getPlace((JSONObject) jPlaces.get(i));
                places.add(place);

                Logger.d("Places", "Adding places");

            } catch (JSONException e) {
                Logger.d("Places", "Error in Adding places");
                ExceptionHandler.printStackTrace(e);
            }
        }

        return places;
    }

    /**
     * Builds a Place from one search result. The name defaults to "-NA-". If geometry or
     * "reference" is missing, the exception comes before any setter runs, so an empty Place is
     * returned.
     */
    private static Place getPlace(JSONObject jPlace) {
        Place place = new Place();
        String placeName = "-NA-";
        String vicinity = "-NA-";
        Logger.d("getPlace", "Entered");
        try {

            if (!jPlace.isNull("name")) {
                placeName = jPlace.getString("name");
            }
            // "vicinity" is preferred; otherwise "formatted_address", or an empty string if both
            // are missing.
            if (!jPlace.isNull("vicinity")) {
                vicinity = jPlace.getString("vicinity");
            } else {
                vicinity = jPlace.optString("formatted_address");
            }
            // Latitude and longitude sit under geometry.location; any missing level throws
            // JSONException.
            double _latitude = jPlace.getJSONObject("geometry")
                    .getJSONObject("location").getDouble("lat");

            double _longitude = jPlace.getJSONObject("geometry")
                    .getJSONObject("location").getDouble("lng");

            String reference = jPlace.getString("reference");

            place.setName(placeName);
            place.setLat(_latitude);
            place.setLonge(_longitude);
            place.setReference(reference);
            place.setFormattendAddress(vicinity);
            // Icon and id are optional and share one try, so a missing "icon" also leaves the id
            // unset while the other fields stay.
            try {
                place.setIconUrl(jPlace.getString("icon"));
                place.setId(jPlace.getString("id"));
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
            Logger.d("getPlace", "Putting Places");
        } catch (JSONException e) {
            Logger.d("getPlace", "Error");
            ExceptionHandler.printStackTrace(e);
        }

        return place;
    }

    /**
     * Wraps autocomplete so that any exception, including a NullPointerException from a null
     * location, becomes a logged null result.
     */
    public static ArrayList<Place> getAutoCompleteSearchResultsFromGooglePlaces(String searchArgs, LatLng mLatlng) {
        ArrayList<Place> searchResults = null;
        try {
            searchResults = autocomplete(searchArgs, mLatlng);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        Logger.e("getAutoCompleteSearchResultsFromGooglePlaces searchResults = ", "=" + searchResults);
        return searchResults;
    }


    /**
     * Reads the first Geocoding result into a Place with coordinates, country code, country name
     * and postal code only. An empty "results" array skips everything and returns a blank Place,
     * and a missing "results" key throws JSONException, which is caught.
     */
    public static Place getDataFromGeocode(String fullAddressJsonData) {
        Place place = new Place();
        JSONObject jsonArea = new JSONObject();
        try {
            try {
                fullAddressJsonData = new String(fullAddressJsonData.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ExceptionHandler.printStackTrace(e);
            }
            JSONObject json = new JSONObject(fullAddressJsonData.trim());

            JSONArray array = (JSONArray) json.get("results");
            if (array != null && array.length() > 0) {


                double longitude = ((JSONArray) json.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lng");

                double latitude = ((JSONArray) json.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lat");

                Logger.d("latitude", "" + latitude);
                Logger.d("longitude", "" + longitude);
                // Coordinates are set before the components are parsed, so a failure there keeps
                // them.
                place.setLat(latitude);
                place.setLonge(longitude);

                try {
                    JSONObject jsonObj = ((JSONArray) json.get("results")).getJSONObject(0);
                    if (jsonObj != null) {
                        JSONArray addrComponent = jsonObj.getJSONArray("address_components");
                        for (int i = 0; i < addrComponent.length(); i++) {

                            JSONObject intObj = addrComponent.getJSONObject(i);
                            JSONArray typesArray = intObj.getJSONArray("types");

                            for (int j = 0; j < typesArray.length(); j++) {


                                // A country component sets both the short code and the long name.
                                if (typesArray.get(j).toString().equalsIgnoreCase("country")) {
                                    String country = addrComponent.getJSONObject(i)
                                            .getString("short_name");

                                    place.setCountryCode(country);
                                }
                                if (typesArray.get(j).toString().equalsIgnoreCase("country")) {
                                    String country = addrComponent.getJSONObject(i)
                                            .getString("long_name");
                                    place.setCountryName(country);
                                }
                                // Postal code goes only to post_code here, not to zipcode as in
                                // getAddressFromGeocode.
                                if (typesArray.get(j).toString().equalsIgnoreCase("postal_code")) {
                                    String postalCode = addrComponent.getJSONObject(i)
                                            .getString("long_name");
                                    place.setPost_code(postalCode);

                                }

                            }

                        }
                    }

                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }

        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
        }
        return place;
    }


    /**
     * Same extraction as getDataFromGeocode, but for a Place Details response, whose data is a
     * single "result" object instead of a "results" array.
     */
    public static Place getDataFromGoogleMapsPlaceId(String fullAddressJsonData) {
        Place place = new Place();
        try {
            try {
                fullAddressJsonData = new String(fullAddressJsonData.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ExceptionHandler.printStackTrace(e);
            }
            JSONObject json = new JSONObject(fullAddressJsonData.trim());

            // A missing "result" key throws JSONException from get, which is caught and leaves the
            // Place blank.
            JSONObject jsonObj = (JSONObject) json.get("result");
            if (jsonObj != null) {


                double longitude = jsonObj.getJSONObject("geometry").getJSONObject("location").getDouble("lng");

                double latitude = jsonObj.getJSONObject("geometry").getJSONObject("location").getDouble("lat");

                Logger.d("latitude", "" + latitude);
                Logger.d("longitude", "" + longitude);
                place.setLat(latitude);
                place.setLonge(longitude);

                try {

                    JSONArray addrComponent = jsonObj.getJSONArray("address_components");
                    for (int i = 0; i < addrComponent.length(); i++) {

                        JSONObject intObj = addrComponent.getJSONObject(i);
                        JSONArray typesArray = intObj.getJSONArray("types");

                        for (int j = 0; j < typesArray.length(); j++) {


                            if (typesArray.get(j).toString().equalsIgnoreCase("country")) {
                                String country = addrComponent.getJSONObject(i).getString("short_name");

                                place.setCountryCode(country);
                            }
                            if (typesArray.get(j).toString().equalsIgnoreCase("country")) {
                                String country = addrComponent.getJSONObject(i).getString("long_name");
                                place.setCountryName(country);
                            }
                            if (typesArray.get(j).toString().equalsIgnoreCase("postal_code")) {
                                String postalCode = addrComponent.getJSONObject(i)
                                        .getString("long_name");
                                place.setPost_code(postalCode);

                            }

                        }

                    }


                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }

        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
        }
        return place;
    }


    /**
     * Adds a marker at latLng using the drawable resource as its icon. Returns null when the map
     * is null or when adding the marker throws.
     */
    public static Marker getMarker(GoogleMap googleMap, LatLng latLng, int markerDrawable) {
        Marker m = null;
        if (googleMap != null)
            try {
                // Anchor (0.5, 0.5) puts the icon's center, not its bottom edge, on the
                // coordinate.
                m = googleMap.addMarker(new MarkerOptions().position(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(getMarkerIconFromDrawable(ResourceUtils.getDrawable(markerDrawable))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        return m;
    }


    /**
     * Resolves free text such as a zipcode through the platform Geocoder, asking for at most one
     * match. The call blocks; an IOException returns null, while no match returns an empty list.
     */
    public static List<android.location.Address> getaddressThroughZipcode(Context con, String address) {
        Geocoder coder = new Geocoder(con);
        try {
            return coder.getFromLocationName(address, 1);

        } catch (IOException ex) {
            return null;
        }
    }


    /**
     * Renders a drawable into an ARGB_8888 bitmap at its intrinsic size for use as a marker icon.
     * Drawables without an intrinsic size report -1, which createBitmap rejects, so callers need
     * fixed-size drawables.
     */
    public static BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // Bounds must be set before draw, because a drawable paints into its bounds, and the
        // default bounds are empty.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * To set map from end to end with using latlng bounds.
     */
    public static void showCurrentBoundLocation(Context mContext, GoogleMap mGoogleMap, double lat, double lon, double lat1, double lon1) {
        // Fits both points into a box of (half the screen width - 32) by 260 pixels. Any
        // exception, such as a null map or context, is logged and the camera stays as it is.
        try {
            int width = (mContext.getResources()
                    .getDisplayMetrics().widthPixels / 2);

            // Padding is 0.2% of the box width, e.g. widthPixels 1080 → width 540 → box 508 px →
            // padding (int) 1.016 = 1.
            int padding = (int) ((width - 32) * 0.002);
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                    getBounds(lat, lon, lat1, lon1),
                    width - 32, 260,
                    padding));
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }


    /**
     * Do a simple maths to set lat and lng bounds  location
     */
    public static LatLngBounds getBounds(double latitude1, double longitude1,
                                         double latitude2, double longitude2) {
        // The midpoint always lies inside the rectangle spanned by the two corners, so the bounds
        // are just the smallest box containing both points.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(latitude1, longitude1));
        builder.include(new LatLng((latitude1 + latitude2) / 2,
                (longitude1 + longitude2) / 2));
        builder.include(new LatLng(latitude1, longitude1));
        builder.include(new LatLng(latitude2, longitude2));
        return builder.build();
    }


    public static LatLngBounds boundsWithCenterAndLatLngDistance(LatLng center,
                                                                 float latDistanceInMeters,
                                                                 float lngDistanceInMeters) {
        // The arguments are total spans; each search looks for the offset from the center to one
        // edge, so the targets are halved.
        latDistanceInMeters /= 2;
        lngDistanceInMeters /= 2;
        LatLngBounds.Builder builder = LatLngBounds.builder();
        float[] distance = new float[1];
        // foundMax stays false while the step doubles and becomes true after the first overshoot,
        // when the step starts to shrink.
        boolean foundMax = false;
        double foundMinLngDiff = 0;
        double assumedLngDiff = ASSUMED_INIT_LATLNG_DIFF;

        // Searches for the longitude offset whose distance along the center's latitude equals the
        // half-span. Worked at the equator for 50 km (1° ≈ 111.3 km): 1 overshoots → 0.5
        // overshoots → 0.25 undershoots → 0.375 → 0.4375 undershoot → 0.46875 overshoots →
        // 0.453125 ≈ 50.44 km, within the 500 m tolerance, so it stops.
        do {
            Location.distanceBetween(center.latitude, center.longitude, center.latitude, center.longitude + assumedLngDiff, distance);

            float distanceDiff = distance[0] - lngDistanceInMeters;
            // Stopping here, before any step, keeps an offset that is already within tolerance.
            if (Math.abs(distanceDiff) <= lngDistanceInMeters * ACCURACY) break;
            if (distanceDiff < 0) {
                if (!foundMax) {
                    foundMinLngDiff = assumedLngDiff;
                    // double the step until the distance is exceeded
                    assumedLngDiff *= 2;
                } else {
                    double tmp = assumedLngDiff;
                    // After an overshoot has been seen, an undershoot moves the guess up by half
                    // its distance from the previous lower guess, and the current guess becomes
                    // the new lower guess.
                    assumedLngDiff = assumedLngDiff + (assumedLngDiff - foundMinLngDiff) / 2;
                    foundMinLngDiff = tmp;
                }
            } else {
                // An overshoot moves the guess halfway back toward the last lower guess.
                assumedLngDiff = assumedLngDiff - (assumedLngDiff - foundMinLngDiff) / 2;
                foundMax = true;
            }
        } while (Math.abs(distance[0] - lngDistanceInMeters) > lngDistanceInMeters * ACCURACY);
        // The distance to a point at the same latitude is the same east or west, so one offset
        // serves both edges.
        LatLng east = new LatLng(center.latitude, center.longitude + assumedLngDiff);
        builder.include(east);
        LatLng west = new LatLng(center.latitude, center.longitude - assumedLngDiff);
        builder.include(west);

        double assumedLatDiff = ASSUMED_INIT_LATLNG_DIFF;
        double foundMinLatDiff = 0;
        foundMax = false;
        // Same search along the meridian toward the north, using the latitude half-span.
        do {
            Location.distanceBetween(center.latitude, center.longitude, center.latitude + assumedLatDiff, center.longitude, distance);

            float distanceDiff = distance[0] - latDistanceInMeters;
            if (Math.abs(distanceDiff) <= latDistanceInMeters * ACCURACY) break;
            if (distanceDiff < 0) {
                if (!foundMax) {
                    foundMinLatDiff = assumedLatDiff;
                    // double the step until the distance is exceeded
                    assumedLatDiff *= 2;
                } else {
                    double tmp = assumedLatDiff;
                    assumedLatDiff = assumedLatDiff + (assumedLatDiff - foundMinLatDiff) / 2;
                    foundMinLatDiff = tmp;
                }
            } else {
                assumedLatDiff = assumedLatDiff - (assumedLatDiff - foundMinLatDiff) / 2;
                foundMax = true;
            }
        } while (Math.abs(distance[0] - latDistanceInMeters) > latDistanceInMeters * ACCURACY);
        LatLng north = new LatLng(center.latitude + assumedLatDiff, center.longitude);
        builder.include(north);

        // the southern offset is searched separately
        double assumedSouthLatDiff = ASSUMED_INIT_LATLNG_DIFF;
        // Degree lengths along a meridian differ north and south of the center, so the southern
        // offset can differ slightly from the northern one.
        double foundMinSouthLatDiff = 0;
        foundMax = false;
        do {
            Location.distanceBetween(center.latitude, center.longitude, center.latitude - assumedSouthLatDiff, center.longitude, distance);

            float distanceDiff = distance[0] - latDistanceInMeters;
            if (Math.abs(distanceDiff) <= latDistanceInMeters * ACCURACY) break;
            if (distanceDiff < 0) {
                if (!foundMax) {
                    foundMinSouthLatDiff = assumedSouthLatDiff;
                    assumedSouthLatDiff *= 2;
                } else {
                    double tmp = assumedSouthLatDiff;
                    assumedSouthLatDiff = assumedSouthLatDiff + (assumedSouthLatDiff - foundMinSouthLatDiff) / 2;
                    foundMinSouthLatDiff = tmp;
                }
            } else {
                assumedSouthLatDiff = assumedSouthLatDiff - (assumedSouthLatDiff - foundMinSouthLatDiff) / 2;
                foundMax = true;
            }
        } while (Math.abs(distance[0] - latDistanceInMeters) > latDistanceInMeters * ACCURACY);
        LatLng south = new LatLng(center.latitude - assumedSouthLatDiff, center.longitude);
        builder.include(south);
        // The four edge points give a box of about the requested width and height centered on
        // center.
        return builder.build();
    }


    /**
     * Takes the first route's overview polyline from a Directions JSON body and decodes it with
     * CommonUtils.decodePoly. Unlike the other helpers this is an instance method.
     */
    public List<com.google.android.gms.maps.model.LatLng> getMapPathList(String results) {
        try {
            JSONObject jsonObject = new JSONObject(results);
            return CommonUtils.decodePoly(jsonObject.getJSONArray("routes")
                    .getJSONObject(0)
                    .getJSONObject("overview_polyline")
                    .getString("points"));

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            // Invalid JSON, no routes, or a missing polyline all return null rather than an empty
            // list.
            return null;

        }

    }


}
