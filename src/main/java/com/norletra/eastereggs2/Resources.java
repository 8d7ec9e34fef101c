/*
 * getSoundId turns the DEF_* codes into the ids SoundManager takes, and each play, stop, pause and
 * resume wrapper delegates with that id and returns SoundManager's result. Music codes map
 * straight to raw resource ids. Sound effect codes map to handles saved by loadSounds, so
 * loadSounds must run first, or those handles are still the static default of zero.
 */
package com.norletra.eastereggs2;

import com.norletra.core.Debug;
import com.norletra.core.SoundManager;

/*  Associa as constantes DEF_* aos IDs dos sons e musicas usados pelo SoundManager.
 */
public class Resources {
    private final static String TAG = "Resources";

    /**
     * Handles returned by SoundManager.loadSound, set only in loadSounds and read in getSoundId.
     */
    private static int mSoundBallsBreak;
    private static int mSoundLevelFinished;
    private static int mSoundLevelFailed;
    private static int mSoundMenuUp;

    public final static int DEF_MUSIC_MENU = 1;
    public final static int DEF_MUSIC_GAME = 2;
    public final static int DEF_SOUND_MENU_UP = 3;
    public final static int DEF_SOUND_LEVEL_FINISHED = 4;
    public final static int DEF_SOUND_LEVEL_FAILED = 5;
    public final static int DEF_SOUND_BALLS_BREAK = 6;

    public static void loadSounds () {
        mSoundBallsBreak = SoundManager.loadSound(R.raw.balls_break);
        mSoundLevelFinished = SoundManager.loadSound(R.raw.level_finished);
        mSoundLevelFailed = SoundManager.loadSound(R.raw.level_failed);
        mSoundMenuUp = SoundManager.loadSound(R.raw.menu_up);
    }

    public static int playMusic (int id, boolean loop) {
        return SoundManager.playMusic(getSoundId(id), loop);
    }

    public static int stopMusic () {
        return SoundManager.stopMusic();
    }

    public static int playSound (int id, int times) {
        // Any nonzero result counts as a failure: it is logged here and also returned to the
        // caller.
        final int error = SoundManager.playSound(getSoundId(id), times);
        if (error != 0)
            Debug.err(TAG, "Couldn't play the sound");
        return error;
    }

    public static int stopSound (int id) {
        return SoundManager.stopSound(getSoundId(id));
    }

    public static int pauseSound (int id) {
        return SoundManager.pauseSound(getSoundId(id));
    }

    public static int resumeSound (int id) {
        return SoundManager.resumeSound(getSoundId(id));
    }

    public static int getSoundId (int soundId) {
        switch (soundId) {
            case DEF_MUSIC_MENU:
                return R.raw.music_menu;
            case DEF_MUSIC_GAME:
                return R.raw.music_game;
            case DEF_SOUND_MENU_UP:
                return mSoundMenuUp;
            case DEF_SOUND_LEVEL_FINISHED:
                return mSoundLevelFinished;
            case DEF_SOUND_LEVEL_FAILED:
                return mSoundLevelFailed;
            case DEF_SOUND_BALLS_BREAK:
                return mSoundBallsBreak;
        }
        // An unknown code gives -1, and the wrappers pass that on to SoundManager unchanged.
        return -1;
    }
}
