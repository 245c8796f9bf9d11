package com.paypal.android.base.util;

/**
 * Builds a hash code one field at a time: start from a seed and fold each field in, as in
 * hash(hash(47, name), count).
 */
public final class HashCodeUtil {

    private static final int PRIME = 37;

    private HashCodeUtil() {
    }

    public static int hash(int seed, boolean value) {
        return PRIME * seed + (value ? 1 : 0);
    }

    public static int hash(int seed, long value) {
        return PRIME * seed + (int) (value ^ (value >>> 32));
    }

    /**
     * A null object counts as 0.
     */
    public static int hash(int seed, Object value) {
        return PRIME * seed + (value == null ? 0 : value.hashCode());
    }
}
