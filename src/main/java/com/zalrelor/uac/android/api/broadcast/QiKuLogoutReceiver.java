/*
 * Handles a logout broadcast. When Config allows receiver-driven logout and the action matches, it
 * copies the intent's uid into a new Bundle, marks the request as coming from the logout
 * broadcast, and passes it to Zalrelor2.logout for the configured app id, logging whatever outcome
 * comes back.
 */
package com.zalrelor.uac.android.api.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.internal.Zalrelor2;
import com.zalrelor.uac.android.common.Config;
import com.zalrelor.uac.android.common.util.FLOG;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

public class QiKuLogoutReceiver extends BroadcastReceiver {

	private static String TAG = "QiKuLogoutReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		LOG.i(TAG, "receiver on receive action = " + action);
		// This switch is checked before the action, so when it is off every broadcast stops here
		// after one warning.
		if (!Config.isReceiverLogout()) {
			FLOG.w(TAG, " Receiver Logout : false");
			return;
		}
		// Any other action falls through and is only logged above.
		if (TextUtils.equal(action, "com.dalrira.account.LOGOUT")) {
			String uid = KVUtils.get(intent, "uid");
			
			Bundle input = new Bundle();
			
			KVUtils.put(input, "logout_uid", uid);
			KVUtils.put(input, "from", "logout_broadcast");
			
			try {
				Zalrelor2 mZalrelor2 = Zalrelor2.get(context.getApplicationContext(), Config.getAppId());
				// If no instance is returned, the broadcast is dropped without a log entry.
				if (mZalrelor2 != null) {
					// The callbacks only log, and action is final so they can capture it.
					mZalrelor2.logout(context, input , null, new OnResultListener() {
						
						@Override
						public void onResult(Bundle result) {
							FLOG.i(TAG, "[Action : " + action + "]logout onResult" + result);
						}
						
						@Override
						public void onError(ErrInfo error) {
							FLOG.e(TAG, "[Action : " + action + "]logout onError" + error);
						}
						
						@Override
						public void onCancel() {
							FLOG.e(TAG, "[Action : " + action + "]logout onCancel");
						}
					});
				}
			} catch (Throwable e) {
				FLOG.e(TAG, "[Action : " + action + "]logout (Throwable)" + e);
			}
		}
	}
}
