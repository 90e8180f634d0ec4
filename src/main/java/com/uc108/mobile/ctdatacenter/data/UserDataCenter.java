package com.uc108.mobile.ctdatacenter.data;

import com.ct108.sdk.core.SDKLogger;
import com.ct108.sdk.profile.ProfileManager;

/**
 * Told of each sign-in once the profile is filled.
 */
public class UserDataCenter {
	private static UserDataCenter only = new UserDataCenter();

	public static UserDataCenter getInstance() {
		return only;
	}

	/**
	 * Reads the user id from the profile, so it must run only after sign-in has filled it.
	 */
	public void noticeLoginEvent() {
		SDKLogger.info("login event, user " + ProfileManager.getInstance().getUserProfile().getUserId());
	}
}
