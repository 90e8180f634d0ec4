package com.ct108.sdk.core;

import com.ct108.sdk.CT108SDKManager;
import com.uc108.mobile.ctdatacenter.data.AppDataCenter;

import java.util.Map;

/**
 * The app's ids as the configuration gives them; the game id and ext info as AppDataCenter holds
 * them.
 */
public class AppInfo {
	/** The OS code that the account server knows Android by (the sign-up sends it as OSName). */
	private static final int OS_ANDROID = 6;

	public int getAppId() {
		// The configurator reads with optInt, so a missing or non-numeric key gives 0.
		return CT108SDKManager.getInstance().getConfigurator().getInt("appid");
	}

	public int getGameAppID() {
		return CT108SDKManager.getInstance().getConfigurator().getInt("gameappid");
	}

	public int getGroupId() {
		return CT108SDKManager.getInstance().getConfigurator().getInt("groupid");
	}

	public int getGameId() {
		// Holds the configuration's gameid only after Configurator.loadConfiguration has run.
		return AppDataCenter.getInstance().getGameID();
	}

	public Map<String, Object> getExtInfo() {
		return AppDataCenter.getInstance().getExtInfo();
	}

	public int getOsName() {
		// A number, despite the name.
		return OS_ANDROID;
	}
}
