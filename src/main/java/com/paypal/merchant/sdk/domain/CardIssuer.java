package com.paypal.merchant.sdk.domain;

import java.util.Locale;

/**
 * Card brands, told apart by the leading digits of the card number (getType) or by a brand name
 * as a reader or the server writes it (getEnum).
 */
public enum CardIssuer {
    VISA("Visa", "VISA"),
    MASTERCARD("MasterCard", "MASTER"),
    AMEX("Amex", "AMEX", "AMERICAN"),
    DISCOVER("Discover", "DISCOVER"),
    JCB("JCB", "JCB"),
    MAESTRO("Maestro", "MAESTRO"),
    UNKNOWN("Unknown");

    private final String mCodeName;
    private final String[] mNameKeys;

    CardIssuer(String codeName, String... nameKeys) {
        mCodeName = codeName;
        mNameKeys = nameKeys;
    }

    /**
     * @return the brand's display name, e.g. "Visa"
     */
    public String getCodeName() {
        return mCodeName;
    }

    /**
     * The brand of a card number (or of its first digits). The tests run in this order, so
     * Discover's 6011 and 65 are taken before Maestro's 6. A number that fits no brand gives
     * UNKNOWN.
     */
    public static CardIssuer getType(String cardNumber) {
        if (cardNumber == null || cardNumber.length() == 0 || !Character.isDigit(cardNumber.charAt(0))) {
            return UNKNOWN;
        }
        int twoDigits = prefix(cardNumber, 2);
        int fourDigits = prefix(cardNumber, 4);
        if (cardNumber.charAt(0) == '4') {
            return VISA;
        } else if (twoDigits == 34 || twoDigits == 37) {
            return AMEX;
        } else if (twoDigits >= 51 && twoDigits <= 55 || fourDigits >= 2221 && fourDigits <= 2720) {
            return MASTERCARD;
        } else if (fourDigits == 6011 || twoDigits == 65) {
            return DISCOVER;
        } else if (fourDigits >= 3528 && fourDigits <= 3589) {
            return JCB;
        } else if (twoDigits == 50 || twoDigits >= 56 && twoDigits <= 69) {
            return MAESTRO;
        }
        return UNKNOWN;
    }

    /**
     * The brand of a name such as "VISA", "MasterCard" or "American Express", in any case. An
     * unknown or null name gives UNKNOWN.
     */
    public static CardIssuer getEnum(String brandName) {
        if (brandName == null) {
            return UNKNOWN;
        }
        String name = brandName.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
        for (CardIssuer issuer : values()) {
            for (String key : issuer.mNameKeys) {
                if (name.contains(key)) {
                    return issuer;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * The first digits of the number as an int, or -1 when the number is shorter or not numeric
     * there.
     */
    private static int prefix(String cardNumber, int digits) {
        if (cardNumber.length() < digits) {
            return -1;
        }
        try {
            return Integer.parseInt(cardNumber.substring(0, digits));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
