// Stand-in for the QQ SDK's callback (com.tencent.tauth.IUiListener).
package com.tencent.tauth;

public interface IUiListener {

	public void onComplete(Object response);

	public void onError(UiError e);

	public void onCancel();
}
