package com.dalrira.bbs;

/**
 * Global constants
 */
public class FansDef {

	/**
	 * Post attachment menu icons: picture, location, doodle, @friend
	 */
	public static int[] mBtnImages = { R.drawable.coolyou_selector_add_image,
			R.drawable.coolyou_selector_locate, R.drawable.coolyou_selector_tuya,
			R.drawable.coolyou_selector_at_friend };

	/**
	 * Selectable profile backgrounds; the index is stored as personBackground in myreply
	 */
	public static int[] backgrounds = { R.drawable.person_background,
			R.drawable.person_background_1, R.drawable.person_background_2,
			R.drawable.person_background_3, R.drawable.person_background_4,
			R.drawable.person_background_5, R.drawable.person_background_6,
			R.drawable.person_background_7, R.drawable.person_background_8,
			R.drawable.person_background_9 };

	/**
	 * Task badge: more than one day since the last launch
	 */
	public static long defaultIntervalTime = 24 * 60 * 60 * 1000L;

	/**
	 * Not-logged-in reminder: more than seven days since the last login
	 */
	public static long loginTipIntervalTime = 7 * 24 * 60 * 60 * 1000L;

	/**
	 * Whether to fetch the welcome page; updated from welcomepageflag after login
	 */
	public static String WELCOME_PAGE_FLAG = "0";

	/**
	 * Number of "master" emoticon pages
	 */
	public static final int POINT_COUNT_DASHEN = 4;
}
