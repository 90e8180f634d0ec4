/*
 * Runs on its own thread, fetching the SDK policy from the server in a loop. Each pass reads its
 * own wait times from the locally stored policy. It then posts a Basic protobuf built from
 * Global.getBasic() and the global coordinates. If the server returns a JSON object, its fields
 * are converted to longs and saved through PolicyDao, where this service and LogsSyncService read
 * them on their next cycle. The loop keeps going until the thread's interrupt flag is set.
 */
package tcy.log.sdk.service;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tcy.log.sdk.Global;
import tcy.log.sdk.dao.PolicyDao;
import tcy.log.sdk.libs.ComHelper;
import tcy.log.sdk.model.beans.BasicInfo;
import tcy.log.sdk.model.proto.BasicProtoc;

class PolicyUpdateService implements Runnable {
	/**
	 * 非异常等待时间
	 */
	private long MS_POLICY_NORMAL = 0;

	/**
	 * 异常等待时间
	 */
	private long MS_POLICY_ERROR = 0;

	/**
	 * 休眠
	 * 
	 * @param millis
	 */
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
			// Sets the interrupt flag again, so the while check in run sees it and the loop ends.
			Thread.currentThread().interrupt();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 配置同步
	 */
	private void syncConfigs() throws JSONException {
		// 通过POST进行同步
		byte[] postData = getPolicyRequestBytes();
		// When the response is null, the stored policy is left as it was.
		JSONObject json = ComHelper.postPolicy(postData);
		if (json == null) {
			Log.w("LogSdk,Policy", "获取信息为NULL");
		} else {
			HashMap<String, Long> configs = jsonToPolicy(json);
			if (configs != null) {
				PolicyDao.save(configs);
			}
		}
	}

	/**
	 * 获取POST信息Byte数组
	 */
	private static byte[] getPolicyRequestBytes() {
		// This depends on EventService having stored BasicInfo first. Without it, the getters
		// throw, and run's catch handles the failure.
		BasicInfo basic = Global.getBasic();

		BasicProtoc.Basic.Builder builder = BasicProtoc.Basic.newBuilder();
		builder.setAndrid(basic.getAndrid());
		builder.setAndrvers(basic.getAndrvers());
		builder.setCarrier(basic.getCarrier().getValue());
		builder.setFacturer(basic.getFacturer());
		builder.setFathercode(basic.getAppcode());
		builder.setFathervers(basic.getAppvers());
		builder.setHardid(basic.getHardid());
		builder.setImei(basic.getImei());
		builder.setImsi(basic.getImsi());

		// A coordinate of exactly 0 is treated as unset, and the field is left out of the request.
		if (Global.getLatitude() != 0) {
			builder.setLatitude(Global.getLatitude());
		}
		if (Global.getLongitude() != 0) {
			builder.setLongitude(Global.getLongitude());
		}

		builder.setMac(basic.getMac());
		builder.setMobile(basic.getMobile());
		builder.setNet(basic.getNet().getValue());
		builder.setOs(basic.getOs());
		builder.setPromchann(basic.getPromchann());
		// The resolution array holds width at index 0 and height at index 1.
		builder.setResolutionH(basic.getResolution()[1]);
		builder.setResolutionW(basic.getResolution()[0]);
		builder.setSimid(basic.getSimid());
		builder.setTcyandrid(basic.getTcyandrid());
		builder.setTcyimei(basic.getTcyimei());
		builder.setTcyimsi(basic.getTcyimsi());
		builder.setTcymac(basic.getTcymac());
		builder.setTcysim(basic.getTcysim());

		return builder.build().toByteArray();
	}

	/**
	 * 将JSON对象转化成HashMap对象
	 * 
	 * @param json
	 *            JSON对象
	 * @return HashMap对象
	 */
	private static HashMap<String, Long> jsonToPolicy(JSONObject json) throws JSONException {
		HashMap<String, Long> configs = new HashMap<String, Long>();

		Iterator<String> iter = json.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			// getLong accepts numbers and numeric strings and throws JSONException on anything
			// else. One bad value aborts the whole map, so nothing is saved that round.
			long value = json.getLong(key);

			// The key is used as the log tag, with the value as the message.
			Log.w(key, String.valueOf(value));
			configs.put(key, value);
		}

		return configs;
	}

	/**
	 * 策略初始化
	 */
	private void initPolicyConfig() {
		// 获取本地策略
		HashMap<String, Long> configs = PolicyDao.get();

		// 检查等待时间
		MS_POLICY_NORMAL = configs.containsKey("ms_policy_normal") ? configs.get("ms_policy_normal") : 60 * 1000;
		// A missing key falls back to 60 000 ms, which is one minute. These values decide the
		// waits at the end of this same pass.
		MS_POLICY_ERROR = configs.containsKey("ms_policy_error") ? configs.get("ms_policy_error") : 60 * 1000;
	}

	/**
	 * 任务执行
	 */
	@Override
	public void run() {
		// Only an interrupt during sleep, restored by sleep's handler, or one arriving from
		// elsewhere stops this loop.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				// 配置初始化
				initPolicyConfig();

				// 同步配置
				syncConfigs();

				// 等待
				sleep(MS_POLICY_NORMAL);

			} catch (Exception e) {
				// The error wait uses the value from this pass's initPolicyConfig if it completed,
				// and the previous value otherwise.
				Log.e("LogSdk,Policy", ComHelper.getErrorInfo(e));

				// 等待
				sleep(MS_POLICY_ERROR);
			}
		}
	}
}
