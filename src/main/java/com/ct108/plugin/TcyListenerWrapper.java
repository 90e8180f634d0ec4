package com.ct108.plugin;

import java.util.Hashtable;

/**
 * Hands the SDK's results to the game's listener.
 */
public class TcyListenerWrapper {

	/** The game's listener; code 1 is a login that succeeded. */
	public interface TcyListener {
		void onCallback(int code, String msg, Hashtable<String, String> data);
	}

	/**
	 * One wrapper per process. A later setListener replaces the earlier listener.
	 */
	private static TcyListenerWrapper only = new TcyListenerWrapper();
	private TcyListener listener;

	public static TcyListenerWrapper getInstance() {
		return only;
	}

	public void setListener(TcyListener listener) {
		this.listener = listener;
	}

	/**
	 * With no listener set, the result is dropped, not kept for later.
	 */
	public void onCallback(int code, String msg, Hashtable<String, String> data) {
		if (listener != null) {
			listener.onCallback(code, msg, data);
		}
	}
}
