/*
 * Draws its children under its own 2D transform: precommit pushes a matrix-stack level with
 * translation to the center, rotation and scale. postcommit pops that level, so the two must be
 * paired to keep the stack balanced. While invisible, commit skips the base commit.
 */
package com.privalor.basket;

import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.util.MatrixStack;

/**
 * 简单的绘图容器，可以对它做缩放旋转等操作
 *
 */
public class SimpleContainer extends ContainerBase {
	
	public float centerx = 0;
	public float centery = 0;
	public float scalex = 1;
	public float scaley = 1;
	public float rotation = 0;
	boolean isVisible = true;
	
	public SimpleContainer(int capability) {
		super(capability);
	}
	
	@Override
	public void commit(Engine engine, RenderQueueManager rqm) {
		if(isVisible) {
			super.commit(engine, rqm);
		}
	}
	
	
	@Override
	public void precommit(Engine engine, RenderQueueManager rqm) {
		MatrixStack ms = engine.getMatrixStack();
		// The push gives the container its own level, so the transforms below affect only what is
		// drawn before the matching pop.
		ms.push();	
		ms.top().pushTranslate2D(centerx, centery);
		ms.top().pushRotation2D(rotation);
		ms.top().pushScale2D(scalex, scaley);
	}

	@Override
	public void postcommit(Engine engine, RenderQueueManager rqm) {
		engine.getMatrixStack().pop();	
	}
	
	public boolean isVisible(){
		return isVisible;
	}
	
	public void setVisible(boolean bVisible){
		isVisible = bVisible;
	}
	
}
