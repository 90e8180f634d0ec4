/*
 * Holds the server's page and nickname flags and writes them all at once into one preferences
 * file. The setters only change fields; nothing reaches storage until save is called. save writes
 * every field, including ones never set, which keep their defaults of 0 and false.
 */
package com.uc108.mobile.ctdatacenter.constant;

import android.content.Context;

import com.ct108.sdk.CT108SDKManager;

/**
 * The server's settings for the real-name page and nicknames (Configure/Get), saved in the
 * SharedPreferences "ServeConfig" that IdentityManager reads at start.
 */
public class ServeConfig {
	/**
	 * Saved but not readable here; it has no getter.
	 */
	private long timeStamp;
	private boolean showPageAfterLogon;
	private boolean allowPageClose;
	private boolean allowDefault;
	/**
	 * Like timeStamp, this is only set and saved.
	 */
	private boolean onlyModifyOnce;

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setShowPageAfterLogon(boolean showPageAfterLogon) {
		this.showPageAfterLogon = showPageAfterLogon;
	}

	public void setAllowPageClose(boolean allowPageClose) {
		this.allowPageClose = allowPageClose;
	}

	public void setAllowDefault(boolean allowDefault) {
		this.allowDefault = allowDefault;
	}

	public void setOnlyModifyOnce(boolean onlyModifyOnce) {
		this.onlyModifyOnce = onlyModifyOnce;
	}

	public boolean isShowPageAfterLogon() {
		return showPageAfterLogon;
	}

	public boolean isAllowPageClose() {
		return allowPageClose;
	}

	public boolean isAllowDefault() {
		return allowDefault;
	}

	public void save() {
		// commit writes synchronously on the calling thread. Its boolean result is not checked
		// here.
		CT108SDKManager.getInstance().getApplicationContext().getSharedPreferences("ServeConfig", Context.MODE_PRIVATE).edit()
				.putLong("TimeStamp", timeStamp)
				.putBoolean("ShowPageAfterLogon", showPageAfterLogon)
				.putBoolean("AllowPageClose", allowPageClose)
				.putBoolean("AllowDefault", allowDefault)
				.putBoolean("OnlyModifyOnce", onlyModifyOnce)
				.commit();
	}
}
