/*
 * A horizontal row of star images whose count is fixed when it is built: the XML constructor uses
 * 5. setRating fills whole stars and shows a half star at the index of a fractional part.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrira.bbs.R;

public class MyRatingBar extends LinearLayout{
	private static final int DEFAULT_RATINGBAR_NUM = 5;
	private Context mContext;
	public MyRatingBar(Context context,int ratingNum) {
		super(context, null);
		init(context,ratingNum);
	}
	public MyRatingBar(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context,DEFAULT_RATINGBAR_NUM);
	}

	private ImageView[] images;
	private void init(Context context,int ratingNum){
		mContext = context;
		images = new ImageView[ratingNum];
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams mParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The margins are raw pixels, not dp, and the one params object is shared by every star.
		mParams.setMargins(3, 5, 0, 0);
		for(int i=0;i<ratingNum;i++){
			images[i] = createImage();
			addView(images[i], mParams);
		}
		
	}
	/**
	 * The cast truncates the rating. With 5 stars, 3.5 selects indices 0 to 2, makes index 3 half
	 * and leaves index 4 normal; 3.0 leaves index 3 normal instead. Ratings at or above the count
	 * select every star.
	 */
	public void setRating(float rating){
		int mRating = (int) rating;
		for(int i=0;i<images.length;i++){
			if(i < mRating){
				images[i].setImageDrawable(getResources().getDrawable(R.drawable.recommend_star_select));
			}else if(i > mRating){
				images[i].setImageDrawable(getResources().getDrawable(R.drawable.recommend_star_normal));
			}else{ //i == mRating
				if(mRating != rating){
					images[i].setImageDrawable(getResources().getDrawable(R.drawable.recommend_star_half));
				}else{
					images[i].setImageDrawable(getResources().getDrawable(R.drawable.recommend_star_normal));
				}
			}
		}
	}
	private ImageView createImage(){
		ImageView image = new ImageView(mContext);
		image.setImageDrawable(getResources().getDrawable(R.drawable.recommend_star_normal));
		return image;
	}
}
