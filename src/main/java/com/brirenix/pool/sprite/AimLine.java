/*
 * Draws an aim line whose texture scrolls along it. tick advances a phase t, and commitTo turns
 * that phase and the line's length into texture coordinates for the snapshot.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.sprites.LineSprite;
import com.privalor.basket.util.Util;

public class AimLine extends LineSprite {
	protected Texture texture;
	float t = 0;

	public AimLine(Texture texture) {
		this.texture = texture;
	}

	public void tick(long timeSpan) {
		// timeSpan is in milliseconds, so t grows by one per second and wraps back into 0..1. For
		// example, 300 ms adds 0.3.
		t += timeSpan * 0.001f;
		if (t > 1.0f) {
			t -= 1;
		}
	}

	@Override
	protected boolean commitTo(Engine e, final Object o) {
		if (super.commitTo(e, o)) {
			SpriteBase.SpriteSnapshot q = (SpriteBase.SpriteSnapshot) o;
			q.texture = texture;
			if (q.texcoordBuffer == null)
				q.texcoordBuffer = Util.createFloatBuffer(4);
			float dx = x1 - x0;
			float dy = y1 - y0;
			float length = MathUtil.sqrt(dx * dx + dy * dy);
			// u runs from -t to length/8 - t, so the texture repeats every 8 units of length and
			// slides along the line as t grows. v stays at the texture's middle row.
			Util.writeLine2D(q.texcoordBuffer, 0, -t, 0.5f, length * 0.125f - t, 0.5f);
			return true;
		}
		return false;
	}

	@Override
	public void render(GL10 gl, Object o) {
		// The width is widened only for this line and set back to 1.0 so later lines are drawn
		// normally.
		gl.glLineWidth(1.5f);
		super.render(gl, o);
		gl.glLineWidth(1.0f);
	}

	public void render(GL20 gl, Object o) {
		gl.glLineWidth(1.5f);
		super.render(gl, o);
		gl.glLineWidth(1.0f);
	}
}
