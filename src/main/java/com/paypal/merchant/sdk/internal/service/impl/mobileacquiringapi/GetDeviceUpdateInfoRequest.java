/*
 * Builds the JSON body for GetDeviceUpdateInfo from an EMV reader's metadata. It sends the
 * reader's model, OS and MPI versions, the active merchant's country and the EMV config stage, and
 * names miura as the vendor on every request.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks where the update information for the EMV reader's model and software can be downloaded.
 */
public class GetDeviceUpdateInfoRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = GetDeviceUpdateInfoRequest.class.getSimpleName();
    private final String mEnvironment;
    private MiuraMetaData mDeviceData;

    public GetDeviceUpdateInfoRequest(MiuraMetaData deviceData) {
        // The stage is read once here, so a stage change after construction does not reach this
        // request.
        mEnvironment = SDKCore.getEMVConfigStage();
        mDeviceData = deviceData;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("GetDeviceUpdateInfo");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {
            JSONObject deviceSpecInfo = new JSONObject();
            deviceSpecInfo.put("vendor", "miura");
            // mDeviceData must not be null, because a NullPointerException here is not caught by
            // the JSONException handler.
            deviceSpecInfo.put("model", mDeviceData.getModel());
            deviceSpecInfo.put("merchant_country", MerchantUtil.getActiveMerchantCountryCode());
            payload.put("deviceSpecInfo", deviceSpecInfo);

            JSONObject deviceSoftwareInfo = new JSONObject();
            deviceSoftwareInfo.put("os", mDeviceData.getOSVersion());
            deviceSoftwareInfo.put("mpi", mDeviceData.getMPIVersion());
            payload.put("deviceSoftwareInfo", deviceSoftwareInfo);

            // stageSelection sends the stage captured in the constructor.
            payload.put("controlParameters", new JSONObject().put("stageSelection", mEnvironment));
            payload.put("requestEnvelope", new JSONObject().put("errorLanguage", "en_US"));
        } catch (JSONException e) {
            // On a JSON error the partly built payload is still returned.
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of GetDeviceUpdateInfoRequest. Exception: ", e);
        }
        return payload.toString();
    }
}
