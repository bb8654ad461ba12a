/*
 * Declares three asynchronous score queries. Each takes its parameters in a Bundle and reports
 * through its own listener. A listener has a success method carrying the values that query yields,
 * and an onError carrying an ErrInfo.
 */
package com.zalrelor.uac.android.api.support;

import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;

/**
 * Score service: total score, score details, exchange rate
 */
public interface ScoreInfo {

	public interface OnTotalScoreListener {
		public void onResult(int totalScore);

		public void onError(ErrInfo error);
	}

	public interface OnDetailScoreInfoListener {
		public void onResult(int totalScore, int exchangedScore, int exchangableScore);

		public void onError(ErrInfo error);
	}

	public interface OnExchangeRateListener {
		public void onResult(int rate);

		public void onError(ErrInfo error);
	}

	public int getTotalScore(Bundle params, OnTotalScoreListener listener);

	public int getDetailScoreInfo(Bundle params, OnDetailScoreInfoListener listener);

	public int getExchangeRate(Bundle params, OnExchangeRateListener listener);
}
