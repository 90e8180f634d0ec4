/*
 * Callback that receives a result code, a message and a data map.
 */
package com.ct108.sdk.identity.listener;

import java.util.HashMap;

public interface MCallBack {
	void onCompleted(int result, String msg, HashMap<String, Object> data);
}
