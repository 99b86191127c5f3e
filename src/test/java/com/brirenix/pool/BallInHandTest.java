/*
 * Tests placing the cue ball by hand in a two-player 9-ball game. Dragging moves the ball without
 * placing it, a spot in a pocket is flagged and refused, the break line limits x, and a tap on the
 * ball confirms the spot. The helpers share the device and scene fields that twoPlayers sets, so
 * it must run first.
 */
package com.brirenix.pool;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.rules.Vsai9Ball;
import com.brirenix.pool.ui.GameScene;
import com.privalor.basket.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: placing the cue ball by hand. */
@RunWith(RobolectricTestRunner.class)
public class BallInHandTest {
	Device<Main> d;
	GameScene g;

	/**
	 * Screen pixel of a ball, taken from the table's own centre and scale, so the helper follows
	 * any table layout.
	 */
	float px(PoolBall b) {
		return 400 + g.table.centerx + b.x * g.table.scalex;
	}

	float py(PoolBall b) {
		return 240 + g.table.centery + b.y * g.table.scaley;
	}

	/** Presses on the cue ball, moves the finger to (x, y) and holds it there while the ball follows. */
	void dragCueBall(float x, float y) {
		PoolBall cue = g.table.balls[0];
		d.touch(MotionEvent.ACTION_DOWN, px(cue), py(cue));
		d.frame();
		d.touch(MotionEvent.ACTION_MOVE, x, y);
		// 120 frames give the ball time to follow the finger before the release.
		d.frames(120);
		d.touch(MotionEvent.ACTION_UP, x, y);
		d.frames(2);
	}

	PoolTable twoPlayers(float x, float y) {
		d = Cue.load();
		d.tap(258, 320); // versus
		d.frames(3);
		d.tap(x, y);
		d.frames(3);
		g = (GameScene) d.current();
		return g.table;
	}

	@Test
	public void dragRefuseAndConfirm() {
		PoolTable t = twoPlayers(513, 355); // 9-ball: the breaker has the ball in hand
		assertTrue(g.rule instanceof Vsai9Ball);
		// State 3 holds while the ball is in hand, and changes to 1 once the ball is placed.
		assertEquals(3, t.roundstate.state);
		PoolBall cue = t.balls[0];

		dragCueBall(0, 0); // into the top left corner pocket
		assertTrue(cue.x < -1100 && cue.y < -500);
		assertEquals("dragging does not place", 3, t.roundstate.state);
		assertTrue(g.freeball_na.isVisible());
		Cue.tapBall(d, g, 0);
		assertEquals("a forbidden spot is refused", 3, t.roundstate.state);

		dragCueBall(250, 300);
		// A delta of 0 means the ball must sit exactly at -612.5.
		assertEquals("kept behind the break line", -612.5f, cue.x, 0);
		assertFalse(g.freeball_na.isVisible());
		// The position is saved to check that the confirming tap does not move the ball.
		float x = cue.x, y = cue.y;
		Cue.tapBall(d, g, 0);
		assertEquals("a tap on the ball confirms", 1, t.roundstate.state);
		assertEquals(x, cue.x, 0);
		assertEquals(y, cue.y, 0);
	}
}
