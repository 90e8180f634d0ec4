package com.ct108.sdk.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

	public static String UrlEncode(String text) {
		try {
			// Java guarantees UTF-8, so this exception cannot occur and is rethrown unchecked.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The transport form of a password or a hardware id as the account server takes it: the UTF-8
	 * bytes in Base64.
	 */
	public static String encodeString(String text) {
		try {
			// NO_WRAP keeps the output on one line, with no line breaks. For example, "abc" gives
			// "YWJj".
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNumber(String text) {
		return text != null && text.matches("1\\d{10}");
	}

	/** A real name: 2 to 15 Chinese characters, parts joined by a middle dot allowed. */
	public static boolean isVaildRealName(String text) {
		// The length counts the dot too: "张·三" is 3 characters.
		return text != null && text.matches("[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*") && text.length() >= 2 && text.length() <= 15;
	}

	/** A resident ID card number: 18 characters whose last one is the ISO 7064 check of the rest. */
	public static boolean isVaildIDCard(String text) {
		if (text == null || !text.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (text.charAt(i) - '0') * weights[i];
		}
		// sum % 11 picks the expected character from the 11-character table. A lower-case x
		// matches X.
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(text.charAt(17));
	}

	/** A password: 6 to 20 characters with no white space. */
	public static boolean isVaildPassword(String text) {
		// \S excludes spaces, tabs and line breaks. Length counts UTF-16 units.
		return text != null && text.matches("\\S{6,20}");
	}

	/** A login name: 2 to 20 letters, digits, underscores or Chinese characters. */
	public static boolean isVaildName(String text) {
		// In Java, \w means ASCII letters, digits and underscore only.
		return text != null && text.matches("[\\w\\u4e00-\\u9fa5]{2,20}");
	}

	public static boolean isPureNumber(String text) {
		return text != null && text.matches("\\d+");
	}

	/**
	 * Whether the name is one the server gave (one-key, phone and third-party accounts: "player"
	 * and digits), which its owner may still change once.
	 */
	public static boolean isNameCanBeModify(String text) {
		// "player123" matches, but "Player123" and "player" do not.
		return text != null && text.matches("player\\d+");
	}
}
