/*
 * Stand-in for the vendor's magnetic stripe reader library (SCRA SDK). The real library is not
 * available, and no reader hardware is driven here: this class only carries what the project's
 * SyviViaSCRA and SyviviaSwiper call.
 */
package com.syvivia.mobile.android.scra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Parses the audio reader's TLV replies: two-byte tags, BER lengths, and tags whose first byte has
 * bit 0x40 set (C1.., C2.., C3..) holding further TLVs. The result lists every object, containers
 * and what they hold alike, as maps with the hex "tag" and the hex "value".
 */
public class SyviViaTLVParser {

    public static byte[] getByteArrayFromHexString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * @param data   the reply bytes
     * @param nested true when data is the value of a container
     */
    public static List<HashMap<String, String>> parseTLVData(byte[] data, boolean nested) {
        List<HashMap<String, String>> objects = new ArrayList<HashMap<String, String>>();
        int offset = 0;
        while (offset + 3 <= data.length) {
            int tagOffset = offset;
            offset += 2;
            int length = data[offset++] & 0xFF;
            if ((length & 0x80) != 0) {
                int lengthBytes = length & 0x7F;
                length = 0;
                for (int i = 0; i < lengthBytes && offset < data.length; i++) {
                    length = (length << 8) | (data[offset++] & 0xFF);
                }
            }
            length = Math.min(length, data.length - offset);
            HashMap<String, String> object = new HashMap<String, String>();
            object.put("tag", hex(data, tagOffset, 2));
            object.put("value", hex(data, offset, length));
            objects.add(object);
            if ((data[tagOffset] & 0x40) != 0) {
                byte[] value = new byte[length];
                System.arraycopy(data, offset, value, 0, length);
                objects.addAll(parseTLVData(value, true));
            }
            offset += length;
        }
        return objects;
    }

    private static String hex(byte[] data, int offset, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            hex.append(String.format(Locale.US, "%02X", data[i] & 0xFF));
        }
        return hex.toString();
    }
}
