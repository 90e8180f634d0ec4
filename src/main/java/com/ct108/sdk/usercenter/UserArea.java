package com.ct108.sdk.usercenter;

/**
 * The province, city and district of a user.
 */
public class UserArea {
	/**
	 * The fields stay null until set, and each setter accepts null.
	 */
	private String province;
	private String city;
	private String district;

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
}
