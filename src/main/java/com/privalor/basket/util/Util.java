/*
 * Builds the vertex and index data that GL draws from, such as a line's end points or a strip of
 * quads, and reads whole streams into arrays.
 */
package com.privalor.basket.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Buffer helpers. Every buffer made here is direct, in native order, at position 0; offsets are
 * counted in floats and writes are absolute, so positions stay where they were.
 */
public class Util {
	/**
	 * The application context, used to open assets and resources.
	 */
	public static Context context;

	public static ByteBuffer createFloatBuffer(int count) {
		// Four bytes per float, so count 4 gives a 16-byte buffer. A negative count makes
		// allocateDirect throw IllegalArgumentException.
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder());
	}

	public static ByteBuffer createFloatBuffer(float[] values) {
		ByteBuffer buf = createFloatBuffer(values.length);
		copyFloatBuffer(values, buf);
		return buf;
	}

	public static ByteBuffer createShortBuffer(short[] values) {
		// Two bytes per short. Each value goes to byte i * 2, so the position stays 0.
		ByteBuffer buf = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder());
		for (int i = 0; i < values.length; i++)
			buf.putShort(i * 2, values[i]);
		return buf;
	}

	/**
	 * Writes src at the start of dst.
	 */
	public static void copyFloatBuffer(float[] src, ByteBuffer dst) {
		// dst needs at least src.length * 4 bytes, or putFloat throws IndexOutOfBoundsException.
		for (int i = 0; i < src.length; i++)
			dst.putFloat(i * 4, src[i]);
	}

	/**
	 * Copies count floats from src (from float srcOff) into dst (from float dstOff).
	 */
	public static void copyFloatBuffer(ByteBuffer dst, int dstOff, ByteBuffer src, int srcOff, int count) {
		// Offsets are counted in floats, so srcOff 2 starts reading at byte 8.
		for (int i = 0; i < count; i++)
			dst.putFloat((dstOff + i) * 4, src.getFloat((srcOff + i) * 4));
	}

	/**
	 * Writes the rectangle (x, y, w, h) as 8 floats from float off, in triangle-strip order
	 * (x,y), (x,y+h), (x+w,y), (x+w,y+h).
	 */
	public static void writeRect2D(ByteBuffer buf, int off, float x, float y, float w, float h) {
		// Example: (10, 20, 30, 40) at off 0 writes 10,20 10,60 40,20 40,60 into bytes 0 to 31.
		int p = off * 4;
		buf.putFloat(p, x).putFloat(p + 4, y);
		buf.putFloat(p + 8, x).putFloat(p + 12, y + h);
		buf.putFloat(p + 16, x + w).putFloat(p + 20, y);
		buf.putFloat(p + 24, x + w).putFloat(p + 28, y + h);
	}

	/**
	 * Writes the two end points (4 floats) from float off.
	 */
	public static void writeLine2D(ByteBuffer buf, int off, float x0, float y0, float x1, float y1) {
		int p = off * 4;
		buf.putFloat(p, x0).putFloat(p + 4, y0).putFloat(p + 8, x1).putFloat(p + 12, y1);
	}

	/**
	 * Byte indices joining count 4-vertex quads (laid out as writeRect2D writes them) into one
	 * triangle strip: 6 per quad, the first and last vertex repeated to make degenerate joins.
	 */
	public static void writeRectsIndexBuffer(ByteBuffer buf, int count) {
		// buf needs 6 * count bytes. For count 2 it holds 0,0,1,2,3,3,4,4,5,6,7,7, and the
		// repeated 3 and 4 make zero-area triangles between the quads. Vertex numbers are cast to
		// byte, so as unsigned indices they stay correct only up to 255, which is count 64.
		for (int i = 0; i < count; i++) {
			int v = i * 4, p = i * 6;
			buf.put(p, (byte) v);
			buf.put(p + 1, (byte) v);
			buf.put(p + 2, (byte) (v + 1));
			buf.put(p + 3, (byte) (v + 2));
			buf.put(p + 4, (byte) (v + 3));
			buf.put(p + 5, (byte) (v + 3));
		}
	}

	/**
	 * Reads the stream to its end.
	 */
	public static byte[] InputStreamToByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		// Loops until read reports the end of the stream. The stream is left open for the caller.
		while ((n = in.read(chunk)) != -1)
			out.write(chunk, 0, n);
		return out.toByteArray();
	}
}
