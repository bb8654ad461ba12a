/*
 * Holds a host string paired with an integer version and converts it to and from a JSON object
 * with the keys host and version. parse turns a stored string into an entity, or null. valid
 * accepts only a non-null entity with a non-empty host and a positive version. toString writes
 * only the fields that pass those same checks.
 */
package com.zalrelor.uac.android.common.provider;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HostEntity {

    private static final String TAG = "HostEntity";

    private int version = -1;

    private String host = null;

    public HostEntity(int version, String host) {
        this.version = version;
        this.host = host;
    }

    /**
     * Returns null for empty input, malformed JSON, or a missing key, since getInt and getString
     * throw JSONException then; the raw JSON is logged. For example, {"version":2,"host":"h"}
     * yields version 2 with host h.
     */
    public static HostEntity parse(String json) {
        try {
            if(!TextUtils.isEmpty(json)) {
                JSONObject jo = new JSONObject(json);
                int version = jo.getInt("version");
                String host = jo.getString("host");
                return new HostEntity(version, host);
            }
        } catch(JSONException e) {
            LOG.e(TAG, "[json: " + json + "] parse json failed(JSONException)", e);
        } catch(Throwable e) {
            LOG.e(TAG, "[json: " + json + "] parse json failed(Throwable)", e);
        }
        return null;
    }

    /**
     * A version of 0 or below fails, including the -1 field default, as does a null entity or an
     * empty host.
     */
    public static boolean valid(HostEntity entity) {
        return entity != null
                && !TextUtils.empty(entity.getHost())
                && entity.getVersion() > 0;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Omits an empty host and a non-positive version, so an invalid entity serializes to JSON that
     * parse rejects: version 0 with host h gives {"host":"h"}, and parse then returns null because
     * getInt finds no version.
     */
    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            if(!TextUtils.isEmpty(this.host)) {
                jo.put("host", this.host);
            }
        } catch(JSONException e) {
            LOG.e(TAG, "put host(" + host + ") failed(JSONException)", e);
        }
        try {
            if(version > 0) {
                jo.put("version", this.version);
            }
        } catch(JSONException e) {
            LOG.e(TAG, "put version(" + version + ") failed(JSONException)", e);
        }
        return jo.toString();
    }
}
