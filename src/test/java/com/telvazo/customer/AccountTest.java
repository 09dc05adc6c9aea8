/*
 * Drives the app's real activities under Robolectric against the StubServer set up in AppTest,
 * tapping views and reading back the text the app shows. Each test starts from home(), which signs
 * in a new number and builds the home screen. From there, drawer() switches fragments by menu
 * item, and nextActivity() and returnResult() carry started activities and their results by hand,
 * because Robolectric only records started intents. Asynchronous server answers and posted UI work
 * are awaited through idleUntil, which advances the main looper's clock, before each assertion.
 * Alerts and toasts are matched against string resources through text() wherever the message is a
 * resource.
 */
package com.telvazo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;
import com.telvazo.customer.activities.AddAddressActivity;
import com.telvazo.customer.activities.AddCardActivity;
import com.telvazo.customer.activities.CropperActivity;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.activities.WalletActivity;
import com.telvazo.customer.persistence.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Saved places, profile with photo and wallet, for a signed-in customer from the home screen. */
public class AccountTest extends AppTest {

    @Test
    public void favourites() {
        HomeActivity home = home();
        TextView pickup = home.findViewById(R.id.et_pickuplocation);
        // The pick-up address fills in asynchronously, and the test waits for it before saving
        // Home so the saved place has an address.
        idleUntil("pickup", () -> pickup.length() > 0);
        home.findViewById(R.id.relative_favourite_address).performClick();
        // Taken as the latest dialog right after the tap; the tv_add_home tap must close it, which
        // is what the wait below checks.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_add_home).performClick();
        idleUntil("Home saved", () -> !sheet.isShowing());

        // Tag 7 holds the favourites fragment; its RecyclerView is the list that rows() and row()
        // read.
        View favourites = drawer(home, R.id.nav_my_favourites, "7"), list = favourites.findViewById(R.id.myfavouriterecyclerview);
        // rows() waits until exactly one row is laid out, so this also proves the Home save
        // reached the list.
        assertEquals("[Home]", rows(list, 1, R.id.place_name));
        favourites.findViewById(R.id.relative_toolbarright).performClick();
        AddAddressActivity add = nextActivity(AddAddressActivity.class);
        View page = add.getWindow().getDecorView(), save = page.findViewById(R.id.linear_save);
        // With an empty form the place-name check comes first, and the address check only after a
        // name is typed; the two toasts prove that order.
        save.performClick();
        toast(R.string.error_enter_placename);
        type(page, R.id.et_placename, "Gym");
        save.performClick();
        toast(R.string.error_enter_address);
        // Tapping the address field opens a search dialog fragment in AddAddressActivity's own
        // fragment manager, which search() looks up by its tag.
        page.findViewById(R.id.et_address).performClick();
        ListView found = search(add.getSupportFragmentManager(), "Raffles");
        idleUntil("results", () -> found.getCount() > 0);
        // performItemClick with a null view and id 0 fires the list's item listener for the first
        // result, as a tap would.
        found.performItemClick(null, 0, 0);
        TextView address = page.findViewById(R.id.et_address);
        // The chosen result is resolved asynchronously into the full address text, so the field is
        // polled until it holds the whole line.
        idleUntil("address", () -> address.getText().toString().equals("Raffles Hotel, 1 Beach Road, Singapore 189673"));
        save.performClick();
        // Once the success alert is acknowledged, returnResult hands AddAddressActivity's result
        // to the home activity, and the list then shows both places.
        ok(text(R.string.address_added_successfully));
        returnResult(home, add);
        assertEquals("[Home, Gym]", rows(list, 2, R.id.place_name));
        // Deleting row 0 removes Home with no confirmation dialog; rows() then waits for the count
        // to drop to one.
        row(list, 0).findViewById(R.id.relative_delete).performClick();
        assertEquals("[Gym]", rows(list, 1, R.id.place_name));

        // the saved place is offered before the search results
        TextView pickup2 = drawer(home, R.id.nav_home, "1").findViewById(R.id.et_pickuplocation);
        idleUntil("pickup", () -> pickup2.length() > 0);
        pickup2.performClick();
        // Here the search dialog lives in the home fragment's child fragment manager, not in the
        // activity's.
        ListView offered = search(home.getSupportFragmentManager().findFragmentByTag("1").getChildFragmentManager(), "Raffles");
        // Exactly two entries are expected: the saved Gym place first, then one search result.
        idleUntil("offered", () -> offered.getCount() == 2);
        assertEquals("Gym Raffles Hotel", name(offered, 0) + " " + name(offered, 1));
    }

    @Test
    public void wallet() {
        // The wallet opens as a separate activity, so drawer() gets no tag and returns null, and
        // nextActivity builds the activity.
        drawer(home(), R.id.nav_wallet, null);
        WalletActivity wallet = nextActivity(WalletActivity.class);
        // A new customer has no cards, so the empty-result text must become visible.
        idleUntil("empty wallet", () -> wallet.findViewById(R.id.text_empty_result).getVisibility() == View.VISIBLE);
        // Each addCard call opens a fresh AddCardActivity; the first three forms are refused with
        // the alert named, and the last two are saved.
        addCard(wallet, "", "", "", R.string.enter_card_number);
        // A two-digit expiry is refused with the expiry alert even though the number is accepted
        // later.
        addCard(wallet, "4242424242424242", "12", "123", R.string.enter_expire_date);
        // This number differs from the one saved next only in its last digit, and it is refused as
        // invalid.
        addCard(wallet, "4242424242424241", "1230", "123", R.string.your_card_no_invalid);
        // The first card saved becomes the default, which is why its row later carries the Default
        // label.
        addCard(wallet, "4242424242424242", "1230", "123", R.string.default_card_added_success);
        addCard(wallet, "5555555555554444", "1131", "321", R.string.default_card_added_success);
        View list = wallet.findViewById(R.id.mycards_recyclerview);
        // texts() joins only visible views, so the Default label appears only on the default
        // card's row.
        assertEquals("[.... 4242 Default, .... 4444]", rows(list, 2, R.id.card_number, R.id.tv_label_default));
        // Tapping the second card asks to make it the default; after confirming, the list reorders
        // with the new default first.
        row(list, 1).findViewById(R.id.card_view).performClick();
        ok(text(R.string.default_payment_confirm_message));
        idleUntil("new default first", () -> rows(list, 2, R.id.card_number, R.id.tv_label_default).equals("[.... 4444 Default, .... 4242]"));
        // Row 0 is now the default card, and its delete shows an alert instead of a confirmation;
        // the card stays, as the final assertion shows.
        row(list, 0).findViewById(R.id.relative_delete).performClick();
        ok(text(R.string.default_card_delete_message));
        // Row 1 holds the other card, which gets a plain confirmation and is removed.
        row(list, 1).findViewById(R.id.relative_delete).performClick();
        ok("Are you sure, you want to delete this card?");
        assertEquals("[.... 4444]", rows(list, 1, R.id.card_number));
    }

    @Test
    public void profilePhoto() throws Exception {
        HomeActivity home = home();
        // The email is rebuilt the same way AppTest.signIn made it, from the same phone number.
        String phone = SharedPreferenceManager.getInstance().getCurrentUserInfo().getPhone_number(), email = "ann" + phone + "@mail.example";
        View profile = drawer(home, R.id.nav_profile, "2");
        // texts() joins the four visible fields with spaces, so this checks first name, last name,
        // email and contact number in one comparison.
        assertEquals("Ann Tan " + email + " " + phone, texts(profile, R.id.et_fullname, R.id.et_lastname, R.id.et_email, R.id.et_contact));
        assertEquals("SG", ((CountryCodePicker) profile.findViewById(R.id.ccp2)).getSelectedCountryNameCode());

        // The picture tap first requests runtime permissions, and granting them lets the source
        // chooser dialog appear.
        profile.findViewById(R.id.iv_profile_pic).performClick();
        grantRequestedPermissions(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_library).performClick();
        // The chooser starts an image picker for result; its intent is kept so receiveResult can
        // answer that same request.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        // A solid red image, so every pixel kept inside the crop frame differs from the blank area
        // outside it.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        // The picture is written through Robolectric's content resolver so the app can read it
        // back from the returned URI.
        Uri uri = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        try (OutputStream out = home.getContentResolver().openOutputStream(uri)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A RESULT_OK reply with the URI as data is what a picker returns; the app then opens
        // CropperActivity.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        CropperActivity crop = nextActivity(CropperActivity.class);
        // One rotation before cropping turns the 40x20 image into 20x40, which is the basis of the
        // size checked at the end.
        crop.findViewById(R.id.imageView_action_rotate).performClick();
        crop.findViewById(R.id.textView_crop_image).performClick();
        // CropperActivity finishes once the crop is done, and its result is then passed back to
        // the home activity by hand.
        idleUntil("cropped", crop::isFinishing);
        returnResult(home, crop);

        View save = profile.findViewById(R.id.linear_save);
        // The empty last name is caught first, then the malformed email; each gets its own toast
        // before the valid save.
        type(profile, R.id.et_lastname, "");
        save.performClick();
        toast(R.string.error_last_name);
        type(profile, R.id.et_lastname, "Lim");
        type(profile, R.id.et_email, "ann@mail");
        save.performClick();
        toast(R.string.error_email);
        // A different valid email is used so the server record can be shown to have changed.
        type(profile, R.id.et_email, "lim" + email);
        save.performClick();
        ok(text(R.string.profile_update_succes));
        // The server keys the record by the full number with the +65 prefix, as signIn sent it.
        JsonObject user = server.user("+65" + phone);
        assertEquals("Lim lim" + email, user.get("last_name").getAsString() + " " + user.get("email").getAsString());
        // The drawer header shows first and last name, so it must pick up the new last name after
        // the save.
        assertEquals("Ann Lim", texts(((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0), R.id.tv_name));
        String photo = user.get("photo").getAsString();
        assertEquals(photo, SharedPreferenceManager.getInstance().getCurrentUserInfo().getPhoto());
        // The uploaded image is fetched from the stored URL and decoded, so its size and pixels
        // reflect the crop.
        try (InputStream in = new URL(photo).openStream()) {
            image = BitmapFactory.decodeStream(in);
        }
        // 40x20 turned, cropped to the frame (0.8 of each side), blank outside the oval
        assertEquals("16x32", image.getWidth() + "x" + image.getHeight());
        // (8, 16) is the centre of the 16x32 image, inside the oval, while (0, 0) is a corner
        // outside it.
        assertNotEquals(image.getPixel(8, 16), image.getPixel(0, 0));
    }

    /** A signed-in customer at Marina Bay Sands on the home screen of a fresh start. */
    private static HomeActivity home() {
        // Each call uses a number not used before in this run.
        signIn(newPhone());
        // Saved places are emptied so the favourites test starts with none.
        SharedPreferenceManager.getInstance().getFavouriteList().clear();
        // This is the same point BookingTest uses as its pick-up.
        SharedPreferenceManager.getInstance().updateUserDeviceLatLong(1.2834, 103.8607);
        // setup() runs create, start and resume and makes the activity visible.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home fragment appears under tag 1 asynchronously; drawer() relies on the same tag.
        idleUntil("home", () -> home.getSupportFragmentManager().findFragmentByTag("1") != null);
        // Answers the permission request the home screen made on start, so work waiting on the
        // grant can go on.
        grantRequestedPermissions(home);
        return home;
    }

    /** Picks the drawer item; the view of the fragment it shows (tag). */
    private static View drawer(HomeActivity home, int item, String tag) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        FragmentManager fm = home.getSupportFragmentManager();
        // Waits until the fragment is resumed, not only added, so requireView below returns its
        // live view.
        if (tag != null) idleUntil(tag, () -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).isResumed());
        // A null tag means the item starts an activity instead, and callers then use nextActivity.
        return tag == null ? null : fm.findFragmentByTag(tag).requireView();
    }

    /** The list of the shown search dialog, after typing the text. */
    private static ListView search(FragmentManager fm, String text) {
        // The dialog fragment is added asynchronously after the tap, under the tag fragmentdialog
        // in the given manager.
        idleUntil("search dialog", () -> fm.findFragmentByTag("fragmentdialog") != null);
        View v = fm.findFragmentByTag("fragmentdialog").requireView();
        // Setting the text starts the search; callers wait on the list count for results.
        type(v, R.id.et_address_search, text);
        return v.findViewById(R.id.listViewSearch);
    }

    /** Adds a card from the wallet, taps the alert; a saved card goes back to the wallet. */
    private static void addCard(WalletActivity wallet, String number, String expiry, String cvv, int alert) {
        wallet.findViewById(R.id.relative_toolbarright).performClick();
        AddCardActivity add = nextActivity(AddCardActivity.class);
        View page = add.getWindow().getDecorView();
        type(page, R.id.editText_card_no, number);
        type(page, R.id.editText_expiry_date, expiry);
        type(page, R.id.editText_cvv, cvv);
        page.findViewById(R.id.textView_save).performClick();
        ok(text(alert));
        // A finishing screen means the card was saved, so its result goes back for the wallet list
        // to reload. A refused form is finished without a result, so the next call starts on a new
        // screen.
        if (add.isFinishing()) returnResult(wallet, add);
        else add.finish();
    }

    /** Taps OK / Yes on the alert or confirmation with the message, once shown. */
    private static void ok(String message) {
        Dialog[] found = new Dialog[1];
        idleUntil(message, () -> {
            // All shown dialogs are scanned, not only the latest, since another dialog may have
            // opened after the alert; if several match, the last one wins.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(R.id.tv_message) != null && message.equals(texts(d.getWindow().getDecorView(), R.id.tv_message))) found[0] = d;
            return found[0] != null;
        });
        found[0].findViewById(R.id.tv_ok).performClick();
        // Idling runs the work the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toast(int message) {
        // Only the latest toast is compared, so this must follow directly after the action that
        // shows it.
        assertEquals(text(message), ShadowToast.getTextOfLatestToast());
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The visible texts of the views. */
    private static String texts(View root, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            TextView v = root.findViewById(id);
            // Hidden views are skipped, so a hidden label adds no word at all rather than an empty
            // one.
            if (v.getVisibility() == View.VISIBLE) out.add(v.getText().toString());
        }
        return String.join(" ", out);
    }

    /** The finished activity's result to its caller. */
    private static void returnResult(Activity caller, Activity done) {
        // Hands the finished activity's result code and data to the caller as the answer to the
        // intent it was started with.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static View row(View list, int position) {
        // The view holder is null until the row is laid out, which is why rows() also waits on the
        // child count.
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Once the list shows n rows: their texts. */
    private static String rows(View list, int n, int... ids) {
        RecyclerView rv = (RecyclerView) list;
        // The adapter count can reach n before the rows are laid out, so the child count must
        // match as well.
        idleUntil(n + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && rv.getChildCount() == n);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(texts(row(rv, i), ids));
        // List.toString gives the bracketed, comma-separated form, for example [.... 4242 Default,
        // .... 4444].
        return out.toString();
    }

    private static String name(ListView list, int position) {
        // Builds a fresh row for the position from the adapter, with no recycled view, and reads
        // its place name.
        return texts(list.getAdapter().getView(position, null, list), R.id.loc_name);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
