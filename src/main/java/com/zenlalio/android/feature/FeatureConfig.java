package com.zenlalio.android.feature;

import android.os.SystemProperties;

/**
 * Device feature config: the integer value of system property ro.feature.&lt;key&gt;, or 0 when absent
 */
public class FeatureConfig {

	public static int getIntValue(String key) {
		return SystemProperties.getInt("ro.feature." + key, 0);
	}
}
