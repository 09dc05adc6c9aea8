// Stand-in for Google Maps' Marker: a point on the map stand-in; changes redraw the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final Runnable redraw;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float rotation;
    private boolean visible = true;

    /** Made by GoogleMap.addMarker: owner is the map's marker list, redraw repaints the map. */
    public Marker(MarkerOptions options, List<Marker> owner, Runnable redraw) {
        this.owner = owner;
        this.redraw = redraw;
        position = options.position;
        icon = options.icon;
        title = options.title;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
        redraw.run();
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * These setters run on any thread, unlike Google Maps, whose marker calls throw
     * IllegalStateException off the main thread.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        redraw.run();
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
        redraw.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        redraw.run();
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
