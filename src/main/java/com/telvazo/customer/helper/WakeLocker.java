/*
 * Tracks one screen-waking wake lock in a static field. acquireFullWake releases any lock still
 * held, creates a fresh full wake lock that also turns the screen on, and acquires it with no
 * timeout. releaseFullWake releases it and clears the field.
 */
package com.telvazo.customer.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLocker {
    private static PowerManager.WakeLock fullWakeLock = null;

    @SuppressLint("InvalidWakeLockTag")
    public static void acquireFullWake(Context context) {
        try {
            // Releasing before the field is overwritten keeps the earlier lock from staying held
            // with no reference left to release it.
            if (fullWakeLock != null && fullWakeLock.isHeld()) {
                fullWakeLock.release();
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            fullWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "FullWakeLock");
            // No timeout is passed, so the lock stays held until releaseFullWake runs.
            fullWakeLock.acquire();
            Log.i("WakeLocker", "acquireFullWake");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void releaseFullWake() {
        try {
            if (fullWakeLock != null && fullWakeLock.isHeld()) {
                fullWakeLock.release();
            }
            fullWakeLock = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("WakeLocker", "releaseFullWake");
    }
}
