/*
 * Runs the game on a core view and turns core messages into Android dialogs. onMainCreate sets the
 * layout and view, onInit registers external image files, and onReady sets frame rate,
 * antialiasing and sounds, enters the main menu state and registers with GameManager; onTerm
 * removes that listener. Game code asks for a dialog by message code, which onMessage dispatches.
 * The Yes button of a confirmation dialog posts a second message that comes back through onMessage
 * to quit or to return to the menu. A static handler also filters uncaught exceptions for the
 * whole process.
 */
package com.norletra.eastereggs2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.norletra.core.CookieHelper;
import com.norletra.core.Core;
import com.norletra.core.CoreActivity;
import com.norletra.core.CoreView;
import com.norletra.core.Renderer;

public class MainActivity extends CoreActivity implements GameListener
{
	private static final String TAG = "MainActivity";

	private static final int DEF_INTERSTITIAL_ADS_TIMER_INTERVAL = 110000;
	private static final String DEF_AD_BANNER_PHONE_UNIT_ID = "<AD_BANNER_PHONE_UNIT_ID>";
	private static final String DEF_AD_BANNER_TABLET_UNIT_ID = "<AD_BANNER_TABLET_UNIT_ID>";
	private static final String DEF_AD_INTERSTITIAL_UNIT_ID = "<AD_INTERSTITIAL_UNIT_ID>";
	private static int DEF_MAX_ADS_UPDATE = 5;
	private boolean mDebugAds = false;
	private boolean mExitingGame = false;

	/**
	 * Selector values for showConfirmationDialog; any value other than STATE_EXIT_APP is treated
	 * as leaving the game.
	 */
	public static int STATE_EXIT_APP = 0;
	public static int STATE_EXIT_GAME = 1;

	/**
	 * Positions of the context menu items, recomputed on each showMenuContext call; -1 marks an
	 * item that is absent from the list, which no click index can match.
	 */
	protected int idRestartBoard = -1, idNewBoard = -1, idUndo = -1, idMainMenu = -1;

	/**
	 * The default handler found before the filter below was installed; it is static so that every
	 * activity instance forwards to the same one.
	 */
	private static Thread.UncaughtExceptionHandler mDefaultUEH;
	/**
	 * Exceptions whose top stack frame mentions "tagmanager" are dropped here. Every other
	 * exception, including a null one, goes on to the handler that was the default before the first
	 * activity was built.
	 */
	private static Thread.UncaughtExceptionHandler mCaughtExceptionHandler = new Thread.UncaughtExceptionHandler(){
		public void uncaughtException(Thread thread, Throwable ex){
			boolean fromTagManager = false;
			StackTraceElement[] stackTrace = null;

			if (ex != null){
				stackTrace = ex.getStackTrace();
				// Only the top frame is checked, so an exception that passes through tagmanager
				// deeper in the stack is still forwarded.
				if ((stackTrace != null) && (stackTrace.length > 0))
					fromTagManager = stackTrace[0].toString().contains("tagmanager");
			}

			// exceptions thrown from tagmanager are swallowed
			if (fromTagManager == false)
				mDefaultUEH.uncaughtException(thread, ex);
		}
	};

	/**
	 * The previous default handler is saved before this one replaces it, so that forwarded
	 * exceptions still reach it. A later activity in the same process finds this handler already
	 * set and keeps the one saved before.
	 */
	public MainActivity()
	{
		// Without this check, a second activity would save the filter itself as the previous
		// handler, and forwarding would then loop back into the filter.
		if (Thread.getDefaultUncaughtExceptionHandler() != mCaughtExceptionHandler)
			mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(mCaughtExceptionHandler);
	}

	@Override
	protected void onMainCreate()
	{
		// preload AsyncTask class
		try
		{ Class.forName("android.os.AsyncTask"); }
		catch (Throwable e) {}

		// set our content view
		setContentView(R.layout.norletra_layout);

		// get core view
		CoreView view = findViewById(R.id.id_norletra_view);

		// set our core view
		setCoreView(view);

		keepScreenOn(true);

		Core.enableAds();
	}

	@Override
	protected void onInit()
	{
		super.onInit();

		initExternalImages();
	}

	@Override
	protected void onTerm()
	{
		GameManager.getInstance().removeListener(this);

		super.onTerm();
	}

	@Override
	protected void onReady()
	{
		super.onReady();

		Core.checkPackage("4@>]<2DFC@:5]62DE6C688Da");

		Core.setMaxFps(30);
		Core.hideFps();

		Core.enableAds();

		mExitingGame = false;

		// These changes run under the core lock, the same lock that onMessage and the context menu
		// take before changing state, so they do not interleave with other code holding it.
		synchronized(Core.getLock())
		{
			Renderer.setAntiAlias(true);
			Resources.loadSounds();

			Core.changeState(new StateMainMenu(true));

			// Registration comes last; onTerm removes the same listener before the superclass
			// shuts down.
			GameManager.getInstance().addListener(this);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * Shows the cookie notice only when GameConfig still has it enabled and CookieHelper places
	 * the user in the EU. Ok and cancel both call hideCookiesInfo. Details only opens the privacy
	 * policy page in a browser, so it leaves that setting untouched.
	 */
	protected void checkForEUCookies()
	{
		if (GameConfig.getInstance().isCookiesInfo() && (CookieHelper.isUserFromEU(this) == true))
		{
			View view;

			AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true).setTitle("Cookies").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg)
				{
					dialog.dismiss();

					GameConfig.getInstance().hideCookiesInfo();
				}
			} ).setNegativeButton("Details", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg)
				{
					Core.startBrowser("http://studio.example/privacypolicy/index.html");
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog)
				{
					dialog.dismiss();

					GameConfig.getInstance().hideCookiesInfo();
				}
			});

			// inflate view from XML
			view = getLayoutInflater().inflate(R.layout.cookies_view, null);

			// set our view for dialog
			builder.setView(view);

			builder.create().show();
		}
	}

	/**
	 * Both renderer sizes must fit within 480 by 800: 480x800 counts as a phone, while 600x800 or
	 * 480x854 does not.
	 */
	protected boolean isPhone()
	{
		return ( (Renderer.getWidth() <= 480) && (Renderer.getHeight() <= 800) );
	}

	/**
	 * Picks one of four one-second entrance effects: fade in, slide up from the ad height below,
	 * slide in from the left edge, or slide in from the right edge. nextInt(4) yields 0 to 3, so
	 * one case always matches and the result is never null. fillAfter keeps the final frame once
	 * the animation ends.
	 */
	protected Animation getAdAnimation()
	{
		Animation anim = null;

		switch(Core.getRandom().nextInt(4))
		{
			case 0:
				anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(1000);
				anim.setFillAfter(true);
				anim.setInterpolator(new AccelerateInterpolator());
				break;

			case 1:
				anim = new TranslateAnimation(0, 0, Core.getAdHeight(), 0);
				anim.setDuration(1000);
				anim.setFillAfter(true);
				anim.setInterpolator(new AccelerateInterpolator());
				break;

			case 2:
				anim = new TranslateAnimation(-Renderer.getWidth(), 0, 0, 0);
				anim.setDuration(1000);
				anim.setFillAfter(true);
				anim.setInterpolator(new AccelerateInterpolator());
				break;

			case 3:
				anim = new TranslateAnimation(Renderer.getWidth(), 0, 0, 0);
				anim.setDuration(1000);
				anim.setFillAfter(true);
				anim.setInterpolator(new AccelerateInterpolator());
				break;
		}

		return anim;
	}

	/**
	 * Both key down and key up return true for BACK, so Android's default back handling, which
	 * would close the activity, never runs. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
			// we handle BACK key
			if (keyCode == KeyEvent.KEYCODE_BACK)
				return true;

			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// we handle BACK key
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Unknown message codes are ignored. The SHOW_CONFIRMATION codes only ask for confirmation,
	 * while the CONFIRMATION codes act at once.
	 */
	@Override
	protected void onMessage(int msg, Object data)
	{
		switch(msg)
		{
			case GameConfig.DEF_MSG_DLG_SHOW_CONFIRMATION_EXIT_GAME:
				mExitingGame = false;
				showConfirmationDialog(STATE_EXIT_GAME);
				break;

			case GameConfig.DEF_MSG_DLG_SHOW_CONFIRMATION_EXIT_APP:
				showConfirmationDialog(STATE_EXIT_APP);
				break;

			case GameConfig.DEF_MSG_DLG_CONFIRMATION_EXIT_GAME:
				// A Yes on the exit-game prompt arrives here, because showConfirmationDialog posts
				// this code, and play restarts from a new StateMainMenu.
				synchronized(Core.getLock())
				{
					Core.changeState(new StateMainMenu(true));
				}
				break;

			case GameConfig.DEF_MSG_DLG_CONFIRMATION_EXIT_APP:
				quit();
				break;

			case GameConfig.DEF_MSG_DLG_HELP:
				showHelpDialog();
				break;

			case GameConfig.DEF_MSG_DLG_SETTINGS:
				showSettingsDialog();
				break;

			case GameConfig.DEF_MSG_DLG_SHOW_WORLD_2_LOCKED:
				showWorld2LockedDialog();
				break;

			case GameConfig.DEF_MSG_DLG_SHOW_WORLD_3_LOCKED:
				showWorld3LockedDialog();
				break;

			case GameConfig.DEF_MSG_DLG_MENU_CONTEXT:
				showMenuContext();
				break;
		}
	}

	/**
	 * The menu key opens the game's own list dialog instead of an options menu. Returning false
	 * when GameManager turns this off tells Android not to show its menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (GameManager.getInstance().isOptionsMenuEnabled())
		{
			showMenuContext();
			return true;
		}

		return false;
	}

	/**
	 * Yes sends the confirmed exit (quit, or main menu) through the core message queue rather than
	 * acting directly. No only plays the click sound.
	 */
	protected void showConfirmationDialog(final int newState)
	{
		// Any newState other than STATE_EXIT_APP picks the exit-game text.
		String msg = Core.getString( (newState == MainActivity.STATE_EXIT_APP) ? R.string.IDS_TITLE_EXIT_APP : R.string.IDS_TITLE_EXIT_GAME);

		new AlertDialog.Builder(this).setMessage(msg).setCancelable(true).setPositiveButton(Core.getString(R.string.IDS_BTN_YES), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				int msg;

				// the app quits, or the game goes back to the main menu
				msg = ( (newState == MainActivity.STATE_EXIT_APP) ? GameConfig.DEF_MSG_DLG_CONFIRMATION_EXIT_APP : GameConfig.DEF_MSG_DLG_CONFIRMATION_EXIT_GAME);

				Resources.playSound(Resources.DEF_SOUND_MENU_UP, 0);
				Core.sendMessage(msg, null);
			}
		}).setNegativeButton(Core.getString(R.string.IDS_BTN_NO), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				Resources.playSound(Resources.DEF_SOUND_MENU_UP, 0);
				return;
			}
		}).show();

	}

	/**
	 * Ok and cancel both call Core.hideDlg, so it runs however the dialog is closed; only Ok plays
	 * the click sound.
	 */
	protected void showWorld2LockedDialog()
	{
		String msg = Core.getString(R.string.IDS_MSG_WORLD2_LOCKED);

		new AlertDialog.Builder(this).setMessage(msg).setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				Resources.playSound(Resources.DEF_SOUND_MENU_UP, 0);
				Core.hideDlg();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener(){
			public  void onCancel(DialogInterface dialog)
			{
				Core.hideDlg();
			}
		}).show();

	}

	/**
	 * Works like the world 2 dialog, with the world 3 message.
	 */
	protected void showWorld3LockedDialog()
	{
		String msg = Core.getString(R.string.IDS_MSG_WORLD3_LOCKED);

		new AlertDialog.Builder(this).setMessage(msg).setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				Resources.playSound(Resources.DEF_SOUND_MENU_UP, 0);
				Core.hideDlg();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener(){
			public  void onCancel(DialogInterface dialog)
			{
				Core.hideDlg();
			}
		}).show();

	}

	/**
	 * Joins twelve string resources into one message, each followed by a blank line, and shows it
	 * in the help_view layout with a footer line. The text views are looked up in the inflated
	 * view, which is why they can be filled after create and before show.
	 */
	protected void showHelpDialog()
	{
		Log.i("========", "================ help");
		String msg = "";

		msg += Core.getString(R.string.IDS_HELP_1) + "\n\n";
		msg += Core.getString(R.string.IDS_HELP_2) + "\n\n";
		msg += Core.getString(R.string.IDS_HELP_3) + "\n\n";
		msg += Core.getString(R.string.IDS_HELP_4) + "\n\n";
		msg += Core.getString(R.string.IDS_HELP_5) + "\n\n";
		msg += Core.getString(R.string.IDS_HELP_6) + "\n\n";
		msg += Core.getString(R.string.IDS_HELP_TIPS_1) + "\n\n";
		msg += Core.getString(R.string.IDS_HELP_TIPS_2) + "\n\n";
		msg += Core.getString(R.string.IDS_HELP_TIPS_3) + "\n\n";
		msg += Core.getString(R.string.IDS_HELP_TIPS_4) + "\n\n";
		msg += Core.getString(R.string.IDS_HELP_TIPS_5) + "\n\n";
		msg += Core.getString(R.string.IDS_HELP_END_1) + "\n\n";

		TextView txtMain, txtFooter;
		View view;

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true).setPositiveButton(Core.getString(R.string.IDS_BTN_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg)
			{
				Resources.playSound(Resources.DEF_SOUND_MENU_UP, 0);
				Core.hideDlg();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog)
			{
				Core.hideDlg();
			}
		});

		// inflate view from XML
		view = getLayoutInflater().inflate(R.layout.help_view, null);

		// set our view for dialog
		builder.setView(view);

		AlertDialog dlg = builder.create();

		// set text to view
		txtMain = view.findViewById(R.id.helpTxtMain);
		// Turning off horizontal scrolling and single-line mode lets the long text wrap over many
		// lines.
		txtMain.setHorizontallyScrolling(false);
		txtMain.setSingleLine(false);
		txtMain.setText(msg);

		// set text to view
		txtFooter = view.findViewById(R.id.helpTxtFooter);
		txtFooter.setHorizontallyScrolling(false);
		txtFooter.setSingleLine(false);
		txtFooter.setText("Copyrights (C) 2014 - 2023 by\nSample Games");

		dlg.show();
	}

	protected void showSettingsDialog()
	{
		Log.i("========", "================ settings");
		DlgSettings dlg = new DlgSettings(this);

		// show the dialog
		dlg.show();
	}

	/**
	 * Positions follow display order, and Undo comes first only when GameManager allows it, so the
	 * array length is idMainMenu + 1. With undo: Undo 0, Restart 1, New board 2, Main menu 3,
	 * length 4. Without undo: Restart 0, New board 1, Main menu 2, length 3, and idUndo stays -1.
	 */
	protected void showMenuContext()
	{
		int pos = 0;

		idRestartBoard = idNewBoard = idUndo = idMainMenu = -1;
		if (GameManager.getInstance().isUndoOptionsMenu() == true)
			idUndo = pos++;

		idRestartBoard = pos++;
		idNewBoard = pos++;
		idMainMenu = pos++;

		CharSequence[] items = new CharSequence[idMainMenu + 1];

		// Restart, new board and main menu always get a position; the -1 checks only matter for
		// idUndo.
		if (idRestartBoard != -1) items[idRestartBoard] = Core.getString(R.string.IDS_RESTART_BOARD);
		if (idNewBoard != -1) items[idNewBoard] = Core.getString(R.string.IDS_NEW_BOARD);
		if (idUndo != -1) items[idUndo] = Core.getString(R.string.IDS_UNDO_MOVE);
		if (idMainMenu != -1) items[idMainMenu] = Core.getString(R.string.IDS_MAIN_MENU);

		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog)
			{
				Core.hideDlg();
			}
		});

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				Core.hideDlg();
				Resources.playSound(Resources.DEF_SOUND_MENU_UP, 0);

				synchronized(Core.getLock())
				{
					// The click index is compared against the id fields set when the list was
					// built. When undo is hidden, idUndo is -1, which no index equals.
					if (which == idRestartBoard)
						GameManager.getInstance().restartLevel();
					else if (which == idNewBoard)
						GameManager.getInstance().newBoard();
					else if (which == idUndo)
						GameManager.getInstance().undoMove();
					else if (which == idMainMenu)
						Core.changeState(new StateMainMenu(true));
				}

				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Sets the external images folder name and pairs each of the 26 drawable resources with a PNG
	 * file name of the same base name.
	 */
	protected void initExternalImages()
	{
		Core.setExternalImagesDirectory("eastereggs2");
		Core.addImageMapping(R.drawable.bkg_choose_level, "bkg_choose_level.png");
		Core.addImageMapping(R.drawable.bkg_gameplay, "bkg_gameplay.png");
		Core.addImageMapping(R.drawable.bkg_mainmenu, "bkg_mainmenu.png");
		Core.addImageMapping(R.drawable.btn_menu_hover, "btn_menu_hover.png");
		Core.addImageMapping(R.drawable.btn_menu_normal, "btn_menu_normal.png");
		Core.addImageMapping(R.drawable.golden_egg, "golden_egg.png");
		Core.addImageMapping(R.drawable.golden_egg_big, "golden_egg_big.png");
		Core.addImageMapping(R.drawable.golden_egg_empty, "golden_egg_empty.png");
		Core.addImageMapping(R.drawable.level_current_0, "level_current_0.png");
		Core.addImageMapping(R.drawable.level_current_0_hover, "level_current_0_hover.png");
		Core.addImageMapping(R.drawable.level_current_1, "level_current_1.png");
		Core.addImageMapping(R.drawable.level_current_1_hover, "level_current_1_hover.png");
		Core.addImageMapping(R.drawable.level_current_2, "level_current_2.png");
		Core.addImageMapping(R.drawable.level_current_2_hover, "level_current_2_hover.png");
		Core.addImageMapping(R.drawable.level_current_3, "level_current_3.png");
		Core.addImageMapping(R.drawable.level_current_3_hover, "level_current_3_hover.png");
		Core.addImageMapping(R.drawable.level_locked, "level_locked.png");
		Core.addImageMapping(R.drawable.level_locked_hover, "level_locked_hover.png");
		Core.addImageMapping(R.drawable.level_unlocked_0, "level_unlocked_0.png");
		Core.addImageMapping(R.drawable.level_unlocked_0_hover, "level_unlocked_0_hover.png");
		Core.addImageMapping(R.drawable.level_unlocked_1, "level_unlocked_1.png");
		Core.addImageMapping(R.drawable.level_unlocked_1_hover, "level_unlocked_1_hover.png");
		Core.addImageMapping(R.drawable.level_unlocked_2, "level_unlocked_2.png");
		Core.addImageMapping(R.drawable.level_unlocked_2_hover, "level_unlocked_2_hover.png");
		Core.addImageMapping(R.drawable.level_unlocked_3, "level_unlocked_3.png");
		Core.addImageMapping(R.drawable.level_unlocked_3_hover, "level_unlocked_3_hover.png");
	}

	// for game manager notifier
	@Override
	public void notify(GameManager gameManager, int msg)
	{
	}

	/**
	 * Like notify above, the save and load callbacks ignore their events.
	 */
	@Override
	public void gameSavedSuccess()
	{
	}

	@Override
	public void gameSavedFailed()
	{
	}

	@Override
	public void gameLoadingSuccess()
	{
	}

	@Override
	public void gameLoadingFailed()
	{
	}
}
