package com.ct108.plugin;

import android.content.Context;

/**
 * A channel plugin. The class named in the configuration implements it and has a public no-argument
 * constructor; the SDK creates it at start and hands it the application context.
 */
public interface PluginProtocol {
	/**
	 * Gets the application context, not an activity.
	 */
	void InitInApplication(Context context);
}
