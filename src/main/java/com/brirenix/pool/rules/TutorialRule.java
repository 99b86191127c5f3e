/*
 * Tutorial rules with one cue ball and one object ball. resetBalls places the pair at fixed spots,
 * onPotBall scores object-ball pots with a growing combo, and onRoundOver ends the tutorial once
 * no object ball is left. Time is never counted, and restTime instead holds INIT_STAR_COUNT,
 * restored by each newMatch. An optional listener set through setEventListener is told when the
 * cue ball had to be respotted.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.resources.Texture;

import java.util.Arrays;

public class TutorialRule extends RuleImplBase {
	private LevelRule.EventListener event_listener;
	public static final int INIT_STAR_COUNT = 3 << 1;

	/**
	 * Maps a ball index to the base texture index: ball 0 uses texture 0 and ball 1 uses texture
	 * 8.
	 */
	private int[] texture_id = new int[] { 0, 8 };
	/**
	 * Flat x,y pairs: ball 0 goes at (-705, 0) and ball 1 at (1149, -532).
	 */
	private float[] ballsPos = new float[] { -705.0f, 0.0f, 1149.0f, -532.0f };

	public void setEventListener(LevelRule.EventListener l) {
		event_listener = l;
	}

	@Override
	public int getPlayerCount() {
		return 4;
	}

	@Override
	public Texture getBallTexture(int ballid) {
		return super.getBallTexture(texture_id[ballid]);
	}

	@Override
	public int getBallCount() {
		return 2;
	}

	@Override
	public float getDefaultAimAngle() {
		return 0;
	}

	@Override
	public int getPlayerType(int playerid) {
		return PLAYER_TYPE_PLAYER;
	}

	@Override
	public boolean showTargetSign(RoundState state) {
		return true;
	}

	@Override
	public boolean isAvailableTarget(RoundState state, PoolBall[] balls, int id) {
		return id != 0;
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
		int i;
		// Every ball is first reset and hidden, so any ball without a listed position stays off
		// the table.
		for (i = 0; i < balls.length; ++i) {
			balls[i].reset();
			balls[i].isAvailable = false;
			balls[i].setVisible(false);
		}

		for (i = 0; i < balls.length && i < ballsPos.length; ++i) {
			// Ball i reads its coordinates from indices 2i and 2i+1.
			balls[i].x = ballsPos[i << 1];
			balls[i].y = ballsPos[(i << 1) + 1];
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
		// restTime is set to INIT_STAR_COUNT, which is 3 << 1 = 6.
		state.restTime = INIT_STAR_COUNT;
	}

	@Override
	public void onClick(RoundState state, PoolBall[] balls) {
		state.state = STATE_RUNNING;
	}

	@Override
	public void onRoundOver(RoundState state, PoolBall[] balls, PoolHole[] holes) {
		int available_ball_count = 0;
		for (int i = 0; i < balls.length; ++i) {
			if (balls[i].x < -1225.0F || balls[i].x > 1217.0F
					|| balls[i].y < -605.0F
					|| balls[i].y > 625.0F) {
				balls[i].isAvailable = false;
				balls[i].setVisible(false);
			}
			// Counts only object balls still on the table. When none remain, STATE_END ends
			// the tutorial.
			if (i > 0 && balls[i].isAvailable) {
				++available_ball_count;
			}
		}
		state.state = STATE_WAITING;
		if (available_ball_count == 0) {
			state.state = STATE_END;
		}
		if (!balls[0].isAvailable) {
			// The listener is sent -2 and 0 only after the cue ball is back at (-705, 0).
			putBall(state, balls, 0, -705.0F, 0, isPractice);
			if (event_listener != null) {
				event_listener.onRoundOver(-2, 0);
			}
		}
	}

	@Override
	public boolean onPotBall(RoundState rs, int ballid, PoolBall[] balls, PoolHole hole) {
		if (ballid != 0) {
			// Combo rises before scoring, so consecutive object pots earn 1000, 2000, 3000 and so
			// on; potting the cue ball restarts the streak.
			++rs.combo;
			++rs.potInOneBreak;
			rs.playerScore[0] += rs.combo * 1000;
		} else {
			rs.combo = 0;
		}
		return false;
	}

	@Override
	public void onHitBall(RoundState state, int ballid1, int ballid2, PoolBall[] balls) {
	}

	@Override
	public void newMatch(RoundState roundstate, PoolBall[] balls, PoolHole[] holes) {
		roundstate.restTime = INIT_STAR_COUNT;
		++roundstate.matchCount;
	}

	@Override
	public void checkFreeballArea(RoundState state, PoolBall ball0) {
		if (ball0.x < -1225.0F) {
			ball0.x = -1225.0F;
		}
		if (ball0.x > 1217.0F) {
			ball0.x = 1217.0F;
		}
		if (ball0.y < -605.0F) {
			ball0.y = -605.0F;
		}
		if (ball0.y > 625.0F) {
			ball0.y = 625.0F;
		}
	}
}
