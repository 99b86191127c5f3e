/*
 * Checks the high-score submit, the platform log messages sent from the menu and the pause screen,
 * and the rate button. Each runs on a fresh device, with the shadowed logs, dialogs and started
 * intents as evidence.
 */
package com.brirenix.pool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.doodlemobile.gamecenter.GameCenterActivity;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;
import com.privalor.basket.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The leaderboard, the ad platform's messages and the rate button, through the menus. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
	/**
	 * Collects the second space-separated word of each log message tagged Platform, in logging
	 * order. A message without a space would throw.
	 */
	static List<String> platformMessages() {
		List<String> ret = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Platform"))
			ret.add(item.msg.split(" ")[1]);
		return ret;
	}

	@Test
	public void highScoreSubmitSendsTheBestScoreAndOpensTheProfileFirst() {
		// The stored best of 4321 under key HS4 is what the submit must send.
		RuntimeEnvironment.getApplication().getSharedPreferences("Highscore", Context.MODE_PRIVATE).edit()
				.putInt("HS4", 4321).commit();
		// Marks the first open, so the submit is followed by the profile screen.
		GameCenterPrefences.isFirstOpen = true;
		// Client.scores is static, so it is cleared to drop anything left from earlier tests.
		Client.scores.clear();
		// The submit task runs at once; its result comes back through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Device<Main> d = Cue.load();
		d.tap(686, 318); // main menu: high scores
		d.tap(625, 127); // submit
		// Two frames let the main looper deliver the task's result.
		d.frames(2);
		assertEquals(List.of(4321), Client.scores);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress);
		// The latest dialog must exist and be closed once the result is in.
		assertFalse(progress.isShowing());
		Intent started = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(GameCenterActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("com.doodlemobile.gamecenter.ProfileActivity", started.getStringExtra("classname"));
	}

	@Test
	public void menuAndPauseSendTheirFeatureScreenAndBannerMessages() {
		// Not the first run: the menu's first tick asks for the feature screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("Preference", Context.MODE_PRIVATE).edit()
				.putBoolean("guideShowed", true).commit();
		Device<Main> d = Cue.load();
		// Exactly one platform message is sent on load, before any game starts.
		assertEquals(List.of("9"), platformMessages());
		d.activity.startGame(d.activity.rule8);
		d.frames(2);
		// Counts the messages so far, so the pause checks see only what follows.
		int n = platformMessages().size();
		d.tap(373, 28); // pause: the banner shows
		assertEquals(List.of("5"), platformMessages().subList(n, n + 1));
		d.tap(368, 226); // continue: the banner hides
		assertEquals(List.of("5", "6"), platformMessages().subList(n, n + 2));
		// The whole run must log no error and no throwable.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.toString(), item.type >= Log.ERROR || item.throwable != null);
	}

	@Test
	public void rateButtonOpensTheStorePage() {
		Device<Main> d = Cue.load();
		d.tap(52, 90); // main menu: rate
		Intent started = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("market://details?id=com.brirenix.pool"), started.getData());
	}
}
