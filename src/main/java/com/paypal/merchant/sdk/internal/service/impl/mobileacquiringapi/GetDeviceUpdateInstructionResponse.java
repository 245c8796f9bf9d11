package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSoftwareUpdateModule;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the device update instruction JSON response.
 */
public class GetDeviceUpdateInstructionResponse extends AbstractJsonResponse {
    private static final String LOG_TAG = GetDeviceUpdateInstructionResponse.class.getSimpleName();

    private final String mModulesTag = "modules";
    private ArrayList<MiuraSoftwareUpdateModule> mSoftwareModules;


    private boolean mIsUpdateRequired = false;

    public GetDeviceUpdateInstructionResponse() {
    }

    @Override
    public void onSuccess(JSONObject jResponse) {
        // The response counts as a success once the server call succeeds, unless parsing
        // "modules" fails below.
        isSuccess = true;

        // The list is replaced on every success. It is empty, not null, when there are no modules,
        // and null before any success.
        mSoftwareModules = new ArrayList<>();

        try {
            JSONArray jArray = jResponse.optJSONArray(mModulesTag);
            if (jArray != null) {
                if (jArray.length() > 0) {
                    // The flag is read only when there is at least one module, and it defaults to
                    // true if absent. With no modules it stays false.
                    mIsUpdateRequired = jResponse.optBoolean("isupdaterequired", true);

                    for (int lCounter = 0; lCounter < jArray.length(); lCounter++) {
                        JSONObject jObject = jArray.getJSONObject(lCounter);
                        MiuraSoftwareUpdateModule swModule = new MiuraSoftwareUpdateModule(jObject);
                        mSoftwareModules.add(swModule);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed reply is reported as a failure and no partial module list is kept.
            Logging.e(LOG_TAG, "Exception in onSuccess of " + LOG_TAG + ". Exception: ", e);
            isSuccess = false;
            mIsUpdateRequired = false;
            mSoftwareModules.clear();
            addError(new ServiceError("-1", "Error parsing update instruction.", e.getMessage()));
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
        // Code "-1" is used, and the error text is the raw response body decoded with the platform
        // charset.
        final ServiceError error = new ServiceError("-1", "DeviceUpdateInstruction failed!", new String(
                networkResponse.data));
        addError(error);
    }

    /**
     * returns the list of Software update modules
     *
     * @return the software update modules
     */
    public ArrayList<MiuraSoftwareUpdateModule> getSoftwareModules() {
        return mSoftwareModules;
    }

    /**
     * returns whether updation required or not.
     *
     * @return true if an update is required
     */
    public boolean isUpdateRequired() {
        return mIsUpdateRequired;
    }
}
