/*
 * Two-player eight-ball rules whose state lives in GameRoundState. During a shot, onHitBall
 * records the cue ball's first contact, onPotBall counts legal pots and flags fouls, and
 * onHitBlocker counts blocker hits. onRoundOver then judges the shot: it decides a win or loss on
 * the 8, assigns colour groups, passes the turn and clears the per-shot fields. campstate moves
 * from break-off to an open table and then to a group assignment, which isAvailableTarget reads.
 */
package com.brirenix.pool.rules;

import android.util.Log;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;

import java.util.Arrays;

public class Vsai8Ball extends VsaiRuleBase {
	private static final int CAMP_STATE_BREAKOFF = 0;
	private static final int CAMP_STATE_OPEN = 1;
	/**
	 * PLAYER1_COLOR means player 0 owns balls 1–7 and player 1 owns 9–15; PLAYER2_COLOR is the
	 * reverse.
	 */
	private static final int CAMP_STATE_PLAYER1_COLOR = 2;
	private static final int CAMP_STATE_PLAYER2_COLOR = 3;

	/**
	 * The per-shot fields fouled, firsthit, firstpot, potcount, blockcount and pooledball8 fill
	 * during a shot and are cleared by onRoundOver, while campstate and foulCount carry across
	 * shots.
	 */
	public class GameRoundState extends RoundState {
		public int campstate;
		public int[] foulCount;
		public boolean fouled;
		public int firsthit;
		public int firstpot;
		public int potcount;
		public int blockcount;
		public boolean pooledball8;
	}

	@Override
	public boolean showTargetSign(RoundState state) {
		GameRoundState rs = (GameRoundState) state;
		return rs.campstate != CAMP_STATE_BREAKOFF && rs.campstate != CAMP_STATE_OPEN;
	}

	@Override
	public int getBallCount() {
		return 16;
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
		Time8Ball1P.reset8BallBalls(balls);
	}

	@Override
	public boolean isAvailableTarget(RoundState state, PoolBall[] balls, int id) {
		GameRoundState rs = (GameRoundState) state;
		boolean bcolor = false;
		switch (rs.campstate) {
		case CAMP_STATE_BREAKOFF:
			return id != 0;
		case CAMP_STATE_OPEN:
			// On an open table the 8 is legal only once every other numbered ball is off the
			// table.
			if (id == 8) {
				for (int i = 1; i <= 15; ++i) {
					if (i != 8 && balls[i].isAvailable) {
						return false;
					}
				}
				return true;
			} else {
				return id != 0;
			}
		case CAMP_STATE_PLAYER1_COLOR:
			bcolor = rs.currentPlayer == 0;
			break;
		case CAMP_STATE_PLAYER2_COLOR:
			bcolor = rs.currentPlayer == 1;
			break;
		}
		// The 8 becomes legal once the shooter's seven group balls are gone, e.g. PLAYER2_COLOR
		// with currentPlayer 0 gives bcolor false, so balls 9–15 are checked.
		if (id == 8) {
			int start = 1;
			if (!bcolor) {
				start = 9;
			}
			for (int i = 0; i < 7; ++i) {
				if (balls[start + i].isAvailable) {
					return false;
				}
			}
			return id != 0;
		}

		if (bcolor) {
			if (1 <= id && id <= 7) {
				return true;
			}
		} else {
			if (9 <= id && id <= 15) {
				return true;
			}
		}
		return false;
	}

	@Override
	public RoundState createRoundState() {
		GameRoundState ret = new GameRoundState();
		ret.playerScore = new int[getPlayerCount()];
		ret.foulCount = new int[getPlayerCount()];
		return ret;
	}

	@Override
	public void resetRoundState(RoundState state) {
		state.state = STATE_WAITING;
		state.roundCount = 0;
		// With exactly one non-AI player the breaker is chosen at random; otherwise player 0
		// breaks.
		state.currentPlayer = (not_ai_player_count == 1) ? rand.nextInt(2) : 0;
		state.winner = -1;
		state.combo = 0;

		Arrays.fill(state.playerScore, 0);

		state.counttime = false;
		state.totalGameTime = 0;
		state.roundTime = 0;
		state.combo = 0;
		state.potInOneBreak = 0;
		state.matchCount = 0;
		state.lastFouledPlayer = -1;

		GameRoundState rs = (GameRoundState) state;

		rs.campstate = CAMP_STATE_BREAKOFF;
		rs.fouled = false;
		rs.firsthit = -1;
		rs.firstpot = -1;
		rs.potcount = 0;
		rs.blockcount = 0;
		rs.pooledball8 = false;
		Arrays.fill(rs.foulCount, 0);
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
		GameRoundState rs = (GameRoundState) state;

		boolean bIsBreakoff = false;
		// 破球
		if (rs.campstate == CAMP_STATE_BREAKOFF) {
			bIsBreakoff = true;
			// A break that pots nothing and hits fewer than three blockers is a foul.
			if (rs.potcount == 0 && rs.blockcount < 3) {
				rs.fouled = true;
			}

			if (!balls[8].isAvailable) {
				Log.d("Pool", "Ball8 not available, reset balls.");
				// Losing the 8 on the break re-racks and returns early, leaving campstate at
				// BREAKOFF and the same current player.
				resetBalls(balls, null);
				rs.fouled = false;
				rs.firsthit = -1;
				rs.firstpot = -1;
				rs.potcount = 0;
				rs.blockcount = 0;
				rs.pooledball8 = false;
				return;
				
			} else if (!rs.fouled) {
				rs.campstate = CAMP_STATE_OPEN;
			}
		}

		if (rs.pooledball8) {
			// A legal 8 counts once in potcount, so a count above 1 means another legal ball
			// dropped with it; that, or any foul, loses the game.
			if (rs.potcount > 1 || rs.fouled) {
				state.lastFouledPlayer = state.currentPlayer;
				setLose(rs);
			} else {
				setWin(rs);
			}
		} else if (!balls[8].isAvailable) {
			state.lastFouledPlayer = state.currentPlayer;
			setLose(rs);
		} else {
			if (!bIsBreakoff && rs.campstate == CAMP_STATE_OPEN && rs.potcount > 0 && !rs.fouled) {
				int nextstate;
				if (rs.currentPlayer == 0) {
					nextstate = CAMP_STATE_PLAYER1_COLOR;
				} else {
					nextstate = CAMP_STATE_PLAYER2_COLOR;
				}
				Log.d("Pool", "rs.currentPlayer=" + rs.currentPlayer + ", rs.firstpot=" + rs.firstpot);
				// Groups follow the first ball potted: if player 1 pots 12 first, nextstate 3
				// becomes 2 + 3 - 3 = 2, which gives player 1 balls 9–15.
				if (rs.firstpot > 8) {
					nextstate = CAMP_STATE_PLAYER1_COLOR + CAMP_STATE_PLAYER2_COLOR - nextstate;
				}
				Log.d("Pool",
						"Camp decided, " + (nextstate == CAMP_STATE_PLAYER1_COLOR ? "player" : "ai") + " pot color balls");
				rs.campstate = nextstate;
			}
			// 犯规
			if (rs.potcount == 0 && rs.blockcount == 0) {
				rs.fouled = true;
			}
			if (rs.firsthit == -1) {
				rs.fouled = true;
			}

			if (rs.fouled) {
				state.lastFouledPlayer = state.currentPlayer;
				if (++rs.foulCount[rs.currentPlayer] >= 3) {
				}
			} else {
				rs.foulCount[rs.currentPlayer] = 0;
			}

			if (!balls[0].isAvailable) {
				// A lost cue ball is respotted and always counts as a foul.
				putBall(state, balls, 0, -705.0F, 0, true);
				rs.fouled = true;
			}
			if (rs.fouled) {
				Log.d("Pool", "Player fouled!");
				// STATE_FREEBALL follows a foul and hands the turn to the opponent.
				rs.state = STATE_FREEBALL;
				switchPlayer(rs);
			} else if (rs.potcount == 0) {
				switchPlayer(rs);
			}
			// Per-shot fields are cleared only in this branch; a win or a loss leaves them as they
			// were.
			rs.fouled = false;
			rs.firsthit = -1;
			rs.firstpot = -1;
			rs.potcount = 0;
			rs.blockcount = 0;
			rs.pooledball8 = false;
		}
	}

	@Override
	public void onPutFreeball(RoundState state, PoolBall[] balls, int ballid) {
		GameRoundState rs = (GameRoundState) state;
		// Placing the cue ball by hand while still in BREAKOFF opens the table.
		if (rs.campstate == CAMP_STATE_BREAKOFF) {
			rs.campstate = CAMP_STATE_OPEN;
		}
	}

	@Override
	public void checkFreeballArea(RoundState state, PoolBall ball0) {
		GameRoundState rs = (GameRoundState) state;
		if (rs.campstate == CAMP_STATE_BREAKOFF) {
			if (ball0.x < -1225.0F) {
				ball0.x = -1225.0F;
			}
			// During the break the cue ball can only be placed with x at most -612.5, half of the
			// -1225 left edge.
			if (ball0.x > -612.5F) {
				ball0.x = -612.5F;
			}
			if (ball0.y < -605.0F) {
				ball0.y = -605.0F;
			}
			if (ball0.y > 625.0F) {
				ball0.y = 625.0F;
			}
		} else {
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

	@Override
	public boolean onPotBall(RoundState state, int ballid, PoolBall[] balls, PoolHole hole) {
		GameRoundState rs = (GameRoundState) state;
		boolean ret = false;
		if (ballid != 0) {
			if (rs.firstpot < 0) {
				rs.firstpot = ballid;
			}
			// Returns true only for a legal target; ball 8 also sets pooledball8, and potting it
			// before it is legal is a foul.
			if (isAvailableTarget(state, balls, ballid)) {
				++rs.potcount;
				ret = true;
			}
			if (ballid == 8) {
				if (!isAvailableTarget(state, balls, 8)) {
					rs.fouled = true;
				}
				rs.pooledball8 = true;
			}
		} else {
			rs.fouled = true;
		}
		return ret;
	}

	@Override
	public void newMatch(RoundState state, PoolBall[] balls, PoolHole[] holes) {
		GameRoundState rs = (GameRoundState) state;
		rs.campstate = CAMP_STATE_BREAKOFF;
		rs.fouled = false;
		rs.firsthit = -1;
		rs.firstpot = -1;
		rs.potcount = 0;
		rs.blockcount = 0;
		rs.pooledball8 = false;
		Arrays.fill(rs.foulCount, 0);
	}

	@Override
	public void onHitBall(RoundState state, int ballid1, int ballid2, PoolBall[] balls) {
		if (ballid1 == 0 || ballid2 == 0) {
			GameRoundState rs = (GameRoundState) state;
			int ballid = ballid1;
			if (ballid == 0) {
				ballid = ballid2;
			}
			// firsthit starts at -1, so only the cue ball's first contact is judged, and an
			// illegal first ball fouls.
			if (rs.firsthit <= 0) {
				rs.firsthit = ballid;
				if (!isAvailableTarget(state, balls, ballid)) {
					rs.fouled = true;
				}
			}
		}
	}

	@Override
	public void onHitBlocker(RoundState roundstate, int ballid, int blockerid, PoolBall[] balls, PoolBlocker[] blockers) {
		GameRoundState rs = (GameRoundState) roundstate;
		// blockcount feeds both the three-blocker break rule and the no-pot foul check in
		// onRoundOver.
		++rs.blockcount;
	}

	@Override
	protected boolean isUnderlineFreeball(RoundState state) {
		GameRoundState rs = (GameRoundState) state;
		return rs.campstate == CAMP_STATE_BREAKOFF;
	}
}
