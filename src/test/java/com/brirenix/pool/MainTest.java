/*
 * Plays the menus and game modes by taps on an 800x480 device. The helpers tap fixed pixel
 * positions, start a game from a menu screen, and leave it through the pause menu and its confirm
 * dialog. The tests check which scene, state and rule each path leads to, the texture names the
 * scenes look up, and a scripted play session.
 */
package com.brirenix.pool;

import static org.junit.Assert.*;

import android.content.DialogInterface;

import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.rules.Vsai9Ball;
import com.brirenix.pool.ui.GameScene;
import com.brirenix.pool.ui.LevelScene;
import com.brirenix.pool.ui.MenuScene;
import com.privalor.basket.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;

/**
 * The jobs played by touch on an 800x480 screen: pixel = layer position + (400, 240), the
 * positions taken from where MenuScene, LevelScene and GameScene draw their buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	// main menu
	static final int[] SINGLE = { 74, 297 }, VS = { 258, 320 }, ARCADE = { 400, 304 }, SETTING = { 542, 270 },
			HIGHSCORE = { 686, 318 }, BACK = { 75, 446 };
	// mode screens: top row practice / vs AI, bottom row timed / two players; 8-ball left, 9-ball right
	static final int[] TOP8 = { 274, 212 }, TOP9 = { 513, 212 }, LOW8 = { 274, 352 }, LOW9 = { 513, 352 };

	static void tap(Device<Main> d, int[] p) {
		d.tap(p[0], p[1]);
	}

	static MenuScene menu(Device<Main> d) {
		// Fails unless the menu scene is the one on screen.
		assertSame(d.activity.menu_scene, d.current());
		return d.activity.menu_scene;
	}

	/** Taps a main-menu button, then a game on the screen it opens; returns the game shown. */
	static GameScene play(Device<Main> d, int[] screen, int[] game) {
		tap(d, screen);
		// The game buttons sit at the same pixels on both mode screens, so the same pairs serve
		// SINGLE and VS.
		tap(d, game);
		assertTrue(d.current() instanceof GameScene);
		return (GameScene) d.current();
	}

	/** Leaves a game as a player does: back key pauses, "back to menu", then Yes in the dialog. */
	static void leave(Device<Main> d) {
		// The first back pauses the game instead of leaving.
		d.back();
		assertTrue(((GameScene) d.current()).paused());
		// The pause menu's back-to-menu button, which opens a confirm dialog.
		d.tap(368, 286);
		// Yes is pressed on the dialog itself, as the dialog is a platform dialog, not a drawn
		// button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Frames let the menu show before its state is read.
		d.frames(3);
		assertEquals(MenuScene.STATE_MAINMENU, menu(d).state);
	}

	@Test
	public void loadsToMainMenuWithEveryNamedRegionAndDrawable() {
		Device<Main> d = Cue.load();
		// 60 frames let loading finish and the menu settle.
		d.frames(60);
		assertEquals(MenuScene.STATE_MAINMENU, menu(d).state);
		assertTrue(GameCenterTest.platformMessages().isEmpty()); // no feature screen on the first start
		// Names the scenes look up by string: a missing one gives null or 0 without throwing.
		String[][] packs = { { "menu_button.pack", "button_xsingle button_vs_mode button_xarcade button_xsetting button_xhighscore "
				+ "button_xrate button_xmode8ball button_xmode9ball button_back button_resetall button_highscore pitchon "
				+ "pitch_background button_page_pre button_page_next stage_title_level select_lock select_bg star_a star_b "
				+ "stagetitle0 stagetitle1 stagetitle2 stagetitle3 stagetitle4 stagetitle5 stagetitle6 stagetitle7" },
				{ "title.pack", "title stage_title_stage button_end_continuex titlescore" },
				{ "guide.pack", "arrow bg s0 s1 s2 s3 s4 s5 pouler1 pouler2 finger text1 text2 text3 guideback" },
				{ "small_table_pack", "table_small_0 table_small_1 table_small_2 table_small_3" },
				{ "stick_pack", "stick_0 stick_1 stick_2 stick_3 stick_4 stick_shadow" },
				{ "gameendbutton.pack", "pause button_end_continue button_end_backtomenu button_end_playagain button_end_replay "
						+ "( ) 0 1 2 3 4 5 6 7 8 9 pc p1 p4 p9" } };
		for (String[] p : packs)
			for (String name : p[1].split(" "))
				assertNotNull(p[0] + " " + name, PoolHelper.loadTextureAtlas(p[0]).findRegion(name));
		for (String name : "bg_table_0 bg_table_1 bg_table_2 bg_table_3 table_0 table_1 table_2 table_3 table_x".split(" "))
			assertNotEquals(name, 0, ResourceFileManager.getResourceId(null, "drawable", name));
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		Device<Main> d = Cue.load();
		tap(d, SETTING);
		assertEquals(MenuScene.STATE_SETTING, menu(d).state);
		tap(d, BACK);
		tap(d, HIGHSCORE);
		assertEquals(MenuScene.STATE_HIGHSCORE, menu(d).state);
		tap(d, BACK); // to settings, as from every settings sub-screen
		tap(d, BACK);
		tap(d, ARCADE);
		LevelScene levels = (LevelScene) d.current();
		// Next table page, then a one-second wait for the scroll.
		d.tap(671, 264); // next table page
		d.wait(1000);
		assertEquals(1, levels.getTableIndex());
		// Tapping the centred table opens its level list.
		d.tap(403, 263); // the table
		d.tap(200, 170); // its level 1
		GameScene game = (GameScene) d.current();
		assertTrue(game.rule instanceof LevelRule);
		// A fresh level starts with the full cue count.
		assertEquals(LevelRule.INIT_CUE_COUNT, game.table.roundstate.restTime);
	}

	@Test
	public void singleModeStartsPracticeAndTimedGames() {
		Device<Main> d = Cue.load();
		Main main = d.activity;
		// The rules are the activity's own instances, reused from game to game, so assertSame
		// holds on every round.
		int[][] games = { TOP8, TOP9, LOW8, LOW9 };
		PoolRule[] rules = { main.rule8, main.rule9, main.rule8, main.rule9 };
		for (int i = 0; i < 4; i++) {
			GameScene game = play(d, SINGLE, games[i]);
			assertSame(rules[i], game.rule);
			// isPractice is a static flag set by each start: true for the top row only.
			assertEquals(i < 2, RuleImplBase.isPractice);
			leave(d);
		}
	}

	@Test
	public void vsModeStartsAiAndTwoPlayerGames() {
		Device<Main> d = Cue.load();
		d.activity.guideShowed = true; // the tutorial comes first otherwise (TutorialTest)
		GameScene game;
		int[][] games = { TOP8, TOP9, LOW8, LOW9 };
		for (int i = 0; i < 4; i++) {
			game = play(d, VS, games[i]);
			assertEquals(i % 2 == 0 ? Vsai8Ball.class : Vsai9Ball.class, game.rule.getClass());
			// The top row plays against the computer, the bottom row is two players.
			assertEquals(i < 2 ? 1 : 0, game.rule.getPlayerType(1)); // 1: the computer
			leave(d);
		}
	}

	@Test
	public void backKeyGoesBackFromEachScreen() {
		Device<Main> d = Cue.load();
		GameScene game = play(d, SINGLE, LOW8);
		d.back();
		assertTrue(game.paused());
		// A second back resumes the game.
		d.back();
		assertFalse(game.paused());
		leave(d);
		tap(d, ARCADE);
		d.back();
		// Back from the level screen returns to the main menu.
		assertEquals(MenuScene.STATE_MAINMENU, menu(d).state);
		tap(d, VS);
		d.back();
		assertEquals(MenuScene.STATE_MAINMENU, menu(d).state);
		// Back on the main menu finishes the activity.
		d.back();
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void exampleScriptPlaysAShot() throws Exception {
		Device<Main> d = Cue.load();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Play reads the script and writes one line for each step it shows. The autoflush stream
		// makes every line reach the buffer before it is split.
		Play.run(d, new FileReader("stubs/play/example.play"), new PrintStream(out, true));
		String[] shown = out.toString().split("\n");
		// The second output line reports the settings.
		assertTrue(shown[1], shown[1].endsWith(": menu: settings (music true, sound true, difficulty 0, aim line false)"));
		GameScene game = (GameScene) d.current();
		assertSame(d.activity.rule8, game.rule);
		assertEquals(1, game.table.roundstate.state); // the balls have stopped
		String last = shown[shown.length - 1];
		assertTrue(last, last.contains("game: Time8Ball1P timed") && last.contains("aiming"));
		// The cue ball must have left its starting spot, which shows the shot was really played.
		assertFalse(last, last.contains("cue ball at -705,0"));
	}
}
