package com.ct108.sdk.profile;

import android.content.Context;

/**
 * Holds the profile of the signed-in user, which IdentityManager fills from each sign-in.
 */
public class ProfileManager {
	private static ProfileManager only = new ProfileManager();
	/**
	 * This object is never replaced, so a UserProfile reference held elsewhere stays the current
	 * one.
	 */
	private UserProfile userProfile = new UserProfile();

	public static ProfileManager getInstance() {
		return only;
	}

	public void initializeManager(Context context) {
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}
}
