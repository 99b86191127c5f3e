/*
 * Shared test helpers. load builds an 800x480 device with the activity; the others act on a
 * running GameScene by moving balls, aiming and shooting, tapping a ball, and seeding the rules'
 * random source.
 */
package com.brirenix.pool;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.ui.GameScene;
import com.privalor.basket.Device;

import org.robolectric.util.ReflectionHelpers;

import java.util.Random;

/** Sets up the table of a running game and plays shots as a player does. Screen pixels: x + 400, y + 240. */
public final class Cue {
	public static Device<Main> load() {
		Device<Main> d = new Device<>(Main.class, 800, 480);
		d.load();
		return d;
	}

	/** Leaves only the given balls, as triples of id, x, y; a computer on turn plans anew. */
	public static void place(GameScene g, float... idxy) {
		// The first loop never hides ball 0, so the cue ball stays unless it is listed. Every
		// listed ball is reset before it is placed.
		PoolBall[] b = g.table.balls;
		for (int i = 1; i < b.length; i++) {
			b[i].isAvailable = false;
			b[i].setVisible(false);
		}
		for (int i = 0; i < idxy.length; i += 3) {
			PoolBall p = b[(int) idxy[i]];
			p.reset();
			p.isAvailable = true;
			p.setVisible(true);
			p.x = idxy[i + 1];
			p.y = idxy[i + 2];
		}
		g.table.bAIActived = false;
	}

	/** Aims at angle (degrees), pulls the strength bar down px pixels (300 is full), waits till the balls stop. */
	public static void shoot(Device<Main> d, GameScene g, float angle, int px) {
		g.aimAngle = angle;
		// Setting aimAngle directly skips the aiming drag, so only the strength bar is dragged.
		d.drag(735, 105, 735, 105 + px);
		// The loop runs while state is 2 and stops after 3000 frames even if the balls never
		// settle.
		for (int i = 0; i < 3000 && g.table.roundstate.state == 2; i++)
			d.frame();
	}

	/** Taps ball id where it lies (confirms a ball in hand). */
	public static void tapBall(Device<Main> d, GameScene g, int id) {
		PoolBall b = g.table.balls[id];
		d.tap(400 + g.table.centerx + b.x * g.table.scalex, 240 + g.table.centery + b.y * g.table.scaley);
	}

	/** Makes the rules' and the computer's random choices repeatable. */
	public static void seed(long seed) {
		ReflectionHelpers.<Random>getStaticField(RuleImplBase.class, "rand").setSeed(seed);
	}
}
