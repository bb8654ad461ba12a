// Stand-in for the Weibo SDK's constants (com.sina.weibo.sdk.constant.WBConstants): share result codes.
package com.sina.weibo.sdk.constant;

public class WBConstants {

	public static class ErrorCode {
		public static final int ERR_OK = 0;
		public static final int ERR_CANCEL = 1;
		public static final int ERR_FAIL = 2;
	}
}
