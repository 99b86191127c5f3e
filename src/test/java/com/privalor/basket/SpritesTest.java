/*
 * Tests the sprite layer without a GL surface. An 800x480 Layer gets children, and commit() runs
 * one logic commit into a RenderQueueManager, swaps it and returns the snapshots the render side
 * would draw. Placement is checked by pushing quad corners through a snapshot's vertex matrix with
 * assertOnScreen, animation by the snapshot's texture coordinates, and particles by their fields
 * after Layer.tick. Util.context is set before the spark Texture is built from its drawable
 * resource.
 */
package com.privalor.basket;

import static org.junit.Assert.*;

import com.brirenix.pool.R;
import com.privalor.basket.SpriteBase.SpriteSnapshot;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.particle.StaticImageParticle.ParticleSprite;
import com.privalor.basket.resources.ResourceLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TileAnimation;
import com.privalor.basket.sprites.AnimationSprite;
import com.privalor.basket.sprites.StaticImageSprite;
import com.privalor.basket.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sprites and particles committed through a Layer with the engine's matrix stack, as the scenes commit them. */
@RunWith(RobolectricTestRunner.class)
public class SpritesTest {
	private final GameEngine engine = new GameEngine();
	private final RenderQueueManager rqm = new RenderQueueManager();
	private final Layer layer = new Layer(1, 800, 480);
	private Texture spark; // 32 x 32

	@Before
	public void setUp() {
		Util.context = RuntimeEnvironment.getApplication();
		spark = new Texture(new ResourceLocation(R.drawable.spark));
	}

	/** One logic frame's commit of the layer, handed to the render side; returns what is drawn. */
	private Object[] commit() {
		// Swap makes this commit the rendering side, which getRenderingCount and getRenderingData
		// then read.
		rqm.Clear();
		layer.commit(engine, rqm);
		rqm.Swap();
		Object[] drawn = new Object[rqm.getRenderingCount()];
		// Only the first getRenderingCount entries are copied, so the result's length is the
		// number of drawn items.
		System.arraycopy(rqm.getRenderingData(), 0, drawn, 0, drawn.length);
		return drawn;
	}

	/** Screen pixel of an 800x480 surface where matrix m puts the point (x, y). */
	static void assertOnScreen(float px, float py, Matrix m, float x, float y) {
		float[] a = new float[16];
		m.getArray(a);
		// This projects (x, y, 0, 1) through the matrix, with translation in entries 12 to 15, and
		// divides by w. It then maps clip space to pixels: x from -1..1 to 0..800, and y flipped
		// from 1..-1 to 0..480. A pure translation with a[12] = a[13] = 0 lands at (400, 240).
		float w = a[3] * x + a[7] * y + a[15];
		assertEquals("x", px, ((a[0] * x + a[4] * y + a[12]) / w + 1) * 400, 0.01f);
		assertEquals("y", py, (1 - (a[1] * x + a[5] * y + a[13]) / w) * 240, 0.01f);
	}

	@Test
	public void spriteLandsAtItsScreenPlace() {
		// Layer(800, 480) puts (0, 0) at the top left corner, y down.
		StaticImageSprite sprite = new StaticImageSprite(spark);
		sprite.setPosition(100, 60);
		sprite.setSize(40, 20);
		layer.addChild(sprite);
		Matrix m = ((SpriteSnapshot) commit()[0]).vertexMatrix;
		// Quad corners run from -0.5 to 0.5 about the centre. With centre (100, 60) and size
		// 40x20, they land at (100 - 20, 60 - 10) = (80, 50) and (120, 70).
		assertOnScreen(80, 50, m, -0.5f, -0.5f);
		assertOnScreen(120, 70, m, 0.5f, 0.5f);
	}

	@Test
	public void animationSpriteStepsThroughItsTiles() {
		// 2 x 2 tiles of 16 px, 100 ms each, repeating.
		AnimationSprite sprite = new AnimationSprite(new TileAnimation(spark, 16, 16, 2, 2, new long[] { 100, 100, 100 }));
		layer.addChild(sprite);
		// Each 16 px tile is half of the 32 px texture, so the tile origins are (0,0), (0.5,0) and
		// (0,0.5). Three frame times use only three of the four tiles before the animation wraps
		// back to (0,0).
		float[][] corner = { { 0, 0 }, { 0.5f, 0 }, { 0, 0.5f }, { 0, 0 } };
		for (float[] uv : corner) {
			SpriteSnapshot s = (SpriteSnapshot) commit()[0];
			assertSame(spark, s.texture);
			// Byte offsets 0 and 4 are the first vertex's u and v, at four bytes a float.
			assertEquals(uv[0], s.texcoordBuffer.getFloat(0), 0);
			assertEquals(uv[1], s.texcoordBuffer.getFloat(4), 0);
			// The tick comes after the check, so the first commit shows the starting tile before
			// any time passes.
			layer.tick(100);
		}
	}

	@Test
	public void aPlayOnceAnimationStopsAfterItsLastFrame() {
		TileAnimation once = new TileAnimation(spark, 16, 16, 2, 2, new long[] { 100, 100 });
		Object[] kept = new Object[1];
		// The instance initializer runs after AnimationSprite's constructor has finished. It turns
		// repeat off for this sprite's state and keeps that state in kept for the final check.
		AnimationSprite sprite = new AnimationSprite(once) {
			{ animation.setRepeat(kept[0] = state, false); }
		};
		layer.addChild(sprite);
		// Three ticks of 100 ms meet two frames of 100 ms: the first tick reaches the second
		// frame, the second ends it, and the third is past the end.
		for (int i = 0; i < 3; i++)
			layer.tick(100); // two frames, then past the end
		// tickState returning false is taken to mean the animation has stopped for that state.
		assertFalse(once.tickState(kept[0], 100));
	}

	@Test
	public void particlesAllocateMoveFadeAndFreeTheirSlots() {
		// As GameScene's sparks: moved and faded by tick.
		StaticImageParticle sparks = new StaticImageParticle(2, spark);
		sparks.update = true;
		layer.addChild(sparks);
		ParticleSprite a = sparks.alloc(), b = sparks.alloc();
		// There are only two slots, so a third alloc gets null while both are in use.
		assertNull(sparks.alloc());
		a.vx = 3; a.vy = -1; a.dismiss = 1; // per 1/60 s; alpha per second
		b.dismiss = 0.5f;
		layer.tick(500);
		// 500 ms is 30 sixtieths of a second, so x = 3 * 30 = 90 and y = -1 * 30 = -30, while
		// alpha falls from 1 by 1 per second to 0.5.
		assertEquals(90, a.x, 0.01f);
		assertEquals(-30, a.y, 0.01f);
		assertEquals(0.5f, a.alpha, 0.001f);
		// The particle group commits as one entry while it has live particles, not one entry per
		// particle.
		assertEquals(1, commit().length);
		layer.tick(600); // a fades out, b is at 0.45
		// After 1100 ms in all, a's alpha has run out at 1 per second. That frees its slot, so the
		// next alloc hands back the same object.
		assertSame(a, sparks.alloc());
		// b loses 0.5 per second, so its alpha is 1 - 0.5 * 1.1 = 0.45.
		assertEquals(0.45f, b.alpha, 0.001f);
		sparks.deleteAt(a.id);
		sparks.deleteAt(b.id);
		// With both slots deleted, the group commits nothing.
		assertEquals(0, commit().length);
	}
}
