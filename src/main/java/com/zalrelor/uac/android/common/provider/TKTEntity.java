/*
 * Holds one app's login ticket as six strings fixed at construction. valid() requires a non-null
 * entity for which TextUtils.isEmpty(uid, tkt) is false. toString shows uid and loginSource, masks
 * tkt and omits q, t and qid.
 */
package com.zalrelor.uac.android.common.provider;

import com.zalrelor.uac.android.common.util.TextUtils;

/**
 * Login ticket of one app
 */
public class TKTEntity {

	private String uid;
	private String tkt;
	private String loginSource;
	private String q;
	private String t;
	private String qid;

	public TKTEntity(String uid, String tkt, String loginSource, String q,
			String t, String qid) {
		this.uid = uid;
		this.tkt = tkt;
		this.loginSource = loginSource;
		this.q = q;
		this.t = t;
		this.qid = qid;
	}

	public static boolean valid(TKTEntity entity) {
		return entity != null && !TextUtils.isEmpty(entity.uid, entity.tkt);
	}

	public String getUID() {
		return uid;
	}

	public String getTKT() {
		return tkt;
	}

	public String getLoginSource() {
		return loginSource;
	}

	public String getQ() {
		return q;
	}

	public String getT() {
		return t;
	}

	public String getqid() {
		return qid;
	}

	@Override
	public String toString() {
		return "[uid:" + uid + "][tkt:...][loginSource:" + loginSource + "]";
	}
}
