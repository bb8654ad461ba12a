// Stand-in for AMap location's result (com.amap.api.location.AMapLocation): city and address,
// or an error code (0 means located) with its text.
package com.amap.api.location;

public class AMapLocation {

	private final int errorCode;
	private final String errorInfo;
	private final String city;
	private final String address;

	AMapLocation(int errorCode, String errorInfo, String city, String address) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.city = city;
		this.address = address;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}
}
