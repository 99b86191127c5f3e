/*
 * Works through the settings, table and stick pickers and the high-score screen by tapping. It
 * then checks the effect on the next game, on the music player held in SoundManager's static bgm
 * field, and on values kept in shared preferences across an activity restart. The tap helper steps
 * three frames after each tap so the menu has moved before the next tap or assert. Hidden fields
 * are read with ReflectionHelpers. The music tests give ShadowMediaPlayer a media-info provider
 * before start, without which Robolectric's player cannot play.
 */
package com.brirenix.pool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.sprite.IntegerSprite;
import com.brirenix.pool.ui.GameScene;
import com.brirenix.pool.ui.MenuScene;
import com.privalor.basket.Device;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.sprites.StaticImageSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 11 and 12: the settings screen, table and stick choice, and the high-score screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Device<Main> d;

	void start() {
		d = Cue.load();
	}

	void tap(float x, float y) {
		d.tap(x, y);
		d.frames(3);
	}

	MenuScene menu() {
		return d.activity.menu_scene;
	}

	static MediaPlayer music() {
		// Read on each call, so a test sees whatever player the field holds at that moment,
		// including after a restart.
		return ReflectionHelpers.getStaticField(SoundManager.class, "bgm");
	}

	GameScene startTimed8() {
		tap(74, 297);
		tap(274, 350);
		return (GameScene) d.current();
	}

	@Test
	public void settingsTakeEffectAndAreKeptAfterRestart() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		start();
		assertTrue(music().isPlaying());
		tap(542, 270); // settings
		assertEquals(MenuScene.STATE_SETTING, menu().state);
		tap(475, 320); // aim out-line shown
		tap(590, 152); // music off
		assertFalse(music().isPlaying());
		tap(590, 205); // sound off
		assertFalse(SoundManager.isSoundOn());
		tap(590, 257); // hard
		tap(75, 446); // back
		GameScene g = startTimed8();
		// Hard in the settings reaches the rule as difficulty 2.
		assertEquals(2, ((RuleImplBase) g.rule).difficulty);
		assertTrue(g.show_aim_out_line);
		// Two frames let the scene update its sprites before the out-line's visibility is read.
		d.frames(2);
		assertTrue("the out-line shows", ReflectionHelpers.<SpriteBase>getField(g, "outLine").isVisible());

		MediaPlayer before = music();
		// Destroying the activity and loading a new one shows both that the old player is released
		// and that the choices were stored, not just held in memory.
		d.controller.pause().stop().destroy();
		start();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState()); // the old player is released
		assertFalse(SoundManager.isMusicOn());
		assertFalse(music().isPlaying());
		assertFalse(SoundManager.isSoundOn());
		assertEquals(2, menu().difficulty);
		assertTrue(menu().show_aim_out_line);
	}

	@Test
	public void musicStopsWithTheAppAndComesBackOnlyWhenOn() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		start();
		d.controller.pause();
		assertFalse(music().isPlaying());
		d.controller.resume();
		assertTrue(music().isPlaying());
		tap(542, 270);
		tap(590, 152); // music off
		// With music off, a pause and resume must not restart it, while turning it on again starts
		// it at once.
		d.controller.pause().resume();
		assertFalse(music().isPlaying());
		tap(475, 152); // music on
		assertTrue(music().isPlaying());
	}

	@Test
	public void tableAndStickChoiceChangeTheNextGame() {
		start();
		tap(542, 270); // settings
		tap(215, 396); // table choice
		assertEquals(MenuScene.STATE_TABLE_CHOOSE, menu().state);
		tap(465, 260); // the third table
		tap(75, 446);
		assertEquals(MenuScene.STATE_SETTING, menu().state);
		tap(593, 396); // stick choice
		assertEquals(MenuScene.STATE_STICK_CHOOSE, menu().state);
		tap(315, 296); // the fourth stick
		tap(75, 446);
		// The first back leaves the settings; the second reaches the main menu.
		tap(75, 446);
		assertEquals(MenuScene.STATE_MAINMENU, menu().state);
		GameScene g = startTimed8();
		StaticImageSprite cloth = ReflectionHelpers.getField(g, "bg");
		StaticImageSprite cue = ReflectionHelpers.getField(g, "stick");
		// The third table gives bg_table_2 and the fourth stick gives stick_3; assertSame holds
		// only if PoolHelper hands back the same object for a repeated load.
		assertSame(PoolHelper.loadTexture(R.drawable.bg_table_2), cloth.getTexture());
		assertSame(PoolHelper.loadTextureAtlas("stick_pack").findRegion("stick_3"),
				ReflectionHelpers.getField(cue, "texture_region"));
	}

	@Test
	public void resetAllClearsTheHighScores() {
		SharedPreferences hs = RuntimeEnvironment.getApplication().getSharedPreferences("Highscore", 0);
		// Seeded before start so the menu loads them; commit writes synchronously, so the file is
		// ready when the activity reads it.
		hs.edit().putInt("HS0", 1234).putInt("HS7", 12).putInt("HS13", 2).commit();
		start();
		tap(686, 318); // high scores
		assertEquals(MenuScene.STATE_HIGHSCORE, menu().state);
		IntegerSprite[] shown = ReflectionHelpers.getField(menu(), "scores");
		// IntegerSprite text is compared by width: a longer number renders wider, so unequal
		// widths show the seeded scores were loaded.
		assertNotEquals(shown[1].getWidth(), shown[0].getWidth(), 0); // "1234", "0"
		assertNotEquals(shown[6].getWidth(), shown[7].getWidth(), 0); // "0/0", "12/2"
		tap(520, 127); // reset all
		assertEquals(shown[1].getWidth(), shown[0].getWidth(), 0);
		assertEquals(shown[6].getWidth(), shown[7].getWidth(), 0);
		// All 18 slots must read 0 both in the menu array and in preferences; the default of -1
		// catches a key that was removed rather than written as 0.
		for (int i = 0; i < 18; i++) {
			assertEquals(0, menu().highscoreValue[i]);
			assertEquals(0, hs.getInt("HS" + i, -1));
		}
	}
}
