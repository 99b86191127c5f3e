/*
 * Runner of the stand-in for the device's GL thread and touch screen (com.privalor.basket.Device).
 * It builds Main at 800x480 as the launcher would, lets the loading screen run to the menu, then
 * plays the script named by -Dplay, one step a line: `tap x y`, `drag x0 y0 x1 y1`, `wait ms`,
 * `back` (screen pixels, (0,0) top left), `#` comments. After each step it prints what is on
 * screen, read from the scenes' own fields.
 *   mvn -q test -Dtest=Play -Dplay=stubs/play/example.play -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.brirenix.pool;

import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.rules.TimeRuleBase;
import com.brirenix.pool.ui.GameScene;
import com.brirenix.pool.ui.LevelScene;
import com.brirenix.pool.ui.MenuScene;
import com.brirenix.pool.ui.ScrollContainer;
import com.privalor.basket.Device;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.sprites.StaticImageSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;

@RunWith(RobolectricTestRunner.class)
public class Play {
	static final String[] MENU = { "main menu", "single mode", "vs mode", "settings", "high score", "table choice", "stick choice" };
	static final String[] ROUND = { "", "aiming", "balls rolling", "placing cue ball", "over" };
	static final String[] TITLES = { "time_up_title", "you_win_title", "you_lose_title", "player_1_win_title", "player_2_win_title",
			"level_complete_title", "level_failed_title" };

	@Test
	public void play() throws IOException {
		run(Cue.load(), new FileReader(System.getProperty("play")), System.out);
	}

	/** Plays the script's steps on d, printing the screen after each. */
	public static void run(Device<Main> d, Reader script, PrintStream out) throws IOException {
		BufferedReader in = new BufferedReader(script);
		out.println("start: " + screen(d));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#"))
				continue;
			switch (w[0]) {
			case "tap":
				d.tap(f(w[1]), f(w[2]));
				break;
			case "drag":
				d.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]));
				break;
			case "wait":
				d.wait(Integer.parseInt(w[1]));
				break;
			case "back":
				d.back();
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + line);
			}
			out.println(line.trim() + ": " + screen(d));
		}
	}

	static float f(String s) {
		return Float.parseFloat(s);
	}

	/** What is on screen, from the scenes' own fields. */
	public static String screen(Device<Main> d) {
		Object s = d.current();
		if (d.activity.isFinishing())
			return "activity finished";
		if (s instanceof MenuScene) {
			MenuScene m = (MenuScene) s;
			String r = "menu: " + (m.state < 0 ? "changing" : MENU[m.state]);
			if (m.state == MenuScene.STATE_SETTING)
				r += " (music " + SoundManager.isMusicOn() + ", sound " + SoundManager.isSoundOn() + ", difficulty " + m.difficulty
						+ ", aim line " + m.show_aim_out_line + ")";
			return r;
		}
		if (s instanceof LevelScene) {
			ScrollContainer levels = ReflectionHelpers.getField(s, "level_selector");
			return "level screen: table page " + ((LevelScene) s).getTableIndex()
					+ (levels.isVisible() ? ", levels page " + levels.getPageIndex() : "");
		}
		if (!(s instanceof GameScene))
			return "loading";
		GameScene g = (GameScene) s;
		PoolRule rule = g.rule;
		PoolRule.RoundState rs = g.table.roundstate;
		int left = 0;
		for (int i = 1; i < g.table.balls.length; i++)
			if (g.table.balls[i].isAvailable)
				left++;
		PoolBall cue = g.table.balls[0];
		StringBuilder r = new StringBuilder("game: " + rule.getClass().getSimpleName());
		if (rule instanceof TimeRuleBase)
			r.append(RuleImplBase.isPractice ? " practice" : " timed, " + rs.restTime / 1000 + " s left");
		if (rule instanceof LevelRule)
			r.append(", " + rs.restTime + " cues left");
		r.append(", player " + rs.currentPlayer + (rule.getPlayerType(rs.currentPlayer) == PoolRule.PLAYER_TYPE_AI ? " (AI)" : "") + " to play, "
				+ ROUND[rs.state] + ", score " + java.util.Arrays.toString(rs.playerScore) + ", " + left + " balls left, cue ball at "
				+ Math.round(cue.x) + "," + Math.round(cue.y));
		if (g.paused())
			r.append(", paused");
		if (g.gameEndMenu.isVisible()) {
			r.append(", end: winner " + rs.winner);
			for (String t : TITLES)
				if (ReflectionHelpers.<StaticImageSprite>getField(g, t).isVisible())
					r.append(", " + t);
		}
		return r.toString();
	}
}
