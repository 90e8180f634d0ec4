package com.ct108.sdk.common;

import android.content.Context;

import com.ct108.sdk.CT108SDKManager;

/**
 * Finds the SDK's resources by name in the app that links the SDK in.
 */
public class PackageUtils {

	/**
	 * Looks in the host app's package. getIdentifier returns 0 when no resource has the name.
	 */
	public static int getIdByName(Context context, String resType, String name) {
		return context.getResources().getIdentifier(name, resType, context.getPackageName());
	}

	public static String findStringByName(String name) {
		Context context = CT108SDKManager.getInstance().getApplicationContext();
		// A missing name gives id 0, and getString then throws Resources.NotFoundException.
		return context.getString(getIdByName(context, "string", name));
	}
}
