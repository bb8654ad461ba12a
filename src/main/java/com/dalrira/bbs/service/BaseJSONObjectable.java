package com.dalrira.bbs.service;

import com.dalrira.bbs.util.JSONObjectable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 可作为一个表单字段发送的 JSON 对象：字段名为 getType()，值为 writeToJSONObject 写出的 JSON 文本。
 */
public abstract class BaseJSONObjectable implements JSONObjectable {

	public BasicNameValuePair getBasicNameValuePair() {
		JSONObject json = new JSONObject();
		writeToJSONObject(json);
		return new BasicNameValuePair(getType(), json.toString());
	}
}
