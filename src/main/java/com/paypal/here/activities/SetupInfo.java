/*
 * Shows a screen of diagnostic text listing the OS and app versions, server environment, locale,
 * and hardware details from android.os.Build. The text is built once in onCreate and is not
 * refreshed while the screen stays open.
 */
package com.paypal.here.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.paypal.android.base.util.PlatformUtil;
import com.paypal.here.R;
import com.paypal.here.util.AppUtils;
import com.paypal.here.util.DeviceUtils;
import com.paypal.merchant.sdk.internal.SDKCore;

public class SetupInfo extends Activity {

	private TextView _titleView;
	private TextView _deviceInfoView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_info);
		_titleView = (TextView) findViewById(R.id.title_text);
		_titleView.setText("Setup Info");
		_deviceInfoView = (TextView) findViewById(R.id.setup_info);
		_deviceInfoView.setText(getDeviceInfo());
	}
	/**
	 * Builds one "Label: value" line per item, each ending in a newline, so the text view shows
	 * them as a column.
	 */
	private String getDeviceInfo() {
		StringBuffer buffer = new StringBuffer("");
		buffer.append("OS Version: " + DeviceUtils.getAndroidVersion()+ "\n");
		buffer.append("App Version: " + AppUtils.getVersionName(this) + "/" +  AppUtils.getVersionCode(this) +"\n");
		buffer.append("Envionment: " + SDKCore.getCurrentServerName()+ "\n");
		// Shows the language's display name, while the next line prints the full locale through
		// its toString, such as a language and country code.
		buffer.append("Language: "+ PlatformUtil.getApplicatonDefaultLocale().getDisplayLanguage()+ "\n");
		buffer.append("Locale: "+ PlatformUtil.getApplicatonDefaultLocale()+ "\n");
		buffer.append("Model: "+ Build.MODEL+ "\n");
		buffer.append("Brand: "+ Build.BRAND+ "\n");
		buffer.append("Device: "+ Build.DEVICE+ "\n");
		buffer.append("Display: "+ Build.DISPLAY+ "\n");
		buffer.append("Bootloader: "+ Build.BOOTLOADER+ "\n");
		buffer.append("Hardware: "+ Build.HARDWARE+ "\n");
		buffer.append("Manufacturer: "+ Build.MANUFACTURER+ "\n");
		buffer.append("Radio: "+ Build.RADIO+ "\n");
		buffer.append("Serial: "+ Build.SERIAL+ "\n");
		buffer.append("Device ID: "+ Build.ID+ "\n");
		return buffer.toString();
	}
}
