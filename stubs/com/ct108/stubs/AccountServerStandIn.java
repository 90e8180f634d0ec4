/*
 * Serves JSON on two local HttpServer ports from one in-memory state. Each request is read from
 * its POST body or GET query, handled under the object's lock and routed by its lower-cased path.
 * Every answer is HTTP 200 with a StatusCode/Message/Data object, where StatusCode 0 means success
 * and a request that is not valid JSON gets 10002. A sign-in sets an SDKSESSION cookie, and a
 * later request that carries no UserID finds its account through that session token. Codes issued
 * for an SMS, an e-mail or an image check are kept by target and type, and later requests are
 * matched against them.
 */
package com.ct108.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the account server (a sign-in service, not rebuilt): HTTP on 127.0.0.1, port 1910 for
 * the SDK's base URL and 1806 for the OAuth host, accounts in memory. Each endpoint that
 * IdentityManager names is answered from the request: sign-up, sign-in by password or by an SMS code
 * that it issued, and the updates change the stored account. An SMS or e-mail code cannot be sent:
 * it is logged, and lastCode gives it to an in-process caller. Run on its own with main().
 */
public class AccountServerStandIn {
	public static final int SDK_PORT = 1910;
	public static final int OAUTH_PORT = 1806;
	/** The code type that registration and SMS login codes are kept under. */
	private static final int LOGIN_OR_REGISTER = 0;

	/** A stored account; tests may set what no endpoint sets (an e-mail, a secure password). */
	public static class Account {
		public int id;
		public String name;
		public String password = "";
		public String mobile = "";
		public boolean mobileLogin;
		public String email = "";
		public String securePwd = "";
		public int type;
		public int sex = -1;
		public String nickName = "";
		public boolean nickNameChanged;
		public String trueName = "";
		public String idCard = "";
		public String birthday = "";
		public String area = "";
		public boolean oneKey;
		public String systemId = "";
		public String openId = "";
		/** Wrong passwords in a row; from the fifth on, a sign-in needs the image code too. */
		int failures;
	}

	private static AccountServerStandIn running;

	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Random random = new Random();
	private int nextId = 10001;
	private boolean showPageAfterLogon, allowPageClose = true, allowDefault, onlyModifyOnce = true;

	/** Starts the server once in this process; later calls return the running one. */
	public static synchronized AccountServerStandIn start() throws IOException {
		if (running == null) {
			AccountServerStandIn server = new AccountServerStandIn();
			server.listen(SDK_PORT, false);
			server.listen(OAUTH_PORT, true);
			running = server;
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("account server stand-in on 127.0.0.1:" + SDK_PORT + " and :" + OAUTH_PORT);
	}

	/** The last code issued to a mobile or an e-mail address, or null. */
	public synchronized String lastCode(String mobileOrEmail) {
		return lastCodes.get(mobileOrEmail);
	}

	public synchronized Account account(String name) {
		for (Account account : accounts) {
			if (account.name.equals(name)) {
				return account;
			}
		}
		return null;
	}

	/** What Configure/Get answers from now on. */
	public synchronized void setServeConfig(boolean showPageAfterLogon, boolean allowPageClose, boolean allowDefault, boolean onlyModifyOnce) {
		this.showPageAfterLogon = showPageAfterLogon;
		this.allowPageClose = allowPageClose;
		this.allowDefault = allowDefault;
		this.onlyModifyOnce = onlyModifyOnce;
	}

	private void listen(int port, final boolean oauthHost) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange, oauthHost));
		server.start();
	}

	private void handle(HttpExchange exchange, boolean oauthHost) throws IOException {
		JSONObject answer;
		try {
			JSONObject request = request(exchange);
			String path = exchange.getRequestURI().getPath().substring(1).toLowerCase();
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			String session = cookie == null ? null : cookie.replaceAll(".*SDKSESSION=([^;]*).*", "$1");
			synchronized (this) {
				answer = oauthHost ? channelLogin(request) : route(path, request, session, exchange);
			}
		} catch (JSONException e) {
			answer = status(10002, "参数错误");
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JSONObject request(HttpExchange exchange) throws IOException, JSONException {
		if (exchange.getRequestMethod().equals("POST")) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			String text = bytes.toString(StandardCharsets.UTF_8);
			return text.isEmpty() ? new JSONObject() : new JSONObject(text);
		}
		JSONObject query = new JSONObject();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private JSONObject route(String path, JSONObject r, String session, HttpExchange exchange) throws JSONException {
		JSONObject verify = r.optJSONObject("verifyData");
		Account signedIn = session == null || !tokens.containsKey("session:" + session) ? null : byId(tokens.get("session:" + session));
		Account user = r.has("UserID") ? byId(r.optInt("UserID")) : verify != null && verify.has("UserID") ? byId(verify.optInt("UserID")) : signedIn;
		switch (path) {
		case "configure/get":
			return ok(new JSONObject().put("Timestamp", (int) (System.currentTimeMillis() / 1000))
					.put("IDCardTrueName", new JSONObject().put("ShowPageAfterLogon", showPageAfterLogon)
							.put("AllowPageClose", allowPageClose).put("AllowDefault", allowDefault))
					.put("NickName", new JSONObject().put("OnlyModifyOnce", onlyModifyOnce)));
		case "register/register":
			return register(r);
		case "login/authorizeandcurrentuser":
		case "login/recheck":
			return signIn(r, exchange);
		case "register/sendsmscode":
			if (byMobile(r.optString("Mobile")) != null) {
				return status(30109, "该手机号已被注册");
			}
			return issue(r.optString("Mobile"), LOGIN_OR_REGISTER, new JSONObject());
		case "user/sendloginorregistersmscode": {
			Account owner = byMobile(r.optString("Mobile"));
			if (owner != null && !owner.mobileLogin) {
				return status(30109, "该手机号未开启手机登录");
			}
			return issue(r.optString("Mobile"), LOGIN_OR_REGISTER, new JSONObject().put("IsOpenMobileLogin", owner != null));
		}
		case "user/sendsmscode":
		case "user/sendsmscodenologin":
			return issue(r.optString("Mobile"), r.optInt("VerifyCodeType"), new JSONObject());
		case "register/checkmobileexist":
			return ok(new JSONObject().put("IsExist", byMobile(r.optString("Mobile")) != null));
		case "register/checkusernameexist":
			return ok(new JSONObject().put("IsExist", account(r.optString("UserName")) != null));
		case "user/isopenmobileloginbymobile": {
			Account owner = byMobile(r.optString("Mobile"));
			return ok(new JSONObject().put("IsOpen", owner != null && owner.mobileLogin));
		}
		case "user/checkuser2": {
			Account named = account(r.optString("UserName"));
			return ok(new JSONObject().put("IsExist", named != null)
					.put("IsHardInfoMatch", named != null && named.systemId.equals(systemId(r.optJSONObject("MobileHardInfo")))));
		}
		case "user/isbindmobile": {
			Account named = account(r.optString("UserName"));
			if (named == null) {
				return status(20109, "用户不存在");
			}
			return ok(new JSONObject().put("IsBindMobile", !named.mobile.isEmpty()).put("Mobile", named.mobile));
		}
		case "user/getuserrandomkey":
			return ok(new JSONObject().put("RandomKey", Long.toHexString(random.nextLong())));
		case "user/vaildcode": {
			String codeId = Long.toHexString(random.nextLong());
			return issue("image:" + codeId, LOGIN_OR_REGISTER, new JSONObject().put("CodeID", codeId));
		}
		case "login/getthirdaccesstoken":
			return ok(new JSONObject().put("UserType", r.optInt("UserType")).put("AccessToken", "access-" + r.optString("Code"))
					.put("OpenID", "open-" + r.optString("Code")));
		case "user/updatepasswordbymobileclient":
			break;
		default:
			if (user == null) {
				return status(10001, "请先登录");
			}
		}
		return signedInRoute(path, r, verify, user);
	}

	/** The requests that name an account by UserID or by the session of its sign-in. */
	private JSONObject signedInRoute(String path, JSONObject r, JSONObject verify, Account user) throws JSONException {
		switch (path) {
		case "user/updateusername":
			if (account(r.optString("NewUserName")) != null) {
				return status(20101, "用户名已存在");
			}
			user.name = r.optString("NewUserName");
			return ok(new JSONObject().put("UserName", user.name));
		case "user/updatesex":
			user.sex = r.optInt("Sex");
			return ok(new JSONObject());
		case "user/updatebirthday":
			user.birthday = r.optString("Birthday");
			return ok(new JSONObject());
		case "user/updatearea":
			user.area = r.optString("Area");
			return ok(new JSONObject());
		case "login/getlogintokenbyqrcode":
			return ok(new JSONObject().put("LoginToken", token("qrcode:", user)));
		case "user/sendemailcode":
			if (user.email.isEmpty()) {
				return status(20110, "未绑定邮箱");
			}
			return issue(user.email, r.optInt("VerifyCodeType"), new JSONObject());
		case "user/updatepassword":
			if (verify.has("VerifyCode") ? !matches(user.email, verify.optInt("VerifyCodeType"), verify.optString("VerifyCode"))
					: verify.has("SecurePwd") ? !verify.optString("SecurePwd").equals(user.securePwd)
					: verify.has("Password") ? !verify.optString("Password").equals(user.password)
					: !user.password.isEmpty()) {
				return status(20104, "验证信息错误");
			}
			user.password = r.optString("newPassword");
			return ok(new JSONObject());
		case "user/updatepasswordbymobileclient": {
			Account named = account(verify.optString("UserName"));
			if (named == null || verify.has("UserID") && named.id != verify.optInt("UserID")) {
				return status(20109, "用户不存在");
			}
			if (!named.systemId.equals(systemId(verify.optJSONObject("HardInfo")))) {
				return status(20112, "设备信息不符");
			}
			named.password = r.optString("newPassword");
			return ok(new JSONObject());
		}
		case "user/updatepasswordbybindmobile":
			if (!user.mobile.equals(verify.optString("Mobile")) || !matches(user.mobile, verify.optInt("VerifyCodeType"), verify.optString("VerifyCode"))) {
				return status(30110, "验证码错误");
			}
			user.password = decode(r.optString("newPassword"));
			return ok(new JSONObject());
		case "user/updateusernameandpassword":
			if (!user.systemId.equals(systemId(verify.optJSONObject("HardInfo")))) {
				return status(20112, "设备信息不符");
			}
			if (account(r.optString("NewUserName")) != null) {
				return status(20101, "用户名已存在");
			}
			user.name = r.optString("NewUserName");
			user.password = r.optString("newPassword");
			return ok(new JSONObject().put("UserName", user.name));
		case "user/openmobilelogon":
		case "user/updatemobilelogon": {
			String mobile = verify.optString("Mobile");
			if (path.equals("user/updatemobilelogon") && !Integer.valueOf(user.id).equals(tokens.get("sms:" + r.optString("SmsToken")))) {
				return status(30111, "请先验证已绑定的手机");
			}
			if (!matches(mobile, verify.optInt("VerifyCodeType"), verify.optString("VerifyCode"))) {
				return status(30110, "验证码错误");
			}
			Account owner = byMobile(mobile);
			if (owner != null && owner != user) {
				return status(30109, "该手机号已被其他账号绑定");
			}
			user.mobile = mobile;
			user.mobileLogin = true;
			return ok(new JSONObject());
		}
		case "user/verifyhadbindmobile":
			if (user.mobile.isEmpty() || !r.optString("VerifyCode").equals(lastCodes.get(user.mobile))) {
				return status(30110, "验证码错误");
			}
			return ok(new JSONObject().put("SmsToken", token("sms:", user)));
		case "user/unbindmobile":
			if (user.mobile.isEmpty() || !user.mobile.equals(verify.optString("Mobile"))
					|| !matches(user.mobile, verify.optInt("VerifyCodeType"), verify.optString("VerifyCode"))) {
				return status(30110, "验证码错误");
			}
			user.mobile = "";
			user.mobileLogin = false;
			return ok(new JSONObject());
		case "account/addidcardtruename": {
			JSONObject card = r.getJSONObject("IDCardTrueName");
			user.trueName = card.optString("TrueName");
			user.idCard = card.optString("IDCard");
			return ok(new JSONObject());
		}
		case "user/addthirdaccount": {
			String openId = new JSONObject(r.optString("OAuthInfo")).optString("OpenID");
			if (byOpenId(openId) != null) {
				return status(20113, "该第三方账号已被绑定");
			}
			user.openId = openId;
			return ok(new JSONObject());
		}
		case "user/querythirdaccountbindinfo": {
			JSONArray list = r.optJSONArray("ThirdList");
			JSONArray binds = new JSONArray();
			for (int i = 0; list != null && i < list.length(); i++) {
				binds.put(new JSONObject(list.getJSONObject(i).toString()).put("IsBind", !user.openId.isEmpty()));
			}
			return ok(new JSONObject().put("ThirdList", binds));
		}
		case "user/getthirduserinfo":
			if (user.openId.isEmpty()) {
				return status(20114, "未绑定第三方账号");
			}
			return ok(new JSONObject().put("OpenID", user.openId).put("NickName", user.nickName));
		case "nickname/iscanupdate":
			return ok(new JSONObject().put("IsCanUpdate", !(onlyModifyOnce && user.nickNameChanged)));
		case "nickname/update":
			if (onlyModifyOnce && user.nickNameChanged) {
				return status(40101, "昵称只能修改一次");
			}
			user.nickName = r.optString("newNickName");
			user.nickNameChanged = true;
			return ok(new JSONObject());
		default:
			return status(10404, "未知接口 " + path);
		}
	}

	private JSONObject register(JSONObject r) throws JSONException {
		Account account = new Account();
		JSONObject data = new JSONObject();
		if (r.has("UserName")) {
			if (account(r.optString("UserName")) != null) {
				return status(20101, "用户名已存在");
			}
			account.name = r.optString("UserName");
			account.password = r.optString("Password");
		} else if (r.has("Mobile")) {
			String mobile = r.optString("Mobile");
			if (byMobile(mobile) != null) {
				return status(30109, "该手机号已被注册");
			}
			if (!matches(mobile, LOGIN_OR_REGISTER, r.optString("SmsCode"))) {
				return status(30110, "验证码错误");
			}
			account.name = generatedName();
			account.password = r.isNull("Password") ? generated(data) : r.optString("Password");
			account.mobile = mobile;
			account.mobileLogin = true;
		} else {
			account.name = generatedName();
			account.password = generated(data);
			account.oneKey = true;
		}
		account.id = nextId++;
		account.nickName = r.optString("NickName");
		account.systemId = systemId(r.optJSONObject("MobileHardInfo"));
		accounts.add(account);
		return ok(data.put("UserID", account.id).put("UserName", account.name));
	}

	private JSONObject signIn(JSONObject r, HttpExchange exchange) throws JSONException {
		Account account;
		boolean created = false;
		if (r.has("OAuthInfo")) {
			String openId = new JSONObject(r.optString("OAuthInfo")).optString("OpenID");
			account = byOpenId(openId);
			if (account == null) {
				account = new Account();
				account.id = nextId++;
				account.name = generatedName();
				account.type = 64;
				account.openId = openId;
				account.systemId = systemId(r.optJSONObject("MobileHardInfo"));
				accounts.add(account);
				created = true;
			}
		} else {
			account = r.has("Mobile") ? byMobile(r.optString("Mobile")) : account(r.optString("UserName"));
			if (account == null) {
				return status(20109, "用户不存在");
			}
			if ((r.has("CodeID") || account.failures >= 5) && !matches("image:" + r.optString("CodeID"), LOGIN_OR_REGISTER, r.optString("VerifyCode"))) {
				return status(20125, "请输入正确的验证码").put("Data", new JSONObject().put("NeedVerifyCode", account.failures >= 5));
			}
			if (r.has("SmsCode")) {
				if (!account.mobileLogin) {
					return status(30109, "账号未开启手机登录");
				}
				if (!matches(account.mobile, LOGIN_OR_REGISTER, r.optString("SmsCode"))) {
					return status(30110, "验证码错误");
				}
			} else if (account.password.isEmpty() || !account.password.equals(decode(r.optString("Password")))) {
				account.failures++;
				return status(20104, "用户名或密码错误").put("Data", new JSONObject().put("NeedVerifyCode", account.failures >= 5));
			}
			account.failures = 0;
		}
		String session = token("session:", account);
		exchange.getResponseHeaders().add("Set-Cookie", "SDKSESSION=" + session + "; Path=/");
		JSONObject info = new JSONObject().put("Type", account.type).put("OldPwd", account.password.isEmpty() ? "" : "******")
				.put("NickName", account.nickName).put("IDCard", account.idCard).put("TrueName", account.trueName)
				.put("HandPhone", account.mobile).put("MailAddr", account.email).put("Birthday", account.birthday)
				.put("Province", account.area).put("City", "").put("District", "");
		return ok(new JSONObject().put("UserID", account.id).put("UserName", account.name).put("Sex", account.sex)
				.put("IsBindMobile", !account.mobile.isEmpty()).put("IsOneKeyRegHardInfo", account.oneKey)
				.put("IsOpenMobileLogon", account.mobileLogin).put("IsBindEmail", !account.email.isEmpty())
				.put("HasSecurePwd", !account.securePwd.isEmpty()).put("AccessToken", session)
				.put("LoginToken", token("login:", account)).put("IsNewUser", created).put("UserInfo", info));
	}

	/** The OAuth host: a channel's login token becomes the third-party OAuth info of its account. */
	private JSONObject channelLogin(JSONObject r) throws JSONException {
		String token = r.optString("Token");
		if (token.isEmpty() || token.equals("null")) {
			return status(20124, "登录已过期");
		}
		return ok(new JSONObject().put("UserType", r.optInt("UserType")).put("OpenID", "channel-" + token).put("AccessToken", token));
	}

	private JSONObject issue(String to, int type, JSONObject data) throws JSONException {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(to + "/" + type, code);
		lastCodes.put(to, code);
		System.out.println("[account server stand-in] code " + code + " for " + to + " (type " + type + ")");
		return ok(data);
	}

	private boolean matches(String to, int type, String code) {
		return code.equals(codes.get(to + "/" + type));
	}

	private String token(String kind, Account account) {
		String token = Long.toHexString(random.nextLong());
		tokens.put(kind + token, account.id);
		return token;
	}

	private Account byId(Integer id) {
		for (Account account : accounts) {
			if (id != null && account.id == id) {
				return account;
			}
		}
		return null;
	}

	private Account byMobile(String mobile) {
		for (Account account : accounts) {
			if (!mobile.isEmpty() && account.mobile.equals(mobile)) {
				return account;
			}
		}
		return null;
	}

	private Account byOpenId(String openId) {
		for (Account account : accounts) {
			if (!openId.isEmpty() && account.openId.equals(openId)) {
				return account;
			}
		}
		return null;
	}

	private String generatedName() {
		return "player" + nextId;
	}

	/** A new password, also put into the answer's data. */
	private String generated(JSONObject data) throws JSONException {
		String password = String.format("%08d", random.nextInt(100000000));
		data.put("Password", password);
		return password;
	}

	private static String systemId(JSONObject hardInfo) {
		return hardInfo == null ? "" : hardInfo.optString("SystemID");
	}

	private static String decode(String encoded) {
		try {
			return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return status(0, "成功").put("Data", data);
	}

	private static JSONObject status(int code, String message) {
		try {
			return new JSONObject().put("StatusCode", code).put("Message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
