package com.telvazo.customer.helper;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

/**
 * Turns the map fragment's touch reports and the map's camera events into four callbacks, run on
 * the UI thread: touched / released (finger down / up), unsettled (the camera starts moving, for
 * any reason) and settled (the camera has stopped and no finger is on the map).
 */
public abstract class MapStateListener {
    private final Activity activity;
    private boolean touched;
    private boolean moving;
    private boolean settlePending;

    public MapStateListener(GoogleMap map, TouchableMapFragment fragment, Activity activity) {
        this.activity = activity;
        fragment.setTouchListener(new TouchableMapFragment.TouchListener() {
            @Override
            public void onTouchDown() {
                touched = true;
                run(TOUCHED);
            }

            @Override
            public void onTouchUp() {
                touched = false;
                run(RELEASED);
                if (settlePending) {
                    settlePending = false;
                    run(SETTLED);
                }
            }
        });
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                settlePending = false;
                if (!moving) {
                    moving = true;
                    run(UNSETTLED);
                }
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                moving = false;
                if (touched) settlePending = true;
                else run(SETTLED);
            }
        });
    }

    private static final int TOUCHED = 0, RELEASED = 1, UNSETTLED = 2, SETTLED = 3;

    private void run(final int state) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case TOUCHED: onMapTouched(); break;
                    case RELEASED: onMapReleased(); break;
                    case UNSETTLED: onMapUnsettled(); break;
                    default: onMapSettled();
                }
            }
        });
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
