/*
 * Keeps a single HostEntity as a JSON string under one settings key through SettingsUtils, behind
 * a lazily created shared instance. get builds the instance once from the application context.
 * getHost parses the stored string. putHost writes a new entity only if it is valid and the stored
 * one is invalid or older, so a valid stored entry is replaced only by a higher version.
 */
package com.zalrelor.uac.android.common.provider;

import android.content.Context;

import com.zalrelor.uac.android.common.util.FLOG;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SettingsUtils;

public class SettingsProvider extends BasicProvider {

    private static final String KEY_HOST = "persist.qiku.host";

    private static final String TAG = "SettingsProvider";

    /**
     * Shared instance, created under the class lock in get and reused for the life of the process.
     */
    private static Provider provider = null;

    private SettingsProvider(Context context) {
        this.context = context;
    }

    private Context context = null;

    /**
     * Synchronized so concurrent first calls create exactly one instance; later calls ignore their
     * context argument. The application context is kept instead of the caller's context.
     */
    public synchronized static Provider get(Context context) {
        if(provider == null) {
            context = context.getApplicationContext();
            provider = new SettingsProvider(context);
        }
        return provider;
    }

    public HostEntity getHost() {
        return HostEntity.parse(getHostString());
    }

    /**
     * Example: stored version 3 and new version 5 means the entity is written and the write's
     * result is returned; a new version of 3 or 2 is ignored and returns false. A stored string
     * that fails to parse counts as invalid, so any valid entity is written over it.
     */
    public boolean putHost(HostEntity mHostEntity) {
        String mHostStr = getHostString();
        HostEntity persist = HostEntity.parse(mHostStr);
        String prefix = "[putHost][persist:" + persist
                + "][mHostEntity:" + mHostEntity + "] ";
        if(HostEntity.valid(mHostEntity)) {
            //valid
            if(!HostEntity.valid(persist)) {
                //unvalid install
                FLOG.e(TAG, prefix + "persist unvalid install Host");
                return putHostString(mHostEntity.toString());
            } else if(persist.getVersion() < mHostEntity.getVersion()) {
                //update
                FLOG.d(TAG, prefix + "update Host");
                return putHostString(mHostEntity.toString());
            } else {
                LOG.d(TAG, prefix + "ignore");
            }
        } else {
            //unvalid
            FLOG.e(TAG, prefix + "HostEntity unvalid");
        }
        return false;
    }

    private boolean putHostString(String value) {
        return SettingsUtils.putString(context, KEY_HOST,
                value);
    }

    private String getHostString() {
        return SettingsUtils.getString(context, KEY_HOST, "");
    }

}
