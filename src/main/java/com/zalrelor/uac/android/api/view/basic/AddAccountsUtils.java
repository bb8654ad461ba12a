/*
 * Turns a dialog type, error type and error code into a message built from PlugString texts, and
 * shows it as a long toast. showErrorToast first calls initErrorDialogTitleMessage, which fills
 * the static msgtitle and mMessage fields. It then reads mMessage, so those shared fields carry
 * the result from one method to the other.
 */
package com.zalrelor.uac.android.api.view.basic;

import android.content.Context;
import android.widget.Toast;

import com.zalrelor.uac.android.common.util.TextUtils;

/** 三种对话框: 登陆 注册 邮箱激活 */
public class AddAccountsUtils {
	/** 登陆对话框 */
	public final static int VALUE_DIALOG_LOGIN = 1;
	/** 注册对话框 */
	public final static int VALUE_DIALOG_REGISTER = 2;
	/** 邮箱激活对话框 */
	public final static int VALUE_DIALOG_EMAIL_ACTIVE = 6;

	/**
	 * Results of the latest initErrorDialogTitleMessage call. Each call overwrites them.
	 */
	private static String msgtitle = "";
	private static String mMessage = "";

	public static final int VALUE_LOGIN_PWD_ERROR = 5009;

	public static void showErrorToast(Context context, int dialogType,
			int errorType, int errorCode, String errorMessage) {

		initErrorDialogTitleMessage(context, dialogType, errorType, errorCode,
				errorMessage);
		Toast toast = Toast.makeText(context, mMessage, Toast.LENGTH_LONG);
		toast.show();

	}

	private static void initErrorDialogTitleMessage(Context context,
			int dialogType, int errorType, int errorCode, String errorMessage) {
		// Key of the fallback text. It is replaced by the activation key only for the
		// email-activation dialog.
		String defaultid = "qihoo_accounts_dialog_error_message_default";
		if (dialogType == AddAccountsUtils.VALUE_DIALOG_REGISTER) {
			// "注册失败";
			switch (errorCode) {

			case 201013:
			case 201012:
				msgtitle = PlugString
						.getString("qihoo_accounts_dialog_error_reg_title");
				break;

			case 201014:
				msgtitle = PlugString
						.getString("qihoo_accounts_dialog_error_reg_title");
				break;
			}
		} else if (dialogType == AddAccountsUtils.VALUE_DIALOG_EMAIL_ACTIVE) {
			// "帐号激活";
			msgtitle = PlugString
					.getString("qihoo_accounts_dialog_error_active_title");
			defaultid = "qihoo_accounts_dialog_error_message_active";
		}
		// Runs after the dialog-type branches, so code 20109 sets the login title whatever the
		// dialog type.
		if (errorCode == 20109) {
			// "登录失败";
			msgtitle = PlugString
					.getString("qihoo_accounts_dialog_error_login_title");
		}
		// Type 10000 prefers the caller's message, while 10001 and 10002 look the code up in
		// PlugString. Every other path, for example type 10003 with code 5, yields "[10003, 5]"
		// followed by the fallback text.
		if (errorType == 10000) {
			if (!TextUtils.isEmpty(errorMessage)) {
				mMessage = errorMessage;
			} else {
				mMessage = "[" + errorType + ", " + errorCode + "]";
				mMessage += PlugString.getString(defaultid);
			}

		} else if (errorType == 10001
				|| errorType == 10002) {
			mMessage = PlugString.getErrorString(errorCode);
			if (TextUtils.empty(mMessage)) {
				mMessage = "[" + errorType + ", " + errorCode + "]";
				mMessage += PlugString.getString(defaultid);
			}
		} else {
			mMessage = "[" + errorType + ", " + errorCode + "]";
			mMessage += PlugString.getString(defaultid);
		}
	}

}
