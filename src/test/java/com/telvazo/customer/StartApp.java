/*
 * Runs the app as a whole for looking at rather than asserting. Each loop round builds the
 * activity named by the last started intent, runs it for three seconds, saves a screenshot, then
 * lets time pass, grants any permissions asked for and takes the next started intent. An intent
 * with no component, which targets another app, is logged and dropped.
 */
package com.telvazo.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (mvn -B test -Pstart): the stand-in server, then the app from its launcher intent, hosted by
 * Robolectric. The main looper runs in real time, each activity the app starts is started in turn, a
 * screenshot of each screen goes to target/screens/. Ends after -Dstart.seconds (default 60).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent intent = ApplicationProvider.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage("com.telvazo.customer");
        // start.seconds is read in seconds, so -Dstart.seconds=30 gives a deadline 30,000 ms from
        // now.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 60) * 1000;
        int screen = 0;
        Activity activity = null;
        // The loop keeps going past the deadline while an intent is pending, so a chain of started
        // activities is followed to its end.
        while (intent != null || System.currentTimeMillis() < end) {
            if (intent != null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, intent).setup().get();
                System.out.println("[start] " + cls.getSimpleName());
                // Three seconds lets the screen load before the shot. The counter gives names like
                // 01-SplashScreenActivity.png.
                runFor(3000);
                shoot(activity, String.format("%02d-%s.png", ++screen, cls.getSimpleName()));
            }
            runFor(200);
            // Permissions are granted every round because the activity may ask at any time.
            if (activity != null) grantRequestedPermissions(activity);
            // getNextStartedActivity removes the intent from Robolectric's queue, so each intent
            // is built once.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("[start] outside the app: " + intent);
                intent = null;
            }
        }
    }

    /** Runs the main looper for ms of real time. */
    static void runFor(long ms) throws InterruptedException {
        long until = System.currentTimeMillis() + ms;
        // Alternates 20 ms of looper time with 20 ms of sleep, so posted work and the real clock
        // advance together.
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static void shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has width 0, and no bitmap can be made from it, so no shot is
        // taken.
        if (root.getWidth() == 0) return;
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
