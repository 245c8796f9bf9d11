/*
 * Parses a JSON reply into a list of software update modules and a flag saying whether an update
 * is required, or records an error when the reply can't be parsed. onSuccess builds the list from
 * the "modules" array. onFailure records an error built from the raw response body. The two
 * getters expose the result; until onSuccess runs, getSoftwareModules returns null and
 * isUpdateRequired returns false.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSoftwareUpdateModule;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HereUpdateInstructionResponse extends AbstractHereJsonResponse {
    private static final String LOG_TAG = HereUpdateInstructionResponse.class.getSimpleName();

    private final String mModulesTag = "modules";
    /**
     * Stays false unless the reply carries a non-empty "modules" array, and is forced back to
     * false when parsing fails.
     */
    private boolean mIsUpdateRequired;

    private ArrayList<MiuraSoftwareUpdateModule> mSoftwareUpdateModules;

    public HereUpdateInstructionResponse() {
        super();
        mIsUpdateRequired = false;
    }

    public void onSuccess(JSONObject response) {
        isSuccess = true;
        // A fresh list on each call, so a repeated onSuccess never appends to modules from an
        // earlier reply.
        mSoftwareUpdateModules = new ArrayList<MiuraSoftwareUpdateModule>();
        try {
            // parse update instruction object
            JSONArray jsonArray = response.optJSONArray(mModulesTag);
            if (jsonArray != null && jsonArray.length() > 0) {
                // Read only when modules are present and defaults to true when the key is missing:
                // {"modules":[{...}]} gives true, while {"modules":[]} skips this branch and
                // leaves false.
                mIsUpdateRequired = response.optBoolean("isupdaterequired", true);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws JSONException when an element is not an object, which
                    // sends control to the catch block below.
                    JSONObject updateObject = jsonArray.getJSONObject(i);
                    MiuraSoftwareUpdateModule updateModule = 
                            new MiuraSoftwareUpdateModule(updateObject);
                    mSoftwareUpdateModules.add(updateModule);
                }
            }
        } catch (JSONException e) {
            // A malformed reply is reported as a failure and no partial module list is kept.
            Logging.e(LOG_TAG, " Exception in onSuccess of HereUpdateInstructionResponse. "
                    +"Exception: ", e);
            isSuccess = false;
            mIsUpdateRequired = false;
            mSoftwareUpdateModules.clear();
            addError(new ServiceError("-1",
                    "Error parsing update instruction.",
                    e.getMessage()));
        }
    }

    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
        // The module list is not touched here, so it stays null if onSuccess never ran; the
        // response body bytes are decoded with the platform default charset.
        addError(new ServiceError("-1", 
                "Error calling take payment.", 
                 new String(response.data)));
    }

    /**
     * Returns the held list itself rather than a copy, or null before any onSuccess call.
     */
    public ArrayList<MiuraSoftwareUpdateModule> getSoftwareModules() {
        return mSoftwareUpdateModules;
    }

    public boolean isUpdateRequired() {
        return mIsUpdateRequired;
    }

}
