/*
 * Shows the signed-in user's medals in a grid, using one GET request sent through Volley with the
 * session cookie attached. The JSON reply is parsed with Gson into MedalInfo, and each returned
 * medal id is looked up in a local catalog to fill in its name and icon. The catalog is built by
 * initData from resource arrays and must exist before a reply is parsed. Four panels (content,
 * progress, no data, failure) are switched so that each outcome leaves one of them showing.
 * Tapping the no-data or failure panel sends the request again.
 */
package com.dalrira.bbs.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrira.bbs.R;
import com.dalrira.bbs.util.FileTypeUtil;
import com.dalrira.bbs.views.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyMedalActivity extends BaseActivity implements TitleBar.TitleBarIconLister {
	private TitleBar  	  mTitleBar;
	private GridView      m_gv_medal;
	private MedalAdapter  mMedalAdapter;
	private StringRequest mStringRequest;
	private RequestQueue  mRequestQueue;
	private LinearLayout  m_lin_content;
	private LinearLayout m_Lin_content_progress;
	private LinearLayout  m_lin_loading_dataprogress_nodata;  //  无数据加载视窗
	private LinearLayout  m_lin_loading_dataprogress_fail;    // 加载失败刷新视图
	private ArrayList<MedalInfo> mMedalListData = new ArrayList<MedalInfo>();
	public String url = "https://bbs.medals.example/apkapi/get_medals.php?size=1";
	
	private ArrayList<Data> mMedalListAllData = new ArrayList<Data>();
	private TextView m_tv_medal_count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any nonzero stored theme value selects the night theme, and a missing key reads as 0,
		// which selects the day theme. setTheme has to come before setContentView so the inflated
		// layout picks up the theme.
		SharedPreferences sp = getSharedPreferences("mytheme", Context.MODE_PRIVATE);
		int themeid = sp.getInt("theme", 0);
		if (themeid != 0) {
			setTheme(R.style.NightTheme_main);
		}else{
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.activity_mymedal);
		
		m_lin_content = (LinearLayout) findViewById(R.id.lin_content);
		m_Lin_content_progress = (LinearLayout) findViewById(R.id.content_loading_progress);
		m_lin_loading_dataprogress_nodata = (LinearLayout) findViewById(R.id.lin_loading_dataprogress_nodata);
		m_lin_loading_dataprogress_fail = (LinearLayout) findViewById(R.id.lin_loading_dataprogress_fail);
		// The progress panel is not touched here, so it keeps the visibility the layout gives it
		// while the first request runs.
		m_lin_content.setVisibility(View.GONE);
		m_lin_loading_dataprogress_nodata.setVisibility(View.GONE);
		m_lin_loading_dataprogress_fail.setVisibility(View.GONE);
		//标题栏
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleBarIconLister(this);
		mTitleBar.setTitleText(getResources().getString(R.string.coolyou_mymedal));
		mTitleBar.setTitleRightIconVisitable(View.INVISIBLE);//不可见、但占用原来的layout中的位置
		m_tv_medal_count=(TextView) findViewById(R.id.tv_medal_count);
		// The catalog is filled before the request goes out, so parseMedalList can always match
		// ids against it.
		initData();
		m_tv_medal_count.setVisibility(View.GONE);
		m_gv_medal=(GridView) findViewById(R.id.gv_medal);
		// The queue has to exist before getMedalList, which adds its request to it.
		mRequestQueue=Volley.newRequestQueue(this);
		getMedalList();
		// The retry handlers bring the screen back to the progress state and then send a new
		// request.
		m_lin_loading_dataprogress_nodata.setOnClickListener(new View.OnClickListener() {//  无数据加载视窗的点击事件
			public void onClick(View arg0) {
				m_lin_loading_dataprogress_nodata.setVisibility(View.GONE);
				m_lin_content.setVisibility(View.GONE);
				m_Lin_content_progress.setVisibility(View.VISIBLE);
				m_lin_loading_dataprogress_fail.setVisibility(View.GONE);
				getMedalList();
			}
		});
		m_lin_loading_dataprogress_fail.setOnClickListener(new View.OnClickListener() {//  加载失败刷新视图的点击事件
			public void onClick(View arg0) {
				m_lin_loading_dataprogress_nodata.setVisibility(View.GONE);
				m_lin_content.setVisibility(View.GONE);
				m_Lin_content_progress.setVisibility(View.VISIBLE);
				m_lin_loading_dataprogress_fail.setVisibility(View.GONE);
				getMedalList();
			}
		});
	}
	/**
	 * When there is no network, the failure panel and a toast are shown and nothing is queued.
	 * Each call replaces mStringRequest, so onDestroy can cancel only the most recent request.
	 */
	private void getMedalList(){
		boolean isConnect = FileTypeUtil.isNetworkAvailable(this);
		if (isConnect) {
			mStringRequest = new StringRequest(Request.Method.GET,
					url, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							parseMedalList(response);	
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							requestErrorInfo(error);
						}
					}){
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					String  cookies=FileTypeUtil.getCookies();
					headers.put("Cookie", cookies);
					return headers;
				}
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return super.getParams();
				}
			};
			mRequestQueue.add(mStringRequest);
		} else {
			m_lin_content.setVisibility(View.GONE);
			m_lin_loading_dataprogress_nodata.setVisibility(View.GONE);
			m_Lin_content_progress.setVisibility(View.GONE);
			m_lin_loading_dataprogress_fail.setVisibility(View.VISIBLE);
			Toast.makeText(this, getResources().getString(R.string.coolyou_http_net_unkown_exception), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * The error is not inspected: a timeout, an HTTP error and any other failure all get the same
	 * toast and the failure panel.
	 */
	private void requestErrorInfo(VolleyError error) {
		Toast.makeText(this, getResources().getString(R.string.coolyou_youmeng_update_outtime), Toast.LENGTH_SHORT).show();
		m_lin_content.setVisibility(View.GONE);
		m_lin_loading_dataprogress_nodata.setVisibility(View.GONE);
		m_Lin_content_progress.setVisibility(View.GONE);
		m_lin_loading_dataprogress_fail.setVisibility(View.VISIBLE);
	 }

	/**
	 * Handle json string
	 * @param jsonstr
	 */
	private void parseMedalList(String jsonstr) {
		MedalInfo mtempInfo;
		Gson gson = new Gson();
		try {
			mtempInfo = gson.fromJson(jsonstr, new TypeToken<MedalInfo>() {}.getType());
			// A null parse result is treated as "no data" instead of a failure.
			if (mtempInfo == null) {
				Toast.makeText(this, getString(R.string.coolyou_http_get_entity_error),
						Toast.LENGTH_SHORT).show();
				m_Lin_content_progress.setVisibility(View.GONE);
				m_lin_content.setVisibility(View.GONE);
				m_lin_loading_dataprogress_nodata.setVisibility(View.VISIBLE);
				return;
			}
			// Content is shown before result is checked; the else branch hides it again when
			// result is not "1".
			m_lin_content.setVisibility(View.VISIBLE);
			m_Lin_content_progress.setVisibility(View.GONE);
			if (mtempInfo.result.equals("1")) {
				String count=getResources().getString(R.string.my_medal_count);
				// num must parse as an int. For "3", the count string is formatted with 3. A
				// non-numeric value throws NumberFormatException, which the catch below turns into
				// the failure panel.
				m_tv_medal_count.setText(String.format(count,Integer.parseInt(mtempInfo.num)));
				m_tv_medal_count.setVisibility(View.VISIBLE);
				// This joins the server list with the catalog. For each returned medal, the first
				// catalog entry with an equal id supplies the icon and the name, and break stops
				// the search there. A medal with no match keeps whatever name and icon it was
				// parsed with.
				for (int i = 0; i < mtempInfo.data.size(); i++){
					for (int j = 0; j < mMedalListAllData.size(); j++) {
					if(mtempInfo.data.get(i).medalid.equals(mMedalListAllData.get(j).medalid)){
						mtempInfo.data.get(i).mMedalIcon=mMedalListAllData.get(j).mMedalIcon;
						mtempInfo.data.get(i).mMedalName=mMedalListAllData.get(j).mMedalName;
						break;
						}
					}
					}
				// A new adapter is built on every successful load. It wraps the parsed list
				// directly.
				mMedalAdapter = new MedalAdapter(mtempInfo.data);
				m_gv_medal.setAdapter(mMedalAdapter);
			} else {
				m_lin_loading_dataprogress_nodata.setVisibility(View.VISIBLE);
				m_lin_content.setVisibility(View.GONE);
				m_Lin_content_progress.setVisibility(View.GONE);
				return;
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.coolyou_http_get_json_error),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			m_lin_content.setVisibility(View.GONE);
			m_lin_loading_dataprogress_nodata.setVisibility(View.GONE);
			m_Lin_content_progress.setVisibility(View.GONE);
			m_lin_loading_dataprogress_fail.setVisibility(View.VISIBLE);
			return;
		}
	}
	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		String[] medalids;
		String[] medalnames;
		// The three arrays are matched by index: entry j takes the jth id, the jth name and the
		// jth icon. medalnames and medalicons need at least as many entries as medalids, or the
		// loop throws ArrayIndexOutOfBoundsException.
		medalids = getResources().getStringArray(R.array.medalids);
		medalnames = getResources().getStringArray(R.array.medalnames);
		// Some drawables repeat, so several medal ids share one icon.
		int[] medalicons={R.drawable.cepingjuntuan,
				R.drawable.sheyingdaren,
				R.drawable.shejidaren,
				R.drawable.tiyandaren,
				R.drawable.guanfangrenyuan,
				R.drawable.rongyubanzhu,
				R.drawable.wanjidaren,
				R.drawable.yijianlingxiu,
				R.drawable.ziyuandaren,
				R.drawable.captain,
				R.drawable.sprygw,
				R.drawable.vipgb,
				R.drawable.rynct,
				R.drawable.jkxz,				
				R.drawable.medal_8676_a01,
				R.drawable.medal_8676_a01,
				R.drawable.medal_8681_a01,
				R.drawable.medal_8681_a01,
				R.drawable.medal_qiku_8692_a00,
				R.drawable.medal_qiku_8692_a00,
				R.drawable.medal_qiku_8692_a01,
				R.drawable.note,
				R.drawable.dashen,
				R.drawable.dashen,
				R.drawable.dashen,
				R.drawable.dashen_f,
				R.drawable.dashen_f,
				R.drawable.dashen_f,
				R.drawable.dashen_f,
				R.drawable.dashen_f,
				R.drawable.dashen_f,
				R.drawable.dashen_f,
				R.drawable.dashen_f,
				R.drawable.dashen_f,
				R.drawable.dashen_x7,
				R.drawable.dashen_x7,
				R.drawable.dashen_x7,
				R.drawable.haoqizhe,
				R.drawable.medal_jike,
				R.drawable.medal_f4
				};
		for (int j = 0; j < medalids.length; j++) {
			Data data=new Data();
			data.medalid=medalids[j];
			data.mMedalName=medalnames[j];
			data.mMedalIcon=medalicons[j];
			mMedalListAllData.add(data);
		}
	}
	@Override
	public void leftTitleBarIconOnClick() {
		finish();
	}
	@Override
	public void rightTitleBarIconOnClick() {
	}
	@Override
	public void titleTextAreaOnClick() {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the pending request stops its listeners from touching views after the
		// activity is gone. Stopping the queue then halts its dispatch threads.
		if (mStringRequest != null) {
			mStringRequest.cancel();
			mStringRequest = null;
		}
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}
	/**
	 * Gson target for the reply. Field names are the JSON keys, result "1" means success, and num
	 * is the count shown above the grid.
	 */
	public class MedalInfo implements Serializable {
		public String result = "";
		public String message = "";
		public String num = "";
		public ArrayList<Data> data = new ArrayList<Data>();
	}	
	/**
	 * Used both for catalog entries and for the medals in the reply. For parsed medals, mMedalIcon
	 * and mMedalName are filled in by the join in parseMedalList.
	 */
	public class Data implements Serializable {
		public String medalid = "";
		public String mMedalName = "";
		public int mMedalIcon;
	}
	/**
	 * Kept in each cell's tag so that recycled cells skip the findViewById lookups.
	 */
	class ViewHolder{
		ImageView ivMedal;
		TextView  tvMedal;
	}
	
	/**
	 * Holds a reference to the list it is given. getCount and getView read that list at each
	 * position, and getItemId returns the position itself.
	 */
	class MedalAdapter extends BaseAdapter{
		public ArrayList<Data> list= new ArrayList<Data>();
		/**
		 * This field is shared scratch space, reassigned on every getView call; it does not belong
		 * to any single cell.
		 */
		ViewHolder viewHolder;
		public MedalAdapter(ArrayList<Data> data ) {
			this.list = data;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup arg2) {
			// A null contentView means there is no cell to recycle, so a new one is inflated and
			// its holder is stored as the tag. Otherwise the existing holder is read back from the
			// tag.
			if (contentView == null ) {
				viewHolder=new ViewHolder();
				contentView = LayoutInflater.from(MyMedalActivity.this).inflate(R.layout.activity_mymedal_item, null);
				viewHolder.ivMedal=(ImageView) contentView.findViewById(R.id.iv_medal);
				viewHolder.tvMedal=(TextView) contentView.findViewById(R.id.tv_medal);
				contentView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) contentView.getTag();
			}
			// Both the icon and the name are set on every call, so a recycled cell never shows the
			// previous medal.
			viewHolder.ivMedal.setImageResource(list.get(position).mMedalIcon);
			viewHolder.tvMedal.setText(list.get(position).mMedalName);
			return contentView;
		}
	}
	
}
