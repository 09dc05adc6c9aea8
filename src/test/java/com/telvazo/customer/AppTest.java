package com.telvazo.customer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.telvazo.customer.beans.UserInfo;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.presenter.webapi.RequestCodeApi;
import com.telvazo.customer.presenter.webapi.VerifyCodeApi;
import com.telvazo.customer.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: the in-process stand-in server, and waiting for the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;
    private static ShadowActivity.PermissionsRequest answered;
    private static final AtomicInteger phones = new AtomicInteger(1000);

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("telvazo.server", server.url());
        }
    }

    /** A new Singapore mobile number for each caller. */
    protected static String newPhone() {
        return "9123" + phones.incrementAndGet();
    }

    /** Runs the main looper (and its clock) until done, for at most 15 s of real time. */
    protected static void idleUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Answers the activity's runtime permission request as a person who grants it. */
    protected static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        // The system ends the request before answering; a request still open cancels the next one.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** Waits until the app starts an activity of the class, then starts it as the system would. */
    protected static <T extends Activity> T nextActivity(Class<T> cls) {
        Intent[] started = new Intent[1];
        idleUntil(cls.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** A signed-up customer with a session, made through the app's own request-code and verify-code calls. */
    protected static UserInfo signIn(String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone_number_country", "SG");
        params.put("phone_number_country_code", "+65");
        params.put("phone_number", phone);
        params.put("enc_msg", SharedPreferenceManager.getInstance().getEncMsg());
        params.put("new_version", "true");
        params.put("build_version", "1.2.1");
        call(listener -> new RequestCodeApi().callRequestCodeApi(params, listener));
        HashMap<String, String> verify = new HashMap<>();
        verify.put("code", server.lastCode(phone));
        verify.put("device_type", "android");
        verify.put("device_id", "");
        verify.put("device_info", "test");
        verify.put("build_version", "1.2.1");
        call(listener -> new VerifyCodeApi().callVerifyCodeApi(verify, listener));
        JsonObject user = server.user("+65" + phone);
        user.addProperty("first_name", "Ann");
        user.addProperty("last_name", "Tan");
        user.addProperty("email", "ann" + phone + "@mail.example");
        user.addProperty("status", "active");
        UserInfo info = SharedPreferenceManager.getInstance().getCurrentUserInfo();
        info.setFirst_name("Ann");
        info.setLast_name("Tan");
        info.setEmail(user.get("email").getAsString());
        info.setStatus("active");
        SharedPreferenceManager.getInstance().saveUserInfo(info);
        assertNotNull(SharedPreferenceManager.getInstance().getUserAccessToken());
        return info;
    }

    private interface Call {
        void start(ApiResponseListener<Object> listener);
    }

    private static void call(Call call) {
        String[] result = new String[1];
        call.start(new ApiResponseListener<Object>() {
            public void onSuccess(Object r) { result[0] = "ok"; }
            public void onFaillure(String m) { result[0] = m; }
            public void onFaillure403(String m) { result[0] = m; }
        });
        idleUntil("server answer", () -> result[0] != null);
        if (!"ok".equals(result[0])) throw new AssertionError(result[0]);
    }

    /** Each test starts as a fresh install (the preferences singleton outlives each test's application), on a new backend. */
    @Before
    public void freshInstall() {
        SharedPreferenceManager.getInstance().clearUserInfo();
        server.reset();
    }
}
