/*
 * Sends a fixed broadcast when the test button is pressed, at most once every 8 seconds.
 * mLastClickTime of 0 means nothing has been sent yet, so the first click always sends and stores
 * the time. Later clicks within 8000 ms only show a toast, and clicks after that send again and
 * reset the time.
 */
package com.dalrira.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalrira.bbs.R;

public class PullTestActivity extends Activity{
	
	Button textButton;
	private long mLastClickTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coolyou_activity_pulltest);
		
		textButton = (Button) this.findViewById(R.id.test_button);
		textButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				 Intent intent = new Intent("com.zenlalio.android.coolyou.pulltest");
				 long currenttime = System.currentTimeMillis();
				 Log.d("timedifferent:", String.valueOf(currenttime-mLastClickTime));
				 if(mLastClickTime==0){
					 
					 mLastClickTime = System.currentTimeMillis();
					 PullTestActivity.this.sendBroadcast(intent);
				 }
				 else if(currenttime-mLastClickTime<=8000){
					 Toast.makeText(PullTestActivity.this, R.string.coolyou_test_time_limit, Toast.LENGTH_SHORT).show();
				 }else {
					 mLastClickTime = currenttime;
					 PullTestActivity.this.sendBroadcast(intent);
				 }
			}
		});
	}
	

}
