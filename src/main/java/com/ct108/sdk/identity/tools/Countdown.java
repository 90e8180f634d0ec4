package com.ct108.sdk.identity.tools;

import android.os.Handler;
import android.os.Looper;

import com.ct108.sdk.identity.listener.OnCountdownListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A once-a-second countdown on the main thread, kept under an id while it runs so that a dialog can
 * find and stop it.
 */
public class Countdown implements Runnable {
	/**
	 * Each countdown runs 60 ticks, one second apart: it shows 60 down to 1, then reports 0 and
	 * finished about 60 s after start.
	 */
	private static final int SECONDS = 60;
	/**
	 * Holds at most one countdown per id. An entry leaves only when its own countdown ends, and
	 * only while it is still the current one.
	 */
	private static Map<Integer, Countdown> running = new HashMap<Integer, Countdown>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int id;
	private final String lastOperationInfo;
	private final OnCountdownListener listener;
	private int count = SECONDS;

	private Countdown(int id, String lastOperationInfo, OnCountdownListener listener) {
		this.id = id;
		this.lastOperationInfo = lastOperationInfo;
		this.listener = listener;
	}

	/** The running countdown of the id, or null. */
	public static Countdown get(int id) {
		return running.get(id);
	}

	/** Starts a countdown for the operation (such as the mobile a code went to), ending an earlier one. */
	public static void start(int id, String operationInfo, OnCountdownListener listener) {
		if (running.containsKey(id)) {
			// The older countdown stops its pending tick and tells its listener 0 and finished
			// before the new one takes the id.
			running.get(id).setCount(-1);
		}
		Countdown countdown = new Countdown(id, operationInfo, listener);
		running.put(id, countdown);
		// The first tick runs at once, so the listener sees 60 before start returns.
		countdown.run();
	}

	public String getLastOperationInfo() {
		return lastOperationInfo;
	}

	/** Sets the seconds left; -1 ends the countdown at once. */
	public void setCount(int count) {
		this.count = count;
		if (count < 0) {
			handler.removeCallbacks(this);
			run();
		}
	}

	@Override
	public void run() {
		if (count <= 0) {
			// An ended countdown must not drop a newer one registered under the same id.
			if (running.get(id) == this) {
				running.remove(id);
			}
			// onCount comes before onCountDownFinished, so a listener that disables its view in
			// onCount is re-enabled last.
			listener.onCount(0, "获取验证码");
			listener.onCountDownFinished();
			return;
		}
		listener.onCount(count, count + "秒后重新获取");
		count--;
		handler.postDelayed(this, 1000);
	}
}
