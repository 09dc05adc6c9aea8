// Stand-in for Stripe's Android SDK (its server can't be reached here): checks the card and makes the token locally.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context) {
    }

    /** Answers on the main thread: a token for a valid card, an error for an invalid card or a missing key. */
    public void createToken(final Card card, final String publishableKey, final TokenCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (publishableKey == null || publishableKey.trim().isEmpty()) {
                    callback.onError(new Exception("Invalid Publishable Key"));
                } else if (!card.validateCard()) {
                    callback.onError(new Exception("Your card's details are invalid"));
                } else {
                    callback.onSuccess(new Token(card));
                }
            }
        });
    }
}
