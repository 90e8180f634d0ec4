package com.ct108.stubs;

import android.content.Context;
import android.util.Log;

import com.ct108.plugin.PluginProtocol;

/**
 * Stand-in for a channel plugin (outside code that a channel ships); the configuration asset names
 * it. It only records that the SDK started it.
 */
public class ChannelPluginStandIn implements PluginProtocol {
	public static Context initializedWith;

	@Override
	public void InitInApplication(Context context) {
		initializedWith = context;
		Log.i("ChannelPluginStandIn", "initialized in " + context.getPackageName());
	}
}
