package com.telvazo.customer.helper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose view reports the finger going down and up (used by MapStateListener).
 */
public class TouchableMapFragment extends SupportMapFragment {

    public interface TouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    private TouchListener touchListener;

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        if (mapView != null) wrapper.addView(mapView);
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {
        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (touchListener != null) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) touchListener.onTouchDown();
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) touchListener.onTouchUp();
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
