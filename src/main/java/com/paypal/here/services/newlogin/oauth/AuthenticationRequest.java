/*
 * Builds the password-grant login POST sent to the Authentication endpoint. getPayloadAsString
 * first gathers device and app details from the Android context into instance fields. It then
 * form-encodes the credentials picked by the model's login type, together with risk data, device
 * info and app info; the last two are JSON strings. buildDeviceInfo and buildAppInfo read fields
 * written by collectDeviceAndAppData, so they must run after it within the same buildRequest call.
 * Headers carry Basic authorization from a live or test client id, the form content type and the
 * shared user agent.
 */
package com.paypal.here.services.newlogin.oauth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.paypal.android.base.util.StringUtils;
import com.paypal.android.lib.riskcomponent.RiskComponent;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.ServerURLDB;
import com.paypal.here.domain.merchant.LoginType;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.AbstractHereJsonRequest;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationRequest extends AbstractHereJsonRequest
{
    private static final String LOG_TAG = AuthenticationRequest.class.getName();

    private static final String AUTHENTICATION_API_NAME = "Authentication";

    private static final String PASSWORD_GRANT_TYPE = "password";
    private static final String RETURN_AUTHN_TOKEN_FLAG = "true";
    private static final String REQUEST_REFRESH_TOKEN_FLAG = "true";
    /**
     * This is the OAuth 2.0 out-of-band redirect value for clients with no web redirect target; it
     * is sent as both redirect_uri and redirect_url.
     */
    protected static final String REDIRECT_URL = "urn:ietf:wg:oauth:2.0:oob";

    private AuthenticationModel _authenticationModel;
    /**
     * collectDeviceAndAppData rewrites these device and app fields each time a payload is built,
     * so the initial values only hold until the first build.
     */
    private String _deviceId;
    private int _phoneType = 0;
    private String _deviceIDType = "MEID"; // Mobile Equipment Identifier

    private String _clientPlatform = "ANDROIDCDMA";
    private String _deviceCategory = "Phone";

    private String _appName = null;
    private String _appDisplayName = null;

    public AuthenticationRequest()
    {
        super();
    }

    /**
     * The model must be set before getPayloadAsString runs, because buildRequest reads the login
     * type and credentials from it; the no-arg constructor leaves it null.
     */
    public AuthenticationRequest(AuthenticationModel authenticationModel)
    {
        this();
        _authenticationModel = authenticationModel;
    }

    @Override
    public String getURI()
    {
        return AllServers.getUrlForApi(AUTHENTICATION_API_NAME);
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod()
    {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public String getPayloadAsString()
    {
        return buildRequest();
    }

    /**
     * Build the Login Request based on the LoginType
     *
     */
    private String buildRequest()
    {
        // gather device and app information required for client meta data
        collectDeviceAndAppData();
        final Uri.Builder builder = new Uri.Builder();

        builder.appendQueryParameter("grant_type", PASSWORD_GRANT_TYPE);
        // Email login sends email and password, and phone login sends phone and PIN; any other
        // type, including null, sends no credentials.
        if(_authenticationModel.getLoginType() == LoginType.Email){
            builder.appendQueryParameter("email", _authenticationModel.getEmail());
            builder.appendQueryParameter("password", _authenticationModel.getPassword());
        }else if (_authenticationModel.getLoginType() == LoginType.Phone) {
            builder.appendQueryParameter("phone", _authenticationModel.getPhoneNumber());
            builder.appendQueryParameter("pin", _authenticationModel.getPin());
        }
        /* Add required user information */
        builder.appendQueryParameter("rememberme", RETURN_AUTHN_TOKEN_FLAG);
        builder.appendQueryParameter("redirect_uri", REDIRECT_URL);
        // Uri.Builder percent-encodes every value, so the JSON strings from buildRiskData,
        // buildDeviceInfo and buildAppInfo reach the server encoded inside the form body.
        builder.appendQueryParameter("risk_data", buildRiskData());
        builder.appendQueryParameter("user_device_name", Build.DEVICE);
        // Both this parameter and rememberme send the literal string true.
        builder.appendQueryParameter("return_authn_schemes", REQUEST_REFRESH_TOKEN_FLAG);
        builder.appendQueryParameter("redirect_url", REDIRECT_URL);
        builder.appendQueryParameter("visitor_id",_authenticationModel.getVisitorId());
        builder.appendQueryParameter("device_info", buildDeviceInfo());
        builder.appendQueryParameter("app_info", buildAppInfo());
        builder.appendQueryParameter("scope", "https://uri.paypal.com/services/paypalhere");
        return builder.build().getEncodedQuery();
    }

    @Override
    public Map<String, String> getHeaderValues()
    {
        final String clientId = getClientId();
        final HashMap<String, String> headers = new HashMap<String, String>();
        // NO_WRAP keeps the Base64 value on a single header line.
        headers.put("Authorization", "Basic " + Base64.encodeToString(clientId.getBytes(), Base64.NO_WRAP ));
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("User-Agent", AllServers.getUserAgent());
        return headers;
    }

    private String getClientId() {
        return MyApp.isLiveServer() ? "LIVE_CLIENT_ID_PLACEHOLDER:" : "TEST_CLIENT_ID_PLACEHOLDER";
    }

    private void collectDeviceAndAppData()
    {
        Context context = SDKCore.getContext();

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Platform is always reported as ANDROIDGSM, and category is reset to Phone before the
        // tablet check, so a tablet switches it only for this build.
        _clientPlatform = "ANDROIDGSM";
        _deviceCategory = "Phone";
        _phoneType = telephonyManager.getPhoneType();
        // The result here only decides the branch below: null falls back to the Wi-Fi MAC address
        // labelled MAC, while a non-null value is replaced by the ANDROID_ID setting labelled
        // IMEI.
        _deviceId = telephonyManager.getDeviceId();
        // Determine whether we are a phone or tablet
        if (context.getResources().getBoolean(R.bool.is_tablet))
        {
            _deviceCategory = "Tablet";
        }

        if (_deviceId == null)
        {
            // we'll use the mac address as the device id
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            _deviceId = wifiInfo.getMacAddress();
            _deviceIDType = "MAC";
        }
        else
        {
            _deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            _deviceIDType = "IMEI";
        }

        // Pull the actual App Name
        String appDisplayName;
        // The display name falls back to the package name when the label lookup throws or yields
        // an empty string; e.g. an empty label leaves _appDisplayName equal to _appName.
        _appName = context.getPackageName();
        _appDisplayName = _appName;
        PackageManager pm = context.getPackageManager();
        try
        {
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appDisplayName = packInfo.applicationInfo.loadLabel(pm).toString();
            if (appDisplayName != null && appDisplayName.length() > 0)
            {
                _appDisplayName = appDisplayName;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logging.e(LOG_TAG, e.getMessage());
        }
    }

    private String buildDeviceInfo()
    {
        JSONObject deviceInfoDTO = new JSONObject();
        try
        {
            deviceInfoDTO.put("device_identifier", getInstallationGUID());
            deviceInfoDTO.put("device_name", Build.DEVICE);
            deviceInfoDTO.put("device_type", _deviceIDType);
            deviceInfoDTO.put("device_model", Build.MODEL);
            // Build.VERSION.SDK is the API level as a string.
            deviceInfoDTO.put("device_os", Build.VERSION.SDK);
            deviceInfoDTO.put("device_key_type","ANDROIDGSM_PHONE");
        }
        catch (JSONException e)
        {
            // A JSON failure is only logged; whatever was put before it is still serialized and
            // sent.
            Logging.e(LOG_TAG, e.getMessage());
        }
        return deviceInfoDTO.toString();
    }

    /**
     * Prefers the SDK installation GUID and otherwise falls back to the device id chosen in
     * collectDeviceAndAppData, which is why that method must have run first.
     */
    private String getInstallationGUID()
    {
        return StringUtils.isNotEmpty(SDKCore.getInstallationGUID())?SDKCore.getInstallationGUID():_deviceId;
    }

    private String buildAppInfo()
    {
        JSONObject appInfoDTO = new JSONObject();
        try
        {
            // The app id is looked up for the server currently selected in SDKCore.
            appInfoDTO.put("device_app_id", ServerURLDB.getApplicationID(SDKCore.getCurrentServerName()));
            appInfoDTO.put("client_platform", _clientPlatform);
            appInfoDTO.put("app_version", SDKCore.getVersion());
        }
        catch (JSONException e)
        {
            // As with device info, a failure only logs, and the partly filled object is still
            // sent.
            Logging.e(LOG_TAG, e.getMessage());
        }
        return appInfoDTO.toString();
    }

    /**
     * Return the Riskable Data collected on the device.
     *
     */
    private String buildRiskData(){
        // Serializes whatever payload RiskComponent holds at the moment the request body is built.
        return RiskComponent.getInstance().getRiskPayload().toString();
    }
}
