package com.paypal.android.base.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers for network and resource reads.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * Reads the stream to its end and decodes it with the named charset. The stream is left open.
     */
    public static String streamToString(InputStream input, String charsetName) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int read;
        while ((read = input.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString(charsetName);
    }
}
