/*
 * Drives the arcade mode through simulated touches and frames. The helpers map table coordinates
 * to screen pixels and turn an aim direction and a strength into two drags. The tests then pass a
 * level and check its saved stars and the unlock, scroll the table pages with a second finger
 * down, spend a continue and reach the shop, and check the hole markers after a game in another
 * mode.
 */
package com.brirenix.pool;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.sprite.HoleEffectSprite;
import com.brirenix.pool.ui.GameScene;
import com.brirenix.pool.ui.LevelScene;
import com.brirenix.pool.ui.ScrollContainer;
import com.privalor.basket.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The arcade jobs, played by touch: pass a level, continue a failed one, the shop. */
@RunWith(RobolectricTestRunner.class)
public class ArcadeTest {
	/** Layer units per table unit: the table window is 669 x 369 for a 2810 x 1530 table. */
	static final float S = 369f / 1530;

	/** Screen pixel of a table point (the table's centre is at layer (-27, 1)). */
	static float px(float tx) {
		// Example: table x 1047 gives 373 + 1047 * 0.2412, about 625.5.
		return 400 - 27 + tx * S;
	}

	static float py(float ty) {
		// Example: table y -500 gives 241 - 120.6, about 120.4.
		return 240 + 1 + ty * S;
	}

	/** Aims from the cue ball at (cx, cy) toward (tx, ty) by a drag on the table, then shoots by dragging the strength bar. */
	static void aimAndShoot(Device<Main> d, float cx, float cy, float tx, float ty, float strength) {
		// The aim drag starts 40 pixels and ends 90 pixels from the cue ball's pixel along the
		// unit direction, so only the direction matters, not the target's distance. Example: from
		// (701, -300) to (1047, -500), dx is 346 and dy is -200, the length is about 399.6 and the
		// direction is (0.866, -0.5). Strength 1600 then pulls the bar 0.5 + 120 pixels.
		float dx = tx - cx, dy = ty - cy, l = (float) Math.sqrt(dx * dx + dy * dy);
		d.drag(px(cx) + dx / l * 40, py(cy) + dy / l * 40, px(cx) + dx / l * 90, py(cy) + dy / l * 90);
		// The bar's top is at layer y -139.5 and it is 300 high for the rule's 4000.
		d.drag(735, 110, 735, 110.5f + 300 * strength / 4000);
	}

	static void untilEndMenu(Device<Main> d, GameScene gs) {
		// At most 1000 frames are run. The assertion after the loop fails the test if the menu
		// never appears.
		for (int i = 0; i < 1000 && !gs.gameEndMenu.isVisible(); i++)
			d.frame();
		assertTrue(gs.gameEndMenu.isVisible());
	}

	@Test
	public void passingLevelOneSavesItsStarsAndUnlocksLevelFour() {
		Device<Main> d = Cue.load();
		d.tap(400, 304); // main menu: arcade
		d.tap(403, 263); // table 1
		d.tap(500, 170); // level 4 is still locked
		assertTrue(d.current() instanceof LevelScene);
		d.tap(200, 170); // level 1
		GameScene gs = (GameScene) d.current();
		PoolTable t = gs.table;
		// Level 1 holds the cue ball and one object ball.
		assertEquals(2, t.balls.length);
		// The one ball in front of the top right pocket, the cue ball in line behind it.
		t.balls[1].x = 1047;
		t.balls[1].y = -500;
		t.balls[0].x = 701;
		t.balls[0].y = -300;
		// The shot is aimed from the position just set, so the drag lands where the cue ball now
		// is.
		aimAndShoot(d, 701, -300, 1047, -500, 1600);
		untilEndMenu(d, gs);
		// Winner 0 marks the level as passed; the failed level in the continue test has a non-zero
		// winner.
		assertEquals(0, t.roundstate.winner);
		int saved = d.activity.getSharedPreferences("LEVEL_DATA", Context.MODE_PRIVATE).getInt("SCORE_0", -1);
		// The star count sits in the saved score's digits from 100000000 upward, so 3 stars read
		// back as 3.
		assertEquals(3, saved / 100000000);
		d.frames(120); // the stars fly in, then the end buttons show
		d.tap(368, 305); // back to the level screen
		assertTrue(d.current() instanceof LevelScene);
		d.tap(500, 170); // level 4
		// Level 4 reuses the same GameScene object, refilled with that level's three balls.
		assertSame(gs, d.current());
		assertEquals(3, gs.table.balls.length);
	}

	/** Two fingers down: the first at (x0, y0), the second at (x1, y1); the second goes down or up. */
	static void secondFinger(Device<Main> d, int action, float x0, float y0, float x1, float y1) {
		// Only the second pointer gets id 1; the first keeps the default id 0.
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		p[1].id = 1;
		c[0].x = x0;
		c[0].y = y0;
		c[1].x = x1;
		c[1].y = y1;
		long now = SystemClock.uptimeMillis();
		// Pointer index 1, shifted into the action, marks the second finger as the one going down
		// or up. The remaining arguments are meta state, button state, the two precisions set to
		// 1, device, edge flags, source and flags.
		MotionEvent e = MotionEvent.obtain(now, now, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
		d.activity.dispatchTouchEvent(e);
		e.recycle();
		// A frame lets the game handle the event before the next one is sent.
		d.frame();
	}

	@Test
	public void aSecondFingerLeavesTheTableDragToTheFirst() {
		Device<Main> d = Cue.load();
		d.tap(400, 304); // main menu: arcade
		d.touch(MotionEvent.ACTION_DOWN, 560, 120);
		d.frame();
		// The second finger goes down and up while the first is held, and the later moves of the
		// first pointer must still scroll.
		secondFinger(d, MotionEvent.ACTION_POINTER_DOWN, 560, 120, 400, 420);
		secondFinger(d, MotionEvent.ACTION_POINTER_UP, 560, 120, 400, 420);
		// Ten moves of 50 pixels take the first finger from x 560 to 60.
		for (int i = 1; i <= 10; i++) {
			d.touch(MotionEvent.ACTION_MOVE, 560 - 50 * i, 120);
			d.frame();
		}
		d.touch(MotionEvent.ACTION_UP, 60, 120);
		// Frames let the page scroll settle before the page index is read.
		d.frames(60);
		ScrollContainer tables = ReflectionHelpers.getField(d.current(), "table_selector");
		// Page 1 means the drag moved one page on from page 0.
		assertEquals(1, (int) ReflectionHelpers.<Integer>getField(tables, "page_index"));
	}

	@Test
	public void levelOutOfCuesSpendsAFreeContinueThenOpensTheShop() {
		Device<Main> d = Cue.load();
		// Starts the first table's level 1 directly, skipping the menus.
		d.activity.startGameInArcadeMode(0, 1);
		GameScene gs = (GameScene) d.current();
		PoolTable t = gs.table;
		int free = d.activity.free_count;
		assertTrue(free > 0);

		t.roundstate.restTime = 1; // the last cue: a shot along the table that pots nothing
		// The aim helper takes the cue ball to be at its starting spot (-705, 0).
		aimAndShoot(d, -705, 0, 0, 0, 300);
		untilEndMenu(d, gs);
		assertNotEquals(0, t.roundstate.winner);
		d.tap(368, 346); // continue
		assertFalse(gs.gameEndMenu.isVisible());
		assertEquals(1, t.roundstate.state);
		// A continue gives six cues again.
		assertEquals(6, t.roundstate.restTime);
		// The free continue is counted down both in memory and in the saved preference.
		assertEquals(free - 1, d.activity.free_count);
		assertEquals(free - 1, d.activity.getSharedPreferences("Preference", Context.MODE_PRIVATE).getInt("free_count", -1));

		// Setting only the field is enough here: the next continue finds none left and opens the
		// shop.
		d.activity.free_count = 0;
		t.roundstate.restTime = 1;
		// The first round's shot moved the cue ball, so it is put back where the aim helper
		// expects it.
		t.balls[0].x = -705;
		t.balls[0].y = 0;
		aimAndShoot(d, -705, 0, 0, 0, 300);
		untilEndMenu(d, gs);
		d.tap(368, 346); // continue, with none left: the shop
		assertFalse(gs.gameEndMenu.isVisible());
		d.tap(175, 220); // the first pack; the store answers unpaid
		assertEquals("Purchase not completed.", ShadowToast.getTextOfLatestToast());
		// The unpaid purchase leaves the count at 0.
		assertEquals(0, d.activity.free_count);
	}

	@Test
	public void aLevelShowsItsHoleMarkersAfterAGameInAnotherMode() {
		Device<Main> d = Cue.load();
		// Starts this level, then an 8-ball game, then the same level again. The markers must
		// follow the level, not whatever the other mode left behind.
		d.activity.startGameInArcadeMode(6, 2);
		d.activity.startGame(d.activity.rule8);
		d.activity.startGameInArcadeMode(6, 2);
		// Two frames let the scene set the markers' visibility.
		d.frames(2);
		// table 7 level 2: hole 0 is a minus-ball hole, hole 4 an add-cue hole, the others are plain
		HoleEffectSprite[] markers = ReflectionHelpers.getField(d.current(), "hole_effect");
		for (int i = 0; i < 6; i++)
			assertEquals("hole " + i, i == 0 || i == 4, markers[i].isVisible());
	}
}
