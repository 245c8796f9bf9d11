/*
 * Carries the handoff values parsed from a JSON string in immutable public fields. The nested
 * Tools.createNew is the only way to build one, because the constructor is private.
 */
package com.paypal.here.domain.onboarding;

import android.text.TextUtils;

import com.paypal.android.base.Logging;

import org.json.JSONException;
import org.json.JSONObject;

public class HandoffInfo {

    public final String authToken;
    public final String returnUrl;
    public final String onboardingId;
    public final String pageName;
    public final String currentUser;

    private HandoffInfo(String authToken, String returnUrl, String onboardingId, String pageName, String currentUser) {
        this.authToken = authToken;
        this.returnUrl = returnUrl;
        this.onboardingId = onboardingId;
        this.pageName = pageName;
        this.currentUser = currentUser;
    }

    public static class Tools {

        /**
         * Returns null for a null or empty string or malformed JSON, logging the parse error in
         * the last case. Each missing key becomes an empty string through optString, so a parsed
         * object never holds null fields.
         */
        public static HandoffInfo createNew(String json) {
            if (TextUtils.isEmpty(json)) return null;
            try {
                JSONObject handoffJson = new JSONObject(json);
                String authToken = handoffJson.optString("authToken");
                String returnUrl = handoffJson.optString("returnUrl");
                String onboardingId = handoffJson.optString("onboardingId");
                String pageName = handoffJson.optString("pageName");
                String currentUser = handoffJson.optString("currentUser");
                return new HandoffInfo(authToken, returnUrl, onboardingId, pageName, currentUser);
            } catch (JSONException e) {
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
                return null;
            }
        }

    }

}
