/*
 * Drives the refer-and-earn, earnings and payout-bank screens under Robolectric and checks what
 * they show and the intents, dialogs and results they produce. Each test signs a fresh customer in
 * and sets up state in one of two ways: directly on the `server` fixture from AppTest (referral
 * code, referred users, config, payout runs) or through the real WebApiService. It then opens the
 * screen from the home drawer and polls with idleUntil until the asynchronous loads have landed.
 * Shared path: home() goes through the splash to HomeActivity, open() fires a drawer item and
 * waits for its fragment, and dialog(), pickBirthDate() and text() drive or read views.
 */
package com.telvazo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.activities.PayoutBankDetailActivity;
import com.telvazo.customer.activities.SplashScreenActivity;
import com.telvazo.customer.fragments.EarningsFragmentNew;
import com.telvazo.customer.fragments.ReferEarnFragment;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.presenter.WebApiService;
import com.telvazo.customer.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Refer and earn, earnings (referrals and payouts), the payout bank account. */
public class EarningsTest extends AppTest {

    /**
     * The referral code set on the server must reach the screen, and the share button must put
     * that code and the refer link into the shared text.
     */
    @Test
    public void referAndEarnSharesTheCode() {
        // giveCode signs this phone in itself; the signIn below runs again so the home screen
        // opens with this customer's profile.
        String phone = newPhone(), code = giveCode(phone);
        signIn(phone);
        HomeActivity home = home();
        View v = open(home, R.id.nav_refer_earn, ReferEarnFragment.class).getView();
        assertEquals(code, text(v, R.id.tv_referral_code));
        v.findViewById(R.id._relative_share).performClick();
        // The share click starts a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT rather than from the started intent itself.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The code must sit between two pairs of no-break spaces after the sign-up prompt, so this
        // checks the exact framing and not just that the code appears somewhere.
        assertTrue(shared, shared.contains(ResourceUtils.getString(R.string.when_signup_use_code) + "\u00a0\u00a0" + code + "\u00a0\u00a0"));
        assertTrue(shared.contains(ResourceUtils.getString(R.string.rider_refer_link)));
    }

    /**
     * Builds one referrer with ten referred customers, of whom only the first rides, then checks
     * the totals, the referral rows, the paged payout list and that the referral list does not
     * page.
     */
    @Test
    public void earningsShowTotalsReferralsAndPayoutPages() throws Exception {
        String phone = newPhone(), code = giveCode(phone);
        signIn(phone);
        WebApiService api = ApiClient.getWebApiService();
        HashMap<String, String> bank = new HashMap<>();
        for (String k : "first_name last_name line1 city postal_code country currency day month year bank_code branch_code nric_number".split(" "))
            bank.put(k, "1");
        bank.put("iban", "000123456");
        // Uses the referrer's token, since the referrer is still the signed-in user at this point;
        // the loop below signs others in.
        assertTrue(api.bankAccount(SharedPreferenceManager.getInstance().getUserAccessToken(), bank).execute().isSuccessful());
        for (int i = 0; i < 10; i++) {
            String p = newPhone();
            signIn(p);
            // Links the new customer to the referrer by setting referred_by on the server record,
            // which is keyed by the +65-prefixed phone.
            server.user("+65" + p).addProperty("referred_by", code);
            // Only the first referred customer (i == 0) rides; the other nine just sign up, which
            // gives the ten referral rows expected later.
            if (i > 0) continue;
            // With the minimum at 0, each of the 21 ride-and-payout rounds yields a payout, so 21
            // payout rows exist: a first page of 20 and one more on the next page.
            server.config("minimum_payout", "0");
            for (int r = 0; r < 21; r++) {
                completeRide(api);
                server.runPayouts();
            }
            server.config("minimum_payout", "50");
            completeRide(api);
        }
        // Signs the referrer back in, because the earnings screen shows the signed-in customer's
        // referrals and payouts.
        signIn(phone);
        View v = open(home(), R.id.nav_earnings, EarningsFragmentNew.class).getView();
        RecyclerView list = v.findViewById(R.id.wallet_list_recycle_view);
        // The adapter may still be null until the first response, so the null check must come
        // before the count.
        idleUntil("referrals", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // The totals come in their own request, which may end after the referrals.
        idleUntil("totals", () -> text(v, R.id.tv_total_earning_paid).equals("S$7.77"));
        // The leading space is part of the displayed text.
        assertEquals(" S$0.13", text(v, R.id.tv_earning_to_paid));
        assertEquals("Minimum payout is S$50 per transfer.", text(v, R.id.tv_minimum_payout));
        View row = list.getLayoutManager().findViewByPosition(0);
        // The amount S$7.9 is the commission S$2.90 plus the bonus S$5.00.
        assertEquals("Customer Ann Tan S$7.9 S$2.90 S$5.00", text(row, R.id.tv_label_default) + " " + text(row, R.id.card_name) + " "
                + text(row, R.id.card_price) + " " + text(row, R.id.tv_referral_commission) + " " + text(row, R.id.tv_referral_bonus));

        // Switching to the payout tab reuses the same RecyclerView with a different adapter
        // content.
        v.findViewById(R.id.relative_payout).performClick();
        // Waiting for position 0 to be laid out as well as for the count avoids reading a row
        // before the list has bound it.
        idleUntil("payouts", () -> list.getAdapter().getItemCount() == 20 && list.getLayoutManager().findViewByPosition(0) != null);
        row = list.getLayoutManager().findViewByPosition(0);
        assertTrue(text(row, R.id.tv_title).matches("ID - \\d+"));
        assertEquals("S$0.13 Paid", text(row, R.id.tv_amount) + " " + text(row, R.id.tv_status));
        assertTrue(text(row, R.id.tv_date).startsWith("Transferred On: ") && text(row, R.id.tv_estimation_arrival).startsWith("Est. Arrival: "));
        // Scrolling to the last of the 20 loaded rows triggers the load-more request for the next
        // page.
        list.smoothScrollToPosition(19);
        // Row 20 is first the load-more footer (a recycled row, its amount hidden) until the page comes.
        idleUntil("next page", () -> list.getLayoutManager().findViewByPosition(20) != null
                && list.getLayoutManager().findViewByPosition(20).findViewById(R.id.frame_payout_item).isShown());
        // Position 20 is the 21st payout, the only row on the second page.
        assertEquals("S$5.13", text(list.getLayoutManager().findViewByPosition(20), R.id.tv_amount));

        // Referrals come whole: the end of their list fetches nothing.
        v.findViewById(R.id.relative_referral).performClick();
        // The tab switch replaces the payout rows, so waiting for exactly ten proves the referral
        // data is back.
        idleUntil("referrals again", () -> list.getAdapter().getItemCount() == 10);
        list.smoothScrollToPosition(9);
        idleUntil("scrolled", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && list.getLayoutManager().findViewByPosition(9) != null);
        // Still 10 after reaching the end shows that scrolling the referral list fetched no
        // further page.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /**
     * Each triple in steps is a field id, the value to enter (null means the date picker) and the
     * error expected while that field is empty; the submit button reports the first missing field
     * in this order.
     */
    @Test
    public void bankFormChecksInOrderThenShowsTheSavedAccount() {
        signIn(newPhone());
        View v = open(home(), R.id.nav_earnings, EarningsFragmentNew.class).getView();
        v.findViewById(R.id.relative_toolbarright).performClick();
        PayoutBankDetailActivity a = nextActivity(PayoutBankDetailActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.linear_bank_info).getVisibility());
        Object[] steps = {R.id.et_bank_code, "7171", R.string.error_bank_code, R.id.et_branch_code, "081", R.string.error_branch_code,
                R.id.et_account_number, "0123456789", R.string.error_account_number, R.id.et_account_holder_first_name, "Ann", R.string.error_bank_first_name,
                R.id.et_account_holder_last_name, "Tan", R.string.error_bank_last_name, R.id.et_nric_number, "S1234567D", R.string.error_nric_number,
                R.id.relative_date_of_birth, null, R.string.error_date_of_birth, R.id.et_home_address, "1 Beach Road", R.string.error_homde_address,
                R.id.et_city, "Singapore", R.string.error_city_name, R.id.et_postal_code, "189673", R.string.error_postal_code};
        for (int i = 0; i < steps.length; i += 3) {
            String error = ResourceUtils.getString((Integer) steps[i + 2]);
            // Submitting with the current field still empty must toast its error before the field
            // is filled, so the loop proves both the message and the order.
            a.findViewById(R.id.linear_register_account).performClick();
            idleUntil(error, () -> error.equals(ShadowToast.getTextOfLatestToast()));
            if (steps[i + 1] != null) {
                ((TextView) a.findViewById((Integer) steps[i])).setText((String) steps[i + 1]);
            } else {
                // The birth date is chosen through the picker dialog, not typed, so it has no text
                // value in steps.
                pickBirthDate(a);
                // updateDate(1990, 2, 5) uses a zero-based month, so March 5 shows as 05-03-1990
                // (day-month-year).
                assertEquals("05-03-1990", text(a.getWindow().getDecorView(), R.id.tv_dob));
            }
        }
        String confirm = ResourceUtils.getString(R.string.you_sure_the_information_you_provided_is_accurate);
        a.findViewById(R.id.linear_register_account).performClick();
        // Saving needs two taps: confirm the accuracy prompt, then dismiss the success message.
        dialog(confirm).findViewById(R.id.tv_ok).performClick();
        dialog("Bank account added successfully").findViewById(R.id.tv_ok).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_bank_info).getVisibility());
        View root = a.getWindow().getDecorView();
        // Only the last four digits of 0123456789 stay visible in the masked account number.
        assertEquals("DBS Bank XXXXX-6789", text(root, R.id.tv_payouts_enabled) + " " + text(root, R.id.tv_account_number));
        assertEquals("", text(root, R.id.et_bank_code));
        // The form was cleared. A second account is refused: the screen closes with 203 so that the earnings reload.
        for (int i = 0; i < steps.length; i += 3)
            if (steps[i + 1] != null) ((TextView) a.findViewById((Integer) steps[i])).setText((String) steps[i + 1]);
            else pickBirthDate(a);
        // The same full form is submitted again for the customer who already has an account.
        a.findViewById(R.id.linear_register_account).performClick();
        dialog(confirm).findViewById(R.id.tv_ok).performClick();
        dialog("You already added your bank account").findViewById(R.id.tv_ok).performClick();
        // The refusal dialog's OK closes the screen, and the result code is what tells the
        // earnings screen to reload.
        assertTrue(a.isFinishing());
        assertEquals(203, shadowOf(a).getResultCode());
    }

    /** Signs the customer in and gives it a referral code on the server, as a saved profile gets. */
    private static String giveCode(String phone) {
        // Sign-in creates the server record that gets the code; the code is built from the fixed
        // prefix and the user's server id, so it is unique per customer.
        signIn(phone);
        JsonObject u = server.user("+65" + phone);
        u.addProperty("referral_code", "ANN" + u.get("id").getAsString());
        // Reads the code back from the record so the caller compares against exactly what the
        // server holds.
        return u.get("referral_code").getAsString();
    }

    /** A ride of the signed-in customer, completed where driver 6 stands (so no driver moves). */
    private static void completeRide(WebApiService api) throws Exception {
        // The ride belongs to whichever customer is signed in at call time, so the caller must
        // sign the rider in first.
        String token = SharedPreferenceManager.getInstance().getUserAccessToken();
        JsonObject dr = server.driver(6);
        HashMap<String, String> b = new HashMap<>();
        for (String k : new String[]{"pick_up", "drop_off"})
            for (String l : new String[]{"latitude", "longitude"}) b.put(k + "_" + l, dr.get(l).getAsString());
        b.put("pick_up_address", "Changi");
        // The booking time is a fixed instant well after any run date.
        b.put("booking_date_time", "2030-01-01T00:00:00.000Z");
        b.put("category_id", "1");
        b.put("booking_type", "now");
        int id = new JSONObject(api.ride(token, b).execute().body().string()).getJSONObject("data").getInt("id");
        // The response body is closed because only the side effect of the request is needed and an
        // unclosed body would hold its connection.
        api.driverRideRequest(token, "" + id).execute().body().close();
        // Arrive, start and complete must run in this order to move the ride through its states to
        // completion.
        server.driverArrive(id);
        server.driverStart(id);
        server.driverComplete(id);
    }

    private static HomeActivity home() {
        // Going through the splash, as the app does, rather than building HomeActivity directly,
        // lets the splash do its start-up work first.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        grantRequestedPermissions(splash);
        HomeActivity home = nextActivity(HomeActivity.class);
        // The home page may wait for a configuration refresh, and would then replace a page opened before it.
        idleUntil("home page", () -> home.getSupportFragmentManager().findFragmentById(R.id.main_fragment) != null);
        return home;
    }

    private static <T extends Fragment> T open(HomeActivity home, int item, Class<T> cls) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idleUntil(cls.getSimpleName(), () -> cls.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.main_fragment)));
        // Safe to cast: the wait above only ends once the fragment is an instance of cls.
        return cls.cast(home.getSupportFragmentManager().findFragmentById(R.id.main_fragment));
    }

    private static void pickBirthDate(PayoutBankDetailActivity a) {
        // The date field opens a custom dialog; the latest dialog is assumed to be that picker.
        a.findViewById(R.id.relative_date_of_birth).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.dlgDatePicker)).updateDate(1990, 2, 5);
        // The picker's confirm view commits the date back to the form.
        d.findViewById(R.id.linear_select_time).performClick();
    }

    private static Dialog dialog(String message) {
        // The latest dialog may be null, have no message view, or still show an earlier message,
        // so all three are checked before comparing.
        idleUntil(message, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView m = d == null ? null : d.findViewById(R.id.tv_message);
            return m != null && d.isShowing() && message.equals(m.getText().toString());
        });
        // Returns the dialog just matched, as long as no other dialog opened between the poll and
        // this call.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View v, int id) {
        // The view must be a TextView (EditText qualifies); any other type fails the cast.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
