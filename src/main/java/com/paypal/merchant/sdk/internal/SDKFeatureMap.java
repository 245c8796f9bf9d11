package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.service.SDKService;
import com.paypal.merchant.sdk.internal.service.SDKServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the feature map JSON. The bundled resource is loaded first, then the stored
 * "featureMap" file if present, and a remote copy replaces it only when its VERSION is higher.
 */
public class SDKFeatureMap {
    private static SDKFeatureMap sInstance;
    private static final String LOG_TAG = SDKFeatureMap.class.getSimpleName();
    private SDKService mService;

    private static final String FEATURE_MAP_FILE = "featureMap";
    private static final String US_COUNTRY_CODE_KEY = "US";
    private static final String GB_COUNTRY_CODE_KEY = "GB";
    private static final String AU_COUNTRY_CODE_KEY = "AU";
    private static final String MCC_CODES_KEY = "MCC_CODES";
    private static final String ANDROID_SECTION_KEY = "ANDROID";
    private static final String GLOBAL_SECTION_KEY = "GLOBAL";
    private static final String FEATURE_MAP_VERSION_KEY = "VERSION";
    private static final String CONTACTLESS_LIMIT_KEY = "CONTACTLESS_LIMIT";
    private static final String MIN_SDK_VERSION_KEY = "minSDKVersion";

    private static final String MAX_TOLERANCE_VALUE = "500";
    private static final String DEFAULT_TOLERANCE_VALUE = "115";

    private JSONObject mFeatureMapJson = null;

    private String mMinSDKVersion = null;

    private SDKFeatureMap() {
        mService = SDKServiceImpl.getInstance();
    }

    /**
     * Synchronized so concurrent first calls create only one instance, and with it one
     * SDKServiceImpl binding.
     */
    public synchronized static SDKFeatureMap getInstance() {
        if (sInstance == null) {
            sInstance = new SDKFeatureMap();
        }
        return sInstance;
    }

    /**
     * Retrieves the remote feature map file and stores the json content
     */
    private void getRemoteFeatureMap() {
        // Every remote result goes through setRemoteJsonContent, which decides whether it replaces
        // the map in use.
        mService.getFeatureMap(new ServiceCallback<String>() {
            @Override
            public void invoke(String value) {
                setRemoteJsonContent(value);
            }
        });
    }

    /**
     * Loads the bundled feature map, replaces it with the locally stored file if one exists,
     * then requests the remote feature map.
     */
    public void initialize() {
        // The bundled map is parsed first so that a map exists even when there is no stored file
        // or it fails to parse.
        String featureMapResultString = StringUtil.getStringFromResource(R.raw.sdk_feature_map);
        setFeatureMapJson(featureMapResultString);

        // A readable stored file overrides the bundled map, because it holds the last remote map
        // that won a version comparison.
        File featureMapFile = getFeatureMapFileInStorage();
        if (featureMapFile != null && featureMapFile.exists()) {
            String fileContent = getFeatureMapFileString();
            setFeatureMapJson(fileContent);
        }

        // Requested last, so the version check compares against whichever local map was loaded
        // above.
        getRemoteFeatureMap();
    }

    /**
     * Parse the string and format into json data
     * @param jsonContentString string which contains json data
     */
    private void setFeatureMapJson(String jsonContentString) {
        // On a parse failure the exception is logged and both mFeatureMapJson and mMinSDKVersion
        // keep their previous values.
        try {
            mFeatureMapJson = new JSONObject(jsonContentString);
            // Runs only after a successful parse, so the min SDK version always comes from the map
            // in use.
            setMinSDKVersion();
        } catch (JSONException jsone) {
            Logging.e(LOG_TAG, "Unable to parse the feature map json", jsone);
        }
    }

    /**
     * Remote json content will be used as the feature map json data object if none is set yet.
     * Otherwise the current version and remote json version will be compared and if the remote
     * json version is greater, remote json content will be stored and used.
     * @param jsonContentString remote json data string
     */
    private void setRemoteJsonContent(String jsonContentString) {
        // Remote content is taken without a version check only while no map has been parsed yet.
        if (mFeatureMapJson == null && StringUtil.isNotEmpty(jsonContentString)) {
            Logging.d(LOG_TAG, "mFeatureMapJson is NULL. Hence setting the feature map json with response");
            setFeatureMapJson(jsonContentString);
        } else {
            // Negative means the local VERSION is lower, so the remote map is newer. An equal or
            // lower remote version is ignored.
            if (compareFileVersions(mFeatureMapJson.toString(), jsonContentString) < 0) {
                if (StringUtil.isNotEmpty(jsonContentString)) {
                    // Written before it is applied, so the next initialize() starts from this map.
                    // The file is written even if parsing it below fails.
                    writeRemoteJsonToFileStorage(jsonContentString);
                    setFeatureMapJson(jsonContentString);
                }
            }
        }
    }

    /**
     * Read min sdk version from json file
     */
    private void setMinSDKVersion() {
        JSONObject androidJson = getAndroidSettingsJson();
        if (androidJson != null) {
            // optString returns an empty string, never null, for a missing key. A map without
            // minSDKVersion therefore sets the version to "".
            String minSdkVersion = androidJson.optString(MIN_SDK_VERSION_KEY);
            if (minSdkVersion != null) {
                mMinSDKVersion = minSdkVersion;
            }
        }
    }

    public String getMinSDKVersion() {
        return mMinSDKVersion;
    }

    /**
     * Retrieves the contactless limit for the active merchant's country from the feature map json.
     * @return property of "contactless limit" data
     */
    public BigDecimal getContactlessLimit() {
        // The active merchant's country code selects the top-level section, for example "GB" reads
        // GB.CONTACTLESS_LIMIT.
        String resultString = getContactlessLimit(MerchantUtil.getActiveMerchantCountryCode());
        return processContactlessLimit(resultString);
    }

    /**
     * Verify if the contactless limit is "*" for maximum value
     * @param contactlessLimit contactless limit string
     * @return true if infinite limit is defined
     */
    private boolean isInfiniteLimit(String contactlessLimit) {
        // Only an exact "*" matches, ignoring case. Unlike the tolerance check, surrounding spaces
        // are not trimmed.
        return contactlessLimit.equalsIgnoreCase("*");
    }

    /**
     * If the contactless limit is configured as "*", returns the maximum card charge
     * @param contactlessLimitString value of "contactless limit"
     * @return contactless limit
     */
    private BigDecimal processContactlessLimit(String contactlessLimitString) {
        // A missing or empty limit gives zero. "*" gives the merchant's max card charge, or zero
        // with no merchant or payment limits. Any other value must be numeric, otherwise new
        // BigDecimal throws NumberFormatException.
        BigDecimal contactlessLimit = BigDecimal.ZERO;

        if (StringUtil.isNotEmpty(contactlessLimitString)) {
            if (isInfiniteLimit(contactlessLimitString)) {
                if (SDKCore.getActiveMerchant() == null ||
                        SDKCore.getActiveMerchant().getPaymentLimits() == null) {
                    contactlessLimit = BigDecimal.ZERO;
                } else {
                    contactlessLimit =
                            SDKCore.getActiveMerchant().getPaymentLimits().getMaxCardChargeAllowed();
                }
            } else {
                contactlessLimit = new BigDecimal(contactlessLimitString);
            }
        }
        return contactlessLimit;
    }

    /**
     * Returns capture tolerance for "mcc" code
     * @param mccCode mcc code
     * @return details for "mcc" code
     */
    public String getCaptureToleranceByMccCode(String mccCode) {
        // Returns 115 when the MCC code is empty, the US MCC section is missing, or the code is
        // not listed, because optString gives "" for those.
        String toleranceValue = DEFAULT_TOLERANCE_VALUE;
        if (StringUtil.isNotEmpty(mccCode)) {
            // MCC tolerances are always read from the US section, whatever the merchant's country.
            JSONObject mccCodeJson = getMccCodeJson();
            if (mccCodeJson != null) {
                toleranceValue = getTolerance(mccCodeJson.optString(mccCode));
            }
        }
        return toleranceValue;
    }

    /**
     * Returns the whitelisted keys for firehose logging
     * @return list of whitelisted entries, or null if there are no global settings
     */
    public ArrayList<String> getFirehoseLoggingWhitelist() {
        JSONObject globalSettingsJson = getGlobalSettingsJson();
        // No GLOBAL section gives null. A GLOBAL section without an "fhlem" array gives an empty
        // list.
        if (globalSettingsJson == null) {
            return null;
        }

        ArrayList<String> firehoseLoggingWhitelist = new ArrayList<>();
        JSONArray errorCodesJsonArray = null;
        try {
            errorCodesJsonArray = globalSettingsJson.getJSONArray("fhlem");
            for (int i = 0; i < errorCodesJsonArray.length(); i++) {
                // Each element is stored as its toString() form, so numbers become strings, for
                // example 1001 becomes "1001".
                firehoseLoggingWhitelist.add(errorCodesJsonArray.get(i).toString());
            }
        } catch (JSONException jsonException) {
            Logging.e(LOG_TAG, "Error while extracting the firehose logging whitelist.", jsonException);
        }

        return firehoseLoggingWhitelist;
    }

    /**
     * Get the US "mcc" codes section.
     * @return "mcc" code json data
     */
    private JSONObject getMccCodeJson() {
        JSONObject mccCodeJson = null;
        if (mFeatureMapJson == null) {
            return null;
        } else {
            try {
                // Returns null, after logging, when either the US object or its MCC_CODES object
                // is absent.
                mccCodeJson = mFeatureMapJson.getJSONObject(US_COUNTRY_CODE_KEY).getJSONObject(MCC_CODES_KEY);
            } catch (JSONException jsonException) {
                Logging.e(LOG_TAG, "Error while parsing the mcc code.", jsonException);
            }
        }
        return mccCodeJson;
    }

    /**
     * Get global settings from the feature map json
     * @return global settings json data
     */
    private JSONObject getGlobalSettingsJson() {
        JSONObject globalSettingsJson = null;
        if (mFeatureMapJson == null) {
            return null;
        } else {
            try {
                globalSettingsJson = mFeatureMapJson.getJSONObject(GLOBAL_SECTION_KEY);
            } catch (JSONException jsonException) {
                Logging.e(LOG_TAG, "Error while parsing the global settings.", jsonException);
            }
        }
        return globalSettingsJson;
    }

    /**
     * Get android specific settings from the feature map json
     * @return android settings json data
     */
    private JSONObject getAndroidSettingsJson() {
        JSONObject androidJson = null;
        if (mFeatureMapJson == null) {
            return null;
        } else {
            try {
                androidJson = mFeatureMapJson.getJSONObject(ANDROID_SECTION_KEY);
            } catch (JSONException jsonException) {
                Logging.e(LOG_TAG, "Error while parsing the android specific settings.", jsonException);
            }
        }
        return androidJson;
    }

    /**
     * Returns the contactless limit for given country code
     * @param countryCode country code
     * @return contactless limit
     */
    private String getContactlessLimit(String countryCode) {
        String contactLessLimit = null;
        if (mFeatureMapJson == null) {
            return null;
        } else {
            try {
                // getString throws when the country section or the key is absent. The limit is
                // then null, and the caller treats it as zero.
                contactLessLimit = mFeatureMapJson.getJSONObject(countryCode).getString(CONTACTLESS_LIMIT_KEY);
            } catch (JSONException jsonException) {
                Logging.e(LOG_TAG, "Error while parsing the contactless limits.", jsonException);
            }
        }
        return contactLessLimit;
    }

    /**
     * Reads the version value from a json string
     * @param featureMapJsonString json data string
     * @return json version
     */
    private String getFeatureMapVersion(String featureMapJsonString) {
        String featureMapVersion = null;
        if (StringUtil.isNotEmpty(featureMapJsonString)) {
            try {
                // Parsed into a local object, so reading the version never changes the map in use.
                JSONObject featureMapJson = new JSONObject(featureMapJsonString);
                featureMapVersion = featureMapJson.getString(FEATURE_MAP_VERSION_KEY);
            } catch (JSONException jsonException) {
                Logging.e(LOG_TAG, "Error while parsing the version", jsonException);
            }
        }
        return featureMapVersion;
    }

    /**
     * Returns the tolerance
     * @param toleranceValue value of tolerance
     * @return tolerance value
     */
    private String getTolerance(String toleranceValue) {
        // An empty value gives 115 and "*" gives 500. Any other value is returned untrimmed and is
        // not checked to be numeric.
        if (StringUtil.isEmpty(toleranceValue)) {
            toleranceValue = DEFAULT_TOLERANCE_VALUE;
        } else if (toleranceValue.trim().equalsIgnoreCase("*")) {
            toleranceValue = MAX_TOLERANCE_VALUE;
        }
        return toleranceValue;
    }

    /**
     * Get feature map file from local storage
     * @return File object of feature map
     */
    private File getFeatureMapFileInStorage() {
        // The file lives in the app's private files directory.
        return SDKCore.getContext().getFileStreamPath(FEATURE_MAP_FILE);
    }

    /**
     * Read feature map file from local storage
     * @return feature map json data string
     */
    private String getFeatureMapFileString() {
        String result = null;
        try {
            FileInputStream featureMapFileStream = SDKCore.getContext().openFileInput(FEATURE_MAP_FILE);
            result = StringUtil.getStringFromStream(featureMapFileStream);
        } catch (Exception fileNotFoundException) {
            Logging.d(LOG_TAG, "feature map file could not be found on local storage");
        }

        return result;
    }

    /**
     * compare current local json file version and remote json file version
     * @param localFeatureMap local json version
     * @param remotefeatureMap remote json version
     * @return negative if the local version is lower, zero if equal, positive if higher
     */
    private int compareFileVersions(String localFeatureMap, String remotefeatureMap) {
        int versionDiff = 0;

        String localJsonVersion = getFeatureMapVersion(localFeatureMap);
        // Versions are compared as decimal numbers, not dotted versions. "1.10" equals 1.1 and is
        // lower than "1.2". A missing or unparsable VERSION counts as 0, and a non-numeric one
        // throws NumberFormatException.
        BigDecimal localVersionDecimal = localJsonVersion != null ? new BigDecimal(localJsonVersion) : BigDecimal.ZERO;

        String remoteJsonVersion = getFeatureMapVersion(remotefeatureMap);
        BigDecimal remoteVersionDecimal = remoteJsonVersion != null ? new BigDecimal(remoteJsonVersion) : BigDecimal.ZERO;

        versionDiff = localVersionDecimal.compareTo(remoteVersionDecimal);
        return versionDiff;
    }

    /**
     * Write remote json string into the local storage as file
     * @param remoteJsonString remote json data string
     */
    private void writeRemoteJsonToFileStorage(String remoteJsonString) {
        try {
            // Mode 0 is Context.MODE_PRIVATE, which overwrites any existing file rather than
            // appending.
            FileOutputStream featureMapOutputStream = SDKCore.getContext().openFileOutput(FEATURE_MAP_FILE, 0);
            StringUtil.writeToFile(featureMapOutputStream, remoteJsonString);
        } catch (FileNotFoundException fileNotFoundException) {
            Logging.d(LOG_TAG, "feature map file could not be saved on local storage");
        }
    }
}
