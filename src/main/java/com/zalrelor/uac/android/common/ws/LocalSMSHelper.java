/*
 * Waits for an incoming SMS and passes a numeric verification code from it to a listener. A
 * process-wide singleton bound to the application context owns at most one registered receiver.
 * Each recvAuthCode call replaces the earlier receiver, and the receiver unregisters itself after
 * the first matching message. Messages arrive either as standard SMS PDUs or as a "body" extra
 * from a second broadcast action.
 */
package com.zalrelor.uac.android.common.ws;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;

import com.zalrelor.uac.android.common.util.FLOG;
import com.zalrelor.uac.android.common.util.TextUtils;

public class LocalSMSHelper {
	private static final String TAG = "LocalSMSHelper";
	
	private static LocalSMSHelper helper = null;
	private Context context = null;
	private SMSReceiver receiver = null;

	private LocalSMSHelper(Context context) {
		this.context = context;
	}

	public static synchronized LocalSMSHelper get(Context context) {
		if(helper == null) {
			// The context passed in is ignored after the first call.
			Context appctx = context.getApplicationContext();
			helper = new LocalSMSHelper(appctx);
		}
		return helper;
	}

	/**
	 * 从短信信息中获取验证码
	 * @param message 短信内容
	 * @return 第一个至少4位的数字串，没有则返回空串
	 */
	private String getAuthCode(String message) {
		// Splits on runs of non-digits and keeps the first run of at least four digits. "code
		// 123456, valid 5 min" gives "123456", and "12 ab 34" gives "".
		String regular = "[^0-9]{1,}";
		String[] nums = message.split(regular);
		for(String num : nums) {
			if(num.length() >= 4) {
				return num;
			}
		}
		return "";
	}
	
	public static interface OnRecvListener {
		public void onReceived(String authCode);
	}

	public synchronized boolean recvAuthCode(final OnRecvListener listener) {
		if(receiver != null) {
			FLOG.i(TAG, "unregister old receiver, register new");
			context.unregisterReceiver(receiver);
		}
		
		receiver = new SMSReceiver() {
			
			@Override
			public void onSMSReceived(String message) {
				// Messages without either fixed substring are ignored, and the receiver stays
				// registered.
				if(!TextUtils.empty(message) && (message.contains("奇酷") || message.contains("酷云"))) {
					listener.onReceived(getAuthCode(message));
					// Unregistering after delivery means each call delivers at most one code.
					context.unregisterReceiver(receiver);
					receiver = null;
				}
			}
		};

		// Only senders holding BROADCAST_SMS can reach this receiver.
		context.registerReceiver(receiver, SMSReceiver.getIntentFilter(), android.Manifest.permission.BROADCAST_SMS, null);
		return true;
	}

	private static abstract class SMSReceiver extends BroadcastReceiver {
		private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
		private static final String CP_ACTION = "com.zenlalio.mms.NEW_MESSAGE_EXTERNAL";
		
		public static IntentFilter getIntentFilter() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(SMSReceiver.ACTION);
			filter.addAction(SMSReceiver.CP_ACTION);

			return filter;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

            if (action == null) {
                return;
            }
            
			// android系统自带短信
			if (ACTION.equals(action)) {
				Object[] pdus = (Object[]) intent.getExtras().get("pdus");
				// A missing "pdus" extra gives an empty array, so an empty string is passed on.
				SmsMessage[] messages = new SmsMessage[pdus != null ? pdus.length : 0];

				for (int i = 0; i < messages.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
				// Parts of a multipart message are joined in PDU order.
				StringBuffer sb = new StringBuffer();
				for (SmsMessage smsMessage : messages) {
					sb.append(smsMessage.getDisplayMessageBody());
				}
				onSMSReceived(sb.toString());
			}// yulong短信
			else if (CP_ACTION.equals(action)) {
				String body = intent.getStringExtra("body");
				onSMSReceived(body);
			}
		}

		public abstract void onSMSReceived(String sms);
	}
}
