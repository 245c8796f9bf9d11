package com.paypal.here;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is a centralized repository for making instances of objects accessible across the app. It is designed
 * to be treated as a static utility class.
 *
 */
public class Registry {

    /**
     * Each single call is synchronized, but a contains() followed by get() is not atomic. Another
     * thread may remove the entry in between.
     */
    private static final Map<String, Object> REGISTRY = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Place a keyed {@link Object} in the {@link Registry}. If value is null this will remove the key from the
     * {@link Registry}.
     */
    public static void put(String key, Object value) {
        // Null values are never stored, so an entry that exists always maps to a non-null object.
        if (value == null) {
            remove(key);
        } else {
            REGISTRY.put(key, value);
        }
    }

    /**
     * Retrieve a keyed {@link Object} from the {@link Registry}.
     *
     * @return the {@link Object} stored at the passed in key. Null if no entry exists
     */
    public static Object get(String key) {
        return REGISTRY.get(key);
    }

    /**
     * Remove a key and its associated {@link Object} from the {@link Registry}.
     */
    public static void remove(String key) {
        REGISTRY.remove(key);
    }

    /**
     * Check to see if the {@link Registry} contains an entry for a key.
     * @return true if an entry exists, false otherwise
     */
    public static boolean contains(String key) {
        return REGISTRY.containsKey(key);
    }

    /**Clears all entries in registry**/
    public static void clear() {
        REGISTRY.clear();
    }
}
