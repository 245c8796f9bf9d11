/*
 * Adds setters to SecureCreditCard so hand-typed fields can be filled in, and narrows copy to
 * return this same type.
 */
package com.paypal.merchant.sdk.domain;

/**
 * A card typed in by hand.
 */
public interface ManualEntryCardData extends SecureCreditCard {

    void setCardHoldersName(String cardHoldersName);

    void setCVVNumber(String cvvNumber);

    void setExpiryDate(String expDate);

    void setPostalCode(String postalCode);

    @Override
    ManualEntryCardData copy();
}
