/*
 * Single-player timed pool rules: each potted object ball adds score and time to a clock held in
 * restTime, which starts at 120000, and the game ends once that clock runs out. onClick starts a
 * shot and onPotBall scores each pot during it. onRoundOver then removes balls outside the table
 * rectangle and respots the cue ball. newMatch advances matchCount, which drives both the time
 * bonus and the honor bonus.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;

public class TimeRuleBase extends RuleImplBase {
	/**
	 * Bonus seconds per pot, with one row per difficulty and one column per matchCount; onPotBall
	 * multiplies the entry by 1000 and divides it among the object balls.
	 */
	public static int[][] addTime = new int[][] { { 480, 180, 120, 90, 60, 30 }, { 240, 180, 120, 90, 60, 30 },
			{ 180, 90, 60, 45, 30, 15 } };

	@Override
	public int getPlayerCount() {
		return 1;
	}

	@Override
	public int getPlayerType(int playerid) {
		return PLAYER_TYPE_PLAYER;
	}

	public int getHonorType(RoundState roundstate) {
		int ret = 0;
		int roundtime = roundstate.roundTime;
		// Reading the round time also clears it, so getHonorType must run before anything else
		// that reads roundTime, and a repeat call falls into band 0.
		roundstate.roundTime = 0;
		if (roundtime > 300000) {
			ret = 2;
		} else if (roundtime > 180000) {
			ret = 1;
		} else {
			ret = 0;
		}
		return ret;
	}

	public void addHonorScore(RoundState roundstate, int honortype) {
		int basic = 0;
		switch (honortype) {
		case 0:
			basic = 2000;
			break;
		case 1:
			basic = 1000;
			break;
		case 2:
			basic = 500;
			break;
		default:
			break;
		}
		// The base doubles once per match played and once per difficulty step, e.g. honortype 1,
		// matchCount 2, difficulty 1 gives 1000 << 2 << 1 = 8000; an unknown honor type adds 0.
		roundstate.playerScore[0] += basic << roundstate.matchCount << difficulty;
	}

	@Override
	public RoundState createRoundState() {
		RoundState ret = new PoolRule.RoundState();
		ret.playerScore = new int[getPlayerCount()];
		return ret;
	}

	@Override
	public void resetRoundState(RoundState state) {
		state.state = STATE_WAITING;
		state.roundCount = 0;
		state.currentPlayer = 0;
		state.winner = -1;
		state.combo = 0;
		state.playerScore = new int[] { 0 };
		state.counttime = !isPractice;
		state.restTime = 120000;
		state.totalGameTime = 0;
		state.roundTime = 0;
		state.combo = 0;
		state.potInOneBreak = 0;
		state.matchCount = 0;
	}

	@Override
	public void onClick(RoundState state, PoolBall[] balls) {
		state.state = STATE_RUNNING;
		state.counttime = !isPractice;
	}

	@Override
	public void onRoundOver(RoundState state, PoolBall[] balls, PoolHole[] holes) {
		for (int i = 0; i < balls.length; ++i) {
			if (balls[i].x < -1225.0F || balls[i].x > 1217.0F
					|| balls[i].y < -605.0F
					|| balls[i].y > 625.0F) {
				balls[i].isAvailable = false;
				balls[i].setVisible(false);
			}
		}
		state.state = STATE_WAITING;
		// When the cue ball leaves play it is respotted. Practice mode also sets STATE_FREEBALL.
		if (!balls[0].isAvailable) {
			if (isPractice) {
				state.state = STATE_FREEBALL;
			}
			putBall(state, balls, 0, -705.0F, 0, isPractice);
		}
		if (state.restTime <= 0) {
			state.state = STATE_END;
		}
		state.counttime = !isPractice;
		if (state.potInOneBreak == 0) {
			state.combo = 0;
		}
		state.potInOneBreak = 0;
	}

	@Override
	public void onTimeOver(RoundState state, PoolBall[] balls) {
		// Running out of time during a shot (STATE_RUNNING) does not end the game. onRoundOver ends it
		// after the shot.
		if (state.state != STATE_RUNNING) {
			state.state = STATE_END;
		}
		state.counttime = false;
	}

	@Override
	public boolean onPotBall(RoundState rs, int ballid, PoolBall[] balls, PoolHole hole) {
		if (ballid != 0) {
			// Each pot in a streak is worth 30 more, doubled per difficulty step: combo 2 at
			// difficulty 1 scores (60 + 100) << 1 = 320.
			rs.playerScore[0] += (rs.combo * 30 + 100) << difficulty;
			++rs.combo;
			++rs.potInOneBreak;
			// Past the last column no time is added; with 16 balls at difficulty 0 in match 0, a
			// pot adds 480 * 1000 / 15 = 32000 to restTime.
			if (rs.matchCount < addTime[difficulty].length) {
				rs.restTime += addTime[difficulty][rs.matchCount] * 1000 / (balls.length - 1);
			}
		}
		return false;
	}

	@Override
	public void newMatch(RoundState roundstate, PoolBall[] balls, PoolHole[] holes) {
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
