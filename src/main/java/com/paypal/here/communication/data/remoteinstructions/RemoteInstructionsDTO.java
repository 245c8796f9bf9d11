/*
 * Gson target for the remote-instructions response: a map of named sections, each a map of
 * settings, merged into one FeatureMap on request.
 */
package com.paypal.here.communication.data.remoteinstructions;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class RemoteInstructionsDTO {
    public static final String API_VERSION_PREFIX = "API";

    @SerializedName("feature_map")
    private Map<String, Map<String, Object>> _featureMap;

    public Map<String, Map<String, Object>> getRawFeatureMap() {
        return _featureMap;
    }

    public FeatureMap getFeatureMap(String productID, int apiVersion) {
        // Sections are applied in the order ALL, productID, then "API"+apiVersion, so a later
        // section replaces an earlier top-level key whole and nested maps are not merged. Example:
        // apiVersion 3 reads the section "API3", and a support_number there beats one under ALL.
        Map<String, Object> mergedMap = new HashMap<String, Object>();
        if (_featureMap != null) {
            if (_featureMap.containsKey(FeatureMap.DEFAULT_FEATURES_KEY)) {
                mergedMap.putAll(_featureMap.get(FeatureMap.DEFAULT_FEATURES_KEY));
            }
            if (_featureMap.containsKey(productID)) {
                mergedMap.putAll(_featureMap.get(productID));
            }
            String apiKey = API_VERSION_PREFIX + apiVersion;
            if (_featureMap.containsKey(apiKey)) {
                mergedMap.putAll(_featureMap.get(apiKey));
            }
        }
        return new FeatureMap(mergedMap);
    }

    public void setFeatureMap(Map<String, Map<String, Object>> featureMap){
        _featureMap = featureMap;
    }
}
