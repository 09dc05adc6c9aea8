// Stand-in for kogitune's FragmentTransition: plays the enter animation of a fragment opened by FragmentTransitionLauncher.
package com.kogitune.activity_transition.fragment;

import android.animation.TimeInterpolator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

public class FragmentTransition {
    private final Fragment fragment;
    private TimeInterpolator interpolator;
    private View to;

    private FragmentTransition(Fragment fragment) {
        this.fragment = fragment;
    }

    public static FragmentTransition with(Fragment fragment) {
        return new FragmentTransition(fragment);
    }

    public FragmentTransition interpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /** The view in the fragment that grows out of the launcher's view. */
    public FragmentTransition to(View view) {
        to = view;
        return this;
    }

    /** Animates in once laid out, unless the fragment is being restored. */
    public ExitFragmentTransition start(Bundle savedInstanceState) {
        Bundle args = fragment.getArguments();
        final ExitFragmentTransition exit = new ExitFragmentTransition(fragment, to,
                args == null ? null : args.getIntArray(FragmentTransitionLauncher.FROM));
        final View root = fragment.getView();
        if (savedInstanceState == null && root != null) {
            root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    root.getViewTreeObserver().removeOnPreDrawListener(this);
                    exit.animate(true, interpolator, null, null);
                    return true;
                }
            });
        }
        return exit;
    }
}
