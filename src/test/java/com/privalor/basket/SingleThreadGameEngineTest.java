/*
 * Tests SingleThreadGameEngine, where one frame on the GL thread ticks, commits and draws the
 * scene, and touches reach a Motionable through MotionService. setUp builds OneThreadGame with
 * Robolectric and takes the GLSurfaceView's renderer by reflection. It then drives that renderer
 * by hand: the surface is created and sized to 800x480, then frames run until the engine's
 * loadingResource flag clears, for at most 1000 frames. Each frame moves the shadow clock 16 ms
 * before onDrawFrame, so every tick span is 16. The scene and the motion callbacks write to log,
 * tagging each entry with the thread it ran on, and the tests compare that text.
 */
package com.privalor.basket;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.opengl.GL20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The engine's other entry: logic and drawing on the GL thread, touches through MotionService. */
@RunWith(RobolectricTestRunner.class)
public class SingleThreadGameEngineTest {
	/** A game on SingleThreadGameEngine whose scene records what the engine does to it. */
	public static class OneThreadGame extends GameActivity implements Motionable {
		/**
		 * It is emptied at the end of setUp, so each test sees only its own frames.
		 */
		final StringBuilder log = new StringBuilder();

		@Override
		public void onCreate(Bundle b) {
			// The engine is assigned ahead of super.onCreate(b), so GameActivity's creation runs
			// with this engine in place.
			engine = SingleThreadGameEngine.createFullScreeen(this);
			super.onCreate(b);
		}

		/** As Main, the first scene opens once loading is done. */
		@Override
		public void onResourceLoaded(GL20 gl) {
			// Each method logs its name followed by on(), so one string checks both the order
			// tick, commit, draw and the thread each step ran on.
			setCurrentDrawable(new DrawableObject() {
				public void tick(long span) { log.append("tick ").append(span).append(on()); }
				protected boolean commitTo(Engine e, Object data) { log.append("commit").append(on()); return true; }
				public void render(GL20 gl, Object data) { log.append("draw").append(on()); }
			});
		}

		@Override
		public void onSurfaceChanged(GL20 gl, int w, int h) {
			super.onSurfaceChanged(gl, w, h);
			// This overrides whatever super.onSurfaceChanged set, so one surface pixel is one
			// motion unit.
			MotionService.xScale = MotionService.yScale = 1;
		}

		@Override
		public void onTouchDown(int index) {
			// The 100, 10 is taken off the touch point. In the touch test, a down at (130, 50)
			// arrives as begin 30.0,40.0.
			MotionService.startMotion(index, this, 100, 10);
		}

		/**
		 * main is the thread that ran setUp. A callback from any other thread is logged as off
		 * thread, and the string comparisons then fail.
		 */
		static String on() { return Thread.currentThread() == main ? "; " : " off thread; "; }
		static Thread main;

		public void onMotionBegin(int id, float x, float y) { log.append("begin " + x + "," + y + "; "); }
		public void onMotionMove(int id, float x, float y) { log.append("move " + x + "," + y + "; "); }
		public void onMotionOver(int id, float x, float y) { log.append("over " + x + "," + y + "; "); }
		public void onMotionCancel(int id) { log.append("cancel; "); }
		/**
		 * Every point counts as inside, so no touch is dropped by hit testing.
		 */
		public boolean isInside(float x, float y) { return true; }
	}

	private OneThreadGame game;
	private android.opengl.GLSurfaceView.Renderer renderer;

	@Before
	public void setUp() {
		OneThreadGame.main = Thread.currentThread();
		game = Robolectric.buildActivity(OneThreadGame.class).setup().get();
		// The host's GL thread, driven here as Device drives it.
		android.opengl.GLSurfaceView view = ReflectionHelpers.getField(game.engine, "glView");
		renderer = ReflectionHelpers.getField(view, "mRenderer");
		// The renderer gets null GL10 and EGLConfig arguments, as Device also passes them.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		// The 1000-frame bound keeps a load that never clears loadingResource from looping
		// forever.
		for (int i = 0; i < 1000 && ReflectionHelpers.<Boolean>getField(game.engine, "loadingResource"); i++)
			frame();
		game.log.setLength(0);
	}

	private void frame() {
		// The clock moves before the frame, so the engine measures a 16 ms span, and the first
		// test expects tick 16.
		ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		renderer.onDrawFrame(null);
	}

	@Test
	public void ticksCommitsAndDrawsAFrameOnOneThread() {
		frame();
		assertEquals("tick 16; commit; draw; ", game.log.toString());
		// The frame time equals the uptime after the clock moved, so it is taken inside the frame.
		assertEquals(SystemClock.uptimeMillis(), ((SingleThreadGameEngine) game.engine).getFrameTime());
	}

	@Test
	public void touchReachesTheMotionable() {
		touch(MotionEvent.ACTION_DOWN, 130, 50);
		touch(MotionEvent.ACTION_MOVE, 150, 70);
		touch(MotionEvent.ACTION_UP, 150, 70);
		// Tick, commit and draw entries are stripped out, leaving only motion. The expected text
		// has a move at the down point itself right after begin, and an off-thread callback would
		// add " off thread" and break the match.
		assertEquals("begin 30.0,40.0; move 30.0,40.0; move 50.0,60.0; over 50.0,60.0; ",
				game.log.toString().replaceAll("(tick 16|commit|draw); ", ""));
	}

	private void touch(int action, float x, float y) {
		// The down time is 0 and there is no meta state. After dispatch the event is recycled, and
		// a frame runs so the engine handles the touch before the next one.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		game.dispatchTouchEvent(e);
		e.recycle();
		frame();
	}
}
