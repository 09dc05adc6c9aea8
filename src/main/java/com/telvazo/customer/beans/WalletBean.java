/*
 * Serializable holder for one saved card, with every value stored as text and a getter and setter
 * for each field. is_default is a string rather than a boolean, so a default card is found by
 * comparing its text, and an unset value is null.
 */
package com.telvazo.customer.beans;

import java.io.Serializable;

/** A saved payment card (cardNumber holds the last four digits). */
public class WalletBean implements Serializable {
    String id;
    /**
     * Separate from id; setting one leaves the other unchanged.
     */
    String stripeID;
    String cardName;
    String cardNumber;
    String is_default;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStripeID() {
        return stripeID;
    }

    public void setStripeID(String stripeID) {
        this.stripeID = stripeID;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
