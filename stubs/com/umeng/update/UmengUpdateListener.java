// Stand-in for Umeng update's result callback (com.umeng.update.UmengUpdateListener):
// status 0 update, 1 no update, 2 not on wifi, 3 time out.
package com.umeng.update;

public interface UmengUpdateListener {

	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
