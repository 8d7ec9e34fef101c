/*
 * Shows a two-checkbox dialog for sound and music and applies the changes on Save. The constructor
 * snapshots both flags from GameConfig. Checkbox clicks update only the mNew* copies.
 * saveSettings() compares these copies with the snapshot and touches SoundManager, GameConfig and
 * music playback only for a flag that changed. Cancel and a back-press close the dialog through
 * Core.hideDlg() without saving.
 */
package com.norletra.eastereggs2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norletra.core.Core;
import com.norletra.core.SoundManager;

public class DlgSettings {
	/**
	 * These indices are both the positions in the flags and selected arrays and the indx the
	 * multi-choice listener receives, so the order of flags must match them.
	 */
	private static final int DEF_OPTION_SOUND=0;
	private static final int DEF_OPTION_MUSIC=1;
	
	private Context mContext;
	private AlertDialog mDialog;
	/**
	 * The mOrg* fields keep the state read at construction and supply the initial checks; the
	 * mNew* fields follow the user's clicks until Save.
	 */
	private boolean mOrgSoundEnabled;
	private boolean mNewSoundEnabled;
	private boolean mOrgMusicEnabled;
	private boolean mNewMusicEnabled;
	
	public DlgSettings(Context context){
		mContext=context;
		mOrgSoundEnabled=mNewSoundEnabled=GameConfig.getInstance().isSoundEnabled();
		mOrgMusicEnabled=mNewMusicEnabled=GameConfig.getInstance().isMusicEnabled();
	}
	
	public void show(){

		final CharSequence[] flags = { Core.getString(R.string.IDS_SOUND), Core.getString(R.string.IDS_MUSIC) };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		boolean[] selected=new boolean[flags.length];
		selected[DEF_OPTION_SOUND]=mOrgSoundEnabled;
		selected[DEF_OPTION_MUSIC]=mOrgMusicEnabled;

		builder.setTitle(Core.getString(R.string.IDS_SETTINGS));
		
		builder.setMultiChoiceItems(flags, selected,
		    new DialogInterface.OnMultiChoiceClickListener() {

		        @Override
		        public void onClick(DialogInterface dialog,
		                int indx, boolean isSelected) {
		        	switch(indx){
		        		case DEF_OPTION_SOUND:
		        			mNewSoundEnabled=isSelected;
		        			break;
		        		case DEF_OPTION_MUSIC:
		        			mNewMusicEnabled=isSelected;
		        			break;
		        	}
		        }
		    });

		// Add OK option
		builder.setPositiveButton(Core.getString(R.string.IDS_BTN_SAVE), 
			new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Core.hideDlg();
					saveSettings();
					Resources.playSound(Resources.DEF_SOUND_MENU_UP, 0);
				}
			});

		builder.setCancelable(true)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					Core.hideDlg();
				}
			});
		
		// Add Cancel option
		builder.setNegativeButton(Core.getString(R.string.IDS_BTN_CANCEL), 
		    			new DialogInterface.OnClickListener() {
		    				
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					Core.hideDlg();
		    					Resources.playSound(Resources.DEF_SOUND_MENU_UP, 0);
		    				}
		        		});

		mDialog = builder.create();
		
		mDialog.show();
	}

	private void saveSettings(){
		
		// Each branch fires only when the flag actually changed, so an unchanged flag writes
		// nothing; both sound branches make the same two calls with the new value.
		if(mNewSoundEnabled==false && mOrgSoundEnabled==true){
			SoundManager.setEnabledSound(mNewSoundEnabled);
			GameConfig.getInstance().setSoundEnabled(mNewSoundEnabled);
		} else if(mNewSoundEnabled==true && mOrgSoundEnabled==false){
			SoundManager.setEnabledSound(mNewSoundEnabled);
			GameConfig.getInstance().setSoundEnabled(mNewSoundEnabled);
		}
		
		// When music is turned off, playback stops before SoundManager disables it. When it is
		// turned on, SoundManager enables it first and then DEF_MUSIC_MENU starts.
		if(mNewMusicEnabled==false && mOrgMusicEnabled==true){
			Resources.stopMusic();
			SoundManager.setEnabledMusic(mNewMusicEnabled);
			GameConfig.getInstance().setMusicEnabled(mNewMusicEnabled);
		} else if(mNewMusicEnabled==true && mOrgMusicEnabled==false){
			SoundManager.setEnabledMusic(mNewMusicEnabled);
			Resources.playMusic(Resources.DEF_MUSIC_MENU, true);
			GameConfig.getInstance().setMusicEnabled(mNewMusicEnabled);
		}
	}
}
