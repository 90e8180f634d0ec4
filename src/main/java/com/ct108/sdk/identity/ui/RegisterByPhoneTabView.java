/*
 * Provides a phone-number registration form as a view that a host dialog embeds via
 * getLinearLayout, and close is passed on to that host dialog. The user enters a phone number, an
 * SMS code and a password and must tick the terms checkbox. Registration is then handed to
 * RegisterPersenter, with this object acting as its IRegisterDialog. SMS codes are requested
 * through SmsCodeSender, which reports back through the OnSendSmsCodeListener callbacks and drives
 * the countdown text on the request view through OnCountDownEvent. isSending blocks overlapping
 * code requests until the send result arrives.
 */
package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.sdk.identity.View.IRegisterDialog;
import com.ct108.sdk.identity.center.DialogHelper;
import com.ct108.sdk.identity.listener.Ct108TextChangedListener;
import com.ct108.sdk.identity.listener.OnCountdownListener;
import com.ct108.sdk.identity.listener.OnHintDialogListener;
import com.ct108.sdk.identity.listener.OnSendSmsCodeListener;
import com.ct108.sdk.identity.logic.SmsCodeSender;
import com.ct108.sdk.identity.presenter.RegisterPersenter;
import com.ct108.sdk.util.StringUtil;

import java.util.HashMap;

public class RegisterByPhoneTabView extends BaseDialog implements View.OnClickListener, IRegisterDialog, OnSendSmsCodeListener, View.OnFocusChangeListener {
    private View registerbyphoneLayout;
    private TextView txtView_ErrMsg;
    private EditText eTxt_Phoneno;
    private EditText eTxt_Pwd;
    private EditText eTxt_Verifycode;
    private CheckBox readed;
    private TextView acquireVerifyCode;
    private TextView user_protocol;
    private int id_btn_register;
    private int id_tv_protocol;
    private int readed_text;
    private int id_text_acquireverifycode;
    private int id_showpassword;
    private int id_phone_clear;
    private ImageView show_password_image;
    private ImageButton phone_clear;
    private BaseDialog dialog;
    private OnHintDialogListener hintDialogListener;

    /**
     * Set when an SMS request starts and cleared in onSendSmsCodeCompleted, whatever the outcome.
     */
    boolean isSending = false;
    /**
     * Set to true once a code has been sent successfully.
     */
    boolean smsFlag = false;

    /**
     * Tracks whether the request view accepts clicks, so onCount disables it once per countdown
     * rather than on every tick.
     */
    private boolean isbuttonclickable = true;

    /**
     * Passes null as dialogString to BaseDialog. The host dialog is kept for close, and
     * hintDialogListener is handed to the HintDialog shown for error code 30109.
     */
    public RegisterByPhoneTabView(Context context, BaseDialog dialog, OnHintDialogListener hintDialogListener) {
        super(context, null);
        this.dialog = dialog;
        this.hintDialogListener = hintDialogListener;
        init();
    }

    private void init() {
        registerbyphoneLayout = LayoutInflater.from(context).inflate(PackageUtils.getIdByName(context, "layout", "ct108_register_by_phone"), null);

        id_btn_register = PackageUtils.getIdByName(context, "id", "register");
        id_tv_protocol = PackageUtils.getIdByName(context, "id", "user_protocol");
        int id_text_phoneno = PackageUtils.getIdByName(context, "id", "phonenum");
        int id_text_pwd = PackageUtils.getIdByName(context, "id", "password");
        int id_text_verifycode = PackageUtils.getIdByName(context, "id", "verifycode");
        int id_txtView_err = PackageUtils.getIdByName(context, "id", "errorRegisterText");
        int id_checkbox_readed = PackageUtils.getIdByName(context, "id", "register_checkbox");
        id_phone_clear = PackageUtils.getIdByName(context, "id", "register_phone_clear");
        id_text_acquireverifycode = PackageUtils.getIdByName(context, "id", "acuqire_verify_again");

        eTxt_Phoneno = (EditText) registerbyphoneLayout.findViewById(id_text_phoneno);
        eTxt_Pwd = (EditText) registerbyphoneLayout.findViewById(id_text_pwd);
        eTxt_Verifycode = (EditText) registerbyphoneLayout.findViewById(id_text_verifycode);
        txtView_ErrMsg = (TextView) registerbyphoneLayout.findViewById(id_txtView_err);
        readed = (CheckBox) registerbyphoneLayout.findViewById(id_checkbox_readed);
        user_protocol = (TextView) registerbyphoneLayout.findViewById(id_tv_protocol);
        user_protocol.setOnClickListener(this);
        // Underlines the protocol text, which opens the terms page when clicked.
        user_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerbyphoneLayout.findViewById(id_btn_register).setOnClickListener(this);
        acquireVerifyCode = (TextView) registerbyphoneLayout.findViewById(id_text_acquireverifycode);
        acquireVerifyCode.setOnClickListener(this);
        readed_text = PackageUtils.getIdByName(context, "id", "readedtext");
        registerbyphoneLayout.findViewById(readed_text).setOnClickListener(this);
        id_showpassword = PackageUtils.getIdByName(context, "id", "show_password");
        show_password_image = (ImageView) registerbyphoneLayout.findViewById(id_showpassword);
        show_password_image.setOnClickListener(this);

        phone_clear = (ImageButton) registerbyphoneLayout.findViewById(id_phone_clear);
        phone_clear.setOnClickListener(this);

        // Both the focus listener and the text watcher drive the clear button; losing focus hides
        // it even when the field has text.
        eTxt_Phoneno.setOnFocusChangeListener(this);
        eTxt_Phoneno.addTextChangedListener(textWatcher);

    }

    /**
     * Field initializers run before the constructor body, so this watcher already exists when init
     * registers it.
     */
    private Ct108TextChangedListener textWatcher = new Ct108TextChangedListener() {

        @Override
        public void afterTextChanged(Editable s) {
            if (eTxt_Phoneno.getText().toString().equals("")) {
                phone_clear.setVisibility(View.GONE);
            } else {
                phone_clear.setVisibility(View.VISIBLE);
            }
        }
    };

    public View getLinearLayout() {
        return registerbyphoneLayout;
    }

    private void hideErrMsg() {
        txtView_ErrMsg.setText("");
    }

    private void showErrorMsg(String msg) {
        txtView_ErrMsg.setText(msg);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && !eTxt_Phoneno.getText().toString().equals("")) {
            phone_clear.setVisibility(View.VISIBLE);
        } else {
            phone_clear.setVisibility(View.GONE);
        }
    }

    /**
     * synchronized plus isSending stops a second request while one is in flight; a second tap
     * shows a wait message instead.
     */
    private synchronized void sendRegisterVerifyCode(String phonenum) {
        if (isSending) {
            showErrorMsg("请稍后再获取");
        } else {
            isSending = true;
            //倒计时的事件中的操作
            SmsCodeSender csm = new SmsCodeSender(new OnCountDownEvent());
            csm.setOnSendSmsCodeListener(this);
            csm.SendRegisterSmsCode(phonenum);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first clears the previous error message.
        hideErrMsg();
        if (v.getId() == id_btn_register) {
            // Checks run in order: terms accepted, phone format, non-empty code, then the password
            // rules plus a UTF-8 check on the password's bytes in the platform default charset.
            // The first failure shows its message and stops.
            if (readed.isChecked()) {
                String phonenum = eTxt_Phoneno.getText().toString().trim();
                String verifycode = eTxt_Verifycode.getText().toString().trim();
                String password = eTxt_Pwd.getText().toString().trim();

                if (!StringUtil.isPhoneNumber(phonenum)) {
                    showErrorMsg("手机号不符合规范");
                } else if (verifycode.equals("")) {
                    showErrorMsg("验证码不符合规范");
                } else if (!(StringUtil.isVaildPassword(password) && UnicodeHelper.isUTF8(password.getBytes()))) {
                    showErrorMsg("密码不符合规范");
                } else {
                    showLoading();
                    RegisterPersenter registerPersenter = new RegisterPersenter(context, this);
                    registerPersenter.register(phonenum, password, verifycode);
                }
            } else {
                showErrorMsg("请阅读并接受《平台服务条款》");
            }
        } else if (id_tv_protocol == v.getId()) {
            // Opens the terms page in an external viewer via ACTION_VIEW.
            Uri uri = Uri.parse("http://user.sdk-vendor.example/serviceitem.html");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        } else if (id_text_acquireverifycode == v.getId()) {// "获取验证码"按钮点击事件
            String phonenum = eTxt_Phoneno.getText().toString().trim();
            // The empty check and the format check show the same message.
            if (phonenum.equals("")) {
                showErrorMsg("手机号不符合规范");
            } else if (!StringUtil.isPhoneNumber(phonenum)) {
                showErrorMsg("手机号不符合规范");
            } else {
                sendRegisterVerifyCode(phonenum);
            }
        } else if (readed_text == v.getId()) {
            // Tapping the label next to the checkbox toggles it.
            if (readed.isChecked()) {
                readed.setChecked(false);
            } else {
                readed.setChecked(true);
            }
        } else if (id_showpassword == v.getId()) {
            // The input type is compared as an exact value, so only the plain text-password type
            // counts as hidden, and any other type is switched to hidden. After each switch the
            // cursor is placed at the end of the text.
            if (eTxt_Pwd.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                eTxt_Pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_show");
                show_password_image.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
                eTxt_Pwd.setSelection(eTxt_Pwd.length());
            } else {
                eTxt_Pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_hide");
                show_password_image.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
                eTxt_Pwd.setSelection(eTxt_Pwd.length());
            }

        } else if (id_phone_clear == v.getId()) {
            eTxt_Phoneno.setText("");
        }
    }

    @Override
    public void setTextError(String errorTips) {
        txtView_ErrMsg.setText(errorTips);
    }

    @Override
    public void close() {
        dialog.close();
    }

    /**
     * Receives countdown ticks from SmsCodeSender: each tick writes msg onto the request view,
     * which is disabled on the first tick and enabled again when the countdown finishes.
     */
    private final class OnCountDownEvent implements OnCountdownListener {
        @Override
        public void onCount(int Seconds, String msg) {
            acquireVerifyCode.setText(msg);
            if (isbuttonclickable) {
                setButtonClickable(false);
            }
        }

        @Override
        public void onCountDownFinished() {
            setButtonClickable(true);
        }
    }

    @Override
    public void onSendSmsCodeCompleted(boolean isSuccessed, String errorMsg, int errorcode) {
        hideLoading();
        isSending = false;
        if (isSuccessed) {
            smsFlag = true;
        } else {
            if (errorcode == 30109) {
                HintDialog hintDialog = new HintDialog(context, hintDialogListener);
                hintDialog.setContent("您输入的手机号已被注册，去登录？");
                hintDialog.setLeftButtonString("继续注册");
                hintDialog.setRightButtonString("去登录");
                hintDialog.show();

            }
            if (errorMsg == null || TextUtils.isEmpty(errorMsg)) {
                errorMsg = "未知错误";
            }
            showErrorMsg(errorMsg);
        }
    }

    @Override
    public void onRequestStartSendSms() {
        showLoading();

    }

    @Override
    public void onBerforSendSms() {
        hideLoading();
    }

    private void setButtonClickable(boolean flag) {
        acquireVerifyCode.setClickable(flag);
        isbuttonclickable = flag;
    }

    public String getRegisteringPhoneNumber() {
        // Trimmed, matching the value that onClick checks and submits.
        return eTxt_Phoneno.getText().toString().trim();
    }

    /* 显示设置实名弹窗 */
    @Override
    public void showRealNameDialog() {
        // Opens the real-name dialog by its dialog string through DialogHelper; showNickNameDialog
        // does the same for the nickname dialog.
        DialogHelper.showUserDialog("DIALOG_USER_REAL_NAME");
    }

    @Override
    public void showNickNameDialog() {

        DialogHelper.showUserDialog("DIALOG_USER_SET_NICKNAME");

    }

    /**
     * Fills the phone field and requests a code at once, subject to the same isSending guard; this
     * path does no format check on the number.
     */
    public void setPhoneNumberAndSendSmsCode(String phoneNumber) {
        eTxt_Phoneno.setText(phoneNumber);
        sendRegisterVerifyCode(phoneNumber);

    }

    private HashMap<String, Object> getDialogHashMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DialogString", "DIALOG_USER_REGISTER_NORMAL");
        return map;
    }

}
