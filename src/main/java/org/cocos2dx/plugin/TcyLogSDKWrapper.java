/*
 * Forwards game analytics events to the tcy.log.sdk EventHandle. initSDK builds an InitInfo from
 * app values read from BusinessUtils and device identifiers read from DeviceUtils, including a
 * fixed-length hardware ID, and passes it to EventHandle.init with the Context. Each log method
 * builds one event object and stamps it with the app code, app version and promotion channel,
 * which are fetched fresh on every call. Except for start and upgrade events, it also adds the
 * user ID held in a static field set by setUserID. It then converts any Hashtable parameters to
 * HashMaps and hands the event to the matching EventHandle save method. Integer status and type
 * codes from callers are turned into the SDK's enums by if-chains.
 */
package org.cocos2dx.plugin;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import tcy.log.sdk.EventHandle;
import tcy.log.sdk.model.beans.InitInfo;
import tcy.log.sdk.model.enums.AccountStatus;
import tcy.log.sdk.model.enums.LogTypes;
import tcy.log.sdk.model.enums.PageStatus;
import tcy.log.sdk.model.enums.StageStatus;
import tcy.log.sdk.model.enums.UpgradeStatus;
import tcy.log.sdk.model.events.AccountEvent;
import tcy.log.sdk.model.events.CountEvent;
import tcy.log.sdk.model.events.CustomEvent;
import tcy.log.sdk.model.events.GoodsEvent;
import tcy.log.sdk.model.events.LogEvent;
import tcy.log.sdk.model.events.PageEvent;
import tcy.log.sdk.model.events.StageEvent;
import tcy.log.sdk.model.events.StartEvent;
import tcy.log.sdk.model.events.TimeEvent;
import tcy.log.sdk.model.events.UpgradeEvent;

/**
 * Every member is static, so the user ID and debug flag are shared by all callers in the process.
 */
public class TcyLogSDKWrapper {
	public static int UPDATE_RES_NARMAL  = 100;   //正常
	public static int UPDATE_RES_NETWORKERROR = 200;   //网络故障
	public static int UPDATE_RES_CHECKERROR = 300;   //校验失败
	
	public static int GOOS_TYPE_CASH = 100;//100 表示现金
	public static int GOOS_TYPE_DEPOSIT = 200;//200 表示存款
	public static int GOOS_TYPE_SCORE = 300;//300 表示积分
	
	public static int GOOS_STATUS_BUY = 100;//100 表示购买
	public static int GOOS_STATUS_USE = 200;//200 表示使用
	public static int GOOS_STATUS_COMBINE = 300;//300 表示组装
	public static int GOOS_STATUS_EXCHANGE = 400;//400 表示兑换
	public static int GOOS_STATUS_GIVEN = 500;//500 表示赠予
	public static int GOOS_STATUS_GIVE = 600;//600 表示赠送
	public static int GOOS_STATUS_SPLIT = 700;//700 表示拆解
	public static int GOOS_STATUS_DISCARD = 800;//800 表示丢弃
	public static int GOOS_STATUS_SELL = 900;//900 表示出售
	
	/**
	 * Prefix that changeTableToILMap requires on a key; the rest of the key must parse as an
	 * Integer, so "TCY_12" becomes key 12.
	 */
	public static String TcyHead = "TCY_";
	/**
	 * Fallback used when no device identifier is found; its length of 31 is also the fixed length
	 * that every getHardID result is cut or padded to.
	 */
	static public String DefaultHardID = "0000000000000000000000000000000";

	/**
	 * Returns the value last passed to setUserID, or 0 if it was never called.
	 */
	private static int getUserID(){
		return m_nUserID;
	}
	
	private static String getAppCode(){
		return com.uc108.mobile.library.mcagent.BusinessUtils.nativeGetAppCode();
	}
	
	private static String getAppVersion(){
		return com.uc108.mobile.library.mcagent.BusinessUtils.nativeGetAppVersion();
	}
	
	private static int getRecommendIDValue(){
		return com.uc108.mobile.library.mcagent.BusinessUtils.getRecommendIDValue();
	}
	
	private static boolean isTcyLogSDKDebugMode(){
		return com.uc108.mobile.library.mcagent.BusinessUtils.nativeIsTcyLogSDKDebugMode();
	}
	
	private static boolean isTcyLogSDKSupportGPS(){
		return com.uc108.mobile.library.mcagent.BusinessUtils.nativeIsTcyLogSDKSupportGPS();
	}
	
	/**
	 * Tries MAC address, IMEI, IMSI, SIM serial number and hall unique ID in that order, and keeps
	 * the first that is neither null nor empty.
	 */
	@SuppressLint("NewApi")
	private static String getHardID(){
		String hardid = DefaultHardID;
		String curID = "";
		// The do-while(false) runs once; each break skips the lower-priority lookups as soon as a
		// value is found.
		do{
			curID = getMacAddress();
			if (curID != null && !curID.isEmpty()){
				hardid = curID;
				break;
			}
			
			curID = getIMEI();
			if (curID != null && !curID.isEmpty()){
				hardid = curID;
				break;
			}
			
			curID = getIMSI();
			if (curID != null && !curID.isEmpty()){
				hardid = curID;
				break;
			}
			
			curID = getSimSerialNumber();
			if (curID != null && !curID.isEmpty()){
				hardid = curID;
				break;
			}
			
			curID = getHallUniqueID();
			if (curID != null && !curID.isEmpty()){
				hardid = curID;
				break;
			}
		}while(false);
		
		// A shorter ID is right-padded with '0' up to DefaultHardID's length. For example, a
		// 12-character MAC gets 19 zeros to reach 31 characters. A longer ID is cut to that length.
		if( hardid.length() > DefaultHardID.length() ) {
			hardid = hardid.substring(0, DefaultHardID.length());
		}
		else {
			// If every lookup failed, hardid is still DefaultHardID, padding is 0 and the value is
			// returned unchanged.
			int padding = DefaultHardID.length() - hardid.length();
			for( int i = 0; i < padding; i++ ){
				hardid += "0";
			}
		}
		
		return hardid;
	}
	
	private static String getIMEI(){
		return com.uc108.mobile.library.mcagent.DeviceUtils.getIMEI();
	}
	
	private static String getIMSI(){
		return com.uc108.mobile.library.mcagent.DeviceUtils.getIMSI();
	}
	
	private static String getSystemId(){
		return com.uc108.mobile.library.mcagent.DeviceUtils.getSystemId();
	}
	
	private static String getMacAddress(){
		return com.uc108.mobile.library.mcagent.DeviceUtils.getMacAddress();
	}
	
	private static String getSimSerialNumber(){
		return com.uc108.mobile.library.mcagent.DeviceUtils.getSimSerialNumber();
	}
	
	private static String getHallUniqueID(){
		return com.uc108.mobile.library.mcagent.DeviceUtils.getHallUniqueID();
	}
	
	private static boolean isDebugMode(){
		return m_bDebugMode;
	}
	
	/**
	 * The MAC, IMEI, IMSI and SIM getters are called again here after getHardID already called
	 * them, so InitInfo gets both the combined ID and each raw identifier. Release is the inverse
	 * of the native debug flag: debug mode true sends release false.
	 */
	public static void initSDK(Context context){
		InitInfo initInfo = new InitInfo();
		initInfo.setAppcode( getAppCode());
		initInfo.setAppvers(getAppVersion());
		initInfo.setPromchann(getRecommendIDValue() );
		initInfo.setHardid(getHardID());
		initInfo.setTcyimei(getIMEI() );
		initInfo.setTcyimsi(getIMSI() );
		initInfo.setTcyandid(getSystemId());
		initInfo.setTcymac(getMacAddress() );
		initInfo.setTcysim(getSimSerialNumber() );
		initInfo.setGeoEnable(isTcyLogSDKSupportGPS() );
		initInfo.setRelease(!isTcyLogSDKDebugMode() );
		EventHandle.init(context, initInfo);
	}
	
	/**
	 * Sets only m_bDebugMode; it does not change the release flag that initSDK reads from
	 * isTcyLogSDKDebugMode.
	 */
	public static void setDebugMode( boolean isDebugMode ){
		m_bDebugMode = isDebugMode;
	}
	
	/**
	 * Copies every entry into a new HashMap. param must not be null, because keySet is called on
	 * it directly. Hashtable allows no null keys or values, so the result never holds nulls, and
	 * an empty table gives an empty map.
	 */
	public static HashMap<String, String> changeSSTableToMap( Hashtable<String,String> param ){
		HashMap<String, String> retParam = new HashMap<String, String>();
		
		Iterator<String> it = param.keySet().iterator();
		while( it.hasNext() ){
			String key = it.next();
			String value = param.get(key);
			retParam.put(key, value);
		}
		
		return retParam;
	}
	
	/**
	 * Keeps only keys that start with TcyHead and turns them into Integer-to-Long pairs; for
	 * example {"TCY_3":"250", "name":"x"} gives {3=250}.
	 */
	public static  HashMap<Integer, Long> changeTableToILMap( Hashtable<String,String> param ){
		HashMap<Integer, Long> retParam = new HashMap<Integer, Long>();
		Iterator<String> it = param.keySet().iterator();
		while( it.hasNext() ){
			try{
				String key = it.next();
				// A key of just "TCY_" leaves an empty suffix, which fails Integer parsing and is
				// dropped. "TCY_7" and "TCY_07" both become 7, and whichever one the Hashtable
				// iterates last wins.
				if( key.startsWith( TcyHead ) ) {
					Integer ikey =Integer.valueOf(key.substring(TcyHead.length()));
					// The value is parsed as a long, as the map holds it.
					Long value = Long.valueOf( param.get(key) );
					retParam.put(ikey, value);
				}
			}
			catch( NumberFormatException e ) {
				// entries with a non-numeric key suffix or value are skipped
			}
		}
		
		return retParam;
	}
	
	/**
	 * Every event logged afterwards, except start and upgrade events, carries this ID. Events
	 * already saved keep the old one.
	 */
	public static void setUserID( int nUserID ){
		m_nUserID = nUserID;
	}

	/**
	 * No user ID is attached to start events. paramMap must be non-null for the map conversion.
	 */
	public static void startLog( Hashtable<String, String> paramMap ){
		StartEvent startEvent = new StartEvent();
		startEvent.setAppcode( getAppCode());
		startEvent.setAppvers( getAppVersion());
		startEvent.setPromchann( getRecommendIDValue());
		HashMap<String, String> curParam = changeSSTableToMap( paramMap );
		startEvent.setMap( curParam );
		EventHandle.saveStartLog(startEvent);
	}

	public static void upgradeLog( String strUpgradeVersion, int nResGrp, int nUpgradeStatus, Hashtable<String, String> paramMap  ){
		UpgradeEvent upgradeEvent = new UpgradeEvent();
		upgradeEvent.setAppcode( getAppCode());
		upgradeEvent.setAppvers( getAppVersion());
		upgradeEvent.setUpgvers(strUpgradeVersion);
		upgradeEvent.setPromchann( getRecommendIDValue());
		upgradeEvent.setResgrp(nResGrp);
		// Code 0 gives Success and 1 gives Fail; any other code leaves status null, and null is
		// what setStatus receives.
		UpgradeStatus status = null;
		if( nUpgradeStatus == 0 )
			status = UpgradeStatus.Success;
		else if( 1 == nUpgradeStatus  )
			status = UpgradeStatus.Fail;
		upgradeEvent.setStatus(status);
		HashMap<String, String> curParam = changeSSTableToMap( paramMap );
		upgradeEvent.setMap( curParam );
		EventHandle.saveUpgradeLog(upgradeEvent);
	}
	
	public static void accountLog( int nAccountStatus, Hashtable<String, String> paramMap ){
		AccountEvent accountEvent = new AccountEvent();
		accountEvent.setUid( getUserID());
		accountEvent.setAppcode( getAppCode());
		accountEvent.setAppvers( getAppVersion());
		accountEvent.setPromchann( getRecommendIDValue());
		// The operating channel is always 100 here, whatever the caller passes.
		accountEvent.setOpChann(100);
		// Codes 0 to 3 map to Register, Login, Logout and Upgrade in that order; any other value
		// passes a null status to the event.
		AccountStatus status = null;
		if ( nAccountStatus == 0 ){
			status = AccountStatus.Register;
		}
		else if( 1 == nAccountStatus ){
			status = AccountStatus.Login;
		}
		else if( 2 == nAccountStatus ){
			status = AccountStatus.Logout;
		}
		else if( 3 == nAccountStatus ){
			status = AccountStatus.Upgrade;
		}
		
		accountEvent.setStatus(status);
		HashMap<String, String> curParam = changeSSTableToMap( paramMap );
		accountEvent.setMap(curParam);
		EventHandle.saveAccountLog(accountEvent);
	}
	
	/**
	 * Sets only the count and status; goods type, consume map, source and extra parameters stay at
	 * GoodsEvent's defaults. The status int is passed through as given, with no enum mapping.
	 */
	public static void goodsLog( int nGoodsNum, int nGoodsStatus ){
		GoodsEvent goodsEvent = new GoodsEvent();
		goodsEvent.setUid( getUserID());
		goodsEvent.setAppcode( getAppCode());
		goodsEvent.setAppvers( getAppVersion());
		goodsEvent.setPromchann( getRecommendIDValue());
		goodsEvent.setGoodsnum(nGoodsNum);
		goodsEvent.setStatus(nGoodsStatus);
		EventHandle.saveGoodsLog(goodsEvent);
	}
	
	public static void goodsLog( int nGoodsType, int nGoodsNum, int nGoodsStatus, int nGoodsSource, Hashtable<String, String> paramConsume, Hashtable<String, String> paramMap ){
		GoodsEvent goodsEvent = new GoodsEvent();
		goodsEvent.setUid( getUserID());
		goodsEvent.setAppcode( getAppCode());
		goodsEvent.setAppvers( getAppVersion());
		goodsEvent.setPromchann( getRecommendIDValue());
		goodsEvent.setGoodstype(nGoodsType);
		goodsEvent.setGoodsnum(nGoodsNum);
		// Only TCY_-prefixed numeric entries survive the conversion; for example "TCY_100":"5"
		// becomes 100 mapped to 5. Both paramConsume and paramMap must be non-null.
		HashMap<Integer, Long> consumes = changeTableToILMap(paramConsume);
		goodsEvent.setConsume(consumes);
		goodsEvent.setStatus(nGoodsStatus);
		goodsEvent.setSource(nGoodsSource);
		HashMap<String, String> map = changeSSTableToMap( paramMap );
		goodsEvent.setMap(map);
		EventHandle.saveGoodsLog(goodsEvent);
	}
	
	/**
	 * The status is already an SDK enum, so no code mapping is done, unlike accountLog or
	 * upgradeLog.
	 */
	public static void pageLog( String strPage, PageStatus status ){
		PageEvent pageEvent = new PageEvent();
		pageEvent.setUid( getUserID());
		pageEvent.setAppcode( getAppCode());
		pageEvent.setAppvers( getAppVersion());
		pageEvent.setPromchann( getRecommendIDValue());
		pageEvent.setPage(strPage);
		pageEvent.setStatus(status);
		EventHandle.savePageLog(pageEvent);
	}
	
	/**
	 * Same pattern as pageLog, with a stage name and StageStatus instead of a page.
	 */
	public static void stageLog( String strStage, StageStatus status ){
		StageEvent stageEvent = new StageEvent();
		stageEvent.setUid( getUserID());
		stageEvent.setAppcode( getAppCode());
		stageEvent.setAppvers( getAppVersion());
		stageEvent.setPromchann( getRecommendIDValue());
		stageEvent.setStage(strStage);
		stageEvent.setStatus(status);
		EventHandle.saveStageLog(stageEvent);
	}
	
	public static void countLog( String strEvent){
		CountEvent countEvent = new CountEvent();
		countEvent.setUid( getUserID());
		countEvent.setAppcode( getAppCode());
		countEvent.setAppvers( getAppVersion());
		countEvent.setPromchann( getRecommendIDValue());
		countEvent.setEvent(strEvent);
		EventHandle.saveCountLog(countEvent);
	}
	
	/**
	 * Same as the one-argument countLog, plus the extra parameters copied into the event's map.
	 */
	public static void countLog( String strEvent, Hashtable<String, String> paramMap ){
		CountEvent countEvent = new CountEvent();
		countEvent.setUid( getUserID());
		countEvent.setAppcode( getAppCode());
		countEvent.setAppvers( getAppVersion());
		countEvent.setPromchann( getRecommendIDValue());
		countEvent.setEvent(strEvent);
		HashMap<String, String> map = changeSSTableToMap( paramMap );
		countEvent.setMap(map);
		EventHandle.saveCountLog(countEvent);
	}
	
	/**
	 * The boxed duration goes straight to setDuration without a null check here.
	 */
	public static void timeLog( String strEvent, Long lDuration, Hashtable<String, String> paramMap ){
		TimeEvent timeEvent = new TimeEvent();
		timeEvent.setUid( getUserID());
		timeEvent.setAppcode( getAppCode());
		timeEvent.setAppvers( getAppVersion());
		timeEvent.setPromchann( getRecommendIDValue());
		timeEvent.setEvent(strEvent);
		timeEvent.setDuration(lDuration);
		HashMap<String, String> map = changeSSTableToMap( paramMap );
		timeEvent.setMap(map);
		EventHandle.saveTimeLog(timeEvent);
	}
	
	/**
	 * Takes the LogTypes enum directly. The int overloads below map 0 to Info, 1 to Data, 2 to
	 * Warn and 3 to Error.
	 */
	public static void logEvent( String strLogid, String strContent, LogTypes logType ){
		LogEvent logEvent = new LogEvent();
		logEvent.setUid( getUserID());
		logEvent.setAppcode( getAppCode());
		logEvent.setAppvers( getAppVersion());
		logEvent.setPromchann( getRecommendIDValue());
		logEvent.setLogid(strLogid);
		logEvent.setContent(strContent);
		logEvent.setType(logType);
		EventHandle.saveLog(logEvent);
	}
	
	public static void logEvent( String strLogid, String strContent, int nLogType ){
		LogEvent logEvent = new LogEvent();
		logEvent.setUid( getUserID());
		logEvent.setAppcode( getAppCode());
		logEvent.setAppvers( getAppVersion());
		logEvent.setPromchann( getRecommendIDValue());
		logEvent.setLogid(strLogid);
		logEvent.setContent(strContent);
		// Any code outside 0 to 3 leaves type null, and null is what setType receives.
		LogTypes type = null;
		if( nLogType == 0 )
			type = LogTypes.Info;
		else if( 1 == nLogType  )
			type = LogTypes.Data;
		else if( 2 == nLogType )
			type = LogTypes.Warn;
		else if( 3 == nLogType )
			type = LogTypes.Error;
		logEvent.setType(type);
		EventHandle.saveLog(logEvent);
	}

	public static void logEvent( String strLogid, String strContent, int nLogType, Hashtable<String, String> paramMap ){
		LogEvent logEvent = new LogEvent();
		logEvent.setUid( getUserID());
		logEvent.setAppcode( getAppCode());
		logEvent.setAppvers( getAppVersion());
		logEvent.setPromchann( getRecommendIDValue());
		logEvent.setLogid(strLogid);
		logEvent.setContent(strContent);
		// Same mapping as the three-argument int overload; an out-of-range code again gives a null
		// type.
		LogTypes type = null;
		if( nLogType == 0 )
			type = LogTypes.Info;
		else if( 1 == nLogType  )
			type = LogTypes.Data;
		else if( 2 == nLogType )
			type = LogTypes.Warn;
		else if( 3 == nLogType )
			type = LogTypes.Error;
		logEvent.setType(type);
		HashMap<String, String> map = changeSSTableToMap( paramMap );
		logEvent.setMap(map);
		EventHandle.saveLog(logEvent);
	}
	
	/**
	 * Simplest custom event: the event name with user and app identity only.
	 */
	public static void customEvent( String strEvent ){
		CustomEvent customEvent = new CustomEvent();
		customEvent.setUid( getUserID());
		customEvent.setAppcode( getAppCode());
		customEvent.setAppvers( getAppVersion());
		customEvent.setPromchann( getRecommendIDValue());
		customEvent.setEvent(strEvent);
		EventHandle.saveCustomLog(customEvent);
	}
	
	/**
	 * Adds the caller's parameters to the event's map; paramMap must be non-null.
	 */
	public static void customEvent( String strEvent, Hashtable<String, String> paramMap ){
		CustomEvent customEvent = new CustomEvent();
		customEvent.setUid( getUserID());
		customEvent.setAppcode( getAppCode());
		customEvent.setAppvers( getAppVersion());
		customEvent.setPromchann( getRecommendIDValue());
		customEvent.setEvent(strEvent);
		HashMap<String, String> map = changeSSTableToMap( paramMap );
		customEvent.setMap(map);
		EventHandle.saveCustomLog(customEvent);
	}
	
	/**
	 * Adds a duration to the parameterised custom event. The primitive long means no null can
	 * reach setDuration here, unlike timeLog.
	 */
	public static void customEvent( String strEvent, long lDuration, Hashtable<String,String> paramMap ){
		CustomEvent customEvent = new CustomEvent();
		customEvent.setUid(getUserID());
		customEvent.setAppcode(getAppCode());
		customEvent.setAppvers(getAppVersion());
		customEvent.setPromchann(getRecommendIDValue());
		customEvent.setEvent(strEvent);
		customEvent.setDuration(lDuration);
		HashMap<String, String> map = changeSSTableToMap( paramMap );
		customEvent.setMap(map);
		EventHandle.saveCustomLog(customEvent);
	}
	
	/**
	 * Starts at 0, so events logged before setUserID carry user ID 0.
	 */
	private static int m_nUserID = 0;
	/**
	 * Defaults to false; isDebugMode returns it.
	 */
	private static boolean m_bDebugMode = false;
}
