/*
 * Shows a static sign-in explanation layout under a title bar whose only active control, the left
 * icon, closes the screen.
 */
package com.dalrira.bbs.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.dalrira.bbs.R;
import com.dalrira.bbs.views.TitleBar;

public class SignExplainActivity extends BaseActivity{
    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored theme is applied before setContentView; any non-zero value picks the night
        // style.
        SharedPreferences settings = getSharedPreferences("mytheme", 0);
        int mTheme = settings.getInt("theme", 0);
        if (mTheme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_activity_sign_explain_layout);
        initTitleBar(getResources().getString(R.string.sign_explain));
    }
    
    /**
     * Sets the given title, hides the right icon and wires the left icon to finish; taps on the
     * title and the right icon do nothing.
     */
    private void initTitleBar(String titleText){
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleText(titleText);
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister() {
            
            @Override
            public void titleTextAreaOnClick() {
            }
            
            @Override
            public void rightTitleBarIconOnClick() {
            }
            
            @Override
            public void leftTitleBarIconOnClick() {
                SignExplainActivity.this.finish();
            }
        });
    }
}
