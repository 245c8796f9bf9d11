package com.paypal.merchant.sdk.internal.util;

import com.paypal.merchant.sdk.internal.SDKCore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * String helpers of the SDK: emptiness tests, XML escaping, hex conversion and reading/writing
 * text from streams and raw resources (UTF-8).
 */
public final class StringUtil {

    private static final String LOG_TAG = StringUtil.class.getSimpleName();
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    public static String defaultIfEmpty(String value, String defaultValue) {
        return isEmpty(value) ? defaultValue : value;
    }

    /**
     * Escapes the five characters XML gives a meaning to, so the value can stand in an XML
     * payload: "a<b" gives "a&lt;b". Null stays null.
     */
    public static String encodeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder encoded = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    encoded.append("&amp;");
                    break;
                case '<':
                    encoded.append("&lt;");
                    break;
                case '>':
                    encoded.append("&gt;");
                    break;
                case '"':
                    encoded.append("&quot;");
                    break;
                case '\'':
                    encoded.append("&apos;");
                    break;
                default:
                    encoded.append(c);
            }
        }
        return encoded.toString();
    }

    /**
     * Lower case hex of the bytes: {0x1f, 0xa0} gives "1fa0".
     */
    public static String hex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * The bytes of a hex text of even length: "8a02" gives {0x8a, 0x02}.
     */
    public static byte[] hexStringToByteArray(String hex) {
        int length = hex.length();
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i + 1 < length; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return bytes;
    }

    /**
     * The text whose characters the hex pairs encode: "56495341" gives "VISA".
     */
    public static String convertHexToString(String hex) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return text.toString();
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static String getStringFromStream(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(), UTF_8);
        } finally {
            inputStream.close();
        }
    }

    /**
     * The text of a raw resource of the SDK's context, or null when it cannot be read.
     */
    public static String getStringFromResource(int resourceId) {
        try {
            return getStringFromStream(SDKCore.getContext().getResources().openRawResource(resourceId));
        } catch (Exception e) {
            Logging.e(LOG_TAG, "Unable to read raw resource " + resourceId, e);
            return null;
        }
    }

    /**
     * Writes the text to the stream and closes it; a failure is logged.
     */
    public static void writeToFile(OutputStream outputStream, String text) {
        try {
            outputStream.write(text.getBytes(UTF_8));
        } catch (IOException e) {
            Logging.e(LOG_TAG, "Unable to write the file", e);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                Logging.e(LOG_TAG, "Unable to close the file", e);
            }
        }
    }
}
