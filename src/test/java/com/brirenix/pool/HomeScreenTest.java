/*
 * Tests the two launcher entry points without a real home screen. The widget, created through the
 * shadow widget manager, must start the game activity from its button. The live wallpaper engine
 * is driven on the paused main looper with a fake surface; it must draw on each timing step while
 * visible and stop when hidden. Frame canvases record what each draw posted.
 */
package com.brirenix.pool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The parts the launcher and the wallpaper picker start: the widget and the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	@Test
	public void widgetButtonStartsTheGame() {
		Application app = RuntimeEnvironment.getApplication();
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
		// Widget updates for this package must reach this receiver first.
		assertEquals(LuncherWidget.class.getName(), app.getPackageManager().queryBroadcastReceivers(update, 0).get(0).activityInfo.name);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The widgets start from a layout without the button; each update's views replace it, so the
		// button found is the one onUpdate gives.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		// A second widget added later leaves the first one's button working.
		int first = widgets.createWidget(LuncherWidget.class, android.R.layout.simple_list_item_1);
		// The second widget is created inside the array, before the loop, so both clicks run after
		// both widgets exist.
		for (int id : new int[] { first, widgets.createWidget(LuncherWidget.class, android.R.layout.simple_list_item_1) }) {
			widgets.getViewFor(id).findViewById(R.id.btn).performClick();
			// getNextStartedActivity takes the intent off the queue, so the second check sees only
			// the second click.
			assertEquals(new ComponentName(app, Main.class), shadowOf(app).getNextStartedActivity().getComponent());
		}
	}

	/** What one frame drew on the wallpaper's surface: its bitmaps and the angle the last was drawn at. */
	private static class Frame extends Canvas {
		/**
		 * Bitmaps in the order they were drawn.
		 */
		final List<Bitmap> bitmaps = new ArrayList<>();
		/**
		 * angle is the sum of every rotate on this canvas; drawnAngle is that sum when the last
		 * bitmap was drawn.
		 */
		float angle, drawnAngle;

		@Override
		public void rotate(float degrees) {
			// The sum is never undone, as only rotate and drawBitmap are overridden.
			angle += degrees;
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			bitmaps.add(bitmap);
			drawnAngle = angle;
		}
	}

	/**
	 * Posted frames in order, filled by the fake surface.
	 */
	private final List<Frame> frames = new ArrayList<>();

	@Test
	public void wallpaperSwingsTheMedalWhileVisible() {
		Application app = RuntimeEnvironment.getApplication();
		Intent pick = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName());
		// The wallpaper picker's intent must resolve to this service.
		assertEquals(CubeWallpaper1.class.getName(), app.getPackageManager().queryIntentServices(pick, 0).get(0).serviceInfo.name);
		CubeWallpaper1 service = Robolectric.buildService(CubeWallpaper1.class).create().get();
		SurfaceHolder surface = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				// A new recording canvas for every lock keeps the frames apart.
				return new Frame();
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				frames.add((Frame) canvas);
			}
		};
		// The host hands the engine its surface; only that part is stood in for.
		CubeWallpaper1.CubeEngine engine = service.new CubeEngine() {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return surface;
			}
		};
		// Sizing to 480x800 and then showing each draw one frame.
		engine.onCreate(surface);
		engine.onSurfaceChanged(surface, PixelFormat.RGBX_8888, 480, 800);
		engine.onVisibilityChanged(true);
		// 120 ms at 40 ms steps gives three timed frames.
		idle(40 * 3);
		engine.onVisibilityChanged(false);
		// 400 ms more while hidden must add no frame.
		idle(400);
		// One frame when sized, one when shown, one each 40 ms while visible, none once hidden.
		assertEquals(5, frames.size());
		for (Frame f : frames) {
			// Three bitmaps per frame, the first covering the whole surface.
			assertEquals(3, f.bitmaps.size());
			assertEquals(480, f.bitmaps.get(0).getWidth());
			assertEquals(800, f.bitmaps.get(0).getHeight());
		}
		// The medal swings: each timed frame draws it at a new angle, within 30 degrees.
		for (int i = 2; i < 5; i++) {
			// Starting at index 2 compares each timed frame with the one before it, the first with
			// the frame drawn on showing.
			assertTrue(Math.abs(frames.get(i).drawnAngle) <= 30);
			assertNotEquals(frames.get(i - 1).drawnAngle, frames.get(i).drawnAngle, 0.01f);
		}
	}

	private void idle(int ms) {
		// Runs the main looper's tasks that fall due within ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
