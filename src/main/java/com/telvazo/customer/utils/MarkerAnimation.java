package com.telvazo.customer.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.model.Marker;

/**
 * Turns the car marker to a new heading.
 */
public class MarkerAnimation {
    /**
     * True while a turn runs; a new turn is not started meanwhile.
     */
    public static boolean isMarkerRotating = false;

    /**
     * Turns the marker the short way round to toRotation (degrees) over 500 ms.
     */
    public static void rotateMarker(final Marker marker, final float toRotation) {
        if (marker == null || isMarkerRotating) return;
        isMarkerRotating = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final float startRotation = marker.getRotation();
        final float delta = ((toRotation - startRotation) % 360 + 540) % 360 - 180;
        handler.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / 500f);
                try {
                    marker.setRotation(startRotation + t * delta);
                } catch (Exception e) {
                    // the marker was removed
                    t = 1;
                }
                if (t < 1) {
                    handler.postDelayed(this, 16);
                } else {
                    isMarkerRotating = false;
                }
            }
        });
    }
}
