/*
 * Starts the SDK from scratch and checks that initializeSDK applies the serve config saved in
 * shared preferences first, then replaces and saves the one the server returns. It also checks
 * that start initializes the channel plugin and loads the channel settings. The server is set up
 * directly instead of through startSdk, so its serve config is chosen before initialization.
 */
package com.ct108.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.core.RequestManager;
import com.ct108.stubs.ChannelPluginStandIn;
import com.uc108.mobile.ctdatacenter.constant.ServeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

	@Test
	public void startLoadsTheSavedServeConfigThenAppliesAndSavesTheFetchedOne() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("ServeConfig", Context.MODE_PRIVATE).edit()
				.putBoolean("ShowPageAfterLogon", true).putBoolean("AllowDefault", true).commit();
		SdkTestSupport.server = com.ct108.stubs.AccountServerStandIn.start();
		SdkTestSupport.server.setServeConfig(false, true, false, true);

		CT108SDKManager.getInstance().initializeSDK(app, true);

		// The channel plugin must be initialized with the application context.
		assertEquals(app, ChannelPluginStandIn.initializedWith);
		assertEquals("http://sdk.dev.example:1910/", RequestManager.getInstance().getSdkBaseUrl());
		ServeConfig serveConfig = CT108SDKManager.getInstance().getServeConfig();
		// Right after start only the saved values apply: both saved flags are true and page close
		// is still off.
		assertTrue(serveConfig.isShowPageAfterLogon());
		assertTrue(serveConfig.isAllowDefault());
		assertFalse(serveConfig.isAllowPageClose());

		// The fetched config arrives later; page close turning on marks that it has been applied,
		// after which the two flags saved earlier read false.
		SdkTestSupport.idleUntil(() -> serveConfig.isAllowPageClose());
		assertFalse(serveConfig.isShowPageAfterLogon());
		assertFalse(serveConfig.isAllowDefault());
		SharedPreferences saved = app.getSharedPreferences("ServeConfig", Context.MODE_PRIVATE);
		assertTrue(saved.getBoolean("AllowPageClose", false));
		assertFalse(saved.getBoolean("ShowPageAfterLogon", true));
		// The fetched config is written back with a positive TimeStamp.
		assertTrue(saved.getLong("TimeStamp", 0) > 0);

		// These are the channel settings the SDK loaded at start, including an empty first
		// register type and zero login retries.
		ChannelConfigHelper channel = ChannelConfigHelper.getInstance();
		assertEquals("ct108-sample-key", channel.getAppKey());
		assertEquals("channel=sample", channel.getUserParams());
		assertTrue(channel.isSupoort("showonekeyregisterdialog"));
		assertEquals("", channel.getFirstRegisterType());
		assertEquals(1, channel.isMusicEnabled());
		assertEquals(0, channel.getRetryLoginTimes());
		assertTrue(channel.getPayParams().isEmpty());
		assertFalse(channel.isFromTcyApp());
	}
}
