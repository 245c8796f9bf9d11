/*
 * Answers connectivity questions for the SDK by querying Android system services through the
 * context that SDKCore.getContext() supplies, so that context must exist before any method runs.
 * The two network checks differ in scope: networkAvailable walks every network the
 * ConnectivityManager reports, while isNetworkAvailable looks only at the active one. getDeviceIP
 * tries Wi-Fi first, then scans the network interfaces, then returns a fixed address, so it always
 * returns a non-null string. The class keeps no state besides its log tag, and
 * getBasicHttpStatusErrorMessage is a pure mapping from status code to message text.
 */
package com.paypal.merchant.sdk.internal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.format.Formatter;

import com.paypal.merchant.sdk.internal.SDKCore;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {

	private final static String LOG_TAG = "NetworkUtils";

	// Counts the network interfaces that are connected or connecting
	public static boolean networkAvailable() {
		final ConnectivityManager connManager = (ConnectivityManager) SDKCore.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		int connectedInterfaces = 0;
		// A network in the CONNECTING state counts, so this can return true while a link is still
		// coming up, unlike isNetworkAvailable, which requires isConnected().
		for (NetworkInfo net : connManager.getAllNetworkInfo()) {
			Logging.e(LOG_TAG, "networkAvailable: network " + net.getTypeName() + " subtype " + net.getSubtypeName() + " state " + net.getState());
			if (net.getState() == NetworkInfo.State.CONNECTED || net.getState() == NetworkInfo.State.CONNECTING) {
				connectedInterfaces++;
			}
		}
		if (connectedInterfaces == 0) {
			Logging.d(LOG_TAG, "no network available");
		}
		return connectedInterfaces > 0;
	}

	public static boolean getAirplaneMode() {
		boolean airPlaneMode = false;
		// The setting defaults to 0 when it is absent, and any non-zero value is treated as
		// airplane mode on.
		if (Settings.System.getInt(SDKCore.getContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
			Logging.d(LOG_TAG, "getAirplaneMode: airplane mode is on");
			airPlaneMode = true;
		}
		return airPlaneMode;
	}

	/**
	 * Check the state of the active network interface, returns true when the active network connection is connected.
	 */
	public static boolean isNetworkAvailable() {
		final ConnectivityManager connManager = (ConnectivityManager) SDKCore.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and the
		// short-circuit turns that case into false.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static String getDeviceIP() {
		try {
			// First try to get the device IP using Wifi details
			WifiManager wifiManager = (WifiManager) SDKCore.getContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipDeviceAddress = wifiInfo.getIpAddress();
			// Zero means Wi-Fi reports no address, so the code falls through to the interface
			// scan; any exception thrown during the Wi-Fi lookup does the same.
			if (ipDeviceAddress != 0) {
				return Formatter.formatIpAddress(ipDeviceAddress);
			}
		} catch (Exception excep) {}
		// if wifi is unable to get the IP Address we need to make sure we are using the device IP
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// The first IPv4, non-loopback address in enumeration order wins; IPv6
					// addresses are skipped entirely.
					if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		// Fallback address when no non-loopback IPv4 address is found
		return "10.0.0.1";
	}

	public static String getBasicHttpStatusErrorMessage(int httpStatusReturn) {
		String errorMessage;
		// Codes that are not listed, such as 402 or 502, get the generic "Request Error." text.
		switch (httpStatusReturn) {
			case 400:
				errorMessage = "Bad Request.";
				break;
			case 401:
				errorMessage = "Unauthorized Request.";
				break;
			case 403:
				errorMessage = "Forbidden Request.";
				break;
			case 404:
				errorMessage = "Request URL Not Found.";
				break;
			case 408:
				errorMessage = "Request Time Out.";
				break;
			case 413:
				errorMessage = "Request Too Long.";
				break;
			case 414:
				errorMessage = "Request URI Too Long.";
				break;
			case 500:
				errorMessage = "Internal Server Error.";
				break;
			case 503:
				errorMessage = "Service Unavailable.";
				break;
			default:
				errorMessage = "Request Error.";
		}

		return errorMessage;
	}
}
