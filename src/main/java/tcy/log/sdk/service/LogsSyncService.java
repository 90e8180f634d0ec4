/*
 * Runs forever on its own thread, sending stored events to the server in batches. Each cycle runs
 * reset, build_data, sync and remove_data in that order, and the cycle's state lives in the
 * instance fields. reset re-reads the policy intervals and clears the builder and the running
 * sums. build_data parses each stored row by type and adds it to one Contract. Some of the build_
 * methods also add to nums_encrypt, and these sums become the Contract key after repeated MD5
 * hashing. After a successful upload, remove_data passes the batch's highest id to LogDao.remove.
 * If the upload fails, the rows stay in storage and are read again in the next cycle.
 */
package tcy.log.sdk.service;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;
import java.util.List;

import tcy.log.sdk.dao.LogDao;
import tcy.log.sdk.dao.PolicyDao;
import tcy.log.sdk.libs.ComHelper;
import tcy.log.sdk.model.beans.LogInfo;
import tcy.log.sdk.model.enums.EventTypes;
import tcy.log.sdk.model.proto.AccountProtoc;
import tcy.log.sdk.model.proto.ContractProtoc;
import tcy.log.sdk.model.proto.CountProtoc;
import tcy.log.sdk.model.proto.GoodsProtoc;
import tcy.log.sdk.model.proto.LogProtoc;
import tcy.log.sdk.model.proto.PageProtoc;
import tcy.log.sdk.model.proto.StageProtoc;
import tcy.log.sdk.model.proto.StartProtoc;
import tcy.log.sdk.model.proto.TimeProtoc;
import tcy.log.sdk.model.proto.UpgradeProtoc;

class LogsSyncService implements Runnable {
	/**
	 * 非异常等待时间
	 */
	private long MS_SYNC_NORMAL = 0;

	/**
	 * 异常等待时间
	 */
	private long MS_SYNC_ERROR = 0;

	/**
	 * 一次发送消息的数量
	 */
	private int NUM_LOGS_PER_BATCH = 0;

	/**
	 * 最大的ID
	 */
	private int MAX_ID_LOG = 0;

	/**
	 * 构造Contract
	 */
	private ContractProtoc.Contract.Builder contractBuilder = null;

	/**
	 * 加密混淆的数据
	 */
	private long[] nums_encrypt = new long[9];

	/**
	 * SDK时间戳
	 */
	private long ts_sdk = 0;

	/**
	 * 休眠
	 * 
	 * @param millis
	 */
	private void sleep(long millis) {
		try {
			// An interrupt only shortens this wait. The exception is printed, and the caller's
			// loop carries on.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 变量初始化
	 */
	private void reset() {
		// 先获取配置
		HashMap<String, Long> configs = PolicyDao.get();

		// 同步间隔
		MS_SYNC_NORMAL = configs.containsKey("ms_logs_sync_normal") ? configs.get("ms_logs_sync_normal") : 300 * 1000;
		// Both intervals are in milliseconds and are read again every cycle, so a policy saved by
		// PolicyUpdateService takes effect on the next pass. A missing key falls back to 300 000
		// ms, which is five minutes.
		MS_SYNC_ERROR = configs.containsKey("ms_logs_sync_error") ? configs.get("ms_logs_sync_error") : 300 * 1000;

		// 发送数量
		NUM_LOGS_PER_BATCH = configs.containsKey("num_logs_per_batch") ? configs.get("num_logs_per_batch").intValue()
				: 100;

		// 构造Contract
		contractBuilder = ContractProtoc.Contract.newBuilder();

		// 最大的ID
		MAX_ID_LOG = 0;

		// SDK时间戳
		ts_sdk = ComHelper.timeStampNow();

		// 初始化加密数据
		for (int i = 0; i < 5; i++) {
			// Indexes 0 to 4 are the ones the build_ methods add to. They have to be zeroed here
			// because those methods use +=, so the sums would otherwise carry over from the last
			// cycle.
			nums_encrypt[i] = 0;
		}
	}

	/**
	 * 创造数据
	 */
	private void build_data() {
		// 消息上提前加密秘钥的生成
		List<LogInfo> list = LogDao.get(NUM_LOGS_PER_BATCH);
		if (list.size() == 0) {
			// Returning here leaves MAX_ID_LOG at 0, which run takes to mean there is nothing to
			// upload.
			return;
		} else {
			// 对于每一种消息类进行处理
			for (LogInfo log : list) {
				// The highest id is recorded before parsing, so it includes rows whose bytes fail
				// to parse. That id is what gets passed to LogDao.remove after an upload.
				if (log.getId() > MAX_ID_LOG) {
					MAX_ID_LOG = log.getId();
				}

				try {
					// A row whose type has no case here is left out of the Contract without any
					// log entry.
					switch (log.getEtype()) {
					case Log:
						LogProtoc.Log.Builder l = build_LogProtoc(log.getLog());
						contractBuilder.addLog(l);
						break;
					case Start:
						StartProtoc.Start.Builder start = build_StartProtoc(log.getLog());
						contractBuilder.addStart(start);
						break;
					case Upgrade:
						UpgradeProtoc.Upgrade.Builder upgrade = build_UpgradeProtoc(log.getLog());
						contractBuilder.addUpgrade(upgrade);
						break;
					case Count:
						CountProtoc.Count.Builder count = build_CountProtoc(log.getLog());
						contractBuilder.addCount(count);
						break;
					case Time:
						TimeProtoc.Time.Builder time = build_TimeProtoc(log.getLog());
						contractBuilder.addTime(time);
						break;
					case Stage:
						StageProtoc.Stage.Builder stage = build_StageProtoc(log.getLog());
						contractBuilder.addStage(stage);
						break;
					case Goods:
						GoodsProtoc.Goods.Builder goods = build_GoodsProtoc(log.getLog());
						contractBuilder.addGoods(goods);
						break;
					case Account:
						AccountProtoc.Account.Builder account = build_AccountProtoc(log.getLog());
						contractBuilder.addAccount(account);
						break;
					case Page:
						PageProtoc.Page.Builder page = build_PageProtoc(log.getLog());
						contractBuilder.addPage(page);
						break;
					}
				} catch (Exception e) {
					// 反序列化异常
					Log.e("LogSdk,LogsSync_Build_Data", e.toString());
				}
			}

			// 组装Key
			StringBuilder key = new StringBuilder();
			// The flag puts "+" between values but not before the first. For example, sums
			// {5,0,3,0,0,0,0,0,0} give "5+0+3+0+0+0+0+0+0", and all nine entries are joined.
			boolean submit = false;
			for (long num : nums_encrypt) {
				if (submit) {
					key.append("+");
				} else {
					submit = true;
				}

				key.append(num);
			}
			// 加密次数由时间戳确定
			int times_encrypt = (int) (ts_sdk % 5 + 1);
			String key_encrypt = key.toString();
			// The number of rounds is ts_sdk % 5 + 1, which is 1 to 5 for a non-negative
			// timestamp. For example, a ts_sdk ending in 7 gives 7 % 5 = 2, so 3 rounds. Each
			// round hashes the hex string that the previous round produced.
			for (int i = 0; i < times_encrypt; i++) {
				key_encrypt = ComHelper.md5Encrypt32(key_encrypt);
			}

			// 赋值Key和TimeStamp
			contractBuilder.setKey(key_encrypt);
			// The Contract carries the same ts_sdk that chose the number of hash rounds and that
			// build_TimeProtoc used.
			contractBuilder.setTs(ts_sdk);
		}
	}

	/**
	 * 消息上传
	 */
	private boolean sync() {
		// Only reached when MAX_ID_LOG is non-zero, so the builder has the key and ts set by
		// build_data.
		ContractProtoc.Contract contract = contractBuilder.build();
		byte[] data = contract.toByteArray();

		// 上传
		return ComHelper.postLogs(data);
	}

	/**
	 * 消息删除
	 */
	private void remove_data() {
		// MAX_ID_LOG is the largest id seen in this batch, including rows skipped after a parse
		// error.
		LogDao.remove(MAX_ID_LOG);
	}

	/**
	 * 执行
	 */
	@Override
	public void run() {
		// Nothing here ends the loop: sleep swallows interrupts, and every exception is caught
		// below.
		while (true) {
			try {
				// 初始化
				reset();

				// 创建数据
				build_data();

				// 消息上传
				if (MAX_ID_LOG == 0) {
					// 没有数据
					sleep(MS_SYNC_NORMAL);
				} else {
					// When the upload fails, remove_data is skipped, so the same rows are read and
					// sent again next cycle.
					if (sync()) {
						// 如果上传成功删除数据
						remove_data();

						// 休眠
						sleep(MS_SYNC_NORMAL);
					} else {
						// 上传失败休眠
						sleep(MS_SYNC_ERROR);
					}
				}
			} catch (Exception e) {
				// An exception in any step lands here, and the wait uses whatever MS_SYNC_ERROR
				// value is currently held.
				Log.e("LogSdk,LogsSync", ComHelper.getErrorInfo(e));

				// 失败休眠
				sleep(MS_SYNC_ERROR);
			}
		}
	}

	/**
	 * build_LogProtoc
	 */
	private LogProtoc.Log.Builder build_LogProtoc(byte[] evBytes) throws InvalidProtocolBufferException {
		LogProtoc.Log.Builder builder = LogProtoc.Log.parseFrom(evBytes).toBuilder();
		long temp;

		// 渠道信息和时间戳
		temp = (builder.getBasic().getPromchann() + 20150922) % 100000 - builder.getTs();
		// Java % keeps the sign of the left operand, so this sum can go down. For example,
		// promchann 5 and ts 1000 give 20150927 % 100000 = 50927, minus 1000 = 49927, and that
		// stays 49927 after % 912200.
		nums_encrypt[2] += (temp % 912200);

		return builder;
	}

	/**
	 * build_CountProtoc
	 */
	private CountProtoc.Count.Builder build_CountProtoc(byte[] evBytes) throws InvalidProtocolBufferException {
		CountProtoc.Count.Builder builder = CountProtoc.Count.parseFrom(evBytes).toBuilder();
		long temp;

		// 时间戳和uid
		temp = builder.getTs() % (builder.getUid() + 10);
		// The divisor is uid + 10. For example, ts 1000 and uid 7 give 1000 % 17 = 14. A uid of
		// -10 would throw ArithmeticException, and build_data's catch would then skip the row.
		nums_encrypt[1] += (temp % 101010);

		return builder;
	}

	/**
	 * build_TimeProtoc
	 */
	private TimeProtoc.Time.Builder build_TimeProtoc(byte[] evBytes) throws InvalidProtocolBufferException {
		TimeProtoc.Time.Builder builder = TimeProtoc.Time.parseFrom(evBytes).toBuilder();
		long temp;

		// uid和时间差
		temp = builder.getDuration() * builder.getUid() - ts_sdk;
		// Duration times uid is long arithmetic, so very large values wrap around silently. The
		// result then changes the key.
		nums_encrypt[4] += (temp % 123456);

		return builder;
	}

	/**
	 * build_StageProtoc
	 */
	private StageProtoc.Stage.Builder build_StageProtoc(byte[] evBytes) throws InvalidProtocolBufferException {
		StageProtoc.Stage.Builder builder = StageProtoc.Stage.parseFrom(evBytes).toBuilder();
		// Stage, Page, Goods and Upgrade rows only add to the Contract; they contribute nothing to
		// nums_encrypt.
		return builder;
	}

	/**
	 * build_PageProtoc
	 */
	private PageProtoc.Page.Builder build_PageProtoc(byte[] evBytes) throws InvalidProtocolBufferException {
		PageProtoc.Page.Builder builder = PageProtoc.Page.parseFrom(evBytes).toBuilder();
		return builder;
	}

	/**
	 * build_GoodsProtoc
	 */
	private GoodsProtoc.Goods.Builder build_GoodsProtoc(byte[] evBytes) throws InvalidProtocolBufferException {
		GoodsProtoc.Goods.Builder builder = GoodsProtoc.Goods.parseFrom(evBytes).toBuilder();
		return builder;
	}

	/**
	 * build_UpgradeProtoc
	 */
	private UpgradeProtoc.Upgrade.Builder build_UpgradeProtoc(byte[] evBytes) throws InvalidProtocolBufferException {
		UpgradeProtoc.Upgrade.Builder builder = UpgradeProtoc.Upgrade.parseFrom(evBytes).toBuilder();
		return builder;
	}

	/**
	 * build_StartProtoc
	 */
	private StartProtoc.Start.Builder build_StartProtoc(byte[] evBytes) throws InvalidProtocolBufferException {
		StartProtoc.Start.Builder builder = StartProtoc.Start.parseFrom(evBytes).toBuilder();
		long temp;

		// 分辨率信息
		temp = builder.getBasic().getResolutionH() - builder.getBasic().getResolutionW();
		// Adds height minus width. For example, 1920 − 1080 = 840.
		nums_encrypt[3] += (temp % 999999);

		return builder;
	}

	/**
	 * build_AccountProtoc
	 */
	private AccountProtoc.Account.Builder build_AccountProtoc(byte[] evBytes) throws InvalidProtocolBufferException {
		AccountProtoc.Account.Builder builder = AccountProtoc.Account.parseFrom(evBytes).toBuilder();
		long temp;

		// uid和timestamp
		temp = builder.getUid() - builder.getTs();
		// The result is negative whenever ts is larger than uid, because % keeps the sign of the
		// left operand.
		nums_encrypt[0] += (temp % 100000);

		return builder;
	}
}
