/*
 * Exercises each group of IdentityManager requests against the test account server driven by the
 * static SdkTestSupport helpers. After each call, answer is given the expected path and returns
 * the broadcast Intent. succeeded, request and response then read the success flag, the JSON that
 * was sent and the JSON that came back. signedUp registers a fresh name, signedIn also logs it in
 * and returns the server's account object, and smsCodeSentTo requests a code and reads it back
 * from the server. Tests often change that account object directly to set up the next case.
 */
package com.ct108.sdk;

import static com.ct108.sdk.SdkTestSupport.answer;
import static com.ct108.sdk.SdkTestSupport.request;
import static com.ct108.sdk.SdkTestSupport.response;
import static com.ct108.sdk.SdkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ct108.sdk.core.RequestManager;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.profile.UserProfile;
import com.ct108.stubs.AccountServerStandIn.Account;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every public request of IdentityManager against the stand-in account server, grouped by what it
 * does.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
	/**
	 * A counter shared by all tests. It is appended to names and mixed into mobiles, so two calls
	 * within the same nanoTime value still differ.
	 */
	private static int serial;
	private final IdentityManager identity = IdentityManager.getInstance();
	/**
	 * Fetched when the test instance is made. The assertions that follow a login read the sign-in
	 * results through this profile.
	 */
	private final UserProfile profile = ProfileManager.getInstance().getUserProfile();

	@Before
	public void start() throws Exception {
		SdkTestSupport.startSdk();
	}

	private static String newName() {
		// Built from "tester", up to five digits of nanoTime and the counter. For example, a
		// nanoTime ending in 04217 with serial 3 gives tester42173, because the leading zero is
		// dropped.
		return "tester" + System.nanoTime() % 100000 + serial++;
	}

	private static String newMobile() {
		// Always eleven digits: "139" followed by the microsecond count plus the counter, reduced
		// modulo 10^8 and zero-padded to eight digits. For example, a sum of 5 gives 13900000005.
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + serial++) % 100000000);
	}

	private static boolean succeeded(Intent intent) {
		// A missing extra counts as failure.
		return intent.getBooleanExtra(CT108SDKManager.SDK_SUCCESS_NOTIFICATION_KEY, false);
	}

	private static void assertFailure(int statusCode, Intent intent) throws Exception {
		// A failure must still carry a response whose StatusCode matches and whose Message is not
		// empty.
		assertFalse(succeeded(intent));
		assertEquals(statusCode, response(intent).getInt("StatusCode"));
		assertFalse(response(intent).getString("Message").isEmpty());
	}

	private String signedUp(String password) throws Exception {
		String name = newName();
		identity.signUpByUserName(name, password, null);
		// Asserting success here stops the later steps from running against an account that was
		// never created.
		assertTrue(succeeded(answer("Register/Register")));
		return name;
	}

	private Account signedIn(String password) throws Exception {
		String name = signedUp(password);
		identity.signIn(0, name, password, null, null);
		assertTrue(succeeded(answer("login/authorizeandcurrentuser")));
		return server.account(name);
	}

	private String smsCodeSentTo(String mobile, int type) throws Exception {
		// The code is read back from the server with lastCode for the same mobile, so callers can
		// pass it straight to the request it verifies.
		identity.sendSmsCode(profile.getUserId() + "", type, mobile, true);
		assertTrue(succeeded(answer("User/SendSmsCode")));
		return server.lastCode(mobile);
	}

	@Test
	public void signUpByNameByPhoneAndByOneKey() throws Exception {
		String name = newName();
		identity.signUpByUserName(name, "pass1234", "Nick");
		Intent intent = answer("Register/Register");
		assertTrue(succeeded(intent));
		assertEquals("pass1234", server.account(name).password);
		assertEquals("Nick", server.account(name).nickName);
		assertEquals(6, request(intent).getInt("OSName"));
		assertTrue(request(intent).getJSONObject("MobileHardInfo").has("SystemID"));

		// Registering the same name again must fail with 20101, whatever password is given.
		identity.signUpByUserName(name, "other", null);
		assertFailure(20101, answer("Register/Register"));

		String mobile = newMobile();
		identity.registerSendSmsCode(mobile);
		assertTrue(succeeded(answer("Register/SendSmsCode")));
		// The code sent by registerSendSmsCode is read back from the server, so the phone
		// registration uses it.
		identity.signUpByPhone(mobile, "phone123", null, server.lastCode(mobile));
		// Phone registration returns a user name in Data, and that name is then used to find the
		// account and check its mobile.
		String byPhone = response(answer("Register/Register")).getJSONObject("Data").getString("UserName");
		assertEquals(mobile, server.account(byPhone).mobile);
		// Asking again for a registration code for a mobile that now has an account fails with
		// 30109.
		identity.registerSendSmsCode(mobile);
		assertFailure(30109, answer("Register/SendSmsCode"));

		// One-key registration passes no name or password. The reply supplies both, and the stored
		// password must match the one returned.
		identity.signUpByOneKey(null);
		JSONObject oneKey = response(answer("Register/Register")).getJSONObject("Data");
		assertTrue(server.account(oneKey.getString("UserName")).oneKey);
		assertEquals(oneKey.getString("Password"), server.account(oneKey.getString("UserName")).password);
	}

	@Test
	public void signInFillsTheProfileAndIdentityOrFailsWithTheServersStatus() throws Exception {
		String name = signedUp("secret1");
		// A wrong password and an unknown name must fail with different statuses: 20104 and 20109.
		identity.signIn(0, name, "wrong", null, null);
		assertFailure(20104, answer("login/authorizeandcurrentuser"));
		identity.signIn(0, "nobody" + name, "secret1", null, null);
		assertFailure(20109, answer("login/authorizeandcurrentuser"));

		identity.signIn(0, name, "secret1", null, null);
		Intent intent = answer("login/authorizeandcurrentuser");
		assertTrue(succeeded(intent));
		// The Password field that is sent must not be the plain text that was typed.
		assertFalse(request(intent).getString("Password").equals("secret1"));
		assertTrue(identity.hasSignedIn());
		assertEquals(server.account(name).id, profile.getUserId());
		assertEquals(name, profile.getUsername());
		// This account has an old password, unlike the third-party login later, where
		// isOldPasswordNull is true.
		assertFalse(profile.isOldPasswordNull());
		assertFalse(identity.getUserIdentity().isMobilePhoneBound());

		// ReCheck checks the password again for the signed-in name. A wrong password fails with
		// the same 20104 as a wrong sign-in.
		identity.signInRecheck(name, "secret1");
		assertTrue(succeeded(answer("Login/ReCheck")));
		identity.signInRecheck(name, "wrong");
		assertFailure(20104, answer("Login/ReCheck"));
	}

	@Test
	public void aNetworkFailureIsBroadcastWithoutAResponse() throws Exception {
		// configure(false) makes requests fail without any server response. The finally block
		// turns requests back on so the other tests are not affected.
		RequestManager.getInstance().configure(false);
		try {
			identity.checkUserNameExists("anyone");
			Intent intent = answer("Register/CheckUserNameExist");
			assertFalse(succeeded(intent));
			// Having no response extra at all is what sets this failure apart from one the server
			// reports.
			assertNull(intent.getStringExtra(CT108SDKManager.SDK_RESPONSE_NOTIFICATION_KEY));
			assertEquals("anyone", request(intent).getString("UserName"));
		} finally {
			RequestManager.getInstance().configure(true);
		}
	}

	@Test
	public void smsLoginAndEmailCodes() throws Exception {
		Account account = signedIn("secret2");
		String mobile = newMobile();
		identity.sendLoginOrRegisterSmsCode(mobile);
		Intent intent = answer("User/SendLoginOrRegisterSmsCode");
		// Before mobile login is opened for this number, the server reports it as closed.
		assertFalse(response(intent).getJSONObject("Data").getBoolean("IsOpenMobileLogin"));

		// Opening mobile login uses a code of type 16 sent to the number. This also binds the
		// number to the account, as the binding test checks.
		identity.openMobileLogin(mobile, smsCodeSentTo(mobile, 16));
		assertTrue(succeeded(answer("User/OpenMobileLogon")));
		identity.IsOpenMobileLoginByMobile(mobile);
		assertTrue(response(answer("User/IsOpenMobileLoginByMobile")).getJSONObject("Data").getBoolean("IsOpen"));

		identity.sendLoginOrRegisterSmsCode(mobile);
		assertTrue(response(answer("User/SendLoginOrRegisterSmsCode")).getJSONObject("Data").getBoolean("IsOpenMobileLogin"));
		// Picks a code that differs from the one last sent: 000000, or 111111 if 000000 was the
		// real code. Signing in with it must fail with 30110.
		identity.signIn(0, mobile, null, "000000".equals(server.lastCode(mobile)) ? "111111" : "000000", null);
		assertFailure(30110, answer("login/authorizeandcurrentuser"));
		// Signing in by mobile and SMS code with no password must reach the same account id.
		identity.signIn(0, mobile, null, server.lastCode(mobile), null);
		assertTrue(succeeded(answer("login/authorizeandcurrentuser")));
		assertEquals(account.id, profile.getUserId());
		assertTrue(identity.getUserIdentity().isMobilePhoneSignInEnabled());

		// With no email on the account the code request fails with 20110. Setting the field
		// directly on the server account makes the next request succeed.
		identity.sendEmailVerifyCode();
		assertFailure(20110, answer("User/SendEmailCode"));
		account.email = account.name + "@mail.example";
		identity.sendEmailVerifyCode();
		assertTrue(succeeded(answer("User/SendEmailCode")));
		assertNotNull(server.lastCode(account.email));
	}

	@Test
	public void passwordChangesByEachVerification() throws Exception {
		Account account = signedIn("old1");
		identity.updatePasswordByUserInfo("new1", "wrong");
		assertFailure(20104, answer("User/UpdatePassword"));
		identity.updatePasswordByUserInfo("new1", "old1");
		assertTrue(succeeded(answer("User/UpdatePassword")));
		assertEquals("new1", account.password);

		// Setting securePwd on the server account enables the secure-password route without any
		// request.
		account.securePwd = "safe";
		identity.updatePasswordBySecurePwd("new2", "safe");
		assertTrue(succeeded(answer("User/UpdatePassword")));
		assertEquals("new2", account.password);

		account.email = account.name + "@mail.example";
		identity.sendEmailVerifyCode();
		answer("User/SendEmailCode");
		// The email code is read back from the server under the account's address and used as the
		// verification.
		identity.updatePasswordByEmail("new3", server.lastCode(account.email));
		assertTrue(succeeded(answer("User/UpdatePassword")));
		assertEquals("new3", account.password);

		// Without any verification the server refuses with 20104.
		identity.updatePasswordWithoutVerify("new4");
		assertFailure(20104, answer("User/UpdatePassword"));

		// This route takes the name and the account id as a string and needs no old password.
		identity.updatePasswordByHardInfo(account.name, "new5", account.id + "");
		assertTrue(succeeded(answer("User/UpdatePasswordByMobileClient")));
		assertEquals("new5", account.password);

		String mobile = newMobile();
		identity.openMobileLogin(mobile, smsCodeSentTo(mobile, 16));
		answer("User/OpenMobileLogon");
		// Two codes are needed: type 16 to open mobile login and bind the number, then type 13 for
		// the password change through that number.
		identity.updatePasswordByMobile("new6", mobile, account.id + "", smsCodeSentTo(mobile, 13));
		assertTrue(succeeded(answer("User/UpdatePasswordByBindMobile")));
		assertEquals("new6", account.password);

		String newName = newName();
		identity.updateUsernameAndPassword(newName, "new7");
		assertTrue(succeeded(answer("User/UpdateUserNameAndPassword")));
		assertEquals(newName, account.name);
		assertEquals("new7", account.password);
	}

	@Test
	public void mobileBindingVerifyModifyAndUnbind() throws Exception {
		Account account = signedIn("secret3");
		String first = newMobile();
		identity.openMobileLogin(first, smsCodeSentTo(first, 16));
		answer("User/OpenMobileLogon");
		assertEquals(first, account.mobile);

		// Verifying the bound mobile with a type-4 code must return a non-empty SmsToken.
		identity.VerifyHadBindMobile(smsCodeSentTo(first, 4));
		String smsToken = response(answer("User/VerifyHadBindMobile")).getJSONObject("Data").getString("SmsToken");
		assertFalse(smsToken.isEmpty());

		String second = newMobile();
		// Moving mobile login to a second number this way fails with 30111, and the account keeps
		// the first mobile.
		identity.modifyMobileLogin(second, smsCodeSentTo(second, 16));
		assertFailure(30111, answer("User/UpdateMobileLogon"));
		assertEquals(first, account.mobile);

		identity.signIn(0, account.name, "secret3", null, null);
		answer("login/authorizeandcurrentuser");
		// Unbinding with a type-4 code clears the mobile to an empty string and turns mobile login
		// off.
		identity.unBindMobile(smsCodeSentTo(first, 4));
		assertTrue(succeeded(answer("User/UnBindMobile")));
		assertEquals("", account.mobile);
		assertFalse(account.mobileLogin);
	}

	@Test
	public void realNameGoesToTheSignedInAccount() throws Exception {
		Account account = signedIn("secret4");
		identity.addIDCardTrueName("张三", "110100198906020030");
		assertTrue(succeeded(answer("Account/AddIDCardTrueName")));
		assertEquals("张三", account.trueName);
		assertEquals("110100198906020030", account.idCard);
	}

	@Test
	public void thirdPartyAccounts() throws Exception {
		// The OpenID from the token reply gets the counter appended, so this third-party login
		// does not reuse an OpenID from earlier in the run.
		identity.doGetAccessToken(2, "abc");
		JSONObject token = response(answer("login/GetThirdAccessToken")).getJSONObject("Data");
		Map<String, Object> oauth = new HashMap<String, Object>();
		oauth.put("UserType", 2);
		oauth.put("OpenID", token.getString("OpenID") + serial++);
		identity.loginThirdUser(oauth);
		assertTrue(succeeded(answer("login/authorizeandcurrentuser")));
		assertEquals(64, profile.getUserType());
		// A third-party account has no password of its own, so isOldPasswordNull is true here.
		assertTrue(profile.isOldPasswordNull());
		Account third = server.account(profile.getUsername());
		assertEquals(oauth.get("OpenID"), third.openId);

		identity.getThirdUserInfo("partner", 2);
		assertEquals(third.openId, response(answer("User/GetThirdUserInfo")).getJSONObject("Data").getString("OpenID"));
		identity.queryThirdAccountBindInfo("partner", 2);
		assertTrue(response(answer("user/QueryThirdAccountBindInfo")).getJSONObject("Data").getJSONArray("ThirdList")
				.getJSONObject(0).getBoolean("IsBind"));
		// The batch form takes one JSONObject per partner and user type, here with UserType given
		// as a string.
		identity.queryThirdAccountBindInfos(Collections.singletonList(new JSONObject().put("PartnerAppID", "p").put("UserType", "2")));
		assertTrue(succeeded(answer("user/QueryThirdAccountBindInfo")));

		// A second, name-and-password account tries to bind the OpenID already taken by the
		// third-party account and gets 20113. A new OpenID then binds and is stored on it.
		Account account = signedIn("secret5");
		identity.bindThirdAccountInfo(oauth);
		assertFailure(20113, answer("user/AddThirdAccount"));
		oauth.put("OpenID", "other" + account.name);
		identity.bindThirdAccountInfo(oauth);
		assertTrue(succeeded(answer("user/AddThirdAccount")));
		assertEquals("other" + account.name, account.openId);

		// Plugin login passes the token and user type in the path's query. The returned OpenID is
		// the token with a channel- prefix, and an empty token fails with 20124.
		identity.signIn("Login/Plugin?Token=tok" + account.name + "&UserType=3");
		JSONObject channel = response(answer("Login/Plugin")).getJSONObject("Data");
		assertEquals("channel-tok" + account.name, channel.getString("OpenID"));
		identity.signIn("Login/Plugin?Token=");
		assertFailure(20124, answer("Login/Plugin"));
	}

	@Test
	public void nicknameChangesOnceWhenTheServerSaysSo() throws Exception {
		Account account = signedIn("secret6");
		// The server allows one nickname change: the first update succeeds and the second fails
		// with 40101.
		identity.nickNameCanUpdate();
		assertTrue(response(answer("NickName/IsCanUpdate")).getJSONObject("Data").getBoolean("IsCanUpdate"));
		identity.nickNameUpdate("新昵称");
		assertTrue(succeeded(answer("NickName/Update")));
		assertEquals("新昵称", account.nickName);
		identity.nickNameUpdate("again");
		assertFailure(40101, answer("NickName/Update"));
	}

	@Test
	public void lookUpsAndProfileUpdates() throws Exception {
		Account account = signedIn("secret7");
		identity.checkUserNameExists(account.name);
		assertTrue(response(answer("Register/CheckUserNameExist")).getJSONObject("Data").getBoolean("IsExist"));
		// a GET with a value that needs encoding, and one with no user data at all
		RequestManager requests = RequestManager.getInstance();
		requests.sendManagedRequest(requests.tokenGetRequest(requests.getSdkBaseUrl(), "Register/CheckUserNameExist",
				Collections.<String, Object>singletonMap("UserName", account.name + " 2"), identity));
		assertFalse(response(answer("Register/CheckUserNameExist")).getJSONObject("Data").getBoolean("IsExist"));
		requests.sendManagedRequest(requests.tokenGetRequest(requests.getSdkBaseUrl(), "Configure/Get", null, identity));
		assertTrue(succeeded(answer("Configure/Get")));
		identity.checkMobileExists(newMobile());
		assertFalse(response(answer("Register/CheckMobileExist")).getJSONObject("Data").getBoolean("IsExist"));
		identity.checkUserinfoByUsername(account.name);
		assertTrue(response(answer("User/CheckUser2")).getJSONObject("Data").getBoolean("IsHardInfoMatch"));
		identity.getUserinfoByUsername(account.name);
		assertFalse(response(answer("User/IsBindMobile")).getJSONObject("Data").getBoolean("IsBindMobile"));
		identity.getUserRandomKey();
		assertTrue(succeeded(answer("User/GetUserRandomKey")));
		identity.loginByQRCode(account.id, "qr");
		assertTrue(succeeded(answer("login/GetLoginTokenByQRCode")));

		// The image code is stored by the server under "image:" plus the CodeID. A wrong code
		// fails the sign-in with 20125, and the stored code lets the same sign-in succeed.
		identity.getVerifyImage();
		String codeId = response(answer("user/VaildCode")).getJSONObject("Data").getString("CodeID");
		identity.signIn(0, account.name, "secret7", "wrong", codeId);
		assertFailure(20125, answer("login/authorizeandcurrentuser"));
		identity.signIn(0, account.name, "secret7", server.lastCode("image:" + codeId), codeId);
		assertTrue(succeeded(answer("login/authorizeandcurrentuser")));

		// These answers are not checked one by one. The account fields are compared together after
		// the rename.
		identity.modifySex(1);
		answer("User/UpdateSex");
		identity.updateBirthday("2000-01-02");
		answer("User/UpdateBirthday");
		identity.updateArea("江苏");
		answer("User/UpdateArea");
		String newName = newName();
		identity.modifyUserName(newName);
		assertTrue(succeeded(answer("User/UpdateUserName")));
		assertEquals(1, account.sex);
		assertEquals("2000-01-02", account.birthday);
		assertEquals("江苏", account.area);
		assertEquals(newName, account.name);
	}
}
