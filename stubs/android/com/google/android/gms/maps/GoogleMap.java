// Stand-in for Google Maps' GoogleMap (the real map needs Google Play services): keeps camera and markers, fires camera events.
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera moves (moveCamera, animateCamera, a drag on the view) change the camera at once and call
 * onCameraMoveStarted and onCameraMove then; onCameraIdle (and a CancelableCallback's onFinish)
 * follow in a main-looper post, unless a newer move started first (which cancels the callback).
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (view != null) view.invalidate();
        }
    };
    private MapView view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int moveId;
    private CancelableCallback pendingCallback;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;

    GoogleMap() {
    }

    View createView(Context context) {
        view = new MapView(context);
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** There is one flat look here, whatever the type. */
    public void setMapType(int type) {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** For the view's current size (the screen's before it is laid out). */
    public Projection getProjection() {
        Resources res = view != null ? view.getResources() : Resources.getSystem();
        boolean laidOut = view != null && view.getWidth() > 0 && view.getHeight() > 0;
        return new Projection(camera, laidOut ? view.getWidth() : res.getDisplayMetrics().widthPixels,
                laidOut ? view.getHeight() : res.getDisplayMetrics().heightPixels, res.getDisplayMetrics().density);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public void clear() {
        markers.clear();
        redraw.run();
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** No animation here: the camera jumps, whatever the duration. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // Duration is neither checked nor used here, while Google Maps throws
        // IllegalArgumentException for a duration that is not positive.
        int id = startMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        pendingCallback = callback;
        setCamera(update.apply(camera, view != null ? view.getResources().getDisplayMetrics().density
                : Resources.getSystem().getDisplayMetrics().density));
        idleLater(id);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The my-location layer is never on here (nor is it turned on by the app), so this is never called. */
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    private int startMove(int reason) {
        moveId++;
        CancelableCallback cancelled = pendingCallback;
        pendingCallback = null;
        if (cancelled != null) cancelled.onCancel();
        if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(reason);
        return moveId;
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        if (moveListener != null) moveListener.onCameraMove();
        redraw.run();
    }

    private void idleLater(final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (id != moveId) return;
                CancelableCallback finished = pendingCallback;
                pendingCallback = null;
                if (idleListener != null) idleListener.onCameraIdle();
                if (finished != null) finished.onFinish();
            }
        });
    }

    /** A flat background with the visible markers as dots; a drag pans the camera, a tap is a map click. */
    private class MapView extends View {
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dotRadius = 6 * getResources().getDisplayMetrics().density;
        private float downX, downY, lastX, lastY;
        private boolean dragging;
        private int dragId;

        MapView(Context context) {
            super(context);
            setBackgroundColor(0xFFE8E4D8);
            dotPaint.setColor(Color.rgb(0x30, 0x60, 0xC0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Projection projection = getProjection();
            for (Marker marker : markers) {
                if (!marker.isVisible()) continue;
                Point p = projection.toScreenLocation(marker.getPosition());
                canvas.drawCircle(p.x, p.y, dotRadius, dotPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Only one-finger pans and taps are handled, whatever UiSettings holds. The
            // pinch-zoom, rotate and tilt gestures of Google Maps do nothing here.
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = e.getX();
                    downY = lastY = e.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        dragging = true;
                        dragId = startMove(OnCameraMoveStartedListener.REASON_GESTURE);
                    }
                    if (dragging) {
                        LatLng target = getProjection().at(getWidth() / 2.0 + lastX - e.getX(), getHeight() / 2.0 + lastY - e.getY());
                        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
                        lastX = e.getX();
                        lastY = e.getY();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) idleLater(dragId);
                    else if (e.getActionMasked() == MotionEvent.ACTION_UP && mapClickListener != null) {
                        mapClickListener.onMapClick(getProjection().at(e.getX(), e.getY()));
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
