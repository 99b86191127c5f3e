/*
 * Wraps Android's GLSurfaceView so that the engine's Renderer receives one AndroidGL20 instead of
 * Android's GL object, plus a call when the surface is destroyed. setRenderer installs an adapter
 * that forwards the three GL-thread callbacks, and surfaceDestroyed forwards the loss after
 * Android has handled it.
 */
package com.privalor.basket.opengl;

import android.content.Context;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;

/**
 * Android's GLSurfaceView, handing the engine's own GL20 implementation to the renderer instead of
 * Android's GL object.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {
	/**
	 * Like Android's renderer, with the engine's GL and a callback when the surface goes away.
	 */
	public interface Renderer {
		void onDrawFrame(GL gl);

		void onSurfaceCreated(GL gl, EGLConfig config);

		void onSurfaceChanged(GL gl, int width, int height);

		void onSurfaceLost();
	}

	private Renderer renderer;

	public GLSurfaceView(Context context) {
		super(context);
	}

	public void setRenderer(Renderer r) {
		renderer = r;
		// Android accepts only one renderer per view, so this can be called only once.
		super.setRenderer(new Adapter(r));
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		// Runs on the UI thread; nothing is forwarded if setRenderer was never called.
		if (renderer != null)
			renderer.onSurfaceLost();
	}

	/**
	 * Runs on the GL thread; every call gets the same AndroidGL20.
	 */
	private static class Adapter implements android.opengl.GLSurfaceView.Renderer {
		private final Renderer renderer;
		/**
		 * Created with the adapter, so every callback gets the same instance and its scratch array
		 * stays on the GL thread.
		 */
		private final AndroidGL20 gl = new AndroidGL20();

		Adapter(Renderer r) {
			renderer = r;
		}

		public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 unused, EGLConfig config) {
			renderer.onSurfaceCreated(gl, config);
		}

		public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 unused, int width, int height) {
			renderer.onSurfaceChanged(gl, width, height);
		}

		public void onDrawFrame(javax.microedition.khronos.opengles.GL10 unused) {
			renderer.onDrawFrame(gl);
		}
	}
}
