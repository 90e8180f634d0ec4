/*
 * Builds and sends account requests for sign-up, sign-in, password and profile changes, SMS and
 * e-mail codes, third-party binding and the server configuration, and acts as the listener for
 * every reply. Each public method fills a key/value map, often with a device JSON block or a
 * nested verifyData object. It wraps the map with RequestManager's tokenPostJsonRequest or
 * tokenGetRequest and passes the result to sendManagedRequest. Replies arrive at onSuccess,
 * onFailure or onNetworkFailure, which repackage the endpoint, request and response into a local
 * broadcast. Sign-in replies also fill the shared profile and the held UserIdentity, and
 * configuration replies update and save the shared ServeConfig. initializeManager must run first,
 * because the stored context is used for IP lookups while requests are built and for every
 * broadcast.
 */
package com.ct108.sdk.identity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.core.RequestListener;
import com.ct108.sdk.core.RequestManager;
import com.ct108.sdk.core.SDKLogger;
import com.ct108.sdk.identity.common.EmailVerifyCodeType;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.UserArea;
import com.ct108.sdk.util.HardwareUtil;
import com.ct108.sdk.util.JsonUtil;
import com.ct108.sdk.util.StringUtil;
import com.uc108.mobile.ctdatacenter.constant.ServeConfig;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage user identity related RESTful api calls, including registration, modify user password,
 * nickname, mobile, etc.
 */
public class IdentityManager implements RequestListener {
	
	/**
	 * Eagerly created single instance. The private constructor gives it a UserIdentity at class
	 * load, so the identity object exists before initializeManager is called. The context stays
	 * null until then.
	 */
	private static IdentityManager only = new IdentityManager();
	
	/**
	 * All callers, including onSuccess, go through this one instance. Identity state written by
	 * one reply is therefore seen by later calls and by hasSignedIn.
	 */
	public static IdentityManager getInstance() {
		return only;
	}
	
	/**
	 * Sent as UserType on every request built by signUp. Callers cannot override it through the
	 * three sign-up methods.
	 */
	private final int DEFAULT_USER_TYPE = 0;
	/**
	 * Sent as Sex on every sign-up. A later sign-in reply that carries Sex replaces the profile
	 * gender with the server's value.
	 */
	private final int DEFAULT_SEX = -1;
	
	/**
	 * Relative endpoint paths, passed to RequestManager together with a base url. onSuccess
	 * compares the endpoint it receives against ENDPOINT_SIGNUP, ENDPOINT_SIGNIN and
	 * GET_CONFIGURE. Every other endpoint is only broadcast.
	 */
	public static final String LOGIN_PLUGIN = "Login/Plugin";
	public static final String SEND_SMS_CODE = "User/SendSmsCode";
	public static final String SEND_SMS_CODE_NOLOGIN = "User/SendSmsCodeNoLogin";
	public static final String LOGIN_RECHECK = "Login/ReCheck";
	
	public static final String UPDATE_SEX = "User/UpdateSex";
	public static final String CHECK_USER2 = "User/CheckUser2";

	public static final String UPDATE_BIRTHDAY = "User/UpdateBirthday";
	public static final String UPDATE_AREA = "User/UpdateArea";
	public static final String LOGIN_VERIFY_IMAGE = "user/VaildCode";
	public static final String IS_OPEN_MOBILE_LOGIN_BY_MOBILE = "User/IsOpenMobileLoginByMobile";
	public static final String OPEN_MOBILE_LOGON = "User/OpenMobileLogon";
	public static final String VERIFY_HAD_BIND_MOBILE = "User/VerifyHadBindMobile";
	public static final String ADD_IDCARD_TRUE_NAME = "Account/AddIDCardTrueName";
	public static final String UPDATE_MOBILE_LOGON = "User/UpdateMobileLogon";
	public static final String GET_LOGIN_TOKEN_BY_QRCODE = "login/GetLoginTokenByQRCode";
	public static final String UNBIND_MOBILE = "User/UnBindMobile";
	public static final String RESET_PASSWORD = "User/UpdatePasswordByMobileClient";
	public static final String CHECK_ISBINDMOBILE = "User/IsBindMobile";
	public static final String QUERY_THIRD_ACCOUNT_BIND_INFO = "user/QueryThirdAccountBindInfo";
	public static final String NICKNAME_CAN_UPDATE = "NickName/IsCanUpdate";
	public static final String NICKNAME__UPDATE = "NickName/Update";
	public static final String ADD_THIRD_ACCOUNT = "user/AddThirdAccount";
	/**
	 * Holds the same string as ENDPOINT_SIGNIN, so a reply tagged with either constant enters the
	 * sign-in branch of onSuccess.
	 */
	public static final String LOGIN_ACTION_NAME = "login/authorizeandcurrentuser";
	public static final String LOGIN_GET_ACCESSTOKEN = "login/GetThirdAccessToken";
	public static final String GET_THIRD_USERINFO = "User/GetThirdUserInfo";

	public static final String USER_SENDEMAILCODE = "User/SendEmailCode";
	public static final String UPDATE_PASSWORD = "User/UpdatePassword";
	public static final String UPDATE_PASSWORDBYPHONE = "User/UpdatePasswordByBindMobile";
	public static final String UPDATA_USERNAMEANDPASSWORD = "User/UpdateUserNameAndPassword";
	public static final String USER_GET_USERRANDOMKEY = "User/GetUserRandomKey";

	public static final String SEND_LOGIN_OR_REGISTER_SMSCODE = "User/SendLoginOrRegisterSmsCode";
	public static final String REG_SEND_SMSCODE = "Register/SendSmsCode";
	public static final String ENDPOINT_SIGNUP = "Register/Register";
	/**
	 * Used by both the password/SMS signIn and loginThirdUser. A successful reply from either
	 * fills the profile and UserIdentity in onSuccess.
	 */
	public static final String ENDPOINT_SIGNIN = "login/authorizeandcurrentuser";
	public static final String ENDPOINT_MODIFYUSERNAME = "User/UpdateUserName";
	public static final String ENDPOINT_CHECK_MOBILE_EXIST = "Register/CheckMobileExist";
	public static final String ENDPOINT_CHECK_USERNAME_EXIST = "Register/CheckUserNameExist";
	/**
	 * Requested by getServeConfig. Its reply is the only one that writes and saves ServeConfig in
	 * this class.
	 */
	public static final String GET_CONFIGURE = "Configure/Get";
	
	/**
	 * Set by initializeManager. It is read by HardwareUtil.getIPAddress while requests are built
	 * and by LocalBroadcastManager in all three callbacks, so any of these before initialization
	 * would receive null.
	 */
	private Context context;
	/**
	 * Holds the sign-in flags and tokens written by the ENDPOINT_SIGNIN branch of onSuccess.
	 * hasSignedIn reads its access token.
	 */
	private UserIdentity userIdentity;
	
	public UserIdentity getUserIdentity() {
		return userIdentity;
	}
	
	/**
	 * Initializes the identity manager.
	 * 
	 * @param context
	 */
	public void initializeManager(Context context) {
		// Stored before the configuration request is sent, because that reply is broadcast through
		// this context and its handling may need it.
		this.context = context;
		// Cached values load before the network fetch, so ServeConfig holds the last saved values
		// while the request is in flight. A successful GET_CONFIGURE reply then overwrites them.
		getLocalServeConfig();
		getServeConfig();
	}
	
	private void getLocalServeConfig() {
		// Reads the private "ServeConfig" preferences through the SDK manager's application
		// context, not through the context field. This step therefore works even though the field
		// was only just set.
		SharedPreferences share = CT108SDKManager.getInstance().getApplicationContext().getSharedPreferences("ServeConfig", Context.MODE_PRIVATE);
		// Defaults apply when nothing was saved: timestamp 0, ShowPageAfterLogon, AllowPageClose
		// and AllowDefault false, and OnlyModifyOnce true.
		long timeStamp = share.getLong("TimeStamp", 0);
		boolean showPageAfterLogon = share.getBoolean("ShowPageAfterLogon", false);
		boolean allowPageClose = share.getBoolean("AllowPageClose", false);
		boolean allowDefault = share.getBoolean("AllowDefault", false);
		boolean onlyModifyOnce = share.getBoolean("OnlyModifyOnce", true);
		
		// The same five setters run again from the GET_CONFIGURE branch of onSuccess, which also
		// calls save() once all values are read.
		ServeConfig serveConfig = CT108SDKManager.getInstance().getServeConfig();
		serveConfig.setTimeStamp(timeStamp);
		serveConfig.setShowPageAfterLogon(showPageAfterLogon);
		serveConfig.setAllowPageClose(allowPageClose);
		serveConfig.setAllowDefault(allowDefault);
		serveConfig.setOnlyModifyOnce(onlyModifyOnce);
		
	}
	
	/**
	 * Signs up a new account with user name.
	 * 
	 * @param username
	 * @param password
	 * @param nickName
	 */
	public void signUpByUserName(String username, String password, String nickName){
		// Only the account-specific keys go in here. signUp adds the app, device and default
		// fields shared by all three sign-up paths.
		Map<String, Object> userRequest = new HashMap<String, Object>();
		userRequest.put("UserName", username);
		// A null nickname leaves the key out entirely instead of sending a null value. The same
		// rule applies in the phone and one-key variants.
		if(nickName != null) {
			userRequest.put("NickName", nickName);
		}
		// The password is put as given. The sign-in methods pass theirs through
		// StringUtil.encodeString first.
		userRequest.put("Password", password);
		signUp(userRequest);
	}
	
	/**
	 * Signs up a new account with phone number.
	 * 
	 * @param phoneNum
	 * @param password
	 * @param nickName
	 * @param smsCode
	 */
	public void signUpByPhone(String phoneNum, String password, String nickName, String smsCode){
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// The mobile number and SMS code are sent without null checks. Only the nickname is
		// optional here.
		userRequest.put("Mobile", phoneNum);
		if(nickName != null) {
			userRequest.put("NickName", nickName);
		}
		userRequest.put("Password", password);
		userRequest.put("SmsCode", smsCode);
		signUp(userRequest);
	}
	
	/**
	 * Signs up a new account with hardware information. This is the "one-key-signup" feature.
	 * 
	 * @param nickName
	 */
	public void signUpByOneKey(String nickName){
		// With no user name, mobile or password, this request carries only the optional nickname
		// plus what signUp adds, including the MobileHardInfo block.
		Map<String, Object> userRequest = new HashMap<String, Object>();
		if(nickName != null) {
			userRequest.put("NickName", nickName);
		}
		signUp(userRequest);
	}
	
	/**
	 * Make the RESTF API call to sign up a new account.
	 * 
	 * @param userRequest
	 */
	private void signUp(Map<String, Object> userRequest) {
		SDKLogger.info("start signUp request");
		// RegFrom uses the game app id. The sign-in methods instead send the plain app id under
		// AppId.
		userRequest.put("RegFrom", (CT108SDKManager.getInstance().getAppInfo().getGameAppID()));
		// Requires the context set by initializeManager for the IP lookup.
		userRequest.put("RegIP", HardwareUtil.getIPAddress(context));
		userRequest.put("UserType", DEFAULT_USER_TYPE);
		userRequest.put("Sex", DEFAULT_SEX);
		userRequest.put("OSName", CT108SDKManager.getInstance().getAppInfo().getOsName());
		userRequest.put("DownloadGroup", CT108SDKManager.getInstance().getAppInfo().getGroupId());

		
		// Ext info is serialized to JSON and sent only when present. Unlike the sign-in methods,
		// no DcUniqueCode is added here.
		Map<String, Object> extInfo = CT108SDKManager.getInstance().getAppInfo().getExtInfo();
		if(extInfo != null) userRequest.put("StatExtInfo", JsonUtil.mapToJson(extInfo));
		
		// Each device identifier passes through StringUtil.encodeString. If a put throws, the
		// error is logged and the request still goes out with the keys added before the failure.
		JSONObject hardInfo  = new JSONObject();
		try {
			hardInfo.put("WifiID", StringUtil.encodeString(HardwareUtil.getWifiId()));
			hardInfo.put("SystemID", StringUtil.encodeString(HardwareUtil.getSystemId()));
			hardInfo.put("ImeiID", StringUtil.encodeString(HardwareUtil.getImei()));
			hardInfo.put("ImsiID", StringUtil.encodeString(HardwareUtil.getImsi()));
			hardInfo.put("SimSerialNO", StringUtil.encodeString(HardwareUtil.getSimSerialNumber()));

		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on signUp, exception - " + e.toString());
		}
		
		userRequest.put("MobileHardInfo", hardInfo);

		// The reply for ENDPOINT_SIGNUP reaches onSuccess, which skips all parsing for it. The new
		// account's details therefore do not enter the profile until a sign-in reply arrives.
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						ENDPOINT_SIGNUP, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Tells if there has a user signed in
	 * 
	 * @return
	 */
	public boolean hasSignedIn() {
		// In this class, the access token is set only by the ENDPOINT_SIGNIN branch of onSuccess,
		// and only when Data holds AccessToken. Before that, this returns false.
		return userIdentity.getAccessToken() != null;
	}
	
	/**
	 * Signs in through the login plugin endpoint on the OAuth host.
	 * 
	 * @param url path appended to the OAuth host url
	 */
	public void signIn(String url) {
		SDKLogger.info("start signIn request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		
		// Sends an empty GET to the OAuth host url with url appended directly, with no separator
		// added. The request is tagged LOGIN_PLUGIN, which matches no branch in onSuccess, so the
		// reply is only broadcast.
		Map<String, Object> request = RequestManager.getInstance()
				.tokenGetRequest(RequestManager.getInstance().getOauthHostUrl()+url, LOGIN_PLUGIN, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}

	/**
	 * For signIn, create the request,
	 * and send it to first verify account level
	 * @param userName
	 * @param passWord
	 */
	public void signInRecheck(String userName, String passWord) {
		SDKLogger.info("start signInRecheck request");
		Map<String, Object> userRequest = new HashMap<String, Object>();

		// StringUtil.isPhoneNumber chooses the key. Input it accepts goes under Mobile and any
		// other string goes under UserName, never both.
		if(StringUtil.isPhoneNumber(userName)) {
			userRequest.put("Mobile", userName);	
		} else {
			userRequest.put("UserName", userName);
		}
		
		// The password is encoded before sending, as in the main signIn.
		userRequest.put("Password", StringUtil.encodeString(passWord));
		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getAppId());
		userRequest.put("DownloadGroup", CT108SDKManager.getInstance().getAppInfo().getGroupId());

		JSONObject hardInfo  = new JSONObject();
		try {
			hardInfo.put("WifiID", StringUtil.encodeString(HardwareUtil.getWifiId()));
			hardInfo.put("SystemID", StringUtil.encodeString(HardwareUtil.getSystemId()));
			hardInfo.put("ImeiID", StringUtil.encodeString(HardwareUtil.getImei()));
			hardInfo.put("ImsiID", StringUtil.encodeString(HardwareUtil.getImsi()));
			hardInfo.put("SimSerialNO", StringUtil.encodeString(HardwareUtil.getSimSerialNumber()));
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on signIn, exception - " + e.toString());
		}

		userRequest.put("MobileHardInfo", hardInfo);
		// This fixed Version literal is sent identically by the main signIn.
		userRequest.put("Version", "20160303");
		// DcUniqueCode for this account name is put into the map that getExtInfo returns, or into
		// a new map when that is null. StatExtInfo is therefore always present here, unlike in
		// signUp.
		Map<String, Object> extInfo = CT108SDKManager.getInstance().getAppInfo().getExtInfo();
		if(extInfo == null) {
			extInfo = new HashMap<String, Object>();
		}
		String dcUniqueCode = ProfileManager.getInstance().getUserProfile().getDcUniqueCode(userName);
		extInfo.put("DcUniqueCode", dcUniqueCode);
		userRequest.put("StatExtInfo", JsonUtil.mapToJson(extInfo));
		
		// LOGIN_RECHECK replies are only broadcast. In this class, the profile is filled only from
		// an ENDPOINT_SIGNIN reply.
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						LOGIN_RECHECK, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * For signIn, create the request,
	 * and send it to Verify Code or Mobile or UserName or password is correct
	 * 
	 * @param gameId
	 * @param username
	 * @param password
	 */
	public void signIn(int gameId, String username, String password, String verificationCode, String codeId){
		SDKLogger.info("start signIn request");
		Map<String, Object> userRequest = new HashMap<String, Object>();

		// Same phone-or-name key choice as signInRecheck.
		if(StringUtil.isPhoneNumber(username)) {
			userRequest.put("Mobile", username);	
		} else {
			userRequest.put("UserName", username);
		}

		// A null password selects SMS login, and the verification code is sent as SmsCode. For
		// example, password null and verificationCode "1234" give SmsCode "1234" and, below,
		// VerifyCode "1234", with no Password key.
		if(password == null) {
			userRequest.put("SmsCode", verificationCode);
		} else {
			// With a password, the encoded password is sent, and a non-null code goes only under
			// VerifyCode.
			userRequest.put("Password", StringUtil.encodeString(password));
		}

		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getAppId());
		userRequest.put("DownloadGroup", CT108SDKManager.getInstance().getAppInfo().getGroupId());

		JSONObject hardInfo  = new JSONObject();
		try {
			hardInfo.put("WifiID", StringUtil.encodeString(HardwareUtil.getWifiId()));
			hardInfo.put("SystemID", StringUtil.encodeString(HardwareUtil.getSystemId()));
			hardInfo.put("ImeiID", StringUtil.encodeString(HardwareUtil.getImei()));
			hardInfo.put("ImsiID", StringUtil.encodeString(HardwareUtil.getImsi()));
			hardInfo.put("SimSerialNO", StringUtil.encodeString(HardwareUtil.getSimSerialNumber()));
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on signIn, exception - " + e.toString());
		}

		userRequest.put("MobileHardInfo", hardInfo);
		// The code and code id are checked separately. Either may be null to leave its key out.
		if(verificationCode != null) {
		userRequest.put("VerifyCode", verificationCode);
		}
		if(codeId != null) {
			userRequest.put("CodeID", codeId);
		}
		userRequest.put("Version", "20160303");
		Map<String, Object> extInfo = CT108SDKManager.getInstance().getAppInfo().getExtInfo();
		if(extInfo == null) {
			extInfo = new HashMap<String, Object>();
		}
		// Same DcUniqueCode merge as signInRecheck, keyed by the name the caller typed.
		String dcUniqueCode = ProfileManager.getInstance().getUserProfile().getDcUniqueCode(username);
		extInfo.put("DcUniqueCode", dcUniqueCode);
		userRequest.put("StatExtInfo", JsonUtil.mapToJson(extInfo));

		// Posts to ENDPOINT_SIGNIN, the endpoint whose success reply onSuccess parses into the
		// profile and UserIdentity.
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						ENDPOINT_SIGNIN, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * To successful login user's account, the Username must modify to the targetName.
	 * 
	 * @param newUserName
	 */
	public void modifyUserName(String newUserName){
		SDKLogger.info("start modifyUserName request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// UserID and OldUserName come from the current profile, so a sign-in reply must already
		// have filled it. onSuccess does not apply this endpoint's reply, so the profile keeps the
		// old name until the next sign-in.
		userRequest.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
		userRequest.put("OldUserName", ProfileManager.getInstance().getUserProfile().getUsername());
		userRequest.put("NewUserName",newUserName);
		
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						ENDPOINT_MODIFYUSERNAME, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * To successful login user's account, the Sex must modify to the targetSex.
	 * 
	 * @param sex
	 */
	public void modifySex(int sex) {
		SDKLogger.info("start modifySex request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// The profile gender is left unchanged here and in onSuccess for UPDATE_SEX. Only a later
		// sign-in reply carrying Sex updates it.
		userRequest.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
		userRequest.put("Sex", sex);
		
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						UPDATE_SEX, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}

	/**
	 * To successful login user's account, the Birthday must modify to the target birthday.
	 *
	 * @param birthday
	 */
	public void updateBirthday(String birthday) {
		SDKLogger.info("start updateBirthday request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		userRequest.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
		// The birthday string is sent as given, with no format check in this method.
		userRequest.put("Birthday", birthday);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						UPDATE_BIRTHDAY, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}

	/**
	 * To successful login user's account, the Area must modify to the target area.
	 *
	 * @param area
	 */
	public void updateArea(String area) {
		SDKLogger.info("start updateArea request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		userRequest.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
		// Area is a single string here, whereas the sign-in reply fills province, city and
		// district separately.
		userRequest.put("Area", area);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						UPDATE_AREA, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}

	/**
	 * Check whether a user name is existing or not
	 *
	 */
	public  void checkUserinfoByUsername(String userName){
		SDKLogger.info("start checkUserinfoByUsername request");
		Map<String, Object> userRequest = new HashMap<String, Object>();

		// Same five-field device block as sign-up. A JSONException is logged and the request is
		// still sent.
		JSONObject hardInfo  = new JSONObject();
		try {
			hardInfo.put("WifiID", StringUtil.encodeString(HardwareUtil.getWifiId()));
			hardInfo.put("SystemID", StringUtil.encodeString(HardwareUtil.getSystemId()));
			hardInfo.put("ImeiID", StringUtil.encodeString(HardwareUtil.getImei()));
			hardInfo.put("ImsiID", StringUtil.encodeString(HardwareUtil.getImsi()));
			hardInfo.put("SimSerialNO", StringUtil.encodeString(HardwareUtil.getSimSerialNumber()));
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on checkUserInfoByUserName, exception - " + e.toString());
		}

		userRequest.put("MobileHardInfo", hardInfo);
		userRequest.put("UserName", userName);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						CHECK_USER2, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}

	/**
	 * Get the user information by user name
	 *
	 */
	public  void getUserinfoByUsername(String userName) {
		SDKLogger.info("start getUserinfoByUsername request");
		Map<String, Object> userRequest = new HashMap<String, Object>();

		userRequest.put("UserName", userName);
		
		// Posts only the user name to CHECK_ISBINDMOBILE, with no device block or profile data.
		// The reply is only broadcast.
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), CHECK_ISBINDMOBILE, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * QR code scan to make a request after login
	 * 
	 * @param QRCode
	 */
	public void loginByQRCode(int useid, String QRCode) {
		SDKLogger.info("start loginByQRCode request");
		Map<String, Object> userRequest = new HashMap<String, Object>();

		// The user id is the int passed in, not read from the profile.
		userRequest.put("UserID", useid);
		userRequest.put("QRCode", QRCode);
		
		JSONObject hardInfo  = new JSONObject();
		try {
			hardInfo.put("WifiID", StringUtil.encodeString(HardwareUtil.getWifiId()));
			hardInfo.put("SystemID", StringUtil.encodeString(HardwareUtil.getSystemId()));
			hardInfo.put("ImeiID", StringUtil.encodeString(HardwareUtil.getImei()));
			hardInfo.put("ImsiID", StringUtil.encodeString(HardwareUtil.getImsi()));
			hardInfo.put("SimSerialNO", StringUtil.encodeString(HardwareUtil.getSimSerialNumber()));
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on loginByQRcode, exception - " + e.toString());
		}

		userRequest.put("MobileHardInfo", hardInfo);

		// The GET_LOGIN_TOKEN_BY_QRCODE reply is only broadcast. No token is stored in
		// UserIdentity here.
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						GET_LOGIN_TOKEN_BY_QRCODE, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}

	/**
	 * Register to request to obtain verification code
	 * 
	 * @param mobile
	 */

	public void registerSendSmsCode(String mobile) {
		SDKLogger.info("start registerSendSmsCode request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// RegFrom is the game app id here, but the plain app id in sendLoginOrRegisterSmsCode.
		userRequest.put("RegFrom", (CT108SDKManager.getInstance().getAppInfo().getGameAppID()));
		userRequest.put("Mobile", mobile);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						REG_SEND_SMSCODE, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Current revision of the obtain verification code
	 * 
	 * @param mobile
	 */
	public void sendLoginOrRegisterSmsCode(String mobile) {
		SDKLogger.info("start sendLoginOrRegisterSmsCode request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// Uses the plain app id for RegFrom, unlike registerSendSmsCode.
		userRequest.put("RegFrom", CT108SDKManager.getInstance().getAppInfo().getAppId());
		userRequest.put("Mobile", mobile);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						SEND_LOGIN_OR_REGISTER_SMSCODE, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Another version of the code to get
	 * 
	 * @param userID
	 * @param smsCodeType
	 * @param mobile
	 * @param isLogin
	 */
	public void sendSmsCode(String userID, int smsCodeType, String mobile, boolean isLogin){
		SDKLogger.info("start sendSmsCode request");
		Map<String, Object> userRequest = new HashMap<String, Object>();

		// UserID is the string passed by the caller, not the profile's id, so this also works
		// before any sign-in.
		userRequest.put("UserID", userID);
		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getGameAppID());
		userRequest.put("Mobile", mobile);
		userRequest.put("VerifyCodeType", smsCodeType);

		// isLogin false selects SEND_SMS_CODE_NOLOGIN and true selects SEND_SMS_CODE. The body is
		// identical either way.
		String actionUrl = SEND_SMS_CODE_NOLOGIN;
		if(isLogin) {
			actionUrl = SEND_SMS_CODE;
		}
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						actionUrl, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Send verification code to e-mail
	 */
	public void sendEmailVerifyCode(){
		SDKLogger.info("start sendEmailVerifyCode request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		userRequest.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getGameAppID());
		// This code type matches the type that updatePasswordByEmail sends alongside the code.
		userRequest.put("VerifyCodeType", EmailVerifyCodeType.RESET_LOGON_PWD);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						USER_SENDEMAILCODE, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Obtained after the password reset via E-mail
	 * 
	 * @param newPassword
	 * @param verifyCode
	 */
	public  void updatePasswordByEmail(String newPassword, String verifyCode){
		SDKLogger.info("start updatePasswordByEmail request");
		Map<String, Object> userRequest = new HashMap<String, Object>();

		// The top-level newPassword key is lower-case, as in every UPDATE_PASSWORD variant. The
		// variants differ only in verifyData: Email plus VerifyCode here, SecurePwd, old Password,
		// or just UserID and UserIP.
		userRequest.put("newPassword", newPassword);
		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getGameAppID());
		JSONObject verifyData  = new JSONObject();
		// The e-mail and user id come from the profile. If a put throws, the remaining puts are
		// skipped, so verifyData may be sent partially filled.
		try {
			verifyData.put("Email", ProfileManager.getInstance().getUserProfile().getEmail());
			verifyData.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
			verifyData.put("UserIP", HardwareUtil.getIPAddress(context));
			verifyData.put("VerifyCode", verifyCode);
			verifyData.put("VerifyCodeType", EmailVerifyCodeType.RESET_LOGON_PWD);		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on updatePasswordByEmail, exception - " + e.toString());
		}

		userRequest.put("verifyData", verifyData);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						UPDATE_PASSWORD, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Security through the password reset password after
	 * 
	 * @param newPassword
	 * @param securePassword
	 */
	public void updatePasswordBySecurePwd(String newPassword, String securePassword){
		SDKLogger.info("start updatePasswordBySecurePwd request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		userRequest.put("newPassword", newPassword);
		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getGameAppID());

		// verifyData carries the secure password with the profile's user id and the device IP.
		// newPassword is sent unencoded.
		JSONObject verifyData  = new JSONObject();
		try {
			verifyData.put("SecurePwd", securePassword);
			verifyData.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
			verifyData.put("UserIP", HardwareUtil.getIPAddress(context));
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on updatePasswordBySecurePwd, exception - " + e.toString());
		}

		userRequest.put("verifyData", verifyData);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						UPDATE_PASSWORD, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Password is not verified directly with a new password
	 * 
	 * @param newPassword
	 */
	public void updatePasswordWithoutVerify(String newPassword){
		SDKLogger.info("start updatePasswordWithoutVerify request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		userRequest.put("newPassword", newPassword);
		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getGameAppID());

		// verifyData carries only the user id and IP, with no secret of any kind.
		JSONObject verifyData  = new JSONObject();
		try {
			verifyData.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
			verifyData.put("UserIP", HardwareUtil.getIPAddress(context));
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on updatePasswordWithoutVerify, exception - " + e.toString());
		}
		userRequest.put("verifyData", verifyData);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						UPDATE_PASSWORD, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * To get random key
	 */
	public void getUserRandomKey() {
		SDKLogger.info("start getUserRandomKey request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// A GET with empty parameters. The reply is only broadcast, and no key is stored here.
		Map<String, Object> request = RequestManager.getInstance()
				.tokenGetRequest(RequestManager.getInstance().getSdkBaseUrl(),
						USER_GET_USERRANDOMKEY, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * To check if the phone many numbers
	 * 
	 * @param phoneNum
	 */
	public void checkMobileExists(String phoneNum) {
		SDKLogger.info("start checkMobileExists request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		
		userRequest.put("Mobile", phoneNum);

		// Posts only the mobile number. The result reaches callers through the broadcast.
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						ENDPOINT_CHECK_MOBILE_EXIST, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}

	/**
	 * Check if a username exists
	 * 
	 * @param userName
	 */
	public void checkUserNameExists(String userName) {
		SDKLogger.info("start checkUserNameExists request");
		Map<String, Object> userRequest = new HashMap<String, Object>();

		// Posts only the user name, as with checkMobileExists.
		userRequest.put("UserName", userName);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						ENDPOINT_CHECK_USERNAME_EXIST, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * To modify password by hardware information 
	 * 
	 * @param userName
	 * @param newPassword
	 * @param userID
	 */
	public void updatePasswordByHardInfo(String userName, String newPassword, String userID) {
		SDKLogger.info("start updatePasswordByHardInfo request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		userRequest.put("newPassword", newPassword);
		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getGameAppID());

		// Builds the same five-field device block as signUp.
		JSONObject hardInfo  = new JSONObject();
		try {
			hardInfo.put("WifiID", StringUtil.encodeString(HardwareUtil.getWifiId()));
			hardInfo.put("SystemID", StringUtil.encodeString(HardwareUtil.getSystemId()));
			hardInfo.put("ImeiID", StringUtil.encodeString(HardwareUtil.getImei()));
			hardInfo.put("ImsiID", StringUtil.encodeString(HardwareUtil.getImsi()));
			hardInfo.put("SimSerialNO", StringUtil.encodeString(HardwareUtil.getSimSerialNumber()));
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on signUp, exception - " + e.toString());
		}

		// The same JSONObject instance is put both at top level as MobileHardInfo and inside
		// verifyData as HardInfo.
		userRequest.put("MobileHardInfo", hardInfo);

		JSONObject verifyData  = new JSONObject();
		try {
			verifyData.put("UserName", userName);
			// UserID is included only when non-null and non-empty. For example, userID "" leaves
			// verifyData with UserName, UserIP and HardInfo only.
			if(userID != null && !userID.isEmpty()) {
				verifyData.put("UserID", userID);
			}
			verifyData.put("UserIP", HardwareUtil.getIPAddress(context));
			verifyData.put("HardInfo", hardInfo);
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on updatePasswordByHardInfo, exception - " + e.toString());
		}
		userRequest.put("verifyData", verifyData);

		// Uses RESET_PASSWORD rather than UPDATE_PASSWORD, and newPassword is sent unencoded.
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						RESET_PASSWORD, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * To modify password by user information, equivalent to the principle of change
	 * 
	 * @param newPassword
	 * @param oldPassword
	 */
	public void updatePasswordByUserInfo(String newPassword, String oldPassword) {
		SDKLogger.info("start updatePasswordByUserInfo request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		userRequest.put("newPassword", newPassword);
		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getGameAppID());

		JSONObject verifyData  = new JSONObject();
		try {
			// The old password is sent as given, without StringUtil.encodeString.
			verifyData.put("Password", oldPassword);
			verifyData.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
			verifyData.put("UserIP", HardwareUtil.getIPAddress(context));
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on updatePasswordByHardInfo, exception - " + e.toString());
		}
		userRequest.put("verifyData", verifyData);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						UPDATE_PASSWORD, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Get the verification code to modify the password via phone
	 * 
	 * @param newPassword
	 * @param phoneNum
	 * @param userID
	 * @param smsCode
	 */
	public void updatePasswordByMobile(String newPassword, String phoneNum, String userID, String smsCode) {
		SDKLogger.info("start updatePasswordByMobile request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// Of the password-change methods, only this one passes newPassword through
		// StringUtil.encodeString.
		userRequest.put("newPassword", StringUtil.encodeString(newPassword));
		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getGameAppID());

		JSONObject verifyData  = new JSONObject();
		try {
			verifyData.put("Mobile", phoneNum);
			verifyData.put("UserID", userID);
			verifyData.put("UserIP", HardwareUtil.getIPAddress(context));
			verifyData.put("VerifyCode", smsCode);
			// VerifyCodeType is a fixed literal here, whereas sendSmsCode takes the type from its
			// caller.
			verifyData.put("VerifyCodeType", 13);
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on updatePasswordByMobile, exception - " + e.toString());
		}
		userRequest.put("verifyData", verifyData);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						UPDATE_PASSWORDBYPHONE, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * To modify the user name and password 
	 * 
	 * @param newUsername
	 * @param newPassword
	 */
	public void updateUsernameAndPassword(String newUsername, String newPassword) {
		SDKLogger.info("start updateUsernameAndPassword request");
		Map<String, Object> userRequest = new HashMap<String, Object>();

		// The id and old name come from the profile, so a sign-in reply must already have filled
		// it.
		userRequest.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
		userRequest.put("OldUserName", ProfileManager.getInstance().getUserProfile().getUsername());
		userRequest.put("NewUserName", newUsername);
		userRequest.put("newPassword", newPassword);

		JSONObject verifyData  = new JSONObject();
		try {
			// verifyData's UserName is the current name, not the new one.
			verifyData.put("UserName", ProfileManager.getInstance().getUserProfile().getUsername());
			verifyData.put("UserIP", HardwareUtil.getIPAddress(context));

			// This device block holds only WifiID, SystemID and ImeiID, three of the five keys the
			// other methods send.
			JSONObject hardInfo  = new JSONObject();
			hardInfo.put("WifiID", StringUtil.encodeString(HardwareUtil.getWifiId()));
			hardInfo.put("SystemID", StringUtil.encodeString(HardwareUtil.getSystemId()));
			hardInfo.put("ImeiID", StringUtil.encodeString(HardwareUtil.getImei()));

			verifyData.put("HardInfo", hardInfo);
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on updateUsernameAndPassword, exception - " + e.toString());
		}
		userRequest.put("verifyData", verifyData);
		// AppId is added after verifyData. Insertion order has no effect on a HashMap.
		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getGameAppID());

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(),
						UPDATA_USERNAMEANDPASSWORD, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Get Verification photos 
	 */
	public void getVerifyImage() {
		SDKLogger.info("start getVerifyImage request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		
		// A GET with empty parameters. The reply is only broadcast.
		Map<String, Object> request = RequestManager.getInstance()
				.tokenGetRequest(RequestManager.getInstance().getSdkBaseUrl(), LOGIN_VERIFY_IMAGE, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}

	/**
	 * Whether the user opened the mobile login function
	 * 
	 * @param mobile
	 */
	public void IsOpenMobileLoginByMobile(String mobile) {
		SDKLogger.info("start IsOpenMobileLoginByMobile request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		
		// Posts only the mobile number. The reply is only broadcast, and no identity flag is
		// changed here.
		userRequest.put("Mobile", mobile);
		
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), IS_OPEN_MOBILE_LOGIN_BY_MOBILE, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Open mobile login function
	 * 
	 * @param mobile
	 * @param code
	 */
	public void openMobileLogin(String mobile, String code){
		SDKLogger.info("start openMobileLogin request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		
		JSONObject verifyData  = new JSONObject();
		try {
			// The user id comes from the profile. This uses the same fixed VerifyCodeType literal
			// as modifyMobileLogin.
			verifyData.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
			verifyData.put("UserIP", HardwareUtil.getIPAddress(context));
			verifyData.put("Mobile", mobile);
			verifyData.put("VerifyCodeType", 16);
			verifyData.put("VerifyCode", code);
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on openMobileLogin, exception - " + e.toString());
		}
		userRequest.put("verifyData", verifyData);
		
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), OPEN_MOBILE_LOGON, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Verify phone user to bind
	 * 
	 * @param verifyCode
	 */
	public void VerifyHadBindMobile(String verifyCode) {
		SDKLogger.info("start VerifyHadBindMobile request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// The user id comes from the profile. The code is sent at top level rather than inside
		// verifyData.
		userRequest.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
		userRequest.put("VerifyCode", verifyCode);
		
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), VERIFY_HAD_BIND_MOBILE, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * By ID to get a real name ID
	 * 
	 * @param name
	 * @param cardID
	 */
	public void addIDCardTrueName(String name, String cardID) {
		SDKLogger.info("start addIDCardTrueName request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// The name and card number are nested under IDCardTrueName and sent without any format
		// check. A JSONException leaves the object partly filled.
		JSONObject cardIDTrueName = new JSONObject();
		try {
			cardIDTrueName.put("TrueName", name);
			cardIDTrueName.put("IDCard", cardID);
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on addIDCardTrueName, exception - " + e.toString());
		}
		userRequest.put("IDCardTrueName", cardIDTrueName);
		
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), ADD_IDCARD_TRUE_NAME, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Modify the phone to log in
	 * 
	 * @param mobile
	 * @param verifyCode
	 */
	public void modifyMobileLogin(String mobile, String verifyCode) {
		SDKLogger.info("start modifyMobileLogin request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// SmsToken is read from the profile. Nothing in this class sets it.
		userRequest.put("SmsToken", ProfileManager.getInstance().getUserProfile().getSmsToken());
		
		JSONObject verifyData  = new JSONObject();
		try {
			verifyData.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
			verifyData.put("UserIP", HardwareUtil.getIPAddress(context));
			verifyData.put("Mobile", mobile);
			verifyData.put("VerifyCodeType", 16);
			verifyData.put("VerifyCode", verifyCode);
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on modifyMobileLogin, exception - " + e.toString());
		}
		
		userRequest.put("verifyData", verifyData);
		
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), UPDATE_MOBILE_LOGON, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Unbind the phone 
	 * 
	 * @param verifyCode
	 */
	public void unBindMobile(String verifyCode) {
		SDKLogger.info("start unBindMobile request");
		Map<String, Object> userRequest = new HashMap<String, Object>();

		JSONObject verifyData  = new JSONObject();
		try {
			verifyData.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
			verifyData.put("UserIP", HardwareUtil.getIPAddress(context));
			// The mobile number comes from the profile, which a sign-in reply fills from
			// HandPhone. The caller supplies only the code.
			verifyData.put("Mobile", ProfileManager.getInstance().getUserProfile().getMobile());
			verifyData.put("VerifyCodeType", 4);
			verifyData.put("VerifyCode", verifyCode);
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on unBindMobile, exception - " + e.toString());
		}

		userRequest.put("verifyData", verifyData);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), UNBIND_MOBILE, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Are third-party user information get the list
	 * 
	 * @param partnerAppID
	 * @param thirdLoginID
	 */
	public void queryThirdAccountBindInfo(String partnerAppID, int thirdLoginID) {
		SDKLogger.info("start queryThirdAccountBindInfo request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// Builds a one-element ThirdList. UserType is sent as the int the caller passes.
		JSONObject thirdAccountOne = new JSONObject();
		try {
			thirdAccountOne.put("PartnerAppID", partnerAppID);
			thirdAccountOne.put("UserType", thirdLoginID);
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on queryThirdAccountBindInfo, exception - " + e.toString());
		}
		// A raw list holding the JSONObject. RequestManager serializes it with the rest of the
		// map.
		ArrayList list = new ArrayList();
		list.add(thirdAccountOne);
		userRequest.put("ThirdList", list);
		
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), QUERY_THIRD_ACCOUNT_BIND_INFO, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	
	/**
	 * Obtain information about third-party list
	 * 
	 * @param list
	 */
	public void queryThirdAccountBindInfos(List<JSONObject> list) {
		SDKLogger.info("start queryThirdAccountBindInfos request");
		Map<String, Object> userRequest = new HashMap<String, Object>();

		ArrayList jsonArray = new ArrayList();
		// Copies only PartnerAppID and UserType from each entry via optString, so UserType goes
		// out as a string here and extra keys are dropped. An empty list still sends a request
		// with an empty ThirdList. The list itself must be non-null.
		for(int i=0; i<list.size(); i++) {
			JSONObject thirdAccount = new JSONObject();
			try {
				thirdAccount.put("PartnerAppID", list.get(i).optString("PartnerAppID"));
				thirdAccount.put("UserType", list.get(i).optString("UserType"));
			} catch (JSONException e) {
				SDKLogger.error("Failed to create hardware info on queryThirdAccountBindInfos, exception - " + e.toString());
			}
			jsonArray.add(thirdAccount);
		} 
		userRequest.put("ThirdList", jsonArray);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), QUERY_THIRD_ACCOUNT_BIND_INFO, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * To attach a third party account, this method is used for account
	 * Hierarchy User can also use this method to add Binding Third after login
	 * 
	 * @param oauthInfo
	 */
	public void bindThirdAccountInfo(Map<String, Object> oauthInfo) {
		SDKLogger.info("start bindThirdAccountInfo request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// Sends the plain AppId and the serialized OAuth map, with no device block or
		// DownloadGroup, unlike loginThirdUser.
		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getAppId());
		userRequest.put("OAuthInfo", JsonUtil.mapToJson(oauthInfo));
		userRequest.put("OSName", CT108SDKManager.getInstance().getAppInfo().getOsName());

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), ADD_THIRD_ACCOUNT, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Log in to third-party account
	 * 
	 * @param oauthInfo
	 */
	public void loginThirdUser(Map<String, Object> oauthInfo) {
		SDKLogger.info("start loginThirdUser request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		
		// Posts to ENDPOINT_SIGNIN, so a successful third-party login fills the profile and tokens
		// in onSuccess exactly like a password sign-in.
		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getAppId());
		userRequest.put("OAuthInfo", JsonUtil.mapToJson(oauthInfo));
		userRequest.put("OSName", CT108SDKManager.getInstance().getAppInfo().getOsName());
		// Falls back to download group 6 when no group id is configured
		int dg = CT108SDKManager.getInstance().getAppInfo().getGroupId();
		// For example, group id 0 sends 6 and group id 3 sends 3. Only this path substitutes a
		// value; signIn and signUp send the raw group id.
		if(dg == 0) {
			dg = 6;
		}
		userRequest.put("DownloadGroup", dg);
		
		JSONObject hardwareInfo = new JSONObject();
		try {
			hardwareInfo.put("WifiID", StringUtil.encodeString(HardwareUtil.getWifiId()));
			hardwareInfo.put("SystemID", StringUtil.encodeString(HardwareUtil.getSystemId()));
			hardwareInfo.put("ImeiID", StringUtil.encodeString(HardwareUtil.getImei()));
			hardwareInfo.put("ImsiID", StringUtil.encodeString(HardwareUtil.getImsi()));
			hardwareInfo.put("SimSerialNO", StringUtil.encodeString(HardwareUtil.getSimSerialNumber()));
		} catch (JSONException e) {
			SDKLogger.error("Failed to create hardware info on modifyMobileLogin, exception - " + e.toString());
		}
		userRequest.put("MobileHardInfo", hardwareInfo);
		// Ext info is sent only when present, and no DcUniqueCode is added, unlike the password
		// sign-in.
		Map<String, Object> extInfo = CT108SDKManager.getInstance().getAppInfo().getExtInfo();
		if(extInfo != null) userRequest.put("StatExtInfo", JsonUtil.mapToJson(extInfo));

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), ENDPOINT_SIGNIN, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 *  Get Access Token third 
	 *  
	 * @param userType
	 * @param code
	 */
	public void doGetAccessToken(int userType, String code) {
		SDKLogger.info("start doGetAccessToken request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// The reply for LOGIN_GET_ACCESSTOKEN is only broadcast. No token is stored in
		// UserIdentity here.
		userRequest.put("AppId", CT108SDKManager.getInstance().getAppInfo().getAppId());
		userRequest.put("OSName", CT108SDKManager.getInstance().getAppInfo().getOsName());
		userRequest.put("UserType", userType);
		userRequest.put("Code", code);
		
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), LOGIN_GET_ACCESSTOKEN, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 *  Third-party account get user information
	 * 
	 * @param partnerAppID
	 * @param thirdLoginID
	 */
	public void getThirdUserInfo(String partnerAppID, int thirdLoginID) {
		SDKLogger.info("start getThirdUserInfo request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// Posts the partner id and int type directly, not wrapped in a ThirdList.
		userRequest.put("PartnerAppID", partnerAppID);
		userRequest.put("UserType", thirdLoginID);

		
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), GET_THIRD_USERINFO, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}

	/**
	 * Can modify nicknames
	 */
	public void nickNameCanUpdate() {
		SDKLogger.info("start nickNameCanUpdate request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		
		// A POST with an empty body. The answer reaches callers only through the broadcast.
		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), NICKNAME_CAN_UPDATE, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	/**
	 * Modify nicknames
	 * 
	 * @param newNickName
	 */
	public void nickNameUpdate(String newNickName) {
		SDKLogger.info("start nickNameUpdate request");
		Map<String, Object> userRequest = new HashMap<String, Object>();
		// The nickname key is lower-case. The profile nickname is not changed here, and onSuccess
		// does not apply this reply.
		userRequest.put("newNickName", newNickName);

		Map<String, Object> request = RequestManager.getInstance()
				.tokenPostJsonRequest(RequestManager.getInstance().getSdkBaseUrl(), NICKNAME__UPDATE, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	
	/**
	 * Public so the configuration can be fetched again later. Each successful reply overwrites and
	 * saves the ServeConfig values.
	 */
	public void getServeConfig() {
		SDKLogger.info("start get serviceConfig request");
		Map<String, Object> userRequest = new HashMap<String, Object>();

		Map<String, Object> request = RequestManager.getInstance()
				.tokenGetRequest(RequestManager.getInstance().getSdkBaseUrl(), GET_CONFIGURE, userRequest, this);
		RequestManager.getInstance().sendManagedRequest(request);
	}
	
	@Override
	public void onSuccess(String endpoint, Map<String, Object> request, JSONObject response, Map<String, Object> plainUserRequest) {
		// Every success, for any endpoint, ends in one local broadcast carrying the endpoint, a
		// true success flag, the request map as JSON and the raw response.
		Intent intent = new Intent(CT108SDKManager.SDK_NOTIFICATION_INTENT_FILTER_DEF);
		intent.putExtra("sdk_endpoint_notification", endpoint);
		intent.putExtra("sdk_success_notification", true);
		intent.putExtra("sdk_user_request_notification", JsonUtil.mapToJsonString(request));
		intent.putExtra("sdk_response_notification", response.toString());

		// Sign-up replies skip both parsing branches. Any endpoint other than ENDPOINT_SIGNIN and
		// GET_CONFIGURE also goes straight to the broadcast.
		if(endpoint.compareTo(ENDPOINT_SIGNUP) != 0) {
			if(endpoint.compareTo(ENDPOINT_SIGNIN) == 0) {
				// Nothing is written unless Data is present. Fields guarded by JsonUtil.reallyHas
				// are written only when it reports them, so the others keep their earlier values.
				if(JsonUtil.reallyHas(response, "Data")){
					JSONObject dataObject = response.optJSONObject("Data");
					if (JsonUtil.reallyHas(dataObject, "UserID")){
						ProfileManager.getInstance().getUserProfile().setUserId(dataObject.optInt("UserID"));
					}
					// UserName has no presence check, so it is overwritten with whatever
					// JsonUtil.optString returns, even when the key is absent.
					ProfileManager.getInstance().getUserProfile().setUsername(JsonUtil.optString(dataObject, "UserName"));
					if (JsonUtil.reallyHas(dataObject, "Sex")) {
						ProfileManager.getInstance().getUserProfile().setGender(dataObject.optInt("Sex"));
					}
					if(JsonUtil.reallyHas(dataObject, "IsBindMobile")) {
						userIdentity.setMobilePhoneBound(dataObject.optBoolean("IsBindMobile"));
					}
					if(JsonUtil.reallyHas(dataObject, "IsOneKeyRegHardInfo")) {
						userIdentity.setRegisteredByOneKey(dataObject.optBoolean("IsOneKeyRegHardInfo"));
					}
					if(JsonUtil.reallyHas(dataObject, "IsOpenMobileLogon")) {
						userIdentity.setMobilePhoneSignInEnabled(dataObject.optBoolean("IsOpenMobileLogon"));
					}
					if(JsonUtil.reallyHas(dataObject, "IsBindEmail")) {
						userIdentity.setEmailBound(dataObject.optBoolean("IsBindEmail"));
					}
					if(JsonUtil.reallyHas(dataObject, "HasSecurePwd")) {
						userIdentity.setHasSecuredPassword(dataObject.optBoolean("HasSecurePwd"));
					}
					// A present AccessToken is what makes hasSignedIn return true.
					if(JsonUtil.reallyHas(dataObject, "AccessToken")) {
						userIdentity.setAccessToken(dataObject.optString("AccessToken"));
					}
					if(JsonUtil.reallyHas(dataObject, "LoginToken")) {
						userIdentity.setSignInToken(dataObject.optString("LoginToken"));
					}
					
					// IsNewUser falls back to false when absent, so a true value from an earlier
					// sign-in does not carry over.
					if(JsonUtil.reallyHas(dataObject, "IsNewUser")) {
						userIdentity.setNewUser(dataObject.optBoolean("IsNewUser"));
					} else {
						userIdentity.setNewUser(false);
					}
					
					// When UserInfo exists, each field defaults to 0 or an empty string if
					// missing. These lines therefore always overwrite the previous profile values.
					if(JsonUtil.reallyHas(dataObject, "UserInfo")) {
						JSONObject infoObject = dataObject.optJSONObject("UserInfo");
						ProfileManager.getInstance().getUserProfile().setUserType(JsonUtil.optInt(infoObject, "Type", 0));
						ProfileManager.getInstance().getUserProfile().setOldPassword(JsonUtil.optString(infoObject, "OldPwd", ""));
						ProfileManager.getInstance().getUserProfile().setNickName(JsonUtil.optString(infoObject, "NickName", ""));
						ProfileManager.getInstance().getUserProfile().setCardID(JsonUtil.optString(infoObject, "IDCard", ""));
						ProfileManager.getInstance().getUserProfile().setRealName(JsonUtil.optString(infoObject, "TrueName", ""));
						ProfileManager.getInstance().getUserProfile().setMobile(JsonUtil.optString(infoObject, "HandPhone", ""));
						ProfileManager.getInstance().getUserProfile().setEmail(JsonUtil.optString(infoObject, "MailAddr", ""));
						ProfileManager.getInstance().getUserProfile().setBirthday(JsonUtil.optString(infoObject, "Birthday", ""));

						// The area object is built from the profile values just set, so the
						// profile fields and UserArea agree.
						UserArea userArea = new UserArea();
						ProfileManager.getInstance().getUserProfile().setProvince(JsonUtil.optString(infoObject, "Province", ""));
						ProfileManager.getInstance().getUserProfile().setCity(JsonUtil.optString(infoObject, "City", ""));
						ProfileManager.getInstance().getUserProfile().setDistrict(JsonUtil.optString(infoObject, "District", ""));
						userArea.setProvince(ProfileManager.getInstance().getUserProfile().getProvince());
						userArea.setCity(ProfileManager.getInstance().getUserProfile().getCity());
						userArea.setDistrict(ProfileManager.getInstance().getUserProfile().getDistrict());
						ProfileManager.getInstance().getUserProfile().setUserArea(userArea);
					}
					// The state reset and login notice run only when Data was present. They happen
					// before the broadcast at the end, so receivers already see the updated
					// profile.
					getInstance().getUserIdentity().setCanUpdateState(0);
					UserDataCenter.getInstance().noticeLoginEvent();
				}
			}  else if (endpoint.compareTo(GET_CONFIGURE) == 0) {
				SDKLogger.info("get serviceConfig complete");
				JSONObject dataObject = response.optJSONObject("Data");
				try {
					// Every read uses the throwing getters, and all reads happen before any
					// setter. A missing key, such as NickName, therefore leaves ServeConfig
					// untouched and skips save(): the five values change together or not at all.
					int timeStamp = dataObject.getInt("Timestamp");
					JSONObject trueNameIDCard = dataObject.getJSONObject("IDCardTrueName");
					boolean showPageAfterLogon = trueNameIDCard.getBoolean("ShowPageAfterLogon");
					boolean allowPageClose = trueNameIDCard.getBoolean("AllowPageClose");
					boolean allowDefault = trueNameIDCard.getBoolean("AllowDefault");
					JSONObject nickNameOnly = dataObject.getJSONObject("NickName");
					boolean onlyModifyOnce = nickNameOnly.getBoolean("OnlyModifyOnce");
					
					ServeConfig serveConfig = CT108SDKManager.getInstance().getServeConfig();
					serveConfig.setTimeStamp(timeStamp);
					serveConfig.setShowPageAfterLogon(showPageAfterLogon);
					serveConfig.setAllowPageClose(allowPageClose);
					serveConfig.setAllowDefault(allowDefault);
					serveConfig.setOnlyModifyOnce(onlyModifyOnce);
					// save() runs only after all five setters have succeeded.
					CT108SDKManager.getInstance().getServeConfig().save();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Sent for every endpoint after any parsing, including when Data was absent or the
		// configuration parse failed.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public void onFailure(String endpoint, Map<String, Object> request, JSONObject response, Map<String, Object> plainUserRequest) {
		// Failure replies are broadcast without sdk_success_notification, and the profile,
		// identity and configuration are left untouched.
		Intent intent = new Intent(CT108SDKManager.SDK_NOTIFICATION_INTENT_FILTER_DEF);
		intent.putExtra("sdk_endpoint_notification", endpoint);
		intent.putExtra("sdk_user_request_notification", JsonUtil.mapToJsonString(request));
		// The response is converted with toString, so this callback expects a non-null response
		// object.
		intent.putExtra("sdk_response_notification", response.toString());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public void onNetworkFailure(String endpoint, Map<String, Object> request, Map<String, Object> plainUserRequest) {
		// No server reply exists here, so only the endpoint and request map are broadcast, with no
		// success flag or response extra.
		Intent intent = new Intent(CT108SDKManager.SDK_NOTIFICATION_INTENT_FILTER_DEF);
		intent.putExtra("sdk_endpoint_notification", endpoint);
		intent.putExtra("sdk_user_request_notification", JsonUtil.mapToJsonString(request));
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	private IdentityManager() {
		// Runs once, through the eager static field, giving getUserIdentity and the onSuccess
		// parsing an object to write into from the start.
		userIdentity = new UserIdentity();
	}
}
