/*
 * Lets the engine draw through an ES 1.x context in the same style as GL20; the V variants take a
 * byte offset instead of a moved buffer.
 */
package com.privalor.basket.opengl;

import java.nio.Buffer;

/**
 * The OpenGL ES 1.x fixed-function calls the engine uses.
 */
public interface GL10 extends GLCommon {
	/**
	 * Standard ES 1.x enum values, passed through unchanged.
	 */
	int GL_VERTEX_ARRAY = 0x8074;
	int GL_COLOR_ARRAY = 0x8076;
	int GL_TEXTURE_COORD_ARRAY = 0x8078;
	/**
	 * For glLightf4: GL_LIGHT0 names the first light, and GL_POSITION sets its position from the
	 * four values.
	 */
	int GL_LIGHT0 = 0x4000;
	int GL_POSITION = 0x1203;

	void glLoadMatrixf(Buffer m);

	void glEnableClientState(int array);

	void glDisableClientState(int array);

	void glVertexPointer(int size, int type, int stride, Buffer pointer);

	void glTexCoordPointer(int size, int type, int stride, Buffer pointer);

	void glNormalPointer(int type, int stride, Buffer pointer);

	/**
	 * As glVertexPointer, starting byteOffset bytes into pointer.
	 */
	void glVertexPointerV(int size, int type, int stride, Buffer pointer, int byteOffset);

	/**
	 * As glTexCoordPointer, starting byteOffset bytes into pointer.
	 */
	void glTexCoordPointerV(int size, int type, int stride, Buffer pointer, int byteOffset);

	void glColor4f(float red, float green, float blue, float alpha);

	void glCullFace(int mode);

	void glFrontFace(int mode);

	/**
	 * glLightfv with the four values given inline.
	 */
	void glLightf4(int light, int pname, float v0, float v1, float v2, float v3);
}
