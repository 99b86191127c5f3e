/*
 * Checks 8-ball rule edge cases against the computer by starting a Vsai8Ball game straight through
 * the activity, then setting the round state and ball positions by hand. start8BallVsAi must run
 * first, because it fills the shared d, scene, table and rs fields that the helpers and tests
 * read. foulTheBreak makes a weak break and steps frames until the shot's state ends. This leaves
 * the other side with ball in hand and the table not yet opened.
 */
package com.brirenix.pool;

import static org.junit.Assert.*;

import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.rules.VsaiRuleBase;
import com.brirenix.pool.ui.GameScene;
import com.privalor.basket.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 8-ball rules against the AI, in a game started as the vs-AI 8-ball button starts it. */
@RunWith(RobolectricTestRunner.class)
public class RuleSlipsTest {
	private static final int OPEN = 1; // Vsai8Ball's open table
	private Device<Main> d;
	private GameScene scene;
	private PoolTable table;
	private Vsai8Ball.GameRoundState rs;

	private void start8BallVsAi() {
		d = Cue.load();
		Vsai8Ball rule = new Vsai8Ball();
		// The field is static, so it is set before startGame; one human makes seat 1 the computer.
		VsaiRuleBase.not_ai_player_count = 1;
		d.activity.startGame(rule);
		scene = (GameScene) d.current();
		table = scene.table;
		rs = (Vsai8Ball.GameRoundState) table.roundstate;
	}

	/** The breaker (0 player, 1 AI) nudges the cue ball: nothing potted, under 3 cushions, a foul. */
	private void foulTheBreak(int breaker) {
		// The breaker is forced first so either side can be made to foul.
		rs.currentPlayer = breaker;
		table.click(100, 0, 0, 180);
		// At most 600 frames run, stopping once the state leaves 2, so a shot that never settles
		// fails the next assert instead of looping.
		for (int i = 0; i < 600 && rs.state == 2; i++)
			d.frame();
		// State 3 with the turn passed and campstate 0 is the fouled-break outcome both tests
		// build on.
		assertEquals(3, rs.state);
		assertEquals(1 - breaker, rs.currentPlayer);
		assertEquals(0, rs.campstate);
	}

	@Test
	public void placingTheCueBallAfterAFouledBreakOpensTheTable() {
		start8BallVsAi();
		foulTheBreak(1);
		// Tapping the cue ball to place it is enough to open the table.
		Cue.tapBall(d, scene, 0);
		assertEquals(1, rs.state);
		assertEquals(OPEN, rs.campstate);
	}

	@Test
	public void theAiPlacingTheCueBallAfterAFouledBreakOpensTheTable() {
		start8BallVsAi();
		foulTheBreak(0);
		// ball 1 is open to the top right pocket, but the cue ball may not go past the break line
		Cue.place(scene, 0, -705, 0, 1, 900, -400, 8, 600, 300);
		// The computer places the ball by itself as frames run, and its x must stay at or below
		// -612.5.
		for (int i = 0; i < 600 && rs.state == 3; i++)
			d.frame();
		assertTrue(table.balls[0].x <= -612.5f);
		assertEquals(1, rs.state);
		assertEquals(OPEN, rs.campstate);
	}

	@Test
	public void the8IsNoTargetOnAnOpenTableWhileThe15IsUp() {
		start8BallVsAi();
		rs.campstate = OPEN;
		// Balls 1 to 14 are cleared except the 8, and the 15 keeps its rack state, so the 15 alone
		// decides the 8's status.
		for (int i = 1; i < 15; i++)
			table.balls[i].isAvailable = i == 8;
		assertFalse(scene.rule.isAvailableTarget(rs, table.balls, 8));
		table.balls[15].isAvailable = false;
		assertTrue(scene.rule.isAvailableTarget(rs, table.balls, 8));
	}

	@Test
	public void canPutRefusesASpotOnABallOrOverAPocket() {
		start8BallVsAi();
		// Two ball centres cannot be closer than two radii, so a spot 1 short of that must be
		// refused and 1 beyond it accepted.
		float r2 = 2 * RuleImplBase.BALL_RADIUS;
		table.balls[5].x = table.balls[5].y = 0; // alone in mid-table
		assertFalse(scene.rule.canPut(table.balls, 0, 0, r2 - 1));
		assertTrue(scene.rule.canPut(table.balls, 0, 0, r2 + 1));
		// The top middle pocket is at (0, -628), radius 80; the ball's edge still lies on the table.
		assertFalse(scene.rule.canPut(table.balls, 0, 0, -555));
		assertTrue(scene.rule.canPut(table.balls, 0, 0, -400));
	}
}
