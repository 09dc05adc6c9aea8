/*
 * Checks the customer's ride lists, a ride's details and the notifications bell against rides made
 * through the API and moved through their states by the test server. Each test uses one signed-in
 * customer, with numbered pickups so each row can be told apart. request and completed move a
 * booking on through the driver's steps. Screens are reached through HomeActivity's own entry
 * points (the navigation listener, the toolbar button, real touch events on rows) and read from
 * whatever fragment sits in main_fragment; advance waits out the app's time limits on the uptime
 * clock.
 */
package com.telvazo.customer;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.fragments.HomeFragmentTranslation;
import com.telvazo.customer.fragments.NotificationsFragment;
import com.telvazo.customer.fragments.RideDetailFragment;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Map;

/** Ride history, ride details, notifications. */
public class RidesTest extends AppTest {

    @Test
    public void historyListsPastAndPrebookedRidesPageByPage() throws Exception {
        signIn(newPhone());
        // Pickups 0 to 18 are cancelled by the customer, 19 completes, 20 is cancelled by the
        // driver, 21 stays pending and 22 is booked for later: 22 past rides and one pre-booked.
        for (int i = 0; i < 19; i++) ApiClient.getWebApiService().CancelCustomerRide(token(), book(i, "now", 1.2834)).execute();
        completed(book(19, "now", 1.2834));
        server.driverCancel(request(book(20, "now", 1.2834)));
        request(book(21, "now", 1.45)); // no driver near: pending
        book(22, "later", 1.2834);
        HomeActivity home = home();
        menu(home, R.id.nav_my_rides);
        RecyclerView past = rides(home, 0), pre = rides(home, 1);
        idleUntil("both tabs", () -> pre.getChildCount() == 1 && past.getChildCount() > 3);
        // The first page holds 20 of the 22, newest first: 21 uncovered, 20 cancelled by the
        // driver, 19 completed with its status hidden, 18 cancelled by you.
        assertEquals(20, past.getAdapter().getItemCount());
        assertEquals("Pickup 21", text(past.getChildAt(0), R.id.tv_address));
        assertEquals("Uncovered", text(past.getChildAt(0), R.id.tv_status));
        assertEquals("Cancelled by driver", text(past.getChildAt(1), R.id.tv_status));
        assertEquals(View.GONE, past.getChildAt(2).findViewById(R.id.tv_status).getVisibility());
        assertEquals("Cancelled by you", text(past.getChildAt(3), R.id.tv_status));
        assertEquals("Pickup 22", text(pre.getChildAt(0), R.id.tv_address));
        // Scrolling to row 19, the last of the first page, must load the remaining two.
        past.smoothScrollToPosition(19);
        idleUntil("next page", () -> past.getAdapter().getItemCount() == 22 && past.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        past.smoothScrollToPosition(21);
        idleUntil("end", () -> ((LinearLayoutManager) past.getLayoutManager()).findLastCompletelyVisibleItemPosition() == 21);
        // After scrolling to row 21, the last row shown is the oldest booking.
        assertEquals("Pickup 0", text(past.getChildAt(past.getChildCount() - 1), R.id.tv_address));
        assertEquals(22, past.getAdapter().getItemCount());
    }

    @Test
    public void tappingARideShowsItsDetails() throws Exception {
        signIn(newPhone());
        JsonObject ride = server.ride(completed(book(1, "now", 1.2834))), dr = server.driver(ride.get("driver_id").getAsInt());
        // Start and end are 25 minutes apart, which the details are expected to show as "25 min".
        ride.addProperty("start_date", "2030-01-15T02:35:00.000Z");
        ride.addProperty("end_date", "2030-01-15T03:00:00.000Z");
        HomeActivity home = home();
        menu(home, R.id.nav_my_rides);
        idleUntil("rides", () -> rides(home, 0).getChildCount() > 0);
        // The pre-booked tab must show its empty text, since nothing was booked for later.
        idleUntil("no pre-booked rides", () -> tab(home, 1).findViewById(R.id.text_empty_result).getVisibility() == View.VISIBLE);
        tap(rides(home, 0), 0);
        View v = detail(home);
        assertEquals("Standard", text(v, R.id.tv_passenger_capacity));
        assertEquals(s(ride, "ride_km") + " KM", text(v, R.id.tv_distance));
        assertEquals("S$ " + s(ride, "ride_amount"), text(v, R.id.tv_fare));
        assertEquals("25 min", text(v, R.id.tv_time));
        // The expected booking date is formatted in the JVM's default zone.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(Date.from(Instant.parse("2030-01-15T02:30:00Z"))), text(v, R.id.tv_booking_date));
        assertEquals("Pickup 1", text(v, R.id.tv_pickup_address));
        assertEquals(s(dr, "first_name") + " " + s(dr, "last_name"), text(v, R.id.tv_driver_name));
        assertEquals(s(dr.getAsJsonObject("brand"), "name") + " " + s(dr.getAsJsonObject("model"), "name") + " - " + s(dr, "car_registration_number"),
                text(v, R.id.tv_make_model));
        assertEquals("Cash", text(v, R.id.tv_payment_mode));
        // A completed ride offers rating but no cancel.
        assertEquals(View.GONE, v.findViewById(R.id._relative_cancel).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id._relative_rating).getVisibility());
    }

    @Test
    public void bellShowsUnreadCountAndListOpensTheRide() throws Exception {
        signIn(newPhone());
        int id = completed(book(1, "now", 1.2834)); // accepted, arrived, started, completed
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        idleUntil("home", () -> current(home) instanceof HomeFragmentTranslation);
        idleUntil("badge", () -> find(home, R.id.tv_toolbar_right).getVisibility() == View.VISIBLE);
        // The four notifications give a badge of 4.
        assertEquals("4", text(current(home).getView(), R.id.tv_toolbar_right));
        home.findViewById(R.id.relative_toolbarright).performClick();
        // The toolbar button opens the notifications list, and the drawer must be locked closed
        // while it shows.
        idleUntil("list", () -> current(home) instanceof NotificationsFragment && ((RecyclerView) find(home, R.id.notificationsrecyclerview)).getChildCount() == 4);
        RecyclerView list = find(home, R.id.notificationsrecyclerview);
        // The newest entry, first in the list, is the completion notice with the ride's amount.
        assertEquals("Your ride is completed. Fare: " + s(server.ride(id), "ride_amount"), text(list.getChildAt(0), R.id.tv_title));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) home.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        tap(list, 0);
        assertEquals("Pickup 1", text(detail(home), R.id.tv_pickup_address));
        // Two back presses leave the details and then the list.
        home.onBackPressed();
        home.onBackPressed();
        advance(3000); // the count is asked at most every 3 s
        // Cycling the activity makes Home ask for the count again; with everything read, the badge
        // is hidden.
        c.pause().stop().restart().start().resume();
        advance(1000);
        assertEquals(View.GONE, find(home, R.id.tv_toolbar_right).getVisibility());
    }

    private static String token() {
        return SharedPreferenceManager.getInstance().getUserAccessToken();
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** Books a ride through the app's API as ConfirmBookingActivity sends it; returns its id. */
    private static String book(int n, String type, double lat) throws Exception {
        // Pickups are numbered and the drop-off is the same for every booking, which detail uses
        // to tell that the server's ride has loaded.
        Map<String, String> p = Map.of("pick_up_address", "Pickup " + n, "pick_up_latitude", "" + lat, "pick_up_longitude", "103.8607",
                "drop_off_address", "Orchard Road", "drop_off_latitude", "1.3048", "drop_off_longitude", "103.8318",
                "booking_date_time", "2030-01-15 02:30:00", "booking_type", type, "category_id", "1");
        String body = ApiClient.getWebApiService().ride(token(), p).execute().body().string();
        return s(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data"), "id");
    }

    /** The app asks the server for a driver. */
    private static int request(String id) throws Exception {
        // The response body is closed unread; only the request matters.
        ApiClient.getWebApiService().driverRideRequest(token(), id).execute().body().close();
        return Integer.parseInt(id);
    }

    private static int completed(String id) throws Exception {
        int ride = request(id);
        server.driverArrive(ride);
        server.driverStart(ride);
        server.driverComplete(ride);
        return ride;
    }

    private static void advance(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        // Returns once the uptime clock has moved strictly past now plus ms.
        idleUntil("time", () -> SystemClock.uptimeMillis() > end);
    }

    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil("home", () -> current(home) instanceof HomeFragmentTranslation);
        return home;
    }

    static Fragment current(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** The drawer item chosen as the NavigationView's listener gets it; returns the screen. */
    static View menu(HomeActivity home, int item) {
        // Calls the listener directly with the menu item, then waits until Home's own page has
        // been replaced.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
        idleUntil("drawer screen", () -> !(current(home) instanceof HomeFragmentTranslation));
        return current(home).getView();
    }

    private static View tab(HomeActivity home, int tab) {
        // The tabs are the child fragments of the current screen, in order.
        return current(home).getChildFragmentManager().getFragments().get(tab).getView();
    }

    private static RecyclerView rides(HomeActivity home, int tab) {
        return tab(home, tab).findViewById(R.id.myridesrecyclerview);
    }

    private static <T extends View> T find(HomeActivity home, int id) {
        return current(home).getView().findViewById(id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The ride detail screen once the server's ride shows. */
    private static View detail(HomeActivity home) {
        // Waits until the details fragment is current and shows the drop-off every book call uses.
        idleUntil("details", () -> current(home) instanceof RideDetailFragment && text(current(home).getView(), R.id.tv_dropoff_address).equals("Orchard Road"));
        return current(home).getView();
    }

    /** A finger taps a row. */
    private static void tap(RecyclerView list, int row) {
        View v = list.getChildAt(row);
        // The row's centre, in the list's coordinates.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 40 ms later, both dispatched to the list, make a tap that goes through
        // the list's own touch handling rather than a direct click.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }
}
