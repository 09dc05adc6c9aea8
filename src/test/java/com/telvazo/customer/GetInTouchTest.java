/*
 * Checks the get-in-touch screen: the contact line it loads, the share and e-mail intents its
 * items start, and the web page each information item opens. Both tests sign a fresh customer in
 * and reach the screen through the drawer helpers of RidesTest. click() taps an item and returns
 * the next activity intent recorded by the application's Robolectric shadow, so the intents must
 * be read in the order the clicks happen.
 */
package com.telvazo.customer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.telvazo.customer.activities.HtmlPageLoadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The get-in-touch screen and the web pages it opens. */
public class GetInTouchTest extends AppTest {

    /**
     * Share and e-mail both go through a chooser, so their real intents come from EXTRA_INTENT.
     */
    @Test
    public void getInTouchShowsWhatsAppAndStartsShareAndMail() {
        View screen = open();
        // The contact number arrives asynchronously, so the text is polled until it matches.
        idleUntil("WhatsApp number", () -> RidesTest.text(screen, R.id.tv_whatsapp).equals("WhatsApp: +65 8000 1234"));
        Intent share = click(screen, R.id.layout_tell_friend).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I Just had an awesome ride with SIX app"));
        Intent mail = click(screen, R.id.layout_email).getParcelableExtra(Intent.EXTRA_INTENT);
        // A bare mailto: URI with the address in EXTRA_EMAIL limits the chooser to mail apps.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@telvazo.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject ends in a timestamp: two-digit day, three-letter month, four-digit year,
        // then the time to the second.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).matches("Feedback \\d\\d-\\w{3}-\\d{4} at \\d\\d:\\d\\d:\\d\\d.*"));
    }

    @Test
    public void pagesOpenInTheWebView() {
        View screen = open();
        // items and urls are parallel arrays: item i must open urls[i].
        int[] items = {R.id.layout_how_it_works, R.id.layout_helps, R.id.layout_privacy_policy, R.id.layout_terms_condition};
        String[] urls = {"https://www.taxi-app.example/page/how-it-work-rider", "https://taxi-app.example/page/faq",
                "https://taxi-app.example/page/privacy-policy", "https://taxi-app.example/page/term-condition"};
        for (int i = 0; i < items.length; i++) {
            Intent started = click(screen, items[i]);
            assertEquals(HtmlPageLoadActivity.class.getName(), started.getComponent().getClassName());
            // The recorded intent is not launched by Robolectric, so the page activity is built
            // from it here to check the URL it loads.
            HtmlPageLoadActivity page = Robolectric.buildActivity(HtmlPageLoadActivity.class, started).setup().get();
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.webView_terms)).getLastLoadedUrl());
        }
    }

    private static View open() {
        signIn(newPhone());
        // Signs a new customer in on every call, so each test starts from its own account.
        return RidesTest.menu(RidesTest.home(), R.id.nav_getinouch);
    }

    /** Clicks the item; returns the intent it starts. */
    private static Intent click(View screen, int id) {
        screen.findViewById(id).performClick();
        // Reads from the application shadow, where activities started from the home activity are
        // recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
