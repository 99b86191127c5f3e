/*
 * Declares the GL calls and enum values that both rendering paths need, so drawing code written
 * against this interface runs on either ES 1.x or ES 2.0; glVersion tells which one is live.
 */
package com.privalor.basket.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL;

/**
 * Calls shared by OpenGL ES 1.x (GL10) and 2.0 (GL20), plus the engine's own b-prefixed helpers.
 */
public interface GLCommon extends GL {
	/**
	 * Standard GL enum values.
	 */
	int GL_FLOAT = 0x1406;
	int GL_UNSIGNED_BYTE = 0x1401;
	int GL_UNSIGNED_SHORT = 0x1403;
	/**
	 * Four vertices in the order bglWriteRect2DPoint writes make a strip that covers the rectangle
	 * with two triangles.
	 */
	int GL_TRIANGLE_STRIP = 5;
	int GL_TEXTURE_2D = 0x0DE1;
	int GL_SCISSOR_TEST = 0x0C11;
	int GL_NEAREST = 0x2600;
	int GL_TEXTURE_MAG_FILTER = 0x2800;
	int GL_TEXTURE_MIN_FILTER = 0x2801;
	/**
	 * Texture unit 0 for glActiveTexture; unit n is GL_TEXTURE0 + n.
	 */
	int GL_TEXTURE0 = 0x84C0;

	/**
	 * 0x10000 for ES 1.x, 0x20000 for ES 2.0.
	 */
	int glVersion();

	int glGenTexture();

	void glDeleteTexture(int texture);

	void glBindTexture(int target, int texture);

	void glTexParameterf(int target, int pname, float param);

	void glViewport(int x, int y, int width, int height);

	void glEnable(int cap);

	void glDisable(int cap);

	void glBlendFunc(int sfactor, int dfactor);

	void glScissor(int x, int y, int width, int height);

	void glClear(int mask);

	void glClearColor(float red, float green, float blue, float alpha);

	void glLineWidth(float width);

	void glDrawArrays(int mode, int first, int count);

	void glDrawElements(int mode, int count, int type, Buffer indices);

	/**
	 * Writes the 8 floats of the rectangle (x, y, w, h) at the start of buf, in triangle-strip order
	 * (x,y), (x,y+h), (x+w,y), (x+w,y+h); the buffer's position is left unchanged.
	 */
	void bglWriteRect2DPoint(ByteBuffer buf, float x, float y, float w, float h);
}
