/*
 * The lifecycle of a resource held in GL memory: a loaded flag, loading through a GL, unloading
 * and deactivation.
 */
package com.privalor.basket.resources;

import com.privalor.basket.opengl.GLCommon;

/**
 * A resource living in GL memory, loaded on the GL thread and lost with the context.
 */
public interface HWResource {
	boolean isLoaded();

	void setUnloaded();

	void load(GLCommon gl);

	void onDeactive();
}
