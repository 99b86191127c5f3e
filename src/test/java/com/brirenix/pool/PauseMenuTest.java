/*
 * Drives the app under Robolectric through taps, back-key presses and frame steps on a Device,
 * then checks the game scene's pause state, its overlays and the scene it hands over to. Each test
 * first reaches a timed 8-ball game through startTimed8, which fills the field d that answer and
 * the test bodies share. answer must follow a tap that opened a confirm dialog, because it clicks
 * a button on Robolectric's most recent AlertDialog. Scores and ball availability are set straight
 * on the table so the play-again and leave paths have something to reset or keep.
 */
package com.brirenix.pool;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brirenix.pool.rules.Time8Ball1P;
import com.brirenix.pool.ui.GameScene;
import com.brirenix.pool.ui.MenuScene;
import com.privalor.basket.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9 and 10: the pause menu, the confirm dialog, the back key and the rules help in a game. */
@RunWith(RobolectricTestRunner.class)
public class PauseMenuTest {
	/**
	 * Set only by startTimed8, so every test calls that first.
	 */
	Device<Main> d;

	/** Menu, single play, timed 8-ball: the game scene as a player reaches it. */
	GameScene startTimed8() {
		d = Cue.load();
		d.tap(74, 297);
		// The frames between taps let the menu react before the next tap is read against it.
		d.frames(3);
		d.tap(274, 350);
		d.frames(3);
		return (GameScene) d.current();
	}

	void answer(int which) {
		// Robolectric returns the last dialog shown, so this is the one the preceding tap opened;
		// if none was shown, the next line fails on null.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		// Frames let the click take effect, such as a scene switch, before the caller asserts.
		d.frames(3);
	}

	@Test
	public void pauseContinuePlayAgainAndBackToMenu() {
		GameScene g = startTimed8();
		assertTrue(g.rule instanceof Time8Ball1P);
		d.tap(373, 28); // pause button
		assertTrue(g.paused());
		assertTrue(g.pauseMenu.isVisible());
		// Read before 60 frames run, so the equality below shows the countdown did not move while
		// paused.
		int rest = g.table.roundstate.restTime;
		d.frames(60);
		assertEquals("the clock stops while paused", rest, g.table.roundstate.restTime);
		d.tap(368, 226); // continue
		assertFalse(g.paused());
		assertFalse(g.pauseMenu.isVisible());

		// The back key toggles pause like the button: the first press pauses, the second resumes.
		d.back();
		assertTrue(g.paused());
		d.back();
		assertFalse(g.paused());

		// Taking one ball off gives play again something to undo; the same scene object stays
		// current with a fresh rack.
		g.table.balls[3].isAvailable = false;
		d.tap(373, 28);
		d.tap(368, 346); // play again
		assertFalse(g.paused());
		assertSame(g, d.current());
		assertTrue("a new rack", g.table.balls[3].isAvailable);

		d.tap(373, 28);
		d.tap(368, 286); // back to menu: confirm dialog
		// Declining leaves the game scene current and still paused.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertSame(g, d.current());
		assertTrue(g.paused());
		// A score set just before leaving must appear in the menu's slot 0.
		g.table.roundstate.playerScore[0] = 700;
		d.tap(368, 286);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertSame(d.activity.menu_scene, d.current());
		assertEquals("a timed game left keeps its score", 700, d.activity.menu_scene.highscoreValue[0]);
	}

	@Test
	public void rulesHelpOpensAndCloses() {
		GameScene g = startTimed8();
		d.tap(732, 28); // rules help button
		assertTrue(g.guideback.isVisible());
		assertFalse(g.gameAll.isVisible());
		// A tap anywhere on the help closes it and brings the game layer back.
		d.tap(400, 240);
		assertFalse(g.guideback.isVisible());
		assertTrue(g.gameAll.isVisible());
		d.tap(732, 28);
		assertTrue(g.guideback.isVisible());
		d.back();
		assertFalse(g.guideback.isVisible());
		assertFalse("the back key closes the help only", g.paused());
	}

	@Test
	public void theBackKeyOnTheEndScreenAndTheMenus() {
		GameScene g = startTimed8();
		// A small rest time runs out within the ten frames that follow, which brings up the end
		// menu.
		g.table.roundstate.restTime = 10;
		d.frames(10);
		assertTrue(g.gameEndMenu.isVisible());
		d.tap(373, 28);
		assertFalse("no pause once the game is over", g.paused());
		d.back();
		MenuScene menu = d.activity.menu_scene;
		assertSame(menu, d.current());
		d.tap(74, 297);
		d.frames(3);
		assertEquals(MenuScene.STATE_SINGLE_MODE, menu.state);
		// Back from a sub-menu returns to the main menu, and only a further back there finishes
		// the activity.
		d.back();
		d.frames(3);
		assertEquals(MenuScene.STATE_MAINMENU, menu.state);
		assertFalse(d.activity.isFinishing());
		d.back();
		assertTrue(d.activity.isFinishing());
	}
}
