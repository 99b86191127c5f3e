/*
 * Computer-player contract: think or thinkFreeball studies the round state, balls, blockers and
 * holes, and the getters report a shot angle, strength and target coordinates.
 */
package com.brirenix.pool.engine;

import com.brirenix.pool.rules.PoolRule;

public interface PoolAI {

    public void think(PoolRule.RoundState roundState,  PoolBall[] balls, PoolBlocker[] blockers, PoolHole[] holes);
    public void thinkFreeball(PoolRule.RoundState roundState, PoolBall[] balls, PoolBlocker[] blockers, PoolHole[] holes);
    
    public float getAngle();
    
    public float getStrength();
    
    public float getTarX();
    public float getTarY();
}
