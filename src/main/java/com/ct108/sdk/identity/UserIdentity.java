/*
 * Keeps one account's sign-in state in memory as plain fields that the login flows set from
 * answers and read back. It also keeps a set of user names for which the server asked for an image
 * verify code. Nothing here resets the fields; each value stays until its setter runs again.
 */
package com.ct108.sdk.identity;

import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in account's state: its tokens and what it has bound, as the sign-in answer gives them.
 */
public class UserIdentity {
	/**
	 * A non-null value is what makes isLogined true.
	 */
	private String accessToken;
	private String signInToken;
	private boolean mobilePhoneBound;
	private boolean registeredByOneKey;
	private boolean mobilePhoneSignInEnabled;
	private boolean emailBound;
	private boolean hasSecuredPassword;
	private boolean newUser;
	private int canUpdateState;
	/**
	 * Restored from the device by Ct108UserUtils.init, then set again after each login answer.
	 */
	private boolean lastLoginSucceed;
	/**
	 * Starts true, so isShowLoading reports true until something sets it otherwise.
	 */
	private boolean showLoading = true;
	private boolean tcyAccount;
	/**
	 * A sign-in that succeeds on the sign-in endpoint sets this back to false.
	 */
	private boolean passwordIsModified;
	private boolean backgroundLoginFailed;
	/**
	 * Starts true. UserLoginHelper tells the game of a successful login (code 1) only while this
	 * is set, so clearing it logs in without that callback.
	 */
	private boolean needCallBack = true;
	/**
	 * Holds the user names whose last sign-in answer had NeedVerifyCode true; as a set, it holds
	 * each name at most once.
	 */
	private Set<String> needVerifyCode = new HashSet<String>();

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setSignInToken(String signInToken) {
		this.signInToken = signInToken;
	}

	public boolean isMobilePhoneBound() {
		return mobilePhoneBound;
	}

	public void setMobilePhoneBound(boolean mobilePhoneBound) {
		this.mobilePhoneBound = mobilePhoneBound;
	}

	public boolean isRegisteredByOneKey() {
		return registeredByOneKey;
	}

	public void setRegisteredByOneKey(boolean registeredByOneKey) {
		this.registeredByOneKey = registeredByOneKey;
	}

	public boolean isMobilePhoneSignInEnabled() {
		return mobilePhoneSignInEnabled;
	}

	public void setMobilePhoneSignInEnabled(boolean mobilePhoneSignInEnabled) {
		this.mobilePhoneSignInEnabled = mobilePhoneSignInEnabled;
	}

	public boolean isEmailBound() {
		return emailBound;
	}

	public void setEmailBound(boolean emailBound) {
		this.emailBound = emailBound;
	}

	public boolean isHasSecuredPassword() {
		return hasSecuredPassword;
	}

	public void setHasSecuredPassword(boolean hasSecuredPassword) {
		this.hasSecuredPassword = hasSecuredPassword;
	}

	public void setNewUser(boolean newUser) {
		this.newUser = newUser;
	}

	public void setCanUpdateState(int canUpdateState) {
		this.canUpdateState = canUpdateState;
	}

	/** True once a sign-in answer carried an access token. */
	public boolean isLogined() {
		return accessToken != null;
	}

	public boolean isLastLoginSucceed() {
		return lastLoginSucceed;
	}

	public void setLastLoginSucceed(boolean lastLoginSucceed) {
		this.lastLoginSucceed = lastLoginSucceed;
	}

	public boolean isShowLoading() {
		return showLoading;
	}

	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	/** Whether the server asked for the image verify code at the last sign-in of the name. */
	public boolean isNeedVerifyCode(String userName) {
		return needVerifyCode.contains(userName);
	}

	/**
	 * Adding a name already present, or removing one that is absent, leaves the set unchanged, so
	 * a repeated answer gives the same state.
	 */
	public void setNeedVerifyCode(String userName, boolean need) {
		if (need) {
			needVerifyCode.add(userName);
		} else {
			needVerifyCode.remove(userName);
		}
	}

	public void setTcyAccount(boolean tcyAccount) {
		this.tcyAccount = tcyAccount;
	}

	public boolean isPasswordIsModified() {
		return passwordIsModified;
	}

	public void setPasswordIsModified(boolean passwordIsModified) {
		this.passwordIsModified = passwordIsModified;
	}

	public boolean isBackgroundLoginFailed() {
		return backgroundLoginFailed;
	}

	public void setBackgroundLoginFailed(boolean backgroundLoginFailed) {
		this.backgroundLoginFailed = backgroundLoginFailed;
	}

	public boolean isNeedCallBack() {
		return needCallBack;
	}

	public void setNeedCallBack(boolean needCallBack) {
		this.needCallBack = needCallBack;
	}
}
