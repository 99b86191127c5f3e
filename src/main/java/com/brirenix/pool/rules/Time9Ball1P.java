/*
 * Racks ten balls in a diamond for a nine-ball mode. The static block writes the cue spot and nine
 * rack spots into ballsPos once and moves ball 9 to the centre. Each resetBalls call shuffles
 * balls 2 to 8 in place, then copies the table onto the balls.
 */
package com.brirenix.pool.rules;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.resources.Texture;

import java.util.Random;

public class Time9Ball1P extends TimeRuleBase {

	@Override
	public int getBallCount() {
		return 10;
	}
	
	@Override
	public Texture getBallTexture(int ballid){
		return ballid==0?ballWhite:ballTextures[ballid-1];
	}
	
	private static float[] ballsPos={0,0,
									-200,0,0,200,
									200,0,0,-200,
									-350,0,
									350,0,-500,0,
									500,0,-650,0};
	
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
		// diamond rack: skip the outer spots of rows 3 and 4
		for (int m=0;m<5;m++)
		{
			for (int n=0;n<=m;n++)
			{
				// Rows keep 1, 2, 3, 2 and 1 spots, giving nine balls in pairs 1 to 9.
				if (m==3&&(n==0||n==m)) continue;
				if (m==4&&n!=2) continue;
				ballsPos[c++]=m*rowX+baseX+n*columnX;
				ballsPos[c++]=m*rowY+baseY+n*columnY;
			}
		}
		
		// Pair 5 is the middle of the third row, so ball 9 ends in the centre and ball 5 at the
		// back.
		swapPos(5, 9);
	}
	
	private static void swapPos(int i,int j){
		float tmp;
		tmp=ballsPos[i*2];
		ballsPos[i*2]=ballsPos[j*2];
		ballsPos[j*2]=tmp;
		tmp=ballsPos[i*2+1];
		ballsPos[i*2+1]=ballsPos[j*2+1];
		ballsPos[j*2+1]=tmp;
	}
	
	static Random rand=new Random();
	private static void resetBallsPos(){
		for (int i=2;i<=8;i++){
			// k is uniform in 2..i, so apex ball 1 and centre ball 9 keep their spots. The shuffle
			// builds on the previous call's layout.
			int k=rand.nextInt(i-1)+2;
			if (i!=k) swapPos(i, k);
		}
	}
	
	public static void reset9BallBalls(PoolBall[] balls){
		resetBallsPos();
		for (int i=0;i<balls.length&&i<ballsPos.length;i++){
			balls[i].x=ballsPos[i*2];
			balls[i].y=ballsPos[i*2+1];
			balls[i].reset();
			balls[i].isAvailable=true;
			balls[i].setVisible(true);
		}
	}
	
	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
		reset9BallBalls(balls);
	}
	
}
