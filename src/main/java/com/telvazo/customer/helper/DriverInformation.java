/*
 * Keeps a map from driver id to the Marker drawn for that driver. Both public methods post their
 * work to the UI thread through the Activity, so the map and the markers HashMap are changed only
 * there. Each update replaces the whole set: markers listed again are reused and moved, new
 * drivers get a marker from MapAndPlaceUtils.getMarker, and any marker left unmatched is removed
 * from the map.
 */
package com.telvazo.customer.helper;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.telvazo.customer.R;
import com.telvazo.customer.utils.MapAndPlaceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps one car marker per nearby driver on the home map.
 */
public class DriverInformation {
    private final Activity activity;
    private final GoogleMap googleMap;
    private final HashMap<String, Marker> markers = new HashMap<>();

    public DriverInformation(Activity activity, GoogleMap googleMap) {
        this.activity = activity;
        this.googleMap = googleMap;
    }

    /**
     * Adds, moves and turns the markers of the listed drivers (keys "userid", "lattitude",
     * "longitude", "bearing") and removes those of drivers no longer listed. Drivers without a
     * position are left out.
     */
    public void updateDriverInformation(final List<HashMap<String, Object>> drivers) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Holds this round's markers, so whatever is still in markers after the loop is a
                // driver that dropped out.
                HashMap<String, Marker> seen = new HashMap<>();
                for (HashMap<String, Object> driver : drivers) {
                    Object lat = driver.get("lattitude"), lng = driver.get("longitude"), bearing = driver.get("bearing");
                    // String.valueOf gives one key whether the id arrives as a number or as text;
                    // Integer 42 and "42" both give "42".
                    String id = String.valueOf(driver.get("userid"));
                    // Only Double values pass; a driver with other coordinate types is skipped and
                    // loses any existing marker at the end of the pass.
                    if (!(lat instanceof Double) || !(lng instanceof Double)) continue;
                    LatLng position = new LatLng((Double) lat, (Double) lng);
                    // Taking the marker out of markers is what keeps removeMarkers below from
                    // deleting it.
                    Marker marker = markers.remove(id);
                    if (marker == null)
                        marker = MapAndPlaceUtils.getMarker(googleMap, position, R.mipmap.icon_near_by_taxi_70);
                    else
                        marker.setPosition(position);
                    // getMarker may return null; such a driver is skipped and tried again on the
                    // next update.
                    if (marker == null) continue;
                    // Without a Double bearing, a reused marker keeps its previous rotation.
                    if (bearing instanceof Double) marker.setRotation(((Double) bearing).floatValue());
                    seen.put(id, marker);
                }
                // Order matters: the leftovers are cleared before seen is merged back, or the
                // reused markers would be deleted too.
                removeMarkers();
                markers.putAll(seen);
            }
        });
    }

    /**
     * Empties markers, so the next update creates a fresh marker for every driver.
     */
    public void removeAllDriver() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeMarkers();
            }
        });
    }

    private void removeMarkers() {
        for (Iterator<Map.Entry<String, Marker>> it = markers.entrySet().iterator(); it.hasNext(); ) {
            // Takes the marker off the map, then drops its entry through the iterator so the map
            // can change while it is walked.
            it.next().getValue().remove();
            it.remove();
        }
    }
}
