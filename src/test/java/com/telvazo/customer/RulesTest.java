/*
 * Checks, without any screen, the rules the sign-in flow depends on. It covers how ErrorUtils
 * turns JSON error bodies and status codes into one message, what Validation accepts, how
 * SharedPreferenceManager's session flags follow the saved user, and which ApiResponseListener
 * method RequestCodeApi calls for each server answer. The private helpers turn single-quoted JSON
 * text into JSONObjects for ErrorUtils. requestCode blocks until the listener answers.
 */
package com.telvazo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvazo.customer.beans.UserInfo;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.RequestCodeApi;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;

/** Rules the sign-in jobs rest on: error texts, input checks, session state, API outcomes. */
public class RulesTest extends AppTest {

    @Test
    public void errorTexts() throws Exception {
        // An error object with field and message gives the two joined by a newline, and a nested
        // message object gives its name and message the same way.
        assertEquals("email\ntaken", err("{'error':{'field':'email','message':'taken'}}"));
        assertEquals("Card\ndeclined", err("{'error':{'message':{'name':'Card','message':'declined'}}}"));
        // For an error array, only the first entry's message is used.
        assertEquals("first", err("{'error':[{'message':'first'},{'message':'second'}]}"));
        // An empty error object falls back to the top-level message. An error that is a plain
        // string gives an empty text even though a message exists.
        assertEquals("top", err("{'error':{},'message':'top'}"));
        assertEquals("", err("{'error':'text','message':'top'}"));
        assertEquals("top", err("{'message':'top'}"));
        String force = ResourceUtils.getString(R.string.is_force_update);
        // In 403 bodies, is_force_update true gives the force-update resource text, whether it is
        // a boolean inside error or the string "TRUE" at top level. Anything else gives the
        // top-level message, even when error has a field.
        assertEquals(force, err403("{'error':{'is_force_update':true},'message':'m'}"));
        assertEquals("m", err403("{'error':{'is_force_update':'no','field':'f'},'message':'m'}"));
        assertEquals(force, err403("{'is_force_update':'TRUE','message':'m'}"));
        assertEquals("m", err403("{'message':'m'}"));
        // Status codes map to resource texts: 401 has its own, and 412 gives the failled text.
        assertEquals(ResourceUtils.getString(R.string.http_401_error), ErrorUtils.getHtttpCodeError(401));
        assertEquals(ResourceUtils.getString(R.string.failled), ErrorUtils.getHtttpCodeError(412));
    }

    @Test
    public void inputChecks() {
        // An address with nothing after the @ fails.
        assertTrue(Validation.isValidEmail("ann.tan@mail.example"));
        assertFalse(Validation.isValidEmail("ann@"));
        // The literal "NULL" counts as blank, but a single space does not.
        assertTrue(Validation.isStringNullOrBlank("NULL"));
        assertFalse(Validation.isStringNullOrBlank(" "));
        // The mobile check depends on the country: eight digits pass for SG, seven do not, and the
        // same eight digits fail for US.
        assertTrue(Validation.isValid10digitMobileNumber("91234567", "SG"));
        assertFalse(Validation.isValid10digitMobileNumber("1234567", "SG"));
        assertFalse(Validation.isValid10digitMobileNumber("91234567", "US"));
    }

    @Test
    public void sessionStates() {
        SharedPreferenceManager p = SharedPreferenceManager.getInstance();
        // Assumes the store starts with no user saved.
        assertFalse(p.isAnyUserLoggedIn() || p.isVerifiedSingupUser());
        UserInfo u = p.getCurrentUserInfo();
        u.setId("7");
        u.setAccess_token("tok");
        u.setFirst_name("Ann");
        u.setEmail("ann@mail.example");
        p.saveUserInfo(u);
        // An id, token, first name and email with no status set are enough for all three flags.
        assertTrue(p.isAnyUserLoggedIn() && p.isVerifiedSingupUser() && p.isUserEligibleForLogin());
        // An Inactive status alone clears the verified flag, so each edit needs a save before the
        // flags change.
        u.setStatus("Inactive");
        p.saveUserInfo(u);
        assertFalse(p.isVerifiedSingupUser());
        // A pending status with an empty token clears both eligibility and logged-in.
        u.setStatus("pending");
        u.setAccess_token("");
        p.saveUserInfo(u);
        assertFalse(p.isUserEligibleForLogin() || p.isAnyUserLoggedIn());
    }

    @Test
    public void apiOutcomesReachTheirListenerMethods() {
        // The success message names the full number, country code plus local digits, while a
        // two-digit number reaches onFaillure.
        assertEquals("ok:Verification code sent to +6581234567", requestCode("81234567"));
        assertEquals("400:Please enter a valid phone number", requestCode("12"));
        // A higher advertised build with the update flag on turns the same request into a 403 with
        // the force-update text, since the request sends build 1.2.1.
        server.config("rider_build_android", "9.9.9");
        server.config("rider_update_android", "1");
        try {
            assertEquals("403:" + ResourceUtils.getString(R.string.is_force_update), requestCode("81234567"));
        } finally {
            server.config("rider_build_android", "1.2.1");
            server.config("rider_update_android", "0");
        }
    }

    /**
     * Sends a Singapore request with the given local number and build 1.2.1. It records which
     * listener method answered as a prefixed string ("ok:", "400:" or "403:") and idles until one
     * does.
     */
    private static String requestCode(String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone_number_country", "SG");
        params.put("phone_number_country_code", "+65");
        params.put("phone_number", phone);
        params.put("build_version", "1.2.1");
        // A one-slot array lets the anonymous listener store a result this method can read.
        String[] out = new String[1];
        new RequestCodeApi().callRequestCodeApi(params, new ApiResponseListener() {
            public void onSuccess(Object m) { out[0] = "ok:" + m; }
            public void onFaillure(String m) { out[0] = "400:" + m; }
            public void onFaillure403(String m) { out[0] = "403:" + m; }
        });
        idleUntil("answer", () -> out[0] != null);
        return out[0];
    }

    private static String err(String body) throws Exception {
        return ErrorUtils.checkJosnErrorBody(json(body));
    }

    private static String err403(String body) throws Exception {
        return ErrorUtils.checkJosnErrorBodyfor403(json(body));
    }

    private static JSONObject json(String s) throws Exception {
        // Quotes are swapped to double quotes, so a body cannot contain an apostrophe.
        return new JSONObject(s.replace('\'', '"'));
    }
}
