/*
 * Builds a real-name verification dialog from a layout looked up by name, collects a name and an
 * identity card number, checks them locally and submits them through UserInfoHelper. This object
 * receives the result as the OnRealNameListener. init runs once from the constructor and sends
 * every button's clicks to onClick. show creates and displays the underlying Dialog and installs
 * the dismiss and back-key handling. The server config decides whether the close button is
 * visible, whether close or back may dismiss the dialog, and whether empty fields get fixed
 * values. Back navigation reopens the user dialog named by dialogString.
 */
package com.ct108.sdk.identity.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.identity.center.DialogHelper;
import com.ct108.sdk.identity.listener.Ct108TextChangedListener;
import com.ct108.sdk.identity.listener.OnAndroidBackKeyClickedListener;
import com.ct108.sdk.identity.listener.OnRealNameListener;
import com.ct108.sdk.identity.logic.UserInfoHelper;
import com.ct108.sdk.util.StringUtil;

import java.util.HashMap;

public class RealNameAuthenticationDialog extends BaseDialog implements View.OnClickListener, OnRealNameListener {

    private View view;
    private Button saveButton;
    private EditText realNameEditText, cardIDEditText;
    private TextView errorName;
    private ImageButton realNameClearButton, cardIDClearButton;

    private Dialog dialog;
    /**
     * Static, so it is shared by every instance: while one dialog is up, show on any instance does
     * nothing. Only the dismiss listener set in show clears it.
     */
    private static boolean isShowing = false;

    /**
     * Resource ids resolved by name in init and compared with the clicked view's id in onClick.
     */
    private int Button_back;
    private int Button_save;
    private int Button_Real_Name_Clear;
    private int Button_Card_Id_Clear;
    private int Button_shutdown_button;

    public RealNameAuthenticationDialog(Context context, String dialogString) {
        super(context, dialogString);
        init();
    }

    /**
     * Layout and view ids are looked up by name at runtime, and the casts assume the layout
     * defines views of these types.
     */
    private void init() {
        // 获取视图文件
        view = LayoutInflater.from(context).inflate(PackageUtils.getIdByName(context, "layout", "ct108_real_name_authentication"), null);

        Button_save = PackageUtils.getIdByName(context, "id", "save");
        saveButton = (Button) view.findViewById(Button_save);
        saveButton.setOnClickListener(this);

        Button_back = PackageUtils.getIdByName(context, "id", "back");
        view.findViewById(Button_back).setOnClickListener(this);

        Button_Real_Name_Clear = PackageUtils.getIdByName(context, "id", "username_clear");
        realNameClearButton = (ImageButton) view.findViewById(Button_Real_Name_Clear);
        realNameClearButton.setOnClickListener(this);

        Button_Card_Id_Clear = PackageUtils.getIdByName(context, "id", "cardId_clear");
        cardIDClearButton = (ImageButton) view.findViewById(Button_Card_Id_Clear);
        cardIDClearButton.setOnClickListener(this);

        // INVISIBLE keeps the back view's space in the layout.
        if (!needBackButton()) {
            findViewByName(view, "back").setVisibility(View.INVISIBLE);
        }

        realNameEditText = (EditText) view.findViewById(PackageUtils.getIdByName(context, "id", "user"));
        cardIDEditText = (EditText) view.findViewById(PackageUtils.getIdByName(context, "id", "cardId"));
        errorName = (TextView) view.findViewById(PackageUtils.getIdByName(context, "id", "errorName"));

        // 配置关闭按钮
        Button_shutdown_button = PackageUtils.getIdByName(context, "id", "shutdown_button");
        view.findViewById(Button_shutdown_button).setOnClickListener(this);
        // The close button always has a click listener, but it is shown only when the server
        // config allows closing; onClick checks the same flag again.
        if (CT108SDKManager.getInstance().getServeConfig().isAllowPageClose()) {
            view.findViewById(Button_shutdown_button).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(Button_shutdown_button).setVisibility(View.INVISIBLE);
        }

        // Shows the clear button only while the name field has text; pressing the clear button
        // empties the field, which fires this listener and hides the button again.
        realNameEditText.addTextChangedListener(new Ct108TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (realNameEditText.getText().toString().equals("")) {
                    realNameClearButton.setVisibility(View.GONE);
                } else {
                    realNameClearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        cardIDEditText.addTextChangedListener(new Ct108TextChangedListener() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (cardIDEditText.getText().toString().equals("")) {
                    cardIDClearButton.setVisibility(View.GONE);
                } else {
                    cardIDClearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Does nothing while any instance is showing. Each call wraps the inflated view in a new
     * Dialog, and close nulls that Dialog.
     */
    public void show() {
        if (!isShowing) {
            isShowing = true;
            dialog = Utility.createAlertDialog(context, view);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {

                    isShowing = false;

                }
            });

            dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {

                @Override
                public boolean onBackKeyClicked() {

                    // Returns true only when closing is disallowed. Otherwise the dialog has
                    // already been closed here and, if the back button is in use, the dialogString
                    // user dialog has been opened.
                    boolean isForbidden = false;

                    if (!CT108SDKManager.getInstance().getServeConfig().isAllowPageClose()) {
                        isForbidden = true;
                    } else {
                        if (needBackButton()) {
                            close();
                            DialogHelper.showUserDialog(dialogString);
                        } else {
                            close();
                        }
                    }

                    return isForbidden;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Close works only when the server config allows it, which matches the visibility set in
        // init.
        if (id == Button_shutdown_button) {
            if (CT108SDKManager.getInstance().getServeConfig().isAllowPageClose()) {
                close();
            }
        }else if (Button_back == id) {
            close();
            DialogHelper.showUserDialog(dialogString);
        } else {

            if (Button_save == id) {

                String realName = realNameEditText.getText().toString();
                String cardID = cardIDEditText.getText().toString();

                // With isAllowDefault, empty fields are replaced by fixed values before
                // validation, so they still go through the same checks.
                if (CT108SDKManager.getInstance().getServeConfig().isAllowDefault()) {
                    if (realName == null || realName.equals("")) {
                        realName = "张三";
                    }
                    if (cardID == null || cardID.equals("")) {
                        cardID = "110100198906020030";
                    }
                }
                // Validation stops at the first failure: a bad name shows its message, and the
                // card number is then not checked.
                if (!StringUtil.isVaildRealName(realName)) {
                    showError(true, "姓名不符合规范");
                    return;
                }

                // 验证身份证合法性
                if (!StringUtil.isVaildIDCard(cardID)) {
                    showError(true, "身份证不符合规范");
                    return;
                }
                
                // The request finishes in onRealNameCompleted, which hides the loading indicator
                // shown on the next line.
                new UserInfoHelper().cardIDTrueName(realName, cardID, this);
                showLoading();
            }
            if (Button_Real_Name_Clear == id) {
                realNameEditText.setText("");
            }

            if (Button_Card_Id_Clear == id) {
                cardIDEditText.setText("");
            }
        }
    }

    @Override
    public void close() {
        // Once dialog is null, further calls do nothing. dismiss fires the listener that clears
        // isShowing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The parameter shadows the static isShowing field and controls only the error label's
     * visibility; the text is set in both branches.
     */
    private void showError(boolean isShowing, String msg) {
        if (isShowing) {
            errorName.setVisibility(View.VISIBLE);
            errorName.setText(msg);
        } else {
            errorName.setVisibility(View.INVISIBLE);
            errorName.setText(msg);
        }
    }

    @Override
    public void onRealNameCompleted(int statusCode, String msg, HashMap<String, Object> result) {
        hideLoading();
        if (statusCode == 0) {
            Ct108Toast.makeText(context, "实名认证成功", Toast.LENGTH_SHORT).show();
            close();
        } else {
            showError(true, msg);
        }
    }

}
