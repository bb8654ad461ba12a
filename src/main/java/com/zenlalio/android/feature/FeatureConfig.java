package com.zenlalio.android.feature;

import android.os.SystemProperties;

/**
 * 机型特性配置：取系统属性 ro.feature.&lt;key&gt; 的整数值，没有时为 0
 */
public class FeatureConfig {

	public static int getIntValue(String key) {
		return SystemProperties.getInt("ro.feature." + key, 0);
	}
}
