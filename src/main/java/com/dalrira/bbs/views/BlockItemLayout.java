/*
 * A forum block tile with a background image and two post-count labels, inflated from
 * block_item_layout. When the tile is created, the image fades in from half to full opacity. Each
 * count setter adds a localized label in front of the number and colors the first three
 * characters.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.bbs.R;

public class BlockItemLayout extends LinearLayout {
	private TextView total;// 帖子数目

	private ImageView bg;// 背景

	private TextView today;// 今天帖子数目

	public BlockItemLayout(Context context) {
		this(context, null);
	}

	public BlockItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BlockItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.block_item_layout, this, true);
		initView(context);
	}

	private void initView(Context context) {
		bg = (ImageView) findViewById(R.id.image_src);
		today = (TextView) findViewById(R.id.today_post_num);
		total = (TextView) findViewById(R.id.total_post_num);
		AlphaAnimation fadeImage = new AlphaAnimation(0.5f, 1);
		// Math.random() lies in [0,1), so the duration runs from 500 to 1500 ms; a value of 0.25
		// gives 0.25 × 1001 + 500 = 750 ms. Each tile therefore fades at its own speed.
		double duration = (Math.random() * 1001) + 500;
		fadeImage.setDuration((int) duration);
		fadeImage.setInterpolator(new DecelerateInterpolator());
		bg.startAnimation(fadeImage);
	}

	public void setBlockItemBg(int id) {
		bg.setImageResource(id);
	}

	public void setTodayBlockNum(String num) {
		today.setText(getResources().getString(R.string.coolyou_today) + " " + num);
		SpannableStringBuilder ss = new SpannableStringBuilder(today.getText().toString());
		// The span covers characters 0 to 2 whatever the label's length, so the label text decides
		// which part gets the block-name color.
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.coolyou_block_name)), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		today.setText(ss);
	}

	public void setTotalBlockNum(String num) {
		// Works like setTodayBlockNum, but with the posts label.
		total.setText(getResources().getString(R.string.coolyou_posts) + " " + num);
		SpannableStringBuilder ss = new SpannableStringBuilder(total.getText().toString());
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.coolyou_block_name)), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		total.setText(ss);
	}
}
