/*
 * Shows a two-page ranking screen: a ViewPager holds a "day" and a "month" LocalRankFragment, with
 * two tab labels above it and an underline image that slides under the selected label. Tab clicks
 * and page swipes both go through setSelect, which moves the pager and animates the underline from
 * its last recorded offset startX to the chosen label's x. A global layout listener sets the
 * underline's left margin from the measured sizes of the tab container, the first tab and the
 * image. The theme is read from shared preferences before the layout is inflated.
 */
package com.dalrira.bbs.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.bbs.R;
import com.dalrira.bbs.fragment.BaseFragment;
import com.dalrira.bbs.fragment.LocalRankFragment;
import com.dalrira.bbs.views.TitleBar;

import java.util.ArrayList;

public class LocalRankActivity extends BaseActivity implements View.OnClickListener{
    
    private LinearLayout m_lin_top;
    private ViewPager mViewPager;
    private ImageView mLineImage;
    private TextView mDayText,mMonthText;
    /**
     * Horizontal translation last applied to the underline; it starts at 0, so the first move
     * animates from the underline's laid-out position.
     */
    private float startX = 0;
    
    /**
     * Type keys passed to LocalRankFragment.newInstance, one per page.
     */
    private static final String TYPE_RANK_DAY = "day";
    private static final String TYPE_RANK_MONTH = "month";
    
    private TitleBar mTitleBar;
    private LocalRankFragment mDayFragment;
    private LocalRankFragment mMonthFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the views inflate with it; any non-zero
        // "theme" value picks the night style, and the default 0 picks the day style.
        SharedPreferences share = getSharedPreferences("mytheme", 0);
        int mTheme = share.getInt("theme", 0);
        if (mTheme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.activity_local_rank);
        
        initView();
    }     
    
    private void initView() {
        mTitleBar = (TitleBar) this.findViewById(R.id.title_bar);
        // Only the left icon has behaviour (it closes the screen); the right one is hidden.
        mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);;
        mTitleBar.setTitleText(this.getResources().getString(R.string.local_rank_title));
        mTitleBar.setTitleBarIconLister(new TitleBar.TitleBarIconLister(){

            @Override
            public void leftTitleBarIconOnClick() {
                LocalRankActivity.this.finish();
            }

            @Override
            public void titleTextAreaOnClick() {
                
            }

            @Override
            public void rightTitleBarIconOnClick() {
                
            }});
        
        initViewPager();
        
        mDayText = (TextView) findViewById(R.id.rank_tab1);
        mDayText.setOnClickListener(LocalRankActivity.this);
        mMonthText = (TextView) findViewById(R.id.rank_tab2);
        mMonthText.setOnClickListener(LocalRankActivity.this);
        
        mLineImage = (ImageView) findViewById(R.id.cursor);
        
        m_lin_top = (LinearLayout) findViewById(R.id.rank_tab); // LinearLayout外层及容器
        ViewTreeObserver vto = m_lin_top.getViewTreeObserver();
        // This fires on every layout pass, not once, so the margin check below avoids re-setting
        // params (and requesting another layout) when nothing changed.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) mLineImage.getLayoutParams();
                // Container left plus half the spare width of the first tab; e.g. left 0, tab 200
                // px, image 60 px gives a margin of 70.
                int marginleft = m_lin_top.getLeft() + (mDayText.getWidth() - mLineImage.getWidth()) / 2;
                if (lp.leftMargin != marginleft) {
                	lp.leftMargin = marginleft;
                	mLineImage.setLayoutParams(lp);
                }
            }
        });
        
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.rank_pager);
        
        ArrayList<BaseFragment> viewPagerList = new ArrayList<BaseFragment>();

        mDayFragment = LocalRankFragment.newInstance(TYPE_RANK_DAY);
        mMonthFragment = LocalRankFragment.newInstance(TYPE_RANK_MONTH);
        
        viewPagerList.add(mDayFragment);
        viewPagerList.add(mMonthFragment);
        
        // Page order follows the list: index 0 is the day ranking, index 1 the month ranking,
        // matching the cases in setSelect and onClick.
        KupaiActivity.MyFragmentAdapter fragmentAdapter = new KupaiActivity.MyFragmentAdapter(getSupportFragmentManager(), viewPagerList);
        mViewPager.setAdapter(fragmentAdapter);
        // With two pages this keeps both fragments alive, so switching tabs does not recreate
        // them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new UseguidePageChangeListener());
        
    }
    
    class UseguidePageChangeListener implements ViewPager.OnPageChangeListener{
        
        @Override
        public void onPageSelected(int position) {
            setSelect(position);
        }       
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {           
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {           
        }
    }

    /**
     * When the pager already shows the position, setCurrentItem does not change the page; the
     * underline only animates when the target label's x differs from startX.
     */
    private void setSelect(int position) {
        mViewPager.setCurrentItem(position);
        switch(position){
        case 0:
            // E.g. startX 360 and the day label at x 0 animates the underline from 360 back to 0.
            float d = mDayText.getX();
            if(startX!=d){
                startAnimation(d, 0);
            }
            break;
        case 1:
            float m = mMonthText.getX();
            if(startX!=m){
                startAnimation(m, 0);
            }
            break;
        }
    }

    private void startAnimation(float x,float y) {
        Animation animation = new TranslateAnimation(startX, x, y, y);
        // A TranslateAnimation does not move the view's real layout, so fill-after is what keeps
        // the underline at its end position.
        animation.setFillAfter(true);
        animation.setDuration(100);
        mLineImage.startAnimation(animation);
        // Recorded so the next animation starts where this one ends.
        startX = x;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }

    @Override
    public void onClick(View v) {
        // Maps the two tab ids to page indexes; clicks from any other view are ignored.
        switch(v.getId()){
        case R.id.rank_tab1:
            setSelect(0);
            break;
        case R.id.rank_tab2:
            setSelect(1);
            break;
        }
    }

}
