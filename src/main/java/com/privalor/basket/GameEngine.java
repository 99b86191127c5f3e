/*
 * Runs the game on two threads. The GL renderer callbacks reach drawFrame, onSurfaceChanged and
 * onSurfaceCreated, while a logic thread, started from onSurfaceCreated, calls onLogicFrame about
 * every 16 ms. Each logic frame ticks the bound GameActivity and has it commit drawables into the
 * shared RenderQueueManager while holding that object's monitor; drawFrame then swaps the queue
 * and renders each entry with its data. A loading phase, started on every surface creation, holds
 * back both sides until HWResourceManager reports it is finished. attachActivity must run before
 * any callback, because most of them call into activity.
 */
package com.privalor.basket;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Loading;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLSurfaceView;
import com.privalor.basket.opengl.Renderer;
import com.privalor.basket.resources.HWResourceManager;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * 渲染引擎，包括OpenGL ES渲染，事件接收和分发，以及自定义事件回调的接口。
 * 
 * @ingroup Basket
 */
public class GameEngine implements MotionService.Handler, Engine {

	/**
	 * debug使用的一个变量
	 */
	static int logicFrameCount = 0;
	
	/**
	 * debug使用的一个变量
	 */
	static int renderFrameCount = 0;
	
	/**
	 * 切换frame时使用的锁
	 */
	static Object frameSwitchLock = new Object();

	/**
	 * 暂停逻辑线程时使用的锁。
	 */
	protected static Object pauseLock = new Object();

	/**
	 * 暂停标志,当onResume之后由暂停转回来。
	 */
	public static boolean paused = false;
	
	/**
	 * 设置loading图的回调，应该在onEngineReady回调中设置
	 * @param loading
	 * 		loading回调实例
	 */
	@Override
	public void setLoading(Loading loading) {
		// Takes effect on the next startLoadResource or loadResourceTick call, because both read
		// this field.
		this.loading = loading;
	}

	/**
	 * 绑定到指定的GameActivity，需要先调用此方法绑定Activity。这时外围环境和这个引擎就挂上钩了。
	 * @param activity
	 * 		要绑定的GameActivity。
	 */
	public void attachActivity(GameActivity activity) {
		this.activity = activity;
		Util.context = activity;
		// Publishes the activity as Util.context. The view is built only on the first call, with
		// an ES 2 context and a GameRenderer; later calls reuse it and only set it as the
		// activity's content.
		if (glView == null) {
			glView = new GLSurfaceView(activity);
			glView.setEGLContextClientVersion(2);
			glView.setRenderer(new GameRenderer());
		}
		activity.setContentView(glView);
	}
	
	/**
	 * 获得矩阵。
	 * @return 程序当前的矩阵。
	 */
	@Override
	public MatrixStack getMatrixStack(){
		return matrix_stack;
	}

	/**
	 * OpenGL渲染回调。渲染线程回调
	 */
	protected void drawFrame(GL10 gl) {

		// Time and FPS counters update on every render callback, even while loading or when no new
		// queue is ready.
		Time.update();
		FPSCounter.onFrame();
		
		// While loading, each frame advances loading by one loadResourceTick. When that returns
		// false, loading ends and onResourceLoaded fires; nothing is rendered in that frame.
		if (loadingResource) {
			if (!HWResourceManager.loadResourceTick(gl, loading)) {
				loadingResource = false;
				this.activity.onResourceLoaded(gl);
			}
		} else if (rqm.Swap()){
			// Texture unloads requested through unLoadTexture are carried out here, inside the GL
			// frame callback.
			rqm.unLoadTextureInRender();
			GameActivity activity = this.activity;
			if (activity != null)
				activity.onDrawFrame(gl);
			// list and data are read as parallel arrays: entry i renders with data[i], and only
			// the first count entries are used.
			Drawable[] list = rqm.getRenderingList();
			Object[] data = rqm.getRenderingData();
			int count = rqm.getRenderingCount();
			for (int i = 0; i < count; i++)
				list[i].render(gl, data[i]);
		}
	}
	/**
	 * OpenGL渲染回调。渲染线程回调
	 */
	protected void drawFrame(GL20 gl) {

		// Same steps as the GL10 overload, for renderers that run with the GL20 interface.
		Time.update();
		FPSCounter.onFrame();
		
		if (loadingResource) {
			if (!HWResourceManager.loadResourceTick(gl, loading)) {
				loadingResource = false;
				this.activity.onResourceLoaded(gl);
			}
		} else if (rqm.Swap()){
			rqm.unLoadTextureInRender();
			GameActivity activity = this.activity;
			if (activity != null)
				activity.onDrawFrame(gl);
			Drawable[] list = rqm.getRenderingList();
			Object[] data = rqm.getRenderingData();
			int count = rqm.getRenderingCount();
			for (int i = 0; i < count; i++)
				list[i].render(gl, data[i]);
		}
	}
	
	/**
	 * 获取画布宽度
	 * @return 画布宽度
	 */
	public float getSurfaceWidth() {
		// Both sizes are 0 until the first onSurfaceChanged.
		return surfaceWidth;
	}
	
	/**
	 * 获取画布高度
	 * @return 画布高度
	 */
	public float getSurfaceHeight() {
		return surfaceHeight;
	}

	/**
	 * OpenGL画布改变
	 * @param gl
	 *            OpenGL调用的对象。
	 */
	protected void onSurfaceChanged(GL10 gl, int w, int h) {
		// Stores the size, makes gl the GLHelper target and sets a full-surface viewport before
		// the activity's handler, so that handler's GL state setup applies to this surface.
		Log.d("Basket", "w=" + w + " h=" + h);
		surfaceWidth = w;
		surfaceHeight = h;
		GLHelper.setGL(gl);
		gl.glViewport(0, 0, w, h);
		
		activity.onSurfaceChanged(gl, w, h);
	}
	
	/**
	 * OpenGL画布改变
	 * @param gl
	 *            OpenGL调用的对象。
	 */
	protected void onSurfaceChanged(GL20 gl, int w, int h) {
		// Mirrors the GL10 overload.
		Log.d("Basket", "w=" + w + " h=" + h);
		surfaceWidth = w;
		surfaceHeight = h;
		GLHelper.setGL(gl);
		gl.glViewport(0, 0, w, h);
		
		activity.onSurfaceChanged(gl, w, h);
	}

	/**
	 * 逻辑帧回调
	 * @param timeSpan
	 *        逻辑帧间隔，以ms为单位。
	 */
	protected void onLogicFrame(long timeSpan) {
		// During loading, touches are discarded and there is no tick or commit, so the render
		// queue keeps its previous contents.
		Time.updateLoop();
		FPSCounter.onLoop();

		if(loadingResource) {
			MotionService.ignoreTouchEvent();
		} else {
			// This engine is passed as the MotionService.Handler, and its onTouchDown and
			// onTouchUp forward to the activity.
			MotionService.onLogicFrame(this);
			
			GameActivity activity = this.activity;
			if (activity != null) {
				// onGameLoop runs before tick, so game logic sees the drawables before they
				// advance.
				activity.onGameLoop(timeSpan);
				activity.tick(timeSpan);
			}

			// The queue is cleared and refilled under rqm's monitor, so any other code
			// synchronizing on rqm sees it whole. notifyAll then wakes every thread waiting on
			// rqm.
			synchronized (rqm) {
				rqm.Clear();
				
				if (activity != null) {
					activity.commit(rqm);
				}

				rqm.notifyAll();
			}
		}
	}
	
	/**
	 * Uptime in ms at the start of the most recent logic frame, written by the logic thread.
	 */
	public long getFrameTime() {
		return lastTime;
	}

	/**
	 * 创建逻辑线程。
	 * 逻辑帧的基础方法。
	 */
	protected void createLogicThread() {
		// Only one logic thread is started per engine, even though onSurfaceCreated calls this on
		// every surface creation.
		if (logicThread == null){
			logicThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!finished) {
						// 更新当前时间
						long now = SystemClock.uptimeMillis();
						// Example: with lastTime 1000 and now 1020, timeSpan is 20, which exceeds
						// 12, so a frame runs. If that frame takes 5 ms, the thread sleeps 11 ms
						// to fill out 16 ms. A timeSpan of 12 or less skips straight to the pause
						// check and the loop spins again.
						long timeSpan = now - lastTime;
						
						// 大于指定逻辑最小时间间隔时才会进行更新
						if (timeSpan > 12L) {
							// Set before onLogicFrame runs, so getFrameTime reports the frame's
							// start.
							lastTime = now;
							
							onLogicFrame(timeSpan);
							
							// switch to update
							Thread.yield();
							
							long consume = SystemClock.uptimeMillis() - now;
							if (consume < 16L) {
								try {
									// sleep直到下一次logic frame到了
									Thread.sleep(16L - consume);
								} catch (Exception e) {
								}
							}				
						}
						
						// The thread parks here while paused; resume and destroy clear the flag
						// and notify pauseLock. finished is tested only at the top of the loop, so
						// after destroy the current iteration still completes.
						synchronized (pauseLock) {
							while (paused) {
								try {
									pauseLock.wait();
								} catch (InterruptedException e) {
								}
							}
						}
					}
				}
			});
			logicThread.start();
		}
	}

	/**
	 * OpenGL画布生成成功，生成之后初始化。
	 * @param gl
	 *            OpenGL调用的对象。
	 * @param config
	 *            配置项。
	 */
	protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs on each surface creation. Resources are first marked lost, and loading restarts
		// every time, but onEngineReady fires only until engineReady is set, which destroy resets.
		HWResourceManager.onDeviceLost();
		GLHelper.setGL(gl);

		// 创建logic线程
		createLogicThread();
		
		// 引擎已ready
		if (!engineReady) {
			engineReady = true;
			// onEngineReady runs before startLoadResource, so a Loading set inside it is the one
			// that loading uses.
			activity.onEngineReady(gl);
		}
		
		// 开始加载资源
		loadingResource = true;
		HWResourceManager.startLoadResource(gl, loading);
	}
	
	/**
	 * OpenGL画布生成成功，生成之后初始化。
	 * @param gl
	 *            OpenGL调用的对象。
	 * @param config
	 *            配置项。
	 */
	protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
		// Same sequence as the GL10 overload.
		HWResourceManager.onDeviceLost();
		GLHelper.setGL(gl);

		// 创建logic线程
		createLogicThread();
		
		// 引擎已ready
		if (!engineReady) {
			engineReady = true;
			activity.onEngineReady(gl);
		}
		
		// 开始加载资源
		loadingResource = true;
		HWResourceManager.startLoadResource(gl, loading);
	}

	/**
	 * 画布丢失回调。
	 */
	protected void onSurfaceLost() {
		// Only marks hardware resources lost; onSurfaceCreated is what restarts loading.
		Log.w("Basket", "surface lost!");
		HWResourceManager.onDeviceLost();
	}

	/**
	 * 渲染类。
	 */
	private class GameRenderer extends Renderer {
		
		/**
		 * Each callback forwards to the engine's overload for the same GL interface.
		 */
		@Override
		protected void onDrawFrame(GL10 gl) {
			drawFrame(gl);
		}

		@Override
		protected void onSurfaceChanged(GL10 gl, int w, int h) {
			GameEngine.this.onSurfaceChanged(gl, w, h);
		}

		@Override
		protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GameEngine.this.onSurfaceCreated(gl, config);
		}

		@Override
		protected void onDrawFrame(GL20 gl) {
			drawFrame(gl);
		}

		@Override
		protected void onSurfaceChanged(GL20 gl, int w, int h) {
			GameEngine.this.onSurfaceChanged(gl, w, h);
		}

		@Override
		protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
			GameEngine.this.onSurfaceCreated(gl, config);
		}

		@Override
		public void onSurfaceLost() {
			GameEngine.this.onSurfaceLost();
		}
	}

	/**
	 * 创建全屏的引擎。
	 * 
	 * 依靠GameActivity创建。
	 */
	public static GameEngine createFullScreeen(GameActivity activity) {
		// 全屏
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// 去除标题栏
		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 保持屏幕高亮
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The window flags and the NO_TITLE request come before attachActivity calls
		// setContentView, because Android requires requestFeature before content is set.
		GameEngine ret = new GameEngine();
		ret.attachActivity(activity);

		return ret;
	}

	/**
	 * 创建竖屏全屏的引擎。
	 */
	public static GameEngine createPortraitFullScreen(GameActivity activity) {
		// 全屏
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// 去除标题栏
		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 保持屏幕高亮
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 竖屏
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Same setup as createFullScreeen, plus a portrait orientation request.
		GameEngine ret = new GameEngine();
		ret.attachActivity(activity);

		return ret;
	}

	/**
	 * 创建横屏全屏的引擎。
	 */
	public static GameEngine createLandscapeFullScreen(GameActivity activity) {
		// 全屏
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// 去除标题栏
		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 保持屏幕高亮
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 横屏
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Same setup as createFullScreeen, plus a landscape orientation request.
		GameEngine ret = new GameEngine();
		ret.attachActivity(activity);

		return ret;
	}

	/**
	 * Stops the GL view, then sets the static paused flag under pauseLock so the logic thread
	 * parks at its next check. It then flags rqm and wakes one thread waiting on rqm's monitor.
	 */
	@Override
	public void pause() {
		Log.d("Basket", "paused");
		if (glView != null)
			glView.onPause();

		synchronized (pauseLock) {
			paused = true;
		}

		rqm.paused = true;

		synchronized (rqm) {
			rqm.notify();
		}
	}

	/**
	 * Reverses pause: restarts the view, clears rqm.paused, then clears paused and wakes the
	 * parked logic thread.
	 */
	@Override
	public void resume() {
		Log.d("Basket", "resumed");
		if (glView != null)
			glView.onResume();

		rqm.paused = false;

		synchronized (pauseLock) {
			paused = false;
			pauseLock.notify();
		}
	}

	/**
	 * Clears paused and sets finished in the same pauseLock section, so a parked logic thread
	 * wakes and leaves its loop. It also swaps in an empty View, resets engineReady and drops
	 * resource state; activity must still be set when this runs.
	 */
	@Override
	public void destroy() {
		Log.d("Basket", "finished");
		synchronized (pauseLock) {
			paused = false;
			finished = true;
			pauseLock.notify();
			engineReady = false;

			activity.setContentView(new View(activity));

			HWResourceManager.onDeviceLost();
			HWResourceManager.clearActive();
		}
	}

	/**
	 * Pointer ids from MotionService pass unchanged to the activity.
	 */
	@Override
	public void onTouchDown(int id) {
		activity.onTouchDown(id);
	}

	@Override
	public void onTouchUp(int id) {
		activity.onTouchUp(id);

	}

	/**
	 * Only hands the texture to rqm; drawFrame calls unLoadTextureInRender at the start of each
	 * swapped frame.
	 */
	@Override
	public void unLoadTexture(Texture tex) {
		rqm.unLoadTexture(tex);
	}

	
	/**
	 * Activity指针。管理这个引擎的GameActivity。
	 */
	public GameActivity activity = null;

	/**
	 * Loading回调类，用作显示loading图以及获取loading进度。
	 */
	private Loading loading;
	
	/**
	 * 画布宽度
	 */
	private float surfaceWidth;
	
	/**
	 * 画布高度
	 */
	private float surfaceHeight;

	/**
	 * 渲染队列管理器。
	 */
	private RenderQueueManager rqm = new RenderQueueManager();

	/**
	 * 逻辑线程对象。
	 */
	protected Thread logicThread = null;
	
	/**
	 * 矩阵栈
	 */
	private MatrixStack matrix_stack = new MatrixStack();	
	
	/**
	 * 是否完成标记
	 */
	protected boolean finished = false;
	
	/**
	 * 引擎是否已Ready
	 */
	boolean engineReady = false;
	
	/**
	 * 正在加载资源。
	 */
	private boolean loadingResource = false;
	
	/**
	 * OpenGL Surface View
	 */
	private GLSurfaceView glView = null;
	
	/**
	 * 最近一次循环的时间
	 */
	protected long lastTime = SystemClock.uptimeMillis();
}
