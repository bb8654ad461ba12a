// Stand-in for the account SDK's server host list (com.zalrelor.uac.android.common.http.Host):
// the account service's file server names are not in the code; the upload host is the
// project's cloud file host, which the forum stand-in serves.
package com.zalrelor.uac.android.common.http;

public enum Host {

	FileUpload(new String[] { "file.storage.example" });

	private final String[] hosts;

	private Host(String[] hosts) {
		this.hosts = hosts;
	}

	public String[] getHosts() {
		return hosts.clone();
	}
}
