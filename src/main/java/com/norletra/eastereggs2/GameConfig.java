/*
 * Stores game progress and options in one private SharedPreferences file, and holds shared
 * constants for messages, worlds, timing, fonts and menu colours. Each getter opens the file and
 * reads one key with a default, and each setter writes one key and commits it before returning, so
 * nothing is cached between calls. Per-world keys come from a prefix chosen by world number, and
 * any number other than 2 or 3 maps to world 1's keys. Per-level keys append the level number.
 * Unlock checks and percentage strings are derived from the stored maximum level compared against
 * getMaxLevels.
 */
package com.norletra.eastereggs2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.norletra.core.Core;
import com.norletra.core.Renderer;

/**
 * Lazily created singleton with no state of its own. Every setting is read from or written to the
 * private SharedPreferences file on each call.
 */
public class GameConfig {
	private static final String TAG = GameConfig.class.getSimpleName();

	public static final String APPID = "4@>]<2DFC@:5]62DE6C688Da";

	/**
	 * Each message id is 100 plus an offset, giving values from 103 to 207 across these constants.
	 */
	public static final int DEF_MSG_DLG_MENU_CONTEXT = 100 + 3;
	public static final int DEF_MSG_DLG_HELP = 100 + 23;
	public static final int DEF_MSG_DLG_SETTINGS = 100 + 24;
	public static final int DEF_MSG_DLG_CONFIRMATION_EXIT_APP = 100 + 26;
	public static final int DEF_MSG_DLG_CONFIRMATION_EXIT_GAME = 100 + 27;
	public static final int DEF_MSG_DLG_SHOW_CONFIRMATION_EXIT_APP = 100 + 28;
	public static final int DEF_MSG_DLG_SHOW_CONFIRMATION_EXIT_GAME = 100 + 29;
	
	public static final int DEF_MSG_DLG_SHOW_WORLD_2_LOCKED = 100 + 36;
	public static final int DEF_MSG_DLG_SHOW_WORLD_3_LOCKED = 100 + 37;
	
	public static final int DEF_MSG_MAIN_MENU_LOADED = 100 + 30;
	
	public static final int DEF_MSG_GAME_LEVEL_FINISHED = 100 + 103;
	public static final int DEF_MSG_GAME_LEVEL_FAILED = 100 + 104;
	public static final int DEF_MSG_GAME_LEVEL_NEXT = 100 + 105;
	public static final int DEF_MSG_GAME_MAIN_MENU = 100 + 106;
	public static final int DEF_MSG_GAME_LEVEL_STARTED = 100 + 107;
	
	public static final int DEF_WORLD_1 = 1;
	public static final int DEF_WORLD_2 = 2;
	public static final int DEF_WORLD_3 = 3;
	
	public static final int DEF_EGG_NONE = 0;
	public static final int DEF_EGG_1 = 1;
	public static final int DEF_EGG_2 = 2;
	public static final int DEF_EGG_3 = 3;
	
	public static final int DEF_BKG_DELAY_MENU = 45000;
	public static final int DEF_BKG_DELAY = 90000;
	public static final int DEF_BKG_DELAY_GAME = 120000;
	
	public static final int DEF_MENU_ALPHA = 150;
	
	public static final int DEF_SKIN_FIELD_TYPES_COUNT = 6;
	
	public static final int DEF_ANIM_DURATION = 600;
	public static final int DEF_ANIM_START_OFFSET = 100;
	public static final int DEF_ANIM_MENU_DELAY = 100;
	
	public static final String DEF_FONT_LIGHT_NAME = "AlegreyaSans-Light.otf";
	public static final String DEF_FONT_BOLD_NAME = "AlegreyaSans-Bold.otf";
	
	/**
	 * World 1 keys carry no world prefix, unlike the keys for worlds 2 and 3.
	 */
	private static final String DEF_SET_WORLD1_LAST_LEVEL = "lastLevel";
	private static final String DEF_SET_WORLD1_MAX_LEVEL = "maxLevel";
	
	private static final String DEF_SET_WORLD2_LAST_LEVEL = "world2_lastLevel";
	private static final String DEF_SET_WORLD2_MAX_LEVEL = "world2_maxLevel";
	
	private static final String DEF_SET_WORLD3_LAST_LEVEL = "world3_lastLevel";
	private static final String DEF_SET_WORLD3_MAX_LEVEL = "world3_maxLevel";
	
	private static final String DEF_SET_SOUND_ENABLED = "soundEnabled";
	private static final String DEF_SET_MUSIC_ENABLED = "musicEnabled";
	
	private static final String DEF_SET_WORLD1_MOVES_RECORD = "moves_";
	private static final String DEF_SET_WORLD2_MOVES_RECORD = "world2_moves_";
	private static final String DEF_SET_WORLD3_MOVES_RECORD = "world3_moves_";
	
	private static final String DEF_SET_WORLD1_EGGS_COUNT = "eggsCount_";
	private static final String DEF_SET_WORLD2_EGGS_COUNT = "world2_eggsCount_";
	private static final String DEF_SET_WORLD3_EGGS_COUNT = "world3_eggsCount_";
	
	private static final String DEF_SET_FINISHED_WORLD = "finishedWorld_";
	private static final String DEF_SET_CURRENT_WORLD = "currentWorld_";
	
	/**
	 * Color.argb packs alpha, red, green and blue; both colours are fully opaque, with the menu
	 * near white and the border black.
	 */
	public static final int MENU_COLOR = Color.argb(255, 250, 250, 250);
	public static final int MENU_BORDER_COLOR = Color.argb(255, 0, 0, 0);
	public static final int MENU_FONT_SIZE = 40;
	
	/**
	 * Name of the preferences file that every accessor opens in private mode.
	 */
	private static final String PREFS_NAME = "EASTEREGGS2_PREFS";
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static GameConfig mInstance = null;
	
	private GameConfig(){
		
	}
	
	public static GameConfig getInstance(){
		if(mInstance == null){
			mInstance = new GameConfig();
		}
		
		return mInstance;
	}
	
	public int getStrokeWidth(){
		// Scale is truncated, then clamped to 1..2: scale 0.5 gives 0 and becomes 1, scale 1.8
		// gives 1, and scale 3 gives 3 and becomes 2.
		int value = (int) (1.0f * Core.getScale());
		
		if(value < 1){
			value = 1;
		}else if(value > 2){
			value = 2;
		}
		
		return value;
	}
	
	public void load(){}
	
	public void write(){}
	
	public int getMovesRecord(int worldNo, int level){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		
		String key;
		
		switch(worldNo){
		case DEF_WORLD_2:
			key = DEF_SET_WORLD2_MOVES_RECORD;
			break;
			
		case DEF_WORLD_3:
			key = DEF_SET_WORLD3_MOVES_RECORD;
			break;
			
		default:
			key = DEF_SET_WORLD1_MOVES_RECORD;
			break;
		}
		
		// Appending the level makes one key per level, so world 2 level 5 gives world2_moves_5.
		key += Integer.toString(level);
		
		// -1 is returned when no record has been stored for that level.
		return prefs.getInt(key, -1);
	}
	
	public void setMovesRecord(int worldNo, int level, int moves){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		String key;
		
		switch(worldNo){
		case DEF_WORLD_2:
			key = DEF_SET_WORLD2_MOVES_RECORD;
			break;
			
		case DEF_WORLD_3:
			key = DEF_SET_WORLD3_MOVES_RECORD;
			break;
			
		default:
			key = DEF_SET_WORLD1_MOVES_RECORD;
			break;
		}
				
		key += Integer.toString(level);
		
		editor.putInt(key, moves);
		
		// commit writes synchronously, so the value is stored by the time this returns.
		editor.commit();
	}
	
	public void setLastLevel(int worldNo, int level){

		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		String key;
		
		switch(worldNo){
		case DEF_WORLD_2:
			key = DEF_SET_WORLD2_LAST_LEVEL;
			break;
			
		case DEF_WORLD_3:
			key = DEF_SET_WORLD3_LAST_LEVEL;
			break;
			
		default:
			key = DEF_SET_WORLD1_LAST_LEVEL;
			break;
		}
		
		editor.putInt(key, level);
		
		editor.commit();
	}
	
	public int getLastLevel(int worldNo){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		
		String key;
		
		switch(worldNo){
		case DEF_WORLD_2:
			key = DEF_SET_WORLD2_LAST_LEVEL;
			break;
			
		case DEF_WORLD_3:
			key = DEF_SET_WORLD3_LAST_LEVEL;
			break;
			
		default:
			key = DEF_SET_WORLD1_LAST_LEVEL;
			break;
		}
		
		// Defaults to level 1 when nothing is stored, while getMaxLevel defaults to 0.
		return prefs.getInt(key, 1);
	}
	
	public void setMaxLevel(int worldNo, int level){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		String key;
		
		switch(worldNo){
		case DEF_WORLD_2:
			key = DEF_SET_WORLD2_MAX_LEVEL;
			break;
			
		case DEF_WORLD_3:
			key = DEF_SET_WORLD3_MAX_LEVEL;
			break;
		
		default:
			key = DEF_SET_WORLD1_MAX_LEVEL;
			break;
		}
		
		editor.putInt(key, level);
		
		editor.commit();
	}
	
	public int getMaxLevel(int worldNo){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		
		String key;
		
		switch(worldNo){
		case DEF_WORLD_2:
			key = DEF_SET_WORLD2_MAX_LEVEL;
			break;
			
		case DEF_WORLD_3:
			key = DEF_SET_WORLD3_MAX_LEVEL;
			break;
			
		default:
			key = DEF_SET_WORLD1_MAX_LEVEL;
			break;
		}
		
		return prefs.getInt(key, 0);
	}
	
	public void reset(){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		// Only the three maximum-level keys are zeroed; last levels, move records, egg counts,
		// world flags and sound settings keep their values.
		editor.putInt(DEF_SET_WORLD1_MAX_LEVEL, 0);
		editor.putInt(DEF_SET_WORLD2_MAX_LEVEL, 0);
		editor.putInt(DEF_SET_WORLD3_MAX_LEVEL, 0);
		
		editor.commit();
	}
	
	public boolean isSoundEnabled(){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		
		return prefs.getBoolean(DEF_SET_SOUND_ENABLED, true);
	}
	
	public void setSoundEnabled(boolean enabled){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean(DEF_SET_SOUND_ENABLED, enabled);
		
		editor.commit();
	}
	
	public boolean isMusicEnabled(){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		
		return prefs.getBoolean(DEF_SET_MUSIC_ENABLED, true);
	}
	
	public void setMusicEnabled(boolean enabled){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean(DEF_SET_MUSIC_ENABLED, enabled);
		
		editor.commit();
	}
	
	public void setEggsCount(int worldNo, int level, int count){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		String key;
		
		switch(worldNo){
		case DEF_WORLD_2:
			key = DEF_SET_WORLD2_EGGS_COUNT;
			break;
			
		case DEF_WORLD_3:
			key = DEF_SET_WORLD3_EGGS_COUNT;
			break;
			
		default:
			key = DEF_SET_WORLD1_EGGS_COUNT;
			break;
		}
		
		key += Integer.toString(level);
		
		editor.putInt(key, count);
		
		editor.commit();
	}
	
	public int getEggsCount(int worldNo, int level){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		
		String key;
		
		switch(worldNo){
		case DEF_WORLD_2:
			key = DEF_SET_WORLD2_EGGS_COUNT;
			break;
			
		case DEF_WORLD_3:
			key = DEF_SET_WORLD3_EGGS_COUNT;
			break;
			
		default:
			key = DEF_SET_WORLD1_EGGS_COUNT;
			break;
		}
		
		key += Integer.toString(level);
		
		return prefs.getInt(key, 0);
	}
	
	public void setFinishedWorld(int worldNo, boolean finished){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	
		// The world number is used directly without the prefix switch, so each integer gets its
		// own key, such as finishedWorld_2.
		String key = DEF_SET_FINISHED_WORLD + Integer.toString(worldNo);
		
		editor.putBoolean(key, finished);
		
		editor.commit();
	}
	
	public boolean isFinishedWorld(int worldNo){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		
		String key = DEF_SET_FINISHED_WORLD + Integer.toString(worldNo);
		
		// Defaults to false for a world that was never marked.
		return prefs.getBoolean(key, false);
	}
	
	public int getCurrentWorld(){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		
		// The key is used as it is, with no world or level suffix.
		return prefs.getInt(DEF_SET_CURRENT_WORLD, 1);
	}
	
	public void setCurrentWorld(int worldNo){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt(DEF_SET_CURRENT_WORLD, worldNo);
		
		editor.commit();
	}
	
	public boolean isWorldUnlocked(int worldNo){
		switch(worldNo){
		case DEF_WORLD_2:
			// World 2 counts as unlocked once its last played level is above 1, so progress there
			// keeps it open even if world 1's status drops below the threshold.
			if(getLastLevel(DEF_WORLD_2) > 1){
				return true;
			}else{
				return getWorldStatus(DEF_WORLD_1) >= 75;
			}
			
		case DEF_WORLD_3:
			// World 3 opens when world 2's status is at least 75 percent.
			return getWorldStatus(DEF_WORLD_2) >= 75;
			
		default:
			return getWorldStatus(DEF_WORLD_1) >= 75;
		}
	}
	
	public int getWorldStatus(int worldNo){
		float maxLevels = getMaxLevels(worldNo);
		float maxLevel = getMaxLevel(worldNo);
		
		// Float division keeps the fraction before truncation: with 40 levels and a maximum of 30,
		// 30/40*100 gives 75.
		int status = (int) ((maxLevel / maxLevels) * 100.0f);
		
		// This also covers 0 levels with 0 stored, where 0/0 gives NaN, the cast gives 0, and the
		// equality turns it into 100. A stored maximum above the level count yields more than 100.
		if(maxLevels == maxLevel){
			status = 100;
		}
		
		return status;
	}
	
	public String getWorldStatusString(int worldNo){
		// A status of 75 gives "75%".
		return Integer.toString(getWorldStatus(worldNo)) + "%";
	}
	
	public boolean isScreenSmall(){
		// Small means a renderer width of 320 or less.
		return Renderer.getWidth() <= 320;
	}
	
	public boolean isCookiesInfo(){
		// Once world 1's maximum level passes 1, the hint flag is cleared for good as a side
		// effect, and false is returned without reading it.
		if(getMaxLevel(DEF_WORLD_1) > 1){
			hideCookiesInfo();
			return false;
		}
		
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		
		// Defaults to true, so the hint shows until hideCookiesInfo writes false.
		return prefs.getBoolean("cookiesInfo_", true);
	}
	
	public void hideCookiesInfo(){
		SharedPreferences prefs = Core.getContext().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean("cookiesInfo_", false);
		
		editor.commit();
	}
	
	public int getMaxLevels(int worldNo){
		// Worlds 2 and 3 each have 10 fewer levels than world 1; any other number gets world 1's
		// count.
		int maxLevels = LevelManager.DEF_WORLD1_MAX_LEVELS;
		
		switch(worldNo){
		case DEF_WORLD_2:
		case DEF_WORLD_3:
			maxLevels -= 10;
			break;
		}
		
		return maxLevels;
	}
}
