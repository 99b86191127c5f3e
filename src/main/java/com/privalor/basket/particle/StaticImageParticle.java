/*
 * Draws many copies of one image from a fixed set of particle slots. Callers take slots with alloc
 * and free them with deleteAt or clearAll, and tick can move and fade them. Each frame, commitTo
 * builds a snapshot of the live, visible particles: it packs them densely with their rotated
 * corners and premultiplied colours, and adds the current matrix. render then draws that snapshot
 * under either GL version, with one draw call per particle.
 */
package com.privalor.basket.particle;

import com.privalor.basket.DrawableObject;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

/**
 * A fixed pool of particles sharing one texture. Each live particle is drawn as the whole image
 * centred at (x, y), radiusx by radiusy half-size, turned by angle (degrees, like sprites), tinted
 * by red/green/blue premultiplied by alpha. Particles at alpha 0 or below are not drawn.
 */
public class StaticImageParticle extends DrawableObject {
	public static class ParticleSprite {
		/**
		 * radiusx and radiusy are half the drawn width and height; with update on, vx and vy move
		 * the particle per 1/60 s and dismiss is the alpha lost per second.
		 */
		public float x, y, vx, vy, angle, radiusx, radiusy, dismiss;
		public float alpha, red, green, blue;
		/**
		 * Slot of this particle, for deleteAt.
		 */
		public int id;
		/**
		 * Whether the slot is in use; alloc sets it, and deleteAt, clearAll or fading out clears
		 * it.
		 */
		boolean live;
	}

	/**
	 * What one frame draws: the matrix, 4 strip vertices per particle and one colour per particle.
	 */
	private static class Snapshot {
		Matrix matrix = new Matrix();
		ByteBuffer vertexBuffer;
		float[] colors;
		int count;
	}

	/**
	 * false: the owner moves and fades the particles itself. true: tick moves each by (vx, vy) per
	 * 1/60 s, lowers alpha by dismiss per second and deletes it at alpha 0.
	 */
	public boolean update = false;

	private final ParticleSprite[] particles;
	private final Texture texture;
	/**
	 * The image's texture coordinates, repeated for every slot.
	 */
	private final ByteBuffer texcoordBuffer;

	public StaticImageParticle(int capacity, Texture texture) {
		this.texture = texture;
		particles = new ParticleSprite[capacity];
		// Eight floats per slot, holding the strip's four (u, v) pairs across the image's share of
		// the texture.
		texcoordBuffer = Util.createFloatBuffer(capacity * 8);
		for (int i = 0; i < capacity; i++) {
			particles[i] = new ParticleSprite();
			particles[i].id = i;
			Util.writeRect2D(texcoordBuffer, i * 8, 0, 0, texture.getImageWidthProportion(),
					texture.getImageHeightProportion());
		}
	}

	/**
	 * Returns a free particle reset to white, alpha 1, at rest at (0, 0), or null when all are in
	 * use.
	 */
	public ParticleSprite alloc() {
		// The first free slot wins; the scan is linear in the capacity.
		for (ParticleSprite p : particles) {
			if (!p.live) {
				p.x = p.y = p.vx = p.vy = p.angle = p.radiusx = p.radiusy = p.dismiss = 0;
				p.alpha = p.red = p.green = p.blue = 1;
				p.live = true;
				return p;
			}
		}
		return null;
	}

	public void deleteAt(int id) {
		// Takes the slot index from ParticleSprite.id; freeing a slot that is already free changes
		// nothing.
		particles[id].live = false;
	}

	public void clearAll() {
		for (ParticleSprite p : particles)
			p.live = false;
	}

	@Override
	public void tick(long timeSpan) {
		if (update) {
			// timeSpan in milliseconds times 0.06 counts 1/60 s steps: 50 ms gives 3 steps, so vx
			// 2 moves the particle 6 units.
			float steps = timeSpan * 0.06f;
			for (ParticleSprite p : particles) {
				if (p.live) {
					p.x += p.vx * steps;
					p.y += p.vy * steps;
					// dismiss 2 over 100 ms takes 0.2 off alpha; a particle that reaches 0 is
					// freed in the same tick.
					p.alpha -= p.dismiss * timeSpan * 0.001f;
					if (p.alpha <= 0)
						p.live = false;
				}
			}
		}
	}

	@Override
	protected Object createSnapshotData() {
		return new Snapshot();
	}

	@Override
	protected boolean commitTo(Engine engine, Object data) {
		Snapshot s = (Snapshot) data;
		if (s.vertexBuffer == null) {
			// Sized once for every slot, so any number of live particles fits.
			s.vertexBuffer = Util.createFloatBuffer(particles.length * 8);
			s.colors = new float[particles.length * 4];
		}
		int n = 0;
		for (ParticleSprite p : particles) {
			// Alpha is checked too, because with update off a faded particle stays live.
			if (p.live && p.alpha > 0) {
				// corners (-,-), (-,+), (+,-), (+,+) turned as Matrix.pushRotation2D turns them
				float cos = MathUtil.cos(p.angle), sin = MathUtil.sin(p.angle);
				// Example: angle 90 gives ax 0, ay -radiusx, bx radiusy and by 0, so the first
				// corner is (x - radiusy, y + radiusx).
				float ax = cos * p.radiusx, ay = -sin * p.radiusx;
				float bx = sin * p.radiusy, by = cos * p.radiusy;
				// 32 bytes per particle: four vertices of two 4-byte floats. n counts only drawn
				// particles, so gaps left by free slots are closed.
				int o = n * 32;
				s.vertexBuffer.putFloat(o, p.x - ax - bx).putFloat(o + 4, p.y - ay - by);
				s.vertexBuffer.putFloat(o + 8, p.x - ax + bx).putFloat(o + 12, p.y - ay + by);
				s.vertexBuffer.putFloat(o + 16, p.x + ax - bx).putFloat(o + 20, p.y + ay - by);
				s.vertexBuffer.putFloat(o + 24, p.x + ax + bx).putFloat(o + 28, p.y + ay + by);
				int c = n * 4;
				// RGB is premultiplied by alpha: red 1, green 0, blue 0 at alpha 0.5 gives (0.5,
				// 0, 0, 0.5).
				s.colors[c] = p.red * p.alpha;
				s.colors[c + 1] = p.green * p.alpha;
				s.colors[c + 2] = p.blue * p.alpha;
				s.colors[c + 3] = p.alpha;
				n++;
			}
		}
		s.count = n;
		// With nothing to draw, it returns false and leaves the matrix unset.
		if (n == 0)
			return false;
		// The matrix is copied at commit time, so later changes to the stack don't affect this
		// snapshot.
		engine.getMatrixStack().top().copyTo(s.matrix);
		return true;
	}

	@Override
	public void render(GL10 gl, Object data) {
		Snapshot s = (Snapshot) data;
		gl.glLoadMatrixf(s.matrix.getBuffer());
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Each particle's colour comes from glColor4f, not from a colour array.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		texture.bind();
		// Texcoords are read by draw index rather than slot, which works because every slot's
		// texcoords are the same.
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, s.vertexBuffer);
		for (int i = 0; i < s.count; i++) {
			gl.glColor4f(s.colors[i * 4], s.colors[i * 4 + 1], s.colors[i * 4 + 2], s.colors[i * 4 + 3]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * 4, 4);
		}
	}

	@Override
	public void render(GL20 gl, Object data) {
		Snapshot s = (Snapshot) data;
		// SpriteBase's textured program: the texel times u_Color.
		SpriteBase.SpriteShaderProgram program = SpriteBase.spriteShaderProgramWithTexture;
		// The shared program is activated and loaded only if that has not been done yet.
		if (!program.isActived())
			program.active();
		if (!program.isLoaded())
			program.load(gl);
		program.use(gl);
		program.setUniformTexture(texture);
		program.setUniformVertexMatrix(s.matrix);
		gl.glEnableVertexAttribArray(program.getAttribLocation(0));
		gl.glVertexAttribPointer(program.getAttribLocation(0), 2, GL20.GL_FLOAT, false, 0, s.vertexBuffer);
		gl.glEnableVertexAttribArray(program.getAttribLocation(1));
		gl.glVertexAttribPointer(program.getAttribLocation(1), 2, GL20.GL_FLOAT, false, 0, texcoordBuffer);
		for (int i = 0; i < s.count; i++) {
			// The colour is a uniform, so each particle needs its own draw call.
			program.setUniformColor(s.colors[i * 4], s.colors[i * 4 + 1], s.colors[i * 4 + 2], s.colors[i * 4 + 3]);
			gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, i * 4, 4);
		}
	}
}
