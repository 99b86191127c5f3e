/*
 * Clips drawing to a rectangle given in the parent layer's units by turning it into a pixel
 * scissor box. commitTo converts windowx, windowy, windoww and windowh into a Snapshot, using the
 * layer's centre and size and the screen size in Main. postcommit then queues this container again
 * with null data. render enables the scissor test for a Snapshot and disables it for null.
 */
package com.brirenix.pool.engine;

import com.brirenix.pool.Main;
import com.privalor.basket.Layer;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;

public class WindowContainer extends SimpleContainer {

	static class Snapshot
	{
		public int x,y,w,h;
	};
	
	public Layer parentLayer;
	public float windowx,windowy,windoww,windowh;
	
	public WindowContainer(int rfilter,Layer paLayer) {
		super(rfilter);
		parentLayer=paLayer;
	}

	@Override
	protected Object createSnapshotData()
	{
		return new Snapshot();
	}
		
	@Override
	public boolean commitTo(Engine engine, Object data) {
		if (parentLayer==null)	return false;
		Snapshot ss=(Snapshot) data;
		//---------------CALCULATING SCREEN POSITION---------------
		float sx,sy,wx,wy;
		// sx and sy are pixels per layer unit, with y flipped by the minus sign; (wx, wy) is the
		// layer corner with the lowest x and highest y, which maps to pixel (0, 0).
		sx=Main.width/parentLayer.width;
		sy=-Main.height/parentLayer.height;
		wx=parentLayer.centerx-parentLayer.width/2;
		wy=parentLayer.centery+parentLayer.height/2;
		
		ss.x=(int) ((windowx-wx)*sx);
		ss.y=(int) ((windowy-wy)*sy);
		ss.w=(int) (windoww*sx);
		ss.h=(int) (windowh*sy);
		// A negative sy makes ss.h negative for a positive windowh, so these swaps move the origin
		// to the other corner and keep the sizes non-negative. For example, ss.y=300 and ss.h=-100
		// become ss.y=200 and ss.h=100.
		if (ss.w<0) { ss.x+=ss.w;ss.w=-ss.w; }
		if (ss.h<0) { ss.y+=ss.h;ss.h=-ss.h; }
		// Adds one pixel to each size, offsetting the truncation done by the int casts above.
		ss.w++;
		ss.h++;
		return true;
	}

	@Override
	public void postcommit(Engine engine,RenderQueueManager rqm){
		super.postcommit(engine,rqm);
		// This entry carries null data, which render takes as the signal to switch scissoring off.
		rqm.add(this,null);
	}
	
	@Override
	public void render(GL10 gl,Object data) {
		if (data==null)	gl.glDisable(GL10.GL_SCISSOR_TEST);
		else
		{
			Snapshot ss=(Snapshot) data;
			gl.glScissor(ss.x,ss.y,ss.w,ss.h);
			gl.glEnable(GL10.GL_SCISSOR_TEST);
		}
	}

	@Override
	public void render(GL20 gl,Object data) {
		if (data==null)	gl.glDisable(GL10.GL_SCISSOR_TEST);
		else
		{
			Snapshot ss=(Snapshot) data;
			gl.glScissor(ss.x,ss.y,ss.w,ss.h);
			gl.glEnable(GL10.GL_SCISSOR_TEST);
		}
	}
	
	/**
	 * Half-open test in layer units: the lower edges count as inside and the upper edges do not.
	 * With a negative windoww or windowh it always returns false.
	 */
	public boolean isInside(float cx,float cy){
		float x=cx-windowx;
		float y=cy-windowy;
		if (x<0||y<0||x>=windoww||y>=windowh) return false;
		return true;
	}
	
	
}
