package com.brirenix.pool;

import static org.junit.Assert.*;

import android.media.MediaPlayer;

import com.brirenix.pool.ui.MenuScene;
import com.privalor.basket.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerSlipsTest {
	private MediaPlayer music;

	@Test
	public void musicPlaysAgainAfterPauseAndResume() {
		// Robolectric plays any media it is told about; the one player Main creates is the music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
		Device<Main> d = new Device<>(Main.class, 800, 480);
		d.load();
		assertTrue(music.isPlaying());
		d.controller.pause();
		assertFalse(music.isPlaying());
		d.controller.resume();
		d.frames(2);
		assertTrue(music.isPlaying());
	}

	@Test
	public void highScoreButtonOpensItsScreen() {
		Device<Main> d = new Device<>(Main.class, 800, 480);
		d.load();
		d.frames(60);
		d.tap(400 + 286, 240 + 78);
		d.frames(60);
		assertEquals(MenuScene.STATE_HIGHSCORE, d.activity.menu_scene.state);
	}
}
