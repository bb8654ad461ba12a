// Stand-in for the account SDK's request agent (com.zalrelor.uac.android.common.http.HTTPAgent):
// one request to the account service; the reply is a JSON object whose "rcode" 0 means success,
// read back through getString/getInt/getBundle/getBundles ("list" holds the list replies).
package com.zalrelor.uac.android.common.http;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class HTTPAgent {

	protected Uri uri = null;
	protected String[] hosts = null;
	protected int rcode = 1;
	protected byte[] responseByte = null;

	private JSONObject json = null;

	public HTTPAgent(Uri uri, String[] hosts) {
		this.uri = uri;
		this.hosts = hosts;
	}

	public abstract void execute();

	public void reset() {
		rcode = 1;
		responseByte = null;
		json = null;
	}

	public boolean ok() {
		return rcode == 0;
	}

	public int getRcode() {
		return rcode;
	}

	public byte[] getResponseByte() {
		return responseByte;
	}

	public String getString(String key) {
		JSONObject jo = json();
		return jo == null || jo.isNull(key) ? null : jo.optString(key);
	}

	public int getInt(String key) {
		JSONObject jo = json();
		return jo == null ? 0 : jo.optInt(key);
	}

	public Bundle getBundle() {
		JSONObject jo = json();
		return jo == null ? null : toBundle(jo);
	}

	public List<Bundle> getBundles() {
		JSONObject jo = json();
		List<Bundle> list = new ArrayList<Bundle>();
		JSONArray arr = jo == null ? null : jo.optJSONArray("list");
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.optJSONObject(i);
				if (item != null) {
					list.add(toBundle(item));
				}
			}
		}
		return list;
	}

	private JSONObject json() {
		if (json == null && responseByte != null) {
			try {
				json = new JSONObject(new String(responseByte, "UTF-8"));
			} catch (Exception e) {
				json = null;
			}
		}
		return json;
	}

	private static Bundle toBundle(JSONObject jo) {
		Bundle b = new Bundle();
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!"rcode".equals(key)) {
				b.putString(key, jo.optString(key));
			}
		}
		return b;
	}
}
