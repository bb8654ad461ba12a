/*
 * Holds the account credentials as ten strings set in the constructor; no setter changes them
 * afterwards. valid() accepts an entity only when it is non-null and TextUtils.isEmpty(uid, rtkt)
 * is false, and LocalComplexProvider uses that test to choose between the system copy and its
 * local one. toString prints uid, user, loginSource and inputAccount, shows pwd and rtkt only as
 * placeholders, and leaves out country, q, t and qid.
 */
package com.zalrelor.uac.android.common.provider;

import com.zalrelor.uac.android.common.util.TextUtils;

/**
 * System account: account name, password and the RTKT used to obtain each app's TKT
 */
public class RTKTEntity {

	private String country;
	private String user;
	private String pwd;
	private String uid;
	private String rtkt;
	private String loginSource;
	private String inputAccount;
	private String q;
	private String t;
	private String qid;

	public RTKTEntity(String country, String user, String pwd, String uid,
			String rtkt, String loginSource, String inputAccount, String q,
			String t, String qid) {
		this.country = country;
		this.user = user;
		this.pwd = pwd;
		this.uid = uid;
		this.rtkt = rtkt;
		this.loginSource = loginSource;
		this.inputAccount = inputAccount;
		this.q = q;
		this.t = t;
		this.qid = qid;
	}

	public static boolean valid(RTKTEntity entity) {
		return entity != null && !TextUtils.isEmpty(entity.uid, entity.rtkt);
	}

	public String getCountry() {
		return country;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	public String getUID() {
		return uid;
	}

	public String getRTKT() {
		return rtkt;
	}

	public String getLoginSource() {
		return loginSource;
	}

	public String getInputAccount() {
		return inputAccount;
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
		return "[uid:" + uid + "][user:" + user + "][pwd:...][rtkt:...][loginSource:"
				+ loginSource + "][inputAccount:" + inputAccount + "]";
	}
}
