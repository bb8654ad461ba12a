/*
 * Fetches the user's task lists from the server and hands the parsed result to a caller-supplied
 * Handler. parseTaskData posts a request that carries the stored cookies and no form fields, and
 * records which parse type was asked for. When the reply arrives, the callback built by
 * getResponseHandler reads that type, turns the JSON into TaskAbstrackInfo and TaskDataInfo
 * objects or a message string, and sends exactly one Message to the Handler. The Handler receives
 * code 530 with the task list, 534 with a server message, or 535 on failure.
 */
package com.dalrira.bbs.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrira.bbs.entity.TaskAbstrackInfo;
import com.dalrira.bbs.entity.TaskDataInfo;
import com.dalrira.bbs.image.AsynHttpClientEntity;
import com.dalrira.bbs.util.FileTypeUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskParseData {
	/**
	 * Set on each parseTaskData call and read only when a reply arrives, so a reply is parsed by
	 * the type of the latest call: 531 selects full task parsing, and any other value turns a
	 * successful reply into its message text.
	 */
	private int mParseType;
	private Handler mHandler;
	private String Tag = "TaskParseData";
	private AsyncHttpClient asyncHttpClient;
	private boolean isAsyn;

	public TaskParseData(Context context, Handler handler, boolean isAsyn) {
		mHandler = handler;
		this.isAsyn = isAsyn;
	}

	/**
	 * Builds a client for the sync mode chosen at construction, attaches the cookies and posts
	 * with a 10 second timeout. The result never comes back from this call, only through mHandler.
	 */
	public void parseTaskData(String requestUrl, int TYPE) {
		mParseType = TYPE;
		asyncHttpClient = AsynHttpClientEntity.getHttpClient(isAsyn);
		asyncHttpClient.addHeader("cookie", FileTypeUtil.getCookies());
		RequestParams reqParams = new RequestParams();
		Log.d(Tag, "send  param is:" + reqParams);
		asyncHttpClient.setTimeout(10000);
		asyncHttpClient.post(requestUrl, reqParams, getResponseHandler());
	}

	public void setTaskStatuesImg() {

	}

	/**
	 * Passing mHandler's looper makes the callbacks run on that looper's thread. Each path below
	 * sends exactly one message, so the receiver can wait for a single reply per request.
	 */
	protected AsyncHttpResponseHandler getResponseHandler() {
		return new AsyncHttpResponseHandler(
				mHandler.getLooper()) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.d(Tag, "Loading data is failure");
				// A failed request sends 535 with no payload, the same code used when the reply
				// cannot be parsed.
				Message mFailMsg = new Message();
				mFailMsg.what = 535;
				mHandler.sendMessage(mFailMsg);
			}

			@Override
			public void onStart() {
				// called before request is started
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				Log.d(Tag, "Loading data is success");
				String productInfo = new String(response);

				try {
					JSONObject jsob = new JSONObject(productInfo);

					// getInt throws when result is missing, which lands in the catch and reports
					// 535. Any value other than 1 is answered with the server's message under 534.
					int result = jsob.getInt("result");
					if (result == 1) {
						if (mParseType == 531) {
							JSONObject allTaskData = jsob.getJSONObject("data");
							JSONObject newhandTaskData = allTaskData.getJSONObject("newhand");
							JSONObject dayTaskData = allTaskData.getJSONObject("daytask");
							JSONObject achiTaskData = allTaskData.getJSONObject("achitask");

							// The three sections and the three info objects are added in the same
							// order (newhand, daytask, achitask), so index i pairs each section
							// with its info, and the receiver gets the list in that order.
							ArrayList<JSONObject> TaskDataArray = new ArrayList<JSONObject>();
							TaskDataArray.add(newhandTaskData);
							TaskDataArray.add(dayTaskData);
							TaskDataArray.add(achiTaskData);
							TaskAbstrackInfo newhandTaskInfo = new TaskAbstrackInfo();
							TaskAbstrackInfo dayTaskInfo = new TaskAbstrackInfo();
							TaskAbstrackInfo achiTaskInfo = new TaskAbstrackInfo();

							ArrayList<TaskAbstrackInfo> TaskAbstrackInfoArray = new ArrayList<TaskAbstrackInfo>();
							TaskAbstrackInfoArray.add(newhandTaskInfo);
							TaskAbstrackInfoArray.add(dayTaskInfo);
							TaskAbstrackInfoArray.add(achiTaskInfo);

							int numTaskData = TaskDataArray.size();
							for (int i = 0; i < numTaskData; i++) {
								TaskAbstrackInfoArray.get(i).total = TaskDataArray.get(i).getInt("total");
								TaskAbstrackInfoArray.get(i).completed = TaskDataArray.get(i).getInt("completed");
								// A section without datas gets one null element rather than an
								// empty list, so code walking datas must expect null. With datas,
								// one TaskDataInfo is added per array entry, and any missing field
								// aborts the whole parse with 535.
								if (TaskDataArray.get(i).has("datas")) {
									JSONArray mTaskDataArray = TaskDataArray.get(i).getJSONArray("datas");
									for (int j = 0; j < mTaskDataArray.length(); j++) {
										JSONObject jsonObjet = mTaskDataArray.getJSONObject(j);
										TaskDataInfo mTaskDataInfo = new TaskDataInfo();
										mTaskDataInfo.Status = jsonObjet.getString("status");
										mTaskDataInfo.Taskid = jsonObjet.getString("taskid");
										mTaskDataInfo.Uid = jsonObjet.getString("uid");
										mTaskDataInfo.donenums = jsonObjet.getInt("donenums");
										mTaskDataInfo.nums = jsonObjet.getInt("nums");
										mTaskDataInfo.Name = jsonObjet.getString("name");
										mTaskDataInfo.Description = jsonObjet.getString("description");
										mTaskDataInfo.reward_cn = jsonObjet.getString("reward_cn");
										mTaskDataInfo.prize = jsonObjet.getInt("prize");
										mTaskDataInfo.bonus = jsonObjet.getInt("bonus");
										mTaskDataInfo.thread_url = jsonObjet.getString("thread_url");
										mTaskDataInfo.subject = jsonObjet.getString("subject");
										mTaskDataInfo.tid = jsonObjet.getString("tid");
										mTaskDataInfo.fid = jsonObjet.getString("fid");

										TaskAbstrackInfoArray.get(i).datas.add(mTaskDataInfo);
									}
								} else {
									TaskAbstrackInfoArray.get(i).datas.add(null);
								}
							}
							// The success message carries the three-element TaskAbstrackInfo list
							// as obj under code 530.
							Message mSucMsg = new Message();
							mSucMsg.what = 530;
							Log.d(Tag, "TASKDATA_TOUI");
							mSucMsg.obj = TaskAbstrackInfoArray;
							mHandler.sendMessage(mSucMsg);
						} else {
							String taskMsg = jsob.getString("message");
							Message mSucMsg = new Message();
							mSucMsg.what = 534;
							Log.d(Tag, "TASKDATA_MSG");
							mSucMsg.obj = taskMsg;
							mHandler.sendMessage(mSucMsg);
						}
					} else {
						String taskMsg = jsob.getString("message");
						Message mSucMsg = new Message();
						mSucMsg.what = 534;
						Log.d(Tag, "TASKDATA_MSG");
						mSucMsg.obj = taskMsg;
						mHandler.sendMessage(mSucMsg);
					}
				} catch (JSONException e) {
					// A missing key or malformed body ends here and is reported as 535; the task
					// list is sent only after every section parsed, so no partial list reaches the
					// Handler.
					e.printStackTrace();
					Message mFailMsg = new Message();
					mFailMsg.what = 535;
					mHandler.sendMessage(mFailMsg);
					Log.d(Tag, "LoadData Exception Msg Success");
				}
			}
		};
	}

}
