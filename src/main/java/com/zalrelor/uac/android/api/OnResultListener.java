package com.zalrelor.uac.android.api;

import android.os.Bundle;

/**
 * Result callback of an asynchronous call
 */
public interface OnResultListener {

	public void onResult(Bundle result);

	public void onError(ErrInfo error);

	public void onCancel();
}
