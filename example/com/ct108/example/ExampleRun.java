package com.ct108.example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.SdkTestSupport;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.stubs.AccountServerStandIn;
import com.uc108.mobile.ctdatacenter.constant.ServeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example game under Robolectric against the stand-in account server and prints what the
 * game gets (README: the example command).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		AccountServerStandIn.start();
		final int[] received = new int[1];
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received[0]++;
				System.out.println("broadcast " + intent.getStringExtra(CT108SDKManager.SDK_ENDPOINT_NOTIFICATION_KEY)
						+ " success=" + intent.getBooleanExtra(CT108SDKManager.SDK_SUCCESS_NOTIFICATION_KEY, false)
						+ " " + intent.getStringExtra(CT108SDKManager.SDK_RESPONSE_NOTIFICATION_KEY));
			}
		}, new IntentFilter(CT108SDKManager.SDK_NOTIFICATION_INTENT_FILTER_DEF));
		Robolectric.buildActivity(GameActivity.class).setup();
		SdkTestSupport.idleUntil(() -> received[0] == 1);
		ServeConfig config = CT108SDKManager.getInstance().getServeConfig();
		System.out.println("ServeConfig: showPageAfterLogon=" + config.isShowPageAfterLogon() + " allowPageClose="
				+ config.isAllowPageClose() + " allowDefault=" + config.isAllowDefault());

		String name = "example" + System.currentTimeMillis() % 100000;
		IdentityManager.getInstance().signUpByUserName(name, "pass1234", null);
		SdkTestSupport.idleUntil(() -> received[0] == 2);
		IdentityManager.getInstance().signIn(0, name, "pass1234", null, null);
		SdkTestSupport.idleUntil(() -> received[0] == 3);
		System.out.println("signed in: " + IdentityManager.getInstance().hasSignedIn());
	}
}
