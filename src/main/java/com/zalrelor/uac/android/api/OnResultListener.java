package com.zalrelor.uac.android.api;

import android.os.Bundle;

/**
 * 异步调用的结果回调
 */
public interface OnResultListener {

	public void onResult(Bundle result);

	public void onError(ErrInfo error);

	public void onCancel();
}
