/*
 * Keeps a line's end points and, on each commit, writes them with the engine's current transform
 * into the render snapshot as a two-vertex line draw.
 */
package com.privalor.basket.sprites;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.util.Util;

/**
 * A straight line from (x0, y0) to (x1, y1), drawn untextured in the snapshot's colour
 * (subclasses may add a texture and texture coordinates).
 */
public class LineSprite extends SpriteBase {
	protected float x0, y0, x1, y1;

	public LineSprite() {}

	public void setLinePosition(float aX0, float aY0, float aX1, float aY1) {
		x0 = aX0; y0 = aY0; x1 = aX1; y1 = aY1;
		// Marks the sprite so that the changed end points are written into a snapshot at the next
		// commit.
		setNeedRecommit();
	}

	public float getX0() { return x0; }
	public float getY0() { return y0; }
	public float getX1() { return x1; }
	public float getY1() { return y1; }

	/**
	 * Each snapshot gets its own 2-vertex buffer, rewritten on every commit, so the render thread
	 * never reads a buffer the logic thread is writing.
	 */
	protected boolean commitTo(Engine engine, Object snapshot) {
		// Off screen, the snapshot is left as it was and false is returned.
		if ( isOnScreen() ) {
			SpriteSnapshot sshot = (SpriteSnapshot)snapshot;
			// The matrix and the buffer are allocated only the first time a snapshot is used, and
			// are refilled on later commits.
			if ( sshot.vertexMatrix == null ) {
				sshot.vertexMatrix = new Matrix();
			}
			engine.getMatrixStack().top().copyTo(sshot.vertexMatrix);
			if ( sshot.vertexBuffer == null ) {
				// Holds 4 floats, x0, y0, x1, y1, in the order writeLine2D writes them.
				sshot.vertexBuffer = Util.createFloatBuffer(4);
			}
			Util.writeLine2D(sshot.vertexBuffer, 0, x0, y0, x1, y1);
			sshot.mode = 1; // GL_LINES
			sshot.start = 0; sshot.count = 2;
			return true;
		}
		return false;
	}
}
