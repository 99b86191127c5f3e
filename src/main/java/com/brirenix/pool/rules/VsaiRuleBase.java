/*
 * Provides a two-seat pool rule in which seats at or above not_ai_player_count are played by an AI
 * that picks a shot angle and strength, and for ball in hand also a cue ball spot. The AI's think
 * works down tiers of plans: a straight pot, a pot off one cushion, a direct hit, a hit off one
 * cushion, and finally a bare aim at the nearest ball. It stops at the first tier that yields a
 * candidate. Each check method returns a distance-like score or -1 and leaves its aim in the outer
 * fields angle, strength, cosda, tarx and tary, which the AI copies out before the next check
 * overwrites them. Ray-to-ball hits come from calcAimTargetWith, ray-to-cushion hits from workout,
 * and both use fixed hole and cushion tables in table coordinates.
 */
package com.brirenix.pool.rules;

import android.util.Log;

import com.brirenix.pool.engine.PoolAI;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.math.MathUtil;

public class VsaiRuleBase extends RuleImplBase {
	/**
	 * Static, so one value is shared by every instance of this rule.
	 */
	public static int not_ai_player_count = 2;
	
	@Override
	public int getPlayerCount() {
		return 2;
	}
	
	@Override
	public int getPlayerType(int playerid) {
		// Ids below not_ai_player_count are players, others AI; with the default 2 and two
		// players, both ids are players.
		if (playerid < not_ai_player_count)
			return PLAYER_TYPE_PLAYER;
		return PLAYER_TYPE_AI;
	}
	

	/**
	 * Assumes the two ids are 0 and 1, so 1 - currentPlayer names the opponent as winner and the
	 * round ends at once.
	 */
	protected void setLose(PoolRule.RoundState rs) {
		Log.d("Pool", "Player " + rs.currentPlayer + " losed.");
		rs.state = STATE_END;
		rs.winner = 1 - rs.currentPlayer;
	}
	
	protected void setWin(PoolRule.RoundState rs) {
		Log.d("Pool", "Player " + rs.currentPlayer + " win.");
		rs.state = STATE_END;
		rs.winner = rs.currentPlayer;
	}
	
	/**
	 * Flips between ids 0 and 1; any other id would map outside that pair.
	 */
	protected void switchPlayer(PoolRule.RoundState rs) {
		rs.currentPlayer = 1 - rs.currentPlayer;
	}
	/**
	 * The AI keeps its own copy of the chosen plan, which the getters report. maxlevel is read by
	 * think to abandon tiers that cannot beat the best plan already found during a freeball
	 * search.
	 */
	PoolAI ai = new PoolAI() {
		int target;
		float strength;
		float angle;
		float tarx, tary;
		float cosda;
		float score;
		int level, maxlevel;
		boolean ignoreLog = false;
		
		@Override
		public void think(PoolRule.RoundState roundstate, PoolBall[] balls,
				PoolBlocker[] blockers, PoolHole[] holes) {
			Log.d("Basket", "Thinking for shoot");
			// Starts from full strength; only the pot tiers replace it, so direct-hit plans shoot
			// at maximum.
			strength = getMaxStrength();
			
			int i, j;
			boolean none = true;
			float v;
			float minscore = 0;
			int target_id = 0;
			int hole_id = 0;
			// Ball 0 is the cue ball, so targets start at 1. Across all target and hole pairs,
			// keeps the largest cosine, which is the straightest cut: here cosda holds the best so
			// far and the outer cosda holds the fresh candidate.
			for (i = 1; i < balls.length; i++) {
				if (!balls[i].isAvailable)
					continue;
				if (!isAvailableTarget(roundstate, balls, i))
					continue;
				
				for (j = 0; j < quickholesPosition.length / 2; j++) {
					v = checkStraightPot(balls, i, j);
					if (v >= 0 && (none || cosda < VsaiRuleBase.this.cosda)) {
						none = false;
						target_id = i;
						hole_id = j;
						angle = VsaiRuleBase.this.angle;
						cosda = VsaiRuleBase.this.cosda;
						strength = VsaiRuleBase.this.strength;
					}
				}
			}
			// level records which tier produced the plan, so thinkFreeball can rank trial cue ball
			// spots.
			if (!none) {
				level = 3;
				this.target = target_id;

				if (!ignoreLog)
					Log.d("Pool", "Try potting ball " + target_id + "into hole" + hole_id);
				// At difficulty 0 the chosen plan is perturbed by adjustDifficulty.
				if (VsaiRuleBase.this.difficulty == 0) {
					adjustDifficulty();
				}
				return;
			}
			// During a freeball search maxlevel holds the best tier found so far. If that tier is
			// a straight pot, the lower tiers cannot compete, so this spot is marked -1.
			if (maxlevel >= 3) {
				level = -1;
				return;
			}
			// Cushion pots are only tried at difficulty 2 and above; selection again keeps the
			// largest cosine.
			if (difficulty >= 2) {
				for (i = 1; i < balls.length; i ++) {
					if (!balls[i].isAvailable)
						continue;
					if (!isAvailableTarget(roundstate, balls, i))
						continue;
					for (j = 0; j < quickholesPosition.length / 2; j++) {
						v = checkPotByBlocker(balls, i, j);
						if (v >= 0 && (none || cosda < VsaiRuleBase.this.cosda)) {
							none = false;
							target_id = i;
							hole_id = j;							
							cosda = VsaiRuleBase.this.cosda;
							strength = VsaiRuleBase.this.strength;
							angle = VsaiRuleBase.this.angle;
						}
					}
				}
				if (!none) {
					level = 2;
					this.target = target_id;
					if (difficulty == 0) {
						adjustDifficulty();
					}
					if (!ignoreLog)
						Log.d("Pool", "Try potting ball " + target_id + "into hole" + hole_id + " by hit block once.");
					return;
				}
			}
			if (maxlevel >= 2) {
				level = -1;
				return;				
			}
			// Direct hits with path checking pick the nearest reachable target by the distance
			// from checkStraightShot; a zero or negative distance is not accepted.
			for (i = 1; i < balls.length; i ++) {
				if (!balls[i].isAvailable)
					continue;
				
				if (!isAvailableTarget(roundstate, balls, i))
					continue;
				if ((v = checkStraightShot(balls, i, true)) > 0)
					if (none || v < minscore) {
						none = false;
						target_id = i;
						angle = VsaiRuleBase.this.angle;
						minscore = v;
					}
			}
			if (!none) {
				level = 1;
				this.score = minscore;
				this.target = target_id;
				if (difficulty == 0)
					adjustDifficulty();
				if (!ignoreLog)
					Log.d("Pool", "Try hitting ball " + target_id + " directly");
				return;
			}
			// Same ranking as the tier above, but the target is reached off one cushion.
			if (difficulty >= 2) {
				for (i = 1; i < balls.length; i ++) {
					if (!balls[i].isAvailable)
						continue;
					
					if (!isAvailableTarget(roundstate, balls, i))
						continue;
					if ((v = checkShotByBlocker(balls, i)) > 0)
						if (none || v < minscore) {
							none = false;
							target_id = i;
							angle = VsaiRuleBase.this.angle;
							minscore = v;
						}
				}
				if (!none) {
					level = 1;
					this.score = minscore;
					this.target = target_id;
					if (difficulty == 0)
						adjustDifficulty();
					if (!ignoreLog)
						Log.d("Pool", "Try hitting ball " + target_id + " by hit block once.");
					return;
				}
			}
			if (maxlevel >= 1) {
				level = -1;
				return;
			}
			// The last tier ignores obstacles and aims at the nearest target ball; level 0 marks
			// it as the weakest real plan.
			level = 0;
			for (i = 1; i < balls.length; i ++) {
				if (!balls[i].isAvailable)
					continue;
				
				if (!isAvailableTarget(roundstate, balls, i))
					continue;
				if ((v = checkStraightShot(balls, i, false)) > 0)
					if (none || v < minscore) {
						none = false;
						target_id = i;
						angle = VsaiRuleBase.this.angle;
						minscore = v;
					}
			}
			// With no legal target at all, it fires in a random direction and reports -1.
			if (none) {
				angle = rand.nextFloat() * 360;
				Log.d("Pool", "No available target, Random click");
				level = -1;
				return;
			}
			Log.d("Pool", "Try hitting ball " + target_id);
			return;
		}
		
		// Adds a random offset in [-0.5, 0.5) to the angle and multiplies strength by 1.4, clamped
		// to MAX_STRENGTH; for example 60 becomes 84.
		private void adjustDifficulty() {
			angle += (rand.nextFloat() * 1 - 0.5f);
			strength *= 1.4f;
			if (strength > MAX_STRENGTH) strength = MAX_STRENGTH;
		}

		@Override
		public float getAngle() {
			return angle;
		}

		@Override
		public float getStrength() {
			return strength;
		}

		@Override
		public float getTarX() {
			return tarx;
		}

		@Override
		public float getTarY() {
			return tary;
		}

		@Override
		public void thinkFreeball(PoolRule.RoundState roundstate, PoolBall[] balls, PoolBlocker[] blockers,
				PoolHole[] holes) {
			Log.d("Basket", "Thinking for freeball");
			strength = getMaxStrength();
			
			int i, j;
			boolean none = true;
			float v;
			float minscore = 0;
			int target_id = 0;
			
			// First tries placing the cue ball straight behind a target on its line to a hole,
			// where the smaller target-to-hole distance wins. This step is skipped when
			// isUnderlineFreeball holds.
			if (!isUnderlineFreeball(roundstate)) 
				for (i = 1; i < balls.length; i ++) {
					if (!balls[i].isAvailable)
						continue;
					
					if (!isAvailableTarget(roundstate, balls, i))
						continue;
					for (j = 0; j < quickholesPosition.length / 2; j++) {
						v = checkFreeballPot(balls, i, j);
						if (v >= 0 && (none || v < minscore)) {
							none = false;
							target_id = i;
							angle = VsaiRuleBase.this.angle;
							strength = VsaiRuleBase.this.strength;
							tarx = VsaiRuleBase.this.tarx;
							tary = VsaiRuleBase.this.tary;
							minscore = v;
						}
					}
				}
			if (!none) {
				Log.d("Pool", "Try potting ball " + target_id);
				return ;
			}
			
			// Otherwise runs a random search: balls[0] is moved to trial spots and think rates
			// each one. The spot kept is the best by level, then by larger cosda at level 2 or
			// smaller score at level 1; at level 3 the first spot found is kept.
			int badtryied = 0;
			maxlevel = -1;
			float maxcosda = 0;
			float recstrength = 0;
			float recangle = 0;
			float backupx = balls[0].x;
			float backupy = balls[0].y;
			
			// Trial x runs from -1170 up to 1162, or only up to -625 when isUnderlineFreeball
			// holds; y runs from -550 up to 570.
			float xw = 2332;
			if (isUnderlineFreeball(roundstate)) {
				xw = 545;
			}
			// try random cue ball positions, keep the best plan until 30 tries in a row bring nothing better
			ignoreLog = true;
			while (badtryied < 30) {
				float ballx = rand.nextFloat() * xw - 1170;
				float bally = rand.nextFloat() * 1120 - 550;
				// Spots rejected by canPut do not count as failed tries, so only accepted spots
				// advance the 30-try limit.
				if (canPut(balls, 0, ballx, bally)) {
					balls[0].x = ballx;
					balls[0].y = bally;
					think(roundstate, balls, blockers, holes);
					// A spot rated -1 never beats the starting maxlevel of -1, so it only counts
					// as a failed try.
					boolean bOverride = false;
					if (level > maxlevel) {
						bOverride = true;
					} else if (level == maxlevel) {
						if (level == 2 && cosda > maxcosda) {
							bOverride = true;
						} else if (level == 1 && score < minscore) {
							bOverride = true;
						}
					}
					if (bOverride) {
						// Raising maxlevel here also makes later think calls in this loop give up
						// on tiers below this one.
						maxlevel = level;
						maxcosda = cosda;
						minscore = score;
						recstrength = strength;
						recangle = angle;
						target_id = target;
						// The winning trial spot becomes the cue ball position reported by getTarX
						// and getTarY.
						tarx = ballx;
						tary = bally;
						badtryied = 0;
						Log.d("Pool", "angle=" + angle);
					} else badtryied ++;					
				}
			}
			// The recorded plan is shot 25% harder. If no spot was ever recorded, strength and
			// angle end up 0.
			strength = recstrength * 1.25f;
			angle = recangle;
			ignoreLog = false;
			
			// Restores the real cue ball position that the trials overwrote.
			balls[0].x = backupx;
			balls[0].y = backupy;
			Log.d("Pool", "Freeball got level " + maxlevel);
			if (maxlevel == 1) {
				Log.d("Pool", "Try hitting ball " + target_id);
			} else if (maxlevel >= 2) {
				Log.d("Pool", "Try potting ball " + target_id);
			}
			// Reset so that later think calls for normal shots run every tier.
			maxlevel = -1;
			
			return;
		}		
	};
	
	@Override
	public PoolAI getAI() {
		return ai;
	}

	/**
	 * Hook for subclasses; when it returns true, thinkFreeball skips direct pot placement and
	 * narrows the x range.
	 */
	protected boolean isUnderlineFreeball(PoolRule.RoundState rs) {
		return false;
	}
	

	/**
	 * Plans a ball-in-hand pot by placing the cue ball on the line from the hole through the
	 * target, beyond the target. Returns the target-to-hole distance, or -1 if that line is
	 * blocked or there is no room behind the target. Fills the outer angle, strength, tarx and
	 * tary.
	 */
	protected float checkFreeballPot(PoolBall[]balls, int ind, int holeid) {
		final PoolBall target = balls[ind];
		final float holex = quickholesPosition[holeid * 2];
		final float holey = quickholesPosition[holeid * 2 + 1];
		float v, r;
		if (!checkRoad1(balls, holex, holey, ind, v = MathUtil.sqrt((holex - target.x) * (holex - target.x) + (holey - target.y) * (holey - target.y))))
			return -1;
		r = -1;
		
		// Unit vector pointing from the hole through the target and onward, toward where the cue
		// ball will sit.
		float cosm = -(holex - target.x) / v;
		float sinm = -(holey - target.y) / v;
		float ballr = 2 * balls[0].scale;
		// The room behind the target is first limited by the nearest ball along that ray, counting
		// a hit at centre distance 2*scale.
		for (int i = 1; i < balls.length; i ++) {
			if (i == ind) continue;
			if (!balls[i].isAvailable) continue;
			float rr = calcAimTargetWith(cosm, sinm, balls[i].x - balls[ind].x, balls[i].y - balls[ind].y, ballr);
			if (rr > 0 && (r < 0 || rr < r)) {
				r = rr;
			}
		}
		ballr = balls[0].scale;
		// Next comes the nearest cushion. Dividing by bdx + bdy normalises each segment, since
		// every segment runs along one axis in the positive direction. p2 shifts the ray start one
		// radius along the cushion normal, toward the side the ray travels, so the hit marks where
		// the ball's edge reaches the cushion.
		for (int i = 0; i  < quickblockersPosition.length / 4; i ++) {
			float blockerx0 = quickblockersPosition[i * 4];
			float blockery0 = quickblockersPosition[i * 4 + 1];
			float blockerx1 = quickblockersPosition[i * 4 + 2];
			float blockery1 = quickblockersPosition[i * 4 + 3];
			float bdx = blockerx1 - blockerx0;
			float bdy = blockery1 - blockery0;
			float t = bdx + bdy;
			bdx /= t;
			bdy /= t;
			float p2x = bdy * ballr;
			float p2y = -bdx * ballr;
			if (cosm * p2x + sinm * p2y < 0) {
				p2x = -p2x;
				p2y = -p2y;
			}			
			p2x += balls[ind].x;
			p2y += balls[ind].y;
			float rr = workout(blockerx0 - p2x, blockery0 - p2y, bdx, bdy, cosm, sinm, t);
			if (rr > 0 && (r < 0 || rr < r)) 
				r = rr;
		}		
		// Needs at least 2*scale of room, then uses half of it clamped to [2*scale, 10*scale]. For
		// example, with scale 20 and 300 of room the cue ball sits 150 behind the target.
		ballr *= 2;
		if (r < ballr) return -1;
		
		r *= 0.5f;
		if (r > ballr * 5) {
			r = ballr * 5;
		}
		if (r < ballr)
			r = ballr;

		tarx = balls[ind].x + r * cosm;
		tary = balls[ind].y + r * sinm;
		// Aims back along the ray, through the target toward the hole; strength grows with the
		// square root of the total travel v + r.
		angle = MathUtil.atan2(-sinm, -cosm);
		strength = MathUtil.sqrt(getRollForce() * (v + r) * 20);
		
		if (strength > getMaxStrength()) {
			strength = getMaxStrength();
		}
		return  v;
	}

	/**
	 * Returns the cue-to-target distance and sets the outer angle. With checkRoad set and a
	 * blocked line, the aim turns 0.1 per step away from the blocker until the ray still meets the
	 * target with no other ball first. Once the ray misses the target, -1 is returned, which also
	 * ends the loop.
	 */
	protected float checkStraightShot(PoolBall[] balls, int ind, boolean checkRoad) {
		float dx = balls[ind].x - balls[0].x;
		float dy = balls[ind].y - balls[0].y;
	    float v = MathUtil.sqrt(dx * dx + dy * dy);
		if (checkRoad) {
			angle = MathUtil.atan2(dy, dx);
			if (!checkRoad(balls, balls[ind].x, balls[ind].y, ind, v)) {
				// turn the aim away from the blocking ball step by step until the path is free
				float dx0 = balls[blocker].x - balls[0].x;
				float dy0 = balls[blocker].y - balls[0].y;
				// The sign of the cross product tells which side of the line the blocker lies on;
				// the aim turns to the other side.
				float da = (dx * dy0 - dy * dx0 > 0) ? -0.1f : 0.1f;
				float ballr = 2 * balls[0].scale;
				while (true) {
					angle += da;
					float cosm = MathUtil.cos(angle);
					float sinm = MathUtil.sin(angle);
					v = calcAimTargetWith(cosm, sinm, balls[ind].x - balls[0].x, balls[ind].y - balls[0].y, ballr);
					if (v <= 0) return -1;
					int i;
					for (i = 1; i < balls.length; i++) {
						if (i == ind) continue;
						if (!balls[i].isAvailable) continue;
						float r = calcAimTargetWith(cosm, sinm, balls[i].x - balls[0].x, balls[i].y - balls[0].y, ballr);
						if (r >= 0 && r < v) break;
					}
					if (i == balls.length ) break;
				}
			}
		} else {
			angle = MathUtil.atan2(dy, dx);
		}
		return v;
	}

	/**
	 * Finds a one-cushion route to the target by mirroring the cue ball across each cushion line,
	 * which lies halfway between the ball and its mirror: x = -1177.85, y = -557.85, x = 1169.85
	 * and y = 577.85. Returns the shortest mirrored distance, or -1, and sets angle for that
	 * route.
	 */
	protected float checkShotByBlocker(PoolBall[]balls, int ind) {
		int bid;
		float tarx, tary;
		float v, dx, dy;
		float minscore = 0;
		boolean found = false; // found path
		for (bid = 0; bid < 4; bid ++) {
			float backupballx = balls[0].x;
			float backupbally = balls[0].y;
			// mirror the cue ball across cushion bid
			float virtballx = backupballx;
			float virtbally = backupbally;
			switch (bid) {
			case 0:
				virtballx = - 2355.7f - virtballx;
				break;
			case 1:
				virtbally = - 1115.7f - virtbally;
				break;
			case 2:
				virtballx = 2339.7f - virtballx;
				break;
			case 3:
				virtbally = 1155.7f - virtbally;
				break;
			}
			
			dx = balls[ind].x - virtballx;
			dy = balls[ind].y - virtbally;
			tarx = 0;
			tary = 0;
			// The contact point is where the line from the mirrored ball to the target crosses the
			// cushion line.
			switch (bid) {
			case 0:
			case 2:
				tarx = (backupballx + virtballx) / 2;
				tary = virtbally + dy / dx * (tarx - virtballx);
				break;
			case 1:
			case 3:
				tary = (backupbally + virtbally) / 2;
				tarx = virtballx + dx / dy * (tary - virtbally);
				break;
			}
			
			// skip cushion points too close to a hole
			v = 127.15f;
			
			// Compares squared distances, so no square root is needed per hole.
			v *= v;
			int i;
			for (i = 0; i < 6; i ++) {
				float tholex = quickholesPosition[i * 2];
				float tholey = quickholesPosition[i * 2 + 1];
				float ttdx = tholex - tarx;
				float ttdy = tholey - tary;
				if (ttdx * ttdx + ttdy * ttdy < v)
					break;
			}
			if (i < 6) {
				continue;
			}
			
			v = MathUtil.sqrt(dx * dx + dy * dy);
			// An ind of -1 matches no ball, so every object ball counts as an obstacle on the leg
			// to the cushion.
			if (!checkRoad(balls, tarx, tary, -1, v)) {
				continue;
			}			
			
			// Temporarily moves the cue ball to its mirror so checkRoad can test the second leg as
			// a straight line; it is restored below, before the next cushion.
			balls[0].x = virtballx;
			balls[0].y = virtbally;
			if (checkRoad(balls, balls[ind].x, balls[ind].y, ind, v)) {
				if (!found|| v < minscore) {
					found = true;
					minscore = v;
					
					// Negating the component across the cushion turns the virtual direction back
					// into the real aim toward the cushion.
					switch (bid) {
					case 0:
					case 2:
						dx = -dx;
						break;
					case 1:
					case 3:
						dy = -dy;
						break;
					}
					angle = MathUtil.atan2(dy, dx);
				}
				
			}
			balls[0].x = backupballx;
			balls[0].y = backupbally;
					
		}
		if (!found) minscore = -1;	
		return minscore;
	}

	/**
	 * Straight pot: finds the ghost ball spot one sum of radii behind the target on the hole line.
	 * It rejects cuts with a cosine below 0.1 (sharper than about 84 degrees) and blocked paths.
	 * Returns the total travel, target-to-hole plus cue-to-ghost, and sets angle, cosda and
	 * strength.
	 */
	protected float checkStraightPot(PoolBall[]balls, int ind, int holeid) {
		final PoolBall target = balls[ind];
		final float holex = quickholesPosition[holeid * 2];
		final float holey = quickholesPosition[holeid * 2 + 1];
		float v, r;
		float dx = holex - target.x, dy = holey - target.y;
		if (!checkRoad1(balls, holex, holey, ind, v = MathUtil.sqrt(dx * dx + dy * dy))) {
			return -1;
		}
		
		r = balls[ind].scale + balls[0].scale;
		float tarx = target.x - dx / v * r;
		float tary = target.y - dy / v * r;
		dx = tarx - balls[0].x;
		dy = tary - balls[0].y;
		float dd = (holex - target.x) * dx + (holey - target.y) * dy;
		float d1 = MathUtil.sqrt(dx * dx + dy * dy);
		r = dd / v / d1;
		if (r < 0.1) {
			return -1;
		}
		if (!checkRoad(balls, tarx, tary, ind, d1)) {
			return -1;
		}
				
		v += d1;
		angle = MathUtil.atan2(dy, dx);
		cosda = r;
		// Dividing by the cosine demands more strength for thinner cuts; for example, travel 1000
		// at cosine 0.5 needs sqrt(getRollForce() * 40000). Above the maximum, the pot is
		// rejected.
		strength = MathUtil.sqrt(getRollForce() * v * 20 / r);
		if (strength > getMaxStrength()) return -1;
		return v;
	}
	
	/**
	 * Uses the same ghost ball spot as checkStraightPot, reached off one cushion by the mirror
	 * method of checkShotByBlocker. The mirrored leg has the same final direction as the real
	 * bounce, so its cosine with the hole line gives the cut. Keeps the shortest route whose
	 * strength, with factor 30, stays within the maximum.
	 */
	protected float checkPotByBlocker(PoolBall[]balls, int ind, int holeid) {
		final PoolBall target = balls[ind];
		final float holex = quickholesPosition[holeid * 2];
		final float holey = quickholesPosition[holeid * 2 + 1];
		float v, r;
		float minscore = 0;
		boolean found = false; // found path
		int bid;
		float tarx, tary;
		float chx, chy;
		float dx, dy;
		
		v = MathUtil.sqrt((holex - target.x) * (holex - target.x) + (holey - target.y) * (holey - target.y));		
		if (!checkRoad1(balls, holex, holey, ind, v)) 
			return -1;
		
		float dx1 = holex - target.x, dy1 = holey - target.y;
		r = balls[ind].scale + balls[0].scale;
		tarx = target.x - dx1 / v * r;
		tary = target.y - dy1 / v * r;		
		for (bid = 0; bid < 4; bid ++) {
			float backupballx = balls[0].x;
			float backupbally = balls[0].y;
			// mirror the cue ball across cushion bid
			float virtballx = backupballx;
			float virtbally = backupbally;
			switch (bid) {
			case 0:
				virtballx = - 2355.7f - virtballx;
				break;
			case 1:
				virtbally = - 1115.7f - virtbally;
				break;
			case 2:
				virtballx = 2339.7f - virtballx;
				break;
			case 3:
				virtbally = 1155.7f - virtbally;
				break;
			}
			
			dx = tarx - virtballx;
			dy = tary - virtbally;
			float dd = dx1 * dx + dy1 * dy;
			float d1 = MathUtil.sqrt(dx * dx + dy * dy);
			float cosda = dd / v / d1;
			if (cosda < 0.1) continue;
			
			chx = 0;
			chy = 0;
			switch (bid) {
			case 0:
			case 2:
				chx = (backupballx + virtballx) / 2;
				chy = virtbally + dy / dx * (chx - virtballx);
				break;
			case 1:
			case 3:
				chy = (backupbally + virtbally) / 2;
				chx = virtballx + dx / dy * (chy - virtbally);
				break;
			}
			
			// skip cushion points too close to a hole
			r = 127.15f;
			
			r *= r;
			int i;
			for (i = 0; i < 6; i ++) {
				float tholex = quickholesPosition[i * 2];
				float tholey = quickholesPosition[i * 2 + 1];
				float ttdx = tholex - chx;
				float ttdy = tholey - chy;
				if (ttdx * ttdx + ttdy * ttdy < r)
					break;
			}
			if (i < 6) {
				continue;
			}
			
			
			if (!checkRoad(balls, chx, chy, -1, d1)) {
				continue;
			}			
			
			balls[0].x = virtballx;
			balls[0].y = virtbally;
			if (checkRoad(balls, tarx, tary, ind, d1)) {
				// The score adds the target-to-hole distance to the mirrored cue path length.
				float score = v + d1;
				switch (bid) {
				case 0:
				case 2:
					dx = -dx;
					break;
				case 1:
				case 3:
					dy = -dy;
					break;
				}
				float sangle = MathUtil.atan2(dy, dx);
				float sstrength = MathUtil.sqrt(getRollForce() * score * 30 / cosda);
				if (!(sstrength > getMaxStrength()) && (!found || score < minscore)) {
					found = true;
					minscore = score;
					angle = sangle;
					this.strength = sstrength;
					this.cosda = cosda;
				}
				
			}
			balls[0].x = backupballx;
			balls[0].y = backupbally;				
		}
		if (!found) minscore = -1;	
		
		return minscore;
	}
	
	/**
	 * True when no available object ball lies within 2*scale of the line from ball ind toward
	 * (tarx, tary) before the given distance; the cue ball is never checked.
	 */
	protected boolean checkRoad1(PoolBall[] balls, float tarx, float tary, int ind, float distance) {
		final PoolBall target = balls[ind];
		
		float v = distance;
		float cosm = (tarx - target.x) / v;
		float sinm = (tary - target.y) / v;
		float ballr = 2 * balls[0].scale;
		for (int i = 1; i < balls.length; i ++) {
			if (i == ind) continue;
			if (!balls[i].isAvailable) continue;
			float r = calcAimTargetWith(cosm, sinm, balls[i].x - target.x, balls[i].y - target.y, ballr);
			if (r > 0 && r < v)
				return false;
		}
		return true;
	}
	
	/**
	 * Rejects a target point whose ball would cross the inner table bounds, x -1225 to 1217 and y
	 * -605 to 625. It then tests the cue ball's line the way checkRoad1 does, and on a hit records
	 * the blocking ball's index in blocker for checkStraightShot.
	 */
	protected boolean checkRoad(PoolBall[] balls, float tarx, float tary, int ind, float distance) {
		
		float v = distance;
		float cosm = (tarx - balls[0].x) / v;
		float sinm = (tary - balls[0].y) / v;
		float ballr = balls[0].scale;
		if (tarx - ballr < - 1250 + 25 || tarx + ballr > 1250 - 33
			|| tary - ballr < -630 + 25 || tary + ballr > 630 - 5) {
			return false;
		}
		ballr = 2 * balls[0].scale;
		for (int i = 1; i < balls.length; i ++) {
			if (i == ind) continue;
			if (!balls[i].isAvailable) continue;
			float r = calcAimTargetWith(cosm, sinm, balls[i].x - balls[0].x, balls[i].y - balls[0].y, ballr);
			if (r > 0 && r < v) {
				blocker = i;
				return false;
			}
		}
		return true;
	}

	/**
	 * Outputs of the check methods. Each successful check overwrites them, so callers copy them
	 * right after the call that produced them.
	 */
	float angle;
	int blocker;
	float cosda;
	float strength;
	float tarx, tary;
	
	/**
	 * Gives the distance along (cosm, sinm) to where the ray first comes within r of the point at
	 * offset (dx, dy), by solving a quadratic. Returns -1 when the point lies behind or the ray
	 * misses. Example: direction (1,0), offset (100,0) and r 40 give a discriminant of 6400 and a
	 * result of (200 - 80) / 2 = 60. A start already within r gives a non-positive result, which
	 * callers reject.
	 */
	protected float calcAimTargetWith(float cosm, float sinm, float dx, float dy, float r) {
		float a, minusb, c, dot;
		dot = dx * cosm + dy * sinm;
		if (dot < 0) return -1;
		a = cosm * cosm + sinm * sinm;
		minusb = 2 * dot;
		c = dx * dx + dy * dy - r * r;
		c = minusb * minusb - 4 * a * c;
		if (c < 0) return -1;
		return (minusb - MathUtil.sqrt(c)) / (a * 2);
	}
	
	// distance along (vx, vy) to the segment starting at (-x0, -y0) with direction (dx, dy) and length t, or -1
	private static float workout(float x0, float y0, float dx, float dy, float vx, float vy, float t) {
		// Solves start of ray + a*(vx, vy) = segment start + s*(dx, dy) with 2D cross products,
		// where a is the ray distance. s, found by projecting onto the unit direction, must lie in
		// [0, t]. Near-parallel lines and hits at or behind the ray start give -1.
		float a, b;
		a = dy * vx - dx * vy;
		b = x0 * dy - y0 * dx;
		if (Math.abs(a) < 0.001) return -1;
		a = b / a;
		if (a <= 0) return -1;
		
		x0 = -x0 + a * vx;
		y0 = -y0 + a * vy;
		b = x0 * dx + y0 * dy;
		if (0 <= b && b <= t)
			return a;
		return -1;
	}	
	/**
	 * Six hole centres, stored as x, y pairs.
	 */
	static final float[] quickholesPosition = { 
		- 1225,  - 605,  
		- 1225,   625,  
		0,  - 605,  
		0,   625,  
		1217,  - 605,  
		1217,   625,  
	};
	/**
	 * Four cushion segments, stored as x0, y0, x1, y1 and joining the corner holes; each runs in
	 * the positive x or y direction.
	 */
	static final float[] quickblockersPosition = { 
		- 1225,  - 605,  - 1225,  625,
		- 1225,  - 605,  1217,  - 605,
		1217,  - 605,  1217,  625,
		-1225,  625,  1217,  625,
	};
	
	@Override
	public void onClick(PoolRule.RoundState rs, PoolBall[] balls) {
		// Any click simply sets the round running.
		rs.state = STATE_RUNNING;
	}
}
