// Stand-in for Umeng update's reply (com.umeng.update.UpdateResponse): whether an update exists.
package com.umeng.update;

public class UpdateResponse {

	public boolean hasUpdate = false;
}
