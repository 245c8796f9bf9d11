/*
 * Builds the JSON body for the GetDeviceUpdateInstruction call from a Miura card reader's
 * metadata. The constructor stores three things: the EMV config stage from SDKCore, the caller's
 * update info and the device data. getPayloadAsString then puts the vendor, model and merchant
 * country into deviceSpecInfo. Only when device data is present does it also build a components
 * list through addComponent and addConfig, and add the update info, the compatibility version and
 * the stage selection. The URI is looked up by API name through AllServers.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.EMVConfigFile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to create an object of GetDeviceUpdateInstructionRequest
 */
public class GetDeviceUpdateInstructionRequest extends AbstractJsonRequest {
    private static final String LOG_TAG = GetDeviceUpdateInstructionRequest.class.getSimpleName();
    private final String mEnvironment;
    private MiuraMetaData mDeviceData;
    private String mUpdateInfo;
    /**
     * Sent as updateCompatibilityVersion. Because this is a mutable static, changing it affects
     * every payload built afterwards by any instance.
     */
    public static int UPDATE_COMPATABILITY_VERSION = 1;

    public GetDeviceUpdateInstructionRequest(String updateInfo, MiuraMetaData deviceData) {
        // The stage is read once here, so a later change to SDKCore's stage is not seen by a
        // request already built.
        mEnvironment = SDKCore.getEMVConfigStage();
        mUpdateInfo = updateInfo;
        mDeviceData = deviceData;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("GetDeviceUpdateInstruction");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {
            JSONObject jsonDeviceSpecInfo = new JSONObject();
            jsonDeviceSpecInfo.put("vendor", "miura");
            // When deviceData is null, org.json drops a key put with a null value, so "model" is
            // absent rather than null.
            jsonDeviceSpecInfo.put("model", mDeviceData != null ? mDeviceData.getModel() : null);
            jsonDeviceSpecInfo.put("merchant_country", MerchantUtil.getActiveMerchantCountryCode());

            payload.put("deviceSpecInfo", jsonDeviceSpecInfo);

            JSONArray jsonArray = new JSONArray();
            // Without device data the payload holds only deviceSpecInfo. No components, update
            // info, compatibility version or stage selection are sent.
            if (mDeviceData != null) {
                // Components are appended in the order OS, MPI, then config, e.g.
                // [{name:Miura_OS,type:Miura_OS,version:..}, {name:Miura_MPI,..},
                // {name:Miura_CONFIG,..,subcomponents:[..]}].
                addComponent("Miura_OS", "Miura_OS", mDeviceData.getOSVersion(), jsonArray);
                addComponent("Miura_MPI", "Miura_MPI", mDeviceData.getMPIVersion(), jsonArray);
                addConfig(mDeviceData, jsonArray);

                JSONObject jsonDeviceSoftwareInfo = new JSONObject();
                jsonDeviceSoftwareInfo.put("components", jsonArray);

                payload.put("deviceSoftwareInfo", jsonDeviceSoftwareInfo);
                payload.put("deviceUpdateInfo", mUpdateInfo);
                payload.put("updateCompatibilityVersion", UPDATE_COMPATABILITY_VERSION);

                JSONObject jsonControlParameters = new JSONObject();
                jsonControlParameters.put("stageSelection", mEnvironment);

                payload.put("controlParameters", jsonControlParameters);
            }

        } catch (JSONException exp) {
            // A JSONException leaves the keys already put in place, and that partial object is
            // still serialized and returned.
            Logging.e(LOG_TAG, "Exception in " + "getPayloadAsString" + " in " + LOG_TAG + ". Exception: ",
                    exp);
        }
        return payload.toString();
    }

    /**
     * Appends one Miura_CONFIG component whose subcomponents hold the name and version of each EMV
     * config file, in list order. An empty file list gives an empty subcomponents array. The
     * returned string is always empty.
     */
    String addConfig(MiuraMetaData miuraMetaData, JSONArray component) throws JSONException {

        String name = "Miura_CONFIG";
        String type = "Miura_CONFIG";
        String cfgString = "";

        JSONObject jsonComponent = new JSONObject();
        jsonComponent.put("name", name);
        jsonComponent.put("type", type);

        //sub component start
        JSONArray subComponent = new JSONArray();

        //Iterate over all config files and add their name and version as sub components
        ArrayList<EMVConfigFile> arConfigFiles = miuraMetaData.getEMVConfigFiles();
        for (int lCount = 0; lCount < arConfigFiles.size(); lCount++) {
            EMVConfigFile configFile = arConfigFiles.get(lCount);
            String configFileName = configFile.getFileName();
            String configFileVersion = configFile.getFileVersion();

            JSONObject jsonSubComponent = new JSONObject();
            jsonSubComponent.put("name", configFileName);
            jsonSubComponent.put("version", configFileVersion);
            subComponent.put(jsonSubComponent);
        }
        //subcomponent end

        jsonComponent.put("subcomponents", subComponent);
        component.put(jsonComponent);
        return cfgString;
    }

    /**
     * Appends one {name, type, version} object to the given array. A null version is left out,
     * because org.json drops null values.
     */
    void addComponent(String name, String type, String version, JSONArray component) throws JSONException {
        JSONObject jsonComponent = new JSONObject();
        jsonComponent.put("name", name);
        jsonComponent.put("type", type);
        jsonComponent.put("version", version);
        component.put(jsonComponent);
    }
}
