/*
 * Serves score queries by forwarding each to a LocalBasicWsApi built once from the constructor's
 * context. Every method reads uid, tkt and appId from the params Bundle, builds a log prefix
 * naming the call, user and app, and starts the matching web-service call with its own callback.
 * It returns 0 whatever happens, so the outcome reaches the caller only through the listener. An
 * rcode of 0 forwards the values to onResult, and any other rcode is wrapped in ErrInfo and passed
 * to onError. With a null listener the result is only logged.
 */
package com.zalrelor.uac.android.api.internal;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.support.ScoreInfo;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.ws.LocalBasicWsApi;

public class CoolScoreInfo2 implements ScoreInfo {

	private final static String TAG = "CoolScoreInfo2";
	
	private LocalBasicWsApi wsApi = null;
	
	public CoolScoreInfo2(Context context) {
		this.wsApi = new LocalBasicWsApi(context, null);
	}
	
	@Override
	public int getTotalScore(Bundle params,
			final OnTotalScoreListener listener) {
		
		String uid = KVUtils.get(params, "uid");
		String tkt = KVUtils.get(params, "tkt");
		String appId = KVUtils.get(params, "appId");
		
		// The prefix is final so the callback can use it to tag the log line with the call, uid
		// and appId.
		final String prefix = "[getTotalScore]"
				+ "[uid:" + uid + "]"
				+ "[appId:" + appId + "]";
		
		wsApi.getTotalScore(uid, tkt, appId, new LocalBasicWsApi.OnTotalScoreListener() {
			
			@Override
			public void onDone(int rcode, int score) {
				LOG.i(TAG, prefix + " get total score("+rcode+","+score+")");
				if(listener != null) {
					// For example, rcode 0 with score 120 calls onResult(120), while rcode 5 calls
					// onError(new ErrInfo(5)) and the score is dropped.
					if(0 == rcode) {
						listener.onResult(score);
					} else {
						listener.onError(new ErrInfo(rcode));
					}
				}
			}
		});
		
		// This 0 only means the request was issued, not that it succeeded.
		return 0;
	}

	@Override
	public int getDetailScoreInfo(Bundle params,
			final OnDetailScoreInfoListener listener) {
		
		String uid = KVUtils.get(params, "uid");
		String tkt = KVUtils.get(params, "tkt");
		String appId = KVUtils.get(params, "appId");
		
		final String prefix = "[getDetailScoreInfo]"
				+ "[uid:" + uid + "]"
				+ "[appId:" + appId + "]";
		
		wsApi.getDetailScoreInfo(uid, tkt, appId, new LocalBasicWsApi.OnDetailScoreInfoListener() {
			@Override
			public void onDone(int rcode, int totalScore, int exchangedScore, int exchangableScore) {
				LOG.i(TAG, prefix + " get detail score info("+rcode+","+totalScore+","+exchangedScore+","+exchangableScore+")");
				if(listener != null) {
					if(0 == rcode) {
						// The three counts are passed on in the same order as received, with no
						// check that they add up.
						listener.onResult(totalScore,exchangedScore,exchangableScore);
					} else {
						listener.onError(new ErrInfo(rcode));
					}
				}
			}
		});
		
		return 0;
	}

	@Override
	public int getExchangeRate(Bundle params,
			final OnExchangeRateListener listener) {
		
		String uid = KVUtils.get(params, "uid");
		String tkt = KVUtils.get(params, "tkt");
		String appId = KVUtils.get(params, "appId");
		
		final String prefix = "[getExchangeRate]"
				+ "[uid:" + uid + "]"
				+ "[appId:" + appId + "]";
		
		wsApi.getExchangeRate(uid, tkt, appId, new LocalBasicWsApi.OnExchangeRateListener() {
			@Override
			public void onDone(int rcode, int rate) {
				LOG.i(TAG, prefix + " get detail score info("+rcode+","+rate+")");
				if(listener != null) {
					if(0 == rcode) {
						// The rate is passed through unchanged as an int, and on error it is
						// discarded.
						listener.onResult(rate);
					} else {
						listener.onError(new ErrInfo(rcode));
					}
				}
			}
		});
		
		return 0;
	}
}
