/*
 * Turns the stored compatibility list into a Model describing which card readers this phone
 * supports. The public overload reads the list from preferences and the manufacturer and model
 * from Build, then hands them to the package-level overload. That overload picks a matching device
 * entry or the default entry and builds the Model from it. It then sets the model's first-seen
 * support flag from a preference.
 */
package com.paypal.merchant.sdk.internal.compatibility;

import android.os.Build;

import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.SDKUtils;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the compatibility model of this phone from the stored compatibility list, a JSON object
 * {"devices": [{"manufacturer", "model", "syvivia", "roamG3X", "roamG4X", "swiperType",
 * "orderOnline"}, ...]}. Manufacturer and model match this phone's without regard to case; a
 * phone not in the list gets the list's "default" entry, or supports nothing.
 */
public final class DeviceCompatibilityFactory {

    private static final String LOG_TAG = DeviceCompatibilityFactory.class.getSimpleName();
    /**
     * Preference file and key shared with DeviceCompatibilityServiceImpl, which writes the
     * downloaded list under this key.
     */
    static final String PREFERENCES = "CompatibilityPreference";
    static final String SUPPORTED_PHONE_LIST = "supportedPhoneList";
    private static final String WAS_MODEL_SUPPORTED = "wasModelSupported";

    private DeviceCompatibilityFactory() {
    }

    public static DeviceCompatibilityPrivate createDeviceCompatibility() {
        return createDeviceCompatibility(SDKUtils.getPreference(PREFERENCES, SUPPORTED_PHONE_LIST, null),
                Build.MANUFACTURER, Build.MODEL);
    }

    /**
     * Takes the list and the phone's name as arguments rather than reading them itself, so any
     * list and phone can be passed in.
     */
    static DeviceCompatibilityPrivate createDeviceCompatibility(String phoneList, String manufacturer, String model) {
        JSONObject entry = null;
        boolean foundInList = false;
        if (StringUtil.isNotEmpty(phoneList)) {
            try {
                JSONObject list = new JSONObject(phoneList);
                JSONArray devices = list.optJSONArray("devices");
                // A list without a "devices" array skips the loop and goes straight to the default
                // entry; the first matching device wins.
                for (int i = 0; devices != null && i < devices.length(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    // optString gives "" for a missing key, so an entry lacking a manufacturer or
                    // model matches only an empty phone name.
                    if (device.optString("manufacturer").equalsIgnoreCase(manufacturer)
                            && device.optString("model").equalsIgnoreCase(model)) {
                        entry = device;
                        foundInList = true;
                        break;
                    }
                }
                if (entry == null) {
                    entry = list.optJSONObject("default");
                }
            } catch (JSONException e) {
                // The entry is still null when this is reached, so the phone gets a model that
                // supports nothing and is not found in the list.
                Logging.e(LOG_TAG, "The stored compatibility list is not valid JSON", e);
            }
        }
        Model compatibility = new Model(entry, foundInList);
        // The first answer is kept, so later list updates can tell a model that became supported.
        String wasSupported = SDKUtils.getPreference(PREFERENCES, WAS_MODEL_SUPPORTED, null);
        // With no list stored yet, the current answer is used for this call but not saved, so the
        // first real list fixes the remembered value.
        if (wasSupported == null) {
            wasSupported = String.valueOf(compatibility.isModelSupported());
            if (StringUtil.isNotEmpty(phoneList)) {
                SDKUtils.setPreference(PREFERENCES, WAS_MODEL_SUPPORTED, wasSupported);
            }
        }
        // Any stored value other than "true", ignoring case, reads as false.
        compatibility.mWasModelSupported = Boolean.parseBoolean(wasSupported);
        return compatibility;
    }

    static class Model implements DeviceCompatibilityPrivate {
        private final boolean mFoundInList;
        private final boolean mSyvivia;
        private final boolean mRoamG3X;
        private final boolean mRoamG4X;
        private final String mSwiperType;
        private final boolean mOrderOnline;
        private boolean mWasModelSupported;

        Model(JSONObject entry, boolean foundInList) {
            mFoundInList = foundInList;
            // Missing flags read as false and a missing swiperType as null, so a null entry gives
            // a model with every flag off.
            mSyvivia = entry != null && entry.optBoolean("syvivia");
            mRoamG3X = entry != null && entry.optBoolean("roamG3X");
            mRoamG4X = entry != null && entry.optBoolean("roamG4X");
            mSwiperType = entry != null ? entry.optString("swiperType", null) : null;
            mOrderOnline = entry != null && entry.optBoolean("orderOnline");
        }

        @Override
        public boolean isModelSupported() {
            // Supported when any of the three reader flags is set; swiperType and orderOnline play
            // no part.
            return mSyvivia || mRoamG3X || mRoamG4X;
        }

        @Override
        public boolean isSyviviaSupported() {
            return mSyvivia;
        }

        @Override
        public boolean isRoamG3XSupported() {
            return mRoamG3X;
        }

        @Override
        public boolean isRoamG4XSupported() {
            return mRoamG4X;
        }

        @Override
        public boolean isDeviceFoundInList() {
            return mFoundInList;
        }

        @Override
        public String specifySwiperTypeToSend() {
            return mSwiperType;
        }

        @Override
        public boolean canOrderSwiperOnline() {
            return mOrderOnline;
        }

        @Override
        public boolean wasModelSupported() {
            return mWasModelSupported;
        }
    }
}
