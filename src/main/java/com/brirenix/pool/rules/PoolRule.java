/*
 * Sets out what a game mode gives the pool engine: table and ball sizes, force and strength
 * constants, and textures. It also lays out the starting positions of balls, holes and blockers.
 * Callbacks for clicks, hits, pots, free-ball placement, round end and timeouts work on a shared
 * RoundState. Ball, hole and blocker arrays are passed into each call, so an implementation
 * changes those objects in place.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolAI;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.resources.Texture;

public interface PoolRule {
	
	/**
	 * Values that getPlayerType returns for a player id.
	 */
	public static final int PLAYER_TYPE_PLAYER=0,PLAYER_TYPE_AI=1;
	
	/**
	 * Values stored in RoundState.state.
	 */
	public static final int STATE_WAITING=1,STATE_RUNNING=2,STATE_FREEBALL=3,STATE_END=4;
	
	/**
	 * Mutable per-game record made by createRoundState and handed to each callback. Per Java
	 * defaults, every int field starts at 0 except lastFouledPlayer at -1, counttime starts false
	 * and playerScore starts null until a rule allocates it.
	 */
	public static class RoundState{
		public boolean counttime;
		public int state,lastFouledPlayer=-1;
		public int currentPlayer,winner,totalGameTime;
		public int matchCount,roundCount,potInOneBreak,combo,roundTime,restTime;
		public int[] playerScore;
	}
	
	public float getTableWidth();
	public float getTableHeight();
	public float getBallRadius();
	public float getForce();
	public float getRollForce();
	public int getBallCount();
	public int getPlayerCount();
	public Texture getBallTexture(int ballid);
	public Texture getShadowTexture();
	public Texture getHighlightTexture();
	public Texture getTargetTexture();
	public int getPlayerType(int playerid);
	public int getClickTarget(PoolRule.RoundState roundstate);
	public float getDefaultAimAngle();
	public void resetBalls(PoolBall[] balls,PoolHole [] poolHoles);
	public int getBlockerCount();
	public void resetBlockers(PoolBlocker[] blockers);
	public int getHoleCount();
	public void resetHoles(PoolHole[] holes);
	public float getHoleGravity();
	public RoundState createRoundState();
	public void resetRoundState(RoundState roundstate);
	public void onClick(RoundState roundstate,PoolBall[] balls);
	public void onRoundOver(RoundState roundState, PoolBall[] balls,PoolHole[] holes);
	public void onTimeOver(RoundState roundState,PoolBall[] balls);
	public boolean onPotBall(RoundState roundstate, int ballid, PoolBall[] balls,PoolHole hole);
	public void onHitBall(RoundState roundstate, int ballid1, int ballid2, PoolBall[] balls);
	public void newMatch(RoundState roundstate, PoolBall[] balls, PoolHole[] holes);
	public void onHitBlocker(RoundState roundstate, int ballid, int blockerid, PoolBall[] balls, PoolBlocker[] blockers);
	public float getMinStrength();
	public float getMaxStrength();
	public PoolAI getAI();
	public int getAimTarget(RoundState roundstate);
	/**
	 * RuleImplBase's version rejects only id 0 and accepts any other target.
	 */
	public boolean isAvailableTarget(RoundState roundstate,PoolBall[] balls,int target);
	/**
	 * RuleImplBase's version tests the spot against the play-area bounds, the other available
	 * balls and the holes.
	 */
	public boolean canPut(PoolBall[] balls,int ind,float x,float y);
	public void onPutFreeball(RoundState roundstate, PoolBall[] balls,int ind);
	public boolean showTargetSign(RoundState roundstate);
	public void resetRoundStateData(RoundState roundState);
	public void checkFreeballArea(RoundState roundstate,PoolBall ball);
}
