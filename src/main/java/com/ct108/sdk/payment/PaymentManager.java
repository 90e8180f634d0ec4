package com.ct108.sdk.payment;

import android.content.Context;

/**
 * The payment side of the SDK. The pay methods are out of the build (README), so starting it has
 * nothing to set up.
 */
public class PaymentManager {
	/**
	 * The instance is created with the class, so getInstance never returns null.
	 */
	private static PaymentManager only = new PaymentManager();

	public static PaymentManager getInstance() {
		return only;
	}

	public void initializeManager(Context context) {
	}
}
