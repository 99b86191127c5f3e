/*
 * Lists the ES 2.0 shader-based calls the engine draws with, plus helpers that build a program
 * from shader sources in two calls.
 */
package com.privalor.basket.opengl;

import java.nio.Buffer;

/**
 * The OpenGL ES 2.0 calls the engine uses.
 */
public interface GL20 extends GLCommon {
	void glUseProgram(int program);

	/**
	 * Creates and compiles a shader of the given type from its source bytes; returns its id.
	 */
	int bglCompileShader(int type, byte[] source);

	/**
	 * Creates a program, attaches both shaders and links it; returns its id.
	 */
	int bglLinkProgram(int vertexShader, int fragmentShader);

	void glDeleteShader(int shader);

	void glDeleteProgram(int program);

	/**
	 * The binding takes effect only at the next link, so this call goes between compiling and
	 * bglLinkProgram.
	 */
	void glBindAttribLocation(int program, int index, String name);

	int glGetAttribLocation(int program, String name);

	int glGetUniformLocation(int program, String name);

	void glActiveTexture(int texture);

	void glUniform1i(int location, int x);

	void glUniform4f(int location, float x, float y, float z, float w);

	/**
	 * Reads count matrices of 16 floats each from value.
	 */
	void glUniformMatrix4fv(int location, int count, boolean transpose, Buffer value);

	void glEnableVertexAttribArray(int index);

	void glDisableVertexAttribArray(int index);

	void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr);

	/**
	 * As glVertexAttribPointer, starting byteOffset bytes into ptr.
	 */
	void glVertexAttribPointerV(int index, int size, int type, boolean normalized, int stride, Buffer ptr,
			int byteOffset);
}
