package com.dalvanex.cfs;

import com.dalvanex.cfs.exception.CfsParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response of the upload interface, {"code":200,"msg":"...","detail":...}: a reply that is not JSON
 * or has no numeric code is refused.
 */
public class CfsUploadResult {

	public CfsUploadResult(String json) throws CfsParseException {
		try {
			new JSONObject(json).getInt("code");
		} catch (JSONException e) {
			throw new CfsParseException("parse upload result error: " + json, e);
		}
	}
}
