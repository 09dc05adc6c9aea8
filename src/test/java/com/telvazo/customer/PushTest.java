/*
 * Drives the app's push handling end to end. Each test signs a customer in, books rides through
 * the real API client and hands data messages to MyFirebaseMessagingService. It then taps the
 * posted notification by relaunching HomeActivity with the notification's content intent. What
 * Home does next is read from the dialogs it shows and the activities it starts, using the helpers
 * at the bottom. The home field carries the live Home controller between taps, so each tap or
 * tracking check tears the previous instance down before another is built; the last test turns on
 * a forced update in the server's configuration and puts it back in a finally block.
 */
package com.telvazo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.telvazo.customer.activities.ChatActivity;
import com.telvazo.customer.activities.GetStartedActivity;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.activities.LoginActivity;
import com.telvazo.customer.activities.RequestingDriverActivity;
import com.telvazo.customer.activities.SplashScreenActivity;
import com.telvazo.customer.beans.RideDataBean;
import com.telvazo.customer.fragments.RideDetailFragment;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.DriverRideRequestApi;
import com.telvazo.customer.services.firebase.MyFirebaseMessagingService;
import com.telvazo.customer.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pushes (notification, tap, what Home does by type) and the forced update. */
public class PushTest extends AppTest {

    /**
     * The HomeActivity now running, or null; tap destroys it before building the next, and
     * assertTracking clears it once Home has handed over to the tracking screen.
     */
    private ActivityController<HomeActivity> home;

    @Test
    public void rideStatusPushesOpenTheOngoingRide() throws Exception {
        signIn(newPhone());
        int id = ride("Marina Bay Sands", false);
        // The ride travels as JSON holding only its id; the next lines check which channel the
        // notification uses and that the channel's sound is the app's raw notification resource.
        Notification n = push("RIDE_ACCEPTED", "Driver accepted", "{\"id\":" + id + "}");
        assertEquals("sixapptnccustomernotification_channel_02", n.getChannelId());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("android.resource://com.telvazo.customer/" + R.raw.notification, nm.getNotificationChannel(n.getChannelId()).getSound().toString());
        tap(n);
        // RIDE_ACCEPTED first shows the push title in an alert, and the tracking screen is only
        // looked for after that alert's OK.
        idleUntil("alert", () -> dialogText().equals("Driver accepted"));
        ok();
        assertTracking(id);
        server.driverArrive(id);
        n = push("DRIVER_ARRIVED", "", "{\"id\":" + id + "}");
        // With an empty title, the notification text is expected to come from the app's own string
        // for a waiting driver.
        assertEquals(str(R.string.driver_is_waiting_on_pick_point), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        tap(n);
        assertTracking(id);
        server.driverStart(id);
        tap(push("RIDE_STARTED", "Your ride has started", "{\"id\":" + id + "}"));
        assertTracking(id);
        // The static ride held by RequestingDriverActivity should carry the status the server
        // reports once the driver has started.
        assertEquals("started", RequestingDriverActivity.rideDataBean.getStatus());
    }

    @Test
    public void alertPushesThenShowRideDetails() throws Exception {
        signIn(newPhone());
        int later = ride("Gardens by the Bay", true);
        // Home is opened directly here, not from a notification, so the next push arrives while it
        // is running; the fragment tagged "1" is awaited so the alert has a ready screen.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        idleUntil("home", () -> home.get().getSupportFragmentManager().findFragmentByTag("1") != null);
        // This push is not tapped: the running Home reacts on its own, showing the title as an
        // alert and then the ride's details.
        push("PRE_RIDE_DRIVER_ACCEPTED", "Your pre-booking is accepted", "{\"id\":" + later + "}");
        idleUntil("alert", () -> dialogText().equals("Your pre-booking is accepted"));
        ok();
        assertDetails("Gardens by the Bay");
        int id = ride("Marina Bay Sands", false);
        server.driverArrive(id);
        server.driverStart(id);
        // RIDE_COMPLETED carries the whole ride as driverComplete returns it, not just an id; tap
        // replaces the running Home, so assertDetails reads the new instance.
        tap(push("RIDE_COMPLETED", "Ride completed", server.driverComplete(id).toString()));
        idleUntil("alert", () -> dialogText().equals(str(R.string.your_journey_completed_share_message)));
        ok();
        assertDetails("Marina Bay Sands");
        int cancelled = ride("Raffles Place", false);
        server.driverCancel(cancelled);
        // A driver cancellation with an empty title shows the app's own cancellation message
        // instead.
        tap(push("RIDE_CANCEL_CUSTOMER", "", "{\"id\":" + cancelled + "}"));
        idleUntil("alert", () -> dialogText().equals(str(R.string.driver_canceled_notification_message)));
        ok();
        assertDetails("Raffles Place");
    }

    @Test
    public void chatPushOpensChatAndBroadcastShowsAlert() throws Exception {
        signIn(newPhone());
        int id = ride("Marina Bay Sands", false);
        Object chat = server.driverMessage(id, "I am at the lobby");
        Notification n = push("CHAT_MESSAGE_TO_CUSTOMER", "I am at the lobby", "{\"id\":" + id + ",\"chat\":" + chat + "}");
        // The notification's number is expected to equal the ride id.
        assertEquals(id, n.number);
        tap(n);
        assertEquals(String.valueOf(id), ((RideDataBean) started(ChatActivity.class).getSerializableExtra("customer_data")).getId());
        // Broadcasts carry their text under "message" (see push); it shows as the notification's
        // sub text and, after a tap, in an alert.
        n = push("BROADCAST_MESSAGE", "News", "{\"message\":\"Fares are lower this weekend\"}");
        assertEquals("Fares are lower this weekend", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        tap(n);
        idleUntil("alert", () -> dialogText().equals("Fares are lower this weekend"));
    }

    @Test
    public void customEventEndsSessionAndAloneActsSignedOut() {
        signIn(newPhone());
        // With no ride JSON, push leaves the key out of the data entirely.
        tap(push("CUSTOM_EVENT_TO_CUSTOMER", "Your account was changed", null));
        // The account is already signed out once the message is handled, before the alert is
        // confirmed.
        assertFalse(SharedPreferenceManager.getInstance().isAnyUserLoggedIn());
        idleUntil("alert", () -> dialogText().equals("Your account was changed"));
        ok();
        started(GetStartedActivity.class);
        // Signed out, a ride push posts nothing, so push returns null, while a plain CUSTOM_EVENT
        // still posts its title as the text.
        assertEquals(null, push("RIDE_ACCEPTED", "Driver accepted", "{\"id\":1}"));
        assertEquals("Hello", push("CUSTOM_EVENT", "Hello", null).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newerBuildOrForceUpdate403OpensStore() {
        // The server advertises a newer build and sets the update flag; finally restores 1.2.1 and
        // 0 even when an assertion fails.
        server.config("rider_build_android", "1.2.2");
        server.config("rider_update_android", "1");
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // Permissions the splash screen asks for are granted so it can go on to show the
            // update dialog.
            grantRequestedPermissions(splash);
            idleUntil("update", () -> dialogText().startsWith("Version 1.2.2 is available"));
            assertEquals("Version Update", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_header)).getText().toString());
            ok();
            assertStore(splash);
            // A second route to the forced update: requesting a code from the login screen is
            // expected to show the update message and lead to the same store link.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.et_phonenumber)).setText("2015550123");
            login.findViewById(R.id.linear_request_code).performClick();
            idleUntil("update", () -> dialogText().equals(str(R.string.update_build_version_message)));
            ok();
            assertStore(login);
        } finally {
            server.config("rider_build_android", "1.2.1");
            server.config("rider_update_android", "0");
        }
    }

    /** Hands a data message to the service as Firebase would; returns the notification it posts, or null. */
    private static Notification push(String type, String title, String ride) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cancelled first, so anything found afterwards was posted by
        // this message.
        nm.cancelAll();
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("title", title);
        // Broadcast types take their text under "message", all others the ride JSON under "ride";
        // a null ride leaves the key out.
        if (ride != null) data.put(type.startsWith("BROAD") ? "message" : "ride", ride);
        // A new service instance handles each message, so no state carries over inside the service
        // object between pushes.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Only the first notification is returned; null means the message posted nothing, as for
        // ride pushes when signed out.
        return all.isEmpty() ? null : all.get(0);
    }

    /** Taps the notification: the system starts what its content intent holds (HomeActivity). */
    private void tap(Notification n) {
        // The saved intent is the one the PendingIntent would launch, and it must target
        // HomeActivity.
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
        // The previous Home goes through pause, stop and destroy before the new one starts, so
        // only one instance reacts to the intent.
        if (home != null) home.pause().stop().destroy();
        home = Robolectric.buildActivity(HomeActivity.class, i).setup();
    }

    /** A ride booked through the app's API and given a driver (pre-accepted when booked for later). */
    private static int ride(String pickup, boolean later) throws Exception {
        String token = SharedPreferenceManager.getInstance().getUserAccessToken();
        Map<String, String> p = Map.of("pick_up_address", pickup, "pick_up_latitude", "1.2834", "pick_up_longitude", "103.8607",
                "drop_off_address", "Raffles Place", "drop_off_latitude", "1.2840", "drop_off_longitude", "103.8514",
                "booking_date_time", "2030-01-01 10:00:00", "booking_type", later ? "later" : "now", "category_id", "1");
        // The booking response's data.id is the ride id as a string; it is parsed to an int on
        // return.
        String id = new JSONObject(ApiClient.getWebApiService().ride(token, p).execute().body().string()).getJSONObject("data").getString("id");
        // A one-slot array lets the listener, whose callbacks run later on the looper, hand its
        // result back to this method.
        Object[] done = new Object[1];
        // Asks for a driver as the app does; success and either failure all fill the slot, so the
        // wait below always ends once any callback runs.
        new DriverRideRequestApi().callDriverRideRequestApi(token, id, new ApiResponseListener() {
            public void onSuccess(Object o) { done[0] = o; }
            public void onFaillure(String m) { done[0] = m; }
            public void onFaillure403(String m) { done[0] = m; }
        });
        idleUntil("driver", () -> done[0] != null);
        // On failure the message string becomes the assertion text, so a refused request shows
        // why.
        assertTrue(String.valueOf(done[0]), done[0] instanceof RideDataBean);
        return Integer.parseInt(id);
    }

    private void assertTracking(int id) {
        // Waits for Home to start the tracking screen; Home is then torn down and forgotten so the
        // next tap does not destroy it a second time.
        started(RequestingDriverActivity.class);
        home.pause().stop().destroy();
        home = null;
        assertEquals(String.valueOf(id), RequestingDriverActivity.rideDataBean.getId());
    }

    private void assertDetails(String pickup) {
        idleUntil("details", () -> {
            // Tag "6" is the one RideTest uses when it places a RideDetailFragment through
            // changeFragmentFromMenu.
            RideDetailFragment f = (RideDetailFragment) home.get().getSupportFragmentManager().findFragmentByTag("6");
            // A missing fragment, view or pickup field keeps the wait going instead of throwing.
            View v = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.tv_pickup_address);
            return v != null && ((TextView) v).getText().toString().equals(pickup);
        });
    }

    private static void assertStore(Activity a) {
        // The next activity started must be the store page for this package, and the screen that
        // opened it must be finishing.
        assertEquals("market://details?id=com.telvazo.customer", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }

    /** Waits for the app to start an activity of the class; returns its intent (the activity is not started). */
    private static Intent started(Class<?> cls) {
        // Started intents are drained one at a time; any that do not target cls are dropped, so a
        // later call cannot see them.
        Intent[] found = new Intent[1];
        idleUntil(cls.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    private static String str(int id) {
        return ResourceUtils.getString(id);
    }

    private static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog is showing, so a wait on its text simply keeps polling.
        View v = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_message);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private static void ok() {
        // Assumes a dialog has been shown and clicks its OK view.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
    }
}
