/*
 * Shows the user's local-forum level and score from the Intent extras, then fetches the level
 * table and lays it out in a grid. Each server entry becomes two adjacent cells, a "LV." level
 * label and then its score. The theme value read in onCreate is kept because the grid adapter also
 * receives it.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.PointsLevelAdapter;
import com.dalrira.bbs.entity.LocalLevel;
import com.dalrira.bbs.entity.LocalLevelResult;
import com.dalrira.bbs.util.Util;
import com.dalrira.bbs.views.MyGridView;
import com.dalrira.bbs.views.TitleBar;
import com.dalrira.bbs.views.TitleBar.TitleBarIconLister;

import java.util.ArrayList;
import java.util.List;

public class LocalLevelActivity extends  BaseActivity {
	private TitleBar mTitleBar;
	private StringRequest mStringRequest;
	private RequestQueue mRequestQueue;
	private static final String LEVEL_URL = "https://forum.example/apkapi/city.php?mod=home&action=levelset";	
	private MyGridView m_gv_points_level;//等级积分显示
	/**
	 * Flat list with two strings per level, in order: three levels yield six items, "LV.1", score,
	 * "LV.2", score, "LV.3", score.
	 */
	private ArrayList<String> mPointsLevelListData = new ArrayList<String>();	
	private Context mContext;
	/**
	 * Kept as a field because PointsLevelAdapter is given this same theme value when the response
	 * arrives.
	 */
	private int mTheme = 0;
	private PointsLevelAdapter mPointLevelAdapter;
	private TextView m_tv_points;
	private TextView m_tv_level;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mTheme = this.getSharedPreferences("mytheme", MODE_PRIVATE)
					.getInt("theme", 0);
		if (mTheme != 0) {
			this.setTheme(R.style.NightTheme_main);
		} else {
			this.setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.activity_local_level);
		mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();
		mContext=this;
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleBarIconLister(new TitleBarIconLister() {
			
			@Override
			public void titleTextAreaOnClick() {
				
			}
			
			@Override
			public void rightTitleBarIconOnClick() {
				
			}
			
			@Override
			public void leftTitleBarIconOnClick() {
				LocalLevelActivity.this.finish();
				
			}
		});
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_mylevel));
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);
		m_tv_points=(TextView) findViewById(R.id.tv_points);
		m_tv_level=(TextView) findViewById(R.id.tv_level);
		m_gv_points_level = (MyGridView) findViewById(R.id.gv_points_level);
			
		try {
			
			String level = getIntent().getStringExtra("level");
			
			String score = getIntent().getStringExtra("score");
			
			// getStringExtra returns null for a missing extra, and TextUtils.isEmpty treats null
			// as empty, so the layout's own text is left in place.
			if(!TextUtils.isEmpty(level)) {
				m_tv_level.setText("LV." + level);
			}
			if(!TextUtils.isEmpty(score)) {
				m_tv_points.setText(score);
			}
							
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		startRequest();
	}
	
	private void startRequest() {
		 mStringRequest = (new StringRequest(Request.Method.GET, Util.addParams(LEVEL_URL), new Listener<String>() {
				
				@Override
				public void onResponse(String result) {
					if( !TextUtils.isEmpty( result ) ){
						Gson gson = new Gson();
						LocalLevelResult lr = null;
						// A JsonParseException is caught and leaves lr null, so malformed JSON
						// shows no table instead of throwing from the listener.
						try {
							lr = gson.fromJson(result, LocalLevelResult.class);
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
						// Only ret_no "0" with a non-empty datalist fills the grid; any other
						// reply leaves it empty.
						if(lr != null && "0".equals(lr.ret_no)) {
							List<LocalLevel> list = lr.datalist;
							if(list != null && list.size() > 0) {
								for(int i = 0; i < list.size(); i++) {
									mPointsLevelListData.add("LV." + list.get(i).level);
									mPointsLevelListData.add(list.get(i).score);
								}
								mPointLevelAdapter = new PointsLevelAdapter(mContext, mPointsLevelListData, mTheme);
								m_gv_points_level.setAdapter(mPointLevelAdapter);
							}
						}
						
					}
				}
			}, new Response.ErrorListener() {				
				// Network errors are ignored and the grid stays empty.
				@Override
				public void onErrorResponse(VolleyError arg0) {
					
				}
			}
			));
		 mRequestQueue.add(mStringRequest);
	}
			
	/**
	 * Cancelling keeps the pending response from reaching the adapter code after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mStringRequest != null) {
			mStringRequest.cancel();
			mStringRequest = null;
		}
	}
	
	
}
