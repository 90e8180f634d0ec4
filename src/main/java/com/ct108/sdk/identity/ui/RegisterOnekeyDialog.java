/*
 * Runs one-key registration and then either shows the generated credentials or logs straight in.
 * showOneKeyRegister starts a Register with this object as its callback. On success a channel
 * setting chooses between a credentials dialog, screenshotted when shown, and an immediate login
 * with the last stored account. The static isShowing flag keeps a second credentials dialog from
 * opening until the first is dismissed. isload records that the user picked changing the
 * credentials, so the other buttons and the back key skip a second login.
 */
package com.ct108.sdk.identity.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.identity.Ct108UserUtils;
import com.ct108.sdk.identity.center.DialogHelper;
import com.ct108.sdk.identity.listener.MCallBack;
import com.ct108.sdk.identity.listener.OnAndroidBackKeyClickedListener;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.ct108.sdk.identity.listener.RegisterCompleted;
import com.ct108.sdk.identity.logic.Register;
import com.ct108.sdk.identity.logic.UserLoginHelper;
import com.ct108.sdk.identity.tools.ScreenShot;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.HashMap;

public class RegisterOnekeyDialog extends BaseDialog  implements View.OnClickListener, RegisterCompleted{

	private Dialog dialog;
	private FrameLayout layout;
	/**
	 * Set once the change-credentials button is pressed; after that, the play, close and back
	 * actions only close the dialog.
	 */
	private boolean isload = false;
	/**
	 * Stays null unless the constructor flag was true; null hides the healthy-advice text view in
	 * InitUI.
	 */
	private String healthyText = null ;
	/**
	 * Static, so the guard is shared by every instance; it is reset only by the dismiss listener.
	 */
	private static boolean isShowing = false;


	public RegisterOnekeyDialog(Context context) {
		this(context,false);
	}
	
	public RegisterOnekeyDialog(Context context, boolean isNeedToShowHealthyAdvice) {
		super(context, null);
		if (isNeedToShowHealthyAdvice){
			healthyText = PackageUtils
					.findStringByName("ct108_healthy_advice_portrait");
		}
	}
	
	/**
	 * Fills the credentials layout each time it is called, but creates and shows a dialog only
	 * when isShowing is false; otherwise the existing dialog stays and dialog is left unchanged.
	 */
	private void InitUI(final String userName,final String password) {
		layout = (FrameLayout) LayoutInflater.from(this.context).inflate(
				PackageUtils.getIdByName(context, "layout",
						 "ct108_register_onekey"), null);


		int alterNow = PackageUtils.getIdByName(context, "id", "alter_now");
		int playGameNow = PackageUtils.getIdByName(context, "id", "playgame_now");
		int shutdownDialog = PackageUtils.getIdByName(context, "id",
				"shutdown_dialog");

		int nameId = PackageUtils.getIdByName(context, "id", "one_key_name");
		int passwordId = PackageUtils.getIdByName(context, "id",
				"one_key_password");
		
		int healthyTvId = PackageUtils.getIdByName(context, "id", "healthyAdviceTv");

		layout.findViewById(alterNow).setOnClickListener(this);
		layout.findViewById(playGameNow).setOnClickListener(this);
		layout.findViewById(shutdownDialog).setOnClickListener(this);

		((TextView) layout.findViewById(nameId)).setText(userName);
		((TextView) layout.findViewById(passwordId)).setText(password);


		if (healthyText == null) {
			layout.findViewById(healthyTvId).setVisibility(View.GONE);
		} else {
			((TextView) layout.findViewById(healthyTvId)).setText(healthyText);
		}

		// 让健康提示布局铺满屏幕
		View view = findViewByName(layout, "healthyAdviceLayout");
		DisplayMetrics dm = context.getResources()
				.getDisplayMetrics();
		// The cast needs the healthy-advice layout's parent to be a FrameLayout; it is then
		// stretched to the full screen size in pixels.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.width = dm.widthPixels;  //屏幕的宽
		params.height = dm.heightPixels;  //屏幕的高
		view.setLayoutParams(params);

		if (!isShowing) {
			isShowing = true;

			dialog = Utility.createAlertDialog(context, layout);
			// The screenshot is taken in the show listener, so the credentials are already on
			// screen when the capture runs.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					ScreenShot.doScreenShotAndSave(context, dialog, userName);
				}
			});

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
					// Unless the change-credentials path already logged in, the stored account is
					// logged in and the dialog closes once login reports back, whatever the
					// result.
					if (!isload){
						onLogin(context, new MCallBack() {
							@Override
							public void onCompleted(int result, String msg, HashMap<String,Object> data) {
								close();
							}
						});
					}
					return false;
				}
			});
		}
	}

	/**
	 * 显示一键注册信息
	 */
	public void showOneKeyRegister() {
		showLoading();

		Register register = new Register(this.context);
		register.setRegisterCompleted(this);
		register.chooseRegister();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Ids are resolved by name on every click instead of being cached.
		if (PackageUtils.getIdByName(context, "id", "alter_now") == viewId) {
			isload = true;
			showLoading();
			onLogin(context, new MCallBack() {
				@Override
				public void onCompleted(int result, String msg, HashMap<String,Object> data) {
					hideLoading();
					// A result of 0 means login succeeded; onLogin also reports -1 when no stored
					// user or name is found, which lands in the failure toast.
					if (result == 0) {
						HashMap<String,Object> map = new HashMap<String,Object>();
						map.put("DialogString", "DIALOG_USER_REGISTER_ONEKEY");
						// The map records that the modify dialog was opened from one-key
						// registration.
						DialogHelper.showUserDialog("DIALOG_MODIFY_USERNAME_AND_PASSWORD", map);
						close();
					} else {
						Ct108Toast.makeText(context, "登录名已被修改，登录失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else if (PackageUtils.getIdByName(context, "id", "playgame_now") == viewId
				|| PackageUtils.getIdByName(context, "id", "shutdown_dialog") == viewId) {
			if (!isload){
				showLoading();
				onLogin(context, new MCallBack() {
					@Override
					public void onCompleted(int result, String msg, HashMap<String,Object> data) {
						hideLoading();
						close();

						// The dialog closes before the real-name dialog opens, and that happens
						// only when the server config asks for a page after logon.
						if (CT108SDKManager.getInstance().getServeConfig().isShowPageAfterLogon()) {
							// 实名认证
							DialogHelper.showUserDialog("DIALOG_USER_REAL_NAME");
						}
					}
				});
			}else{
				close();
			}
		}
	}

	@Override
	public void onRegisterSucceed(String username, String password) {
		hideLoading();

		// The channel setting named here picks the branch: show the credentials dialog, or log in
		// at once with no dialog.
		boolean isShowDialog = ChannelConfigHelper.getInstance().isSupoort("showonekeyregisterdialog");
		if (isShowDialog)
		{
			InitUI(username, password);
			Ct108Toast.makeText(context, "登录名密码已截图保存到相册", Toast.LENGTH_LONG).show();
		} else {
			Ct108Toast.makeText(context, "恭喜您，注册成功", Toast.LENGTH_LONG).show();
			// close() is null-safe, so calling it here and again in the login callback causes no
			// error even when no dialog was ever created.
			close();
			onLogin(context, new MCallBack() {
				@Override
				public void onCompleted(int result, String msg, HashMap<String,Object> data) {
					hideLoading();
					close();
				}
			});
		}
	}

	@Override
	public void onRegisterFailed(int resultCode, String errorMessage) {
		hideLoading();

		Ct108Toast.makeText(context, "注册失败:" + errorMessage, Toast.LENGTH_LONG).show();

		// After a failure the normal registration dialog is opened in place of the one-key flow.
		DialogHelper.showUserDialog("DIALOG_USER_REGISTER_NORMAL");
	}

	@Override
	public void onDestroy() {
		close();
	}

	@Override
	public void close() {
		// Clearing the field makes repeated close calls harmless and lets a later InitUI create a
		// new dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Logs in with the last stored user. The callback gets the login result code, but the message
	 * is always replaced by an empty string and the data by null.
	 */
	private void onLogin(Context context, final MCallBack mCallBack) {
		UserInfo user = Ct108UserUtils.getLastUserInfo();

		if (user == null) {
			if (mCallBack != null) {
				mCallBack.onCompleted(-1, "未找到用户信息",null);
			}
			return;
		}

		String userName = user.getName();
		// A missing user and an empty name both end with result -1 without trying to log in.
		if (userName == null || TextUtils.isEmpty(userName)) {
			if (mCallBack != null) {
				mCallBack.onCompleted(-1, "未找到用户信息",null);
			}
			return;
		}

		String password = user.getPassword();

		// 登陆
		UserLoginHelper login = new UserLoginHelper(context);
		login.setLoginCompleted(new OnLoginCompletedListener() {
			public void onLoginCompleted(int result, String message, HashMap<String,Object> data) {
				if (mCallBack != null) {
					mCallBack.onCompleted(result, "", null);
				}
			}
		});

		Log.d("TDX","userName=" + userName);
		login.login(userName, password);
	}
}
