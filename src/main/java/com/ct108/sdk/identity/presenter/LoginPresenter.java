/*
 * Sends login requests from a login dialog to a new UserLoginHelper on each call and turns each
 * result into dialog actions through onLoginCompleted. There are two kinds of request: the type
 * and channel-token form, and the username and password form, which can also carry a verify code.
 * Only the credential form stores userName and passWord. The completion handler reads that stored
 * userName to count repeated wrong-password failures and to pick a follow-up hint dialog. The
 * fields failNum, lastErrorName and failoverthreeuserset persist across calls, so a presenter
 * instance keeps this state for as long as it lives.
 */
package com.ct108.sdk.identity.presenter;

import android.content.Context;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.View.ILoginDialog;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.ct108.sdk.identity.logic.UserLoginHelper;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;

public class LoginPresenter implements OnLoginCompletedListener {
    private Context context;

    private ILoginDialog iLoginDialog;

    /**
     * Usernames that already reached the failure threshold; a name in here is no longer counted,
     * so the find-password hint appears at most once per username for this presenter.
     */
    private HashSet<String> failoverthreeuserset = new HashSet<String>();

    public LoginPresenter(Context context, ILoginDialog iLoginDialog) {
        this.context = context;
        this.iLoginDialog = iLoginDialog;
    }

    public void login(int type) {
        login(0, null, type);
    }

    public void login(int gameId, String channelToken, int type) {

        // Loading is shown here only when the user identity asks for it, whereas the credential
        // overload always shows it.
        if (IdentityManager.getInstance().getUserIdentity().isShowLoading()) iLoginDialog.showLoginLoading();

        UserLoginHelper loginHelper = new UserLoginHelper(context);
        loginHelper.setLoginCompleted(this);
        loginHelper.login(gameId, channelToken, type);
    }

    public void login(String userName, String passWord) {
        login(0, userName, passWord, null, null, null);
    }

    public void login(int gameId, String userName, String passWord, String channelToken) {
        login(gameId, userName, passWord, null, null, channelToken);
    }

    public void login(String userName, String passWord, String verifyCode, String codeId) {
        login(0, userName, passWord, verifyCode, codeId, null);
    }

    private String userName;// 作为用户名或手机号
    private String passWord;
    private String lastErrorName = "";// 上次登录出错的用户名，为空表示第一次错误。
    /**
     * Counting trace for one name with status 20104: the 1st failure sets failNum to 0 because
     * lastErrorName differs, the 2nd sets 1, the 3rd sets 2, and the 4th sets 3 and shows the
     * find-password hint.
     */
    private int failNum = 0;// 计数，用于判定账号密码错误

    public void login(int gameId, String userName, String passWord, String verifyCode, String codeId, String channelToken) {
        this.userName = userName;
        this.passWord = passWord;

        iLoginDialog.showLoginLoading();

        UserLoginHelper loginHelper = new UserLoginHelper(context);
        loginHelper.setLoginCompleted(this);
        // The helper receives the app info's ext info string as its last argument.
        loginHelper.login(gameId, userName, passWord, verifyCode, codeId, CT108SDKManager.getInstance().getAppInfo()
                .getExtInfo().toString());
    }

    @Override
    public void onLoginCompleted(int error, String errorMessage, HashMap<String, Object> data) {
        iLoginDialog.hideLoginLoading();

        int statusCode = error;
        // A "StatusCode" entry in data overrides the error argument; the cast requires the stored
        // value to be an Integer.
        if (data != null && data.containsKey("StatusCode")) {
            statusCode = (Integer) data.get("StatusCode");
        }

        if (statusCode == 0) {
            // The real-name dialog is requested before close only when the server config asks for
            // a page after logon and the profile's real name is null or empty.
            if (CT108SDKManager.getInstance().getServeConfig().isShowPageAfterLogon()) {
                String realname = ProfileManager.getInstance().getUserProfile().getRealName();
                if (realname == null || realname.equals("")) {
                    iLoginDialog.showRealNameApprove();
                }
            }
            iLoginDialog.close();
        } else {
            // The channel config chooses between a toast followed by closing, and keeping the
            // dialog open with the error and hints.
            if (ChannelConfigHelper.getInstance().getLoginFailedCloseDialog()) {
                iLoginDialog.toast(errorMessage);
                iLoginDialog.close();
            } else {
                iLoginDialog.showLoginAlertDialog();
                // If the alert dialog is not showing, nothing more happens: no error text and no
                // hints.
                if (!iLoginDialog.isShowDialog()) {
                    return;
                }

                if (statusCode == 20124) {
                    errorMessage = "你太久没登录了，请重新登录";
                }

                iLoginDialog.showErrorText(errorMessage);

                // Only wrong credential errors (20104) count, and only for usernames that have not
                // yet hit the threshold.
                if (statusCode == 20104 && !failoverthreeuserset.contains(userName)) {
                    if (lastErrorName.equals(userName)) {
                        failNum++;
                    } else
                        failNum = 0;

                    lastErrorName = userName;

                    if (failNum == 3) {// 密码或者用户名错误
                        failoverthreeuserset.add(userName);
                        iLoginDialog.goFindPassWordHintDialog();
                        // Returning here skips the verify-code and mobile hints that follow.
                        return;
                    }
                }

                // A required verify code takes priority over the register and mobile-login hints.
                if (IdentityManager.getInstance().getUserIdentity().isNeedVerifyCode(userName)) {
                    iLoginDialog.showVerifyCodeLayout();
                } else {
                    // For 20109 outside the Tcy app, the mobile registration hint is offered; for
                    // 20104, the mobile login hint appears only when the username is a phone
                    // number.
                    if (statusCode == 20109 && !ChannelConfigHelper.getInstance().isFromTcyApp()) {
                        iLoginDialog.goMobileRegisterHintDialog();
                    } else if (statusCode == 20104 && StringUtil.isPhoneNumber(userName)) {
                        iLoginDialog.goMobileLoginHintDialog();
                    }
                }
            }

        }

    }

}
