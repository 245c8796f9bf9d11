package com.paypal.merchant.sdk.domain;

import org.json.JSONObject;

/**
 * Card data taken for a payment: the reader's encrypted data, or a card number typed in by hand.
 */
public interface SecureCreditCard {

    /**
     * Where the card data came from.
     */
    public enum DataSourceType {
        ENTER("Manual", "keyIn"),
        SCAN("Scan", "scan"),
        ROAM("ROAM", "cardReader"),
        SYVIVIA("SYVIVIA", "cardReader"),
        MIURA_SWIPE("MIURA_SWIPE", "cardReader"),
        MIURA_FB_SWIPE("MIURA_FB_SWIPE", "cardReader"),
        MIURA_CHIP("MIURA_CHIP", "cardReader"),
        MIURA_CONTACTLESS_CHIP("MIURA_CONTACTLESS_CHIP", "cardReader"),
        MIURA_CONTACTLESS_MSD("MIURA_CONTACTLESS_MSD", "cardReader"),
        UNKNOWN("UNKNOWN", "unknown");

        private final String mName;
        private final String mType;

        DataSourceType(String name, String type) {
            mName = name;
            mType = type;
        }

        /**
         * @return the source's own name; for readers it is the reader family
         */
        public String getName() {
            return mName;
        }

        /**
         * @return how the card was taken: typed in, scanned, or by any card reader
         */
        public String getType() {
            return mType;
        }
    }

    public enum EncryptionMode {
        Encrypted,
        UnEncrypted
    }

    boolean isSignatureRequired();

    boolean isPinRequired();

    String getFirstFourDigits();

    String getLastFourDigits();

    String getCardHoldersName();

    /**
     * @return the expiry as MMYY, for typed-in cards
     */
    String getExpiryDate();

    String getCVVNumber();

    String getPostalCode();

    /**
     * @return the reader's data (tracks, EMV data, key serial number ...), null for typed-in cards
     */
    JSONObject getSecureData();

    EncryptionMode getEncryptionMode();

    /**
     * @return the card number in clear, for typed-in cards only
     */
    String getRawCardNumber();

    boolean isManualEntry();

    DataSourceType getDataSourceType();

    CardIssuer getCardIssuer();

    SecureCreditCard copy();
}
