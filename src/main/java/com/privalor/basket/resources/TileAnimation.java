package com.privalor.basket.resources;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Animation;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.sprites.StaticImageSprite;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

/**
 * In order to display each frame of the animation independently, the texture
 * should be divided in a uniform pattern, and the size of each texel is
 * specified.<br/>
 * All animations frames can be played circularly or automatically stop at the
 * last one.
 */
public class TileAnimation implements Animation {
	private Texture texture;
	private ByteBuffer[] buffers;
	private int[] frameIndices;
	private long[] frameIntervals;

	/**
	 * @param texture
	 *            the texture holding all tiles.
	 * @param tilewidth
	 *            the width of each texel in pixel.
	 * @param tileheight
	 *            the height of each texel in pixel.
	 * @param tilerows
	 * @param tilecolumns
	 * @param frameIntervals
	 *            the duration of each frame.
	 */
	public TileAnimation(Texture texture, int tilewidth, int tileheight,
			int tilerows, int tilecolumns, long[] frameIntervals) {
		setTexture(texture, tilewidth, tileheight, tilerows, tilecolumns,
				frameIntervals, null);
	}

	/**
	 * @param texture
	 *            the texture holding all tiles.
	 * @param tilewidth
	 *            the width of each texel in pixel.
	 * @param tileheight
	 *            the height of each texel in pixel.
	 * @param tilerows
	 * @param tilecolumns
	 * @param frameIntervals
	 *            the duration of each frame.
	 * @param frameIndices
	 *            override the frame order.
	 */
	public TileAnimation(Texture texture, int tilewidth, int tileheight,
			int tilerows, int tilecolumns, long[] frameIntervals,
			int[] frameIndices) {
		setTexture(texture, tilewidth, tileheight, tilerows, tilecolumns,
				frameIntervals, frameIndices);
	}

	/**
	 * Find out which frame corresponds to a block in the texture picture, and
	 * setup the array index
	 * 
	 * @param texture
	 * @param tilewidth
	 * @param tileheight
	 * @param tilerows
	 * @param tilecolumns
	 * @param frameIntervals
	 * @param frameIndices
	 *            maps each frame to the index of its tile, or null to use the
	 *            tiles in order.
	 */
	public void setTexture(Texture texture, int tilewidth, int tileheight,
			int tilerows, int tilecolumns, long[] frameIntervals,
			int[] frameIndices) {
		this.texture = texture;
		this.frameIntervals = frameIntervals;
		this.frameIndices = frameIndices;
		initBuffer(tilewidth, tileheight, tilerows, tilecolumns);
	}

	/**
	 * Create a buffer, store the texel coordinates.
	 */
	private void initBuffer(int width, int height, int rows, int columns) {
		// Tiles are row-major: tile (r, c) is buffers[r * columns + c]. Edges are divided by the
		// padded texture size, e.g. 32 px rows in a 128 px texture step v through 0, 0.25, 0.5.
		buffers = new ByteBuffer[rows * columns];
		float starty = 0.0f;
		for (int r = 0; r < rows; r++) {
			float endy = (float) (height * (r + 1)) / texture.height;

			float startx = 0.0f;
			for (int c = 0; c < columns; c++) {
				float endx = (float) (width * (c + 1)) / texture.width;
				// Corners are in the order (startx,starty), (startx,endy), (endx,starty),
				// (endx,endy), which is the vertex order a 4-vertex strip needs.
				buffers[r * columns + c] = Util
						.createFloatBuffer(new float[] { startx, starty,
								startx, endy, endx, starty, endx, endy });
				startx = endx;
			}
			starty = endy;
		}
	}

	protected ByteBuffer getBuffer(int tile) {
		return buffers[tile];
	}

	/**
	 * Each sprite gets its own state, so one animation can drive many sprites at different frames.
	 */
	public Object createState() {
		return new State();
	}

	private static class State {
		int curFrame = 0;
		long curFrameTime = 0;

		boolean repeat = true;
	}

	@Override
	public void setRepeat(Object state, boolean repeat) {
		State s = (State) state;

		s.repeat = repeat;
	}

	@Override
	public boolean tickState(Object state, long timeSpan) {
		State s = (State) state;
		if (s.curFrame >= frameIntervals.length)
			return false;

		s.curFrameTime += timeSpan;
		while (s.curFrameTime >= frameIntervals[s.curFrame]) {
			s.curFrameTime -= frameIntervals[s.curFrame];
			s.curFrame++;

			if (s.curFrame >= frameIntervals.length) {
				if (s.repeat)
					s.curFrame = 0;
				else
					return false;
			}
		}
		return true;
	}

	@Override
	public void restart(Object state) {
		State s = (State) state;

		s.curFrameTime = 0;
		s.curFrame = 0;
	}

	@Override
	public boolean commitWith(Engine engine, Object state, Object target) {
		State s = (State) state;

		commitWith(engine, s.curFrame, target);
		return true;
	}

	@Override
	public boolean commitWith(Engine engine, int frame, Object target) {
		// Frames at or past frameIntervals.length draw nothing and return false; the state
		// overload still returns true.
		if (frame < frameIntervals.length) {
			SpriteBase.SpriteSnapshot snapshot = (SpriteBase.SpriteSnapshot) target;
			if (snapshot.vertexMatrix == null)
				snapshot.vertexMatrix = new Matrix();

			MatrixStack ms = engine.getMatrixStack();
			// The top matrix is copied into the snapshot's own matrix, so later stack changes
			// leave it unaffected.
			ms.top().copyTo(snapshot.vertexMatrix);

			snapshot.vertexBuffer = StaticImageSprite.vertexBuffer;

			// frameIndices maps a frame to a tile, so tiles may repeat or be skipped.
			if (frameIndices == null)
				snapshot.texcoordBuffer = buffers[frame];
			else
				snapshot.texcoordBuffer = buffers[frameIndices[frame]];

			snapshot.mode = GLCommon.GL_TRIANGLE_STRIP;
			snapshot.texture = texture;
			snapshot.start = 0;
			snapshot.count = 4;
			return true;
		}
		return false;
	}
}
