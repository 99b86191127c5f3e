/*
 * Runs game logic and rendering on the GL renderer thread. Each drawFrame first runs onLogicFrame,
 * which updates time, dispatches touches through MotionService, and has the activity rebuild the
 * RenderQueueManager. It then either advances resource loading or swaps the queue and renders
 * every entry. Each surface creation restarts resource loading, so no game frames are drawn until
 * HWResourceManager reports it is done. GameRenderer forwards each GL10 and GL20 callback to the
 * matching overload here. pause and resume drive the GLSurfaceView and wake a Swap that is
 * waiting.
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

public class SingleThreadGameEngine implements MotionService.Handler,Engine {
	
	
	/**
	 * Filled and drained on the same renderer thread, one frame at a time.
	 */
	private RenderQueueManager rqm = new RenderQueueManager();
	
	static int renderFrameCount = 0;
	static Object frameSwitchLock = new Object();
	
	private static Object pauseLock = new Object();
	public static boolean paused = false;
	
	
	private Loading loading;
	
	/**
	 * Set on every surface creation and cleared once loadResourceTick reports completion.
	 */
	private boolean loadingResource = false;		//loading中时不做游戏
	
	private GLSurfaceView glView = null;
	private GameActivity activity = null;
	
	private float surfaceWidth;
	private float surfaceHeight;
	

	private MatrixStack matrix_stack = new MatrixStack();
	private long lastTime = SystemClock.uptimeMillis();

	/**
	 * Ensures onEngineReady reaches the activity only once per engine until destroy resets it.
	 */
	boolean engineReady = false; //是否已经调用过activity的onEngineReady
	
	@Override
	public void setLoading(Loading loading) {
		this.loading = loading;
	}
	
	
	
	/**
	 * Must run before any surface callback, because those callbacks dereference activity. The view
	 * is created for an OpenGL ES 2 context.
	 */
	public void attachActivity(GameActivity activity) {
		this.activity = activity;
		Util.context = activity;
		glView = new GLSurfaceView(activity);
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(new GameRenderer());
		activity.setContentView(glView);
	}
	
	@Override
	public MatrixStack getMatrixStack() {
		return matrix_stack;
	}


	/**
	 * GameRenderer实现中的drawFrame，渲染线程中调用
	 */
	protected void drawFrame(GL10 gl) {
		Time.update();
		FPSCounter.onFrame();
		
		// Logic runs even during loading. onLogicFrame still dispatches touches then, but skips
		// the game loop.
		onLogicFrame(Time.ticksSinceLastFrame);	
		
		//loading中不进行游戏处理，只显示loading
		if(loadingResource) {
			//loadResourceTick返回false表示当前资源加载完毕
			if(!HWResourceManager.loadResourceTick(gl, loading)) {
				loadingResource = false;
				this.activity.onResourceLoaded(gl);
			}
		} else {
			// Clear in onLogicFrame has just marked the queue ready on this same thread, so Swap
			// returns without waiting.
			if(rqm.Swap()) {
				GameActivity currentActivity = activity;
				if(currentActivity!=null) {
					currentActivity.onDrawFrame(gl);
				}		
				Drawable[] list = rqm.getRenderingList();
				Object[] data = rqm.getRenderingData();
				int count = rqm.getRenderingCount();
				
				// Entries render in the order the activity committed them.
				for(int i=0; i<count; i++) {
					list[i].render(gl, data[i]);
				}
				
			}
		}
	}
	
	protected void drawFrame(GL20 gl) {
		Time.update();
		FPSCounter.onFrame();
		onLogicFrame(Time.ticksSinceLastFrame);	
		//loading中不进行游戏处理，只显示loading
		if(loadingResource) {
			//loadResourceTick返回false表示当前资源加载完毕
			if(!HWResourceManager.loadResourceTick(gl, loading)) {
				loadingResource = false;
				this.activity.onResourceLoaded(gl);
			}
		}else {
			// Unlike the GL10 overload, the activity's onDrawFrame runs here before Swap, and even
			// when Swap returns false.
			GameActivity currentActivity = activity;
			if(currentActivity!=null) {
				currentActivity.onDrawFrame(gl);
			}
			if(rqm.Swap()) {
				Drawable[] list = rqm.getRenderingList();
				Object[] data = rqm.getRenderingData();
				int count = rqm.getRenderingCount();
				
				for(int i=0; i<count; i++) {
					list[i].render(gl, data[i]);
				}
			
			}
		}
		
	}
	
	public float getSurfaceWidth() {
		return surfaceWidth;
	}

	public float getSurfaceHeight() {
		return surfaceHeight;
	}
	

	
	/**
	 * GameRenderer实现中的onSurfaceChanged，surface尺寸改变时调用
	 */
	protected void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.d("Basket", "w="+w+" h="+h);
		// Sizes are stored before the activity is notified, so getSurfaceWidth/Height already hold
		// the new values in its callback.
		surfaceWidth = w;
		surfaceHeight = h;	
		GLHelper.setGL(gl);
		gl.glViewport(0,0,w,h);
		activity.onSurfaceChanged(gl, w, h);
	}
	
	protected void onSurfaceChanged(GL20 gl, int w, int h) {
		Log.d("Basket", "w="+w+" h="+h);
		surfaceWidth = w;
		surfaceHeight = h;
		GLHelper.setGL(gl);
		gl.glViewport(0, 0, w, h);
		activity.onSurfaceChanged(gl, w, h);
	}
	
	
	
	/**
	 * 主循环,这里渲染和逻辑的主循环用同一条线程进行
	 */
	protected void onLogicFrame(long timeSpan) {
		Time.updateLoop();
		lastTime = SystemClock.uptimeMillis();
		FPSCounter.onLoop();
		
		// Touches are dispatched before onGameLoop, so touch handlers run ahead of the game logic
		// in the same frame.
		MotionService.onLogicFrame(this);

		if(!loadingResource) {
			
			GameActivity currentActivity = activity;
			
			// Holding the queue's monitor is required for notifyAll, which wakes any Swap blocked
			// in wait.
			synchronized(rqm) {
				// Releases the previous frame's data and marks the queue ready before the activity
				// commits new entries.
				rqm.Clear();
			
				if(currentActivity!=null) {
					currentActivity.onGameLoop(timeSpan);
					currentActivity.tick(timeSpan);
					currentActivity.commit(rqm);
				}
				
				rqm.notifyAll();
			}
			
		}
	}

	
	public long getFrameTime() {
		return lastTime;
	}

	
	/**
	 * GameRenderer实现中的onSurfaceCreated，surface创建时调用
	 */
	protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLHelper.setGL(gl);

		//onEngineReady只回调第一次
		if(!engineReady) {
			engineReady = true;
			activity.onEngineReady(gl);
		}
		// Loading restarts on every surface creation, because resources must be reloaded into a
		// new GL context.
		loadingResource = true;
		HWResourceManager.startLoadResource(gl, loading);
	}
	
	protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
		GLHelper.setGL(gl);
		if(!engineReady) {
			engineReady = true;
			activity.onEngineReady(gl);
		}
		loadingResource = true;
		HWResourceManager.startLoadResource(gl, loading);

	}
	
	/**
	 * surface销毁
	 */
	protected void onSurfaceLost() {
		Log.w("Basket", "surface lost!");
		// Lets the resource manager drop what belonged to the lost GL context.
		HWResourceManager.onDeviceLost();
	}
	
	/**
	 * 用于创建一个引擎（必须实施在调用该类的onCreate中）：全屏无边沿
	 */
	public static SingleThreadGameEngine createFullScreeen(GameActivity activity) {
		//隐藏状态栏全屏
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    // requestFeature has to run before attachActivity, because Android throws if it is called
	    // after setContentView.
	    activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		SingleThreadGameEngine ret = new SingleThreadGameEngine();
		ret.attachActivity(activity);
		return ret;
	}
	
	/**
	 *  竖置全屏无边沿
	 */
	public static SingleThreadGameEngine createPortraitFullScreen(GameActivity activity) {
		//隐藏状态栏全屏
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//竖屏
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SingleThreadGameEngine ret = new SingleThreadGameEngine();
		ret.attachActivity(activity);
		return ret;
	}
	
	/**
	 *  横置全屏无边沿
	 */
	public static SingleThreadGameEngine createLandscapeFullScreen(GameActivity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//横屏
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		SingleThreadGameEngine ret = new SingleThreadGameEngine();
		ret.attachActivity(activity);
		return ret;
	}
	
	
	/**
	 * 暂停渲染
	 */
	@Override
	public void pause() {
		Log.d("Basket", "paused");
		if(glView!=null) {
			glView.onPause();
		}
		synchronized(pauseLock) {
			paused = true;
		}
		// Setting the flag before notifying ensures that a Swap woken from wait sees paused and
		// returns false.
		rqm.paused = true;
		//唤醒Swap中的等待
		synchronized(rqm) {
			rqm.notify();
		}	
	}
	
	@Override
	public void resume() {
		Log.d("Basket", "resumed");
		if(glView!=null) {
			glView.onResume();
		}
		// Cleared before any renderer frame resumes so Swap can wait normally again.
		rqm.paused = false;
		synchronized(pauseLock) {
			paused = false;
			pauseLock.notify();
		}
	}
	
	/**
	 * 销毁引擎并释放资源
	 */
	@Override
	public void destroy() {
		Log.d("Basket", "finished");
		synchronized(pauseLock) {
			paused = false;
			pauseLock.notify();
			// Resetting this makes the next surface creation call onEngineReady again.
			engineReady = false;
			// Replacing the content view detaches the GL view from the window.
			activity.setContentView(new View(activity));
			HWResourceManager.onDeviceLost();
			HWResourceManager.clearActive();	
		}
	}
	
	@Override
	public void onTouchDown(int which) {
		activity.onTouchDown(which);
	}

	@Override
	public void onTouchUp(int which) {
		activity.onTouchUp(which);
	}

	@Override
	public void unLoadTexture(Texture texture) {
	}
	
	
	/**
	 * Routes each renderer callback, GL10 or GL20, to the engine method with the same role.
	 */
	private class GameRenderer extends Renderer {
		@Override
		protected void onSurfaceChanged(GL10 gl, int w, int h) {
			SingleThreadGameEngine.this.onSurfaceChanged(gl, w, h);
		}

		@Override
		protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
			SingleThreadGameEngine.this.onSurfaceCreated(gl, config);
		}

		@Override
		protected void onDrawFrame(GL10 gl) {
			SingleThreadGameEngine.this.drawFrame(gl);
		}

		@Override
		protected void onDrawFrame(GL20 gl) {
			SingleThreadGameEngine.this.drawFrame(gl);
		}

		@Override
		protected void onSurfaceChanged(GL20 gl, int w, int h) {
			SingleThreadGameEngine.this.onSurfaceChanged(gl, w, h);
		}

		@Override
		protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
			SingleThreadGameEngine.this.onSurfaceCreated(gl, config);
		}

		@Override
		public void onSurfaceLost() {
			SingleThreadGameEngine.this.onSurfaceLost();
		}	
		
	}
	
}
