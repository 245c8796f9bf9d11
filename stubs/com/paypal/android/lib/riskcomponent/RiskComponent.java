/*
 * Plain stand-in for the risk-scoring library's RiskComponent (risk scoring is a service that
 * isn't rebuilt; the library is the maker's own and isn't served). No device data is collected:
 * the payload holds only what init was given, its session id and the last pairing id.
 */
package com.paypal.android.lib.riskcomponent;

import android.content.Context;

import com.ebay.riskmodule.SourceApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class RiskComponent {

    private static final String LIBRARY_VERSION = "1.0";
    private static final RiskComponent INSTANCE = new RiskComponent();

    private final JSONObject payload = new JSONObject();

    private RiskComponent() {
    }

    public static RiskComponent getInstance() {
        return INSTANCE;
    }

    public synchronized String init(Context context, String appGuid, SourceApp sourceApp, String appVersion) {
        String sessionId = newId();
        put("app_guid", appGuid);
        put("source_app", sourceApp.getVersion());
        put("app_version", appVersion);
        put("session_id", sessionId);
        return sessionId;
    }

    public synchronized String generatePairingId() {
        String pairingId = newId();
        put("pairing_id", pairingId);
        return pairingId;
    }

    public synchronized JSONObject getRiskPayload() {
        try {
            return new JSONObject(payload.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getLibraryVersion() {
        return LIBRARY_VERSION;
    }

    private void put(String key, Object value) {
        try {
            payload.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
