/*
 * A loading screen, with both of its calls given in a GL10 form and a GL20 form.
 */
package com.privalor.basket.interfaces;

import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;

/**
 * Loading screen: load is called once when resource loading starts, render once per loading step.
 */
public interface Loading {
	void load(GL10 gl);

	void load(GL20 gl);

	void render(GL10 gl);

	void render(GL20 gl);
}
