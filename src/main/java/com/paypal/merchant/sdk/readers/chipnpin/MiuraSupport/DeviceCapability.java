/*
 * Turns capability names into enum constants through a map filled once at class load from each
 * constant's getName value. getEnum looks the string up in that map and falls back to UNKNOWN for
 * any name that is absent, including null, since no constant is named null.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Enum class which list the capabilities of a device.
 */

public enum DeviceCapability {
    CHARGE_CRADLE("Charge_cradle"),
    HARDWARE("Hardware"),
    CONTACTLESS("Contactless"),
    SMARTCARD("Smartcard"),
    MAG(""),
    KEYBOARD("Keyboard"),
    DISPLAY("Display"),
    BACKLIGHT("Backlight"),
    PRINTER("Printer"),
    SOUND("Sound"),
    USB_OTG(""),
    USB_BLUETOOTH("USB_Bluetooth"),
    USB_WIFI(""),
    MIFI(""),
    KB_BACKLIGHT("KB_backlight"),
    SERIAL("Serial"),
    UNKNOWN("Unknown");

    private String mName;

    DeviceCapability(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    private static HashMap<String,DeviceCapability> nameAndEnumMap = new HashMap<>();

    static {
        for(DeviceCapability type : EnumSet.allOf(DeviceCapability.class)) {
            nameAndEnumMap.put(type.getName(), type);
        }
    }

    /**
     * Matching is exact and case-sensitive: "Display" gives DISPLAY, while "display" gives
     * UNKNOWN.
     */
    public static DeviceCapability getEnum(String name) {
        DeviceCapability capability;
        if(nameAndEnumMap.containsKey(name)) {
            capability = nameAndEnumMap.get(name);
        } else {
            capability = UNKNOWN;
        }
        return capability;
    }
}
