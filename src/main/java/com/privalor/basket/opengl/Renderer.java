/*
 * Adapts GLSurfaceView.Renderer callbacks to version-specific hooks: each callback casts the GL
 * object to GLCommon, reads its version and forwards to the GL20 or GL10 overload. Subclasses
 * override only the protected hooks they need, and each hook does nothing by default.
 */
package com.privalor.basket.opengl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;

public class Renderer implements GLSurfaceView.Renderer {
    // Versions from 0x00020000 (OpenGL ES 2.0) on go to the GL20 callbacks
    public void onDrawFrame(GL gl) {
        // The GL object passed in must implement GLCommon, GL10 and GL20, or these casts throw
        // ClassCastException.
        GLCommon glc = (GLCommon) gl;
        if (glc.glVersion() >= 0x00020000)
            onDrawFrame((GL20) gl);
        else
            onDrawFrame((GL10) gl);
    }

    public void onSurfaceCreated(GL gl, EGLConfig config) {
        GLCommon glc = (GLCommon) gl;
        if (glc.glVersion() >= 0x00020000)
            onSurfaceCreated((GL20) gl, config);
        else
            onSurfaceCreated((GL10) gl, config);
    }

    public void onSurfaceChanged(GL gl, int width, int height) {
        GLCommon glc = (GLCommon) gl;
        if (glc.glVersion() >= 0x00020000)
            onSurfaceChanged((GL20) gl, width, height);
        else
            onSurfaceChanged((GL10) gl, width, height);
    }

    /**
     * Empty hook; nothing here runs when the surface is lost.
     */
    public void onSurfaceLost() {

    }

    // com.privalor.basket.opengl.GL10
    protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    protected void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    protected void onDrawFrame(GL10 gl) {
    }

    // com.privalor.basket.opengl.GL20
    protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
    }

    protected void onSurfaceChanged(GL20 gl, int width, int height) {
    }

    protected void onDrawFrame(GL20 gl) {
    }
}
