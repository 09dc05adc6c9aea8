// Stand-in for kogitune's ExitFragmentTransition: plays a fragment transition backwards, then tells its listener.
package com.kogitune.activity_transition.fragment;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.View;

import androidx.fragment.app.Fragment;

public class ExitFragmentTransition {
    static final int DURATION = 300;

    public interface ExitListener {
        void onExit();
    }

    private final Fragment fragment;
    private final View to;
    private final int[] from;
    private TimeInterpolator interpolator;
    private Animator.AnimatorListener animatorListener;
    private ExitListener exitListener;

    ExitFragmentTransition(Fragment fragment, View to, int[] from) {
        this.fragment = fragment;
        this.to = to;
        this.from = from;
    }

    public ExitFragmentTransition exitListener(Animator.AnimatorListener listener) {
        animatorListener = listener;
        return this;
    }

    public ExitFragmentTransition interpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /** The listener is told when the exit animation ends; a click on closeView (may be null) exits too. */
    public void startExitListening(ExitListener listener, View closeView) {
        exitListener = listener;
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit();
                }
            });
        }
    }

    public void exit() {
        animate(false, interpolator, animatorListener, new Runnable() {
            @Override
            public void run() {
                if (exitListener != null) exitListener.onExit();
            }
        });
    }

    /** Fades the fragment's view and moves/scales the target view between the launcher's rect and its own place. */
    void animate(boolean enter, TimeInterpolator ip, Animator.AnimatorListener listener, Runnable end) {
        View root = fragment.getView();
        if (root == null) {
            if (end != null) end.run();
            return;
        }
        if (enter) root.setAlpha(0f);
        root.animate().alpha(enter ? 1f : 0f).setDuration(DURATION).setInterpolator(ip)
                .setListener(listener).withEndAction(end);
        if (to == null || from == null || to.getWidth() == 0 || to.getHeight() == 0) return;
        int[] loc = new int[2];
        to.getLocationOnScreen(loc);
        float tx = from[0] - loc[0];
        float ty = from[1] - loc[1];
        float sx = from[2] / (float) to.getWidth();
        float sy = from[3] / (float) to.getHeight();
        to.setPivotX(0);
        to.setPivotY(0);
        if (enter) {
            to.setTranslationX(tx);
            to.setTranslationY(ty);
            to.setScaleX(sx);
            to.setScaleY(sy);
        }
        to.animate().translationX(enter ? 0 : tx).translationY(enter ? 0 : ty)
                .scaleX(enter ? 1 : sx).scaleY(enter ? 1 : sy).setDuration(DURATION).setInterpolator(ip);
    }
}
