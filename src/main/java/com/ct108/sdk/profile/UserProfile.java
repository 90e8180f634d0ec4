/*
 * A plain holder for the signed-in account's fields, shared through ProfileManager and updated by
 * the dialogs after a successful change. Beyond its accessors, it derives a per-device statistics
 * code from the system id and a user name. Some fields, such as cardID, birthday and userArea, can
 * be set but have no getter here. The old password is exposed only through an emptiness check.
 */
package com.ct108.sdk.profile;

import com.ct108.sdk.usercenter.UserArea;
import com.ct108.sdk.util.HardwareUtil;

import java.util.UUID;

/**
 * The signed-in user's account data.
 */
public class UserProfile {
	/**
	 * Zero until a sign-in sets it. ModifyPasswordDialog sends it as a decimal string.
	 */
	private int userId;
	private String username;
	/**
	 * ModifySexDialog reads 1 as male and 0 as female. 0 is also the int default before any set,
	 * so an unset profile shows as female.
	 */
	private int gender;
	private int userType;
	private String oldPassword;
	private String nickName;
	private String cardID;
	private String realName;
	private String mobile;
	private String email;
	private String birthday;
	private String province;
	private String city;
	private String district;
	private UserArea userArea;
	private String smsToken;

	/**
	 * The statistics code of a user on this device: the same for the same user name and device.
	 */
	public String getDcUniqueCode(String userName) {
		// A version 3 (MD5-based) UUID of the system id, a slash and the name, as bytes in the
		// platform's default charset. E.g. the same device and the name "abc" always give the same
		// code, while another name gives a different one.
		return UUID.nameUUIDFromBytes((HardwareUtil.getSystemId() + "/" + userName).getBytes()).toString();
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public boolean isOldPasswordNull() {
		// A null and an empty string both count as no old password.
		return oldPassword == null || oldPassword.isEmpty();
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setUserArea(UserArea userArea) {
		this.userArea = userArea;
	}

	public String getSmsToken() {
		return smsToken;
	}

	public void setSmsToken(String smsToken) {
		this.smsToken = smsToken;
	}
}
