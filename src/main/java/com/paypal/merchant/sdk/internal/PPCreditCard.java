/*
 * Card data for a payment, filled field by field through the nested Builder, whose build step
 * copies the collected fields and fills in the first four digits, last four digits and issuer from
 * a plain card number when they were not given. A built card has no setters. Its getters answer
 * the SecureCreditCard questions, and the encryption mode follows from whether reader data or a
 * bare number is present.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.domain.CardIssuer;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

import org.json.JSONObject;

/**
 * Card data a reader (or the application) hands to the SDK, made with its Builder. Card data
 * carrying the reader's data counts as encrypted; a bare card number as unencrypted.
 */
public class PPCreditCard implements SecureCreditCard {

    private JSONObject mCardInvisibleData;
    private String mUnencryptedCardNo;
    private String mFirstName;
    private String mLastName;
    private String mFirstFour;
    private String mLastFour;
    private CardIssuer mCardIssuer;
    private DataSourceType mDataSourceType;
    private boolean mSignatureRequired;
    private boolean mPinRequired;

    /**
     * Private, so cards come only from the Builder or from copy.
     */
    private PPCreditCard() {
    }

    public static class Builder {
        /**
         * The Builder writes straight into this one instance, and build hands out a copy of it, so
         * the same Builder can go on producing further cards.
         */
        private final PPCreditCard mCard = new PPCreditCard();

        public Builder setCardInvisibleData(JSONObject cardInvisibleData) {
            mCard.mCardInvisibleData = cardInvisibleData;
            return this;
        }

        public Builder setUnencryptedCardNo(String cardNumber) {
            mCard.mUnencryptedCardNo = cardNumber;
            return this;
        }

        public Builder setNameOnCard(String firstName, String lastName) {
            mCard.mFirstName = firstName;
            mCard.mLastName = lastName;
            return this;
        }

        public Builder setFirstFour(String firstFour) {
            mCard.mFirstFour = firstFour;
            return this;
        }

        public Builder setLastFour(String lastFour) {
            mCard.mLastFour = lastFour;
            return this;
        }

        public Builder setCardIssuer(CardIssuer cardIssuer) {
            mCard.mCardIssuer = cardIssuer;
            return this;
        }

        public Builder setDataSourceType(DataSourceType dataSourceType) {
            mCard.mDataSourceType = dataSourceType;
            return this;
        }

        public Builder setSignatureRequired(boolean signatureRequired) {
            mCard.mSignatureRequired = signatureRequired;
            return this;
        }

        public Builder setPinRequired(boolean pinRequired) {
            mCard.mPinRequired = pinRequired;
            return this;
        }

        /**
         * A card number given without its first or last four digits, or issuer, supplies them.
         */
        public PPCreditCard build() {
            // Working on a copy keeps the derived digits and issuer out of the Builder's instance,
            // so a later setUnencryptedCardNo on the same Builder derives them afresh.
            PPCreditCard card = mCard.copy();
            String number = card.mUnencryptedCardNo;
            // A number shorter than four characters derives no digits. For "4111111111111111" the
            // first four become "4111" and the last four "1111", unless either was set explicitly.
            if (number != null && number.length() >= 4) {
                if (card.mFirstFour == null) {
                    card.mFirstFour = number.substring(0, 4);
                }
                if (card.mLastFour == null) {
                    card.mLastFour = number.substring(number.length() - 4);
                }
            }
            // The issuer is derived even from a number under four characters, and an issuer set
            // explicitly is kept as given.
            if (card.mCardIssuer == null && number != null) {
                card.mCardIssuer = CardIssuer.getType(number);
            }
            return card;
        }
    }

    @Override
    public boolean isSignatureRequired() {
        return mSignatureRequired;
    }

    @Override
    public boolean isPinRequired() {
        return mPinRequired;
    }

    @Override
    public String getFirstFourDigits() {
        return mFirstFour;
    }

    @Override
    public String getLastFourDigits() {
        return mLastFour;
    }

    /**
     * The name on the card, first name first; null when the card carries none.
     */
    @Override
    public String getCardHoldersName() {
        // Joins whichever name parts exist: "Ann" and "Lee" give "Ann Lee", and a null first name
        // gives just "Lee".
        if (mFirstName == null) {
            return mLastName;
        }
        return mLastName == null ? mFirstName : mFirstName + " " + mLastName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * Reader data carries no expiry, CVV or postal code in clear; those are for typed-in cards.
     */
    @Override
    public String getExpiryDate() {
        return null;
    }

    @Override
    public String getCVVNumber() {
        return null;
    }

    @Override
    public String getPostalCode() {
        return null;
    }

    @Override
    public JSONObject getSecureData() {
        return mCardInvisibleData;
    }

    @Override
    public EncryptionMode getEncryptionMode() {
        // Reader data takes precedence, so a card with both JSON data and a number reports
        // Encrypted. A card with neither reports null rather than a mode.
        if (mCardInvisibleData != null) {
            return EncryptionMode.Encrypted;
        }
        return mUnencryptedCardNo != null ? EncryptionMode.UnEncrypted : null;
    }

    @Override
    public String getRawCardNumber() {
        return mUnencryptedCardNo;
    }

    @Override
    public boolean isManualEntry() {
        // Only the ENTER source counts as manual; a null source is not manual.
        return mDataSourceType == DataSourceType.ENTER;
    }

    @Override
    public DataSourceType getDataSourceType() {
        return mDataSourceType;
    }

    @Override
    public CardIssuer getCardIssuer() {
        return mCardIssuer;
    }

    @Override
    public PPCreditCard copy() {
        // Plain reference copy of every field. The JSON data and the issuer are shared with the
        // original, not duplicated.
        PPCreditCard copy = new PPCreditCard();
        copy.mCardInvisibleData = mCardInvisibleData;
        copy.mUnencryptedCardNo = mUnencryptedCardNo;
        copy.mFirstName = mFirstName;
        copy.mLastName = mLastName;
        copy.mFirstFour = mFirstFour;
        copy.mLastFour = mLastFour;
        copy.mCardIssuer = mCardIssuer;
        copy.mDataSourceType = mDataSourceType;
        copy.mSignatureRequired = mSignatureRequired;
        copy.mPinRequired = mPinRequired;
        return copy;
    }
}
