package com.uc108.mobile.ctdatacenter.data;

import com.ct108.sdk.util.JsonUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the game's id and its statistics ext info; AppInfo gives them to the requests.
 */
public class AppDataCenter {
	/**
	 * Created when the class loads, so every caller shares one game id and one ext info for the
	 * process.
	 */
	private static AppDataCenter only = new AppDataCenter();
	private int gameID;
	private Map<String, Object> extInfo;

	public static AppDataCenter getInstance() {
		return only;
	}

	public void setGameID(int gameID) {
		this.gameID = gameID;
	}

	public int getGameID() {
		return gameID;
	}

	/** A null ext info means none. */
	public void setExtInfo(JSONObject extInfo) {
		// Stored as a map; a null argument clears any earlier ext info.
		this.extInfo = extInfo == null ? null : JsonUtil.converToMap(extInfo);
	}

	public Map<String, Object> getExtInfo() {
		return extInfo;
	}
}
