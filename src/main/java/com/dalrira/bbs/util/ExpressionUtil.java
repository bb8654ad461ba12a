/*
 * Turns face codes into inline images, both in a paged picker and in existing text.
 * createDashenExpressionDialog builds one grid page per code array, and a tap inserts that face's
 * code into an EditText with an image span over it. getExpression, and getExpressionString through
 * the recursive dealExpression, scan text for codes and lay image spans over each match. The
 * picker and getExpression share the static smileyFace table, where a face's drawable sits at page
 * times 8 plus its slot, and the static mFaceSize and arrayId, which each of those two methods
 * sets before reading.
 */
package com.dalrira.bbs.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.FacePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
	
	/**
	 * Face size in pixels for the picker and getExpression; both methods overwrite it, and the
	 * picker's click listeners read whatever value it holds when tapped.
	 */
	public static int mFaceSize;
	/**
	 * The four per-page code array ids; null until createDashenExpressionDialog or getExpression
	 * assigns it.
	 */
	public static int[] arrayId = null;
	public static Context mContext;
	
	public static String mRegexExpress = "\\{:[14_363:\\}]{8}|\\{:[14_356:\\}]{8}|\\{:[14_369:\\}]{8}|\\{:[14_365:\\}]{8}|\\{:[14_370:\\}]{8}|"+
				"\\{:[14_367:\\}]{8}|\\{:[14_353:\\}]{8}|\\{:[14_349:\\}]{8}|\\{:[14_361:\\}]{8}|\\{:[14_351:\\}]{8}|"+
				"\\{:[14_342:\\}]{8}|\\{:[14_345:\\}]{8}|\\{:[14_358:\\}]{8}|\\{:[14_352:\\}]{8}|\\{:[14_368:\\}]{8}|"+
				"\\{:[14_364:\\}]{8}|\\{:[14_362:\\}]{8}|\\{:[14_344:\\}]{8}|\\{:[14_357:\\}]{8}|\\{:[14_372:\\}]{8}|"+
				"\\{:[14_350:\\}]{8}|\\{:[14_341:\\}]{8}|\\{:[14_347:\\}]{8}|\\{:[14_343:\\}]{8}|\\{:[14_354:\\}]{8}|"+
				"\\{:[14_348:\\}]{8}|\\{:[14_346:\\}]{8}|\\{:[14_360:\\}]{8}|\\{:[14_355:\\}]{8}|\\{:[14_371:\\}]{8}|"+
				"\\{:[14_359:\\}]{8}|\\{:[14_366:\\}]{8}";
	/**
	 * Thirty-two drawables, eight per picker page in page order, so page 2 slot 3 maps to index 2
	 * * 8 + 3 = 19, coolyou_dashen_019.
	 */
	private final static int[] smileyFace = new int[] {
		  R.drawable.coolyou_dashen_00, R.drawable.coolyou_dashen_01,
		  R.drawable.coolyou_dashen_02, R.drawable.coolyou_dashen_03,
		  R.drawable.coolyou_dashen_04, R.drawable.coolyou_dashen_05,
		  R.drawable.coolyou_dashen_06, R.drawable.coolyou_dashen_07,
		  R.drawable.coolyou_dashen_08, R.drawable.coolyou_dashen_09,
		  R.drawable.coolyou_dashen_010, R.drawable.coolyou_dashen_011,
		  R.drawable.coolyou_dashen_012, R.drawable.coolyou_dashen_013,
		  R.drawable.coolyou_dashen_014, R.drawable.coolyou_dashen_015,
		  R.drawable.coolyou_dashen_016, R.drawable.coolyou_dashen_017,
		  R.drawable.coolyou_dashen_018, R.drawable.coolyou_dashen_019,
		  R.drawable.coolyou_dashen_020, R.drawable.coolyou_dashen_021,
		  R.drawable.coolyou_dashen_022, R.drawable.coolyou_dashen_023,
		  R.drawable.coolyou_dashen_024, R.drawable.coolyou_dashen_025,
		  R.drawable.coolyou_dashen_026, R.drawable.coolyou_dashen_027,
		  R.drawable.coolyou_dashen_028, R.drawable.coolyou_dashen_029,
			R.drawable.coolyou_dashen_030, R.drawable.coolyou_dashen_031
	      };
    /**
     * Reassigned for every page in the loop, so once the picker is built it holds the last page's
     * adapter.
     */
    public static SimpleAdapter simpleAdapter;
	/**
	 * 创建表情分页视图，点击表情时插入到输入框
	 */
	public static FacePagerAdapter createDashenExpressionDialog(final Context context, ViewPager faceViewPager, final EditText eText, String type) {
		mContext = context.getApplicationContext();
		// The cast needs an Activity context; any other Context makes it throw ClassCastException.
		Activity activity = (Activity) context;
		FacePagerAdapter adapter = null;
		List<View> pagerViews = new ArrayList<View>();
		
		mFaceSize = (int) context.getResources().getDimension(R.dimen.coolyou_face_size);
		arrayId = new int[] { R.array.coolyou_dashen_image_code1, R.array.coolyou_dashen_image_code2, R.array.coolyou_dashen_image_code3, R.array.coolyou_dashen_image_code4};
		
		for (int i = 0; i < arrayId.length; i++) {
			final int index = i;
			GridView mFaceGridView = (GridView) activity.getLayoutInflater().inflate(R.layout.coolyou_grid_view, null);
			
			final String[] mFaceCode = context.getResources().getStringArray(arrayId[i]);
			
			// Only its length is used: createFaceList makes one grid entry per code, so each page
			// shows as many faces as its array has codes.
			int[] imageIds = new int[mFaceCode.length];
			simpleAdapter = new SimpleAdapter(context.getApplicationContext(), createFaceList(imageIds, i, type), R.layout.coolyou_team_layout_single_expression_cell_new, new String[] { "image" },
					new int[] { R.id.image });
			
			mFaceGridView.setAdapter(simpleAdapter);
			mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// index is the page captured for this listener; with eight faces per page, the
					// tapped drawable is smileyFace[index * 8 + position].
					Drawable drawable = context.getResources().getDrawable(smileyFace[index * 8 + position]);
					drawable.setBounds(0, 0, mFaceSize, mFaceSize);
					ImageSpan imageSpan = new ImageSpan(drawable);
					String mCode = mFaceCode[position];
					// The code text itself is inserted with the image span covering it, so getText
					// still yields the plain code.
					SpannableString spannableString = new SpannableString(mCode);
					spannableString.setSpan(imageSpan, 0, mCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					int cursor = eText.getSelectionStart();
					Editable editable = eText.getText();
					editable.insert(cursor, spannableString);
				}
			});
			pagerViews.add(mFaceGridView);
		}
		if(pagerViews.size() > 0) {
			adapter = new FacePagerAdapter(pagerViews);
			faceViewPager.setAdapter(adapter);
			faceViewPager.setCurrentItem(0);
			faceViewPager.setOffscreenPageLimit(0);
		}
		return adapter;
	}
  private static void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start) throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {
 	 // Each call rescans from the beginning, skips matches starting before start, spans the first
 	 // later match, recurses from that match's end and then breaks, so each call level handles
 	 // exactly one face.
 	 Matcher matcher = patten.matcher(spannableString);
		 // Codes are looked up in the single combined array, not the four page arrays; a code
		 // absent from it leaves mFacePos at 0.
		 String[] mFaceCode = context.getResources().getStringArray(R.array.coolyou_dashen_image_code);
		 while (matcher.find()) {
			  String key = matcher.group();
			  int mFacePos = 0;
			 for(int i = 0; i < mFaceCode.length; i++) {
					if(mFaceCode[i].equals(key)) {
						 mFacePos = i;
						 break;
				  }
			 }
			if (matcher.start() < start) {
				continue;
			}
			// This local, from the coolyou_face_size_s dimension, shadows the static mFaceSize, so
			// text scanned here is sized apart from the picker.
			int mFaceSize = (int) context.getResources().getDimension(R.dimen.coolyou_face_size_s);
			// 通过反射按名称取得表情图片的资源id
			Class<?> drawableClass = R.drawable.class;
			// The field name is rebuilt from the index: 12 gives coolyou_dashen_012 and 5 gives
			// coolyou_dashen_05, matching the names in smileyFace.
			String mSmiley = "coolyou_dashen_0" + mFacePos;
			// Reads the static R.drawable field by reflection; an unknown name throws
			// NoSuchFieldException, which ends the scan in getExpressionString with earlier spans
			// kept.
			int resId = Integer.parseInt(drawableClass.getDeclaredField(mSmiley).get(null).toString());

			if (resId != 0) {
				 Drawable drawable = context.getResources().getDrawable(resId);
				 drawable.setBounds(0, 0, mFaceSize, mFaceSize);
				 ImageSpan imageSpan = new ImageSpan(drawable);
				 int end = matcher.start() + key.length();
				 spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				 // A face that ends the text stops the recursion.
				 if (end < spannableString.length()) {
					 dealExpression(context, spannableString, patten, end);
				 }	
				 break;
			}
			
		}
	}	 
    public static SpannableString getExpressionString(Context context, String str, String zhengze) {
        SpannableString spannableString = new SpannableString(str);
    		  Pattern facePattern = Pattern.compile(zhengze, Pattern.MULTILINE); 
    		  try {
				dealExpression(context,spannableString, facePattern, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
        return spannableString;
    }
    
    private static List<Map<String, Object>> createFaceList(int[] imageIds, int index, String type) {
    	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    	for (int i = 0; i < imageIds.length; i++) {
    		Map<String, Object> listItem = new HashMap<String, Object>();
    		// Same index rule as the click listener, so the grid image and the inserted span show
    		// the same drawable.
    		listItem.put("image", smileyFace[index * 8 + i]);
    		listItems.add(listItem);
    	}    	
    	return listItems;
    }
    
  //将内容中的表情代码显示为表情图片
    public static void getExpression(Context context, EditText text, String content){
    	if (arrayId == null) {
    		arrayId = new int[] { R.array.coolyou_dashen_image_code1, R.array.coolyou_dashen_image_code2, R.array.coolyou_dashen_image_code3, R.array.coolyou_dashen_image_code4};
		}		
    	mFaceSize = (int) context.getResources().getDimension(R.dimen.coolyou_face_size);
    	// Matches codes shaped like {:14_363:}: two digits, an underscore and three digits between
    	// "{:" and ":}".
    	Pattern pattern = Pattern.compile("(\\{:[0-9][0-9]_[0-9][0-9][0-9]:\\})");
		Matcher m = pattern.matcher(content);
		SpannableStringBuilder ssb = new SpannableStringBuilder(content);
		
		while (m.find()) {
			int position = 0;
        	// All four page arrays are searched for every match; the break leaves only the inner
        	// loop, and a code found in none leaves position 0, so smileyFace[0] is shown.
        	for (int i = 0; i < arrayId.length; i++) {
        		String[] mFaceCode = context.getResources().getStringArray(arrayId[i]);
        		for (int j = 0; j < mFaceCode.length; j++) {
        			if (m.group(0).equals(mFaceCode[j])) {
        				position = i * 8 + j;
        				break;
        			}
        		}
        	}
			Drawable drawable = context.getResources().getDrawable(smileyFace[position]);
			drawable.setBounds(0, 0, mFaceSize, mFaceSize);
	    	ImageSpan imageSpan = new ImageSpan(drawable);
	    	// The span covers exactly the matched code, so the characters remain underneath the
	    	// image.
	    	ssb.setSpan(imageSpan, m.start(), m.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The content, with its face codes shown as images, replaces the field's text.
		text.setText(ssb);
    }
}
