/*
 * A read-only name and password of a saved account, built by UserApi.getUsers; the password may be
 * null.
 */
package com.uc108.mobile.tcy.userlibrary;

/**
 * An account saved on this device.
 */
public class UserInfo {
	private String name;
	private String password;

	public UserInfo(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
}
