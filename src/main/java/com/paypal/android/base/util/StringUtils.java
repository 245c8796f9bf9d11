package com.paypal.android.base.util;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true for null or "".
     */
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * @return value, or defaultValue when value is null or "".
     */
    public static String defaultIfEmpty(String value, String defaultValue) {
        return isEmpty(value) ? defaultValue : value;
    }

    /**
     * @return value when isValid holds, defaultValue otherwise.
     */
    public static <T> T defaultIfNotValid(boolean isValid, T value, T defaultValue) {
        return isValid ? value : defaultValue;
    }

    /**
     * @return true when value starts with prefix; false when either is null.
     */
    public static boolean isPrefixFor(String prefix, String value) {
        return prefix != null && value != null && value.startsWith(prefix);
    }

    /**
     * Lowercase hex of the bytes, two digits each ({0x0A, 0xFF} gives "0aff"); null for null.
     */
    public static String hex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
