/*
 * Routes user-account actions such as login, password change, phone binding and account completion
 * to dialogs opened by string key through DialogHelper.showUserDialog. Each choice is made from
 * state read on the IdentityManager and ProfileManager singletons. AutoLogin is the main entry: an
 * identity that is already logged in goes through reconnectionLogin. That path reports success to
 * TcyListenerWrapper at once, then rechecks the last stored credentials in onLogin. The recheck's
 * result is stored as the background-login-failed flag, which a later AutoLogin reads to show the
 * switch-account dialog instead.
 */
package com.ct108.sdk.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.identity.Ct108UserUtils;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.center.DialogHelper;
import com.ct108.sdk.identity.listener.MCallBack;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.ct108.sdk.identity.logic.UserLoginHelper;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.util.StringUtil;
import com.uc108.mobile.ctdatacenter.data.AppDataCenter;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类说明：CT108SDK登录、核心类
 */
public class Ct108UserSdk {

    /**
     * Both init overloads have empty bodies, so calling either has no effect.
     */
    @Deprecated
    public static void init(final ActionCallback initCallback) {
    }

    @Deprecated
    public static void init() {
    }

    /**
     * 自动登入
     *
     * @deprecated
     */
    @Deprecated
    public static void AutoLogin(int gameID, Map<String, Object> statExtInfo) {
        // gameID and statExtInfo are ignored here; the no-argument AutoLogin reads its extra info
        // from the app info held by CT108SDKManager instead.
        AutoLogin();
    }

    /**
     * 自动登入
     *
     * @deprecated
     */
    @Deprecated
    public static void AutoLogin(int gameID, JSONObject statExtInfo) {
        // Parameters are ignored, as in the Map overload.
        AutoLogin();
    }

    public static void AutoLogin() {
        // A logged-in identity skips every dialog and goes through reconnectionLogin.
        if (IdentityManager.getInstance().getUserIdentity().isLogined()) {
            reconnectionLogin();
        } else {
            Map<String, Object> statExtInfo = CT108SDKManager.getInstance().getAppInfo().getExtInfo();
            // The SilentLoginDialog entry in the app's extra info picks between a dialog and a
            // dialog-free silent login. Boolean.parseBoolean accepts only "true" in any case, so a
            // value such as "yes" or "1" falls to the silent branch.
            if (statExtInfo != null && statExtInfo.containsKey("SilentLoginDialog")) {
                if (Boolean.parseBoolean(statExtInfo.get("SilentLoginDialog").toString())) {
                    DialogHelper.showUserDialog("DIALOG_USER_AUTOLOGIN");
                } else {
                    // Loading is turned off before the silent login starts. It uses the
                    // application context and the game ID from app info.
                    IdentityManager.getInstance().getUserIdentity().setShowLoading(false);
                    UserLoginHelper userLoginHelper = new UserLoginHelper(CT108SDKManager.getInstance().getApplicationContext());
                    userLoginHelper.silentLogin(CT108SDKManager.getInstance().getAppInfo().getGameId());
                }
            } else {
                // Without the SilentLoginDialog entry, loading is shown and the outcome of the
                // last login picks the dialog: auto-login after a success, switch-account
                // otherwise.
                IdentityManager.getInstance().getUserIdentity().setShowLoading(true);
                if (IdentityManager.getInstance().getUserIdentity().isLastLoginSucceed()) {
                    DialogHelper.showUserDialog("DIALOG_USER_AUTOLOGIN");
                } else {
                    DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
                }
            }
        }
    }

    public static void silentLogin(int gameID, JSONObject statExtInfo){
        // Game ID and extra info are stored in AppDataCenter before the login starts, unlike
        // AutoLogin's silent branch, and the top context is used instead of the application
        // context.
        AppDataCenter.getInstance().setGameID(gameID);
        AppDataCenter.getInstance().setExtInfo(statExtInfo);
        UserLoginHelper userLoginHelper = new UserLoginHelper(CT108SDKManager.getInstance().getTopContext());
        userLoginHelper.silentLogin(gameID);
    }
    /**
     * 显示登录对话框
     *
     * @deprecated
     */
    @Deprecated
    public static void ShowLoginDialog(int gameID, Map<String, Object> statExtInfo) {
        // Parameters are ignored; both overloads open the switch-account dialog.
        ShowLoginDialog();
    }

    /**
     * 显示登录对话框
     *
     * @deprecated
     */
    @Deprecated
    public static void ShowLoginDialog(int gameID, JSONObject statExtInfo) {
        ShowLoginDialog();
    }

    public static void ShowLoginDialog() {
        DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
    }

    /**
     * 使用userInfo直接登录
     *
     * @param uname    - 用户名
     * @param password - 密码
     */
    public static void LoginByUserinfo(String uname, String password) {

        // The identity is flagged as not a Tcy account before the credentials are handed to
        // DialogHelper.
        IdentityManager.getInstance().getUserIdentity().setTcyAccount(false);

        DialogHelper.LoginByUserinfo(uname, password);
    }

    /**
     * 显示修改密码的对话框
     */
    public static void ShowModifyPasswordDialog() {
        // Checks run in a fixed order: a bound phone wins, then a bound email or secure password,
        // then one-key registration, then the user-type-64 case. For example, an account with no
        // phone but a bound email gets the email-or-secure-password dialog even if it was
        // registered by one key.
        if (IdentityManager.getInstance().getUserIdentity().isMobilePhoneBound()) {
            DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYPHONE");
        } else {
            if (IdentityManager.getInstance().getUserIdentity().isEmailBound() || IdentityManager.getInstance().getUserIdentity().isHasSecuredPassword()) {
                DialogHelper.showUserDialog("DIALOG_FIND_PASSWORD_BY_EMAILORSECUREPWD");// 验证邮箱或安全密码
            } else {
                if (IdentityManager.getInstance().getUserIdentity().isRegisteredByOneKey()) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // The profile's user ID is passed to the hardware-info dialog as the "UserID"
                    // parameter.
                    params.put("UserID", ProfileManager.getInstance().getUserProfile().getUserId());
                    DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYHARDINFO", params);// 显示硬件绑定密码
                } else if (ProfileManager.getInstance().getUserProfile().getUserType() == 64
                        && ProfileManager.getInstance().getUserProfile().isOldPasswordNull()
                        && !IdentityManager.getInstance().getUserIdentity().isPasswordIsModified()){
                    DialogHelper.showUserDialog("DIALOG_WITHOUT_VERIFY"); // 直接进入不验证密码
                } else {
                    DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYPASSWORD"); // 输入老密码
                }
            }
        }
    }

    public static void ShowModifySexDialog() {
        DialogHelper.showUserDialog("DIALOG_USER_MODIFYSEX");
    }

    /**
     * 展示开通手机登录的对话框
     */
    public static void ShowOpenMobileLoginDialog() {
        DialogHelper.showUserDialog("OPEN_MOBILE_LOGIN");
    }

    public static void ShowBindUnbindPhoneDialog() {
        // A bound phone picks between two dialogs by whether phone sign-in is enabled; an unbound
        // phone opens the same dialog as ShowOpenMobileLoginDialog.
        if (IdentityManager.getInstance().getUserIdentity().isMobilePhoneBound()) {
            if (IdentityManager.getInstance().getUserIdentity().isMobilePhoneSignInEnabled()) {
                DialogHelper.showUserDialog("DIALOG_USER_MOBILEBINDED");
            } else {
                DialogHelper.showUserDialog("DIALOG_USER_MOBILEBINDED_AND_UNOPEN");
            }
        } else {
            DialogHelper.showUserDialog("OPEN_MOBILE_LOGIN");
        }
    }

    /**
     * 显示解绑手机对话框
     */
    public static void ShowUnbindPhoneDialog() {
        DialogHelper.showUserDialog("DIALOG_USER_MOBILEUNBIND");
    }

    /**
     * 修改手机弹出框
     */
    public static void ShowModifyMobileLoginDialog() {
        DialogHelper.showUserDialog("MODIFY_MOBILE_LOGIN");
    }

    /**
     * 是否完善账户信息
     */
    public static boolean isAccountInfoCompleted() {
        // Not being logged in, or any user type other than 64, counts as complete; only type-64
        // accounts are actually checked.
        if (IdentityManager.getInstance().getUserIdentity().isLogined()) {
            if (ProfileManager.getInstance().getUserProfile().getUserType() == 64) {
                // A type-64 account whose username can still be modified is incomplete, whatever
                // its password or bindings.
                if (StringUtil.isNameCanBeModify(ProfileManager.getInstance().getUserProfile().getUsername())) {
                    return false;
                } else {
                    // True when a password counts as set, meaning the old password is not null or
                    // it has been modified. Any one of a set password, a bound phone or a secure
                    // password is enough to report the account as complete.
                    boolean isSetPwd = (ProfileManager.getInstance().getUserProfile().isOldPasswordNull() && !IdentityManager.getInstance().getUserIdentity().isPasswordIsModified()) ? false : true;
                    boolean isBindPhone = (IdentityManager.getInstance().getUserIdentity().isMobilePhoneBound()) ? true : false;
                    boolean isBindSecurePwd = (IdentityManager.getInstance().getUserIdentity().isHasSecuredPassword()) ? true : false;
                    // Example: old password null and never modified, no phone, no secure password
                    // gives false, false, false, so the account is reported incomplete.
                    if (isSetPwd || isBindPhone || isBindSecurePwd) {
                        return true;
                    }
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public static void completeAccountInfo() {
        // Since isAccountInfoCompleted returns true when not logged in, a logged-out call shows
        // nothing.
        if (!isAccountInfoCompleted()) {
            DialogHelper.showUserDialog("DIALOG_COMPLETE_ACCOUNT_INFO");
        }
    }

    /**
     * 展示验证已绑定手机的对话框
     */
    public static void ShowVerifyHadBindDialog() {
        // With no bound phone this method does nothing.
        if (IdentityManager.getInstance().getUserIdentity().isMobilePhoneBound()) {
            DialogHelper.showUserDialog("VERIFY_HADBIND_MOBILE");
        }
    }

    public static void ShowUserCenter() {
        DialogHelper.showUserDialog("DIALOG_USER_CENTER");
    }

    public static void ShowModifyNameDialog() {
        DialogHelper.showUserDialog("DIALOG_USER_MODIFYNAME");
    }

    /**
     * 显示修改昵称对话框
     */
    public static void ShowModifyNickNameDialog() {
        DialogHelper.showUserDialog("DIALOG_USER_MODIFY_NICKNAME");
    }

    public static void ShowRealNameDialog() {
        DialogHelper.showUserDialog("DIALOG_USER_REAL_NAME");
    }

    public static void ShowBindMobileInfoDialog() {
        DialogHelper.showUserDialog("DIALOG_BIND_HARDINFO");
    }

    private static void reconnectionLogin() {
        // 后台登录未失败，先通知发起方登录成功，再重新校验登录
        // 登录失败了，显示切换用户界面
        if (IdentityManager.getInstance().getUserIdentity().isBackgroundLoginFailed()) {
            ShowLoginDialog();
        } else {
            // The caller hears of success before the recheck finishes. A failed recheck does not
            // undo this notice; it only changes what the next AutoLogin does.
            TcyListenerWrapper.getInstance().onCallback(1, "登录成功", null);
            // NeedCallBack stays false while the recheck runs and is set back to true in the
            // callback whatever the result.
            IdentityManager.getInstance().getUserIdentity().setNeedCallBack(false);
            onLogin(CT108SDKManager.getInstance().getTopContext(), new MCallBack() {
                @Override
                public void onCompleted(int resultCode, String resultDesc,
                                        HashMap<String, Object> data) {
                    // Any non-zero result marks the background login as failed, so the next
                    // AutoLogin opens the switch-account dialog instead of reporting success.
                    if (resultCode != 0) {
                        IdentityManager.getInstance().getUserIdentity().setBackgroundLoginFailed(true);
                    } else {
                        IdentityManager.getInstance().getUserIdentity().setBackgroundLoginFailed(false);
                    }
                    IdentityManager.getInstance().getUserIdentity().setNeedCallBack(true);
                }
            });
        }
    }

    //进行登录操作
    private static void onLogin(Context context, final MCallBack callBack) {
        // With no stored user, or a stored user with an empty name, the callback gets -1 and no
        // login request is made.
        UserInfo user = Ct108UserUtils.getLastUserInfo();
        if (user == null) {
            if (callBack != null) {
                callBack.onCompleted(-1, "未找到用户信息", null);
            }
            return;
        }

        String name = user.getName();
        if (name == null || TextUtils.isEmpty(name)) {
            if (callBack != null) {
                callBack.onCompleted(-1, "未找到用户信息", null);
            }
            return;
        }

        String pwd = user.getPassword();// 密码
        UserLoginHelper loginHelper = new UserLoginHelper(context);
        loginHelper.setLoginCompleted(new OnLoginCompletedListener() {
            @Override
            public void onLoginCompleted(int resultCode, String resultDesc,
                                         HashMap<String, Object> data) {

                if (callBack != null) {
                    // Only the result code is passed on; the description and data from the login
                    // helper are dropped.
                    callBack.onCompleted(resultCode, "", null);
                }
            }
        });
        loginHelper.loginRecheck(name, pwd);
    }

    /**
     * 获取用户ID
     *
     * @deprecated
     */
    @Deprecated
    public static String GetUserId() {
        // Concatenating with an empty string turns the user ID into a String.
        return ProfileManager.getInstance().getUserProfile().getUserId() + "";
    }

    /**
     * 获取用户名
     *
     * @deprecated
     */
    @Deprecated
    public static String GetUserName() {
        return ProfileManager.getInstance().getUserProfile().getUsername();
    }

    /**
     * 是否已经登录
     *
     * @deprecated
     */
    @Deprecated
    public static boolean GetIsLogined() {
        return IdentityManager.getInstance().getUserIdentity().isLogined();
    }

}
