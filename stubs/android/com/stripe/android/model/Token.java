// Stand-in for Stripe's Token: made locally; the stand-in server looks it up by id to store the card.
package com.stripe.android.model;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Token {
    private static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private final String id;
    private final Card card;

    public Token(Card card) {
        StringBuilder hex = new StringBuilder("tok_");
        for (int i = 0; i < 24; i++) hex.append(Integer.toHexString(RANDOM.nextInt(16)));
        id = hex.toString();
        this.card = card;
        TOKENS.put(id, this);
    }

    /** The token made with this id in this process, or null. */
    public static Token retrieve(String id) {
        return id == null ? null : TOKENS.get(id);
    }

    public String getId() {
        return id;
    }

    public Card getCard() {
        return card;
    }
}
