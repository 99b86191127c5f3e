/*
 * Plays one arcade level under the counting rules above. The constructor turns the level line into
 * numbers, resetHoles and resetBalls set up the table from them, and resetRoundState starts the
 * cue count. During a shot, onClick marks that a shot was made and onPotBall adds points and
 * counts pots in special holes. After the shot, onRoundOver settles it once: it puts stray balls
 * back, charges cues, applies the counted hole effects, reports each outcome to the listener and
 * decides whether the level is failed.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.resources.Texture;

import java.util.Arrays;

/**
 * One arcade level, read from one line of assets/data/level_stage_&lt;stage&gt;.txt. The line holds
 * integers separated by spaces or commas:
 * <pre>
 * e0 e1 e2 e3 e4 e5  t0 x0 y0  t1 x1 y1 ...
 * </pre>
 * e0..e5 are the hole effects in RuleImplBase.holePosition order (top middle, top left, top right,
 * bottom middle, bottom left, bottom right): 0 none, 1 closed, 4 minus ball, 5 add cue. Then
 * every ball gives its texture id (0 white, 1..15 ball1..ball15) and its centre x, y in table
 * units (the cloth is x -1225..1217, y -605..625), the cue ball first.
 * <p>
 * The player starts with INIT_CUE_COUNT cues, kept in RoundState.restTime. A shot that pots no
 * object ball costs one cue, a cue ball potted or left off the cloth two. A ball potted in a
 * minus-ball hole takes another ball off the table, one potted in an add-cue hole gives a cue.
 * Running out of cues with balls left fails the level; GameScene itself ends a cleared table with
 * winner 0.
 */
public class LevelRule extends RuleImplBase {
	public interface EventListener {
		/**
		 * cuesLeft is the new cue count, or negative to leave the display. rewardType: 0 a shot
		 * that potted nothing (-1 cue), 1 foul (-2 cues), 2 nice (one ball), 3 great (more balls),
		 * 4 a ball in a minus-ball hole (-1 ball), 5 a ball in an add-cue hole (+1 cue).
		 */
		void onRoundOver(int cuesLeft, int rewardType);

		/**
		 * Shows each hole's effect_type.
		 */
		void resetHoles(PoolHole[] holes);
	}

	/**
	 * Cues at the start, as half stars: three stars' worth, like TutorialRule.INIT_STAR_COUNT.
	 */
	public static final int INIT_CUE_COUNT = 3 << 1;

	private EventListener event_listener;
	/**
	 * The level line as numbers: six hole effects, then texture id, x, y per ball.
	 */
	private int[] data;
	/**
	 * Set by a shot, so the round-over pass GameScene runs after a continue costs nothing.
	 */
	private boolean shot = false;
	private int minus_balls, add_cues;

	public LevelRule(String levelLine) {
		// Any run of spaces and commas separates numbers; a non-integer token, or an empty line,
		// makes parseInt throw NumberFormatException.
		String[] s = levelLine.trim().split("[ ,]+");
		data = new int[s.length];
		for (int i = 0; i < s.length; ++i) {
			data[i] = Integer.parseInt(s[i]);
		}
	}

	public void setEventListener(EventListener l) {
		event_listener = l;
	}

	@Override
	public int getPlayerCount() {
		// Sizes playerScore to three entries; only the first one gets points here.
		return 3;
	}

	@Override
	public int getBallCount() {
		// Six hole numbers, then three per ball: a line of 36 numbers holds 10 balls, cue ball
		// included.
		return (data.length - 6) / 3;
	}

	@Override
	public Texture getBallTexture(int ballid) {
		// For example, ball 2's texture id is the thirteenth number, data[12].
		return super.getBallTexture(data[6 + ballid * 3]);
	}

	@Override
	public boolean showTargetSign(RoundState state) {
		return true;
	}

	@Override
	public void resetHoles(PoolHole[] holes) {
		super.resetHoles(holes);
		for (int i = 0; i < holes.length; ++i) {
			// Hole i takes data[i], so six holes use exactly the six effect numbers.
			holes[i].effect_type = data[i];
			// The table skips hidden holes, so a closed hole pots nothing.
			holes[i].setVisible(data[i] != 1);
		}
		if (event_listener != null) {
			event_listener.resetHoles(holes);
		}
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
		for (int i = 0; i < balls.length; ++i) {
			balls[i].reset();
			// Ball i's x and y follow its texture id, which sits at data[6 + i * 3].
			balls[i].x = data[7 + i * 3];
			balls[i].y = data[8 + i * 3];
			balls[i].isAvailable = true;
			balls[i].setVisible(true);
		}
	}

	@Override
	public RoundState createRoundState() {
		RoundState ret = new RoundState();
		ret.playerScore = new int[getPlayerCount()];
		return ret;
	}

	@Override
	public void resetRoundState(RoundState state) {
		state.state = STATE_WAITING;
		state.roundCount = 0;
		state.currentPlayer = 0;
		state.winner = -1;
		Arrays.fill(state.playerScore, 0);
		state.counttime = false;
		state.totalGameTime = 0;
		state.roundTime = 0;
		state.combo = 0;
		state.potInOneBreak = 0;
		state.matchCount = 0;
		state.restTime = INIT_CUE_COUNT;
		// Pending hole effects and the shot flag from a previous try are dropped.
		shot = false;
		minus_balls = add_cues = 0;
	}

	/**
	 * Continue after a failed level: the cues come back and the level goes on as it stands.
	 */
	@Override
	public void resetRoundStateData(RoundState state) {
		// Only the cues and the result are reset; the balls stay where they are and pending
		// effects are kept.
		state.restTime = INIT_CUE_COUNT;
		state.winner = -1;
	}

	@Override
	public void onClick(RoundState state, PoolBall[] balls) {
		state.state = STATE_RUNNING;
		shot = true;
	}

	@Override
	public boolean onPotBall(RoundState rs, int ballid, PoolBall[] balls, PoolHole hole) {
		// Potting the cue ball scores nothing and breaks the combo; its cost is charged in
		// onRoundOver.
		if (ballid == 0) {
			rs.combo = 0;
			return false;
		}
		// The combo resets only on a cue-ball pot or a shot that pots nothing. Two balls in one
		// shot score 1000 + 2000, and a third ball on the next shot scores 3000.
		++rs.combo;
		++rs.potInOneBreak;
		// Matches the +combo*1000 GameScene.onBallIntoHole shows at the pocket.
		rs.playerScore[0] += rs.combo * 1000;
		// Effects are only counted here and are applied after the balls stop.
		if (hole.effect_type == 4) {
			++minus_balls;
		} else if (hole.effect_type == 5) {
			++add_cues;
		}
		return false;
	}

	@Override
	public void onRoundOver(RoundState state, PoolBall[] balls, PoolHole[] holes) {
		int i;
		state.state = STATE_WAITING;
		if (!shot) {
			return;
		}
		shot = false;
		// A ball resting in the mouth of a hole (closed ones pot nothing) is put back on the
		// cloth, clear of the hole.
		for (i = 1; i < balls.length; ++i) {
			PoolBall b = balls[i];
			if (b.isAvailable && offCloth(b)) {
				putBall(state, balls, i, Math.max(-1050, Math.min(1040, b.x)),
						Math.max(-430, Math.min(450, b.y)), false);
			}
		}
		// A potted or stray cue ball costs two cues and goes back to (-705, 0), even if object
		// balls fell in the same shot; those pots still keep the combo.
		if (!balls[0].isAvailable || offCloth(balls[0])) {
			putBall(state, balls, 0, -705.0f, 0, false);
			state.restTime -= 2;
			report(state, 1);
		} else if (state.potInOneBreak == 0) {
			state.restTime -= 1;
			report(state, 0);
		} else {
			// A shot that pots costs nothing: one ball reports nice, more report great.
			report(state, state.potInOneBreak == 1 ? 2 : 3);
		}
		if (state.potInOneBreak == 0) {
			state.combo = 0;
		}
		state.potInOneBreak = 0;

		// Added cues are given after the charge, and report has already clamped: with 1 cue, a
		// foul leaves 0, then an add-cue pot makes it 1 and play goes on.
		for (; add_cues > 0; --add_cues) {
			++state.restTime;
			report(state, 5);
		}
		// Each ball potted in a minus-ball hole fades the last ball left on the table out.
		for (; minus_balls > 0; --minus_balls) {
			i = lastBall(balls);
			// With no object ball left, lastBall gives 0 and nothing is removed, but the effect is
			// still reported.
			if (i > 0) {
				balls[i].isAvailable = false;
				balls[i].scaleToZero();
			}
			report(state, 4);
		}

		// This is checked last, so cues gained and balls removed by this shot count; a table
		// cleared here is left for GameScene to end.
		if (state.restTime <= 0 && lastBall(balls) > 0) {
			state.winner = 1;
			state.state = STATE_END;
		}
	}

	private static boolean offCloth(PoolBall b) {
		// These bounds lie inside the cloth edges given above, so a ball sitting in a hole mouth
		// counts as off the cloth.
		return b.x < -1178 || b.x > 1170 || b.y < -558 || b.y > 578;
	}

	/**
	 * The highest index of an object ball still in play, 0 when none is.
	 */
	private static int lastBall(PoolBall[] balls) {
		int i = balls.length - 1;
		while (i > 0 && !balls[i].isAvailable) {
			--i;
		}
		return i;
	}

	private void report(RoundState state, int type) {
		// Keeps the cue count from going negative, so both the display and the failure test see 0.
		if (state.restTime < 0) {
			state.restTime = 0;
		}
		if (event_listener != null) {
			event_listener.onRoundOver(state.restTime, type);
		}
	}
}
