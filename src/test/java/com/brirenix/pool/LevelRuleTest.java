/*
 * Tests LevelRule apart from the arcade menus. start builds a level from a layout string and
 * records the rewards the rule reports. shoot fires the cue ball through PoolTable.click and waits
 * for the balls to stop, and pot lines balls up with a pocket so the shot pots them. The last test
 * checks each level file's format and starting positions.
 */
package com.brirenix.pool;

import static org.junit.Assert.*;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.ui.GameScene;
import com.privalor.basket.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** LevelRule's rules, shot by the table's own shoot method, and the level files. */
@RunWith(RobolectricTestRunner.class)
public class LevelRuleTest {
	Device<Main> d;
	LevelRule rule;
	PoolTable t;
	/**
	 * Reward types in the order the rule reports them, across all shots of a test.
	 */
	final List<Integer> rewards = new ArrayList<>();

	/** Starts a level of four balls with these hole effects; the rewards it reports are kept. */
	void start(String holeEffects) {
		d = Cue.load();
		// Six hole codes, then id, x, y triples, with ball 0, the cue ball, first.
		rule = new LevelRule(holeEffects + " 0 -705 0  1 -900 300  2 -900 420  3 -700 420  4 -500 420");
		rule.setEventListener(new LevelRule.EventListener() {
			public void onRoundOver(int cuesLeft, int rewardType) {
				rewards.add(rewardType);
			}

			public void resetHoles(PoolHole[] holes) {
			}
		});
		d.activity.startGame(rule);
		t = ((GameScene) d.current()).table;
	}

	void put(int ball, float x, float y) {
		t.balls[ball].x = x;
		t.balls[ball].y = y;
	}

	/** Shoots the cue ball from (x, y) along angle (degrees) and waits for the balls to stop. */
	void shoot(float x, float y, float angle, float strength) {
		put(0, x, y);
		t.click(strength, 0, 0, angle);
		// At most 1000 frames; the assertion after the loop fails if the balls are still moving.
		for (int i = 0; i < 1000 && t.roundstate.state == 2; i++)
			d.frame();
		assertNotEquals(2, t.roundstate.state);
	}

	/**
	 * Balls 'ball' and, if >= 0, 'next' in line to the hole at (hx, hy) from direction angle, the
	 * cue ball behind them: the first ball pushes the second one in and follows it.
	 */
	void pot(float hx, float hy, float angle, int ball, int next) {
		// (c, s) is the unit vector toward the hole, so positions are stepped back from the hole
		// along it.
		float c = (float) Math.cos(Math.toRadians(angle)), s = (float) Math.sin(Math.toRadians(angle));
		if (next >= 0)
			put(next, hx - c * 100, hy - s * 100);
		// With a second ball 100 before the hole, the first ball stands 500 back; alone, it stands
		// 200 back. The cue ball is 400 behind it either way. Example: pot(0, 650, 90, 1, -1) puts
		// ball 1 at about (0, 450) and the cue ball at about (0, 50).
		float back = next >= 0 ? 500 : 200;
		put(ball, hx - c * back, hy - s * back);
		shoot(hx - c * (back + 400), hy - s * (back + 400), angle, 1600);
	}

	@Test
	public void eachShotCostsOrKeepsCuesByWhatItPottedUntilTheyRunOut() {
		start("0 0 0 0 0 0");
		shoot(-705, 0, 180, 300); // nothing potted: -1 cue
		// Six cues less one for the miss.
		assertEquals(5, t.roundstate.restTime);
		pot(0, 650, 90, 1, -1); // one ball: nice
		pot(1220, -600, -30, 2, 3); // two balls: great
		assertFalse(t.balls[1].isAvailable || t.balls[2].isAvailable || t.balls[3].isAvailable);
		// Potting keeps the count at 5, so no cue was spent.
		assertEquals(5, t.roundstate.restTime);
		shoot(960, 480, 30, 800); // the cue ball potted: foul, -2 cues, and it is put back
		assertEquals(3, t.roundstate.restTime);
		assertTrue(t.balls[0].isAvailable);
		// One entry per shot: the miss, one ball, two balls, the cue-ball foul.
		assertEquals(Arrays.asList(0, 2, 3, 1), rewards);

		t.roundstate.restTime = 1;
		shoot(960, 480, 30, 800); // a foul on the last cue fails the level
		assertEquals(0, t.roundstate.restTime);
		// State 4 with a non-zero winner marks the failed level.
		assertEquals(4, t.roundstate.state);
		assertNotEquals(0, t.roundstate.winner);
		// Called directly, as a continue would, it restores the cues and clears the winner.
		rule.resetRoundStateData(t.roundstate); // a continue
		assertEquals(LevelRule.INIT_CUE_COUNT, t.roundstate.restTime);
		assertEquals(-1, t.roundstate.winner);
	}

	@Test
	public void holesCloseTakeABallOrGiveACue() {
		start("1 4 5 0 0 0"); // top middle closed, top left minus ball, top right add cue
		pot(0, -628, -90, 1, -1); // the closed hole pots nothing
		assertTrue(t.balls[1].isAvailable);
		assertEquals(5, t.roundstate.restTime);
		// Minus ball removes ball 4 as well as the potted ball 1.
		pot(-1220, -600, -150, 1, -1); // minus ball: the last ball leaves too
		assertFalse(t.balls[4].isAvailable);
		assertTrue(t.balls[2].isAvailable && t.balls[3].isAvailable);
		pot(1220, -600, -30, 2, -1); // add cue
		// Five plus one from the add-cue hole.
		assertEquals(6, t.roundstate.restTime);
		// An effect hole adds a second entry after the potted ball's 2: 4 for minus ball and 5 for
		// add cue, matching the hole codes.
		assertEquals(Arrays.asList(0, 2, 4, 2, 5), rewards);
	}

	@Test
	public void everyLevelLineIsAValidLayout() throws Exception {
		d = Cue.load();
		for (int table = 0; table < 7; table++) {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					d.activity.getAssets().open("data/level_stage_" + (table + 1) + ".txt")));
			int level = 0;
			for (String line; (line = in.readLine()) != null;) {
				String where = "table " + (table + 1) + " level " + ++level;
				// Fields are split on runs of spaces or commas.
				String[] n = line.trim().split("[ ,]+");
				// Six hole codes, then only whole triples.
				assertEquals(where, 0, (n.length - 6) % 3);
				for (int i = 0; i < 6; i++)
					assertTrue(where, "0145".contains(n[i]));
				assertEquals(where + ": cue ball first", "0", n[6]);
				// level is already 1-based here, counted up when the line was read.
				d.activity.startGameInArcadeMode(table, level);
				GameScene gs = (GameScene) d.current();
				PoolBall[] balls = gs.table.balls;
				for (int i = 0; i < balls.length; i++) {
					if (i > 0)
						assertTrue(where, Integer.parseInt(n[6 + i * 3]) > 0);
					// The rule itself must accept the spot where the level put each ball.
					assertTrue(where + " ball " + i, gs.rule.canPut(balls, i, balls[i].x, balls[i].y));
				}
			}
			// Thirty lines per table file.
			assertEquals(30, level);
		}
	}
}
