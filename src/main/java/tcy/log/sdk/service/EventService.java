/*
 * Starts the logging SDK once and stores events from the app. The first init call installs the
 * crash handler, publishes the context, init data and BasicInfo through Global, then starts the
 * policy, optional location and log-sync threads. After that, Global.getContext() is non-null, so
 * later init calls do nothing. Every typed save method passes its event to saveEventLog, which
 * fills in the event and writes it through LogDao. Failures in init or save are only logged to
 * logcat and never reach the caller.
 */
package tcy.log.sdk.service;

import android.content.Context;
import android.util.Log;

import tcy.log.sdk.Global;
import tcy.log.sdk.dao.LogDao;
import tcy.log.sdk.libs.ComHelper;
import tcy.log.sdk.model.beans.BasicInfo;
import tcy.log.sdk.model.beans.InitInfo;
import tcy.log.sdk.model.events.AccountEvent;
import tcy.log.sdk.model.events.CountEvent;
import tcy.log.sdk.model.events.EventInfo;
import tcy.log.sdk.model.events.GoodsEvent;
import tcy.log.sdk.model.events.LogEvent;
import tcy.log.sdk.model.events.PageEvent;
import tcy.log.sdk.model.events.StageEvent;
import tcy.log.sdk.model.events.StartEvent;
import tcy.log.sdk.model.events.TimeEvent;
import tcy.log.sdk.model.events.UpgradeEvent;

public class EventService {

	/**
	 * SDK初始化
	 * 
	 * @param ctx
	 *            上下文
	 */
	public static void init(Context ctx, InitInfo initInfo) {
		try {
			// The context is set inside initSdk, so a non-null context is the only guard against
			// starting the handler and threads twice.
			if (Global.getContext() == null) {
				// Installed before the threads below start, so uncaught exceptions on those
				// threads also go to CrashService.
				startUncaughtExceptionHandler();
				// Must come before the services start, because PolicyUpdateService builds its
				// request from Global.getBasic() as soon as its thread runs.
				initSdk(ctx, initInfo);
				runPolicyUpdateService();
				if (initInfo.isGeoEnable()) {
					// 需要定位才启动定位服务
					runGeoService();
				}
				runLogsSyncService();
			}
		} catch (Exception e) {
			// Any exception from the steps above is logged here, so the caller gets no signal that
			// init failed.
			Log.e("LogSdk,init", ComHelper.getErrorInfo(e));
		}
	}

	/**
	 * 存储增量日志
	 * 
	 * @param log
	 *            启动日志
	 */
	public static void saveStartLog(StartEvent log) {
		// The typed save methods only narrow the accepted type at compile time; all of them end up
		// in the same storage path.
		saveEventLog(log);
	}

	/**
	 * 存储增量日志
	 * 
	 * @param log
	 *            升级日志
	 */
	public static void saveUpgradeLog(UpgradeEvent log) {
		saveEventLog(log);
	}

	/**
	 * 存储增量日志
	 * 
	 * @param log
	 *            账户类日志
	 */
	public static void saveAccountLog(AccountEvent log) {
		saveEventLog(log);
	}

	/**
	 * 存储增量日志
	 * 
	 * @param log
	 *            货币类日志
	 */
	public static void saveGoodsLog(GoodsEvent log) {
		saveEventLog(log);
	}

	/**
	 * 存储增量日志
	 * 
	 * @param log
	 *            关卡日志
	 */
	public static void saveStageLog(StageEvent log) {
		saveEventLog(log);
	}

	/**
	 * 存储增量日志
	 * 
	 * @param log
	 *            页面日志
	 */
	public static void savePageLog(PageEvent log) {
		saveEventLog(log);
	}

	/**
	 * 存储增量日志
	 * 
	 * @param log
	 *            时间日志
	 */
	public static void saveTimeLog(TimeEvent log) {
		saveEventLog(log);
	}

	/**
	 * 存储增量日志
	 * 
	 * @param log
	 *            次数日志
	 */
	public static void saveCountLog(CountEvent log) {
		saveEventLog(log);
	}

	/**
	 * 存储增量日志
	 */
	public static void saveLog(LogEvent log) {
		saveEventLog(log);
	}

	/**
	 * 保存日志至数据库
	 * 
	 * @param log
	 *            增量日志
	 */
	private static void saveEventLog(EventInfo log) {
		try {
			// Runs before LogDao.save, so whatever it sets on the event is part of the stored
			// record.
			log.initGlobalInfo();
			LogDao.save(log);
		} catch (Exception e) {
			// On failure the event is logged here and dropped; nothing is retried.
			Log.e("LogSdk,saveEventLog", ComHelper.getErrorInfo(e));
		}
	}

	/**
	 * 初始化异常捕获
	 */
	private static void startUncaughtExceptionHandler() {
		// This replaces the process-wide default handler for every thread that has no handler of
		// its own.
		Thread.setDefaultUncaughtExceptionHandler(new CrashService());
		Log.i("LogSdk,EventService", "异常捕获服务已经启动");
	}

	/**
	 * 进行地理定位信息同步
	 */
	private static void runGeoService() {
		Runnable locationService = new LocationService();
		// Each service gets a fresh Thread, and no reference to it is kept, so nothing here can
		// stop or join it.
		new Thread(locationService).start();
	}

	/**
	 * 启动日志同步服务
	 */
	private static void runLogsSyncService() {
		Runnable logSyncService = new LogsSyncService();
		new Thread(logSyncService).start();

		Log.i("LogSdk,EventService", "日志推送服务已经启动");
	}

	/**
	 * 启动策略更新服务
	 */
	private static void runPolicyUpdateService() {
		Runnable configThread = new PolicyUpdateService();
		new Thread(configThread).start();

		Log.i("LogSdk,EventService", "策略更新服务已经启动");
	}

	/**
	 * SDK基础信息初始化
	 */
	private static void initSdk(Context ctx, InitInfo initInfo) {
		// 存储上下文环境，全局可见
		Global.setContext(ctx);

		// 存储初始化数据，全局可见
		Global.setInit(initInfo);

		// 读写基础信息，全局可见
		BasicInfo basicInfo = new BasicInfo(ctx, initInfo);
		// BasicInfo is published last, after the context and init data it was built from.
		Global.setBasic(basicInfo);
	}
}
