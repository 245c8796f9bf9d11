/*
 * Maps image download URLs onto the fixed slot indexes under which the reader's bitmap images are
 * configured. parseImageUrl reduces one URL to its last path segment. parseImageUrls runs each URL
 * through it and looks the resulting file name up in IMAGE_INDEX_MAP, a name-to-index table filled
 * once by the static block when the class loads. Only names present in that table come back, each
 * paired with its index as a ConfigurableImage. After loading, the table is only read, so the two
 * static methods share no changing state.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This util class configures the different images used in Miura readers execpt Live Media. This is a generic class which
 * parses the image download URLs into local file names and maps it to the index used for configuring the image. Thus, using
 * the one set of images for all the different Miura readers.
 */

public class ConfigurableImageUtils {
    // Image Index
    public static final String BITMAPS_CONFIG_KEY = "bitmaps.cfg";

    /**
     * Slot numbers paired with the file names below in IMAGE_INDEX_MAP; no entry uses 8 or 15.
     */
    private static final int INDEX_BOOT_LOGO                               = 0;
    private static final int INDEX_REVIVE_MENU                             = 1;
    private static final int INDEX_SYSTEM_RESTORE_CONFIRMATION             = 2;
    private static final int INDEX_FACTORY_RESET_WARNING                   = 3;
    private static final int INDEX_SOFTWARE_RESTORE_IN_PROGRESS            = 4;
    private static final int INDEX_SOFTWARE_UPDATE_SUCCESSFUL              = 5;
    private static final int INDEX_SOFTWARE_RESTORE_FAILED                 = 6;
    private static final int INDEX_FACTORY_RESET_FAILED                    = 7;
    private static final int INDEX_SOFTWARE_UPDATE_IN_PROGRESS             = 9;
    private static final int INDEX_SOFTWARE_UPDATE_FAILED                  = 10;
    private static final int INDEX_24_HOUR_SECURITY_CHECK_IN_PROGRESS      = 11;
    private static final int INDEX_LOW_BATTERY                             = 12;
    private static final int INDEX_MEMORY_TEST_FAILED                      = 13;
    private static final int INDEX_DISCONNECT_EXTERNAL_POWER               = 14;
    private static final int INDEX_CHARGING_BATTERY_CRITICAL               = 16;

    // Image files
    private static final String IMAGE_BOOT_LOGO                                     = "BootLogo.bmp";
    private static final String IMAGE_REVIVE_MENU                                   = "ReviveMenu.bmp";
    private static final String IMAGE_SYSTEM_RESTORE_CONFIRMATION                   = "SystemRestoreConfirmation.bmp";
    private static final String IMAGE_FACTORY_RESET_WARNING                         = "FactoryResetWarning.bmp";
    private static final String IMAGE_SOFTWARE_RESTORE_IN_PROGRESS                  = "SWRestoreInProgress.bmp";
    private static final String IMAGE_SOFTWARE_UPDATE_SUCCESSFUL                    = "SWUpdateSuccessful.bmp";
    private static final String IMAGE_SOFTWARE_RESTORE_FAILED                       = "SWRestoreFailed.bmp";
    private static final String IMAGE_FACTORY_RESET_FAILED                          = "FactoryResetFailed.bmp";
    private static final String IMAGE_SOFTWARE_UPDATE_IN_PROGRESS                   = "SWUpdateInProgress.bmp";
    private static final String IMAGE_SOFTWARE_UPDATE_FAILED                        = "SWUpdateFailed.bmp";
    private static final String IMAGE_24_HOUR_SECURITY_CHECK_IN_PROGRESS            = "24HrSecurityCheckInProgress.bmp";
    private static final String IMAGE_LOW_BATTERY                                   = "LowBattery.bmp";
    private static final String IMAGE_MEMORY_TEST_FAILED                            = "MemoryTestFailed.bmp";
    private static final String IMAGE_DISCONNECT_EXTERNAL_POWER                     = "DisconnectExternalPower.bmp";
    private static final String IMAGE_CHARGING_BATTERY_CRITICAL                     = "ChargingBatteryCritical.bmp";

    /**
     * Keyed by the exact, case-sensitive file name, so a URL whose last segment differs even in
     * case, or carries a query suffix such as "?v=1", finds no index and is dropped by
     * parseImageUrls.
     */
    private static final Map<String, Integer> IMAGE_INDEX_MAP;
    static {
        IMAGE_INDEX_MAP = new HashMap<>();
        IMAGE_INDEX_MAP.put(IMAGE_BOOT_LOGO, INDEX_BOOT_LOGO);
        IMAGE_INDEX_MAP.put(IMAGE_REVIVE_MENU, INDEX_REVIVE_MENU);
        IMAGE_INDEX_MAP.put(IMAGE_SYSTEM_RESTORE_CONFIRMATION, INDEX_SYSTEM_RESTORE_CONFIRMATION);
        IMAGE_INDEX_MAP.put(IMAGE_FACTORY_RESET_WARNING, INDEX_FACTORY_RESET_WARNING);
        IMAGE_INDEX_MAP.put(IMAGE_SOFTWARE_RESTORE_IN_PROGRESS, INDEX_SOFTWARE_RESTORE_IN_PROGRESS);
        IMAGE_INDEX_MAP.put(IMAGE_SOFTWARE_UPDATE_SUCCESSFUL, INDEX_SOFTWARE_UPDATE_SUCCESSFUL);
        IMAGE_INDEX_MAP.put(IMAGE_SOFTWARE_RESTORE_FAILED, INDEX_SOFTWARE_RESTORE_FAILED);
        IMAGE_INDEX_MAP.put(IMAGE_FACTORY_RESET_FAILED, INDEX_FACTORY_RESET_FAILED);
        IMAGE_INDEX_MAP.put(IMAGE_SOFTWARE_UPDATE_IN_PROGRESS, INDEX_SOFTWARE_UPDATE_IN_PROGRESS);
        IMAGE_INDEX_MAP.put(IMAGE_SOFTWARE_UPDATE_FAILED, INDEX_SOFTWARE_UPDATE_FAILED);
        IMAGE_INDEX_MAP.put(IMAGE_24_HOUR_SECURITY_CHECK_IN_PROGRESS, INDEX_24_HOUR_SECURITY_CHECK_IN_PROGRESS);
        IMAGE_INDEX_MAP.put(IMAGE_LOW_BATTERY, INDEX_LOW_BATTERY);
        IMAGE_INDEX_MAP.put(IMAGE_MEMORY_TEST_FAILED, INDEX_MEMORY_TEST_FAILED);
        IMAGE_INDEX_MAP.put(IMAGE_DISCONNECT_EXTERNAL_POWER, INDEX_DISCONNECT_EXTERNAL_POWER);
        IMAGE_INDEX_MAP.put(IMAGE_CHARGING_BATTERY_CRITICAL, INDEX_CHARGING_BATTERY_CRITICAL);
    }

    /**
     * Extracts the file name from the URL specified.
     *
     * @param imageUrl URL to be parsed.
     * @return Local file name extracted from the URL.
     */
    public static String parseImageUrl(String imageUrl) {
        // Stays null when StringUtil does not report the URL as non-empty, or when splitting
        // leaves no segment.
        String imageFileName = null;
        if (StringUtil.isNotEmpty(imageUrl)) {
            // Only the text after the last '/' is kept, so "a/b/LowBattery.bmp" gives
            // "LowBattery.bmp"; a string with no '/' is returned whole, and String.split drops
            // trailing empty segments, so "a/b/" gives "b".
            String[] parsed = imageUrl.split("/");
            if (parsed != null) {
                // An input made only of slashes, such as "/", splits into an empty array, so the
                // result stays null.
                if (parsed.length > 0) {
                    imageFileName = parsed[parsed.length - 1];
                }
            }
        }
        return imageFileName;
    }

    /**
     * Maps image indexes to the specified image download URLs.
     *
     * @param imageUrls List of image download URLs.
     * @return List of configurable images mapped to the image indexes.
     */
    public static ArrayList<ConfigurableImage> parseImageUrls(ArrayList<String> imageUrls) {
        // Callers must handle two empty outcomes: null when the list is null or has no elements,
        // and an empty list when no URL matched a known file name.
        ArrayList<ConfigurableImage> images = null;
        if (imageUrls != null && imageUrls.size() > 0) {
            String imageFileName;
            images = new ArrayList<ConfigurableImage>();
            for (String imageUrl : imageUrls) {
                imageFileName = parseImageUrl(imageUrl);
                // A URL whose file name is null, empty or not a key of IMAGE_INDEX_MAP is skipped
                // silently rather than reported.
                if (StringUtil.isNotEmpty(imageFileName) && IMAGE_INDEX_MAP.containsKey(imageFileName)) {
                    // Input order is kept, and a URL listed twice yields two entries with the same
                    // index.
                    images.add(new ConfigurableImage(imageFileName, IMAGE_INDEX_MAP.get(imageFileName)));
                }
            }
        }

        return images;
    }
}
