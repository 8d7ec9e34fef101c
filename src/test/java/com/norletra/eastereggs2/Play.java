/*
 * Runs a scripted session against the game for exploring it by hand. It reads the file named by
 * the play.script property and starts one GameDriver. Each line's first word is mapped to one
 * driver call, and each action is echoed along with what the dialog and intent actions report.
 * Lines are trimmed and split on runs of whitespace. Native graphics mode lets the shot action
 * render real pixels.
 */
package com.norletra.eastereggs2;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Runs the game as a player would, from a script (-Dplay.script=FILE), one action a line:
 * wait MS, tap X Y, drag X1 Y1 X2 Y2, key BACK|MENU, dialog, choose N, button positive|negative,
 * shot FILE.png, intent, restart, external FILE. Lines starting with # are comments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

	@Test
	public void play() throws Exception {
		// The game's log goes to standard out, between the echoed actions.
		ShadowLog.stream = System.out;
		String script = System.getProperty("play.script");
		if (script == null) {
			throw new IllegalArgumentException("give the script with -Dplay.script=FILE");
		}
		List<String> lines = Files.readAllLines(new File(script).toPath());
		GameDriver game = new GameDriver().start();
		// n counts from 1 so an error names the same line number an editor shows.
		for (int n = 1; n <= lines.size(); n++) {
			String line = lines.get(n - 1).trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] a = line.split("\\s+");
			// A missing argument throws ArrayIndexOutOfBoundsException and a bad number throws
			// NumberFormatException; either ends the run.
			switch (a[0]) {
				case "wait":
					game.waitMs(Long.parseLong(a[1]));
					break;
				case "tap":
					game.tap(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
					break;
				case "drag":
					game.drag(Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]), Float.parseFloat(a[4]));
					break;
				case "key":
					// Any key name other than MENU, typos included, becomes BACK.
					game.key(a[1].equals("MENU") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK);
					break;
				case "dialog":
					System.out.print(game.describeDialog());
					break;
				case "choose":
					game.choose(Integer.parseInt(a[1]));
					break;
				case "button":
					// Likewise, anything but positive presses the negative button.
					game.button(a[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
					break;
				case "shot":
					try (FileOutputStream out = new FileOutputStream(a[1])) {
						// PNG is lossless, so the quality value 100 has no effect.
						game.shot().compress(Bitmap.CompressFormat.PNG, 100, out);
					}
					break;
				case "intent":
					Intent intent = game.lastIntent();
					System.out.println(intent == null ? "no intent" : intent.getAction() + " " + intent.getDataString());
					break;
				case "restart":
					game.restart();
					break;
				case "external":
					game.external(new File(a[1]));
					break;
				default:
					throw new IllegalArgumentException("line " + n + ": unknown action: " + line);
			}
		}
	}
}
