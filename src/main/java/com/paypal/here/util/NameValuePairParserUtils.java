package com.paypal.here.util;

import java.util.HashMap;
import java.util.Map;

public final class NameValuePairParserUtils {
    /**
     * Throwing here keeps the class from being instantiated even through reflection.
     */
    private NameValuePairParserUtils() throws IllegalAccessException {
        throw new IllegalAccessException("Do not call utility class constructor");
    }
    /**
     * @param data - this should be in nameValuePair format with delimiter & separating name=value pair
     * @param delimiter - this is the token seperating Name Value pairs
     * @return a map of name-value-pair
     */
    public static Map<String, String> getNameValuePair(final String data, final String delimiter) {
        final Map<String, String> nameValuePairs = new HashMap<String, String>();

        // The delimiter is used as a regular expression, so characters such as '|' or '.' must be
        // escaped by the caller.
        final String[] split = data.split(delimiter);
        for (int i = 0; i < split.length; i++) {
            final String current = split[i];
            if (current == null || current.length() == 0 || !current.contains("=")) {
                continue;
            }

            // Only the text between the first and second '=' is kept as the value, and a repeated
            // name keeps the last value read.
            final String[] nameAndValue = current.split("=");
            nameValuePairs.put(nameAndValue[0], nameAndValue.length > 1 ? nameAndValue[1] : "");
        }
        return nameValuePairs;
    }
}
