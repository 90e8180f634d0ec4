package com.ct108.sdk.identity;

import com.uc108.mobile.tcy.userlibrary.UserApi;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.List;

/**
 * The saved accounts as the login flows use them.
 */
public class Ct108UserUtils {

	/** Restores whether the last login on this device succeeded. */
	public static void init() {
		// Must run before anything reads isLastLoginSucceed. After that, UserLoginHelper sets it
		// on every login.
		IdentityManager.getInstance().getUserIdentity().setLastLoginSucceed(UserApi.isLastLoginSucceed());
	}

	/** The account that logged in last, or null when none has. */
	public static UserInfo getLastUserInfo() {
		List<UserInfo> users = UserApi.getUsers();
		// An empty list gives null, and callers must check for it, as silentLogin does.
		return users.isEmpty() ? null : users.get(0);
	}
}
