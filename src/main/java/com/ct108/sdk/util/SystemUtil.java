package com.ct108.sdk.util;

import android.app.ActivityManager;
import android.content.Context;

public class SystemUtil {
	/** The name of this process, or "" when the system does not list it. */
	public static String getCurProcessName(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int pid = android.os.Process.myPid();
		// The match is by pid, so in a multi-process app this gives the name of the calling
		// process.
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.pid == pid) {
				return process.processName;
			}
		}
		return "";
	}
}
