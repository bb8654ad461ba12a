/*
 * Runs a five-step headset self-check screen: plug detection, the headset key, playing a bundled
 * tune, a four-second microphone recording, and playback of that recording. The plug broadcast
 * receiver, key events and the completion or info listeners each set one slot of needToTest to 1
 * and update the matching check box and label. When checkQuit finds all five slots at 1, a handler
 * message shows a finish dialog whose buttons either reset the round or close the screen.
 * signOfKey keeps steps from overlapping, and a delayed handler message releases it if a step
 * never completes. Music volume is raised for each playback and the saved level is restored
 * afterwards.
 */
package com.dalrira.bbs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.bbs.CoolYouAppState;
import com.dalrira.bbs.R;
import com.dalrira.bbs.entity.DataPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SelfCheckHeadPhonesActivity extends TiTleBaseActivity {

	/**
	 * Recording cap in milliseconds; reaching it is what ends the record step and starts playback.
	 */
	private static final int RECORD_MAX_DURATION = 4000;
	/**
	 * On the two boards matched in setMaxVolume, this plus MAX_CUTDOWN is taken off the maximum
	 * music volume: a maximum of 15 gives 15 - 4 - 4 = 7.
	 */
	private static final int CUTDOWN = 4;
	private static final int MAX_CUTDOWN = 4;
	private static final String TAG = "SelfCheckHeadPhonesActivity";
	private DataPool mDataPool = null;
	private CheckBox mCheckBoxInsert = null;
	private CheckBox mCheckBoxKey = null;
	private CheckBox mCheckBoxPlay = null;
	private CheckBox mCheckBoxRecord = null;
	private CheckBox mCheckBoxRecordplay = null;

	private TextView mTextViewInsert = null;
	private TextView mTextViewKey = null;
	private TextView mTextViewPlay = null;
	private TextView mTextViewRecord = null;
	private TextView mTextViewRecordplay = null;
	private TextView mTextViewPlaying = null;
	private TextView mTextViewRecording = null;

	private HeadsetReceiver mHeadsetReceiver;
	private Dialog headsetDialog;
	private MediaRecorder mMediaRecorder;
	private File recordFile;
	/**
	 * True while no play or record step is running. Click handlers start a step only when it is
	 * true and then clear it; completion listeners or the BUTTON_FAIL_ENABLE message set it back.
	 * While it is false, Back closes the screen at once.
	 */
	private boolean signOfKey = true;
	/**
	 * Set once every slot is 1, so the finish dialog is scheduled only once per round; testAgain
	 * clears it.
	 */
	private boolean canQuit;
	private MediaPlayer mMediaPlayer;
	/**
	 * Last "state" extra from the plug broadcast: 0 unplugged, 1 plugged. It starts at 0, so
	 * completion listeners keep the play and record labels disabled until a plugged broadcast
	 * arrives.
	 */
	private int stateInfo;
	/**
	 * True between setMaxVolume and setVolumeBack, so the saved volume is written back only after
	 * it was raised.
	 */
	private boolean setVolueMax = false;
	private AudioManager mAudioManager = null;
	/**
	 * Default only; onCreate replaces it with the app's data directory plus a slash.
	 */
	private String PATH = "/data/data/com.dalrira.bbs/";
	/**
	 * Relative to PATH; names the copy that play writes with openFileOutput("temp.amr"), since
	 * files/ is the files directory under PATH.
	 */
	private static final String TEMP_FILE = "files/temp.amr";
	/**
	 * Handler message that opens the finish dialog.
	 */
	private static final int HEADSET_TEST_FINISH = 1;
	/**
	 * Handler message that sets signOfKey back to true when a record step fails or never
	 * completes.
	 */
	private static final int BUTTON_FAIL_ENABLE = 12;

	private final int NUM_OF_NEED_TO_TEST = 5;
	/**
	 * One slot per step, each 0 or 1: 0 plug, 1 headset key, 2 bundled tune, 3 recording, 4
	 * playback of the recording.
	 */
	private int[] needToTest = new int[NUM_OF_NEED_TO_TEST];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be set before setContentView inflates the layout; any nonzero "theme"
		// value picks the night style.
		SharedPreferences themePrefs = getSharedPreferences("mytheme", 0);
		int themecheck = themePrefs.getInt("theme", 0);
		if (themecheck != 0) {
			setTheme(R.style.NightTheme_main);
		} else {
			setTheme(R.style.DayTheme_main);
		}
		setContentView(R.layout.coolyou_phone_selfcheck_headphones);
		super.setTitleBar();
		mTitleBar
				.setTitleText(getResources().getString(R.string.coolyou_phoneselfcheck));
		mDataPool = CoolYouAppState.getInstance().getDataPool();
		// The app's own data directory, where openFileOutput writes too.
		PATH = getFilesDir().getParent() + "/";
		for (int i = 0; i < NUM_OF_NEED_TO_TEST; i++) {
			needToTest[i] = 0;
		}
		initUI();
	}

	@Override
	protected void onDestroy() {
		// Back during a step ends the screen: the player and recorder go with it, the user's
		// volume comes back, and no pending step message reaches the closed screen.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		setVolumeBack();
		mMessageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		mHeadsetReceiver = new HeadsetReceiver();
		// ACTION_HEADSET_PLUG is a sticky broadcast, so registering here delivers the current plug
		// state right away and can mark slot 0 without a replug.
		registerReceiver(mHeadsetReceiver, filter);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null) {
			// Boards matched by name get ear_key_enable and all others get hs_micbias_enabled;
			// onStop and testAgain send the same key with false, so these branches must stay in
			// step.
			if (("lc1810").equalsIgnoreCase(SystemProperties.get("ro.product.board")) || ("lc1811").equalsIgnoreCase(SystemProperties.get("ro.product.board"))) {
				mAudioManager.setParameters("ear_key_enable=true");
			} else {
				mAudioManager.setParameters("hs_micbias_enabled=true");
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Undoes the registration and the audio parameter from onStart.
		unregisterReceiver(mHeadsetReceiver);
		if (mAudioManager != null) {
			if (("lc1810").equalsIgnoreCase(SystemProperties.get("ro.product.board")) || ("lc1811").equalsIgnoreCase(SystemProperties.get("ro.product.board"))) {
				mAudioManager.setParameters("ear_key_enable=false");
			} else {
				mAudioManager.setParameters("hs_micbias_enabled=false");
			}
			mAudioManager = null;
		}

	}

	/**
	 * @Description init UI components
	 * @Params
	 * @return
	 * @Exception
	 */
	private void initUI() {
		mCheckBoxInsert = (CheckBox) findViewById(R.id.selfcheck_headphones_insert);
		mCheckBoxKey = (CheckBox) findViewById(R.id.selfcheck_headphones_key);
		mCheckBoxPlay = (CheckBox) findViewById(R.id.selfcheck_headphones_play);
		mCheckBoxRecord = (CheckBox) findViewById(R.id.selfcheck_headphones_record);
		mCheckBoxRecordplay = (CheckBox) findViewById(R.id.selfcheck_headphones_record_play);

		mTextViewInsert = (TextView) findViewById(R.id.selfcheck_headphones_insert_text);
		mTextViewKey = (TextView) findViewById(R.id.selfcheck_headphones_key_text);
		mTextViewPlay = (TextView) findViewById(R.id.selfcheck_headphones_play_text);
		mTextViewRecord = (TextView) findViewById(R.id.selfcheck_headphones_record_text);
		mTextViewRecordplay = (TextView) findViewById(R.id.selfcheck_headphones_record_play_text);
		mTextViewPlaying = (TextView) findViewById(R.id.selfcheck_headphones_playing_text);
		mTextViewRecording = (TextView) findViewById(R.id.selfcheck_headphones_recording_text);

		// Only the play and record labels are clickable; the plug and key steps are driven by the
		// receiver and onKeyDown.
		mTextViewPlay.setOnClickListener(onClickListener);
		mTextViewRecord.setOnClickListener(onClickListener);
	}

	/**
	 * @Description headphone play one music
	 * @Params
	 * @return
	 * @Exception
	 */
	private void playLocalFile() {
		// Saves the current volume before raising it, so the completion listener can restore it
		// through setVolumeBack.
		setMaxVolume();
		mMediaPlayer = MediaPlayer.create(this, R.raw.temp_music);
		mMediaPlayer.start();
		mTextViewPlay.setEnabled(false);
		mTextViewRecord.setEnabled(false);
		// A completion marks slot 2 whether or not the headset is still plugged, but re-enables
		// the step labels only when stateInfo is not 0.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				setVolumeBack();
				if (stateInfo == 0) {
					mTextViewPlay.setEnabled(false);
					mTextViewRecord.setEnabled(false);
				} else {
					mTextViewPlay.setEnabled(true);
					mTextViewRecord.setEnabled(true);
				}
				needToTest[2] = 1;
				if (!canQuit) {
					checkQuit();
				}
				signOfKey = true;
				mTextViewPlaying.setText(R.string.coolyou_selfcheck_headphones_played);
				mTextViewPlaying.setTextColor(0xff666666);
				mCheckBoxPlay.setChecked(true);
				// Drops any pending BUTTON_FAIL_ENABLE, since signOfKey was just reset.
				mMessageHandler.removeMessages(BUTTON_FAIL_ENABLE);
			}
		});
	}

	/**
	 * @Description set volume
	 * @Params
	 * @return
	 * @Exception
	 */
	private void setVolumeBack() {
		// Does nothing unless setMaxVolume ran, so onDestroy and the completion listeners may call
		// it in any state.
		if (setVolueMax) {
			AudioManager audioManagerBack = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManagerBack == null) {
				Log.e("audioback", "AudioManager is null,service fails");
			} else {
				int audio_Volume_Back = mDataPool.getHeadphonesVolume();
				audioManagerBack.setStreamVolume(AudioManager.STREAM_MUSIC, audio_Volume_Back, 0);
				setVolueMax = false;
			}
		}
	}

	/**
	 * @Description set volume
	 * @Params
	 * @return
	 * @Exception
	 */
	private void setMaxVolume() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null) {
			Log.e("audio", "AudioManager is null,get service fails");
		} else {
			// Stores the user's level in the shared DataPool before overwriting it; setVolumeBack
			// reads it back from there.
			int audio_Volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mDataPool.setHeadphonesVolume(audio_Volume);
			if (("lc1810").equalsIgnoreCase(SystemProperties.get("ro.product.board")) || ("lc1811").equalsIgnoreCase(SystemProperties.get("ro.product.board"))) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - CUTDOWN - MAX_CUTDOWN,
						0);
			} else {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			}
			setVolueMax = true;

		}
	}

	/**
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean quit = false;

		// if the key ptt is pressed, check it
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
			// A hook key press marks slot 1 at any time, even with the headset out, and may
			// complete the round.
			mCheckBoxKey.setChecked(true);
			mTextViewKey.setTextColor(0xff7c7c7c);
			needToTest[1] = 1;
			checkQuit();
		}
		// if the key of back is pressed while signOfKey is false, finish
		if (keyCode == KeyEvent.KEYCODE_BACK && !signOfKey) {
			finish();
			quit = true;
		} else {
			// Otherwise the base class decides, including for Back when idle.
			quit = super.onKeyDown(keyCode, event);
		}
		return quit;

	}

	/**
	 * @Description show the finish dialog once every test item has passed
	 */
	private void checkQuit() {
		if (!canQuit) {
			int sum = 0;
			// Slots hold only 0 or 1, so a sum of 5 means every step passed; for example
			// {1,1,1,0,1} sums to 4 and the round keeps waiting.
			for (int i = 0; i < NUM_OF_NEED_TO_TEST; i++) {
				sum += needToTest[i];
			}
			if (NUM_OF_NEED_TO_TEST == sum) {
				canQuit = true;
				// The dialog opens one second later through mMessageHandler, not here.
				mMessageHandler.sendEmptyMessageDelayed(HEADSET_TEST_FINISH, 1000);
			}
		}
	}

	/**
	 * @Description receiver
	 * @Params
	 * @return
	 * @Exception
	 */
	public class HeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			stateInfo = bundle.getInt("state");
			// Unplugging disables both step labels and shows the insert prompt in red, but leaves
			// slot 0 as it was, so a passed plug step stays counted.
			if (stateInfo == 0) {
				mTextViewPlay.setEnabled(false);
				mTextViewRecord.setEnabled(false);
				mCheckBoxInsert.setChecked(false);
				mTextViewInsert.setTextColor(0xffff0000);
				mTextViewInsert
						.setText(R.string.coolyou_selfcheck_headphones_insert);
				mCheckBoxInsert.setButtonDrawable(R.drawable.coolyou_self_check_box);
				mCheckBoxInsert.setChecked(false);

			} else if (1 == stateInfo) {
				// On plug-in the step labels are enabled only if no step is running.
				if (signOfKey) {
					mTextViewPlay.setEnabled(true);
					mTextViewRecord.setEnabled(true);
				}else {
					mTextViewPlay.setEnabled(false);
					mTextViewRecord.setEnabled(false);
				}
				mTextViewInsert.setTextColor(0xff7c7c7c);
				mCheckBoxInsert.setChecked(true);
				mTextViewInsert.setText(R.string.coolyou_selfcheck_headphones_insert);
				needToTest[0] = 1;
			}else {
				// Any other state value only changes the label text.
				mTextViewInsert.setText(R.string.coolyou_selfcheck_headphones_except);
			}

		}

	}

	/**
	 * @Description start recording to storage
	 * @Params
	 * @return true or false
	 * @Exception
	 */
	private boolean recordMain() {
		boolean isSuccessed = true;
		try {
			Log.e(TAG, "--------recordMain  record !");
			// Each recording goes to a new temp file under PATH; play copies it and then deletes
			// it.
			recordFile = File.createTempFile("temp", ".amr", new File(PATH));
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecorder.setOutputFile(recordFile.getAbsolutePath());
			mMediaRecorder.setMaxDuration(RECORD_MAX_DURATION); // 4 seconds
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			mTextViewRecording.setText(R.string.coolyou_selfcheck_headphones_recording);
			// Only MAX_DURATION_REACHED is handled, so the record step passes only after the full
			// four seconds, and playback starts from here.
			mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
						mTextViewRecording.setText(R.string.coolyou_selfcheck_headphones_recorded);
						mTextViewRecord.setTextColor(0xff7c7c7c);
						mTextViewRecording.setTextColor(0xff666666);
						mCheckBoxRecord.setChecked(true);
						needToTest[3] = 1;
						Log.e(TAG, "setOnInfoListener:"+recordFile);
						// Stops and releases the recorder before the file is read.
						stopRecord();
						recordFile.canRead();
						if(recordFile != null && recordFile.exists()){
							Log.e(TAG, "recordFile : "+recordFile.getName()+recordFile);
							play();
						}
					}
				}
			});
		} catch (IOException e) {
			Log.e(TAG, "IOException");
			isSuccessed = false;
		} catch (Throwable t) {
			Log.e(TAG, "Throwable");
			isSuccessed = false;
		}
		return isSuccessed;
	}

	/**
	 * @Description stop recording
	 */
	public void stopRecord() {
		// Does nothing once the recorder is released, so the second call from play is harmless.
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * @Description play recorded audio file, set Listener, and Check compeleted
	 */
	@SuppressLint("WorldReadableFiles")
	private void play() {
		// Clears the previous copy; openFileOutput("temp.amr") below writes to this same path.
		deleteFile(new File(PATH + TEMP_FILE));
		stopRecord();
		setMaxVolume();
		mCheckBoxRecordplay.setButtonDrawable(R.drawable.coolyou_self_check_box);
		mCheckBoxRecordplay.setChecked(false);
		try {
			FileOutputStream out = openFileOutput("temp.amr", Context.MODE_PRIVATE);
			FileInputStream in = new FileInputStream(recordFile.getAbsolutePath());
			// The whole recording is read into one buffer sized by the file length and written out
			// one byte at a time.
			int length = (int) new File(recordFile.getAbsolutePath()).length();
			byte[] temp = new byte[length];
			in.read(temp, 0, length);
			for (int i = 0; i < length; i++) {
				out.write(temp[i]);
			}
			in.close();
			out.close();
			// The temp file is deleted once copied; only the files/temp.amr copy is played.
			deleteFile(recordFile);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(PATH + TEMP_FILE);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
						mMediaPlayer = null;
					}

					setVolumeBack();

					// Slot 4 is marked only if the headset is still plugged when playback ends.
					if (stateInfo == 0) {
						mTextViewPlay.setEnabled(false);
						mTextViewRecord.setEnabled(false);
					} else {
						mTextViewPlay.setEnabled(true);
						mTextViewRecord.setEnabled(true);
						mCheckBoxRecordplay.setChecked(true);
						needToTest[4] = 1;
					}

					if (!canQuit) {
						checkQuit();
					}
					mTextViewRecordplay.setText(R.string.coolyou_selfcheck_headphones_recordplayed);
					mTextViewRecordplay.setTextColor(0xff7c7c7c);
					signOfKey = true;
					mMessageHandler.removeMessages(BUTTON_FAIL_ENABLE);

				}
			});
			mTextViewRecordplay.setText(R.string.coolyou_selfcheck_headphones_recordplaying);
			mTextViewRecordplay.setTextColor(0xff666666);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description delete file
	 */
	public void deleteFile(File f) {
		// Null or absent files are skipped; the result of delete is ignored.
		if (f != null && f.exists()) {
			f.delete();
		}
	}

	/**
	 * @Description reset state
	 */
	private void testAgain() {
		// Same teardown as onStop, followed by the setup of onStart; re-registering replays the
		// sticky plug broadcast, so slot 0 is set again at once if the headset is in.
		unregisterReceiver(mHeadsetReceiver);
		if (mAudioManager != null) {
			if (("lc1810").equalsIgnoreCase(SystemProperties.get("ro.product.board")) || ("lc1811").equalsIgnoreCase(SystemProperties.get("ro.product.board"))) {
				mAudioManager.setParameters("ear_key_enable=false");
			} else {
				mAudioManager.setParameters("hs_micbias_enabled=false");
			}
			mAudioManager = null;
		}
		for (int i = 0; i < NUM_OF_NEED_TO_TEST; i++) {
			needToTest[i] = 0;
		}

		// Check boxes go back to the plain drawable; the step code switches them to the self-check
		// drawable when a step begins.
		mCheckBoxInsert.setButtonDrawable(R.drawable.coolyou_check_box);
		mCheckBoxKey.setButtonDrawable(R.drawable.coolyou_check_box);
		mCheckBoxPlay.setButtonDrawable(R.drawable.coolyou_check_box);
		mCheckBoxRecord.setButtonDrawable(R.drawable.coolyou_check_box);
		mCheckBoxRecordplay.setButtonDrawable(R.drawable.coolyou_check_box);
		mCheckBoxInsert.setChecked(false);
		mCheckBoxKey.setChecked(false);
		mCheckBoxPlay.setChecked(false);
		mCheckBoxRecord.setChecked(false);
		mCheckBoxRecordplay.setChecked(false);

		mTextViewInsert.setTextColor(Color.GRAY);
		mTextViewKey.setTextColor(Color.GRAY);
		mTextViewPlay.setTextColor(Color.GRAY);
		mTextViewRecord.setTextColor(Color.GRAY);
		mTextViewRecordplay.setTextColor(Color.GRAY);

		mTextViewRecordplay
				.setText(R.string.coolyou_selfcheck_headphones_recordplay);
		mTextViewPlaying.setText("");
		mTextViewRecording.setText("");

		// Cleared so the next full round can schedule the dialog again.
		canQuit = false;
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		mHeadsetReceiver = new HeadsetReceiver();
		registerReceiver(mHeadsetReceiver, filter);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null) {
			if (("lc1810").equalsIgnoreCase(SystemProperties.get("ro.product.board")) || ("lc1811").equalsIgnoreCase(SystemProperties.get("ro.product.board"))) {
				mAudioManager.setParameters("ear_key_enable=true");
			} else {
				mAudioManager.setParameters("hs_micbias_enabled=true");
			}
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.selfcheck_headphones_play_text:
				// Ignored while another step runs.
				if (signOfKey) {
					signOfKey = false;
					mTextViewPlay.setEnabled(false);
					mTextViewRecord.setEnabled(false);
					mTextViewPlay.setTextColor(0xff7c7c7c);
					mTextViewPlaying.setText(R.string.coolyou_selfcheck_headphones_playing);
					mTextViewPlaying.setTextColor(0xffaaaaaa);
					mCheckBoxPlay
							.setButtonDrawable(R.drawable.coolyou_self_check_box);
					mCheckBoxPlay.setChecked(false);
					// This path sends no BUTTON_FAIL_ENABLE; signOfKey comes back only through the
					// tune's completion listener.
					playLocalFile();
				}
				break;
			case R.id.selfcheck_headphones_record_text:
				if (signOfKey) {
					signOfKey = false;
					mTextViewPlay.setEnabled(false);
					mTextViewRecord.setEnabled(false);
					mCheckBoxRecord
							.setButtonDrawable(R.drawable.coolyou_self_check_box);
					mCheckBoxRecord.setChecked(false);
					boolean result = recordMain();
					Log.e("SelfCheckHeadPhonesActivity", "result = " + result);
					// On failure signOfKey returns after one second; on success a 15 second
					// fallback is queued, which the playback completion cancels.
					if (!result) {
						mMessageHandler.sendEmptyMessageDelayed(
								BUTTON_FAIL_ENABLE, 1000);
						mTextViewPlay.setEnabled(false);
						mTextViewRecord.setEnabled(false);
						showToast(R.string.coolyou_selfcheck_headphones_recorded_toast);
					} else {
						mMessageHandler.sendEmptyMessageDelayed(
								BUTTON_FAIL_ENABLE, 15000);
					}
				}
				break;

			}
		}
	};
	/**
	 * Built as a field, so it is bound to the looper of the thread that creates the activity;
	 * onDestroy clears its queue.
	 */
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HEADSET_TEST_FINISH:
				headsetTestFinishDialog(SelfCheckHeadPhonesActivity.this);
				break;
			case BUTTON_FAIL_ENABLE:
				// Frees the step guard without touching the labels, so they stay disabled until a
				// plug broadcast re-enables them.
				signOfKey = true;
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	/**
	 * Success Dialog
	 * @param context
	 */
	@SuppressLint("NewApi")
	private void headsetTestFinishDialog(Context context) {
		AlertDialog.Builder headsetBuilder;
		// The dialog uses the holo light theme whatever the day or night setting is.
		headsetBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		headsetBuilder.setTitle(R.string.coolyou_selfcheck_headphones);
		LayoutInflater inflater = LayoutInflater.from(context);
		View headsetView = inflater.inflate(R.layout.coolyou_phone_selfcheck_dialog, null);
		ImageView imageView = (ImageView) headsetView.findViewById(R.id.selfcheck_dialog_img);
		imageView.setImageResource(R.drawable.coolyou_selfcheck_smile);
		TextView headsetText = (TextView) headsetView.findViewById(R.id.selfcheck_dialog_text);
		headsetText.setText(R.string.coolyou_selfcheck_headphones_dialog);

		headsetBuilder.setView(headsetView);
		headsetBuilder.setPositiveButton(R.string.coolyou_selfcheck_backlit_again, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Again resets the round in place, without leaving the screen.
				testAgain();
			}
		});

		headsetBuilder.setNegativeButton(R.string.coolyou_selfcheck_backlit_quit, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});

		headsetDialog = headsetBuilder.create();
		// Dismissing by an outside touch leaves canQuit true, so the dialog does not come back
		// until testAgain runs.
		headsetDialog.setCanceledOnTouchOutside(true);
		headsetDialog.show();
	}

	private void showToast(int id) {
		Toast.makeText(this, id, Toast.LENGTH_LONG).show();
	}

}
