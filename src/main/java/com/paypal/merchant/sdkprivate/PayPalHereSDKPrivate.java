package com.paypal.merchant.sdkprivate;

import android.content.Context;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.internal.MerchantManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.compatibility.DeviceCompatibilityPrivate;
import com.paypal.merchant.sdk.internal.compatibility.DeviceCompatibilityService;
import com.paypal.merchant.sdk.internal.compatibility.DeviceCompatibilityServiceImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.tracking.InternalTrackingListener;
import com.paypal.merchant.sdk.internal.tracking.TrackingService;
import com.paypal.networking.ServiceRequestInterceptor;

import java.util.ArrayList;

/**
 * Main entry point methods to PayPal Here SDK. Must call init to use the SDK.
 * Call login to do the rest.
 * 
 */
public class PayPalHereSDKPrivate {

    public static String Sandbox = "Sandbox";
    public static String Live = "Live";

    private static TrackingService mTrackingService;
    static private LoginAndProvisioningManager sLoginManager;

    private PayPalHereSDKPrivate() {
    }

    /**
     * Sets the app id, initializes the SDK with the given access token and
     * obtains the tracking service.
     */
    public static void initWithAppData(final Context applicationContext,
            final String appID, final String accessToken) {
        SDKCore.setAppID(appID);
        PayPalHereSDK.init(applicationContext, accessToken);
        // addInternalTrackingListener and removeInternalTrackingListener use this field, so this
        // method must run first or they throw NullPointerException.
        mTrackingService = TrackingService.getInstance();
    }

    public static void setCredentials(Credentials cred,
            Merchant initialMerchant) {
        // Credentials are set before the merchant is made active.
        SDKCore.setCredentials(cred);
        ((MerchantManagerImpl) MerchantManagerImpl.getInstance())
                .setActiveMerchant(initialMerchant, true);
    }

    public static LoginAndProvisioningManager getLoginManager() {
        // Lazy caching of an eager singleton. Racing calls still end up with the same instance.
        if (sLoginManager == null) {
            sLoginManager = LoginAndProvisioningManagerImpl.getInstance();
        }
        return sLoginManager;
    }

    /**
     * Retuns an array of the servers that are configured in a list compiled
     * into this sdk.
     */
    public static String[] getAvailableServers() {
        return AllServers.getAllConfiguredServers();
    }

    /**
     * Will set and generate the list of available servers to be retrieved via
     * the getAvailableServers API. The input string is expected to be in the
     * following format:
     * "[ServerName]=[ServerIP]:[ServerPort]&[Server2Name]=[Server2IP]:[Server2Port]..."
     */
    public static void setOptionalServerList(
            String configuredServerListString) {
        SDKCore.setOptionalServerList(configuredServerListString);
    }
    
    /**
     * Will set and generate the list of available EMV Config servers to be retrieved via
     * the getEMVConfigStages API. 
     *  
     * @param emvConfigJSON The JSON object containing several arrays with stage/url JSON objects, use the boolean
     * inTablet/inMobile/inGlobal to categorize which devices that config data pertains to
     * ex. emvConfigStages:[{stage:'QA1', url:'qa1url', inTablet:true, inMobile:true, inGlobal:false },
     *      {stage:'QA2', url:'qa2url', inTablet:true, inMobile:true, inGlobal:false },
     *      {stage:'PROD', url:'http://prod.example', inTablet:false, inMobile:false, inGlobal:true }]
     */
    public static void setOptionalEMVConfigStages(final String emvConfigJSON) {
        SDKCore.setOptionalEMVConfigJSON(emvConfigJSON);
    }

    /**
     * <p>
     * Sets the hostname to use and establish a friendly name for the server.
     * This also logs out the current user.
     * <p>
     * 
     * @param serverName
     *            the configured name to give the server. This can be used later to
     *            recall this same server.
     * @param url
     *            the hostname:port to use. This must include the full https://
     *            prefix and port name.
     */
    public static void setServerUrl(String serverName, String url) {
        // Logs out before switching, so the old server's session token is cleared and listeners
        // get onLogout.
        getLoginManager().logoutCurrentUser();
        // SDKCore takes the URL first and the name second, the reverse of this method's
        // parameters.
        SDKCore.setServerUrl(url, serverName);
    }

    /**
     * <p>
     * Returns the current friendly name of the server configuration..
     * <p>
     * 
     * @return The currently set server's configured name.
     */
    public static String getCurrentServerName() {
        return SDKCore.getCurrentServerName();
    }
    
    /**
     * <p>
     * Used to set the specific stage to retrieve the EMV config file from
     * <p>
     * 
     * @param stage The string to represent which config stage 'ex. 'SANDBOX'/'PRODUCTION'' to set to, all caps
     *              should be used.
     */
    public static void setEMVConfigServer(String stage) {
        SDKCore.setEMVConfigStage(stage);
    }
    
    /**
     * <p>
     * Used to retrieve the list of available emv config files/stages 
     * <p>
     * @return an ArrayList of strings describing the available stages
     */
    public static ArrayList<String> getEMVConfigStages() {
        return SDKCore.getEMVConfigStages();
    }

    /**
     * Register a service request interceptor to manipulate outgoing
     * requests on both service interfaces.
     */
    public static void setRequestInterceptor(ServiceRequestInterceptor inter) {
        // Both service interfaces get the same interceptor. Login requests go through the Volley
        // one.
        ServiceInterfaceVolleyImpl.getInstance().setInterceptor(inter);
        ServiceInterfaceImpl.getInstance().setInterceptor(inter);
    }

    public static DeviceCompatibilityService getDeviceCompatibilityService() {
        return DeviceCompatibilityServiceImpl.getInstance();
    }

    public static DeviceCompatibilityPrivate getDeviceCompatibilityModelPrivate() {
        // Throws ClassCastException if the model SDKCore returns is not a
        // DeviceCompatibilityPrivate.
        return (DeviceCompatibilityPrivate) SDKCore
                .getDeviceCompatibilityModel();
    }

    public static void addInternalTrackingListener(
            InternalTrackingListener listener) {
        mTrackingService.addInternalTrackingListener(listener);
    }

    public static void removeInternalTrackingListener(
            InternalTrackingListener listener) {
        mTrackingService.removeInternalTrackingListener(listener);
    }
}
