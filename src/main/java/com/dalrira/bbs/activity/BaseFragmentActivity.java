package com.dalrira.bbs.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that host fragments. It sets no content and requests no window feature of
 * its own, because subclasses request window features after super.onCreate.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
