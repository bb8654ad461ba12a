// Stand-in for Umeng update's dialog button callback (com.umeng.update.UmengDialogButtonListener):
// 5 update, 6 not now, 7 ignore.
package com.umeng.update;

public interface UmengDialogButtonListener {

	public void onClick(int status);
}
