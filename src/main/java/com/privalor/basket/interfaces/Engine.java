/*
 * Gives a game the matrix stack, the loading-screen slot, lifecycle control and deferred texture
 * unloading.
 */
package com.privalor.basket.interfaces;

import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;

/**
 * What a game sees of the engine that drives it.
 */
public interface Engine {
	MatrixStack getMatrixStack();

	void setLoading(Loading loading);

	void pause();

	void resume();

	void destroy();

	/**
	 * Queues the texture to be unloaded on the render thread.
	 */
	void unLoadTexture(Texture tex);
}
