// Stand-in for AMap location (com.amap.api.location.AMapLocationClient), a device: it reports the
// city and address given by the JVM system properties "amap.location.city" and
// "amap.location.address" (the address defaults to the city). When "amap.location.city" is not
// set it reports error code 13 (located nothing). Results arrive on the main thread, once or every
// interval until stopLocation().
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	public static final String KEY_CITY = "amap.location.city";
	public static final String KEY_ADDRESS = "amap.location.address";
	private static final int ERROR_LOCATE_FAILED = 13;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener = null;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started = false;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			if (listener != null) {
				listener.onLocationChanged(current());
			}
			if (option.isOnceLocation()) {
				started = false;
			} else {
				handler.postDelayed(this, option.getInterval());
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (started) {
			return;
		}
		started = true;
		handler.post(locate);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(locate);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private static AMapLocation current() {
		String city = System.getProperty(KEY_CITY);
		if (city == null || city.length() == 0) {
			return new AMapLocation(ERROR_LOCATE_FAILED, "定位失败，没有可用的位置信息", null, null);
		}
		String address = System.getProperty(KEY_ADDRESS, city);
		return new AMapLocation(0, "success", city, address);
	}
}
