/*
 * Drives the sign-in screens through Robolectric against the server that AppTest holds, checking
 * what each screen shows and which activity it starts next. requestCode goes from the Login
 * screen, choosing Singapore from the country list, to the SMS verification screen.
 * logOutFromDrawer confirms a logout from Home's drawer. dialogText and ok read and dismiss the
 * app's own dialogs by their tv_message and tv_ok views. signIn, newPhone, nextActivity, idleUntil
 * and grantRequestedPermissions come from AppTest.
 */
package com.telvazo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.telvazo.customer.activities.GetStartedActivity;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.activities.LoginActivity;
import com.telvazo.customer.activities.SmsCodeVerificationActivity;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.LogoutApi;
import com.telvazo.customer.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Onboarding, sign-in, sign-up, log-out, end of session, build report. */
public class SignInTest extends AppTest {

    @Test
    public void onboardingSkipOpensLoginAndDenyingLocationFinishes() {
        GetStartedActivity a = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.parallaxviewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Relies on the first slide's page having view id 0 inside the pager.
        assertEquals(str(R.string.slider_text_description1), ((TextView) pager.findViewById(0).findViewById(R.id.tv_lorem_description)).getText().toString());
        click(a, R.id.textView_skip);
        nextActivity(LoginActivity.class);
        // A second instance is built only to answer its permission request.
        GetStartedActivity b = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        String[] asked = shadowOf(b).getLastRequestedPermission().requestedPermissions;
        // Request code 111 with both permissions denied (-1 is PERMISSION_DENIED) must make the
        // activity finish.
        b.onRequestPermissionsResult(111, asked, new int[]{-1, -1});
        assertTrue(b.isFinishing());
    }

    @Test
    public void requestCodeChecksNumberThenOpensVerification() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A three-digit number is refused with the error_mobile toast before any request is made.
        type(a, R.id.et_phonenumber, "123");
        click(a, R.id.linear_request_code);
        assertEquals(str(R.string.error_mobile), ShadowToast.getTextOfLatestToast());
        // The toast is reset so the next assertion cannot pass on the old toast.
        ShadowToast.reset();
        type(a, R.id.et_phonenumber, "1"); // too short for the phone library to read
        click(a, R.id.linear_request_code);
        assertEquals(str(R.string.error_mobile), ShadowToast.getTextOfLatestToast());
        String phone = newPhone();
        requestCode(phone);
        // The server keeps the last code under the full number with +65. The login screen also
        // stores the chosen country in the current user.
        assertNotNull(server.lastCode("+65" + phone));
        assertEquals("SG", SharedPreferenceManager.getInstance().getCurrentUserInfo().getPhone_number_country());
    }

    @Test
    public void verifyCodeChecksBlankWrongAndResends() {
        String phone = newPhone();
        SmsCodeVerificationActivity a = requestCode(phone);
        View resend = a.findViewById(R.id.tv_resend);
        // Done with an empty code field is refused with a toast.
        click(a, R.id.tv_done);
        assertEquals(str(R.string.error_verification_code), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_smscode, "0000");
        click(a, R.id.tv_done);
        // A wrong code brings the server's error text in a dialog, which ok() dismisses before
        // time is advanced.
        idleUntil("error", () -> dialogText().equals("Invalid verification code"));
        ok();
        // Advancing 31 seconds of looper time must bring back the resend link, so the countdown is
        // no longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, resend.getVisibility());
        // The code from before the resend is kept to prove a new one was issued.
        String first = server.lastCode(phone);
        resend.performClick();
        idleUntil("resend", () -> resend.getVisibility() == View.GONE && !first.equals(server.lastCode(phone)));
    }

    @Test
    public void signUpChecksFirstNameThenGoesHome() {
        String phone = newPhone();
        SmsCodeVerificationActivity a = requestCode(phone);
        // The real issued code opens the sign-up form inside the same activity, which is why the
        // wait looks for et_fullname there.
        type(a, R.id.et_smscode, server.lastCode(phone));
        click(a, R.id.tv_done);
        idleUntil("sign-up form", () -> a.findViewById(R.id.et_fullname) != null);
        // Saving with no first name is refused.
        click(a, R.id.linear_save);
        assertEquals(str(R.string.error_first_name), ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_fullname, "mei");
        type(a, R.id.et_lastname, "lim");
        type(a, R.id.et_email, "mei" + phone + "@mail.example");
        click(a, R.id.linear_save);
        nextActivity(HomeActivity.class);
        JsonObject u = server.user("+65" + phone);
        // The typed first name "mei" must arrive stored as "Mei", with the account then active.
        assertEquals("Mei active", u.get("first_name").getAsString() + " " + u.get("status").getAsString());
    }

    @Test
    public void logoutReturnsToGetStartedAndRefusesOldToken() {
        signIn(newPhone());
        // The token is kept so it can be replayed after logout.
        String token = SharedPreferenceManager.getInstance().getUserAccessToken();
        logOutFromDrawer();
        nextActivity(GetStartedActivity.class);
        assertFalse(SharedPreferenceManager.getInstance().isAnyUserLoggedIn());
        // Replaying the old token must give the 401 text, so logout has to end the token on the
        // server too.
        String[] out = new String[1];
        new LogoutApi().callLogoutApi(token, new ApiResponseListener() {
            public void onSuccess(Object o) { out[0] = "ok"; }
            public void onFaillure(String m) { out[0] = m; }
            public void onFaillure403(String m) { out[0] = m; }
        });
        idleUntil("answer", () -> out[0] != null);
        assertEquals(str(R.string.http_401_error), out[0]);
    }

    @Test
    public void refusedTokenEndsSession() {
        String phone = newPhone();
        signIn(phone);
        // Changing this user's token on the server makes the app's saved token invalid, so the
        // logout call in the next step is refused.
        server.user("+65" + phone).addProperty("access_token", "signed-in-elsewhere");
        logOutFromDrawer();
        idleUntil("alert", () -> dialogText().equals(str(R.string.unauthorize_access)));
        // The session is already cleared while the alert is still showing.
        assertFalse(SharedPreferenceManager.getInstance().isAnyUserLoggedIn());
        ok();
        nextActivity(GetStartedActivity.class);
    }

    @Test
    public void homeReportsBuildVersionOnce() {
        String phone = newPhone();
        signIn(phone);
        JsonObject u = server.user("+65" + phone);
        // With the server's build version emptied, Home reports the app's build, and the build is
        // then stored locally as 1.2.1.
        u.addProperty("build_version", "");
        Robolectric.buildActivity(HomeActivity.class).setup();
        idleUntil("build stored", () -> "1.2.1".equals(SharedPreferenceManager.getInstance().getNewUpdatedBuildVersion()));
        assertEquals("1.2.1", u.get("build_version").getAsString());
        // Home starts a second time with 1.2.1 already stored, so the emptied value must stay
        // empty. The fixed one-second wait stands in for an event that should never come.
        u.addProperty("build_version", "");
        Robolectric.buildActivity(HomeActivity.class).setup();
        long end = System.currentTimeMillis() + 1000;
        idleUntil("a second", () -> System.currentTimeMillis() > end);
        assertEquals("", u.get("build_version").getAsString());
    }

    /**
     * Clicks each country item whose label starts with Singapore, enters the number, and returns
     * the verification activity that Request code starts.
     */
    private static SmsCodeVerificationActivity requestCode(String phone) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.linear_countrycode);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(list).getItems();
        for (int i = 0; i < items.length; i++) if (items[i].toString().startsWith("Singapore")) shadowOf(list).clickOnItem(i);
        type(a, R.id.et_phonenumber, phone);
        click(a, R.id.linear_request_code);
        return nextActivity(SmsCodeVerificationActivity.class);
    }

    private static void logOutFromDrawer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(str(R.string.logout_confirmation_message), dialogText());
        ok();
    }

    private static String str(int id) {
        return ResourceUtils.getString(id);
    }

    /** The message of the dialog on top, or "" (a loader has none). */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that is no longer showing counts as none.
        View v = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_message);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private static void ok() {
        // Assumes the top dialog has a tv_ok button, so it fails when no dialog was ever shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }
}
