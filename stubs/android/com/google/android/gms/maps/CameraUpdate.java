// Stand-in for Google Maps' CameraUpdate: a camera move, worked out against the current camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    /** zoom NaN keeps the current zoom; with bounds, the camera fits them in width x height less padding. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, float density) {
        if (bounds == null) {
            return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
        }
        double dx = Math.abs(Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude)) * 256 * density;
        double dy = Math.abs(Projection.y(bounds.northeast.latitude) - Projection.y(bounds.southwest.latitude)) * 256 * density;
        double fit = Math.min(Math.max(1, width - 2 * padding) / dx, Math.max(1, height - 2 * padding) / dy);
        float z = (float) Math.max(2, Math.min(21, Math.log(fit) / Math.log(2)));
        return new CameraPosition(bounds.getCenter(), z, current.tilt, current.bearing);
    }
}
