/*
 * Plays versus games against the computer and between two people, mostly by placing balls and
 * shooting. It checks turns, campstate, fouls, winners, the end titles and the win and loss counts
 * kept under HS keys. load marks the guide as seen, so the versus 8-ball button starts Vsai8Ball
 * rather than the tutorial. fromVersusMenu seeds Cue just before the mode tap so the player
 * breaks, while start skips the menu and makes both seats human. playToEnd steps frames until
 * STATE_END and reports any computer shot. assertEnded checks that a two-player game shows the
 * player titles and stores nothing.
 */
package com.brirenix.pool.ui;

import static org.junit.Assert.*;

import com.brirenix.pool.Cue;
import com.brirenix.pool.Main;
import com.brirenix.pool.engine.PoolAI;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.rules.VsaiRuleBase;
import com.privalor.basket.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The versus screen: against the computer, two players on one device, and the 8- and 9-ball rules. */
@RunWith(RobolectricTestRunner.class)
public class VersusModeTest {
	private Device<Main> d;

	@Before
	public void load() {
		d = Cue.load();
		d.activity.guideShowed = true;
	}

	private GameScene fromVersusMenu(int px, int py) {
		d.tap(258, 320); // versus
		d.frames(3);
		Cue.seed(4096); // the player breaks a game against the computer
		d.tap(px, py);
		return (GameScene) d.current();
	}

	private int count(String key) {
		return d.activity.getSharedPreferences("Highscore", 0).getInt(key, 0);
	}

	/** Runs until the game ends; tells whether the computer shot meanwhile. */
	private boolean playToEnd(GameScene g) {
		boolean aiShot = false;
		PoolRule.RoundState rs = g.table.roundstate;
		// The 20000-frame cap makes a game that never ends fail the later asserts instead of
		// hanging.
		for (int i = 0; i < 20000 && rs.state != PoolRule.STATE_END; i++) {
			d.frame();
			// A frame counts only if the ball is running while the computer holds the turn.
			aiShot |= rs.state == PoolRule.STATE_RUNNING && g.rule.getPlayerType(rs.currentPlayer) == PoolRule.PLAYER_TYPE_AI;
		}
		// One more frame lets the end screen show before titles are read.
		d.frame(); // the end screen
		return aiShot;
	}

	/** Starts a game of two players without the menu. */
	private GameScene start(PoolRule rule) {
		// Static, so it is set before startGame, and it stays at 2 for later starts in the same
		// test.
		VsaiRuleBase.not_ai_player_count = 2;
		d.activity.startGame(rule);
		return (GameScene) d.current();
	}

	/** The game is over, shown, and nothing is counted. */
	private void assertEnded(GameScene g, int winner) {
		assertEquals(PoolRule.STATE_END, g.table.roundstate.state);
		assertEquals(winner, g.table.roundstate.winner);
		d.frame();
		// Only the winner's player title shows, and the you-win and you-lose titles stay hidden.
		assertTrue(g.player_1_win_title.isVisible() == (winner == 0) && g.player_2_win_title.isVisible() == (winner == 1));
		assertFalse(g.you_win_title.isVisible() || g.you_lose_title.isVisible());
		// Empty preferences show a two-player result is not counted.
		assertTrue(d.activity.getSharedPreferences("Highscore", 0).getAll().isEmpty());
	}

	@Test
	public void eightBall() {
		GameScene g = fromVersusMenu(274, 215);
		Vsai8Ball.GameRoundState rs = (Vsai8Ball.GameRoundState) g.table.roundstate;
		assertEquals(PoolRule.PLAYER_TYPE_AI, g.rule.getPlayerType(1));
		assertEquals(0, rs.currentPlayer);
		PoolBall[] b = g.table.balls;
		// the break pots a ball: the table opens, the player plays on
		Cue.place(g, 0, 0, -150, 1, 0, -450, 3, -600, 300, 8, 600, 300, 10, -900, -300, 12, 900, -300);
		Cue.shoot(d, g, -90, 40);
		// The pot on the break opens the table and keeps the turn.
		assertEquals(1, rs.campstate);
		assertEquals(0, rs.currentPlayer);
		// a stripe is the first pot: the player has 9-15
		Cue.place(g, 0, 0, -150, 10, 0, -450, 3, -600, 300, 8, 600, 300, 12, 900, -300);
		Cue.shoot(d, g, -90, 40);
		assertEquals(0, rs.currentPlayer);
		// The first pot was 10, so the player owns the stripes: 12 is a target and 3 is not.
		assertTrue(g.rule.isAvailableTarget(rs, b, 12));
		assertFalse(g.rule.isAvailableTarget(rs, b, 3));

		// a scratch: the computer has ball in hand and, its balls gone, plays the 8
		Cue.place(g, 0, 0, -300, 8, 600, 300, 12, 900, -300);
		// Straight up at full power from (0, -300), the cue ball goes into the top middle pocket.
		Cue.shoot(d, g, -90, 90);
		assertEquals(PoolRule.STATE_FREEBALL, rs.state);
		assertEquals(1, rs.currentPlayer);
		d.frame();
		// The foul toast appears one frame after the turn passes.
		assertEquals("You fouled!", ShadowToast.getTextOfLatestToast());
		assertTrue(playToEnd(g));
		assertFalse(b[8].isAvailable);
		assertEquals(1, rs.winner);
		// Only the loss counter moves; the win counter HS6 stays at 0.
		assertEquals(1, count("HS12")); // a loss at 8-ball, easy
		assertEquals(0, count("HS6"));
		assertTrue(g.you_lose_title.isVisible() && !g.you_win_title.isVisible());
	}

	@Test
	public void nineBall() {
		GameScene g = fromVersusMenu(513, 215);
		PoolRule.RoundState rs = g.table.roundstate;
		// 9-ball opens with the breaker holding ball in hand.
		assertEquals(PoolRule.STATE_FREEBALL, rs.state);
		assertEquals(0, rs.currentPlayer);
		Cue.tapBall(d, g, 0);
		// the break pots the lowest ball: the player plays on
		Cue.place(g, 0, 0, -150, 1, 0, -450, 2, -600, 300, 9, 600, 300);
		Cue.shoot(d, g, -90, 40);
		assertEquals(PoolRule.STATE_WAITING, rs.state);
		assertEquals(0, rs.currentPlayer);
		// the 9 hit before the 2: the computer has ball in hand
		Cue.place(g, 0, 300, 0, 2, -600, 300, 9, 600, 0);
		// From (300, 0) at angle 0 the cue ball reaches the 9 at (600, 0) before the 2, the lowest
		// ball, which is a foul.
		Cue.shoot(d, g, 0, 60);
		assertEquals(PoolRule.STATE_FREEBALL, rs.state);
		assertEquals(1, rs.currentPlayer);

		// the 9 now the lowest ball: the computer places past the break line and pots it
		Cue.place(g, 9, 600, 0);
		// Re-seeding fixes the computer's placement and shot so the asserts below hold.
		Cue.seed(2);
		for (int i = 0; i < 200 && rs.state == PoolRule.STATE_FREEBALL; i++)
			d.frame();
		// An x past -612.5 shows the computer's ball in hand here was not kept behind that line.
		assertTrue(g.table.balls[0].x > -612.5f);
		assertTrue(playToEnd(g));
		assertFalse(g.table.balls[9].isAvailable);
		assertEquals(1, rs.winner);
		assertEquals(1, count("HS15"));
		assertTrue(g.you_lose_title.isVisible());
	}

	@Test
	public void eightBallTurnsPassEarlyEightLoses() {
		GameScene g = fromVersusMenu(274, 355);
		Vsai8Ball.GameRoundState rs = (Vsai8Ball.GameRoundState) g.table.roundstate;
		// The two-player button makes seat 1 human.
		assertEquals(PoolRule.PLAYER_TYPE_PLAYER, g.rule.getPlayerType(1));
		// a soft break is a foul: player 2 has ball in hand
		Cue.place(g, 0, -705, 0, 1, -400, 0, 8, 600, 300);
		// A soft tap into ball 1 from -705 counts as a foul on the break.
		Cue.shoot(d, g, 0, 60);
		assertEquals(PoolRule.STATE_FREEBALL, rs.state);
		assertEquals(1, rs.currentPlayer);
		Cue.tapBall(d, g, 0);
		// player 2 drives ball 1 into a cushion, pots nothing
		Cue.place(g, 0, 600, 0, 1, 600, -400, 8, -600, 300);
		Cue.shoot(d, g, -90, 90);
		assertEquals(PoolRule.STATE_WAITING, rs.state);
		assertEquals(0, rs.currentPlayer);
		// player 1 pots a solid and plays on with 1-7, then pots the 8 with the 3 still up
		Cue.place(g, 0, 0, -150, 1, 0, -450, 3, -600, 300, 8, 600, 300);
		Cue.shoot(d, g, -90, 40);
		assertEquals(0, rs.currentPlayer);
		// campstate 2 means player 1 has 1-7, as computerAimsAtItsOwnBall also sets.
		assertEquals(2, rs.campstate);
		Cue.place(g, 0, 0, -150, 8, 0, -450, 3, -600, 300);
		Cue.shoot(d, g, -90, 40);
		// Potting the 8 with the 3 still up gives the game to player 2, index 1.
		assertEnded(g, 1);
	}

	@Test
	public void nineBallBallInHandAnywhereFouledNineLoses() {
		GameScene g = fromVersusMenu(513, 355);
		PoolRule.RoundState rs = g.table.roundstate;
		PoolBall[] b = g.table.balls;
		assertEquals(PoolRule.STATE_FREEBALL, rs.state);
		Cue.tapBall(d, g, 0);
		// a soft break, with the 9 off the table, is a foul: the 9 is put back, player 2 has ball in hand anywhere
		Cue.place(g, 0, -705, 0, 1, -400, 0, 9, 1300, 300);
		Cue.shoot(d, g, 0, 60);
		assertTrue(b[9].isAvailable);
		assertEquals(590.1303f, b[9].x, 0.01f);
		assertEquals(PoolRule.STATE_FREEBALL, rs.state);
		assertEquals(1, rs.currentPlayer);
		b[0].x = 1000;
		// checkFreeballArea leaves x = 1000 as it is, so this ball in hand may go anywhere; x is
		// put back to -705 before the tap places it.
		g.rule.checkFreeballArea(rs, b[0]);
		assertEquals(1000, b[0].x, 0);
		b[0].x = -705;
		Cue.tapBall(d, g, 0);
		// player 2 pots the 9, the lowest ball, and the cue ball follows it
		Cue.place(g, 0, 0, -150, 9, 0, -450);
		// Top spin carries the cue ball after the 9 into the pocket, yet the test expects player
		// 2's pot to make player 1 the winner.
		g.aimPy = -1; // top spin
		Cue.shoot(d, g, -90, 90);
		assertEnded(g, 0);
	}

	@Test
	public void hiddenComputerAgainstComputer() {
		// A drag across the title opens computer-against-computer in the versus-computer menu
		// state.
		d.drag(171, 93, 559, 97); // from the left of the title to its right
		d.frames(3);
		assertEquals(MenuScene.STATE_VSAI_MODE, d.activity.menu_scene.state);
		Cue.seed(3);
		d.tap(513, 215); // 9-ball
		GameScene g = (GameScene) d.current();
		assertEquals(PoolRule.PLAYER_TYPE_AI, g.rule.getPlayerType(0));
		// With only the 9 left on the table, the computer in seat 0 plays the game out.
		Cue.place(g, 9, 300, 200);
		assertTrue(playToEnd(g));
		assertTrue(g.gameEndMenu.isVisible());
		// Exactly one of the two 9-ball counters rises, whichever seat won.
		assertEquals(1, count("HS9") + count("HS15"));
	}

	@Test
	public void eightBallBreak() {
		Vsai8Ball rule = new Vsai8Ball();
		GameScene g = start(rule);
		Vsai8Ball.GameRoundState rs = (Vsai8Ball.GameRoundState) g.table.roundstate;
		PoolBall[] b = g.table.balls;
		// a soft break: ball in hand behind the line, and placing it opens the table
		Cue.place(g, 0, -705, 0, 1, -400, 0, 8, 600, 300, 15, -600, 300);
		Cue.shoot(d, g, 0, 60);
		assertEquals(1, rs.currentPlayer);
		b[0].x = 0;
		rule.checkFreeballArea(rs, b[0]);
		// After a fouled break, a cue ball placed at x = 0 is pulled back to -612.5.
		assertEquals(-612.5f, b[0].x, 0);
		Cue.tapBall(d, g, 0);
		assertEquals(PoolRule.STATE_WAITING, rs.state);
		assertEquals(1, rs.campstate);
		// on the open table the 8 waits for every other ball, the 15 too
		assertFalse(rule.isAvailableTarget(rs, b, 8));
		Cue.place(g, 8, 600, 300);
		assertTrue(rule.isAvailableTarget(rs, b, 8));

		// the 8 potted on the break: a new rack, the same player breaks again
		start(rule);
		rs = (Vsai8Ball.GameRoundState) g.table.roundstate;
		// Potting the 8 on the break re-racks every ball with the same breaker and campstate 0.
		Cue.place(g, 0, 0, -150, 8, 0, -450, 1, -600, 300);
		Cue.shoot(d, g, -90, 40);
		assertEquals(PoolRule.STATE_WAITING, rs.state);
		assertEquals(0, rs.currentPlayer);
		assertEquals(0, rs.campstate);
		for (PoolBall ball : g.table.balls)
			assertTrue(ball.isAvailable);
	}

	@Test
	public void computerAimsAtItsOwnBall() {
		Vsai8Ball rule = new Vsai8Ball();
		rule.difficulty = 1;
		GameScene g = start(rule); // nobody shoots by himself here
		Vsai8Ball.GameRoundState rs = (Vsai8Ball.GameRoundState) g.table.roundstate;
		rs.campstate = 2; // player 1 has 1-7
		PoolAI ai = rule.getAI();
		// a straight pot into the top middle pocket
		Cue.place(g, 0, 0, 0, 3, 0, -300, 12, -600, 300);
		// think reads the round state and table layout and leaves its chosen angle and strength on
		// the AI.
		ai.think(rs, g.table.balls, g.table.blockers, g.table.holes);
		assertEquals(-90, ai.getAngle(), 0.01f);
		assertTrue(ai.getStrength() > rule.getMinStrength() && ai.getStrength() <= rule.getMaxStrength());
		// a stripe in the way of every pot: the aim passes it and meets ball 3 first
		Cue.place(g, 0, 0, 400, 3, 0, -300, 12, 60, -150);
		ai.think(rs, g.table.balls, g.table.blockers, g.table.holes);
		g.table.calcAimTarget(ai.getAngle());
		assertEquals(3, g.table.getLastAimBallIndex());
	}
}
