/*
 * Holds the parsed configuration asset after loadConfiguration, which must run first: until then
 * configuration is null and every getter but isDev fails.
 */
package com.ct108.sdk.core;

import android.content.Context;

import com.ct108.sdk.util.StreamUtil;
import com.uc108.mobile.ctdatacenter.data.AppDataCenter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the SDK's configuration asset: the channel plugin's class, the dev flag, the app's ids and
 * the channel info.
 */
public class Configurator {
	public static final String CONFIGURATION_ASSET = "CT108SDKConfig.json";

	private JSONObject configuration;
	private boolean dev;

	public void loadConfiguration(Context context) throws IOException, JSONException {
		configuration = new JSONObject(StreamUtil.inputStream2String(context.getAssets().open(CONFIGURATION_ASSET)));
		// The result is discarded; the call only makes loading throw JSONException when "plugin"
		// is missing or not a string.
		configuration.getString("plugin");
		// "dev" is required here, and setDev can override it after loading.
		dev = configuration.getBoolean("dev");
		// "gameid" is required and goes to AppDataCenter. "extinfo" is optional and passes null
		// when absent or not an object.
		AppDataCenter.getInstance().setGameID(configuration.getInt("gameid"));
		AppDataCenter.getInstance().setExtInfo(configuration.optJSONObject("extinfo"));
	}

	public String getPlugInClassName() {
		return configuration.optString("plugin");
	}

	public boolean isDev() {
		return dev;
	}

	public void setDev(boolean dev) {
		this.dev = dev;
	}

	public JSONObject getChannelInfo() {
		return configuration.optJSONObject("channelinfo");
	}

	int getInt(String key) {
		// A missing or non-numeric key gives 0.
		return configuration.optInt(key);
	}
}
