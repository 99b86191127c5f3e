/*
 * Checks the pool game's engine as Main runs it, using the Device that Cue.load() returns. The
 * first test walks HWResourceManager's static activeResources list and requires every resource to
 * be loaded, with more than ten textures and at least one shader program. The second starts an
 * eight-ball game and sets two aim angles. After each one it reads the last frame's render queue
 * through drawn() and checks that the stick quad lies behind the cue ball on screen. Both tests
 * reach private fields by reflection, so renaming those fields breaks them.
 */
package com.privalor.basket;

import static org.junit.Assert.*;

import com.brirenix.pool.Cue;
import com.brirenix.pool.Main;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.sprite.PoolStick;
import com.brirenix.pool.ui.GameScene;
import com.privalor.basket.SpriteBase.SpriteSnapshot;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.resources.HWResource;
import com.privalor.basket.resources.HWResourceManager;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.FastList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The game's engine as Main runs it: loading through GL20, and what a frame draws. */
@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {
	@Test
	public void loadingLoadsTexturesAndProgramsThroughGL20() {
		Device<Main> d = Cue.load();
		assertEquals(1f, HWResourceManager.getLoadingFraction(), 0);
		// The list is walked with first() and next(i) until next gives -1, as the loop below does.
		FastList<HWResource> active = ReflectionHelpers.getStaticField(HWResourceManager.class, "activeResources");
		int textures = 0, programs = 0;
		for (int i = active.first(); i != -1; i = active.next(i)) {
			HWResource r = active.get(i);
			assertTrue(r + " loaded", r.isLoaded());
			textures += r instanceof Texture ? 1 : 0;
			programs += r instanceof ShaderProgram ? 1 : 0;
		}
		assertTrue(textures > 10);
		assertTrue(programs > 0);
	}

	/** What the last drawn frame rendered for drawable d. */
	private static Object drawn(Device<?> d, Object drawable) {
		RenderQueueManager q = ReflectionHelpers.getField(d.engine, "rqm");
		// Only the first getRenderingCount entries are searched. The drawable is matched by
		// identity, and null comes back when it was not queued that frame.
		for (int i = 0; i < q.getRenderingCount(); i++)
			if (q.getRenderingList()[i] == drawable)
				return q.getRenderingData()[i];
		return null;
	}

	@Test
	public void stickIsDrawnBehindTheCueBall() {
		Device<Main> d = Cue.load();
		d.activity.startGame(d.activity.rule8);
		d.frames(10);
		// The cast throws if ten frames have not brought the game scene up yet.
		GameScene game = (GameScene) d.current();
		// balls[0] is the cue ball, as Play.screen also reads it.
		PoolBall cue = game.table.balls[0];
		PoolStick stick = ReflectionHelpers.getField(game, "stick");
		for (float aim : new float[] { 0, 90 }) {
			game.aimAngle = aim;
			// The aim target is recomputed from the new angle before the frame draws with it.
			game.calcAimTarget();
			d.frame();
			Matrix ball = ReflectionHelpers.getField(drawn(d, cue), "matrix");
			float[] b = new float[16];
			ball.getArray(b); // the ball's centre on screen
			// Entries 12 and 13 are the translation in clip space, mapped to pixels the way
			// assertOnScreen maps them: x from -1..1 to 0..800, and y flipped to 0..480 with y
			// down. For example, 0 and 0 give (400, 240).
			float bx = (b[12] + 1) * 400, by = (1 - b[13]) * 240;
			Matrix m = ((SpriteSnapshot) drawn(d, stick)).vertexMatrix;
			float cos = MathUtil.cos(aim), sin = MathUtil.sin(aim);
			// tip at x 0 of the stick's quad, butt at x 1, both on the far side of the aim
			SpritesTest.assertOnScreen(bx - stick.distance * cos, by - stick.distance * sin, m, 0, 0);
			// The butt lies one stick width beyond the tip. At aim 0 the tip is at bx - distance
			// and the butt at bx - distance - width, both on the ball's row.
			float end = stick.distance + stick.getWidth();
			SpritesTest.assertOnScreen(bx - end * cos, by - end * sin, m, 1, 0);
		}
	}
}
