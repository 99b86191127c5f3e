package com.privalor.basket;

import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.util.MatrixStack;

/**
 * 层级类。
 * 
 * 层级用来准备绘制的基础矩阵（正交投影），同时可以作为绘制内容的容器，方便管理。
 * 
 * @ingroup Basket
 */
public class Layer extends ContainerBase {

	/**
	 * 创建一个Layer实例。
	 * 
	 * @param capability
	 *            保存最多子顶点数量。
	 * @param width
	 *            layer屏幕宽度。
	 * @param height
	 *            layer屏幕高度。
	 */
	public Layer(int capability, float width, float height) {
		super(capability);
		setSize(width, height);
	}
	
	/**
	 * 创建一个Layer实例。
	 * 
	 * @param capability
	 *            保存最多子顶点数量。
	 */
	public Layer(int capability) {
		// Width, height and center stay 0 until setSize is called.
		super(capability);
	}

	/**
	 * 获得layer是否可见。
	 * 
	 * @return layer是否可见。
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * 修改可见性。
	 * 
	 * 当前layer和它的子为一个整体。
	 * 
	 * @param visible
	 *            true=可见，false=不可见。
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * 是否在屏幕上，等同于是否可见。
	 * 
	 * @return 是否在屏幕上。
	 */
	public boolean isOnScreen() {
		return isVisible();
	}

	/**
	 * 设置大小，viewport
	 * 
	 * @param width
	 *            屏幕的逻辑宽度。
	 * @param height
	 *            屏幕的逻辑高度。
	 */
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		// The ortho projection is centered on the layer. For example, setSize(800, 480) gives the
		// center (400, 240).
		centerx = width / 2;
		centery = height / 2;
	}

	@Override
	public void precommit(Engine engine, RenderQueueManager rqm) {
		MatrixStack ms = engine.getMatrixStack();
		// Pushed here and popped in postcommit. ContainerBase.commit commits the children between
		// the two, so they all use this projection.
		ms.push();
		ms.top().loadOrtho2D(centerx, centery, width, height);
	}
	
	@Override
	public void postcommit(Engine engine, RenderQueueManager rqm) {
		engine.getMatrixStack().pop();
	}

	
	@Override
	public void commit(Engine engine, RenderQueueManager rqm) {
		// An invisible layer skips the whole commit, including precommit and postcommit, so the
		// push and pop stay paired.
		if (visible) {
			super.commit(engine, rqm);
		}
	}
	
	@Override
	public void tick(long timeSpan) {
		// A hidden layer also stops ticking its children.
		if (visible) {
			super.tick(timeSpan);
		}
	}

	private boolean visible = true;
	public float width;
	public float height;
	public float centerx;
	public float centery;
}
