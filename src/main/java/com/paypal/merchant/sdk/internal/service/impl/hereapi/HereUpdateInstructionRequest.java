package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.EMVConfigFile;
import com.paypal.networking.ServiceRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get update instructions request class for the HERE API.
 * 
 * 
 */
public class HereUpdateInstructionRequest extends AbstractHereJsonRequest {
    private static final String LOG_TAG = HereUpdateInstructionRequest.class.getSimpleName();
    /**
     * Sent as updateCompatibilityVersion in every payload that has device data.
     */
    private static final int UPDATE_COMPATABILITY_VERSION = 1;

    private MiuraMetaData mDeviceData;
    private final String mEnvironment;
    private String mPiggybackJson;

    /**
     * Instantiates a HereUpdateInstructionRequest object.
     * 
     * @param data
     *            the value of the device data
     * @param piggyback
     *            for available updates for the attached device
     */
    public HereUpdateInstructionRequest(MiuraMetaData data, String piggyback) {
        // The stage is read once here, so later stage changes do not affect this request.
        mEnvironment = SDKCore.getEMVConfigStage();
        mDeviceData = data;
        mPiggybackJson = piggyback;
    }

    /**
     * Returns the HERE REST API URI corresponding to a given API.
     * @return String the URI for an API.
     */
    @Override
    public String getURI() {
        // mDeviceData must be non-null here, though getPayloadAsString tolerates null. The query
        // values are not URL encoded.
        String countryCode = MerchantUtil.getActiveMerchantCountryCode();
        String uri = String.format("/webapps/hereapi/merchant/v1/cardReaderDevice/%s/%s?country=%s&environment=%s",
                "miura", mDeviceData.getModel(), countryCode, mEnvironment);
        uri = AllServers.getHereAPIBaseURI() + uri;

        return uri;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /**
     * Returns the HTTP request method for the API.
     *
     * @return RequestMethod the HTTP request method for this API.
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    /**
     * Returns the entire HTTP request payload as a String.
     *
     * @return the JSON payload; an empty object when no device data is set.
     */
    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {

            JSONArray components = new JSONArray();
            JSONObject piggyback = null;
       
            // With no device data the body is "{}". Components are added in the order OS, MPI,
            // config.
            if (mDeviceData != null) {
                // device software info
                addComponent("Miura_OS", "Miura_OS", mDeviceData.getOSVersion(), components);
                addComponent("Miura_MPI", "Miura_MPI", mDeviceData.getMPIVersion(), components);
                addConfig(mDeviceData, components);

                JSONObject softwareInfo = new JSONObject();
                // Nothing is put into payload until all components are built, so a JSONException
                // in addConfig leaves the body as "{}".
                softwareInfo.put("components", components);
                payload.put("deviceSoftwareInfo", softwareInfo);

                // device update info
                payload.put("deviceUpdateInfo", mPiggybackJson);

                // compatibility version
                payload.put("updateCompatibilityVersion", UPDATE_COMPATABILITY_VERSION);

                // stage
                piggyback = new JSONObject();
                piggyback.put("stageSelection", mEnvironment);

            }
        } catch (JSONException exp) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of HereUpdateInstructionRequest. Exception: ", exp);
        }
        return payload.toString();
    }

    /**
     * Adds one config component with a subcomponent of name and version per EMV config file, in
     * list order. An empty list still adds the component with an empty subcomponents array.
     */
    String addConfig(MiuraMetaData data, JSONArray components) throws JSONException {
        JSONObject obj = new JSONObject();
        JSONArray subcomponents = new JSONArray();

        ArrayList<EMVConfigFile> files = data.getEMVConfigFiles();
        // component['subcomponents']
        for (int i = 0; i < files.size(); ++i) {
            EMVConfigFile configFile = files.get(i);
            String fileName = configFile.getFileName();
            String fileVersion = configFile.getFileVersion();

            // create file object
            JSONObject file = new JSONObject();
            file.put("name", fileName);
            file.put("version", fileVersion);

            subcomponents.put(file);

        }
        // create components['name'], component['subcomponents']
        obj.put("name", "Miura_CONFIG");
        obj.put("subcomponents", subcomponents);
        components.put(obj);
        return "";
    }

    /**
     * Appends an object with name and version only. A null version drops that key.
     */
    void addComponent(String name, String displayName, String version, JSONArray components) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("name", name);
        obj.put("version", version);
        components.put(obj);
    }
}
