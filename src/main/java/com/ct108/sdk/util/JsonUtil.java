package com.ct108.sdk.util;

import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads JSON objects that may be null or lack the key: then the default comes back.
 */
public class JsonUtil {

	public static boolean reallyHas(JSONObject json, String key) {
		// A key set to JSON null counts as absent, so optString gives the default instead of the
		// text "null".
		return json != null && json.has(key) && !json.isNull(key);
	}

	public static String optString(JSONObject json, String key) {
		return optString(json, key, "");
	}

	public static String optString(JSONObject json, String key, String defaultValue) {
		return reallyHas(json, key) ? json.optString(key, defaultValue) : defaultValue;
	}

	public static int optInt(JSONObject json, String key) {
		return optInt(json, key, 0);
	}

	public static int optInt(JSONObject json, String key, int defaultValue) {
		// A numeric string such as "12" gives 12. A non-number such as "abc" gives the default.
		return reallyHas(json, key) ? json.optInt(key, defaultValue) : defaultValue;
	}

	public static boolean optBoolean(JSONObject json, String key) {
		// False when the key is missing or null. org.json also reads the strings "true" and
		// "false".
		return reallyHas(json, key) && json.optBoolean(key);
	}

	/** The object as a URL query, key=value pairs joined by '&' with the values URL-encoded. */
	public static String converToUrlQurey(JSONObject json) {
		StringBuilder query = new StringBuilder();
		// Keys come in the JSONObject's order and are not encoded; only values are. URLEncoder
		// turns a space into "+", so "a b" becomes a+b.
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				query.append(key).append('=').append(URLEncoder.encode(json.optString(key), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			if (keys.hasNext()) {
				query.append('&');
			}
		}
		return query.toString();
	}

	/** The object's top-level keys and values (nested objects stay JSONObjects). */
	public static HashMap<String, Object> converToMap(JSONObject json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt gives JSONObject.NULL for a JSON null, so such keys map to that object, not to
			// Java null.
			map.put(key, json.opt(key));
		}
		return map;
	}

	/** The map serialized to JSON text. */
	public static String mapToJson(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}

	public static String mapToJsonString(Map<String, Object> map) {
		return mapToJson(map);
	}
}
