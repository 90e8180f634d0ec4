/*
 * Keeps the accounts and mobile numbers saved on this device as JSON array strings in one private
 * SharedPreferences file, with the latest entry first, plus a flag for whether the last login
 * succeeded. init must run before any other method, because every read and write goes through the
 * static preferences it sets. Each save rebuilds its list in the same way. It writes the new entry
 * first, copies every other stored entry in its old order, and commits the result as a string.
 */
package com.uc108.mobile.tcy.userlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts that logged in on this device and the mobiles used, the latest first, kept in the
 * SharedPreferences "UserApi".
 */
public class UserApi {
	/**
	 * Null until init runs, so a call made before init throws NullPointerException.
	 */
	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getSharedPreferences("UserApi", Context.MODE_PRIVATE);
	}

	/** Puts the account first, replacing an earlier entry of the same name. */
	public static void saveUser(String name, String password) {
		// Seeding the array with the new entry before the others are copied is what puts it first.
		// For example, saving a over [b, a] gives [a, b].
		JSONArray users = new JSONArray();
		users.put(user(name, password));
		putUsersBut(name, users);
	}

	public static void removeUser(String name) {
		// An empty seed leaves every saved account except the named one. An unknown name rewrites
		// the list unchanged.
		putUsersBut(name, new JSONArray());
	}

	private static void putUsersBut(String name, JSONArray users) {
		for (UserInfo user : getUsers()) {
			if (!user.getName().equals(name)) {
				users.put(user(user.getName(), user.getPassword()));
			}
		}
		// commit writes synchronously, so a getUsers call right after it sees the rebuilt list.
		preferences.edit().putString("users", users.toString()).commit();
	}

	public static List<UserInfo> getUsers() {
		List<UserInfo> users = new ArrayList<UserInfo>();
		JSONArray saved = array("users");
		for (int i = 0; i < saved.length(); i++) {
			JSONObject user = saved.optJSONObject(i);
			// A stored entry without a password reads back as a null password, not an empty one.
			users.add(new UserInfo(user.optString("name"), user.optString("password", null)));
		}
		return users;
	}

	/** Puts the mobile first, replacing an earlier entry of the same number. */
	public static void saveMobile(String mobile) {
		JSONArray mobiles = new JSONArray();
		mobiles.put(mobile);
		for (String saved : getMobiles()) {
			if (!saved.equals(mobile)) {
				mobiles.put(saved);
			}
		}
		preferences.edit().putString("mobiles", mobiles.toString()).commit();
	}

	public static List<String> getMobiles() {
		List<String> mobiles = new ArrayList<String>();
		JSONArray saved = array("mobiles");
		for (int i = 0; i < saved.length(); i++) {
			mobiles.add(saved.optString(i));
		}
		return mobiles;
	}

	public static void setLastLoginSucceed(boolean succeed) {
		preferences.edit().putBoolean("lastLoginSucceed", succeed).commit();
	}

	public static boolean isLastLoginSucceed() {
		return preferences.getBoolean("lastLoginSucceed", false);
	}

	private static JSONObject user(String name, String password) {
		JSONObject user = new JSONObject();
		try {
			user.put("name", name);
			user.put("password", password);
		} catch (JSONException e) {
			// The keys are fixed literals, so this is turned into an unchecked exception and
			// callers need not handle it.
			throw new IllegalStateException(e);
		}
		return user;
	}

	private static JSONArray array(String key) {
		try {
			// A missing key reads as an empty array. A stored value that isn't valid JSON also
			// yields an empty list instead of an exception.
			return new JSONArray(preferences.getString(key, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
