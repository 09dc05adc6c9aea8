// Stand-in for kogitune's FragmentTransitionLauncher: records where the transition starts and adds the fragment.
package com.kogitune.activity_transition.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentTransitionLauncher {
    static final String FROM = "kogitune_transition_from";
    private int[] from;
    private Fragment fragment;

    public static FragmentTransitionLauncher with(Context context) {
        return new FragmentTransitionLauncher();
    }

    /** Screen rect (x, y, width, height) of the view the details grow out of. */
    public FragmentTransitionLauncher from(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        from = new int[]{loc[0], loc[1], view.getWidth(), view.getHeight()};
        return this;
    }

    public FragmentTransitionLauncher prepare(Fragment fragment) {
        this.fragment = fragment;
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putIntArray(FROM, from);
        return this;
    }

    /** Adds the fragment on top of the container, on the back stack so that popping closes it. */
    public FragmentTransitionLauncher show(FragmentManager manager, int containerId) {
        manager.beginTransaction().add(containerId, fragment).addToBackStack(null).commit();
        return this;
    }
}
