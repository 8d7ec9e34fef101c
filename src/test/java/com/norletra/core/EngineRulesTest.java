package com.norletra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norletra.core.scene.Modifier;
import com.norletra.core.scene.ModifierAlpha;
import com.norletra.core.scene.ModifierInterpolator.AnimationType;
import com.norletra.core.scene.ModifierPosition;
import com.norletra.core.scene.SceneNode;
import com.norletra.core.scene.Vector3d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules of the engine that the game's screens rest on: menus, modifiers and the state stack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class EngineRulesTest {
	private final List<String> log = new ArrayList<String>();

	/** A node of a fixed size. */
	static class Box extends SceneNode {
		final int w, h;

		Box(int w, int h) {
			this.w = w;
			this.h = h;
		}

		@Override
		public int getWidth() {
			return w;
		}

		@Override
		public int getHeight() {
			return h;
		}
	}

	/** A game state that logs its calls, and may run one action on its next update. */
	class Rec extends GameState {
		final String name;
		Runnable onNextUpdate;

		Rec(String name) {
			this.name = name;
		}

		private int add(String call) {
			log.add(name + "." + call);
			return 0;
		}

		@Override public int onInit() { return add("init"); }
		@Override public int onTerm() { return add("term"); }
		@Override public int onPause() { return add("pause"); }
		@Override public int onResume() { return add("resume"); }
		@Override public int onRender() { return add("render"); }
		@Override public boolean onTouchEvent(InputEvent e) { add("touch"); return true; }
		@Override public boolean onKeyDown(InputEvent e) { add("key"); return true; }

		@Override
		public int onUpdate() {
			add("update");
			Runnable action = onNextUpdate;
			onNextUpdate = null;
			if (action != null) {
				action.run();
			}
			return 0;
		}
	}

	@Before
	public void clean() {
		Core.stop();
		Core.hideDlg();
		Renderer.setSize(480, 800);
	}

	@After
	public void end() {
		Core.stop();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private MenuItem item(final String name, float x, float y, int w, int h) {
		MenuItem item = new MenuItem(new Box(w, h), new Box(w, h), new Box(w, h), new MenuHandler() {
			@Override public void onUp() { log.add(name + ".up"); }
			@Override public void onDown() { log.add(name + ".down"); }
			@Override public void onMove() { }
		});
		item.setCoordsXY(x, y);
		return item;
	}

	private static InputEvent ev(int action, float x, float y) {
		return new InputEvent(action, x, y, 0);
	}

	private List<String> takeLog() {
		List<String> copy = new ArrayList<String>(log);
		log.clear();
		return copy;
	}

	/** onUp fires only when the finger leaves over the item it pressed; a press outside or dropped by off() fires nothing. */
	@Test
	public void onlyAReleaseOverThePressedItemFires() {
		Menu menu = new Menu();
		menu.addItem(item("A", 0, 0, 100, 50));
		menu.addItem(item("B", 0, 100, 100, 50));

		assertTrue(menu.onTouchEvent(ev(InputEvent.ACTION_DOWN, 10, 10)));
		assertTrue(menu.onTouchEvent(ev(InputEvent.ACTION_UP, 90, 40)));
		assertEquals(Arrays.asList("A.down", "A.up"), takeLog());

		// Pressed, dragged off and released outside: no click.
		menu.onTouchEvent(ev(InputEvent.ACTION_DOWN, 10, 10));
		assertTrue(menu.onTouchEvent(ev(InputEvent.ACTION_MOVE, 300, 300)));
		assertTrue(menu.onTouchEvent(ev(InputEvent.ACTION_UP, 300, 300)));
		// Pressed on A, released on B: neither fires.
		menu.onTouchEvent(ev(InputEvent.ACTION_DOWN, 10, 10));
		menu.onTouchEvent(ev(InputEvent.ACTION_UP, 10, 110));
		assertEquals(Arrays.asList("A.down", "A.down"), takeLog());

		// A press outside every item takes nothing, nor does the release that follows it.
		assertFalse(menu.onTouchEvent(ev(InputEvent.ACTION_DOWN, 300, 300)));
		assertFalse(menu.onTouchEvent(ev(InputEvent.ACTION_UP, 10, 10)));
		// off() drops the press: the release over the item fires nothing.
		menu.onTouchEvent(ev(InputEvent.ACTION_DOWN, 10, 110));
		menu.off();
		assertFalse(menu.onTouchEvent(ev(InputEvent.ACTION_UP, 10, 110)));
		assertEquals(Arrays.asList("B.down"), takeLog());
	}

	/** The press goes to the topmost (last after sortByZ) enabled, visible item under the finger. */
	@Test
	public void thePressGoesToTheTopmostEnabledItem() {
		Menu menu = new Menu();
		MenuItem high = item("high", 0, 0, 100, 100);
		MenuItem low = item("low", 50, 50, 100, 100);
		high.setCoordsZ(5);
		low.setCoordsZ(1);
		menu.addItem(high);
		menu.addItem(low);
		menu.sortByZ();
		assertSame(high, menu.getLast());

		int[][] rounds = { { 1, 1, 1 }, { 0, 1, 1 }, { 0, 0, 1 }, { 1, 1, 0 } }; // high enabled, low enabled, high visible
		String[] expected = { "high.up", "low.up", null, "low.up" };
		for (int i = 0; i < rounds.length; i++) {
			if (rounds[i][0] == 1) high.enable(); else high.disable();
			if (rounds[i][1] == 1) low.enable(); else low.disable();
			high.setVisible(rounds[i][2] == 1);
			boolean taken = menu.onTouchEvent(ev(InputEvent.ACTION_DOWN, 75, 75));
			menu.onTouchEvent(ev(InputEvent.ACTION_UP, 75, 75));
			List<String> fired = new ArrayList<String>();
			for (String call : takeLog()) {
				if (call.endsWith(".up")) {
					fired.add(call);
				}
			}
			assertEquals("round " + i, expected[i] != null, taken);
			assertEquals("round " + i, expected[i] == null ? Arrays.asList() : Arrays.asList(expected[i]), fired);
		}
	}

	/** Position type 4 with shape 1 centres the items as one row, at once, and the items' nodes and touch areas follow. */
	@Test
	public void aCentredRowIsLaidOutAtOnce() {
		Menu menu = new Menu();
		MenuItem a = item("A", 0, 0, 100, 40);
		Box bNormal = new Box(60, 20);
		MenuItem b = new MenuItem(bNormal, new Box(60, 20), new Box(60, 20), new MenuHandler() {
			@Override public void onUp() { log.add("B.up"); }
			@Override public void onDown() { }
			@Override public void onMove() { }
		});
		menu.addItem(a);
		menu.addItem(b);
		menu.setPositionType(4);
		menu.setShapeType(1);
		menu.setHorizontalItemsOffset(10);
		menu.setOffset(0, 30);

		// Row width 100 + 10 + 60 = 170, height 40: x from (480 - 170) / 2, y from (800 - 40) / 2 + 30.
		assertEquals(155f, a.getCoordsX(), 0f);
		assertEquals(410f, a.getCoordsY(), 0f);
		assertEquals(265f, b.getCoordsX(), 0f);
		assertEquals(420f, b.getCoordsY(), 0f);
		assertEquals(40, menu.getMenuHeight());
		assertEquals(265f, bNormal.getCoordsX(), 0f);
		assertEquals(420f, bNormal.getCoordsY(), 0f);

		menu.onTouchEvent(ev(InputEvent.ACTION_DOWN, 270, 425));
		menu.onTouchEvent(ev(InputEvent.ACTION_UP, 270, 425));
		assertEquals(Arrays.asList("B.up"), takeLog());
	}

	/** A timed modifier leaves the node alone until its delay is over, then ends at its target: onFinish once, modifier removed. */
	@Test
	public void timedModifiersWaitTheirDelayAndEndOnceAtTheTarget() {
		final int[] finished = new int[2];
		SceneNode node = new SceneNode(new Vector3d(5, 5, 0));
		node.setAlpha(255);
		ModifierPosition move = new ModifierPosition(AnimationType.QUADRATICOUT, new Vector3d(480, -50, 0), new Vector3d(121.33f, 271.7f, 0), 100, 600);
		ModifierAlpha fade = new ModifierAlpha(AnimationType.QUADRATICOUT, 0, 200, 400, 100);
		move.addListener(() -> finished[0]++);
		fade.addListener(() -> finished[1]++);
		node.addModifier(move);
		node.addModifier(fade);

		idle(99);
		node.update();
		assertEquals(5f, node.getCoordsX(), 0f);
		assertEquals(5f, node.getCoordsY(), 0f);
		assertEquals(255, node.getAlpha());

		// Half the move's duration after its delay: QUADRATICOUT has covered three quarters of the way.
		// The fade's delay is just over: the node takes its starting alpha.
		idle(301);
		node.update();
		assertEquals(480 + (121.33f - 480) * 0.75f, node.getCoordsX(), 0.01f);
		assertEquals(0, node.getAlpha());

		// The clock jumps far past both ends in one step.
		idle(10000);
		node.update();
		node.update();
		idle(1000);
		node.update();
		assertEquals(1, finished[0]);
		assertEquals(1, finished[1]);
		assertFalse(node.hasModifiers());
		assertEquals(200, node.getAlpha());
		assertEquals(271.7f, node.getCoordsY(), 0f);
		assertEquals(121.33f, node.getCoordsX(), 0f);
	}

	/** SceneNode.update runs every modifier, one removing itself meanwhile, and then onUpdate, which sees their effect. */
	@Test
	public void nodeUpdateRunsItsModifiersThenOnUpdate() {
		final List<String> seen = new ArrayList<String>();
		final SceneNode node = new SceneNode() {
			@Override
			public int onUpdate() {
				seen.add("onUpdate alpha " + getAlpha());
				return 0;
			}
		};
		Modifier once = new Modifier() {
			@Override public int start() { return 0; }
			@Override public int stop() { return 0; }
			@Override public int update(SceneNode n) { seen.add("once"); n.removeModifier(this); return 0; }
		};
		Modifier always = new Modifier() {
			@Override public int start() { return 0; }
			@Override public int stop() { return 0; }
			@Override public int update(SceneNode n) { seen.add("always"); n.setAlpha(n.getAlpha() - 1); return 0; }
		};
		node.addModifier(once);
		node.addModifier(always);
		node.update();
		node.update();
		assertEquals(Arrays.asList("once", "always", "onUpdate alpha 254", "always", "onUpdate alpha 253"), seen);
		assertTrue(node.hasModifiers());
	}

	/** A pushed state pauses the one below and alone gets update and input; pop resumes it; the last state cannot be popped. */
	@Test
	public void theStackFeedsOnlyTheTopState() {
		Rec a = new Rec("A");
		Rec b = new Rec("B");
		InputEvent touch = ev(InputEvent.ACTION_DOWN, 1, 1);
		assertEquals(0, Core.changeState(a));
		assertEquals(0, Core.pushState(b));
		Core.update();
		Core.onTouchEvent(touch);
		Core.onKeyDown(touch);
		Core.render();
		assertEquals(Arrays.asList("A.init", "A.pause", "B.init", "B.update", "B.touch", "B.key", "A.render", "B.render"), takeLog());

		assertEquals(0, Core.popState());
		Core.update();
		assertNotEquals(0, Core.popState());
		Core.update();
		Core.changeState(new Rec("C"));
		assertEquals(Arrays.asList("B.term", "A.resume", "A.update", "A.update", "A.term", "C.init"), takeLog());
	}

	/** A state change asked from inside an update (here by a modifier's listener) ends the old state and the loop goes on with the new one. */
	@Test
	public void aStateChangeAskedDuringAnUpdateDoesNotBreakTheLoop() {
		final Rec a = new Rec("A");
		final Rec b = new Rec("B");
		final Rec c = new Rec("C");
		final SceneNode node = new SceneNode();
		ModifierAlpha fade = new ModifierAlpha(AnimationType.QUADRATICOUT, 255, 0, 0, 0);
		fade.addListener(() -> a.changeState(b));
		node.addModifier(fade);
		a.onNextUpdate = node::update;
		b.onNextUpdate = () -> b.pushState(c);

		Core.changeState(a);
		Core.update();
		Core.update();
		Core.update();
		Core.update();
		assertEquals(Arrays.asList("A.init", "A.update", "A.term", "B.init", "B.update", "B.pause", "C.init", "C.update", "C.update"), takeLog());
	}
}
