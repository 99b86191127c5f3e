/*
 * Holds the render thread's GL in statics. The argument's static type picks the overload, which
 * decides whether gl20 is set or cleared.
 */
package com.privalor.basket.util;

import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;

/**
 * The GL of the render thread, for code that is not handed one. Set on the GL thread.
 */
public class GLHelper {
	public static GLCommon gl;
	/**
	 * Null while the GL is ES 1.x.
	 */
	public static GL20 gl20;

	public static void setGL(GL10 aGL) {
		gl = aGL;
		gl20 = null;
	}

	public static void setGL(GL20 aGL) {
		gl = aGL;
		gl20 = aGL;
	}
}
