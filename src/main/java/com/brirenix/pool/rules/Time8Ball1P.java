/*
 * Racks sixteen balls for an eight-ball mode. A static block builds the cue spot and a
 * fifteen-ball triangle into ballsPos once. Each resetBalls call then shuffles that shared table
 * in place and copies it onto the balls. The shuffle never moves pair 8. It mixes balls 1 to 7
 * among themselves and 9 to 15 among themselves, after sometimes swapping the two groups.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.math.MathUtil;

public class Time8Ball1P extends TimeRuleBase {

	@Override
	public int getBallCount() {
		return 16;
	}
	
	/**
	 * Holds x, y pairs by ball id. The static block overwrites pairs 0 to 15.
	 */
	public static float[] ballsPos={0,0,
									-200,0,0,200,
									200,0,0,-200,
									-350,0,
									350,0,-500,0,
									500,0,-650,0,
									650,0,-800,0,
									800,0,-950,0,
									950,0,-1100,0,
									1100,0};
	
	static
	{
		ballsPos[0]=-705.0f;ballsPos[1]=0.0f;
		
		float baseX=505.0f,baseY=0;
		float r=49.15f,rowX,rowY,columnX,columnY;
		rowX=MathUtil.cos(30)*r*2;
		rowY=-r*MathUtil.sin(30)*2;
		columnX=0;
		columnY=r*2;
		int c=2;
		// triangle rack, with a small random jitter per ball
		for (int m=0;m<5;m++)
		{
			for (int n=0;n<=m;n++)
			{
				float d=0;
				if (m%2==0) d=-1.0f*Math.abs(n-m/2);
				ballsPos[c++]=m*rowX+baseX+n*columnX+rand.nextFloat()*1-0.5f+d;
				ballsPos[c++]=m*rowY+baseY+n*columnY+rand.nextFloat()*1-0.5f;
			}
		}
		
		// Ball 8 takes pair 5's spot, the middle of the third row.
		swapPos(5, 8);
		swapPos(2, 10);
		swapPos(6, 11);
		swapPos(7, 14);
	}
	
	public static void swapPos(int i,int j){
		float tmp;
		tmp=ballsPos[i*2];
		ballsPos[i*2]=ballsPos[j*2];
		ballsPos[j*2]=tmp;
		tmp=ballsPos[i*2+1];
		ballsPos[i*2+1]=ballsPos[j*2+1];
		ballsPos[j*2+1]=tmp;
	}
	
	private static void resetBallsPos(){
		// Since the table is changed in place, each call starts from the previous layout. This
		// negation mirrors balls 1 to 15 in y on every call.
		for (int i=1;i<=15;i++) ballsPos[i*2+1]=-ballsPos[i*2+1];
		if (rand.nextBoolean()==true){
			for (int i=1;i<=7;i++) swapPos(i, i+8);
		}
		for (int i=1;i<=7;i++){
			// k is uniform in 1..i, giving a shuffle within each group that never touches pair 8.
			int k=rand.nextInt(i)+1;
			if (i!=k) swapPos(i, k);
			k=rand.nextInt(i)+1;
			if (i!=k) swapPos(i+8, k+8);
		}
	}
	
	public static void reset8BallBalls(PoolBall[] balls){
		resetBallsPos();
		boolean swap=rand.nextBoolean();
		for (int i=0;i<balls.length&&i<ballsPos.length;i++){
			balls[i].x=ballsPos[i*2];
			balls[i].y=ballsPos[i*2+1];
			// A single random flip applies to every ball in this call.
			if (swap) balls[i].y=-balls[i].y;
			balls[i].reset();
			balls[i].isAvailable=true;
			balls[i].setVisible(true);
		}
	}
	
	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
		reset8BallBalls(balls);
	}
}
