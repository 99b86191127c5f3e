/*
 * Contract for objects that advance with elapsed time, draw through either the GL10 or GL20
 * interface, queue themselves for rendering and release per-draw data.
 */
package com.privalor.basket.interfaces;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;

public interface Drawable {

    void tick(long elapsedtime);

    void render(GL10 gl, Object data);

    void render(GL20 gl, Object data);

    void commit(Engine engine, RenderQueueManager renderQueueManager);

    void releaseData(Object data);
}
