/*
 * Builds the client-credentials POST that opens a login. getURI names the endpoint,
 * getHeaderValues supplies Basic credentials and a form content type, and getPayloadAsString
 * assembles the body. Building the body first gathers telephony, Wi-Fi, resource and package data
 * into the instance fields. It then serializes device and app facts as JSON strings and the risk
 * payload as text, each carried as one form parameter. Those fields are rewritten on every payload
 * build, and the JSON builders that read them depend on that collection step running first.
 */
package com.paypal.here.services.newlogin.oauth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.paypal.android.lib.riskcomponent.RiskComponent;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.ServerURLDB;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.AbstractHereJsonRequest;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreAuthenticationRequest extends AbstractHereJsonRequest{
	
	private static final String LOG_TAG = PreAuthenticationRequest.class.getName();
	/**
	 * Out-of-band redirect URN, meaning no browser callback address is used for this exchange.
	 */
	private static final String REDIRECT_URL = "urn:ietf:wg:oauth:2.0:oob";
	private static final String GRANT_TYPE = "client_credentials";	
	private static final String PRE_AUTHENTICATION_API_NAME = "PreAuthentication";
	private static final String RETURN_AUTHN_TOKEN_FLAG = "true";
    /**
     * These defaults never reach the payload: collectDeviceAndAppData runs before every build,
     * sets the platform to ANDROIDGSM and sets the ID type in both of its branches.
     */
    private String _deviceIDType = "MEID";
    private String _clientPlatform = "ANDROIDCDMA";
    private String _deviceCategory = "Phone";
    private int    _phoneType;
    private String _deviceId;
    private String _appName = null;
    private String _appDisplayName = null;

	/**
	 * The endpoint is looked up by API name in AllServers, so the host follows whatever server
	 * configuration that class holds.
	 */
	public String getURI(){
		return AllServers.getUrlForApi(PRE_AUTHENTICATION_API_NAME);
	}

	public ServiceRequest.RequestMethod getRequestMethod() {
		return ServiceRequest.RequestMethod.POST;
	}
	
	public String getPayloadAsString() {
		return buildRequest();
	}

	/* (non-Javadoc)
	 * @see com.paypal.merchant.sdk.internal.service.impl.hereapi.AbstractHereJsonRequest#getHeaderValues()
	 */
	public Map<String, String> getHeaderValues() {

		String creds = getClientId();
		Map<String, String> headerValues = new HashMap<String, String>();
		// Basic scheme: the whole client-ID string is Base64 encoded, and NO_WRAP stops the
		// encoder from adding a line break that would break the header value.
		headerValues.put("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
		headerValues.put("User-Agent", AllServers.getUserAgent());
		// Matches the body from buildRequest, which is a URL-encoded query string rather than a
		// JSON document.
		headerValues.put("Content-Type", "application/x-www-form-urlencoded");
		return headerValues;
	}
	
	private String buildRequest(){
    	// Collect device data
		collectDeviceAndAppData();

    	Uri.Builder builder = new Uri.Builder();
    	builder.appendQueryParameter("grant_type", GRANT_TYPE);
    	builder.appendQueryParameter("return_authn_schemes", RETURN_AUTHN_TOKEN_FLAG);
    	builder.appendQueryParameter("redirect_url", REDIRECT_URL);
    	builder.appendQueryParameter("device_info", buildDeviceInfo());
    	builder.appendQueryParameter("app_info", buildAppInfo());
    	builder.appendQueryParameter("risk_data", buildRiskData());

    	// A builder holding only query parameters yields a body such as
    	// grant_type=client_credentials&return_authn_schemes=true&..., with each value
    	// percent-encoded so that JSON braces and quotes survive form encoding.
    	return builder.build().getEncodedQuery();
	}
	
    private void collectDeviceAndAppData() {

    	Context context = SDKCore.getContext();
        TelephonyManager telephonyManager = ((TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE));

        // Platform and category are reset on each call, so a repeated build starts from Phone
        // before the tablet check runs.
        _clientPlatform = "ANDROIDGSM";
        _deviceCategory = "Phone";
        _phoneType = telephonyManager.getPhoneType();
        _deviceId = telephonyManager.getDeviceId();

        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            _deviceCategory = "Tablet";
        }

        // getDeviceId returns null when no telephony ID is available; in that case the Wi-Fi MAC
        // address is used and the type becomes MAC.
        if (_deviceId == null) {
            WifiManager wifiMan = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();

            _deviceId = wifiInf.getMacAddress();
            _deviceIDType = "MAC";

        } else {
            // When a telephony ID exists, the value actually sent is the secure-settings
            // ANDROID_ID rather than the ID read above.
            _deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            _deviceIDType = "IMEI";
        }

        _appName = context.getPackageName();
        // The package name serves as the display name until a non-empty label is loaded.
        _appDisplayName = _appName;

        PackageManager packageManager = context.getPackageManager();

        try {
            // Flag 0 asks for no extra package details, because only applicationInfo is needed to
            // load the label.
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            String appDisplayName = applicationInfo.loadLabel(packageManager)
                    .toString();

            if (appDisplayName != null && appDisplayName.length() > 0) {
                _appDisplayName = appDisplayName;
            }

        } catch (PackageManager.NameNotFoundException e) {
        	// A missing package leaves the display name equal to the package name, and the request
        	// still proceeds.
        	Logging.e(LOG_TAG, e.getMessage());
        }

    }
    
	private String buildDeviceInfo(){
		
		JSONObject deviceInfoJOb = new JSONObject();
		
		try{
			// JSONObject.put removes a key whose value is null, so a null MAC or Android ID drops
			// device_identifier instead of failing.
			deviceInfoJOb.put("device_identifier", _deviceId);
			deviceInfoJOb.put("device_name", Build.DEVICE);
			deviceInfoJOb.put("device_type", _deviceIDType);
			deviceInfoJOb.put("device_model", Build.MODEL);
			// Build.VERSION.SDK is the API level as text, such as "23".
			deviceInfoJOb.put("device_os", Build.VERSION.SDK);
		}
    	catch(JSONException je){
    		// On a JSON error, the partly filled object is still serialized and sent.
    		Logging.e(LOG_TAG, je.getMessage());
    	}
		
		return deviceInfoJOb.toString();
	}
	
	private String buildAppInfo(){
		
		JSONObject appInfoJOb = new JSONObject();
		
		try{
			// The application ID is chosen by the current server name, so switching servers
			// changes the device_app_id that is sent.
			appInfoJOb.put("device_app_id", ServerURLDB.getApplicationID(SDKCore.getCurrentServerName()));
			appInfoJOb.put("client_platform", _clientPlatform);
			appInfoJOb.put("app_version", SDKCore.getVersion());
		}
    	catch(JSONException je){
    		Logging.e(LOG_TAG, je.getMessage());
    	}
		
		return appInfoJOb.toString();
	}
	
	private String buildRiskData(){
		// The risk payload comes from the shared RiskComponent instance and is sent in its string
		// form.
		RiskComponent rComp = RiskComponent.getInstance();		
		return rComp.getRiskPayload().toString();		
	}
	

	private String getClientId() {

		// The credential string depends on whether the live server is active; getHeaderValues
		// Base64-encodes it exactly as returned.
		return MyApp.isLiveServer() ? "YOUR_LIVE_CLIENT_ID:" : "YOUR_SANDBOX_CLIENT_ID";
	}

}
