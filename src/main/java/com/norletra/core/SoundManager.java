package com.norletra.core;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Sound effects through a SoundPool (loaded at start, played by handle) and music through a
 * MediaPlayer. Nothing plays while its flag is off. Results are 0 on success, or when nothing was
 * to be done; an error code otherwise.
 */
public class SoundManager {
	public static final int ERROR_NOT_READY = 1;
	public static final int ERROR_PLAY_FAILED = 2;

	private static final int DEF_MAX_STREAMS = 8;

	private static Context mContext;
	private static SoundPool mSoundPool;
	private static MediaPlayer mMusic;
	private static HashMap<Integer, Integer> mStreams = new HashMap<Integer, Integer>();
	private static boolean mSoundEnabled = true;
	private static boolean mMusicEnabled = true;

	static synchronized void init(Context context) {
		release();
		mContext = context;
		mSoundPool = new SoundPool.Builder().setMaxStreams(DEF_MAX_STREAMS)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
	}

	static synchronized void release() {
		stopMusic();
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		mStreams.clear();
	}

	/**
	 * Returns the handle to play the sound with, or 0 when it cannot be loaded.
	 */
	public static synchronized int loadSound(int rawId) {
		if (mSoundPool == null) {
			return 0;
		}
		return mSoundPool.load(mContext, rawId, 1);
	}

	/**
	 * times is the number of repeats after the first play.
	 */
	public static synchronized int playSound(int handle, int times) {
		if (!mSoundEnabled) {
			return 0;
		}
		if (mSoundPool == null || handle <= 0) {
			return ERROR_NOT_READY;
		}
		int stream = mSoundPool.play(handle, 1.0f, 1.0f, 1, times, 1.0f);
		if (stream == 0) {
			return ERROR_PLAY_FAILED;
		}
		mStreams.put(handle, stream);
		return 0;
	}

	public static synchronized int stopSound(int handle) {
		Integer stream = mStreams.remove(handle);
		if (mSoundPool != null && stream != null) {
			mSoundPool.stop(stream);
		}
		return 0;
	}

	public static synchronized int pauseSound(int handle) {
		Integer stream = mStreams.get(handle);
		if (mSoundPool != null && stream != null) {
			mSoundPool.pause(stream);
		}
		return 0;
	}

	public static synchronized int resumeSound(int handle) {
		Integer stream = mStreams.get(handle);
		if (mSoundPool != null && stream != null) {
			mSoundPool.resume(stream);
		}
		return 0;
	}

	/**
	 * Starts the music of a raw resource in place of any playing one.
	 */
	public static synchronized int playMusic(int rawId, boolean loop) {
		if (!mMusicEnabled) {
			return 0;
		}
		if (mContext == null) {
			return ERROR_NOT_READY;
		}
		stopMusic();
		mMusic = MediaPlayer.create(mContext, rawId);
		if (mMusic == null) {
			return ERROR_PLAY_FAILED;
		}
		mMusic.setLooping(loop);
		mMusic.start();
		return 0;
	}

	public static synchronized int stopMusic() {
		if (mMusic != null) {
			mMusic.stop();
			mMusic.release();
			mMusic = null;
		}
		return 0;
	}

	public static synchronized void setEnabledSound(boolean enabled) {
		mSoundEnabled = enabled;
	}

	public static synchronized void setEnabledMusic(boolean enabled) {
		mMusicEnabled = enabled;
	}
}
