/*
 * Applies nine-ball rules on top of VsaiRuleBase. During a shot, onHitBall, onPotBall and
 * onHitBlocker add to per-shot counters in GameRoundState. onRoundOver then judges the shot from
 * those counters, decides win, loss, foul or turn change, and clears them. The campstate field
 * separates the break shot from later shots, and it changes both the foul test and the area where
 * the cue ball may be placed.
 */
package com.brirenix.pool.rules;

import android.util.Log;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;

import java.util.Arrays;

public class Vsai9Ball extends VsaiRuleBase {
	private static final int CAMP_STATE_BREAKOFF = 0;
	private static final int CAMP_STATE_NORMAL = 1;

	/**
	 * Per-shot counters (firsthit, potcount, blockcount, pooledball9, fouled) are cleared after
	 * each judged shot. foulCount holds one slot per player and counts that player's fouls in a
	 * row.
	 */
	public class GameRoundState extends PoolRule.RoundState {
		public int firsthit;
		public int potcount;
		public int blockcount;
		public boolean pooledball9;
		public int campstate;
		public boolean fouled;
		public int[] foulCount;
	}

	@Override
	public boolean showTargetSign(RoundState roundstate) {
		return true;
	}

	@Override
	public int getBallCount() {
		// Ten balls: index 0 is the cue ball and indices 1 to 9 are the object balls, matching the
		// balls[0] and balls[9] lookups below.
		return 10;
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
		Time9Ball1P.reset9BallBalls(balls);
	}

	@Override
	public boolean isAvailableTarget(RoundState roundstate, PoolBall[] balls,
			int target) {
		// A ball is a legal target only when every lower-numbered ball has left play, so it must
		// be the lowest ball on the table. For example, with balls 1 and 2 gone, target 3 gives
		// true and target 4 gives false because ball 3 is still available. The cue ball is never a
		// target.
		boolean ret = false;
		if (target != 0) {
			ret = true;
			for (int i = 1; i < target; i++) {
				if (balls[i].isAvailable) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public RoundState createRoundState() {
		GameRoundState state = new GameRoundState();
		// Both arrays are sized by getPlayerCount, so currentPlayer must stay below that count.
		state.playerScore = new int[getPlayerCount()];
		state.foulCount = new int[getPlayerCount()];
		return state;
	}

	@Override
	public void resetRoundState(RoundState roundstate) {
		roundstate.state = STATE_FREEBALL;
		roundstate.roundCount = 0;
		// With exactly one non-AI player, the opening player is picked at random between 0 and 1.
		if (not_ai_player_count == 1) {
			roundstate.currentPlayer = rand.nextInt(2);
		} else {
			roundstate.currentPlayer = 0;
		}
		roundstate.winner = -1;
		roundstate.combo = 0;
		Arrays.fill(roundstate.playerScore, 0);
		roundstate.counttime = false;
		roundstate.totalGameTime = 0;
		roundstate.roundTime = 0;
		roundstate.combo = 0;
		roundstate.potInOneBreak = 0;
		roundstate.matchCount = 0;
		roundstate.lastFouledPlayer = -1;

		GameRoundState state = (GameRoundState) roundstate;
		state.fouled = false;
		state.firsthit = -1;
		state.potcount = 0;
		state.blockcount = 0;
		state.pooledball9 = false;
		state.campstate = CAMP_STATE_BREAKOFF;
		Arrays.fill(state.foulCount, 0);
	}

	@Override
	public void onRoundOver(RoundState roundstate, PoolBall[] balls,
			PoolHole[] holes) {
		// balls that left the table are taken out of play
		for (int i = 0; i < balls.length; i++) {
			// Anything outside x -1225..1217 or y -605..625 counts as off the table. These are the
			// same bounds checkFreeballArea uses after the break.
			if (balls[i].x < -1225.0f
					|| balls[i].x > 1217.0f
					|| balls[i].y < -605.0f
					|| balls[i].y > 625.0f) {
				balls[i].isAvailable = false;
				balls[i].setVisible(false);

			}
		}

		roundstate.state = STATE_WAITING;
		GameRoundState state = (GameRoundState) roundstate;
		if (state.campstate == CAMP_STATE_BREAKOFF) {
			// On the break, the shot is a foul unless a ball was potted or blockers were hit at
			// least three times. Either way, later shots are judged as normal shots.
			if (state.potcount == 0 && state.blockcount < 3) {
				state.fouled = true;
			}
			state.campstate = CAMP_STATE_NORMAL;
		}

		// A potted 9 ends the game at once. The shooter loses if the shot fouled and wins
		// otherwise, and the shot is not judged any further.
		if (state.pooledball9) {
			if (state.fouled) {
				roundstate.lastFouledPlayer = roundstate.currentPlayer;
				setLose(state);
			} else {
				setWin(state);
			}
		} else {
			// The 9 left play without being counted as potted, so it is put back at (590.1303, 0),
			// and the shot is judged as any other.
			if (!balls[9].isAvailable) {
				// pot down 9-Ball
				putBall(roundstate, balls, 9, 590.1303f, 0,
						false);
			}
			{
				// A shot that neither pots a ball nor touches a blocker is a foul. So is a shot
				// where the cue ball never touched another ball (firsthit still -1).
				if (state.potcount == 0 && state.blockcount == 0) {
					state.fouled = true;
				}

				if (state.firsthit == -1) {
					state.fouled = true;
				}

				if (state.fouled) {
					roundstate.lastFouledPlayer = roundstate.currentPlayer;
					state.foulCount[state.currentPlayer]++;
					if (state.foulCount[state.currentPlayer] >= 3) {
					}
				} else {
					// A clean shot resets the run of consecutive fouls for the current player.
					state.foulCount[state.currentPlayer] = 0;
				}

				// If the cue ball left play, the shot is a foul and the cue ball is put back at
				// (-705, 0).
				if (!balls[0].isAvailable) {
					state.fouled = true;
					putBall(roundstate, balls, 0, -705.0f, 0, true);
				}

				if (state.fouled) {
					Log.d("Pool", "Player fouled!");
					// After a foul, the turn passes and the next player gets a free ball.
					roundstate.state = STATE_FREEBALL;
					switchPlayer(state);
				} else {
					// A clean shot that potted nothing passes the turn. A shot that potted
					// something keeps the same player at the table.
					if (state.potcount == 0) {
						switchPlayer(state);
					} else {
						// re-aim
					}
				}

				state.fouled = false;
				state.firsthit = -1;
				state.potcount = 0;
				state.blockcount = 0;
				state.pooledball9 = false;
			}
		}
	}

	@Override
	public boolean onPotBall(RoundState roundstate, int target,
			PoolBall[] balls, PoolHole hole) {
		GameRoundState state = (GameRoundState) roundstate;
		boolean ret = true;
		// Potting any object ball counts toward potcount. Potting the cue ball marks a foul and
		// returns false instead.
		if (target != 0) {
			if (target == 9) {
				state.pooledball9 = true;
			}
			state.potcount++;
		} else {
			state.fouled = true;
			ret = false;
		}
		return ret;
	}

	@Override
	public void newMatch(RoundState roundstate, PoolBall[] balls,
			PoolHole[] holes) {
		GameRoundState state = (GameRoundState) roundstate;
		// Resets the break state, the per-shot counters and the foul runs, but leaves scores and
		// the current player unchanged.
		state.campstate = CAMP_STATE_BREAKOFF;
		state.fouled = false;
		state.firsthit = -1;
		state.potcount = 0;
		state.blockcount = 0;
		state.pooledball9 = false;
		Arrays.fill(state.foulCount, 0);
	}

	@Override
	public void onHitBall(RoundState roundstate, int colliderb1,
			int colliderb2, PoolBall[] balls) {
		// Only contacts that involve the cue ball matter. target is the other ball in the pair.
		if (colliderb1 == 0 || colliderb2 == 0) {
			GameRoundState state = (GameRoundState) roundstate;
			int target = colliderb1;
			if (target == 0) {
				target = colliderb2;
			}

			// firsthit starts at -1, so only the cue ball's first contact in a shot is recorded.
			// That contact is a foul unless the ball hit was the lowest ball on the table.
			if (state.firsthit <= 0) {
				state.firsthit = target;
				if (!isAvailableTarget(roundstate, balls, target)) {
					state.fouled = true;
				}
			}
		}
	}

	@Override
	public void onHitBlocker(RoundState roundstate, int ballid, int blockid,
			PoolBall[] balls, PoolBlocker[] blockers) {
		GameRoundState state = (GameRoundState) roundstate;
		state.blockcount++;
	}

	@Override
	public void checkFreeballArea(RoundState roundstate, PoolBall ball) {
		GameRoundState state = (GameRoundState) roundstate;
		// Clamps a placed cue ball. During the break, x may go no further than -612.5. After that,
		// the whole table area allowed by onRoundOver is used.
		if (state.campstate == CAMP_STATE_BREAKOFF) {
			if (ball.x < -1225.0f) {
				ball.x = -1225.0f;
			}
			if (ball.x > -612.5f) {
				ball.x = -612.5f;
			}
			if (ball.y < -605.0f) {
				ball.y = -605.0f;
			}
			if (ball.y > 625.0f) {
				ball.y = 625.0f;
			}
		} else {
			if (ball.x < -1225.0f) {
				ball.x = -1225.0f;
			}
			if (ball.x > 1217.0f) {
				ball.x = 1217.0f;
			}
			if (ball.y < -605.0f) {
				ball.y = -605.0f;
			}
			if (ball.y > 625.0f) {
				ball.y = 625.0f;
			}
		}
	}

	@Override
	protected boolean isUnderlineFreeball(RoundState roundstate) {
		GameRoundState state = (GameRoundState) roundstate;
		// The underline rule for free-ball placement applies only before the break has been
		// judged.
		if (state.campstate == CAMP_STATE_BREAKOFF) {
			return true;
		}
		return false;
	}
}
