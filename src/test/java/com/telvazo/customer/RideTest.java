/*
 * Plays a ride from the customer's side once it is booked. The customer books through the API, the
 * tracking screen is built from a static ride bean, and the driver's side is driven by the test
 * server's driver calls while the screen is polled. Helpers read texts from activities, views and
 * the latest dialog, returning "" when something is absent, so idleUntil keeps waiting rather than
 * throwing. Pushes go to the messaging service directly through a wrapped context, and ride
 * details are opened by placing a RideDetailFragment on a fresh Home. Each booking signs in a new
 * customer, so rides in one test never share an account.
 */
package com.telvazo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.telvazo.customer.activities.ChatActivity;
import com.telvazo.customer.activities.FareBreakDetailActivity;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.activities.RequestingDriverActivity;
import com.telvazo.customer.beans.RideDataBean;
import com.telvazo.customer.fragments.HomeFragmentTranslation;
import com.telvazo.customer.fragments.RideDetailFragment;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.services.firebase.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** The ride once a driver is assigned; the driver is played through the server's driver acts. */
public class RideTest extends AppTest {

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A TextView's text in an activity or view, "" without one. */
    private static String text(Object root, int id) {
        // Activities are searched from their window's decor view; a null root, as dialog() gives
        // when there is no dialog, yields "".
        View v = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
        TextView t = v == null ? null : v.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    private static String title(Activity a) {
        return text(a, R.id.tv_title_toolbar);
    }

    private static String g(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static View dialog() {
        // The latest dialog's decor view, or null when none has been shown.
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String token() {
        return SharedPreferenceManager.getInstance().getUserAccessToken();
    }

    /** A new customer books a ride now as ConfirmBookingActivity does. */
    private static int book(String payment) throws Exception {
        // Every booking signs in a new customer first, so the ride is that customer's only one.
        signIn(newPhone());
        // Map.of takes at most ten pairs and gives a map that cannot be changed, so the ten fields
        // are copied into a HashMap and the booking time is added after.
        Map<String, String> p = new HashMap<>(Map.of("pick_up_address", "Marina Bay Sands", "pick_up_latitude", "1.2834",
                "pick_up_longitude", "103.8607", "drop_off_address", "Gardens by the Bay", "drop_off_latitude", "1.2816",
                "drop_off_longitude", "103.8636", "booking_type", "now", "category_id", "1", "payment_type", payment, "ride_amount", "6.60"));
        // %<t reuses the same argument: the ISO date, a T, the time of day, then a fixed .000Z,
        // all taken in the JVM's default zone.
        p.put("booking_date_time", String.format("%tFT%<tT.000Z", System.currentTimeMillis()));
        String body = ApiClient.getWebApiService().ride(token(), p).execute().body().string();
        return new JSONObject(body).getJSONObject("data").getInt("id");
    }

    /** The screen ConfirmBookingActivity opens, until a driver is on the way and the room joined. */
    private static RequestingDriverActivity track(int id) {
        // The screen reads its ride and booking type from static fields, so they are set before it
        // is built; a requested ride with only id, status and pickup is what the test starts it
        // with.
        RideDataBean ride = new RideDataBean();
        ride.setId("" + id);
        ride.setStatus("requested");
        ride.setPick_up_latitude("1.2834");
        ride.setPick_up_longitude("103.8607");
        RequestingDriverActivity.rideDataBean = ride;
        RequestingDriverActivity.booking_type = "now";
        RequestingDriverActivity a = Robolectric.buildActivity(RequestingDriverActivity.class).setup().get();
        // Both the toolbar title and a non-empty join list in the application are awaited, so
        // later driver events are not sent before the screen listens.
        idleUntil("driver on the way", () -> title(a).equals(s(R.string.driver_on_the_way))
                && !TaxiappApplication.getInstance().joinArraylist.isEmpty());
        return a;
    }

    /** A ride its driver completed after driving out to Raffles Hotel and back. */
    private static int completedRide() throws Exception {
        int id = book("cash");
        // Unlike track, the driver is asked for through the API alone, so no screen is open while
        // this ride runs.
        ApiClient.getWebApiService().driverRideRequest(token(), "" + id).execute().body().close();
        server.driverArrive(id);
        server.driverStart(id);
        // Two moves, out and then back to the pickup point, give the ride its distance, which the
        // fare test checks.
        server.driverMove(id, 1.2949, 103.8545);
        server.driverMove(id, 1.2834, 103.8607);
        server.driverComplete(id);
        return id;
    }

    /** Ride details, opened as from a notification. */
    private static View rideDetails(int id) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home shows its own page once the configuration is loaded; the details go on top of it.
        idleUntil("home", () -> home.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof HomeFragmentTranslation);
        // The fragment goes in under byte 6; executePendingTransactions makes its view exist at
        // once, so the click below can find it.
        RideDetailFragment f = new RideDetailFragment(1, "" + id);
        home.changeFragmentFromMenu(f, (byte) 6);
        home.getSupportFragmentManager().executePendingTransactions();
        f.getView().findViewById(R.id.linear_fare_info).performClick(); // before the ride arrives: nothing to show yet
        idleUntil("ride details", () -> f.getView() != null && text(f.getView(), R.id.tv_pickup_address).equals("Marina Bay Sands"));
        return f.getView();
    }

    private static void driverCancels(Activity a, int id) {
        server.driverCancel(id);
        // Only the server is told; the alert must reach the open screen by itself, retitle it, and
        // its OK must close the screen.
        idleUntil("cancel alert", () -> text(dialog(), R.id.tv_message).equals(s(R.string.driver_canceled_notification_message)));
        assertEquals(s(R.string.ride_cancelled), title(a));
        dialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(a.isFinishing());
    }

    private static void rate(int stars) {
        // Waits for the rating bar in the latest dialog, sets the stars and presses submit.
        idleUntil("rating dialog", () -> dialog().findViewById(R.id.user_rating) != null);
        ((RatingBar) dialog().findViewById(R.id.user_rating)).setRating(stars);
        dialog().findViewById(R.id.relative_submit).performClick();
    }

    @Test
    public void trackDriverUntilDriverCancels() throws Exception {
        int id = book("cash");
        RequestingDriverActivity a = track(id);
        // The server's copies of the ride and its driver are what the screen's fields are compared
        // with.
        JsonObject ride = server.ride(id), dr = server.driver(ride.get("driver_id").getAsInt());
        assertEquals(g(dr, "first_name") + " " + g(dr, "last_name"), text(a, R.id.tv_name));
        assertEquals(g(dr, "car_registration_number"), text(a, R.id.tv_description));
        assertEquals(g(dr.getAsJsonObject("brand"), "name") + " " + g(dr.getAsJsonObject("model"), "name"),
                text(a, R.id.tv_make_model));
        // The shown average may differ from the server's by up to 0.05.
        assertEquals(dr.get("avg_rating").getAsDouble(), Double.parseDouble(text(a, R.id.tv_avg_rating)), 0.05);
        // 6.60 is the ride_amount sent in book.
        assertEquals("S$ 6.60", text(a, R.id.tv_estimated_price));

        // Each move must end up as the exact position of the marker held in the activity's
        // movingMarker field, read by reflection.
        for (LatLng to : new LatLng[]{new LatLng(1.2845, 103.8596), new LatLng(1.2838, 103.8603)}) {
            server.driverMove(id, to.latitude, to.longitude);
            idleUntil("car at " + to, () -> {
                Marker car = ReflectionHelpers.getField(a, "movingMarker");
                return car != null && car.getPosition().equals(to);
            });
        }
        idleUntil("ETA", () -> text(a, R.id.tv_estimated_arrival).startsWith(s(R.string.Arriving_in) + " "));

        server.driverArrive(id);
        idleUntil("arrived", () -> title(a).equals(s(R.string.driver_arrived)));
        // Calling opens a tel: link with the ride's proxy number; with the number emptied in the
        // static bean, a dialog says no contact is available instead.
        a.findViewById(R.id.linear_call).performClick();
        assertEquals("tel:" + g(ride, "proxy_number"), shadowOf(a).getNextStartedActivity().getDataString());
        RequestingDriverActivity.rideDataBean.setProxy_number("");
        a.findViewById(R.id.linear_call).performClick();
        assertEquals(s(R.string.contact_detail_not_available), text(dialog(), R.id.tv_message));

        driverCancels(a, id);
    }

    @Test
    public void cardDeclinedContinuesWithCash() throws Exception {
        int id = book("credit_card");
        RequestingDriverActivity a = track(id);
        assertEquals(s(R.string.lable_creditcard_payment_caps), text(a, R.id.tv_payment_mode));
        // The dialog is expected to show title_html, not title.
        push(Map.of("type", "CAPTURE_DECLINED", "title", "Card declined", "title_html", "Your card was declined.", "ride", "{\"id\":" + id + "}"));
        idleUntil("declined", () -> text(dialog(), R.id.tv_message).equals("Your card was declined."));
        // The alert's OK button reads continue with cash, and pressing it must switch both the
        // screen and the server's ride to cash.
        assertEquals(s(R.string.continue_ride_with_cash), text(dialog(), R.id.tv_ok));
        dialog().findViewById(R.id.tv_ok).performClick();
        idleUntil("cash", () -> text(a, R.id.tv_payment_mode).equals(s(R.string.lable_cash_payment_caps)));
        assertEquals("cash", g(server.ride(id), "payment_type"));
        driverCancels(a, id);

        // a card the bank declines at the end of the ride (the stand-in's: a number ending 0002), saved as AddCardActivity does
        id = book("credit_card");
        ApiClient.getWebApiService().saveCardApi(token(), Map.of("token", new Token(new Card("4000000000000002", 12, 2030, "123")).getId()))
                .execute().body().close();
        track(id);
        server.driverArrive(id);
        server.driverStart(id);
        server.driverComplete(id);
        // After completion the app asks the customer to pay the driver, and the server records the
        // payment as failed.
        idleUntil("pay the driver", () -> text(dialog(), R.id.tv_message).equals(s(R.string.please_pay_six_driver_message)));
        assertEquals("failed", g(server.ride(id), "payment_status"));
    }

    @Test
    public void fareBreakdownOfCompletedRide() throws Exception {
        // completedRide sets the distance; traced: 2.91 × 0.75 = 2.1825, shown 2.18; 3.50 + 2.18 =
        // 5.68; 10% of 5.68 is 0.568, shown 0.57; 5.68 + 0.57 = 6.25, with no toll.
        View details = rideDetails(completedRide());
        details.findViewById(R.id.linear_fare_info).performClick();
        // The fare screen must be the next activity the details start.
        FareBreakDetailActivity fare = nextActivity(FareBreakDetailActivity.class);
        // 2.91 km at S$0.75 on S$3.50, plus the 10% fee: S$6.25
        assertEquals("2.91 KM|S$3.50|2.91 x S$0.75 = 2.18|S$0.00|S$0.57|S$6.25", String.join("|", text(fare, R.id.tv_distance),
                text(fare, R.id.tv_base_fare), text(fare, R.id.tv_per_km), text(fare, R.id.tv_toll_total), text(fare, R.id.tv_surcharges),
                text(fare, R.id.tv_total_fare)));
    }

    @Test
    public void completeThenRateDriver() throws Exception {
        int id = book("cash");
        RequestingDriverActivity a = track(id);
        server.driverArrive(id);
        server.driverStart(id);
        // On ride is awaited before completing, so the completion is seen from the started state.
        idleUntil("on ride", () -> title(a).equals(s(R.string.on_ride)));
        server.driverComplete(id);
        idleUntil("completed", () -> text(dialog(), R.id.tv_message).equals(s(R.string.your_journey_completed_share_message)));
        assertEquals(s(R.string.ride_completed), title(a));
        // OK on the completed alert leads to the rating dialog; four stars submitted must close
        // the screen and store 4.0 on the server.
        dialog().findViewById(R.id.tv_ok).performClick();
        rate(4);
        idleUntil("rated", a::isFinishing);
        assertEquals("4.0", g(server.ride(id), "driver_rating"));

        int other = completedRide();
        // From ride details the rating row shows for an unrated ride and must hide once it is
        // rated.
        View rateRow = rideDetails(other).findViewById(R.id._relative_rating);
        assertEquals(View.VISIBLE, rateRow.getVisibility());
        rateRow.performClick();
        rate(5);
        idleUntil("rated from details", () -> rateRow.getVisibility() == View.GONE);
        assertEquals("true", g(server.ride(other), "is_driver_rated"));
        assertEquals("5.0", g(server.ride(other), "driver_rating"));

        // turned while the rating shows: the copy the system restores has lost its ride and listener, and closes
        int third = book("cash");
        RequestingDriverActivity b = track(third);
        server.driverArrive(third);
        server.driverStart(third);
        server.driverComplete(third);
        idleUntil("third completed", () -> text(dialog(), R.id.tv_message).equals(s(R.string.your_journey_completed_share_message)));
        dialog().findViewById(R.id.tv_ok).performClick();
        idleUntil("rating dialog", () -> dialog().findViewById(R.id.user_rating) != null);
        // recreate destroys and rebuilds the screen while the dialog is up; the wait passes only
        // when no showing dialog still holds a rating bar.
        b.recreate();
        idleUntil("restored rating closed", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d.findViewById(R.id.user_rating) != null));
    }

    @Test
    public void chatWithDriver() throws Exception {
        int id = book("cash");
        RequestingDriverActivity a = track(id);
        server.driverMessage(id, "I am at the lobby");
        // the line reaches the tracking screen (a notification) before the chat opens
        idleUntil("notified", () -> shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
        // The chat opens with the driver's name as its title and the earlier line as row 0.
        a.findViewById(R.id.linear_chatting).performClick();
        ChatActivity chat = nextActivity(ChatActivity.class);
        assertEquals(text(a, R.id.tv_name), text(chat, R.id.tv_title_toolbar));
        RecyclerView list = chat.findViewById(R.id.chat_list);
        idleUntil("history", () -> shown(list, 0, "I am at the lobby"));
        EditText input = chat.findViewById(R.id.send_et);
        // Blank input is cleared rather than sent, so the next message lands at row 1.
        input.setText("   ");
        chat.findViewById(R.id.relative_send_button).performClick();
        assertEquals("", input.getText().toString());
        input.setText("Coming down now");
        chat.findViewById(R.id.relative_send_button).performClick();
        idleUntil("sent", () -> shown(list, 1, "Coming down now"));
        // On the server, index 1 is the customer's line, after the driver's at 0.
        assertEquals("Coming down now", g(server.chats(id).get(1), "message"));
        server.driverMessage(id, "See you");
        idleUntil("received", () -> shown(list, 2, "See you"));
        driverCancels(a, id);
    }

    /** Firebase's part. Each broadcast is copied on sending as Android does (Robolectric delivers the one re-used Intent). */
    private static void push(Map<String, String> data) throws Exception {
        MyFirebaseMessagingService service = new MyFirebaseMessagingService();
        // attachBaseContext is protected, so it is called by reflection to give the new service
        // its context.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(service, new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void sendBroadcast(Intent intent) {
                super.sendBroadcast(new Intent(intent));
            }
        });
        service.onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
    }

    private static boolean shown(RecyclerView list, int i, String message) {
        // A null holder means the row is not laid out yet, which keeps the wait going.
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        return h != null && text(h.itemView, R.id.msg_tv).equals(message);
    }
}
