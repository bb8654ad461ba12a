/*
 * Pairs an error code with a fixed description, looked up once in the constructor. A code without
 * a case gets a generic text holding the number: code 42 gives message 错误(42), and toString gives
 * [code:42][message:错误(42)].
 */
package com.zalrelor.uac.android.api;

/**
 * Error info: an error code and its description
 */
public class ErrInfo {

	private int code = 0;
	private String message = null;

	public ErrInfo(int code) {
		this.code = code;
		this.message = getMessage(code);
	}

	public String getMessage() {
		return message;
	}

	private static String getMessage(int code) {
		switch (code) {
		case 0:
			return "成功";
		case 1:
			return "操作失败";
		case 2:
			return "未知错误";
		case 1007:
			return "用户不存在";
		case 1136:
			return "未绑定手机号";
		case 3000:
			return "网络连接失败";
		case 4001:
			return "数据解析失败";
		case 4008:
			return "数据解压失败";
		case 4016:
			return "用户未登录";
		case 4017:
			return "参数错误";
		case 5001:
			return "用户取消";
		case 5003:
			return "数据保存失败";
		case 5009:
			return "用户名或密码错误";
		case 10011:
			return "未声明微信回调入口";
		case 10012:
			return "不支持第三方登录";
		case 10013:
			return "设备号已绑定";
		default:
			return "错误(" + code + ")";
		}
	}

	@Override
	public String toString() {
		return "[code:" + code + "][message:" + message + "]";
	}
}
