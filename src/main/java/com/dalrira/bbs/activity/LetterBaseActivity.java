package com.dalrira.bbs.activity;

import android.app.Activity;

/**
 * Base of the letter conversation screen. It adds nothing to Activity; the screen sets its own
 * theme, window features and content.
 */
public class LetterBaseActivity extends Activity {
}
