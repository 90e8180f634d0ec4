/*
 * Builds the username-and-password registration form, checks its input and starts registration
 * through RegisterPersenter. The constructor inflates a layout looked up by name, and the host
 * embeds the view returned by getLinearLayout. One onClick handles every button, telling them
 * apart by the resource ids stored in fields, and clears the error line on every click. The class
 * also serves as the presenter's IRegisterDialog: it shows errors, opens the follow-up user
 * dialogs and closes the host dialog passed in at construction.
 */
package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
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
import com.ct108.sdk.identity.listener.OnHintDialogListener;
import com.ct108.sdk.identity.presenter.RegisterPersenter;
import com.ct108.sdk.util.StringUtil;

import java.util.HashMap;

/**
 * 通过用户名注册界面
 */
public class RegisterByUsernameTabView extends BaseDialog implements View.OnClickListener, IRegisterDialog,
        View.OnFocusChangeListener {

    /**
     * Host dialog that owns this tab; close() forwards to it rather than dismissing anything
     * itself.
     */
    private BaseDialog dialog;
    private TextView txtView_ErrMsg;

    private EditText eTxt_User;
    private EditText eTxt_Pwd;
    private ImageButton username_clear;

    /**
     * Replaced by a new presenter on each accepted register click, bound to this view for its
     * callbacks.
     */
    private RegisterPersenter registerPersenter;

    private View registerbyusernameLayout;

    private CheckBox readed;
    private TextView user_protocol;

    private OnHintDialogListener hintDialogListener;

    /**
     * Kept as fields because onClick compares each clicked view's id against them; ids used only
     * to find views stay local in init().
     */
    private int id_btn_register;
    private int id_tv_protocol;
    private int id_clearusername;
    private int readed_text;
    private ImageView showpasswordimg;
    private int id_showpassword;

    public RegisterByUsernameTabView(Context context, BaseDialog dialog, OnHintDialogListener hintDialogListener) {
        super(context, null);
        this.dialog = dialog;
        this.hintDialogListener = hintDialogListener;

        init();
    }

    /**
     * Each view is resolved by name through PackageUtils, so every name must exist in the layout,
     * or findViewById returns null and the later listener calls throw.
     */
    private void init() {
        registerbyusernameLayout = LayoutInflater.from(this.context).inflate(
                PackageUtils.getIdByName(context, "layout", "ct108_register_by_user"), null);

        id_btn_register = PackageUtils.getIdByName(context, "id", "register");
        id_tv_protocol = PackageUtils.getIdByName(context, "id", "user_protocol");
        id_clearusername = PackageUtils.getIdByName(context, "id", "register_username_clear");
        int id_text_user = PackageUtils.getIdByName(context, "id", "user");
        int id_text_pwd = PackageUtils.getIdByName(context, "id", "password");
        int id_txtView_err = PackageUtils.getIdByName(context, "id", "errorRegisterText");
        int id_checkbox_readed = PackageUtils.getIdByName(context, "id", "register_checkbox");

        eTxt_User= (EditText) registerbyusernameLayout.findViewById(id_text_user);
        eTxt_Pwd = (EditText) registerbyusernameLayout.findViewById(id_text_pwd);
        txtView_ErrMsg = (TextView) registerbyusernameLayout.findViewById(id_txtView_err);
        readed = (CheckBox) registerbyusernameLayout.findViewById(id_checkbox_readed);
        user_protocol= (TextView) registerbyusernameLayout.findViewById(id_tv_protocol);
        user_protocol.setOnClickListener(this);
        // Setting the paint flags this way underlines the protocol link and drops any other paint
        // flags the TextView had.
        user_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerbyusernameLayout.findViewById(id_btn_register).setOnClickListener(this);

        readed_text = PackageUtils.getIdByName(context, "id", "readedtext");
        // Tapping the label next to the checkbox toggles the checkbox through onClick, so the
        // whole label acts as the tick target.
        registerbyusernameLayout.findViewById(readed_text).setOnClickListener(this);

        id_showpassword = PackageUtils.getIdByName(context, "id", "show_password");
        showpasswordimg = (ImageView)registerbyusernameLayout.findViewById(id_showpassword);
        showpasswordimg.setOnClickListener(this);

        username_clear = (ImageButton)registerbyusernameLayout.findViewById(id_clearusername);
        username_clear.setOnClickListener(this);
        eTxt_User.setOnFocusChangeListener(this);
        // textWatcher is a field initializer, which Java runs after super() returns and before
        // this constructor calls init(), so it is non-null here.
        eTxt_User.addTextChangedListener(textWatcher);
    }

    /**
     * Returns the view inflated in init(); the caller attaches it, since this object never shows
     * it itself.
     */
    public View getLinearLayout() {
        return registerbyusernameLayout;
    }

    @Override
    public void setTextError(String msg) {
        this.txtView_ErrMsg.setText(msg);
    }

    private void hideErrMsg(){
        this.txtView_ErrMsg.setText("");
    }

    /**
     * The clear button appears only while the username box is focused and non-empty; on focus loss
     * it is hidden even if text remains.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus && !eTxt_User.getText().toString().equals("")){
            username_clear.setVisibility(View.VISIBLE);
        }else{
            username_clear.setVisibility(View.GONE);
        }

    }
    @Override
    public void onClick(View v) {
        hideErrMsg();
        // Checks run in a fixed order and stop at the first failure: terms accepted, name
        // non-empty, password non-empty, name format and UTF-8, name not purely numeric unless
        // phone-like, password format and UTF-8.
        if (id_btn_register == v.getId()) {
            if (readed.isChecked()) {
                String name = eTxt_User.getText().toString().trim();
                // Both values are trimmed, so input made only of spaces counts as empty here.
                String password = eTxt_Pwd.getText().toString().trim();
                if (name.equals("")) {
                    txtView_ErrMsg.setText("登录名不符合规范");
                    return;
                } else if (password.equals("")) {
                    txtView_ErrMsg.setText("密码不符合规范");
                    return;
                }

                if (StringUtil.isVaildName(name) && UnicodeHelper.isUTF8(name.getBytes())) {
                    // A name passes when StringUtil treats it as a phone number or when it has a
                    // non-digit. For example, "player1" passes, while a digits-only name that is
                    // not phone-like reaches the name error below.
                    if (StringUtil.isPhoneNumber(name) || !StringUtil.isPureNumber(name)) {
                        if (StringUtil.isVaildPassword(password) && UnicodeHelper.isUTF8(password.getBytes())) {
                            // A phone-like name passes validation but is not registered; the hint
                            // dialog's listener decides between going on and switching to phone
                            // registration, and the error line is set as well.
                            if (StringUtil.isPhoneNumber(name)) {
                                HintDialog hintDialog = new HintDialog(context, hintDialogListener);
                                hintDialog.setContent("登录名不能为纯数字，如果您想用手机号注册，请点击去手机注册");
                                hintDialog.setLeftButtonString("继续注册");
                                hintDialog.setRightButtonString("去手机注册");
                                hintDialog.show();
                                txtView_ErrMsg.setText("登录名不能为纯数字");
                            } else {
                                // The loading indicator is shown before the request, and the
                                // presenter's callbacks on this view take over from here.
                                showLoading();
                                registerPersenter = new RegisterPersenter(context, this);
                                registerPersenter.register(name, password);
                            }
                        } else {
                            txtView_ErrMsg.setText("密码不符合规范");
                        }
                    } else {
                        txtView_ErrMsg.setText("登录名不符合规范");

                    }
                } else {
                    txtView_ErrMsg.setText("登录名不符合规范");
                }
            } else {
                txtView_ErrMsg.setText("请阅读并接受《示例游戏服务条款》");
            }
        } else if(id_tv_protocol == v.getId()){
            Uri uri = Uri.parse("http://user.vendor.example/serviceitem.html");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        } else if(readed_text == v.getId()) {
            if(readed.isChecked()){
                readed.setChecked(false);
            }else {
                readed.setChecked(true);
            }
        } else if(id_showpassword == v.getId()){
            // The password counts as hidden only when the input type is exactly class text plus
            // password variation; any other type falls to the else branch, which sets the hidden
            // state.
            if(eTxt_Pwd.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)){
                eTxt_Pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_show");
                showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
                // Changing the input type can reset the cursor, so it is placed back after the
                // last character.
                eTxt_Pwd.setSelection(eTxt_Pwd.length());
            }else{
                eTxt_Pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_hide");
                showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
                eTxt_Pwd.setSelection(eTxt_Pwd.length());
            }
        } else if(id_clearusername == v.getId()){
            eTxt_User.setText("");
        }
    }

    @Override
    public void showRealNameDialog() {
        DialogHelper.showUserDialog("DIALOG_USER_REAL_NAME");
    }

    @Override
    public void showNickNameDialog() {
        DialogHelper.showUserDialog("DIALOG_USER_SET_NICKNAME");
    }

    @Override
    public void close() {
        this.dialog.close();
    }

    /**
     * Trimmed the same way as the value checked and sent in onClick.
     */
    public String getRegisteringUserName() {
        return this.eTxt_User.getText().toString().trim();
    }

    private HashMap<String, Object> getDialogHashMap()
    {
        HashMap<String, Object> dialogData = new HashMap<String, Object>();
        dialogData.put("DialogString", "DIALOG_USER_REGISTER_NORMAL");
        return dialogData;
    }

    // 监听对象
    private Ct108TextChangedListener textWatcher = new Ct108TextChangedListener() {
        @Override
        public void afterTextChanged(Editable s) {
            // Unlike onFocusChange, this shows the clear button whenever the box has text, without
            // checking focus.
            if (eTxt_User.getText().toString().equals("")) {
                username_clear.setVisibility(View.GONE);
            } else {
                username_clear.setVisibility(View.VISIBLE);
            }
        }
    };
}
