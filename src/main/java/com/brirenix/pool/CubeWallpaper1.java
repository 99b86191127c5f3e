/*
 * Live wallpaper that paints a background bitmap stretched to the surface and a medal bitmap
 * swinging like a pendulum. A surface size change reloads both bitmaps and draws at once. While
 * the engine is visible, each drawn frame reposts the mDrawCube runnable 40 ms later, and that
 * runnable advances the angle in update before drawing again. Hiding the wallpaper, destroying its
 * surface or destroying the engine cancels the pending post, and the loop stops until it is
 * visible again.
 */
package com.brirenix.pool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Live wallpaper that draws the table background with a swinging gold medal.
 */
public class CubeWallpaper1 extends WallpaperService {
	/**
	 * Single handler on the service's main thread, shared by every engine the service creates,
	 * used to schedule frames.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new CubeEngine();
	}

	class CubeEngine extends Engine {
		private final Paint mPaint = new Paint();
		private Bitmap medal;
		private Bitmap background;
		private int width, height;
		private static final int BACKGROUND_WIDTH = 480;
		private static final int BACKGROUND_HEIGHT = 800;
		private float rotation;
		private long lastUpdateTime;
		/**
		 * Sum of uptime deltas between update calls. lastUpdateTime is not reset when the
		 * wallpaper becomes visible again, so the first tick after a pause adds the whole hidden
		 * interval.
		 */
		private long totalTime;

		private boolean mVisible;
		private final Runnable mDrawCube = new Runnable() {
			public void run() {
				update();
				drawFrame();
			}
		};

		CubeEngine() {
			final Paint paint = mPaint;
			paint.setColor(0xffffffff);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);
			rotation = 0.0f;
			lastUpdateTime = SystemClock.uptimeMillis();
			totalTime = 0;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawCube);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawCube);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			// The medal is half size, scaled further by the surface's ratio to the 480x800 design
			// size, and the test uses integer division. For example, 720x1280 gives 1 versus 1, so
			// the width branch runs and scale = 0.5 × 720/480 = 0.75.
			float scale = 0.5f;
			if (width / BACKGROUND_WIDTH > height / BACKGROUND_HEIGHT) {// 长宽比大时
				scale *= height * 1.0f / BACKGROUND_HEIGHT;
			} else {// 宽长比大时
				scale *= width * 1.0f / BACKGROUND_WIDTH;
			}
			loadBackground(width, height);
			loadMedal(scale);
			drawFrame();
		}

		private void loadBackground(int width, int height) {
			// Frees the previous background before replacing it, so repeated size changes do not
			// keep old pixel buffers alive.
			if (background != null && !background.isRecycled())
				background.recycle();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = true;
			opts.inScaled = true;
			Bitmap decoded = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_carpet, opts);
			// Stretched to exactly the surface size, ignoring aspect ratio, so drawing at 0,0
			// covers the whole canvas.
			background = Bitmap.createScaledBitmap(decoded, width, height, true);
			decoded.recycle();
		}

		private void loadMedal(float scale) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = true;
			opts.inScaled = true;
			Bitmap decoded = BitmapFactory.decodeResource(getResources(),
					R.drawable.honor_gold, opts);
			medal = Bitmap.createScaledBitmap(decoded,
					(int) (decoded.getWidth() * scale),
					(int) (decoded.getHeight() * scale), true);
			decoded.recycle();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawCube);
		}

		/*
		 * Draw one frame of the animation. This method gets called repeatedly
		 * by posting a delayed Runnable while the wallpaper is visible.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;
			try {
				// lockCanvas can return null when the surface is not ready. Nothing is drawn and
				// unlock is skipped, but rescheduling below still happens.
				c = holder.lockCanvas();
				if (c != null) {
					c.drawBitmap(background, 0, 0, null);
					drawMedal(c);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}

			// Reschedule the next redraw
			mHandler.removeCallbacks(mDrawCube);
			// Removing first keeps at most one pending post, so calls from visibility or size
			// changes do not start extra loops. 1000/25 is 40 ms.
			if (mVisible) {
				mHandler.postDelayed(mDrawCube, 1000 / 25);
			}
		}

		private void drawMedal(Canvas c) {
			c.drawBitmap(background, 0, 0, null);
			int x = (width - medal.getWidth()) / 2;
			// Centres the medal within the top 70% of the surface. For example, height 800 and a
			// 100 px medal give y = (560 - 100) / 2 = 230.
			int y = (height * 7 / 10 - medal.getHeight()) / 2;
			c.save();
			// The pivot is the horizontal centre at the medal's top edge, so it swings about that
			// point.
			c.rotate(rotation, width / 2, y);
			c.drawBitmap(medal, x, y, null);
			c.restore();
		}

		private void update() {
			long now = SystemClock.uptimeMillis();
			long melta = now - lastUpdateTime;
			lastUpdateTime = now;
			totalTime += melta;
			// The angle oscillates between -30 and +30 degrees with a period of 2π·600 ≈ 3770 ms.
			// totalTime 0 gives 30, and about 942 ms gives 0.
			rotation = (float) (30 * Math.cos(totalTime / 600.0f));
		}
	}

}
