/*
 * Works through the hand-operated self-checks in Robolectric, simulating the user. Each test opens
 * a check by its action, then sends key presses, view clicks, a headset broadcast or a recorder
 * info event. Between steps it lets posted work run with ShadowLooper.idleMainLooper or
 * AppTestSupport.advance, and finally reads the result dialog. Private activity fields are reached
 * by reflection: mCheckTurn is cut to force timing and mMediaRecorder is read to end a recording.
 * Renaming those fields breaks these tests. The AudioParameters shadow applies to the whole class,
 * and oneSecondClips sets a fixed clip length before each test.
 */
package com.dalrira.bbs.selfcheck;

import static com.dalrira.bbs.selfcheck.SelfCheckSupport.open;
import static com.dalrira.bbs.selfcheck.SelfCheckSupport.result;
import static com.dalrira.bbs.selfcheck.SelfCheckSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.SelfCheckHeadPhonesActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/** The checks the user works through by hand — backlight, keys, motor, headset, speaker/earpiece/mic. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfCheckUserTest.AudioParameters.class)
public class SelfCheckUserTest {

	/** The device's audio HAL takes "key=value" without the closing ';' that Robolectric's shadow asks for. */
	@Implements(AudioManager.class)
	public static class AudioParameters extends ShadowAudioManager {
		/**
		 * Appends ';' only when it is absent, so "a=1" goes on as "a=1;" and "a=1;" is passed
		 * unchanged without a doubled separator.
		 */
		@Implementation
		@Override
		protected void setParameters(String keyValuePairs) {
			super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
		}
	}

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Before
	public void oneSecondClips() {
		// MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay.
		// Played clips can therefore finish inside the advances the tests use.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Calls onKeyDown directly, bypassing dispatch and sending no key-up. Idling the looper
	 * afterwards runs whatever the handler posted.
	 */
	private static void press(Activity check, int key) {
		check.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The click goes through the view's listener, and the looper is idled so posted work is done
	 * before the next assertion.
	 */
	private static void tap(Activity check, int id) {
		check.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * getDeclaredField looks only at the activity's own class. A field declared in a superclass
	 * throws NoSuchFieldException, which reaches the test as a failure.
	 */
	private static Object field(Activity check, String name) throws Exception {
		Field f = check.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(check);
	}

	/** The recorder reaches its four-second limit. */
	private static void recordingEnds(Activity check) throws Exception {
		MediaRecorder recorder = (MediaRecorder) field(check, "mMediaRecorder");
		// Calls the info listener the activity set on its recorder with MAX_DURATION_REACHED, so
		// no recording time has to pass.
		shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		ShadowLooper.idleMainLooper();
	}

	/** The headset check, opened with a headset plugged in. */
	private static Activity pluggedHeadset() {
		Activity check = open("headphones");
		plugHeadset();
		return check;
	}

	/** A headset goes in, as the open check hears it. */
	private static void plugHeadset() {
		// A state of 1 in ACTION_HEADSET_PLUG means plugged in. The broadcast reaches the check's
		// receiver when the main looper idles.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void backlightStepsThroughLevelsAndRestoresOnQuit() throws Exception {
		// The user's level is set to 80 first, which differs from the 255 and 20 the check steps
		// through. The restore after quitting is therefore visible.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
		Activity check = open("backlit");
		AppTestSupport.advance(2);
		assertEquals(255, Settings.System.getInt(check.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		AppTestSupport.advance(2);
		assertEquals(20, Settings.System.getInt(check.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		AppTestSupport.advance(7);
		assertEquals(text(R.string.coolyou_selfcheck_backlit_dialog_text), result());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The negative button must bring back the 80 saved before the check and finish the
		// activity.
		assertEquals(80, Settings.System.getInt(check.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertTrue(check.isFinishing());
	}

	@Test
	public void keysInTheirOrderPass() throws Exception {
		Activity check = open("keypress");
		press(check, KeyEvent.KEYCODE_VOLUME_DOWN);
		// Keys count only in order, volume up before volume down, so a volume down pressed first
		// leaves its box unticked.
		assertTrue("volume down before volume up counts for nothing",
				!((CheckBox) check.findViewById(R.id.selfcheck_keypress_type_volume_lower)).isChecked());
		press(check, KeyEvent.KEYCODE_VOLUME_UP);
		press(check, KeyEvent.KEYCODE_VOLUME_DOWN);
		press(check, KeyEvent.KEYCODE_MENU);
		// Dialogs are counted before the two back presses, so the later assertion can require
		// exactly one more.
		int dialogs = ShadowDialog.getShownDialogs().size();
		press(check, KeyEvent.KEYCODE_BACK);
		press(check, KeyEvent.KEYCODE_BACK);
		AppTestSupport.advance(2);
		assertEquals(text(R.string.coolyou_selfcheck_keypress_dialog_success), result());
		assertEquals("a second back shows no second result", dialogs + 1, ShadowDialog.getShownDialogs().size());
		Field turn = check.getClass().getDeclaredField("mCheckTurn");
		turn.setAccessible(true);
		// mCheckTurn is forced to 50, and a little over a second of wall-clock time passes. A
		// countdown still ticking would act on that value, yet the success text must stay.
		turn.setInt(check, 50);
		Thread.sleep(1300);
		ShadowLooper.idleMainLooper();
		assertEquals("the countdown ended with the test", text(R.string.coolyou_selfcheck_keypress_dialog_success), result());
	}

	@Test
	public void aKeyMissedInItsTenSecondsFails() throws Exception {
		Activity check = open("keypress");
		Field turn = check.getClass().getDeclaredField("mCheckTurn");
		turn.setAccessible(true);
		// mCheckTurn is forced to 20 and one real tick is allowed to pass. The presses that follow
		// skip volume up and come after that turn, and the fail text is expected.
		turn.setInt(check, 20);
		Thread.sleep(1300);
		ShadowLooper.idleMainLooper();
		press(check, KeyEvent.KEYCODE_VOLUME_DOWN);
		press(check, KeyEvent.KEYCODE_MENU);
		press(check, KeyEvent.KEYCODE_BACK);
		AppTestSupport.advance(2);
		assertEquals(text(R.string.coolyou_selfcheck_keypress_dialog_fail), result());
	}

	@Test
	public void motorAllSixRowsVibrateThenAsk() {
		Activity check = open("motor");
		Vibrator vibrator = (Vibrator) check.getSystemService(Context.VIBRATOR_SERVICE);
		tap(check, R.id.selfcheck_motor_rank_one_text);
		// The first row tapped must start the vibrator at once, seen through its shadow.
		assertTrue(shadowOf(vibrator).isVibrating());
		tap(check, R.id.selfcheck_motor_rank_two_text);
		tap(check, R.id.selfcheck_motor_rank_three_text);
		tap(check, R.id.selfcheck_motor_rank_four_text);
		tap(check, R.id.selfcheck_motor_type_one_text);
		AppTestSupport.advance(4);
		// Five rows tapped, with an advance after, still show no dialog. Only the sixth row
		// completes the check.
		assertNull("five of six rows", result());
		tap(check, R.id.selfcheck_motor_type_two_text);
		AppTestSupport.advance(4);
		assertEquals(text(R.string.coolyou_selfcheck_motor_dialog_text), result());
	}

	@Test
	public void headsetPlugHookPlayRecordPlayBack() throws Exception {
		Activity check = pluggedHeadset();
		press(check, KeyEvent.KEYCODE_HEADSETHOOK);
		tap(check, R.id.selfcheck_headphones_play_text);
		AppTestSupport.advance(2);
		tap(check, R.id.selfcheck_headphones_record_text);
		recordingEnds(check);
		// The recording is still playing back when the recorder stops, so the dialog is only
		// expected after the next advance, with clips one second long.
		assertNull("the recording still plays back", result());
		AppTestSupport.advance(3);
		assertEquals(text(R.string.coolyou_selfcheck_headphones_dialog), result());
	}

	/** The music and the headset key may each be the last step: the check finishes either way. */
	@Test
	public void headsetMusicLastFinishes() throws Exception {
		Activity check = pluggedHeadset();
		press(check, KeyEvent.KEYCODE_HEADSETHOOK);
		tap(check, R.id.selfcheck_headphones_record_text);
		recordingEnds(check);
		AppTestSupport.advance(3);
		assertNull("the music is still to play", result());
		// The music tap comes last here, after the hook and the recording, and still completes the
		// check.
		tap(check, R.id.selfcheck_headphones_play_text);
		AppTestSupport.advance(3);
		assertEquals(text(R.string.coolyou_selfcheck_headphones_dialog), result());
	}

	/** Back while the music plays ends the check: the player goes and the user's volume comes back. */
	@Test
	public void headsetBackDuringMusicRestoresTheVolume() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// 5 is the user's level before the check, kept to compare after teardown.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Built through an ActivityController instead of open, so the test itself can drive pause,
		// stop and destroy.
		ActivityController<SelfCheckHeadPhonesActivity> c = Robolectric.buildActivity(SelfCheckHeadPhonesActivity.class,
				new Intent("com.dalrira.bugreport.selfcheck.headphones")).setup();
		plugHeadset();
		tap(c.get(), R.id.selfcheck_headphones_play_text);
		// Playing the music is expected to raise STREAM_MUSIC to its maximum.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		press(c.get(), KeyEvent.KEYCODE_BACK);
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// The volume is read only after destroy, so the restore may happen anywhere between the
		// back press and destroy.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void headsetKeyLastFinishes() throws Exception {
		Activity check = pluggedHeadset();
		tap(check, R.id.selfcheck_headphones_play_text);
		AppTestSupport.advance(2);
		tap(check, R.id.selfcheck_headphones_record_text);
		recordingEnds(check);
		AppTestSupport.advance(3);
		assertNull("the key is still to press", result());
		// The headset key comes last here, after play and recording, and the check still finishes.
		press(check, KeyEvent.KEYCODE_HEADSETHOOK);
		AppTestSupport.advance(2);
		assertEquals(text(R.string.coolyou_selfcheck_headphones_dialog), result());
	}

	@Test
	public void speakerEarpieceAndMicrophone() throws Exception {
		Activity check = open("voice");
		tap(check, R.id.selfcheck_voice_speaker_text);
		AppTestSupport.advance(2);
		tap(check, R.id.selfcheck_voice_receiver_text);
		AppTestSupport.advance(2);
		// The speaker and earpiece clips each get an advance to play. The main microphone then
		// records until the limit event, and the dialog follows the playback advance.
		tap(check, R.id.selfcheck_voice_microphone_main_text);
		recordingEnds(check);
		AppTestSupport.advance(3);
		assertEquals(text(R.string.coolyou_selfcheck_voice_dialog), result());
	}
}
