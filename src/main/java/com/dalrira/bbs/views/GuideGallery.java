/*
 * A Gallery that turns every fling into a single-item step, sent as a D-pad key, and restarts the
 * HomeFragment's automatic advance after each user gesture. setImageActivity supplies the fragment
 * and handler. Until then, flings do nothing and scrolls are swallowed, and both gestures are also
 * ignored unless the fragment reports more than one advert.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.dalrira.bbs.adapter.ImageAdapter;
import com.dalrira.bbs.fragment.HomeFragment;

public class GuideGallery extends Gallery{
    private HomeFragment homeFragment;
    private Handler mHandler;
    private static String TAG = "GuideGallery";

    public GuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideGallery(Context context) {
        super(context);
    }

    public GuideGallery(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageActivity(HomeFragment home, Handler handler) {
        this.homeFragment = home;
        this.mHandler = handler;
    }

    /**
     * Always returns true, so super.onFling never runs; onKeyDown moves the selection by exactly
     * one item, whatever the velocity.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
        if ((this.homeFragment != null) && (this.homeFragment.getAdvertNum() > 1)) {
            int keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            // This is true when the finger ends to the right of where it started, and that case
            // sends DPAD_LEFT.
            if (isScrollingLeft(e1, e2)) {
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                Log.d(TAG, "isScrollingLeft:" + this.getSelectedItemPosition());
            } else {
            	keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                Log.d(TAG, "isScrollingRight:" + this.getSelectedItemPosition());
            }
            onKeyDown(keyCode, null);
            // wrap around to the end when the first item is reached
            if(this.getSelectedItemPosition() == 0) {
                ImageAdapter imageAdapter = (ImageAdapter) this.getAdapter();
                // Jumps from position 0 to the index equal to the URL count. For example, with 5
                // URLs the selection goes to position 5.
                this.setSelection(imageAdapter.imageUrls.size());
            }
            if (this.homeFragment != null) {
                this.homeFragment.startAutoGalleryTask();
            }
        }
        return true;
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    public boolean onScroll(MotionEvent e1,MotionEvent e2, float distanceX,
            float distanceY) {
        // Pending 10010 messages are removed on every scroll, before the advert count is checked.
        if ((this.mHandler != null) && (this.mHandler.hasMessages(10010)))
            this.mHandler.removeMessages(10010);
        if ((this.homeFragment != null) && (this.homeFragment.getAdvertNum() > 1)) {
            boolean handled = super.onScroll(e1, e2, distanceX, distanceY);
            this.homeFragment.startAutoGalleryTask();
            return handled;
        }
        // With one advert or none, the scroll is consumed and the gallery does not move.
        return true;
    }
}
