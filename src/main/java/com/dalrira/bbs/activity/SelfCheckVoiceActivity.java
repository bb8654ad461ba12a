/*
 * Runs a four-step audio self-check: speaker playback, earpiece playback, a 4-second
 * main-microphone recording, and playback of that recording. Taps on three text views reach
 * onClickListener, which closes the signOfKeypress gate and posts BUTTON_ALL_DISABLE to
 * mMessageHandler. Completion callbacks mark a slot in needToTest and post BUTTON_ALL_ENABLE,
 * which restores the audio route, reopens the gate and calls checkQuit. When all four slots are
 * set, a finish dialog offers a retest or quitting. setMaxVolume saves the music volume in the
 * shared DataPool before each playback, and setVolumeBack restores it.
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
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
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

public class SelfCheckVoiceActivity extends TiTleBaseActivity {

    private static final String TAG = "SelfCheckVoiceActivity";

    private HeadsetReceiver mHeadsetReceiver;
    /**
     * Milliseconds passed to setMaxDuration; reaching this limit fires
     * MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, which drives the rest of the microphone test.
     */
    private static final int RECORD_MAX_DURATION = 4000;
    /**
     * Last headset plug state written by HeadsetReceiver, 0 or 1; being static, it is shared by
     * every instance of this activity.
     */
    private static int state;
    
    /**
     * Volume steps taken off the stream maximum in setMaxVolume; with a maximum of 15, the
     * earpiece gets 15 - 4 = 11, or 15 - 4 - 3 = 8 on lc1810/lc1811 boards.
     */
    private static final int CUTDOWN = 3;
    private static final int MAX_CUTDOWN = 4;
    
    /**
     * Message codes for mMessageHandler; removeMessages matches on these values, so each must stay
     * distinct.
     */
    private static final int BUTTON_ALL_DISABLE = 10;
    private static final int BUTTON_ALL_ENABLE = 11;
    
    private static final int BUTTON_FAIL_ENABLE = 12;
    private static final int TINGTONG_PLAY = 13;
    private static final int VOICE_TEST_FINISH = 15;
    
    private FileInputStream in;
    private FileOutputStream out;
    /**
     * Relative to PATH; play() writes this file through openFileOutput("temp.amr"), which lands in
     * getFilesDir(), so PATH must be the parent of that directory for both names to point at the
     * same file.
     */
    private static final String TEMP_FILE = "files/temp.amr";
    /**
     * Type codes for recordMain and play; the click handler only ever passes RECORD_MAIN.
     */
    private static final int RECORD_MAIN = 1;
    private static final int RECORD_AUX = 0;
    /**
     * Default only; onCreate replaces it with the parent of getFilesDir() plus a slash.
     */
    private String PATH = "/data/data/com.dalrira.bbs/";
    
    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;
    private DataPool mDataPool = null;
 
    private CheckBox mCheckBoxSpeaker = null;
    private CheckBox mCheckBoxReceiver = null;
    private CheckBox mCheckBoxMicrophoneMain = null;
    private CheckBox mCheckBoxRecordplay = null;
    
    private TextView mTextViewSpeaker = null;
    private TextView mTextViewReceiver = null;
    private TextView mTextViewMicrophoneMain = null;
    private TextView mTextViewRecordplay = null;
    
    private TextView mTextViewSpeakering = null;
    private TextView mTextViewReceivering = null;
    private TextView mTextViewMicrophoneMaining = null;
    private TextView mTextViewMicrophoneSideing = null;
    
    private Dialog mVoiceDialog = null;
    
    /**
     * True between setMaxVolume and setVolumeBack, so the saved volume is restored at most once
     * per save.
     */
    private boolean setVolueMax = false;
    /**
     * Set by setMaxVolume and later read by setVolumeMode and BUTTON_ALL_ENABLE, so a playback
     * must have started before those paths use it.
     */
    private AudioManager audioManager;
    private AudioManager audioManagerRecord;
    
    /**
     * Gate for test taps and the back key: false while a test runs, set back to true by
     * BUTTON_FAIL_ENABLE or BUTTON_ALL_ENABLE.
     */
    private boolean signOfKeypress = true;
    
    /**
     * Becomes true once all four tests pass, so the finish dialog is posted only once; testAgain
     * clears it.
     */
    private boolean canQuit;
    private final int NUM_OF_NEED_TO_TEST = 4;
    /**
     * One flag per test, 0 or 1: index 0 speaker, 1 earpiece, 2 microphone recorded, 3 recording
     * played back; checkQuit sums them.
     */
    private int[] needToTest = new int[NUM_OF_NEED_TO_TEST];
    
    /**
     * Temp file made fresh for each recording; play() deletes it once it has copied it.
     */
    private File recordFile;
    /**
     * The theme is picked before setContentView because the theme has to be in place before the
     * layout is inflated.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // night mode theme
        int temp_theme;
        // A non-zero "theme" value in the "mytheme" preferences selects the night theme; 0 or a
        // missing key selects the day theme.
        SharedPreferences setting = getSharedPreferences("mytheme", 0);
        temp_theme = setting.getInt("theme", 0);
        if (temp_theme != 0) {
            setTheme(R.style.NightTheme_main);
        } else {
            setTheme(R.style.DayTheme_main);
        }
        setContentView(R.layout.coolyou_phone_selfcheck_voice);
 
        super.setTitleBar();
        mTitleBar.setTitleText(getResources().getString(R.string.coolyou_phoneselfcheck));
		
		mDataPool = CoolYouAppState.getInstance().getDataPool();
		// The app's own data directory, where openFileOutput writes too.
		PATH = getFilesDir().getParent() + "/";
        initUI();
        // Clears every test flag so a new activity starts with nothing passed.
        for(int i = 0; i < NUM_OF_NEED_TO_TEST; i++){
            needToTest[i] = 0;
        }
    }
    
    protected void onDestroy(){
        super.onDestroy();
        // Drops pending finish and earpiece messages so neither runs after the activity is gone.
        if(mMessageHandler != null){
            mMessageHandler.removeMessages(VOICE_TEST_FINISH);
            mMessageHandler.removeMessages(TINGTONG_PLAY);
        }
        // Releases a player or recorder left over when the activity is destroyed mid-test;
        // releaseRecorder skips stop(), which could throw for a recorder that never started.
        if(mMediaPlayer != null){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        releaseRecorder();
        if(audioManager != null){
            // setMaxVolume leaves the mode at MODE_IN_CALL, so it is returned to normal here.
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        // A dialog still showing when the activity goes away would leak its window.
        if(mVoiceDialog != null && mVoiceDialog.isShowing()){
            mVoiceDialog.dismiss();
        }
    }
    
    @Override
    protected void onResume() {
		super.onResume();
    }
    
    @Override
    protected void onStart() {
		// Registered in onStart and unregistered in onStop, so the two calls stay paired and plug
		// events are only tracked while the activity is visible.
		IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		mHeadsetReceiver = new HeadsetReceiver();  
		registerReceiver(mHeadsetReceiver, headsetFilter);
		super.onStart();
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mHeadsetReceiver);
	}
    
    @Override
	protected void onPause() {
		// Puts the saved music volume back and removes the playback copy of the recording whenever
		// the activity leaves the foreground.
		setVolumeBack();
		deleteFile(new File(PATH + TEMP_FILE));
		super.onPause();
		
    }
    
    /**
     * While a test runs (gate false), Back is consumed by returning true, so the default handling
     * never finishes the activity mid-test; other keys and Back at other times fall through.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (signOfKeypress == false){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Only the speaker, earpiece and microphone rows get the click listener; the record-play row
     * is driven by the microphone test.
     */
    private void initUI(){
        
        mCheckBoxSpeaker = (CheckBox)findViewById(R.id.selfcheck_voice_speaker);
        mCheckBoxReceiver = (CheckBox)findViewById(R.id.selfcheck_voice_receiver);
        mCheckBoxMicrophoneMain = (CheckBox)findViewById(R.id.selfcheck_voice_microphone_main);
        mCheckBoxRecordplay = (CheckBox)findViewById(R.id.selfcheck_voice_record_play);
        
        mTextViewSpeaker = (TextView)findViewById(R.id.selfcheck_voice_speaker_text);
        mTextViewReceiver = (TextView)findViewById(R.id.selfcheck_voice_receiver_text);
        mTextViewMicrophoneMain = (TextView)findViewById(R.id.selfcheck_voice_microphone_main_text);
        mTextViewRecordplay = (TextView)findViewById(R.id.selfcheck_voice_record_play_text);
        
        mTextViewSpeakering = (TextView)findViewById(R.id.selfcheck_voice_speakering_text);
        mTextViewReceivering = (TextView)findViewById(R.id.selfcheck_voice_receivering_text);
        mTextViewMicrophoneMaining = (TextView)findViewById(R.id.selfcheck_voice_microphone_maining_text);
        mTextViewMicrophoneSideing = (TextView)findViewById(R.id.selfcheck_voice_microphone_sideing_text);
        
        mTextViewSpeaker.setOnClickListener(onClickListener);
        mTextViewReceiver.setOnClickListener(onClickListener);
        mTextViewMicrophoneMain.setOnClickListener(onClickListener);
        
    }
    
    /**
     * Stops recording so the file is finalized, then releases; calling it again is harmless
     * because the field is then null.
     */
    public void stopRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
    
    /**
     * Releases without stop(); used on start failure and in onDestroy, where the recorder may
     * never have started.
     */
    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
    
    /**
     * showToast
     * 
     * @param resid the string resource to show
     */
    private void showToast(int resid) {
        Toast mToast = Toast.makeText(this, resid, Toast.LENGTH_LONG);
        mToast.show();
    }
    
    /**
     * Each case acts only when the gate is open, and closes it first so a second tap cannot start
     * a parallel test.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.selfcheck_voice_speaker_text:
                if(signOfKeypress == true){
                    signOfKeypress = false;
                    // The disable message is queued, so the views go grey on the next pass of the
                    // main loop, after playback has already been started.
                    Message msg = new Message();
                    msg.what = BUTTON_ALL_DISABLE;
                    mMessageHandler.sendMessage(msg);
                    
                    playLocalFile(false);
                }
                break;
            case R.id.selfcheck_voice_receiver_text:
                if(signOfKeypress == true){
                    signOfKeypress = false;
                    Message msg = new Message();
                    msg.what = BUTTON_ALL_DISABLE;
                    mMessageHandler.sendMessage(msg);
                    
                    playLocalFile(true);
                }
                break;
            case R.id.selfcheck_voice_microphone_main_text:
                if(signOfKeypress == true){
                    signOfKeypress = false;
                    // recordMain posts its own BUTTON_ALL_DISABLE, so no disable message is sent
                    // here.
                    boolean result = recordMain(RECORD_MAIN);
                    if(result == false){
                        // The recorder failed to start, so taps are allowed again and the views
                        // enabled after 1 s.
                        mMessageHandler.sendEmptyMessageDelayed(BUTTON_FAIL_ENABLE, 1000);
                        showToast(R.string.coolyou_selfcheck_headphones_recorded_toast);
                    }else{
                        // Fallback unlock: if BUTTON_ALL_ENABLE arrives first it removes this
                        // message; if playback never ends the enable path, the gate and views are
                        // freed after 15 s anyway.
                        mMessageHandler.sendEmptyMessageDelayed(BUTTON_FAIL_ENABLE, 15000);
                    }
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Built during activity construction on the main thread, so every message, and all view
     * changes made through it, runs on the UI thread.
     */
    private Handler mMessageHandler = new Handler() {
        
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Frees the tap gate and enables the text views again.
            case BUTTON_FAIL_ENABLE:
                // Drops any queued disable or enable so a late one cannot override this unlock.
                mMessageHandler.removeMessages(BUTTON_ALL_DISABLE);
                mMessageHandler.removeMessages(BUTTON_ALL_ENABLE);
                mTextViewSpeaker.setEnabled(true);
                mTextViewReceiver.setEnabled(true);
                mTextViewMicrophoneMain.setEnabled(true);
                signOfKeypress = true;
                break;
            case BUTTON_ALL_DISABLE:
                mTextViewSpeaker.setEnabled(false);
                mTextViewReceiver.setEnabled(false);
                mTextViewMicrophoneMain.setEnabled(false);
                break;
            case BUTTON_ALL_ENABLE:
                // Normal completion cancels the 15 s fallback posted for the microphone test.
                mMessageHandler.removeMessages(BUTTON_FAIL_ENABLE);
                mTextViewSpeaker.setEnabled(true);
                mTextViewReceiver.setEnabled(true);
                mTextViewMicrophoneMain.setEnabled(true);
                // Puts the route back after a test: play_music_route 0 on lc1810/lc1811 boards,
                // otherwise phone state MODE_NORMAL.
                if (("lc1810".equalsIgnoreCase(SystemProperties.get("ro.product.board")))|| 
                        ("lc1811".equalsIgnoreCase(SystemProperties.get("ro.product.board")))){
                    audioManager.setParameters("play_music_route=0");
                }else{
                	setVolumeMode(2, 1, AudioSystem.MODE_NORMAL);
                }
                // The AudioManager mode is reset in both branches, after the board-specific route
                // change.
                audioManager.setMode(AudioManager.MODE_NORMAL);
                if(RECORD_MAIN == state){
                }
                // Once canQuit is true, later completions skip the check, so the finish dialog is
                // not posted a second time.
                if(canQuit == false){
                    checkQuit();
                }
                signOfKeypress = true;
                break;
            case TINGTONG_PLAY:
                // Runs 400 ms after playLocalFile switches to the earpiece route; onDestroy
                // removes this message before it releases the player.
                AudioManager manager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                if (manager != null) {
                    manager.setParameters("factory_volume=true");
                }
                mMediaPlayer.start();
                
                mCheckBoxReceiver.setButtonDrawable(R.drawable.coolyou_self_check_box);
                mCheckBoxReceiver.setChecked(false);
                mTextViewReceivering.setText(R.string.coolyou_selfcheck_headphones_playing);
                mTextViewReceivering.setTextColor(0xffaaaaaa);
                break;
                
            case VOICE_TEST_FINISH:
                voiceTestFinishDialog(SelfCheckVoiceActivity.this);
                break;
            default:
                break;
            }
            // Passes the message to the base Handler after the switch; each case is handled only
            // above.
            super.handleMessage(msg);
        }
        
    };
    
    /**
     * Order matters: setMaxVolume saves the volume and sets MODE_IN_CALL, then the route is set,
     * then the player is created. Speaker playback starts at once; earpiece playback is delayed
     * through TINGTONG_PLAY.
     */
    private void playLocalFile(final boolean isEarpiece){
        setMaxVolume(isEarpiece);
        if(isEarpiece == true){
        	// Earpiece route: play_music_route=1 on lc1810/lc1811 boards, in-call phone state
        	// elsewhere.
        	setVolumeMode(1, 2, AudioSystem.MODE_IN_CALL);//set earpiece mode
            mMediaPlayer = MediaPlayer.create(this, R.raw.temp_music);
        }else{
        	// Speaker route: play_music_route=2 on lc1810/lc1811 boards, normal phone state
        	// elsewhere.
        	setVolumeMode(2, 1, AudioSystem.MODE_NORMAL);// set speaker mode
            mMediaPlayer =  MediaPlayer.create(this, R.raw.temp_music);
        }
        
        if(isEarpiece == true){
            mMessageHandler.sendEmptyMessageDelayed(TINGTONG_PLAY, 400);
        }else{
            mMediaPlayer.start();
            
            mCheckBoxSpeaker.setButtonDrawable(R.drawable.coolyou_self_check_box);
            mCheckBoxSpeaker.setChecked(false);
            mTextViewSpeakering.setText(R.string.coolyou_selfcheck_headphones_playing);
            mTextViewSpeakering.setTextColor(0xffaaaaaa);
        }
        
        // On completion the volume is restored, flag 1 (earpiece) or 0 (speaker) is set,
        // BUTTON_ALL_ENABLE is queued and the player is released.
        mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                setVolumeBack();
                if(isEarpiece == true){
                    mCheckBoxReceiver.setButtonDrawable(R.drawable.coolyou_self_check_box);
                    mCheckBoxReceiver.setChecked(true);
                    needToTest[1] = 1;
                    mTextViewReceivering.setText(R.string.coolyou_selfcheck_headphones_played);
                    mTextViewReceiver.setTextColor(0xff7c7c7c);
                    mTextViewReceivering.setTextColor(0xff666666);
                }else{
                    mCheckBoxSpeaker.setButtonDrawable(R.drawable.coolyou_self_check_box);
                    mCheckBoxSpeaker.setChecked(true);
                    needToTest[0] = 1;
                    mTextViewSpeakering.setText(R.string.coolyou_selfcheck_headphones_played);
                    mTextViewSpeaker.setTextColor(0xff7c7c7c);
                    mTextViewSpeakering.setTextColor(0xff666666);
                }
                Message msg = new Message();
                msg.what = BUTTON_ALL_ENABLE;
                mMessageHandler.sendMessage(msg);
                
                if(mMediaPlayer != null){
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        });
    }
    
    /**
     * On lc1810/lc1811 boards the first argument becomes the play_music_route value; on every
     * other board the mode goes to AudioSystem.setPhoneState.
     */
    private void setVolumeMode(int avaibable,int unavaibable, int mode){
    	if(("lc1810".equalsIgnoreCase(SystemProperties.get("ro.product.board")))|| 
          ("lc1811".equalsIgnoreCase(SystemProperties.get("ro.product.board")))){
	    	audioManager.setParameters("play_music_route="+avaibable);
    	}else{
    		AudioSystem.setPhoneState(mode);
    	}
    	
    }
    
    /**
     * Saves the current music volume into DataPool for setVolumeBack, then sets a test level. With
     * a maximum of 15: speaker 15 and earpiece 11 on most boards, 8 for both on lc1810/lc1811.
     */
    private void setMaxVolume(boolean isEarpiece){
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        if (audioManager != null) {
            int audio_Volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mDataPool.setHeadphonesVolume(audio_Volume);
            
            if(isEarpiece == true){
                if (("lc1810".equalsIgnoreCase(SystemProperties.get("ro.product.board")))|| 
                        ("lc1811".equalsIgnoreCase(SystemProperties.get("ro.product.board")))){
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - MAX_CUTDOWN - CUTDOWN, 0);
                }else{
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - MAX_CUTDOWN, 0);
                }
            }else{
                if (("lc1810".equalsIgnoreCase(SystemProperties.get("ro.product.board")))|| 
                        ("lc1811".equalsIgnoreCase(SystemProperties.get("ro.product.board")))){
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - MAX_CUTDOWN - CUTDOWN, 0);
                }else{
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                }
            }
            // Arms setVolumeBack so the saved value is written back.
            setVolueMax = true;
        }
    }
    
    /**
     * Called from onPause and from both completion callbacks; the flag means only the first of
     * these calls after a save restores the volume.
     */
    private void setVolumeBack(){
        if(setVolueMax == true){
            AudioManager audioManagerBack = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            if (audioManagerBack != null) {
                  int audio_Volume_Back = mDataPool.getHeadphonesVolume();
                  audioManagerBack.setStreamVolume(AudioManager.STREAM_MUSIC, audio_Volume_Back, 0);
                  setVolueMax = false;
            }
        }
    }
    
    /**
     * True only while mic_factory_aux is switched on, so the parameter is turned off exactly once
     * when recording ends.
     */
    private boolean isRecord = false;
    
	/**
	 * Returns true once the recorder has started, and false after releasing it if any Throwable
	 * occurs. The setter order (source, format, encoder, output file, then prepare and start)
	 * follows the MediaRecorder state machine.
	 */
	private boolean recordMain(final int type) {
    	boolean isProcess = false;
        Message m = new Message();
        m.what = BUTTON_ALL_DISABLE;
        mMessageHandler.sendMessage(m);
        
        try{
            // createTempFile gives each recording a unique temp…amr name inside PATH.
            recordFile = File.createTempFile("temp", ".amr", new File(PATH));
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mMediaRecorder.setOutputFile(recordFile.getAbsolutePath());
            mMediaRecorder.setMaxDuration(RECORD_MAX_DURATION);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            audioManagerRecord = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            if(type == RECORD_AUX){
            	isRecord = true;
                audioManagerRecord.setParameters("mic_factory_aux=true");
            }
            
            if(type == RECORD_MAIN){
                mCheckBoxMicrophoneMain.setButtonDrawable(R.drawable.coolyou_self_check_box);
                mCheckBoxMicrophoneMain.setChecked(false);
                mTextViewMicrophoneMaining.setText(R.string.coolyou_selfcheck_headphones_recording);
                mTextViewMicrophoneMaining.setTextColor(0xffaaaaaa);
            }
            
            Message msg = new Message();
            msg.what = BUTTON_ALL_DISABLE;
            mMessageHandler.sendMessage(msg);
            // Fires on the main thread when the 4 s limit is reached: it marks the test as
            // recorded, stops the recorder, clears the aux setting, then plays the file back.
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {  
                  
                @Override  
                public void onInfo(MediaRecorder mr, int what, int extra) {  
                    if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {  

                        if(type == RECORD_MAIN){
                        	mCheckBoxMicrophoneMain.setChecked(true);
                            // Flag 2 is set once the recording reaches its full length, before
                            // playback begins.
                            needToTest[2] = 1;
                            mTextViewMicrophoneMaining.setText(R.string.coolyou_selfcheck_headphones_recorded);
                            mTextViewMicrophoneMaining.setTextColor(0xff666666);
                            mTextViewMicrophoneMain.setTextColor(0xff7c7c7c);
                        }
                        if(type == RECORD_AUX){
                        	mTextViewMicrophoneSideing.setText(R.string.coolyou_selfcheck_headphones_recorded);
                            mTextViewMicrophoneSideing.setTextColor(0xff666666);
                        }

                        stopRecord();
                        if (isRecord) {
                        	audioManagerRecord.setParameters("mic_factory_aux=false");
                        	isRecord = false;
						}
                        
                        // If the file is missing, nothing is played and no enable message is sent;
                        // the 15 s fallback from onClick then reopens the gate.
                        if(recordFile != null && recordFile.exists()){
                            if(type == RECORD_MAIN){
                                mCheckBoxRecordplay.setButtonDrawable(R.drawable.coolyou_self_check_box);
                                mCheckBoxRecordplay.setChecked(false);
                                mTextViewRecordplay.setText(R.string.coolyou_selfcheck_voice_microphone_maining);
                                play(RECORD_MAIN);
                            }
                            if(type == RECORD_AUX){
                                mTextViewRecordplay.setText(R.string.coolyou_selfcheck_voice_microphone_sideing);
                                play(RECORD_AUX);
                            }
                        }
                    }
                }
    
            });
            isProcess = true;
        }catch (IOException e) {
            e.printStackTrace();
            releaseRecorder();
            isProcess = false;
        }catch (Throwable ex) {
			ex.printStackTrace();
			releaseRecorder();
			isProcess = false;
		}
		return isProcess;
    }
    
    @SuppressLint("WorldReadableFiles")
    private void play(final int type){
        // Removes the previous copy first; stopRecord does nothing here when onInfo has already
        // stopped the recorder.
        deleteFile(new File(PATH + TEMP_FILE));
        stopRecord();
        setMaxVolume(false);
        try {
            // openFileOutput writes into getFilesDir(), that is PATH + "files/", so this is the
            // same file that setDataSource and onPause refer to as PATH + TEMP_FILE.
            out = this.openFileOutput("temp.amr", MODE_PRIVATE);
            in = new FileInputStream(recordFile.getAbsolutePath());
            // The file size sets the buffer length, and one read fills the buffer before the
            // byte-by-byte copy.
            int length = (int) new File(recordFile.getAbsolutePath()).length();
            byte[] temp = new byte[length];
            in.read(temp, 0, length);
            
            for(int i = 0; i < length; i++){
                out.write(temp[i]);
            }
            
            in.close();
            out.close();
            // Only the copy remains after this; onPause or the next play() removes it.
            deleteFile(recordFile);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(PATH + TEMP_FILE);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // On completion, a main recording sets flag 3; the volume is restored, the player
            // released, and BUTTON_ALL_ENABLE then runs checkQuit.
            mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(type == RECORD_MAIN){
                        mTextViewRecordplay.setText(R.string.coolyou_selfcheck_voice_microphone_mained);
                        needToTest[3] = 1;
                        mCheckBoxRecordplay.setChecked(true);
                    }
                    if(type == RECORD_AUX){
                        mTextViewRecordplay.setText(R.string.coolyou_selfcheck_voice_microphone_sideed);
                    }
                    
                    setVolumeBack();
                    if(mMediaPlayer != null){
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    Message m = new Message();
                    m.what = BUTTON_ALL_ENABLE;
                    mMessageHandler.sendMessage(m);
                }
            });
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Overloads Context.deleteFile(String) with a File argument; a null or missing file is
     * ignored.
     */
    public void deleteFile(File f) {
        if (f != null && f.exists()){
            f.delete();
        }
    }
    
    /**
     * Copies the "state" extra of headset plug broadcasts into the static state field, storing
     * only 0 or 1 and ignoring any other value.
     */
    public class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            int stateInfo = extras.getInt("state");
            if (stateInfo == 0) {
                state = stateInfo;
            }
            if (1 == stateInfo) {
                state = stateInfo;
            }
        }
    }
    
    /**
     * Sums the test flags: 1+1+1+0 = 3 is not 4, so nothing happens; with all four set, canQuit
     * becomes true and VOICE_TEST_FINISH is posted after 1 s.
     */
    private void checkQuit(){
        
        int sum = 0;
        if(canQuit == false){
            for(int i = 0; i < NUM_OF_NEED_TO_TEST; i++){
                sum += needToTest[i];
            }
            if(NUM_OF_NEED_TO_TEST == sum){
                canQuit = true;
                mMessageHandler.sendEmptyMessageDelayed(VOICE_TEST_FINISH, 1000);
            }
        }
        
    }
    
    /**
     * Returns the check boxes to the plain drawable, greys the labels, blanks the status texts and
     * clears canQuit and every flag, so all four tests must pass again before the dialog returns.
     */
    private void testAgain(){
        mCheckBoxSpeaker.setButtonDrawable(R.drawable.coolyou_check_box);
        mCheckBoxSpeaker.setChecked(false);
        mCheckBoxReceiver.setButtonDrawable(R.drawable.coolyou_check_box);
        mCheckBoxReceiver.setChecked(false);
        mCheckBoxMicrophoneMain.setButtonDrawable(R.drawable.coolyou_check_box);
        mCheckBoxMicrophoneMain.setChecked(false);
        mCheckBoxRecordplay.setButtonDrawable(R.drawable.coolyou_check_box);
        mCheckBoxRecordplay.setChecked(false);
        
        mTextViewSpeaker.setTextColor(0xff888888);
        mTextViewReceiver.setTextColor(0xff888888);
        mTextViewMicrophoneMain.setTextColor(0xff888888);
        mTextViewRecordplay.setTextColor(0xff888888);
        
        mTextViewSpeakering.setText("");
        mTextViewReceivering.setText("");
        mTextViewMicrophoneMaining.setText("");
        mTextViewMicrophoneSideing.setText("");
        
        canQuit = false;
        
        for(int i = 0; i < NUM_OF_NEED_TO_TEST; i++){
            needToTest[i] = 0;
        }
    }
    
    @SuppressLint("NewApi")
    private void voiceTestFinishDialog(Context context){
        AlertDialog.Builder voiceBuilder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
        voiceBuilder.setTitle(R.string.coolyou_selfcheck_headphones);
        LayoutInflater inflater = LayoutInflater.from(context);
        View voiceView = inflater.inflate(R.layout.coolyou_phone_selfcheck_dialog, null);
        ImageView voiceImageView = (ImageView)voiceView.findViewById(R.id.selfcheck_dialog_img);
        voiceImageView.setImageResource(R.drawable.coolyou_selfcheck_smile);
        TextView voiceTextView = (TextView)voiceView.findViewById(R.id.selfcheck_dialog_text);
        voiceTextView.setText(R.string.coolyou_selfcheck_voice_dialog);
        voiceBuilder.setView(voiceView);
            
        voiceBuilder.setPositiveButton(R.string.coolyou_selfcheck_backlit_again, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                testAgain();
            }
        });
        voiceBuilder.setNegativeButton(R.string.coolyou_selfcheck_backlit_quit, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        mVoiceDialog = voiceBuilder.create();
        mVoiceDialog.setCanceledOnTouchOutside(true);
        
        mVoiceDialog.show();
    }
    

}
