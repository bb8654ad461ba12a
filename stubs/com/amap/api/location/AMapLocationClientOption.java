// Stand-in for AMap location's options (com.amap.api.location.AMapLocationClientOption):
// mode, one-shot or repeated, and the repeat interval.
package com.amap.api.location;

public class AMapLocationClientOption {

	/**
	 * The library's enum also has Hight_Accuracy and Device_Sensors; this stub stores the mode but
	 * never reads it.
	 */
	public enum AMapLocationMode {
		Battery_Saving
	}

	private AMapLocationMode mode = AMapLocationMode.Battery_Saving;
	private boolean onceLocation = false;
	private long interval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		this.mode = mode;
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		this.onceLocation = once;
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	boolean isOnceLocation() {
		return onceLocation;
	}

	long getInterval() {
		return interval;
	}
}
