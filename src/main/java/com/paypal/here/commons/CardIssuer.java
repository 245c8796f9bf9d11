/*
 * Identifies a card issuer from a card number's leading digits and checks the number's length and
 * Luhn checksum. Each constant supplies its own prefix test, length rule, short-name resource,
 * memo key and display name. getType scans the constants in declaration order and returns the
 * first one whose isTypeOf accepts the number, so that order settles overlapping prefixes. Every
 * isValid ends with the shared luhnCheckOK. The icon drawable is loaded from app resources on
 * first request and then cached on the constant.
 */
package com.paypal.here.commons;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;

import java.util.regex.Pattern;

/**
 * Enum listing of possible credit card issuers
 */
public enum CardIssuer {

    VISA(R.drawable.ic_visa) {
        @Override
        public boolean isTypeOf(String cardNumber) {
            // Any number starting with 4 is Visa, so a single typed "4" already matches. An empty
            // string fails the length test rather than reaching charAt.
            return cardNumber.length() > 0 && cardNumber.charAt(0) == VISA_CONTROL_NUMBER;
        }

        @Override
        public boolean isValid(String cardNumber) {
            return isValidLength(cardNumber) && luhnCheckOK(cardNumber);
        }

        @Override
        public int getMaxValidLength() {
            return 19;
        }

        @Override
        public int getCardName() {
            return R.string.ShortVisaName;
        }

        public boolean isValidLength(String cardNumber) {
            // Only 13, 16 or 19 digits pass, so lengths 14, 15, 17 and 18 are rejected even though
            // getMaxValidLength reports 19.
            return cardNumber.length() == 16 || cardNumber.length() == 13 || cardNumber.length() == 19;
        }

        @Override
        public String getMerchantMemoKey() {
            return "V";
        }

        @Override
        public String toString() {
            return "Visa";
        }
    },
    JCB(R.drawable.ic_jcb) {
        @Override
        public boolean isTypeOf(String cardNumber) {
            boolean isJcb = false;
            // At least four characters are needed. The first four are parsed and must fall in the
            // inclusive range 3528 to 3589, so "3530..." is JCB while "3520..." is not. A
            // non-digit in the prefix throws, and the catch turns that into false.
            if (cardNumber.length() >= 4) {
                try {
                    int first_4_digits = Integer.parseInt(cardNumber.substring(0, 4));
                    if (cardNumber.length() > 1 && (first_4_digits >= JCB_CONTROL_NUMBER_LOW && first_4_digits <= JCB_CONTROL_NUMBER_HIGH)) {
                        isJcb = true;
                    }
                } catch (NumberFormatException nfe) {
                    Log.e("Card Issuer", "Number format exception parsing card number prefix");
                    isJcb = false;
                }
            }
            return isJcb;
        }

        @Override
        public boolean isValid(String cardNumber) {
            return isValidLength(cardNumber) && luhnCheckOK(cardNumber);
        }

        @Override
        public boolean isValidLength(String cardNumber) {
            return cardNumber.length() == 15 || cardNumber.length() == 16;
        }

        @Override
        public int getMaxValidLength() {
            return 16;
        }

        @Override
        public int getCardName() {
            // JCB reports the unknown-card short name rather than a name of its own.
            return R.string.ShortUnknownCardName;
        }

        @Override
        public String getMerchantMemoKey() {
            return "?";
        }

        @Override
        public String toString() {
            return "JCB";
        }
    },
    DISCOVER(R.drawable.ic_discover) {
        @Override
        public boolean isTypeOf(String cardNumber) {
            int len = cardNumber.length();
            // "6011" is tested only when at least four characters exist, so short input such as
            // "60" cannot throw; "65" needs two. DISCOVER comes before MAESTRO in getType, so
            // these numbers resolve to Discover even though the Maestro pattern also accepts them.
            return (len >= 4 && cardNumber.substring(0, 4).equals(DISCOVER_CONTROL_NUMBER_1)) ||
                    (len > 1 && cardNumber.substring(0, 2).equals(DISCOVER_CONTROL_NUMBER_2));
        }

        @Override
        public boolean isValid(String cardNumber) {
            return isValidLength(cardNumber) && luhnCheckOK(cardNumber);
        }

        @Override
        public boolean isValidLength(String cardNumber) {
            return cardNumber.length() == 16;
        }

        @Override
        public int getMaxValidLength() {
            return 16;
        }

        @Override
        public int getCardName() {
            return R.string.ShortDiscoverName;
        }

        @Override
        public String getMerchantMemoKey() {
            return "D";
        }

        @Override
        public String toString() {
            return "Discover";
        }
    },
    PAYPAL(R.drawable.ic_paypal) {
        @Override
        public boolean isTypeOf(String cardNumber) {
            boolean retVal = false;
            // Only the exact prefix "62" matches. This constant is scanned before MAESTRO, so
            // "62..." numbers become PayPal rather than Maestro.
            if(cardNumber.length() >= 2) {
                String firstTwoDigits = cardNumber.substring(0, 2);
                retVal = cardNumber.length() > 1 && firstTwoDigits.equals(PAYPAL_CONTROL_NUMBER);
            }
            return retVal;
        }

        @Override
        public boolean isValid(String cardNumber) {
            return isValidLength(cardNumber) && luhnCheckOK(cardNumber);
        }

        @Override
        public boolean isValidLength(String cardNumber) {
            return cardNumber.length() == 16;
        }

        @Override
        public int getMaxValidLength() {
            return 16;
        }

        @Override
        public int getCardName() {
            return R.string.ShortPayPalName;
        }

        @Override
        public String getMerchantMemoKey() {
            return "?";
        }

        @Override
        public String toString() {
            return "PayPal";
        }
    },
    MASTERCARD(R.drawable.ic_mastercard) {
        @Override
        public boolean isTypeOf(String cardNumber) {
            // The first two digits must lie strictly between 50 and 56, that is 51 to 55. So
            // "50..." and "56..." fall through to MAESTRO later in the scan.
            if(StringUtils.isEmpty(cardNumber) || cardNumber.length() < 2) {
                return false;
            } else {
                int controlNum = Integer.parseInt(cardNumber.substring(0, 2));
                return controlNum > 50 && controlNum < 56;
            }
        }

        @Override
        public boolean isValid(String cardNumber) {
            return isValidLength(cardNumber) && luhnCheckOK(cardNumber);
        }

        @Override
        public boolean isValidLength(String cardNumber) {
            return cardNumber.length() == 16;
        }

        @Override
        public int getMaxValidLength() {
            return 16;
        }

        @Override
        public int getCardName() {
            return R.string.ShortMasterCardName;
        }

        @Override
        public String getMerchantMemoKey() {
            return "M";
        }

        @Override
        public String toString() {
            return "Mastercard";
        }
    },
    MAESTRO(R.drawable.ic_maestro) {
        // The whole string must be digits, start with 50, 56 to 59, or 6, and be at most 19 long.
        // Partial input such as "6" or "50" therefore already matches while the number is still
        // being typed.
        final Pattern MAESTRO_CONTROL_NUMBER = Pattern.compile("(^50[0-9]{0,17}$)|(^5[6-9][0-9]{0,17}$)|(^6[0-9]{0,18}$)");
        // Every branch forces 12 to 19 digits in total: 50 plus 10 to 17, 56 to 59 plus 10 to 17,
        // or 6 plus 11 to 18. isValid relies on this pattern instead of isValidLength, so the
        // regex enforces the length range.
        final Pattern MAESTRO_VALIDATION = Pattern.compile("(^50[0-9]{10,17}$)|(^5[6-9][0-9]{10,17}$)|(^6[0-9]{11,18}$)");

        @Override
        public boolean isTypeOf(String cardNumber) {
            return MAESTRO_CONTROL_NUMBER.matcher(cardNumber).matches();
        }

        @Override
        public boolean isValid(String cardNumber) {
            return MAESTRO_VALIDATION.matcher(cardNumber).matches() && luhnCheckOK(cardNumber);
        }

        @Override
        public boolean isValidLength(String cardNumber) {
            return cardNumber.length() >= 12 && cardNumber.length() <= 19;
        }

        @Override
        public int getMaxValidLength() {
            return 19;
        }

        @Override
        public int getCardName() {
            return R.string.ShortMaestroCardName;
        }

        @Override
        public String getMerchantMemoKey() {
            return "S";
        }

        @Override
        public String toString() {
            return "Maestro";
        }
    },
    AMEX(R.drawable.ic_amex) {
        @Override
        public boolean isTypeOf(String cardNumber) {
            boolean ret = false;
            // Accepts "34" or "37" as the first two characters. Shorter input returns false
            // without calling substring.
            if (cardNumber.length() >= 2) {
                String firstTwoDigits = cardNumber.substring(0, 2);
                ret = cardNumber.length() > 1 && (firstTwoDigits.equals(AMEX_CONTROL_NUMBER_1) || firstTwoDigits.equals(AMEX_CONTROL_NUMBER_2));
            }
            return ret;
        }

        @Override
        public boolean isValid(String cardNumber) {
            return isValidLength(cardNumber) && luhnCheckOK(cardNumber);
        }

        @Override
        public boolean isValidLength(String cardNumber) {
            return cardNumber.length() == 15;
        }

        @Override
        public int getMaxValidLength() {
            return 15;
        }

        @Override
        public int getCardName() {
            return R.string.ShortAmExName;
        }

        @Override
        public String getMerchantMemoKey() {
            return "A";
        }

        @Override
        public String toString() {
            return "Amex";
        }
    };

    /**
     * These prefix values are read by the isTypeOf overrides. They are declared without static, so
     * each constant holds them as its own instance fields, set before its body's methods run.
     */
    Character VISA_CONTROL_NUMBER = '4';
    Character MASTERCARD_CONTROL_NUMBER = '5';

    String AMEX_CONTROL_NUMBER_1 = "34";
    String AMEX_CONTROL_NUMBER_2 = "37";

    String DISCOVER_CONTROL_NUMBER_1 = "6011";
    String DISCOVER_CONTROL_NUMBER_2 = "65";

    String PAYPAL_CONTROL_NUMBER = "62";

    int JCB_CONTROL_NUMBER_LOW = 3528;
    int JCB_CONTROL_NUMBER_HIGH = 3589;

    /**
     * _iconID is the drawable resource passed to each constant. _drawable starts null and is
     * filled on the first getIconDrawable call.
     */
    private int _iconID;
    private Drawable _drawable;

    CardIssuer(int iconID) {
        _iconID = iconID;
    }

    public abstract boolean isTypeOf(String cardNumber);

    public abstract boolean isValid(String cardNumber);

    /**
     * Check whether the card length is OK
     *
     * @param cardNumber the card number to check
     * @return true if the card length is OK
     */
    public abstract boolean isValidLength(String cardNumber);

    /**
     * Gets the max valid length for the card number
     */
    public abstract int getMaxValidLength();

    /**
     * Gets the string resource id of the card's short name
     */
    public abstract int getCardName();

    /**
     * The scan stops at the first match, so declaration order settles overlaps. For example,
     * "6011..." reaches DISCOVER before MAESTRO, and "50..." is rejected by MASTERCARD and taken
     * by MAESTRO. An empty string matches no constant and yields absent. cardNumber must not be
     * null, since several overrides call length() on it directly.
     */
    public static Optional<CardIssuer> getType(String cardNumber) {
        Optional<CardIssuer> ret = Optional.absent();
        for (CardIssuer issuer : CardIssuer.values()) {
            if (issuer.isTypeOf(cardNumber)) {
                ret = Optional.of(issuer);
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the key found in the merchant memo used to indicate card type.
     */
    public abstract String getMerchantMemoKey();

    /* Display states for the card number */
    public enum CardNumberTextStyle {
        NORMAL,
        HIGHLITED,
    }

    public enum CardNumberStatus {
        VALID,
        NOT_VALID,
    }

    private int getIconID() {
        return _iconID;
    }

    /**
     * Returns the drawable that
     * represents this credit card issuer.
     *
     * @return the corresponding Drawable
     */
    public Drawable getIconDrawable() {
        // The drawable is loaded once per constant and reused on later calls. Because constants
        // are singletons, that one instance is shared by every caller. Loading needs
        // MyApp.getApp() to return the running application.
        if (_drawable == null) {
            _drawable = MyApp.getApp().getResources().getDrawable(this.getIconID());
        }
        return _drawable;
    }

    /**
     * Walks the digits from right to left, doubling every second one and folding two-digit
     * results, then requires the sum to be a multiple of 10. Example "18": 8 is added as is, 1 is
     * doubled to 2, the sum is 10, so it passes. Each character is parsed with Integer.parseInt,
     * so all must be digits. An empty string gives sum 0 and passes.
     */
    public boolean luhnCheckOK(String input) {
        int sum = 0, pos = 0;
        boolean even = false;

        for (pos = input.length() - 1; pos >= 0; pos--) {
            int curDigit = Integer.parseInt(input.substring(pos, pos + 1));

            // double every other digit, starting with the 2nd from the right
            if (even) {
                curDigit *= 2;

                // If this makes the digit double-digit, subtract 9
                if (curDigit > 9) {
                    // Subtracting 9 equals adding the two digits of the product: 7 doubled is 14,
                    // and 1 + 4 = 5 = 14 - 9.
                    curDigit -= 9;
                }
            }

            sum += curDigit;
            even = !even;
        }

        return (sum % 10) == 0;
    }
}
