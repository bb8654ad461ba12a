/*
 * Builds two fixed groups of place names, binds them to MyAdapter and expands every group so all
 * children show at once. initView wires the list's refresh callbacks, a scroll listener that calls
 * onLoadMore near the end, and a footer view. Group taps are consumed and child taps show a toast
 * with their positions.
 */
package com.dalrira.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.R;
import com.dalrira.bbs.views.XExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Demo screen that fills an XExpandableListView with fixed groups and children. All groups are
 * expanded. The data is fixed, so a pull-down refresh ends at once and the load-more callbacks
 * do nothing.
 */
public class TestActivity extends Activity implements XExpandableListView.IXListViewListener{
	private XExpandableListView listView;
	private List<String> group;
	private List<List<String>> child;
	private MyAdapter adapter;
	private LinearLayout loadingDataView;
	private ProgressBar mProgressBar;
	private TextView mLoadingText;
	private LinearLayout mProgressLayout; // 加载进度布局
	private LinearLayout mProgressLayoutFail; //加载失败布局
	private LinearLayout mProgressLayoutNodata; //加载无数据布局
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is chosen from the stored index and has to be applied before setContentView.
		SharedPreferences mSharedPreferences = getSharedPreferences("mytheme", Context.MODE_PRIVATE);
		int mThemeIndex=mSharedPreferences.getInt("theme", 0);
		if(mThemeIndex!=0){
			setTheme(R.style.NightTheme_main);
		}else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.activity_test);
		listView = (XExpandableListView)findViewById(R.id.expandableListView);
		initData();
		// Inflated without a parent, only so that initView can look up the progress layouts inside
		// it.
		View view=LayoutInflater.from(this).inflate(R.layout.coolyou_activity_myvisitors, null);
		initView(view);
		adapter = new MyAdapter(this,group,child);
		listView.setAdapter(adapter);
		//自动展开  
		for (int i = 0; i < adapter.getGroupCount(); i++) {  
			// Runs after setAdapter because the group count comes from the adapter.
			listView.expandGroup(i);  
		}
		// Hides the expand arrow and the dividers, since groups always stay open.
		listView.setGroupIndicator(null);
		listView.setDividerHeight(0);
	}
	private void initView(View view){
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) { // 当不滚动时
		    		
		    		// Triggers when scrolling stops with the last visible row within five of the
		    		// count; onLoadMore does nothing here.
		    		if (view.getLastVisiblePosition() >= view.getCount() - 5) { // 到了最底部的时候
		    			onLoadMore(); // 加载更多
		    		}
		    	}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
		loadingDataView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.coolyou_loadingdataview, null);
		mProgressBar = (ProgressBar) loadingDataView.findViewById(R.id.loading_datamore);
		mLoadingText = (TextView) loadingDataView.findViewById(R.id.loading_text);
		mProgressLayout = (LinearLayout) view.findViewById(R.id.loading_dataprogress);
		mProgressLayoutFail = (LinearLayout) view.findViewById(R.id.loading_dataprogress_fail);
		mProgressLayoutNodata = (LinearLayout) view.findViewById(R.id.loading_dataprogress_nodata);
		//设置底部加载视图
		listView.addFooterView(loadingDataView);
		//取消父类点击事件
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group tap, so a group cannot be collapsed.
				return true;
			}
		});
		//点击子项事件  
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {  
			@Override  
			public boolean onChildClick(ExpandableListView arg0, View arg1,  
					int group, int child, long arg4) {  
				Toast.makeText(TestActivity.this, "click group:"+group+",child:"+child, Toast.LENGTH_SHORT).show();  
				// Returning false leaves further child-click handling to the list after the toast.
				return false;  
			}
		});
	}
	
	/**
	 * groups[i] is paired with childs[i], so both arrays need the same length; repeated names are
	 * kept as separate rows.
	 */
	private void initData(){  
		group=new ArrayList<String>();  
		child=new ArrayList<List<String>>();  
		String groups[]={"北京","河北"};  
		String childs1[]={"朝阳","海淀","朝阳","海淀"};  
		String childs2[]={"邯郸","石家庄","邢台","邯郸","石家庄","邢台"};  
		String childs[][]={childs1,childs2};  
		for(int i=0;i<groups.length;i++){  
			addInfo(groups[i],childs[i]);  
		}  
	}
	/**
	 * Copies the child array into a new list and appends it at the same index as its group.
	 */
	private void addInfo(String g, String[] c){  
		group.add(g);  
		List<String> list=new ArrayList<String>();  
		for(int i=0;i<c.length;i++){  
			list.add(c[i]);  
		}  
		child.add(list);  
	}  
	@Override
	public void onRefresh() {
		// Nothing is reloaded, so the pull-down header is stopped immediately.
		listView.stopRefresh();
	}
	@Override
	public void onLoadMore() {
		
	}
	@Override
	public void onLoadDownMore() {

	}

	/**
	 * Expandable adapter over the fixed groups and their children; each row is a plain TextView.
	 */
	class MyAdapter extends BaseExpandableListAdapter {
		private Context mContext;
		private List<String> group;
		private List<List<String>> child;

		/**
		 * Keeps references to the activity's lists rather than copies, so later changes to them
		 * show up after a data-set notification.
		 */
		public MyAdapter(Context context, List<String> group, List<List<String>> child) {
			this.mContext = context;
			this.group = group;
			this.child = child;
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, so child ids repeat across groups; hasStableIds returns
			// false to match.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView textView = getTextView(convertView, 20);
			textView.setText(group.get(groupPosition));
			return textView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			TextView textView = getTextView(convertView, 40);
			textView.setText(child.get(groupPosition).get(childPosition));
			return textView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Reuses convertView when it is already a TextView. Padding is converted from dp to
		 * pixels: at density 2, a child row gets 80 px on the left and 20 px on the other sides.
		 */
		private TextView getTextView(View convertView, int paddingLeftDp) {
			TextView textView = (convertView instanceof TextView) ? (TextView) convertView : new TextView(mContext);
			float density = mContext.getResources().getDisplayMetrics().density;
			int padding = (int) (10 * density);
			textView.setPadding((int) (paddingLeftDp * density), padding, padding, padding);
			return textView;
		}
	}
}
