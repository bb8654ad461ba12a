package com.dalrira.bbs.service;

import com.dalrira.bbs.util.JSONObjectable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * A JSON object sent as one form field: the field name is getType(), the value the JSON text written by writeToJSONObject.
 */
public abstract class BaseJSONObjectable implements JSONObjectable {

	public BasicNameValuePair getBasicNameValuePair() {
		JSONObject json = new JSONObject();
		writeToJSONObject(json);
		return new BasicNameValuePair(getType(), json.toString());
	}
}
