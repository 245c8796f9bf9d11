package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import com.paypal.retail.emv.BEREncodingUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Byte helpers for the reader protocol: hex text, big-endian integers and the BCD digits that EMV
 * uses for amounts, dates and currency codes.
 */
final class ByteArrayUtil {

    private ByteArrayUtil() {
    }

    /**
     * Upper-case hex, the form in which parsed tags are looked up (for example "DFA205").
     */
    static String byteArrayToHexString(byte[] bytes) {
        return BEREncodingUtils.hex(bytes).toUpperCase(Locale.US);
    }

    static byte[] hexStringToByteArray(String hex) {
        return BEREncodingUtils.hexToBytes(hex);
    }

    static byte[] combineBytes(byte[] first, byte[] second) {
        byte[] combined = new byte[first.length + second.length];
        System.arraycopy(first, 0, combined, 0, first.length);
        System.arraycopy(second, 0, combined, first.length, second.length);
        return combined;
    }

    /**
     * The fewest big-endian bytes that hold the value, at least one: 200 gives C8, 300 gives 01 2C.
     */
    static byte[] intToByteArray(int value) {
        int size = 1;
        while (size < 4 && (value >>> (8 * size)) != 0) {
            size++;
        }
        return intToByteArray(value, size);
    }

    /**
     * The low size bytes of the value, big-endian: 300 in three bytes gives 00 01 2C.
     */
    static byte[] intToByteArray(int value, int size) {
        byte[] bytes = new byte[size];
        for (int i = size - 1; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xFF);
            value >>>= 8;
        }
        return bytes;
    }

    /**
     * Two decimal digits a byte, right aligned: 826 in two bytes gives 08 26.
     */
    static byte[] encodeBcdValue(int value, int size) {
        return encodeBcd(value, size);
    }

    /**
     * Amounts in minor units as twelve digits (EMV n12): 1234 gives 00 00 00 00 12 34.
     */
    static byte[] encodeAmountToBcdValue(long amount) {
        return encodeBcd(amount, 6);
    }

    /**
     * The local date as YYMMDD.
     */
    static byte[] encodeDateToBcdValue(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return encodeBcd((calendar.get(Calendar.YEAR) % 100) * 10000L
                + (calendar.get(Calendar.MONTH) + 1) * 100L
                + calendar.get(Calendar.DAY_OF_MONTH), 3);
    }

    /**
     * The local time as HHMMSS.
     */
    static byte[] encodeTimeToBcdValue(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return encodeBcd(calendar.get(Calendar.HOUR_OF_DAY) * 10000L
                + calendar.get(Calendar.MINUTE) * 100L
                + calendar.get(Calendar.SECOND), 3);
    }

    private static byte[] encodeBcd(long value, int size) {
        if (value < 0) {
            throw new IllegalArgumentException("BCD values cannot be negative.");
        }
        byte[] bytes = new byte[size];
        for (int i = size - 1; i >= 0; i--) {
            int low = (int) (value % 10);
            value /= 10;
            int high = (int) (value % 10);
            value /= 10;
            bytes[i] = (byte) ((high << 4) | low);
        }
        if (value != 0) {
            throw new IllegalArgumentException("Value does not fit in " + size + " BCD bytes.");
        }
        return bytes;
    }
}
