// Stand-in for Google Maps' Projection: Web-Mercator mapping between the map view's pixels and LatLng.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double centerX, centerY, worldSize;
    private final int width, height;

    /** The camera target sits at the view's centre; the world is 256 dp wide at zoom 0. */
    Projection(CameraPosition camera, int width, int height, float density) {
        centerX = x(camera.target.longitude);
        centerY = y(camera.target.latitude);
        worldSize = 256 * density * Math.pow(2, camera.zoom);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(width / 2.0 + (x(location.longitude) - centerX) * worldSize),
                (int) Math.round(height / 2.0 + (y(location.latitude) - centerY) * worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        return at(point.x, point.y);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(at(0, height), at(width, 0)));
    }

    LatLng at(double px, double py) {
        return new LatLng(lat(centerY + (py - height / 2.0) / worldSize), (centerX + (px - width / 2.0) / worldSize) * 360 - 180);
    }

    /** Mercator x and y in 0..1 of the world (y grows southwards). */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
