/*
 * Opens ConfirmBookingActivity directly with the extras the home screen's Request passes, then
 * checks the fare text, the promo and payment flows, and the rides the StubServer stores. open()
 * signs in a new customer and waits for the fare, so every test begins from a quoted price, with
 * field a holding that screen. Booking continues in RequestingDriverActivity, built through
 * nextActivity or by hand, and the server's ride list is read back to confirm what was booked. The
 * pre-book tests choose a time zone from the current UTC time so the local clock shows a chosen
 * minute, and click under that zone so the app's scheduling sees that time.
 */
package com.telvazo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.telvazo.customer.activities.AddCardActivity;
import com.telvazo.customer.activities.ConfirmBookingActivity;
import com.telvazo.customer.activities.RequestingDriverActivity;
import com.telvazo.customer.activities.WalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;

/** Fare quote, promo code, payment, book now, pre-book and cancel. */
public class BookingTest extends AppTest {

    /**
     * Fixed pick-up coordinates, the same point AccountTest gives the device.
     */
    private static final double MBS_LAT = 1.2834, MBS_LNG = 103.8607;
    /**
     * The screen from the latest open(); tests that book twice reopen and replace it.
     */
    private ConfirmBookingActivity a;

    /** Opens the confirm screen as the home screen's Request does, from (lat, lng) to 10 km north, and waits for the fare. */
    private void open(double lat, double lng) {
        signIn(newPhone());
        // The drop-off is 0.09 degrees of latitude north of pick-up, about 10 km, the distance the
        // first fare is based on.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmBookingActivity.class)
                .putExtra("pickupAddrerss", "Pick-up, Singapore").putExtra("dropoffAddress", "Drop-off, Singapore")
                .putExtra("pickLatitude", lat).putExtra("pickLongitude", lng)
                .putExtra("dropLatitude", lat + 0.09).putExtra("dropLongitude", lng)
                .putExtra("category_id", "1").putExtra("category_name", "Standard").putExtra("category_icon", "")
                .putExtra("category_capacity", "4").putExtra("pickup_post_code", "018956").putExtra("dropoff_post_code", "null")
                .putExtra("pickupCountryName", "Singapore").putExtra("dropoffCountryName", "Singapore")
                .putExtra("pickupCountryCode", "SG").putExtra("dropoffCountryCode", "SG");
        a = Robolectric.buildActivity(ConfirmBookingActivity.class, i).setup().get();
        // The price text only contains S$ once the fare has come back from the server.
        idleUntil("fare", () -> price().contains("S$"));
    }

    private String price() {
        return text(a, R.id.tv_estimated_price);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the shown dialog with this message and presses its button (tv_ok or tv_cancel). */
    private static void answer(String message, int button) {
        Dialog[] d = new Dialog[1];
        // Unlike AccountTest.ok, only the latest dialog is checked; it must be showing and carry
        // exactly this message.
        idleUntil(message, () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(R.id.tv_message) != null
                && message.equals(((TextView) d[0].findViewById(R.id.tv_message)).getText().toString()));
        // button is a view id, so the same helper can either confirm or decline.
        d[0].findViewById(button).performClick();
    }

    /** The last ride the server stored. */
    private static JsonObject lastRide() {
        List<JsonObject> rides = server.rides();
        // An empty ride list makes get(-1) throw, so callers must only use this after a ride was
        // stored.
        return rides.get(rides.size() - 1);
    }

    private static String field(JsonObject o, String k) {
        // Gson returns null for an absent key, so a missing field fails with an exception instead
        // of an empty string.
        return o.get(k).getAsString();
    }

    private RequestingDriverActivity bookNow() {
        a.findViewById(R.id.linear_booknow).performClick();
        return nextActivity(RequestingDriverActivity.class);
    }

    /** Clicks with the device set to the zone. */
    private static void clickIn(ZoneOffset zone, View v) {
        // Only work done during the click itself sees the zone, and the finally block restores the
        // old default even if the click throws.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            v.performClick();
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void fareIsQuotedAndRequotedOnNewDropOff() {
        open(MBS_LAT, MBS_LNG);
        // 10.01 km: 3.50 + 10.01 x 0.75 = 11.01, plus the 10% fee
        assertEquals("ESTIMATED FARE   S$12.11", price());
        a.findViewById(R.id.et_droplocation).performClick();
        Dialog[] d = new Dialog[1];
        // The drop-off search dialog is recognised by its search field, since other dialogs may
        // also be the latest.
        idleUntil("search", () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].findViewById(R.id.et_address_search) != null);
        Dialog search = d[0];
        ((EditText) search.findViewById(R.id.et_address_search)).setText("Gardens");
        ListView list = search.findViewById(R.id.listViewSearch);
        idleUntil("places", () -> list.getAdapter().getCount() > 0);
        // Picking the first place changes the drop-off and triggers a new quote.
        list.performItemClick(null, 0, 0);
        // 0.38 km is under the 2 km minimum: 6.00 plus the fee
        idleUntil("new fare", () -> price().equals("ESTIMATED FARE   S$6.60"));
        assertEquals("Gardens by the Bay, 18 Marina Gardens Drive, Singapore 018953", text(a, R.id.et_droplocation));
    }

    @Test
    public void promoCodeIsAppliedAndRemoved() {
        open(MBS_LAT, MBS_LNG);
        a.findViewById(R.id.et_promo_code).performClick();
        Dialog[] d = new Dialog[1];
        idleUntil("promo list", () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].findViewById(R.id.listView_category) != null);
        ListView list = d[0].findViewById(R.id.listView_category);
        // the expired code is not listed
        assertEquals(3, list.getAdapter().getCount());
        String[] offers = {"Get flat $5.00 off", "Get 10% off", "Get 50% off upto $20.00"};
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) {
            // Rows are built straight from the adapter, so they exist without the list being laid
            // out; the later tap on rows[1] relies on the listener attached as the row is built.
            rows[i] = list.getAdapter().getView(i, null, list);
            assertEquals(offers[i], ((TextView) rows[i].findViewById(R.id.tv_promo_discount_info)).getText().toString());
        }
        // Confirming with no code selected only shows a toast and leaves the dialog open.
        d[0].findViewById(R.id.relative_toolbarright).performClick();
        assertEquals("Please select any promo code", ShadowToast.getTextOfLatestToast());
        // rows[1] is the 10% offer, whose code TENOFF is applied on confirm.
        rows[1].findViewById(R.id.framelayout_promo).performClick();
        d[0].findViewById(R.id.relative_toolbarright).performClick();
        // 12.11 x 0.9 = 10.899, which rounds to the S$10.90 shown.
        idleUntil("discount", () -> price().equals("ESTIMATED FARE   S$10.90"));
        assertEquals("TENOFF", text(a, R.id.et_promo_code));
        assertTrue(!d[0].isShowing());
        a.findViewById(R.id.relative_remove_promocode).performClick();
        answer("Are you sure you want to remove the promo code?", R.id.tv_ok);
        // Checked right after the confirmation click with no wait, so the original quote, the
        // empty field and the hidden remove button must all be restored by then.
        assertEquals("ESTIMATED FARE   S$12.11", price());
        assertEquals("", text(a, R.id.et_promo_code));
        assertEquals(View.GONE, a.findViewById(R.id.relative_remove_promocode).getVisibility());
    }

    @Test
    public void cardPaymentNeedsACard() {
        open(MBS_LAT, MBS_LNG);
        ShadowActivity s = shadowOf(a);
        // Before any card is chosen, the radio button shows its plain label.
        assertEquals("Card Payment", text(a, R.id.radioButtonCard));
        a.findViewById(R.id.radioButtonCard).performClick();
        // Choosing card payment opens the wallet for result with request code 205.
        ShadowActivity.IntentForResult wallet = s.getNextStartedActivityForResult();
        assertEquals(WalletActivity.class.getName(), wallet.intent.getComponent().getClassName());
        assertEquals(205, wallet.requestCode);
        // After the wallet answers with code 206 and no data, booking by card is refused with the
        // alert below.
        s.receiveResult(wallet.intent, 206, new Intent());
        a.findViewById(R.id.linear_booknow).performClick();
        answer("Please add a card to book with card payment.", R.id.tv_ok);
        // The alert's OK opens AddCardActivity for result.
        ShadowActivity.IntentForResult add = s.getNextStartedActivityForResult();
        assertEquals(AddCardActivity.class.getName(), add.intent.getComponent().getClassName());
        // A 204 result carrying id, last four digits, brand and default flag puts that card on the
        // screen as ....4242.
        s.receiveResult(add.intent, 204, new Intent().putExtra("id", "1").putExtra("last_four_digit", "4242")
                .putExtra("brand", "Visa").putExtra("is_default", "true"));
        assertEquals("....4242", text(a, R.id.radioButtonCard));
        // The ride count is taken first so the wait can detect the newly stored ride.
        int before = server.rides().size();
        a.findViewById(R.id.linear_booknow).performClick();
        idleUntil("ride", () -> server.rides().size() > before);
        assertEquals("credit_card", field(lastRide(), "payment_type"));
    }

    @Test
    public void bookNowGetsNearestDriverOrNone() {
        open(MBS_LAT, MBS_LNG);
        RequestingDriverActivity r = bookNow();
        // The title changes once the server assigns a driver, whose stored name must then match
        // the one shown.
        idleUntil("driver", () -> text(r, R.id.tv_title_toolbar).equals("Driver on the Way"));
        JsonObject ride = lastRide(), dr = server.driver(ride.get("driver_id").getAsInt());
        assertEquals(field(dr, "first_name") + " " + field(dr, "last_name"), text(r, R.id.tv_name));
        assertEquals("accepted", field(ride, "status"));
        assertEquals("cash", field(ride, "payment_type"));
        // The assigned driver cancels this ride on the server before the second booking.
        server.driverCancel(ride.get("id").getAsInt());

        // A second pick-up at other coordinates, for which the server finds no driver, so the
        // alert closes the requesting screen.
        open(1.3397, 103.7066);
        RequestingDriverActivity far = bookNow();
        answer("No driver found. Please try again later.", R.id.tv_ok);
        assertTrue(far.isFinishing());
    }

    /** Opens the pre-book dialog in a zone where utc is localMinute (of the day) local; returns the zone. */
    private ZoneOffset preBookAt(LocalDateTime utc, int localMinute) {
        open(MBS_LAT, MBS_LNG);
        // Offset in minutes that makes utc read localMinute, folded into the range -720 to 719.
        // For example, utc 03:00 (180) with localMinute 602 gives floorMod(602 - 180 + 720, 1440)
        // - 720 = 422, which is UTC+07:02, where 03:00 UTC is 10:02.
        int off = Math.floorMod(localMinute - utc.getHour() * 60 - utc.getMinute() + 720, 1440) - 720;
        ZoneOffset zone = ZoneOffset.ofTotalSeconds(off * 60);
        // The seconds of utc are ignored, so local time lands within the chosen minute.
        clickIn(zone, a.findViewById(R.id.linear_prebook));
        return zone;
    }

    @Test
    public void preBookIsScheduledAtTheEarliestSlot() {
        // a zone where it is now 10:02 local: the earliest slot (now + 20 min) is 10:25
        LocalDateTime utc = LocalDateTime.now(ZoneOffset.UTC);
        // 602 minutes is 10:02 local.
        ZoneOffset zone = preBookAt(utc, 602);
        int off = zone.getTotalSeconds() / 60;
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker tp = d.findViewById(R.id.timePicker1);
        // 9:00 is moved forward to 10:25
        ((NumberPicker) tp.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"))).setValue(0);
        tp.setHour(9);
        // Confirming under the same zone makes the app compare 9:00 with the local time, not the
        // host's.
        clickIn(zone, d.findViewById(R.id.linear_select_time));
        RequestingDriverActivity r = nextActivity(RequestingDriverActivity.class);
        // A scheduled ride gets this alert, and the requesting screen closes instead of searching.
        answer("Your journey has been scheduled.", R.id.tv_ok);
        assertTrue(r.isFinishing());
        JsonObject ride = lastRide();
        assertEquals("later", field(ride, "booking_type"));
        // The local date at 10:25, shifted back to UTC. LocalDateTime.toString omits zero seconds,
        // so seconds and milliseconds are appended to match the server text. For example, off 422
        // gives 03:23 UTC.
        String when = utc.plusMinutes(off).toLocalDate().atTime(10, 25).minusMinutes(off) + ":00.000Z";
        assertEquals(when, field(ride, "booking_date_time"));
    }

    @Test
    public void preBookRoundingCarriesIntoTheNextHourAndDay() {
        // a zone where it is now 23:37 local: the earliest moment (now + 20 min) is 23:57, whose slot is 00:00 tomorrow
        LocalDateTime utc = LocalDateTime.now(ZoneOffset.UTC);
        // 1417 minutes is 23:37 local.
        ZoneOffset zone = preBookAt(utc, 1417);
        int off = zone.getTotalSeconds() / 60;
        // Confirms the time the dialog shows by default, without touching the picker.
        clickIn(zone, ShadowDialog.getLatestDialog().findViewById(R.id.linear_select_time));
        nextActivity(RequestingDriverActivity.class);
        answer("Your journey has been scheduled.", R.id.tv_ok);
        // Midnight at the start of the next local day, shifted to UTC. For example, utc 00:37
        // gives off -60 and local 23:37 on the previous day, so the result is 01:00 UTC on utc's
        // own date.
        String when = utc.plusMinutes(off).toLocalDate().plusDays(1).atStartOfDay().minusMinutes(off) + ":00.000Z";
        assertEquals(when, field(lastRide(), "booking_date_time"));
    }

    @Test
    public void rideIsCancelledWhileSearchingAndAfterAssignment() {
        open(MBS_LAT, MBS_LNG);
        a.findViewById(R.id.linear_booknow).performClick();
        Intent[] i = new Intent[1];
        // The raw intent is taken instead of using nextActivity, so the activity can be built
        // without setup().
        idleUntil("search", () -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // shown before its map is ready, so the search for a driver is still on
        RequestingDriverActivity r = Robolectric.buildActivity(RequestingDriverActivity.class, i[0]).create().start().resume().get();
        // A hidden toolbar marks the searching state.
        assertEquals(View.GONE, r.findViewById(R.id.toolbar).getVisibility());
        r.findViewById(R.id._relative_cancel_request).performClick();
        idleUntil("closed", r::isFinishing);
        assertEquals("customer_cancelled", field(lastRide(), "status"));

        open(MBS_LAT, MBS_LNG);
        RequestingDriverActivity r2 = bookNow();
        idleUntil("driver", () -> text(r2, R.id.tv_title_toolbar).equals("Driver on the Way"));
        // Once a driver is assigned, cancelling needs a confirmation first.
        r2.findViewById(R.id.linear_cancel).performClick();
        answer("Are you sure you want to cancel this journey?", R.id.tv_ok);
        idleUntil("closed", r2::isFinishing);
        assertEquals("customer_cancelled", field(lastRide(), "status"));
    }
}
