/*
 * Flattens the merchant-initialize answer into plain fields that the getters read. onSuccess reads
 * four optional parts of the body one after another: userDetails, productSettings, preferences and
 * unavailableFeatures. Any of them can be absent without failing the parse. Every lookup uses an
 * opt* accessor, so nothing throws, and the method always ends with the success flag set.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the merchant's account from userDetails, the currency from the CurrencyCode product
 * setting, the preferences as name/value pairs and the card brands from unavailableFeatures.
 */
public class MerchantInitializeResponse extends AbstractJsonResponse {

    /**
     * The account fields here, apart from the currency code, stay null when userDetails is absent.
     * When userDetails is present, a key missing inside it gives the empty string instead.
     */
    private String mEmail;
    private String mBusinessName;
    /**
     * Null when no CurrencyCode setting appears. If several appear, the last one wins.
     */
    private String mCurrencyCode;
    private String mPhoneNumber;
    private String mPayerCountry;
    private String mPayerId;
    /**
     * Maps each preference name to its value. A repeated name keeps its last value, and an entry
     * with no name is stored under the empty string.
     */
    private HashMap<String, String> mPreferences = new HashMap<String, String>();
    /**
     * Both card brands start as allowed. Only an exact "AMEX" or "DISC" entry in
     * unavailableFeatures turns one off; other entries are ignored.
     */
    private boolean mCanProcessAMEX = true;
    private boolean mCanProcessDiscover = true;

    @Override
    public void onSuccess(JSONObject json) {
        JSONObject userDetails = json.optJSONObject("userDetails");
        if (userDetails != null) {
            mEmail = userDetails.optString("email");
            mBusinessName = userDetails.optString("businessName");
            mPhoneNumber = userDetails.optString("phoneNumber");
            mPayerCountry = userDetails.optString("payerCountry");
            mPayerId = userDetails.optString("payerId");
        }

        JSONArray productSettings = json.optJSONArray("productSettings");
        for (int i = 0; productSettings != null && i < productSettings.length(); i++) {
            JSONObject setting = productSettings.optJSONObject(i);
            // Settings are name/value objects under the short keys "n" and "v". The null check
            // skips array elements that are not objects.
            if (setting != null && "CurrencyCode".equals(setting.optString("n"))) {
                mCurrencyCode = setting.optString("v");
            }
        }

        JSONArray preferences = json.optJSONArray("preferences");
        for (int i = 0; preferences != null && i < preferences.length(); i++) {
            JSONObject preference = preferences.optJSONObject(i);
            if (preference != null) {
                mPreferences.put(preference.optString("name"), preference.optString("value"));
            }
        }

        JSONArray unavailableFeatures = json.optJSONArray("unavailableFeatures");
        for (int i = 0; unavailableFeatures != null && i < unavailableFeatures.length(); i++) {
            String feature = unavailableFeatures.optString(i);
            if ("AMEX".equals(feature)) {
                mCanProcessAMEX = false;
            } else if ("DISC".equals(feature)) {
                mCanProcessDiscover = false;
            }
        }
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getBusinessName() {
        return mBusinessName;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getPayerCountry() {
        return mPayerCountry;
    }

    public String getPayerId() {
        return mPayerId;
    }

    public HashMap<String, String> getPreferences() {
        return mPreferences;
    }

    public boolean canProcessAMEX() {
        return mCanProcessAMEX;
    }

    public boolean canProcessDiscover() {
        return mCanProcessDiscover;
    }
}
