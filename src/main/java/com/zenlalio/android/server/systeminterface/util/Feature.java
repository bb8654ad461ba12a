/*
 * Holds the platform code, read once from FeatureConfig under the key "platform", plus the fixed
 * constants it is compared against.
 */
package com.zenlalio.android.server.systeminterface.util;

import com.zenlalio.android.feature.FeatureConfig;

public class Feature {
	
	/**
	 * Set when the class is first initialized, so later changes to the config value are not seen.
	 * It may match none of the constants below.
	 */
	public static final int PLATFORM = FeatureConfig.getIntValue("platform");
	public static final int TI = 1;
	public static final int QC7K = 2;
	public static final int QC8K = 3;
	public static final int MARVEL = 4;
	public static final int LEADCORE = 5;
	public static final int NVIDIA = 6;
    public static final int EIGHTX25 = 7;
	public static final int MTK = 9;
	public static final int q8960 = 10;
	public static final int MTK6595 = 20;
}
