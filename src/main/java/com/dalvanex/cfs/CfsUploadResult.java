package com.dalvanex.cfs;

import com.dalvanex.cfs.exception.CfsParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response of the upload interface: {"code":200,"msg":"...","detail":...}
 */
public class CfsUploadResult {

	private int code;
	private String msg;
	private String detail;

	public CfsUploadResult(String json) throws CfsParseException {
		try {
			JSONObject jo = new JSONObject(json);
			code = jo.getInt("code");
			msg = jo.optString("msg");
			detail = jo.optString("detail");
		} catch (JSONException e) {
			throw new CfsParseException("parse upload result error: " + json, e);
		}
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getDetail() {
		return detail;
	}
}
