/*
 * Implements GL20 by passing each call to the same-named GLES20 static, adding only the engine's
 * b-prefixed helpers. Calls on a single texture name go through a one-element array that all
 * methods share, which is why an instance must stay on one thread. Shader and program building
 * check their status and log any failure under the "Basket" tag.
 */
package com.privalor.basket.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * GL20 on top of android.opengl.GLES20. It must be used on the GL thread.
 */
public class AndroidGL20 implements GL20 {
	/**
	 * Scratch array for GLES calls that take arrays; reused by glGenTexture, glDeleteTexture and
	 * the status queries.
	 */
	private final int[] tmp = new int[1];

	public int glVersion() {
		// Reports ES 2.0 in the format that GLCommon.glVersion documents.
		return 0x20000;
	}

	public int glGenTexture() {
		GLES20.glGenTextures(1, tmp, 0);
		return tmp[0];
	}

	public void glDeleteTexture(int texture) {
		tmp[0] = texture;
		GLES20.glDeleteTextures(1, tmp, 0);
	}

	public void glBindTexture(int target, int texture) {
		GLES20.glBindTexture(target, texture);
	}

	public void glTexParameterf(int target, int pname, float param) {
		GLES20.glTexParameterf(target, pname, param);
	}

	public void glViewport(int x, int y, int width, int height) {
		GLES20.glViewport(x, y, width, height);
	}

	public void glEnable(int cap) {
		GLES20.glEnable(cap);
	}

	public void glDisable(int cap) {
		GLES20.glDisable(cap);
	}

	public void glBlendFunc(int sfactor, int dfactor) {
		GLES20.glBlendFunc(sfactor, dfactor);
	}

	public void glScissor(int x, int y, int width, int height) {
		GLES20.glScissor(x, y, width, height);
	}

	public void glClear(int mask) {
		GLES20.glClear(mask);
	}

	public void glClearColor(float red, float green, float blue, float alpha) {
		GLES20.glClearColor(red, green, blue, alpha);
	}

	public void glLineWidth(float width) {
		GLES20.glLineWidth(width);
	}

	public void glDrawArrays(int mode, int first, int count) {
		GLES20.glDrawArrays(mode, first, count);
	}

	public void glDrawElements(int mode, int count, int type, Buffer indices) {
		GLES20.glDrawElements(mode, count, type, indices);
	}

	public void bglWriteRect2DPoint(ByteBuffer buf, float x, float y, float w, float h) {
		// Writes at byte offset 0 of buf.
		Util.writeRect2D(buf, 0, x, y, w, h);
	}

	public void glUseProgram(int program) {
		GLES20.glUseProgram(program);
	}

	public int bglCompileShader(int type, byte[] source) {
		int shader = GLES20.glCreateShader(type);
		// The source bytes are read as UTF-8 text.
		GLES20.glShaderSource(shader, new String(source, java.nio.charset.StandardCharsets.UTF_8));
		GLES20.glCompileShader(shader);
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, tmp, 0);
		// A failed compile is only logged; the shader id is returned either way.
		if (tmp[0] == 0)
			Log.e("Basket", "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
		return shader;
	}

	public int bglLinkProgram(int vertexShader, int fragmentShader) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, tmp, 0);
		// A failed link is only logged and the program id is still returned; both shaders stay
		// attached to it.
		if (tmp[0] == 0)
			Log.e("Basket", "program link failed: " + GLES20.glGetProgramInfoLog(program));
		return program;
	}

	public void glDeleteShader(int shader) {
		GLES20.glDeleteShader(shader);
	}

	public void glDeleteProgram(int program) {
		GLES20.glDeleteProgram(program);
	}

	public void glBindAttribLocation(int program, int index, String name) {
		GLES20.glBindAttribLocation(program, index, name);
	}

	public int glGetAttribLocation(int program, String name) {
		return GLES20.glGetAttribLocation(program, name);
	}

	public int glGetUniformLocation(int program, String name) {
		return GLES20.glGetUniformLocation(program, name);
	}

	public void glActiveTexture(int texture) {
		GLES20.glActiveTexture(texture);
	}

	public void glUniform1i(int location, int x) {
		GLES20.glUniform1i(location, x);
	}

	public void glUniform4f(int location, float x, float y, float z, float w) {
		GLES20.glUniform4f(location, x, y, z, w);
	}

	public void glUniformMatrix4fv(int location, int count, boolean transpose, Buffer value) {
		// value must be a ByteBuffer. asFloatBuffer reads from the buffer's current position in
		// its byte order, and GL takes count matrices of 16 floats each.
		GLES20.glUniformMatrix4fv(location, count, transpose, ((ByteBuffer) value).asFloatBuffer());
	}

	public void glEnableVertexAttribArray(int index) {
		GLES20.glEnableVertexAttribArray(index);
	}

	public void glDisableVertexAttribArray(int index) {
		GLES20.glDisableVertexAttribArray(index);
	}

	public void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, ptr);
	}

	/**
	 * The engine binds no buffer objects, so the offset is applied to the client buffer: a view of
	 * ptr starting byteOffset bytes in is passed, and ptr's own position is left alone.
	 */
	public void glVertexAttribPointerV(int index, int size, int type, boolean normalized, int stride, Buffer ptr,
			int byteOffset) {
		// duplicate shares the bytes but keeps its own position, so moving the view leaves ptr's
		// position alone. For example, with stride 16 and byteOffset 8, the attribute reads the
		// second pair of floats of each 16-byte vertex.
		ByteBuffer view = ((ByteBuffer) ptr).duplicate();
		view.position(byteOffset);
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, view);
	}
}
