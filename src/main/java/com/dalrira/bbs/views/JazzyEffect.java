/*
 * Contract for a scroll effect: given a page's position and scroll direction, it prepares the view
 * and configures its ViewPropertyAnimator.
 */
package com.dalrira.bbs.views;

import android.view.View;
import android.view.ViewPropertyAnimator;

public interface JazzyEffect {
    void initView(View view, int position, int scrollDirection);

    void setupAnimation(View view, int position, int scrollDirection,
            ViewPropertyAnimator animator);
}
