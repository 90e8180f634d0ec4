/*
 * Static readers of device identifiers. Every reader except getIPAddress uses the SDK manager's
 * application context, so CT108SDKManager must have its context first. The telephony readers turn
 * a SecurityException into an empty string. Each reader except getIPAddress maps a null result to
 * empty through orEmpty.
 */
package com.ct108.sdk.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ct108.sdk.CT108SDKManager;

/**
 * The device's identifiers that the account server binds one-key accounts and passwords to. A value
 * the device does not give (no permission, no SIM) is "".
 */
public class HardwareUtil {

	public static String getIPAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo().getIpAddress();
		// The int holds the first octet in its lowest byte, so each octet is masked out from the
		// low end; e.g. 0x0100A8C0 gives 192.168.0.1.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	public static String getWifiId() {
		WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
		return orEmpty(wifi.getConnectionInfo().getMacAddress());
	}

	public static String getSystemId() {
		return orEmpty(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static String getImei() {
		try {
			return orEmpty(telephony().getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getImsi() {
		try {
			return orEmpty(telephony().getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getSimSerialNumber() {
		try {
			return orEmpty(telephony().getSimSerialNumber());
		} catch (SecurityException e) {
			return "";
		}
	}

	private static Context context() {
		// Looked up again on each read rather than cached, so these readers work only once the
		// manager holds a context.
		return CT108SDKManager.getInstance().getApplicationContext().getApplicationContext();
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
