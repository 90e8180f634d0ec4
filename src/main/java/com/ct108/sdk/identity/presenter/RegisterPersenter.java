/*
 * Connects a registration dialog to the Register logic through three entry points. One-key sign-up
 * goes through IdentityManager. Username and password go through chooseRegister. A phone number
 * and SMS code go through handlerMobileReg. The last two report back to this presenter's
 * RegisterCompleted callbacks. On success the presenter shows a toast, starts an automatic login
 * with the same credentials and then closes the dialog through onDestroy. The login listener then
 * opens either the real-name or the nickname dialog, depending on server config.
 */
package com.ct108.sdk.identity.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.View.IRegisterDialog;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.ct108.sdk.identity.listener.RegisterCompleted;
import com.ct108.sdk.identity.logic.Register;
import com.ct108.sdk.identity.logic.UserLoginHelper;
import com.ct108.sdk.identity.ui.Ct108Toast;

import java.util.HashMap;

public class RegisterPersenter implements RegisterCompleted {
    private Context context;
    private IRegisterDialog iRegisterDialog;

    public RegisterPersenter(Context context, IRegisterDialog iRegisterDialog) {
        this.context = context;
        this.iRegisterDialog = iRegisterDialog;
    }

    public void register() {
        // One-key sign-up is passed a null listener, so its result does not come through this
        // presenter's callbacks.
        IdentityManager.getInstance().signUpByOneKey(null);
    }

    public void register(final String userName, String passWord) {
        Register register = new Register(context, userName, passWord);
        register.setRegisterCompleted(this);
        register.chooseRegister();
    }

    public void register(String PhoneNum, String passWord, String verifyCode) {
        Register register = new Register(context, PhoneNum, passWord);
        // handlerMobileReg takes this presenter directly as its callback, instead of through
        // setRegisterCompleted.
        register.handlerMobileReg(verifyCode, this);
    }

    @Override
    public void onRegisterSucceed(String username, String password) {
        iRegisterDialog.hideLoading();
        Ct108Toast.makeText(context, "恭喜你，注册成功", Toast.LENGTH_LONG).show();
        // The automatic login is started before onDestroy closes the register dialog.
        onLogin(username, password);
        onDestroy();
    }

    @Override
    public void onRegisterFailed(int error, String errorMessage) {
        iRegisterDialog.hideLoading();
        // A null or empty message is replaced with the text for "unknown error", so the error view
        // never shows blank text.
        if (errorMessage == null || TextUtils.isEmpty(errorMessage)) {
            errorMessage = "未知错误";
        }
        iRegisterDialog.setTextError(errorMessage);
    }

    @Override
    public void onDestroy() {
        iRegisterDialog.close();
    }

    /**
     * 注册成功后自动登录
     * 
     * @param username
     * @param password
     */
    private void onLogin(String username, String password) {
        UserLoginHelper loginMethod = new UserLoginHelper(context);
        loginMethod.setLoginCompleted(new OnLoginCompletedListener() {

            @Override
            public void onLoginCompleted(int error, String errorMessage, HashMap<String, Object> data) {
                // A failed automatic login only shows a toast; a successful one shows the
                // real-name dialog when the server config wants a page after logon, and the
                // nickname dialog otherwise.
                if (error != 0) {
                    Ct108Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                } else if (iRegisterDialog !=null) {
                    boolean isShowPageAfterLogon = CT108SDKManager.getInstance().getServeConfig()
                            .isShowPageAfterLogon();

                    if (isShowPageAfterLogon) {
                        iRegisterDialog.showRealNameDialog();
                    } else {
                        iRegisterDialog.showNickNameDialog();
                    }

                }
            }

        });
        loginMethod.login(username, password);
    }
}
