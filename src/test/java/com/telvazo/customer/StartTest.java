/*
 * Covers the launch path: the application class, the splash screen's content, and where the splash
 * routes once its permissions are granted, for a new user and for a signed-in one.
 */
package com.telvazo.customer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telvazo.customer.activities.GetStartedActivity;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher starts the splash, which loads the configuration and routes on. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsSplashThenGetStarted() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TaxiappApplication);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildCount() > 0);
        // Permissions are granted before the next activity is expected.
        grantRequestedPermissions(splash);
        assertNotNull(nextActivity(GetStartedActivity.class));
        // The splash's configuration load must have set the socket URL by now.
        assertNotNull(TaxiappApplication.getInstance().getSocketUrl());
    }

    @Test
    public void signedInCustomerGoesHome() {
        signIn(newPhone());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        grantRequestedPermissions(splash);
        assertNotNull(nextActivity(HomeActivity.class));
    }
}
