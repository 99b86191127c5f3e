/*
 * Plays timed 8- and 9-ball games and practice games by placing balls with Cue.place and shooting
 * with Cue.shoot. It then checks the score, the time added per pot, the rack-clear medal, the end
 * screen and the stored best scores. Each test gets a fresh activity from the @Before load.
 * fromMenu enters through the single-player screen, while timed8 starts rule8 directly, clearing
 * the static practice flag and setting the difficulty. In these asserts a score at difficulty n is
 * its base value shifted left by n.
 */
package com.brirenix.pool.ui;

import static org.junit.Assert.*;

import android.app.AlertDialog;

import com.brirenix.pool.Cue;
import com.brirenix.pool.Main;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.rules.RuleImplBase;
import com.privalor.basket.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Timed and practice games. */
@RunWith(RobolectricTestRunner.class)
public class TimedModeTest {
	private Device<Main> d;

	@Before
	public void load() {
		d = Cue.load();
	}

	private GameScene fromMenu(int px, int py) {
		d.tap(74, 297); // single player
		d.frames(3);
		d.tap(px, py);
		return (GameScene) d.current();
	}

	private GameScene timed8(int difficulty) {
		// The flag is static and shared by all rules, so it is cleared before the timed game
		// starts.
		RuleImplBase.isPractice = false;
		d.activity.rule8.difficulty = difficulty;
		d.activity.startGame(d.activity.rule8);
		return (GameScene) d.current();
	}

	private int best(String key) {
		return d.activity.getSharedPreferences("Highscore", 0).getInt(key, 0);
	}

	@Test
	public void timedEightBall() {
		GameScene g = fromMenu(274, 350);
		PoolRule.RoundState rs = g.table.roundstate;
		// Cue.place takes index, x, y triples: the cue ball sits straight below ball 1, so a shot
		// at -90 pots it, and the test then finds the rack cleared.
		Cue.place(g, 0, 0, -150, 1, 0, -450);
		int time = rs.restTime;
		Cue.shoot(d, g, -90, 40);
		assertEquals(100, rs.playerScore[0]);
		// 480 s over 15 balls is 32 s per pot, so restTime ends near time + 32000, less what the
		// shot itself used.
		assertTrue(rs.restTime > time + 28000 && rs.restTime < time + 32000); // 480 s / 15 balls

		// the rack is cleared: a gold medal worth 2000, then a new rack
		assertSame(g.honorsTexture[0], g.honor.getTexture());
		assertTrue(g.honor.isVisible());
		d.wait(3200);
		assertEquals(1, rs.matchCount);
		for (PoolBall b : g.table.balls)
			assertTrue(b.isAvailable);
		// The 100 for the pot plus the 2000 gold medal gives 2100.
		assertEquals(2100, rs.playerScore[0]);

		// 500 of rest time runs out within the 600 waited, which ends the game and writes 2100 as
		// the best under HS0.
		rs.restTime = 500;
		d.wait(600);
		assertEquals(PoolRule.STATE_END, rs.state);
		assertTrue(g.time_up_title.isVisible() && g.newbest.isVisible());
		assertEquals(2100, best("HS0"));
		d.tap(368, 292); // back to the menu
		d.frames(3);
		d.tap(686, 318); // high scores
		d.frames(3);
		MenuScene menu = d.activity.menu_scene;
		assertEquals(MenuScene.STATE_HIGHSCORE, menu.state);
		assertTrue(menu.scores[0].getWidth() > 2 * menu.scores[1].getWidth()); // "2100" beside "0"
	}

	@Test
	public void timedNineBallHardCombo() {
		// Set on the menu before the tap so the 9-ball rule starts at difficulty 2.
		d.activity.menu_scene.difficulty = 2;
		GameScene g = fromMenu(513, 350);
		assertSame(d.activity.rule9, g.rule);
		PoolRule.RoundState rs = g.table.roundstate;
		Cue.place(g, 0, 0, -150, 1, 0, -450, 9, 1000, 400);
		int time = rs.restTime;
		Cue.shoot(d, g, -90, 40);
		assertEquals(100 << 2, rs.playerScore[0]);
		// 180 s over 9 balls is 20 s per pot.
		assertTrue(rs.restTime > time + 17000 && rs.restTime < time + 20000); // 180 s / 9 balls
		Cue.place(g, 0, 0, -150, 2, 0, -450, 9, 1000, 400);
		Cue.shoot(d, g, -90, 40);
		// The second pot in a row is 130 before the shift, so the total is 400 + 520 = 920.
		assertEquals((100 << 2) + (130 << 2), rs.playerScore[0]);
		// a shot that pots nothing ends the combo
		Cue.place(g, 0, 0, 0, 9, 1000, 400);
		// A shot at angle 0 away from ball 9 pots nothing.
		Cue.shoot(d, g, 0, 60);
		assertEquals(0, rs.combo);
	}

	@Test
	public void practice() {
		GameScene g = fromMenu(274, 210);
		PoolRule.RoundState rs = g.table.roundstate;
		int time = rs.restTime;
		d.wait(1000);
		// In practice the clock does not run during the wait.
		assertEquals(time, rs.restTime);
		// the cue ball into the top middle pocket: ball in hand
		Cue.place(g, 0, 0, -300, 15, 1000, 400);
		Cue.shoot(d, g, -90, 90);
		assertEquals(PoolRule.STATE_FREEBALL, rs.state);
		// Tapping the cue ball in STATE_FREEBALL places it, after which placing and shooting work
		// as in timed games.
		Cue.tapBall(d, g, 0);
		Cue.place(g, 0, 0, -150, 1, 0, -450, 15, 1000, 400);
		Cue.shoot(d, g, -90, 40);
		assertEquals(100, rs.playerScore[0]);

		d.back(); // pause
		d.tap(368, 286); // back to the menu, yes
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		d.frames(2);
		assertSame(d.activity.menu_scene, d.current());
		// Leaving practice writes nothing to the high-score file.
		assertTrue(d.activity.getSharedPreferences("Highscore", 0).getAll().isEmpty());
	}

	@Test
	public void sideSpinKicksTheCueBallOffACushionByItsAmount() {
		GameScene g = fromMenu(274, 210); // practice
		PoolBall cue = g.table.balls[0];
		float[] kick = new float[3];
		for (int i = 0; i < 3; i++) {
			// straight at the left cushion, with more right spin each time: the sideways speed it comes back with
			Cue.place(g, 0, -1000, 0, 15, 1000, 400);
			// aimPx rises by 0.3 each pass, which the comment above calls more right spin.
			g.aimPx = 0.3f * i;
			g.aimAngle = 180;
			d.drag(735, 105, 735, 305);
			// Frames step until vx turns positive, when the ball has come back off the cushion, so
			// vy then holds the sideways speed.
			for (int f = 0; f < 100 && cue.vx <= 0; f++)
				d.frame();
			kick[i] = cue.vy;
			// The shot is allowed to finish so that each pass starts from a settled table.
			for (int f = 0; f < 3000 && g.table.roundstate.state == PoolRule.STATE_RUNNING; f++)
				d.frame();
		}
		assertEquals(0, kick[0], 1);
		assertTrue(kick[1] < -10);
		assertTrue(kick[2] < kick[1] - 10);
	}

	@Test
	public void lostCueBallAndTimeRunningOutMidShot() {
		GameScene g = timed8(0);
		PoolRule.RoundState rs = g.table.roundstate;
		// the cue ball is potted: respotted beside the ball on its spot, no ball in hand
		Cue.place(g, 0, 0, -300, 1, -705, 0);
		Cue.shoot(d, g, -90, 90);
		assertEquals(PoolRule.STATE_WAITING, rs.state);
		PoolBall cue = g.table.balls[0];
		assertTrue(cue.isAvailable);
		// The cue ball lies 95.3 from x = -705 on y = 0; only the distance is checked, not the
		// side.
		assertEquals(95.3f, Math.abs(cue.x + 705), 0.01f);
		assertEquals(0, cue.y, 0.01f);

		// the time runs out while the cue ball rolls: the game ends when it stops
		Cue.place(g, 0, 0, 0, 1, -705, 0);
		rs.restTime = 300;
		g.aimAngle = 0;
		// A short drag makes a weak shot, and waiting 400 uses up the 300 left while the cue ball
		// still rolls.
		d.drag(735, 105, 735, 165);
		d.wait(400);
		assertEquals(0, rs.restTime);
		assertEquals(PoolRule.STATE_RUNNING, rs.state);
		Cue.shoot(d, g, 0, 0);
		// The game ends once the balls stop, not when the time reached 0.
		assertEquals(PoolRule.STATE_END, rs.state);
	}

	@Test
	public void slowRackHarderLevelLaterRack() {
		GameScene g = timed8(1);
		PoolRule.RoundState rs = g.table.roundstate;
		rs.matchCount = 1;
		rs.roundTime = 200000; // over three minutes on this rack
		Cue.place(g, 0, 0, -150, 1, 0, -450);
		int time = rs.restTime;
		Cue.shoot(d, g, -90, 40);
		// 180 s over 15 balls is 12 s per pot, far below the 32 s given on a quick first rack.
		assertTrue(rs.restTime > time + 9000 && rs.restTime < time + 12000); // 180 s / 15
		assertSame(g.honorsTexture[1], g.honor.getTexture());
		d.wait(3200);
		// The 100 for the pot is shifted once and the 1000 for the medal twice, giving 200 + 4000
		// = 4200.
		assertEquals((100 << 1) + (1000 << 1 << 1), rs.playerScore[0]);
		// past the last column of the time table a pot adds no time
		rs.matchCount = 6;
		Cue.place(g, 0, 0, -150, 1, 0, -450, 15, 1000, 400);
		time = rs.restTime;
		Cue.shoot(d, g, -90, 40);
		// With nothing added, the time the shot used shows up as a drop.
		assertTrue(rs.restTime < time);
	}
}
