package com.ct108.sdk.identity.common;

/**
 * The VerifyCodeType of an e-mail code.
 */
public class EmailVerifyCodeType {
	/** A code that resets the logon password. */
	public static final int RESET_LOGON_PWD = 2;
}
