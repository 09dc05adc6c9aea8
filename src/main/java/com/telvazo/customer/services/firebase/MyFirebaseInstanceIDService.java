package com.telvazo.customer.services.firebase;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.utils.ExceptionHandler;

/**
 * Keeps the Firebase token, sent as device_id at sign-in. It lives in its own preferences file,
 * so that clearing the user's data on logout keeps it.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TOKEN = "firebase_token";

    @Override
    public void onTokenRefresh() {
        try {
            // Throws IllegalStateException when Firebase is not configured.
            saveToken(FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    private static SharedPreferences preferences() {
        return TaxiappApplication.getInstance().getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
    }

    /** The saved token, or "" when there is none. */
    public static String getToken() {
        return preferences().getString(TOKEN, "");
    }

    public static void saveToken(String token) {
        preferences().edit().putString(TOKEN, token).apply();
    }
}
