/*
 * Stand-in for the device's GL thread and touch screen, which Robolectric does not have.
 * It builds the activity as the launcher would, then does the host's part in lock-step:
 * the surface is created and sized, each frame runs one logic frame and one drawn frame
 * (GL calls go through the engine's own GL20 to android.opengl.GLES20, which Robolectric serves),
 * the main looper and clock move on, and touches and the back key arrive as MotionEvents and key events.
 */
package com.privalor.basket;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class Device<A extends GameActivity> {
	public static final long FRAME_MS = 16;
	public final ActivityController<A> controller;
	public final A activity;
	public final GameEngine engine;
	private final android.opengl.GLSurfaceView.Renderer renderer;
	private long downTime;

	public Device(Class<A> activityClass, int width, int height) {
		controller = Robolectric.buildActivity(activityClass).setup();
		activity = controller.get();
		engine = (GameEngine) activity.engine;
		// The logic frames are run here, one per frame, instead of on the engine's own thread.
		engine.logicThread = Thread.currentThread();
		android.opengl.GLSurfaceView view = ReflectionHelpers.getField(engine, "glView");
		renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
	}

	/** One frame: the clock and main looper move on, then a logic frame and a drawn frame. */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		engine.lastTime = SystemClock.uptimeMillis();
		engine.onLogicFrame(FRAME_MS);
		// A real GLSurfaceView calls onDrawFrame from its own GL thread, over and over by default.
		// Here it is called once per frame(), on the caller's thread, just after the logic frame.
		renderer.onDrawFrame(null);
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** Frames until the loading screen is done. */
	public void load() {
		for (int i = 0; i < 2000 && loading(); i++)
			frame();
		frames(2);
	}

	/** The scene the activity shows now. */
	public Object current() {
		return activity.currentDrawable;
	}

	public boolean loading() {
		return ReflectionHelpers.<Boolean>getField(engine, "loadingResource");
	}

	public void wait(int ms) {
		frames((int) Math.max(1, ms / FRAME_MS));
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	public void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		frame();
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
		frames(2);
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(2);
	}
}
