package com.zenlalio.android.server.systeminterface.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ringtone settings of a scene mode: call ringtones (two SIMs), SMS ringtones (two SIMs) and the push notification sound, each a URI string
 */
public class SceneMode implements Parcelable {

	private String phoneMusicFirst;
	private String phoneMusicSecond;
	private String smsMusicFirst;
	private String smsMusicSecond;
	private String pushMusic;

	private SceneMode(Parcel in) {
		phoneMusicFirst = in.readString();
		phoneMusicSecond = in.readString();
		smsMusicFirst = in.readString();
		smsMusicSecond = in.readString();
		pushMusic = in.readString();
	}

	public String getPhoneMusicFirst() {
		return phoneMusicFirst;
	}

	public String getPhoneMusicSecond() {
		return phoneMusicSecond;
	}

	public String getSmsMusicFirst() {
		return smsMusicFirst;
	}

	public String getSmsMusicSecond() {
		return smsMusicSecond;
	}

	public String getPushMusic() {
		return pushMusic;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(phoneMusicFirst);
		dest.writeString(phoneMusicSecond);
		dest.writeString(smsMusicFirst);
		dest.writeString(smsMusicSecond);
		dest.writeString(pushMusic);
	}

	public static final Parcelable.Creator<SceneMode> CREATOR = new Parcelable.Creator<SceneMode>() {
		@Override
		public SceneMode createFromParcel(Parcel in) {
			return new SceneMode(in);
		}

		@Override
		public SceneMode[] newArray(int size) {
			return new SceneMode[size];
		}
	};
}
