/*
 * Runs a phone-number login dialog that uses SMS verification codes. The user enters a number and
 * requests a code through SmsCodeSender; a Countdown listener updates the request label while the
 * wait runs. A successful send sets isGotVerifyCode and may set isOpenMobileLogin from the reply.
 * On commit the input is checked; then the dialog either logs in with phone and code or, when
 * mobile login is not open for the number, offers a hint dialog to register. A successful
 * registration logs in with the returned password and sets hasRegister, so that the modify-name
 * dialog follows a successful login. A static flag blocks a second visible dialog across instances
 * until the current one is dismissed.
 */
package com.ct108.sdk.identity.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.identity.center.DialogHelper;
import com.ct108.sdk.identity.listener.Ct108TextChangedListener;
import com.ct108.sdk.identity.listener.OnAndroidBackKeyClickedListener;
import com.ct108.sdk.identity.listener.OnCountdownListener;
import com.ct108.sdk.identity.listener.OnHintDialogListener;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.ct108.sdk.identity.listener.OnSendSmsLoginListener;
import com.ct108.sdk.identity.listener.OnUserDownListListener;
import com.ct108.sdk.identity.listener.RegisterCompleted;
import com.ct108.sdk.identity.logic.Register;
import com.ct108.sdk.identity.logic.SmsCodeSender;
import com.ct108.sdk.identity.logic.UserLoginHelper;
import com.ct108.sdk.identity.tools.Countdown;
import com.ct108.sdk.identity.tools.InjectHandlerEvent;
import com.ct108.sdk.identity.tools.UserDownList;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.util.StringUtil;

import java.util.HashMap;

/**
 * 手机用户登录对话框
 */
public class MobileLoginDialog extends BaseDialog implements View.OnClickListener, OnSendSmsLoginListener,
        View.OnFocusChangeListener, OnLoginCompletedListener, RegisterCompleted, OnUserDownListListener {

    private View layoutView;
    private EditText phoneNumEditText;

    private ImageButton phoneClearImageButton;

    private EditText verifyCodeEditText;
    private TextView getVerifyCodeTextView;
    private TextView errorTextView;

    // 手机号码对话框专用
    private UserDownList phoneDownList;

    private Dialog dialog;
    /**
     * Static, so it is shared by every instance; show sets it and only the dismiss listener clears
     * it, so while any one of these dialogs is visible, show on another instance does nothing.
     */
    private static boolean isShowing = false;

    /**
     * Looked up through PackageUtils when the instance is built; used when an SMS send fails
     * without a message.
     */
    private final String UNKNOW_ERROR_TOAST = getStringByName("ct108_java_unknow_error_toast");

    /**
     * 按钮是否可点击
     */
    private boolean isButtonClickable = true;

    /**
     * 是否开启了手机登录
     */
    private boolean isOpenMobileLogin = false;

    /**
     * 是否获取了短信验证码
     */
    private boolean isGotVerifyCode = false;

    private String lastMobile;

    /**
     * 开始注册无帐号提示的对话框监听
     */
    private OnHintDialogListener onGoRegisterHintDialogListener = new OnHintDialogListener() {

        @Override
        public void hintDialogBackButtonClicked() {
            layoutView.setVisibility(View.VISIBLE);
        }

        @Override
        public void hintDialogLeftButtonClicked() {
            layoutView.setVisibility(View.VISIBLE);
        }

        @Override
        public void hintDialogRightButtonClicked() {
            layoutView.setVisibility(View.VISIBLE);
            String mobile = phoneNumEditText.getText().toString();
            String verifycode = verifyCodeEditText.getText().toString();
            showLoading();
            Register register = new Register(context, mobile, null);
            register.handlerMobileReg(verifycode, MobileLoginDialog.this);
        }

        @Override
        public void hintDialogToShow() {
            layoutView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Set once a registration succeeds, so the login after it sends the user to the modify-name
     * dialog.
     */
    private boolean hasRegister;

    public MobileLoginDialog(Context context, String dialogString, String lastMobile) {
        super(context, dialogString);
        this.lastMobile = lastMobile;
        init();
    }

    /**
     * layoutView must be found first because every view is looked up inside it; displayPhoneNumber
     * runs last because the down-list callbacks write to phoneNumEditText, whose text watcher uses
     * phoneClearImageButton and phoneDownList.
     */
    private void init() {
        layoutView = findFrameLayoutByName("ct108_mobile_login");

        phoneNumEditText = (EditText) findViewByName(layoutView, "phoneNumEditText");
        phoneNumEditText.setOnEditorActionListener(editorActionListener);
        phoneNumEditText.addTextChangedListener(textWatcher);
        phoneNumEditText.setOnFocusChangeListener(this);

        phoneClearImageButton = (ImageButton) findViewByName(layoutView, "phoneClearImageButton");
        phoneClearImageButton.setOnClickListener(this);

        getVerifyCodeTextView = (TextView) setOnClickListener(layoutView, "acquireVerifyBindTextView", this);

        verifyCodeEditText = (EditText) findViewByName(layoutView, "phoneVerifyCodeEditText");

        errorTextView = (TextView) findViewByName(layoutView, "errorTextView");

        setOnClickListener(layoutView, "shutdownImageButton", this);
        setOnClickListener(layoutView, "backImageButton", this);

        setOnClickListener(layoutView, "commitButton", this);

        // Without a back button, the Back key closes the dialog instead of returning (see show).
        if (!needBackButton()) findViewByName(layoutView, "backImageButton").setVisibility(View.INVISIBLE);
        displayPhoneNumber();
    }

    private void displayPhoneNumber() {
        // 1 表示手机号码记录
        phoneDownList = new UserDownList(context, layoutView, lastMobile, UserDownList.TYPE_MOBILE);
        phoneDownList.setUserDownListCallback(this);
        phoneDownList.onInit();
    }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        // The clear button shows only while the field is focused and not empty; the text watcher,
        // by contrast, shows it whenever there is text.
        if (isFocused && !phoneNumEditText.getText().toString().equals("")) {
            phoneClearImageButton.setVisibility(View.VISIBLE);
        } else {
            phoneClearImageButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示对话框
     */
    public void show() {
        if (isShowing) return;
        isShowing = true;
        // A new dialog is created around the same layoutView on each show.
        dialog = Utility.createAlertDialog(context, layoutView);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isShowing = false;
            }
        });

        dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
            @Override
            public boolean onBackKeyClicked() {
                // With a back button, Back returns to the previous user dialog and consumes the
                // key; otherwise it closes and returns false, leaving the key event unconsumed.
                if (needBackButton()) {
                    onBack();
                    return true;
                } else {
                    close();
                    return false;
                }
            }
        });
    }

    public View getView() {
        return layoutView;
    }

    private void setErrorHint(boolean isShow, String error) {
        if (isShow) {
            errorTextView.setText(error);
            errorTextView.setVisibility(View.VISIBLE);
        } else {
            errorTextView.setText("");
            errorTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void onPhoneNumChanged(String phoneNum) {
        // If the SMS-login countdown was started for another number, setting it to -1 stops it so a
        // code can be requested for the new number.
        Countdown count = Countdown.get(SmsCodeSender.MOBILE_LOGIN_COUNTDOWN);
        // If the countdown was started for number A and the field now holds number B, setCount(-1)
        // stops it so that a code can be requested for B at once.
        if (count != null && !phoneNum.equals(count.getLastOperationInfo())) {
            count.setCount(-1);
        }
    }

    @InjectHandlerEvent(name = "shutdownImageButton")
    private void shutdown() {
        close();
    }

    @InjectHandlerEvent(name = "backImageButton")
    private void onBack() {
        close();
        // Reopens the user dialog named by dialogString after closing this one.
        DialogHelper.showUserDialog(dialogString);
    }

    @InjectHandlerEvent(name = "phoneClearImageButton")
    private void onClear() {
        phoneNumEditText.setText("");
    }

    @InjectHandlerEvent(name = "commitButton")
    private void onCommit() {
        String mobile = phoneNumEditText.getText().toString();
        String verifyCode = verifyCodeEditText.getText().toString();

        // Checks run in order: phone format, then a non-empty code, then whether a code was
        // requested; only the first failing check shows its message.
        if (!StringUtil.isPhoneNumber(mobile)) {
            setErrorHint(true, "手机号不符合规范");
        } else if (verifyCode.equals("")) {
            setErrorHint(true, "验证码不符合规范");
        } else if (!isGotVerifyCode) {
            setErrorHint(true, "请先获取验证码");
        } else {
            setErrorHint(false, null);
            // Whether the number has mobile login open decides between logging in and offering
            // registration.
            if (isOpenMobileLogin) {
                showLoading();
                login(mobile, verifyCode);
            } else {
                showRegisterHintDialog();
            }
        }
    }

    /**
     * 显示无帐号提示的对话框
     */
    private void showRegisterHintDialog() {
        // 立即创建
        HintDialog registerHintDialog = new HintDialog(context, onGoRegisterHintDialogListener);
        registerHintDialog.setContent("您输入的手机号未创建过账号，立即创建？");
        registerHintDialog.setLeftButtonString("返回修改");
        registerHintDialog.setRightButtonString("创建新账号");
        registerHintDialog.show();
    }

    /**
     * 登录
     * 
     * @param phoneNum
     * @param verifyCode
     */
    private void login(String phoneNum, String verifyCode) {
        showLoading();
        UserLoginHelper login = new UserLoginHelper(context);
        login.setLoginCompleted(this);
        // Phone-code login passes a null password, with the SMS code as the third argument.
        login.login(phoneNum, null, verifyCode, null);
    }

    /**
     * 注册成功之后自动登录
     * 
     * @param username
     * @param password
     */
    private void afterRegisterLogin(String username, String password) {
        showLoading();
        // Logs in with the number currently in the field, not the username from the registration
        // callback, together with the returned password.
        String mobile = phoneNumEditText.getText().toString();
        UserLoginHelper login = new UserLoginHelper(context);
        login.setLoginCompleted(this);
        login.login(mobile, password);
    }

    @InjectHandlerEvent(name = "acquireVerifyBindTextView")
    private void onSendSmsCode() {
        setErrorHint(false, null);

        String mobile = phoneNumEditText.getText().toString();

        if (!StringUtil.isPhoneNumber(mobile)) {
            setErrorHint(true, "手机号不符合规范");
        } else {
            // Each tick writes the countdown message into the request label; the finish callback
            // only clears the clickable flag.
            OnCountdownListener listener = new OnCountdownListener() {
                @Override
                public void onCountDownFinished() {
                    setButtonClickable(true);
                }

                @Override
                public void onCount(int time, String message) {
                    getVerifyCodeTextView.setText(message);
                    if (isButtonClickable) setButtonClickable(false);
                }
            };

            SmsCodeSender csm = new SmsCodeSender(listener);
            // This dialog receives the send-request, pre-reply and completion callbacks below.
            csm.setOnSendSmsLoginCodeListener(this);
            csm.SendMobileSmsCode(mobile);
        }
    }

    private void setButtonClickable(boolean isClickable) {
        isButtonClickable = isClickable;
    }

    @Override
    public void onClick(View v) {
        // Passes the view id to onExcuteClick; the handler methods carry @InjectHandlerEvent names
        // that match the view names registered in init.
        onExcuteClick(this, v.getId());
    }

    /**
     * 请求发送验证码
     */
    @Override
    public void onRequestStartSendSms() {
        showLoading();
    }

    /**
     * 发送验证码请求返回前
     */
    @Override
    public void onBerforSendSms() {
        hideLoading();
    }

    /**
     * 登录回调 
     */
    @Override
    public void onLoginCompleted(int error, String errorMessage, HashMap<String, Object> data) {
        hideLoading();

        int statusCode = error;
        // A "StatusCode" entry in data overrides the error argument and must be an Integer.
        if (data != null && data.containsKey("StatusCode")) {
            statusCode = (Integer) data.get("StatusCode");
        }

        // On success the dialog closes first. The real-name dialog can then be shown, and the
        // modify-name dialog after it when this login followed a registration, so both can open.
        if (statusCode == 0) {
            close();
            if (CT108SDKManager.getInstance().getServeConfig().isShowPageAfterLogon()) {
                String realname = ProfileManager.getInstance().getUserProfile().getRealName();
                if (realname == null || realname.equals("")) {
                    DialogHelper.showUserDialog("DIALOG_USER_REAL_NAME");
                }
            }
            // Registration and the automatic login after it succeeded, so the modify-name dialog
            // follows.
            if (hasRegister) {
                DialogHelper.showUserDialog("DIALOG_USER_MODIFYNAME");
            }
        } else {

            // Channel config decides whether a failure keeps the dialog open with inline error
            // text, or shows a toast and closes it.
            if (!ChannelConfigHelper.getInstance().getLoginFailedCloseDialog()) {
                showErrorText(errorMessage);
            } else {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                close();
            }
        }

    }

    private void showErrorText(String msg) {
        errorTextView.setText(msg);
        errorTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 注册成功回调
     */
    @Override
    public void onRegisterSucceed(String username, String password) {
        hasRegister= true;
        afterRegisterLogin(username, password);
    }

    /**
     * 注册失败回调
     */
    @Override
    public void onRegisterFailed(int error, String errorMessage) {
        hideLoading();
        showErrorText(errorMessage);

    }

    /**
     * 发送短信验证码回调 
     */
    @Override
    public void onSendSmsCodeCompleted(boolean isSuccess, String errorMessage, HashMap<String, Object> data) {
        hideLoading();
        if (!isSuccess) {
            String statusCode = null;
            if (data != null && data.containsKey("StatusCode")) {
                // The value is compared through toString, so a 30109 status matches whether it is
                // stored as a number or as a string.
                statusCode = data.get("StatusCode").toString();
            }

            // 30109 means the account has not enabled mobile login, and a fixed message explains
            // that SMS login is unavailable.
            if (statusCode != null && statusCode.equals("30109")) {
                setErrorHint(true, "账号未开启手机登录，无法短信登录");
            } else {
                setErrorHint(true, errorMessage == null || errorMessage.equals("") ? UNKNOW_ERROR_TOAST : errorMessage);
            }

        } else {
            isGotVerifyCode = true;
            // When the key is absent, isOpenMobileLogin keeps its previous value.
            if (!data.isEmpty() && data.containsKey("IsOpenMobileLogin")) {
                isOpenMobileLogin = (Boolean) data.get("IsOpenMobileLogin");
            }
        }
    }

    @Override
    public void onDestroy() {
    }

    private String getStringByName(String stringName) {
        return PackageUtils.findStringByName(stringName);
    }

    /**
     * 下拉列表回调 
     */
    @Override
    public void OnInitDownList() {
        // Fills in the last used number only when it is non-null and non-empty.
        if (lastMobile != null && !lastMobile.equals("")) {
            phoneNumEditText.setText(lastMobile);
        }
    }

    @Override
    public void OnSelectedItem(String username, String password) {
        // Only the selected number is used; the password from the list is ignored.
        phoneNumEditText.setText(username);
    }

    @Override
    public void close() {
        // Dismissing triggers the listener that clears isShowing; nulling the field makes a
        // repeated close do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private EditText.OnEditorActionListener editorActionListener = new EditText.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Pressing Done with a valid number resets a countdown that belongs to another number;
            // returning false leaves default IME handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (StringUtil.isPhoneNumber(phoneNumEditText.getText().toString())) {
                    onPhoneNumChanged(phoneNumEditText.getText().toString());
                }
            }
            return false;
        }
    };

    private Ct108TextChangedListener textWatcher = new Ct108TextChangedListener() {
        @Override
        public void afterTextChanged(Editable s) {

            // After each edit, the clear button follows whether the field is empty, the down list
            // is synced with the text, and a valid number resets any countdown started for another
            // number.
            if (phoneNumEditText.getText().toString().equals("")) {
                phoneClearImageButton.setVisibility(View.GONE);
            } else {
                phoneClearImageButton.setVisibility(View.VISIBLE);
            }

            if (phoneDownList != null) {
                phoneDownList.setEditTextName(phoneNumEditText.getText().toString());
                phoneDownList.refreshUpButton();
            }

            if (StringUtil.isPhoneNumber(phoneNumEditText.getText().toString())) {
                onPhoneNumChanged(phoneNumEditText.getText().toString());
            }
        }
    };
}
