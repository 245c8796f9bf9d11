/*
 * Holds one remotely delivered alert, made of an ID and an integer severity plus optional
 * targeting rules, and decides whether it applies to the running app. FeatureMap builds each
 * instance and fills the API-level list through the live list that getDeviceAndroidAPI returns.
 * isApplicable then checks the stored version-code regex against MyApp's version code, and the API
 * list against the device's SDK level.
 */
package com.paypal.here.communication.data.remoteinstructions;

import android.os.Build;

import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AppAlert {
	private String _alertID;
	private int _alertSeverity;
	private String _appVersionCodeRegex;
	private String _actionURL;
	/**
	 * An empty list means no API-level restriction. The list is created in the constructor and
	 * filled by callers through its getter.
	 */
	private List<Integer> _deviceAndroidAPI;
	
	public static final String APP_ALERT_ID = "id";
	public static final String APP_ALERT_SEVERITY = "severity";
	public static final String APP_ALERT_APP_VERSION_CODE = "appversionregex";
	public static final String APP_ALERT_ACTION_URL = "actionurl";
	public static final String APP_ALERT_DEVICE_ANDROID_API = "androidapi";
	
	public AppAlert(String alertID, int alertSeverity)
	{
		this._alertID = alertID;
		this._alertSeverity = alertSeverity;
		this._deviceAndroidAPI = new ArrayList<Integer>();
	}

	public String getAlertID() {
		return _alertID;
	}

	public int getAlertSeverity() {
		return _alertSeverity;
	}
	
	public String getAppVersionCodeRegex() {
		return _appVersionCodeRegex;
	}

	public void setAppVersionCodeRegex(String appVersionCodeRegex) {
		this._appVersionCodeRegex = appVersionCodeRegex;
	}

	public String getActionURL() {
		return _actionURL;
	}

	public void setActionURL(String actionURL) {
		this._actionURL = actionURL;
	}

	public List<Integer> getDeviceAndroidAPI() {
		return _deviceAndroidAPI;
	}
	
	/**
	 * This function is to check if the current app is applicable
	 * based on the conditions in the AppAlert(App Version Code and Android API version)
	 * If this function returns true it means that the app's capabilities matches with those in 
	 * AppAlert
	 */
	public boolean isApplicable()
	{
		boolean bIsApplicable = true;
		// A null or empty regex skips the version test. A non-empty regex that does not match the
		// whole version code makes the alert not applicable without looking at the API list.
		if (StringUtils.isNotEmpty(_appVersionCodeRegex) && !isVersionCodeValid(_appVersionCodeRegex))
		{
			bIsApplicable = false;
		}
		else
		{
			if (!_deviceAndroidAPI.isEmpty())
			{
				// Example: with the list [21, 23], a device at SDK level 22 gives false and a
				// device at level 23 gives true.
				if (!_deviceAndroidAPI.contains(Build.VERSION.SDK_INT))
				{
					bIsApplicable = false;
				}
			}
		}
		return bIsApplicable;
	}
	
	
	private boolean isVersionCodeValid(String appVersionCodeRegex) {
        final Pattern versionCodePattern = Pattern.compile(StringUtils.defaultIfEmpty(appVersionCodeRegex, "\\d{4}+"));

        return StringUtils.isEmpty(appVersionCodeRegex) || versionCodePattern.matcher(String.valueOf(MyApp.getVersionCode())).matches();
	}
}
