/*
 * Gives the default rule set: it loads the textures, fixes the table, ball and force constants,
 * and lays out ten blockers and six holes from flat coordinate tables. Most game callbacks are
 * empty, and getBallCount and getPlayerCount return 0, which leaves the racks and game flow to
 * subclasses. canPut and putBall both check a spot against the play-area bounds and the other
 * available balls. canPut also tests the holes, and putBall searches for a nearby free spot on the
 * same row when the requested one is taken.
 */
package com.brirenix.pool.rules;

import android.util.Log;

import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.engine.PoolAI;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolBlocker;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.resources.Texture;

import java.util.Random;

public class RuleImplBase implements PoolRule {

	/**
	 * Table and ball sizes in the same units as every coordinate table below. MAX_STRENGTH is what
	 * getMaxStrength returns.
	 */
	public static final float MAX_STRENGTH=4000,BALL_RADIUS=47.15f,TABLE_WIDTH=2810,TABLE_HEIGHT=1530;
	static final float bb=100;
	/**
	 * Each blocker takes four consecutive values, passed in that order to setLinePosition. The 40
	 * values make ten blockers.
	 */
	static final float[] blockersPosition=new float[]{-1305,-665,   1305,-665,
														-1305,-665,    
														-1305,665, 1305,-665,
														1305,665,  -1305,665,
														1305,665,  -1225,520, -1225,-490, 
														-1120,-605,   -100,-605, 100,-605, 
														1120,-605,
														
														1217,520, 1217,-500,
														-1120,625,   -100,625, 100,625, 
														1120,625
														
	};
	
	/**
	 * Triples of x, y and radius for six holes, read by resetHoles, canPut and getHoleCount.
	 */
	static final float[] holePosition=new float[]{0,-628,80,
													-1220,-600,70,
													 1220,-600,70,
													 0,650,80, 
													 -1230,630,70,
													 1220,630,70};
	
	
	public static boolean isPractice=false;
	
	Texture ballWhite,ballShadow,ballHighlight,circle;
	Texture[] ballTextures;
	
	public int difficulty=0;
	
	/**
	 * All textures load at construction. ballTextures[k] holds the texture for ball k+1, an offset
	 * getBallTexture relies on.
	 */
	public RuleImplBase() {
		ballWhite=PoolHelper.loadTexture(R.drawable.ballwhite);
		
		final int[] resource=new int[]{ R.drawable.ball1,R.drawable.ball2,R.drawable.ball3,R.drawable.ball4,R.drawable.ball5,
				R.drawable.ball6,R.drawable.ball7,R.drawable.ball8,R.drawable.ball9,R.drawable.ball10,
				R.drawable.ball11,R.drawable.ball12,R.drawable.ball13,R.drawable.ball14,R.drawable.ball15};
		
		ballTextures=new Texture[resource.length];
		for (int i=0;i<ballTextures.length;i++) ballTextures[i]=PoolHelper.loadTexture(resource[i]);
		
		ballShadow=PoolHelper.loadTexture(R.drawable.shadow);
		ballHighlight=PoolHelper.loadTexture(R.drawable.highlight);
		circle=PoolHelper.loadTexture(R.drawable.circle);
	}
	
	@Override
	public float getTableWidth() {
		return TABLE_WIDTH;
	}

	@Override
	public float getTableHeight() {
		return TABLE_HEIGHT;
	}
	
	@Override
	public float getBallRadius(){
		return BALL_RADIUS;
	}

	
	@Override
	public float getForce(){
		return 1500;
	}
	
	@Override
	public Texture getBallTexture(int ballid){
		// Id 0 uses the white texture and ids 1 to 15 map to ballTextures[0] to ballTextures[14]. Any other id
		// throws.
		return ballid==0?ballWhite:ballTextures[ballid-1];
	}

	@Override
	public Texture getShadowTexture(){
		return ballShadow;
	}

	@Override
	public Texture getHighlightTexture(){
		return ballHighlight;
	}
	
	@Override
	public Texture getTargetTexture(){
		return circle;
	}
	
	@Override
	public int getBallCount() {
		return 0;
	}

	@Override
	public int getPlayerCount() { return 0; }

	@Override
	public int getPlayerType(int playerid) {
		return PLAYER_TYPE_PLAYER;
	}
	
	@Override
	public void resetBalls(PoolBall[] balls,PoolHole[] holes) {
	}
	
	@Override
	public PoolRule.RoundState createRoundState(){
		return new RoundState();
	}

	@Override
	public void resetRoundState(PoolRule.RoundState roundstate) {
	}

	@Override
	public void onClick(PoolRule.RoundState roundstate, PoolBall[] balls) {
	}

	@Override
	public void onRoundOver(PoolRule.RoundState roundState, PoolBall[] balls,PoolHole[] holes) {
	}
	
	@Override
	public void onTimeOver(PoolRule.RoundState roundState, PoolBall[] balls) {
	}

	@Override
	public boolean onPotBall(PoolRule.RoundState roundstate, int ballid, PoolBall[] balls, PoolHole hole) {
		return false;
	}

	@Override
	public void newMatch(PoolRule.RoundState roundstate,PoolBall[] balls, PoolHole[] holes){
	}

	@Override
	public void onHitBall(PoolRule.RoundState roundstate, int ballid1,int ballid2,PoolBall[] balls) {
	}
	
	@Override
	public void onHitBlocker(RoundState roundstate, int ballid, int blockerid, PoolBall[] balls, PoolBlocker[] blockers) {
	}

	@Override
	public float getDefaultAimAngle() {
		return 0;
	}

	@Override
	public float getMinStrength() {
		return 200;
	}

	@Override
	public float getMaxStrength() {
		return MAX_STRENGTH;
	}

	@Override
	public int getBlockerCount() {
		return blockersPosition.length/4;
	}

	@Override
	public void resetBlockers(PoolBlocker[] blockers) {
		// The loop runs over the given array, so the array must have no more than getBlockerCount
		// entries or the table index overflows. Every blocker gets the same force of 1200.
		for (int i=0;i<blockers.length;i++)
		{
			blockers[i].setLinePosition(blockersPosition[i*4], blockersPosition[i*4+1], blockersPosition[i*4+2], blockersPosition[i*4+3]);
			blockers[i].force=1200;
		}
	}

	@Override
	public float getHoleGravity() {
		return 3600;
	}

	@Override
	public PoolAI getAI() {
		return null;
	}

	@Override
	public int getAimTarget(PoolRule.RoundState roundstate) {
		return -1;
	}

	@Override
	public int getClickTarget(PoolRule.RoundState roundstate) {
		return 0;
	}

	@Override
	public boolean isAvailableTarget(PoolRule.RoundState roundstate,PoolBall[] balls,int target) {
		// Id 0, the ball drawn with the white texture, is never a valid target.
		if (target==0) return false;
		return true;
	}

	@Override
	public boolean canPut(PoolBall[] balls,int ind,float x,float y) {
		final float ballr=BALL_RADIUS;
		// Rejects a spot where the ball would cross the play area, which runs from -1225 to 1217
		// in x and from -605 to 625 in y.
		if (x-ballr<-1225|| x+ballr>1217||
				y-ballr<-605||y+ballr>625) return false;
		// Two balls overlap when their centres are closer than twice the radius. Comparing squared
		// distances with 4r², about 8892.5 for r=47.15, avoids a square root.
		final float powerr=ballr*ballr*4;
		for (int i=0;i<balls.length;i++){
			if (i==ind||!balls[i].isAvailable) continue;
			float dx=balls[i].x-x;
			float dy=balls[i].y-y;
			if (powerr>dx*dx+dy*dy) return false;
		}
		for (int i=0;i<holePosition.length/3;i++){
			float dx=x-holePosition[i*3];
			float dy=y-holePosition[i*3+1];
			// The clearance is the placed ball's scale plus the hole radius. For example, at (0,
			// -600) with scale 47.15, the first hole at (0, -628) gives dy=28 against r=127.15, so
			// the spot is rejected.
			float r=balls[ind].scale+holePosition[i*3+2];
			if (dx*dx+dy*dy<r*r) return false;
		}
		return true;
	}

	@Override
	public int getHoleCount() {
		return holePosition.length/3;
	}

	@Override
	public void resetHoles(PoolHole[] holes) {
		for (int i=0;i<holes.length;i++)
		{
			holes[i].setPosition(holePosition[i*3],holePosition[i*3+1]);
			// The table value is a radius, so the size is the diameter: 160 for the middle holes
			// and 140 for the corner holes.
			final float scale=holePosition[i*3+2]*2;
			holes[i].setSize(scale, scale);
			holes[i].effect_type=-1;
		}
	}

	@Override
	public float getRollForce(){
		return 100;
	}
	
	static Random rand=new Random();
	/**
	 * Resets ball ind and makes it visible and available, then places it at or near (basex,
	 * basey). roundstate is not read.
	 */
	public void putBall(final RoundState roundstate, final PoolBall[] balls,final int ind, final float basex,
			final float basey,final boolean bIgnoreOtherball) {
		PoolBall ball=balls[ind];
		ball.reset();
		ball.setVisible(true);
		ball.isAvailable=true;
		float x=basex,y=basey;
		if (bIgnoreOtherball) 
		{
			ball.x=x;ball.y=y;
			return;
		}
		// 95.3 is the contact distance used throughout this search, and rr is its square, 9082.09.
		final float balld=95.3f;
		float rr=balld*balld;
		int i;
		for (i=0;i<balls.length;i++){
			if (i==ind||!balls[i].isAvailable) continue;
			float dx=balls[i].x-x;
			float dy=balls[i].y-y;
			if (dx*dx+dy*dy<rr) break;
		}
		// i reaches balls.length only when no other available ball lies within contact distance,
		// so the requested spot is used unchanged.
		if (i>=balls.length)
		{
			ball.x=x;ball.y=y;
			return;
		}
		
		// the spot is taken: look for the closest free spot on the same row next to another ball
		float mind=0;
		boolean found=false;
		for (int j=0;j<balls.length;j++)
		{
			if (j==ind||!balls[j].isAvailable) continue;
			// For each neighbour j within contact distance vertically, dpx is the horizontal
			// offset at which a ball on row basey just touches j. For example, j 50 units off the
			// row gives dpx = sqrt(9082.09 - 2500) ≈ 81.1, so candidates sit 81.1 to either side
			// of j.
			float dpy=balls[j].y-basey;
			float dpx=rr-dpy*dpy;
			if (dpx<0) continue;
			dpx=MathUtil.sqrt(dpx);
			
			ball.x=balls[j].x+dpx;
			ball.y=basey;
			float ddr=Math.abs(ball.x-basex);
			// These limits are the play-area x bounds shrunk by the radius 47.15. A candidate
			// becomes the best only if it is closer to basex than the best so far and no ball
			// other than j lies within contact distance.
			if (ball.x<=1169.85f&& ball.x>=-1177.85f&&
					(!found||ddr<mind)){
				for (i=0;i<balls.length;i++){
					if (i==ind||i==j||!balls[i].isAvailable) continue;
					float dx=balls[i].x-ball.x;
					float dy=balls[i].y-ball.y;
					if (dx*dx+dy*dy<rr) break;
				}
				if (i>=balls.length)
				{
					Log.d("Pool","I'm here! ddr = "+ddr);
					found=true;
					mind=ddr;
					x=ball.x;y=ball.y;
				}
			}
			
			// Repeats the same test for the candidate on j's other side.
			ball.x=balls[j].x-dpx;
			ddr=Math.abs(ball.x-basex);
			if (ball.x<=1169.85f&& ball.x>=-1177.85f&&
					(!found||ddr<mind)){
				for (i=0;i<balls.length;i++){
					if (i==ind||i==j||!balls[i].isAvailable) continue;
					float dx=balls[i].x-ball.x;
					float dy=balls[i].y-ball.y;
					if (dx*dx+dy*dy<rr) break;
				}
				if (i>=balls.length)
				{
					Log.d("Pool","I'm here! ddr = "+ddr);
					found=true;
					mind=ddr;
					x=ball.x;y=ball.y;
				}
			}
		}
		// If no candidate passed, x and y still hold basex and basey, so the ball goes to the
		// requested spot even though it overlaps another ball.
		ball.x=x;ball.y=y;
	}

	@Override
	public void onPutFreeball(PoolRule.RoundState roundstate, PoolBall[] balls,int ind) {
	}

	@Override
	public boolean showTargetSign(RoundState roundstate) {
		return false;
	}

	@Override
	public void resetRoundStateData(RoundState roundState) {
	}
	
	@Override
	public void checkFreeballArea(RoundState roundstate, PoolBall ball0){
	}
}
