package com.privalor.basket;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;

/**
 * GameEngine托管类，各种事件的托管地址。所有遵守GameEngine系框架的应用都应从本类派生。
 * 
 * @ingroup Basket
 */
public class GameActivity extends Activity {

	/**
	 * 游戏引擎类，维持引擎运行，由GameActivity初始化。
	 */
	public Engine engine;

	public void setCurrentDrawable(Drawable drawable) {
		currentDrawable = drawable;
	}

	/**
	 * 每loop被调用一次。
	 * 
	 * @param timeSpan
	 *            前loop执行时间
	 */
	public void onGameLoop(long timeSpan) {
	}

	/**
	 * 每loop被调用一次，即渲染一次的时间
	 * 
	 * @param timeSpan
	 *            前loop执行时间
	 */
	public void tick(long timeSpan) {
		// Read once into a local so the null check and the call use the same object even if
		// setCurrentDrawable runs meanwhile. This runs on the logic thread.
		Drawable drawable = currentDrawable;
		if (drawable != null) {
			drawable.tick(timeSpan);
		}
	}

	/**
	 * 每loop被调用一次，即渲染一次的时间
	 * 
	 * @param rqm
	 *            渲染队列管理器引用
	 */
	public void commit(RenderQueueManager rqm) {
		// Same single read as in tick. This runs on the logic thread while it holds the render
		// queue's monitor.
		Drawable drawable = currentDrawable;
		if (drawable != null) {
			drawable.commit(engine, rqm);
		}
	}

	/**
	 * 在onSurfaceCreated中调用，这时可以进行资源的加载等。
	 * 
	 * @param gl
	 *            基于opengles 1.0的GL10接口
	 */
	public void onEngineReady(GL10 gl) {
	}
	/**
	 * 在onSurfaceCreated中调用，这时可以进行资源的加载等。
	 * 
	 * @param gl
	 *            基于opengles 2.0的GL20接口
	 */
	public void onEngineReady(GL20 gl) {
	}

	/**
	 * 在资源加载完成的回调
	 * 
	 * @param gl
	 *            基于opengles 1.0的GL10接口
	 */
	public void onResourceLoaded(GL10 gl) {
	}
	
	/**
	 * 在资源加载完成的回调
	 * 
	 * @param gl
	 *            基于opengles 2.0的GL20接口
	 */
	public void onResourceLoaded(GL20 gl) {
	}

	/**
	 * 画帧回调
	 * 
	 * @param gl
	 *            基于opengles 1.0的GL10接口
	 */
	public void onDrawFrame(GL10 gl) {
	}
	
	/**
	 * 画帧回调
	 * 
	 * @param gl
	 *            基于opengles 2.0的GL20接口
	 */
	public void onDrawFrame(GL20 gl) {
	}

	/**
	 * 画布变化回调，即viewport变化。
	 * 
	 * @param gl
	 *            基于opengles 1.0的GL10接口
	 * @param w
	 *            画布宽度
	 * @param h
	 *            画布高度
	 */
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// 关闭背面剔除 (GL_CULL_FACE)，开启预乘alpha混合 (GL_ONE, GL_ONE_MINUS_SRC_ALPHA)
		gl.glDisable(2884);
		gl.glBlendFunc(1, 771);
		gl.glEnable(3042);
	}
	
	/**
	 * 画布变化回调，即viewport变化。
	 * 
	 * @param gl
	 *            基于opengles 2.0的GL20接口
	 * @param w
	 *            画布宽度
	 * @param h
	 *            画布高度
	 */
	public void onSurfaceChanged(GL20 gl, int w, int h) {
		// 关闭背面剔除 (GL_CULL_FACE)，开启预乘alpha混合 (GL_ONE, GL_ONE_MINUS_SRC_ALPHA)
		gl.glDisable(2884);
		gl.glBlendFunc(1, 771);
		gl.glEnable(3042);
	}

	/**
	 * 一般用于反初始化。
	 */
	public void destroy() {
		// Clearing the field makes a second destroy(), such as the one from onDestroy, do nothing.
		if (engine != null) {
			engine.destroy();
			engine = null;
		}
	}

	@Override
	public void onPause() {
		// The engine and sound are paused before the platform onPause runs.
		if (engine != null) {
			engine.pause();
		}
		SoundManager.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (engine != null) {
			engine.resume();
		}
		SoundManager.onResume();
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first. createFullScreeen then requests the no-title feature before
		// attaching the view, which Android requires to come before setContentView.
		super.onCreate(savedInstanceState);

		// A subclass that assigns engine before calling super.onCreate skips the default
		// full-screen engine.
		if (engine == null)
			engine = GameEngine.createFullScreeen(this);
	}

	@Override
	public void onDestroy() {
		destroy();
		super.onDestroy();
	}

	/**
	 * 触摸事件处理。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false reports the event as not consumed.
		MotionService.processMotionEvent(event);
		return false;
	}

	/**
	 * 触摸点按下事件处理
	 * 
	 * @param index
	 *            触摸点的index
	 */
	public void onTouchDown(int index) {

	}

	/**
	 * 触摸点抬起事件处理
	 * 
	 * @param index
	 *            触摸点的index
	 */
	public void onTouchUp(int index) {

	}

	/**
	 * 当前渲染对象。
	 */
	protected Drawable currentDrawable = null;
}
