/*
 * Covers the home screen of the customer app under Robolectric: resuming an ongoing ride from the
 * splash, setting pickup by dragging the map, setting drop-off by search, the service-area block,
 * nearby car markers, category cards and the booking request, the drawer header and the turned-off
 * location prompt. Most tests get a HomeActivity from home(), which also keeps it in the static
 * field last so the @After method can cancel the home fragment's driver timer. Map helpers wait
 * for the GoogleMap, convert coordinates to screen points and feed touch events. Pickup and
 * drop-off points are read from static fields on HomeFragmentTranslation, where zero means not yet
 * set.
 */
package com.telvazo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.telvazo.customer.activities.ConfirmBookingActivity;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.activities.RequestingDriverActivity;
import com.telvazo.customer.activities.SplashScreenActivity;
import com.telvazo.customer.beans.UserInfo;
import com.telvazo.customer.fragments.HomeFragmentTranslation;
import com.telvazo.customer.fragments.MyAddressesFragment;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.presenter.WebApiService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home screen: an ongoing ride resumed, pickup and drop-off, service area, nearby cars, categories, the drawer header and location turned off. */
public class HomeTest extends AppTest {

    private static HomeActivity last;

    @After
    public void stopDriverTimer() {
        // Cancels the home fragment's repeating driver update so it does not keep running into the
        // next test.
        if (last != null && last.homeFragment != null) last.homeFragment.cancelUpdateDriverTimer();
        last = null;
    }

    /** A signed-in customer at Marina Bay Sands opens the home screen as the splash does. */
    private static HomeActivity home() {
        // An empty saved token means no one is signed in; only then is a new customer created, so
        // a test can sign in its own customer first.
        if (SharedPreferenceManager.getInstance().getUserAccessToken().isEmpty()) signIn(newPhone());
        // The device location is seeded before the activity is built, so the first pickup lookup
        // uses it.
        SharedPreferenceManager.getInstance().updateUserDeviceLatLong(1.2834, 103.8607);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil("home fragment", () -> a.homeFragment != null && a.homeFragment.getView() != null);
        grantRequestedPermissions(a);
        // Stores the activity for the @After cleanup while returning it.
        return last = a;
    }

    private static String text(HomeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(HomeActivity a) {
        // The async callback can only write into a final holder, so a one-element array carries
        // the map out.
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) a.homeFragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        idleUntil("map", () -> m[0] != null);
        return m[0];
    }

    /** Drags the map with a finger until the point is at its centre. */
    private static void drag(HomeActivity a, double lat, double lng) {
        View v = a.homeFragment.getChildFragmentManager().findFragmentById(R.id.map).getView();
        Point p = map(a).getProjection().toScreenLocation(new LatLng(lat, lng));
        // Moving the finger from the centre to the centre's mirror of p shifts the map by (centre
        // - p), which brings p to the centre. Example: centre x 540 and p.x 600 give tx 480; the
        // map moves 60 px left and the point lands on 540.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, tx = 2 * x - p.x, ty = 2 * y - p.y;
        // All three events share one timestamp, so the gesture is a drag with no fling speed.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, tx, ty, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, tx, ty, 0));
    }

    /** Switches to the drop-off side, searches the text and picks the first place found. */
    private static ListView pickDrop(HomeActivity a, String search) {
        // The first click switches the panel to the drop-off side; the second opens the search
        // dialog.
        a.findViewById(R.id.textView_drop_address_below).performClick();
        a.findViewById(R.id.et_drop_up_location).performClick();
        DialogFragment[] d = new DialogFragment[1];
        // The dialog is found by its tag and must also have a view before its search field can be
        // used.
        idleUntil("search", () -> (d[0] = (DialogFragment) a.homeFragment.getChildFragmentManager().findFragmentByTag("fragmentdialog")) != null && d[0].getView() != null);
        ((EditText) d[0].getView().findViewById(R.id.et_address_search)).setText(search);
        ListView list = d[0].getView().findViewById(R.id.listViewSearch);
        idleUntil("places", () -> list.getAdapter().getCount() > 0);
        // Picks the first result; the fragment resolves it and sets the static drop-off latitude.
        list.performItemClick(null, 0, 0);
        idleUntil("drop-off", () -> HomeFragmentTranslation.dropoffLatitude != 0);
        return list;
    }

    private static Intent started(Class<?> cls) {
        Intent[] i = new Intent[1];
        // Each poll takes one started intent off the queue, so intents for other activities are
        // discarded until one for cls appears.
        idleUntil(cls.getSimpleName(), () -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && i[0].getComponent().getClassName().equals(cls.getName()));
        return i[0];
    }

    /**
     * A ride booked and requested before launch must make the splash route to the
     * requesting-driver screen and save that ride as the tracked one.
     */
    @Test
    public void ongoingRideOpensTrackingOnStart() throws Exception {
        signIn(newPhone());
        WebApiService api = ApiClient.getWebApiService();
        String token = SharedPreferenceManager.getInstance().getUserAccessToken();
        Map<String, String> b = new HashMap<>();
        String[] kv = {"pick_up_latitude", "1.2834", "pick_up_longitude", "103.8607", "drop_off_latitude", "1.304", "drop_off_longitude",
                "103.8318", "pick_up_address", "10 Bayfront Avenue", "booking_date_time", "2030-01-01 10:00:00", "category_id", "1", "booking_type", "now"};
        for (int i = 0; i < kv.length; i += 2) b.put(kv[i], kv[i + 1]);
        String id = new JSONObject(api.ride(token, b).execute().body().string()).getJSONObject("data").getString("id");
        api.driverRideRequest(token, id).execute();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        grantRequestedPermissions(splash);
        last = nextActivity(HomeActivity.class);
        // Waits until the requesting-driver screen is started.
        started(RequestingDriverActivity.class);
        assertEquals(id, SharedPreferenceManager.getInstance().getTrackingRideId());
    }

    /**
     * Pickup is moved by dragging, drop-off is set by search, and a drag landing outside the
     * service area shows the restriction overlay.
     */
    @Test
    public void pickupFromMapDropOffFromSearchAndServiceArea() {
        HomeActivity a = home();
        idleUntil("pickup address", () -> text(a, R.id.et_pickuplocation).equals("10 Bayfront Avenue, Singapore 018956"));
        // Drags the map centre to a point outside the service area, which must show the overlay
        // and still resolve the street address.
        drag(a, 1.4620, 103.7640);
        idleUntil("service-area overlay", () -> a.findViewById(R.id.relativeLocationRestrict).getVisibility() == View.VISIBLE);
        assertEquals("106-108 Jalan Wong Ah Fook, 80000 Johor Bahru", text(a, R.id.et_pickuplocation));
        a.findViewById(R.id._relative_request_taxi).performClick();
        // Because the restriction blocks the request first, the missing drop-off produces no
        // toast.
        assertNull(ShadowToast.getTextOfLatestToast()); // blocked before the drop-off check
        ListView list = pickDrop(a, "orchard");
        assertEquals("ION Orchard", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.loc_name)).getText().toString());
        assertEquals("ION Orchard, 2 Orchard Turn, Singapore 238801", text(a, R.id.et_drop_up_location));
        // The picked place's latitude is stored exactly as the server returned it.
        assertEquals(1.3040, HomeFragmentTranslation.dropoffLatitude, 1e-9);
        // On the drop-off side, the centre pin stays visible so the map can move the drop-off.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_pin).getVisibility());

        // the pickup side is opened while a dragged drop-off is still being looked up: the point stays the drop-off
        long settled = System.currentTimeMillis() + 4100;
        // Waits on real clock time for the picked place to settle before the next drag.
        idleUntil("the picked place to settle", () -> System.currentTimeMillis() > settled);
        drag(a, 1.2949, 103.8545);
        // The private lookup flag is read by reflection so the pickup side is opened while the
        // lookup is still running.
        idleUntil("lookup", () -> ReflectionHelpers.getField(a.homeFragment, "isAddressRefresshing"));
        a.findViewById(R.id.textView_drop_address_above).performClick();
        idleUntil("looked up", () -> !(boolean) ReflectionHelpers.getField(a.homeFragment, "isAddressRefresshing"));
        // The looser tolerance allows for the drag landing a little away from the exact point.
        assertEquals(1.4620, HomeFragmentTranslation.pickupLatitude, 1e-3);
        assertEquals(1.2949, HomeFragmentTranslation.dropoffLatitude, 1e-3);
    }

    /**
     * Leaving home for another drawer page and coming back must not reset the dragged pickup to
     * the device location.
     */
    @Test
    public void pickupStaysWhenHomeIsOpenedAgain() {
        HomeActivity a = home();
        idleUntil("pickup address", () -> text(a, R.id.et_pickuplocation).equals("10 Bayfront Avenue, Singapore 018956"));
        String johor = "106-108 Jalan Wong Ah Fook, 80000 Johor Bahru";
        drag(a, 1.4620, 103.7640);
        idleUntil("dragged pickup", () -> text(a, R.id.et_pickuplocation).equals(johor));
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_my_favourites, 0);
        idleUntil("addresses", () -> a.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof MyAddressesFragment);
        menu.performIdentifierAction(R.id.nav_home, 0);
        // The recreated map may fire its own camera events, so two seconds of real time pass
        // before the pickup is checked.
        long settled = System.currentTimeMillis() + 2000;
        idleUntil("the new map to settle", () -> System.currentTimeMillis() > settled);
        assertEquals(johor, text(a, R.id.et_pickuplocation));
        assertEquals(1.4620, HomeFragmentTranslation.pickupLatitude, 1e-3);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nearbyDriversShowAsCarsAndRefresh() throws Exception {
        // The near_by_driver config is set to "1" for this test only; the finally block puts back
        // "10" for the tests that follow.
        server.config("near_by_driver", "1");
        try {
            HomeActivity a = home();
            // The marker list is read by reflection from the map's private markers field, because
            // the map offers no way to list its markers.
            Field f = GoogleMap.class.getDeclaredField("markers");
            f.setAccessible(true);
            List<Marker> cars = (List<Marker>) f.get(map(a));
            // The list is polled live, so it shows markers added by later refreshes.
            idleUntil("three cars", () -> cars.size() == 3);
            // One marker must sit at a given driver's position with its rotation taken from that
            // driver's heading.
            assertTrue(cars.stream().anyMatch(m -> m.getPosition().equals(new LatLng(1.2850, 103.8590)) && m.getRotation() == 45));
            server.driver(1).addProperty("latitude", 1.2840);
            server.driver(1).addProperty("heading", 90);
            // Changes made directly on the server must appear after a later refresh, without any
            // user action.
            idleUntil("car moved", () -> cars.stream().anyMatch(m -> m.getPosition().latitude == 1.2840 && m.getRotation() == 90));
        } finally {
            server.config("near_by_driver", "10");
        }
    }

    /**
     * Categories load into cards, a tapped card shows its fare, and a request with a drop-off set
     * starts booking confirmation with the chosen category.
     */
    @Test
    public void categoriesFareCardAndRequest() {
        HomeActivity a = home();
        idleUntil("pickup address", () -> HomeFragmentTranslation.pickupLatitude != 0);
        RecyclerView cars = a.findViewById(R.id.bottom_slide_recyclerview);
        // Three laid-out children means the three categories returned by the server are bound.
        idleUntil("categories", () -> cars.getChildCount() == 3);
        assertEquals("Confirm STANDARD", text(a, R.id.tv_request_confirm));
        // Tapping the already selected first card opens its fare card.
        cars.getChildAt(0).findViewById(R.id.linear_car).performClick();
        idleUntil("fare card", () -> a.findViewById(R.id.tv_min_fare) != null);
        assertEquals("Standard", text(a, R.id.tv_car_name));
        assertEquals("4 People", text(a, R.id.tv_capacity));
        assertEquals("S$ 6.0", text(a, R.id.tv_min_fare));
        // Selecting the second card changes the confirm label without opening its fare card.
        cars.getChildAt(1).findViewById(R.id.linear_car).performClick();
        assertEquals("Confirm PREMIUM", text(a, R.id.tv_request_confirm));
        View request = a.findViewById(R.id._relative_request_taxi);
        request.performClick();
        // With no drop-off yet, the request stops with this toast.
        assertEquals(a.getString(R.string.error_dropoff_point), ShadowToast.getTextOfLatestToast());
        pickDrop(a, "raffles");
        request.performClick();
        // Uses started() because other activities may be recorded before the confirmation screen.
        Intent i = started(ConfirmBookingActivity.class);
        assertEquals("10 Bayfront Avenue, Singapore 018956", i.getStringExtra("pickupAddrerss"));
        assertEquals("Raffles Hotel, 1 Beach Road, Singapore 189673", i.getStringExtra("dropoffAddress"));
        assertEquals(1.2949, i.getDoubleExtra("dropLatitude", 0), 1e-9);
        // The second card (index 1) is the premium category, which has id "2".
        assertEquals("2", i.getStringExtra("category_id"));
        assertEquals("SG", i.getStringExtra("dropoffCountryCode"));
    }

    @Test
    public void drawerHeaderShowsProfile() throws Exception {
        String phone = newPhone();
        // signIn returns the saved profile, which is edited below so the drawer shows a local
        // photo.
        UserInfo info = signIn(phone);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small real PNG makes the header load the image and wrap it in a rounded drawable.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        info.setPhoto(photo.getPath());
        SharedPreferenceManager.getInstance().saveUserInfo(info);
        WebApiService api = ApiClient.getWebApiService();
        String token = SharedPreferenceManager.getInstance().getUserAccessToken();
        // Map.of is copied into a HashMap so the body is a mutable map.
        Map<String, String> b = new HashMap<>(Map.of("pick_up_latitude", "1.2834", "pick_up_longitude", "103.8607", "drop_off_latitude", "1.2816",
                "drop_off_longitude", "103.8636", "pick_up_address", "10 Bayfront Avenue", "booking_date_time", "2030-01-01 10:00:00", "category_id", "1",
                "booking_type", "now"));
        // The header shows the mean rounded to one decimal, so 4.67 is shown as 4.7.
        for (int stars : new int[]{5, 5, 4}) { // the driver of each completed ride rates the customer: the mean is 4.67
            int id = new JSONObject(api.ride(token, b).execute().body().string()).getJSONObject("data").getInt("id");
            // The body is closed because only the request's side effect is needed.
            api.driverRideRequest(token, "" + id).execute().body().close();
            server.driverArrive(id);
            server.driverStart(id);
            server.driverComplete(id);
            server.driverRate(id, stars);
        }
        HomeActivity a = home();
        assertEquals("Ann Tan", text(a, R.id.tv_name));
        assertEquals("+65" + phone, text(a, R.id.tv_descripption));
        // The rating arrives later than the name and phone, which are read at once from the saved
        // profile.
        idleUntil("rating", () -> text(a, R.id.tv_avg_rating).equals("4.7"));
        idleUntil("photo", () -> ((ImageView) a.findViewById(R.id.imageView)).getDrawable() instanceof RoundedBitmapDrawable);
    }

    /**
     * With both location providers off, the home screen must ask to enable location and open the
     * location settings.
     */
    @Test
    public void gpsOffAsksToTurnItOn() {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Both GPS and network providers are turned off, so no location source is left.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomeActivity a = home();
        // Other dialogs may be shown too, so the first one with a message view is taken.
        Dialog d = ShadowDialog.getShownDialogs().stream().filter(x -> x.findViewById(R.id.tv_message) != null).findFirst().get();
        assertEquals(a.getString(R.string.gps_enable_message), ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
        d.findViewById(R.id.tv_ok).performClick();
        // The settings screen is opened for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }
}
