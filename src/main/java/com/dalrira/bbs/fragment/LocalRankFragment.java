/*
 * Fetches a city ranking for the type given in the arguments, defaulting to "day", and shows it in
 * a list. onCreateView shows the progress view and issues the GET; Gson parses the response into
 * LocalRankResult, whose city_list feeds a LocalRankAdapter. An empty body, a parse failure or a
 * network error shows the fail view instead. The request is kept so onDestroy can cancel it.
 */
package com.dalrira.bbs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.adapter.LocalRankAdapter;
import com.dalrira.bbs.entity.LocalRankResult;

public class LocalRankFragment extends BaseFragment {

	/**
	 * The type value is appended directly after "type=" with no encoding.
	 */
	private static final String LOCAL_URL = "https://forum.example/apkapi/city.php?mod=home&action=top&type=";

	private StringRequest mStringRequest;
	private RequestQueue mRequestQueue;
	private Context mContext;
	private String type = "day";

	private ListView mRankList;

	private LinearLayout mProgessLayout;
	private LinearLayout mFailLayout;

	public static LocalRankFragment newInstance(String type) {
		LocalRankFragment fragment = new LocalRankFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b != null) {
			type = b.getString("type");
		}
		mContext = getActivity();
		mRequestQueue = CoolYouAppState.getInstance().getRequestQueue();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mStringRequest != null) {
			mStringRequest.cancel();
			mStringRequest = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.qiku_local_rank, container, false);
		mRankList = (ListView) contentView.findViewById(R.id.rank_list);
		mProgessLayout = (LinearLayout) contentView.findViewById(R.id.loading_dataprogress);
		mFailLayout = (LinearLayout) contentView.findViewById(R.id.loading_dataprogress_fail);
		startRankRequest();
		return contentView;
	}

	/**
	 * These three methods keep one of the list, progress and fail views visible at a time.
	 */
	private void showProgressView() {
		mRankList.setVisibility(View.GONE);
		mProgessLayout.setVisibility(View.VISIBLE);
		mFailLayout.setVisibility(View.GONE);
	}

	private void showFailView() {
		mRankList.setVisibility(View.GONE);
		mProgessLayout.setVisibility(View.GONE);
		mFailLayout.setVisibility(View.VISIBLE);
	}

	private void showDataView() {
		mRankList.setVisibility(View.VISIBLE);
		mProgessLayout.setVisibility(View.GONE);
		mFailLayout.setVisibility(View.GONE);
	}

	private void startRankRequest() {
		showProgressView();
		mStringRequest = new StringRequest(Request.Method.GET, LOCAL_URL + type, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					// The list is shown before parsing; a parse failure then switches to the fail
					// view.
					showDataView();
					Gson gson = new Gson();
					LocalRankResult result;
					try {
						result = gson.fromJson(response, LocalRankResult.class);
					} catch (JsonParseException e) {
						result = null;
					}
					if (result == null) {
						showFailView();
						return;
					}
					// With no city_list the list stays visible but gets no adapter, so it shows no
					// rows.
					if (result.city_list != null) {
						LocalRankAdapter adapter = new LocalRankAdapter(mContext, result.city_list);
						mRankList.setAdapter(adapter);
					}
				} else {
					showFailView();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showFailView();
			}
		});
		mRequestQueue.add(mStringRequest);
	}
}
