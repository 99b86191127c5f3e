package com.brirenix.pool;

import static org.junit.Assert.*;

import com.brirenix.pool.ui.MenuScene;
import com.privalor.basket.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void loadsToMainMenu() {
		Device<Main> d = new Device<>(Main.class, 800, 480);
		d.load();
		d.frames(60);
		assertSame(d.activity.menu_scene, d.current());
		assertEquals(MenuScene.STATE_MAINMENU, d.activity.menu_scene.state);
	}
}
