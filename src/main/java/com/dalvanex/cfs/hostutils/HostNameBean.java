/*
 * Mutable holder for one stored upload-server row: the server names, a parallel array of error
 * counts, the chosen index, the last check time, the check path and the recorded network. The
 * arrays are kept by reference, not copied.
 */
package com.dalvanex.cfs.hostutils;

/**
 * The upload server list of one business and the server currently chosen
 */
public class HostNameBean {

	private String[] uphost;
	private int[] uphosterr;
	private int upidx;
	private long checktime;
	private String checkuri;
	private String apn;

	public HostNameBean(String[] uphost, int[] uphosterr, int upidx, long checktime,
			String checkuri, String apn) {
		this.uphost = uphost;
		this.uphosterr = uphosterr;
		this.upidx = upidx;
		this.checktime = checktime;
		this.checkuri = checkuri;
		this.apn = apn;
	}

	public String[] getUphost() {
		return uphost;
	}

	public int[] getUphosterr() {
		return uphosterr;
	}

	public void incUphosterr(int idx) {
		// idx must be a valid index into uphosterr; otherwise ArrayIndexOutOfBoundsException is
		// thrown.
		uphosterr[idx]++;
	}

	public int getUpidx() {
		return upidx;
	}

	public void setUpidx(int upidx) {
		this.upidx = upidx;
	}

	public long getChecktime() {
		return checktime;
	}

	public void setChecktime(long checktime) {
		this.checktime = checktime;
	}

	public String getCheckuri() {
		return checkuri;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}
}
