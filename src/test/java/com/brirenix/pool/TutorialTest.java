/*
 * Follows versus 8-ball from a fresh start, where the game runs TutorialRule until the guide has
 * been seen. versus8 reaches that game through the menu. Potting the tutorial ball swaps the
 * scene's rule to Vsai8Ball and stores guideShowed in the Preference file, while a scratch keeps
 * the tutorial going. Visiting another menu first also counts as having seen the guide.
 */
package com.brirenix.pool;

import static org.junit.Assert.*;

import android.content.Context;

import com.brirenix.pool.rules.TutorialRule;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.ui.GameScene;
import com.privalor.basket.Device;
import com.privalor.basket.math.MathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the tutorial that versus 8-ball runs until the guide has been seen. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	Device<Main> d;

	/**
	 * Needs d already loaded, so each test calls Cue.load first.
	 */
	GameScene versus8() {
		d.tap(258, 320);
		d.frames(3);
		d.tap(274, 215);
		d.frames(3);
		return (GameScene) d.current();
	}

	@Test
	public void pottingTheTutorialBallStartsAVersusGame() {
		d = Cue.load();
		GameScene g = versus8();
		assertTrue(g.rule instanceof TutorialRule);
		d.frames(100); // the guide's hand comes to rest on its aim
		d.drag(735, 105, 735, 250); // strength bar
		// Up to 600 frames run, stopping once the rule is swapped, so a missed pot fails the
		// asserts instead of looping.
		for (int i = 0; i < 600 && g.rule instanceof TutorialRule; i++)
			d.frame();
		assertTrue(d.activity.guideShowed);
		assertTrue(d.activity.getSharedPreferences("Preference", Context.MODE_PRIVATE).getBoolean("guideShowed", false));
		assertTrue(g.rule instanceof Vsai8Ball);
		assertEquals(1, g.rule.getPlayerType(1));
	}

	@Test
	public void aScratchIsRespottedAndTheTutorialHasNoPause() {
		d = Cue.load();
		GameScene g = versus8();
		d.tap(373, 28); // where the pause button is in other games
		d.back();
		// Neither the tap nor the back key pauses the tutorial.
		assertFalse(g.paused());
		g.table.click(2500, 0, 0, MathUtil.atan2(-600, -1220 + 705)); // the cue ball into the top left pocket
		for (int i = 0; i < 600 && g.table.roundstate.state == 2; i++)
			d.frame();
		assertEquals(1, g.table.roundstate.state);
		// After the scratch the cue ball is back at x = -705, and the rule and flag show the
		// tutorial still running.
		assertEquals(-705, g.table.balls[0].x, 0);
		assertTrue(g.table.balls[0].isAvailable);
		assertTrue(g.rule instanceof TutorialRule);
		assertFalse(d.activity.guideShowed);
	}

	@Test
	public void anyOtherMenuButtonMarksTheGuideSeen() {
		d = Cue.load();
		d.tap(542, 270); // settings
		d.frames(3);
		d.tap(75, 446); // back
		d.frames(3);
		assertTrue(versus8().rule instanceof Vsai8Ball);
	}
}
