/*
 * Runs the pool game's activity: onCreate reads saved settings and prepares sounds, onEngineReady
 * builds the rules and the menu, level and game scenes, and the first resource load opens the
 * menu. Only the scene that is currentDrawable receives touches. The back key is flagged on the UI
 * thread and handled on the logic thread in onGameLoop. Arcade play goes through
 * startGameInArcadeMode, which records the table and level that nextLevel and saveScore later use.
 * Settings go to the "Preference" store on pause and when changed, and continues are saved when
 * bought.
 */
package com.brirenix.pool;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.rules.Time8Ball1P;
import com.brirenix.pool.rules.Time9Ball1P;
import com.brirenix.pool.rules.TutorialRule;
import com.brirenix.pool.ui.GameScene;
import com.brirenix.pool.ui.LevelScene;
import com.brirenix.pool.ui.MenuScene;
import com.privalor.basket.GameActivity;
import com.privalor.basket.MotionService;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.opengl.GL20;

import billing.Store;

/**
 * The launcher activity. It builds the three scenes, switches between them, forwards touches and
 * the back key to the one showing, and keeps the settings, the free continues and the arcade
 * progress.
 */
public class Main extends GameActivity {
	/**
	 * Surface size in pixels. The scenes are laid out 480 units high and as wide as the screen's
	 * aspect gives (800 on a 5:3 screen).
	 */
	public static int width, height;
	/**
	 * The device's SDK version, read once when the class loads.
	 */
	public static final int API_LEVEL = Build.VERSION.SDK_INT;
	private static final float LAYOUT_HEIGHT = 480;
	/**
	 * Levels per arcade table; after this one, nextLevel returns to the level screen.
	 */
	private static final int LEVEL_COUNT = 30;
	/**
	 * Continues bought by products 100001..100006.
	 */
	private static final int[] PRODUCT_CONTINUES = { 5, 25, 60, 150, 400, 900 };

	public MenuScene menu_scene;
	public Time8Ball1P rule8;
	public Time9Ball1P rule9;
	public TutorialRule tutorial_rule;
	public boolean guideShowed;
	/**
	 * Continues the player has: 3 on the first start, raised by purchases and saved with
	 * saveCount.
	 */
	public int free_count;

	private LevelScene level_scene;
	private GameScene game_scene;
	private GameLoading loading;
	private SharedPreferences prefs;
	/**
	 * The arcade table (0-based) and level (1-based) last started, kept for nextLevel and
	 * saveScore.
	 */
	private int table_index, level_index;
	/**
	 * Set on the UI thread, handled on the logic thread in onGameLoop.
	 */
	private volatile boolean back_pressed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("Preference", MODE_PRIVATE);
		guideShowed = prefs.getBoolean("guideShowed", false);
		free_count = prefs.getInt("free_count", 3);
		SoundManager.setMusicOn(prefs.getBoolean("music", true));
		SoundManager.setSoundOn(prefs.getBoolean("sound", true));
		DoodleHelper.init(this);

		// 0 ball-ball, 1 cushion, 2 pot, 3 cue, 4 rack or level done, 5 new best
		int[] sounds = { R.raw.snd_ball, R.raw.snd_cushion, R.raw.snd_pot, R.raw.snd_cue, R.raw.snd_done, R.raw.snd_best };
		// The array index becomes the sound id given to SoundManager, so the order must match the
		// list above.
		for (int i = 0; i < sounds.length; i++)
			SoundManager.prepareSound(i, this, sounds[i]);
		SoundManager.setBgMusic(this, R.raw.music);
	}

	/**
	 * Runs before the resources load, so the textures the scenes and rules ask for are loaded with
	 * them.
	 */
	@Override
	public void onEngineReady(GL20 gl) {
		loading = new GameLoading();
		engine.setLoading(loading);
		rule8 = new Time8Ball1P();
		rule9 = new Time9Ball1P();
		tutorial_rule = new TutorialRule();

		menu_scene = new MenuScene(this);
		menu_scene.difficulty = prefs.getInt("difficulty", 0);
		menu_scene.show_aim_out_line = prefs.getBoolean("aim_out_line", false);
		menu_scene.resetPitchons();
		// Nothing is saved yet only on the app's first start; onPause saves from then on.
		menu_scene.isFirstOpen = prefs.getAll().isEmpty();
		level_scene = new LevelScene(this);
		game_scene = new GameScene(this);
		// GameScene.setSize scales the table by its rule, so the table gets one now.
		game_scene.setRule(rule8);
		// The tutorial reports its events to the game scene, as arcade levels do in
		// startGameInArcadeMode.
		tutorial_rule.setEventListener(game_scene);
	}

	@Override
	public void onResourceLoaded(GL20 gl) {
		// Loading runs again after every new surface; only the first one opens the menu.
		if (currentDrawable == null)
			backToMenu();
	}

	@Override
	public void onSurfaceChanged(GL20 gl, int w, int h) {
		super.onSurfaceChanged(gl, w, h);
		width = w;
		height = h;
		// Example: a 1280x720 surface gives 480 * 1280 / 720 = 853.3 units wide.
		float lw = LAYOUT_HEIGHT * w / h;
		loading.setSize(lw, LAYOUT_HEIGHT);
		menu_scene.setSize(lw, LAYOUT_HEIGHT);
		level_scene.setSize(lw, LAYOUT_HEIGHT);
		game_scene.setSize(lw, LAYOUT_HEIGHT);
		// Touches arrive in layout units.
		MotionService.xScale = lw / w;
		MotionService.yScale = LAYOUT_HEIGHT / h;
	}

	@Override
	public void onTouchDown(int index) {
		// Nothing receives the touch while currentDrawable is none of the three scenes.
		if (currentDrawable == menu_scene)
			menu_scene.onTouchDown(index);
		else if (currentDrawable == level_scene)
			level_scene.onTouchDown(index);
		else if (currentDrawable == game_scene)
			game_scene.onTouchDown(index);
	}

	@Override
	public void onBackPressed() {
		// && binds tighter than ||, so the base back handling runs before any scene shows and on
		// the main menu; everywhere else the press is deferred to the logic thread.
		if (currentDrawable == null || currentDrawable == menu_scene && menu_scene.state == MenuScene.STATE_MAINMENU)
			super.onBackPressed();
		else
			back_pressed = true;
	}

	@Override
	public void onGameLoop(long timeSpan) {
		if (back_pressed) {
			// The flag is cleared before dispatch, so several presses that arrive between two
			// loops are handled once.
			back_pressed = false;
			// Outside the game and level screens, the press goes to the menu as its back button.
			if (currentDrawable == game_scene)
				game_scene.onKeyBack();
			else if (currentDrawable == level_scene)
				level_scene.onButtonClick(LevelScene.BUTTON_BACK);
			else
				menu_scene.onButtonClick(MenuScene.BUTTON_ID_BACK);
		}
	}

	@Override
	public void onPause() {
		// Music, sound and difficulty are changed in the menu without a save.
		if (menu_scene != null)
			savePreference();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The engine has dropped every texture; a new activity must build and load them again.
		PoolHelper.onDestory();
	}

	public void startGame(PoolRule rule) {
		// Only arcade levels use the chosen table layout; every other rule gets -1. The tables are
		// set before the rule, and start runs before the scene is shown.
		game_scene.setTables(rule instanceof LevelRule ? table_index : -1);
		game_scene.setRule(rule);
		game_scene.start();
		setCurrentDrawable(game_scene);
	}

	/**
	 * @param table
	 *            table 0..6, read from level_stage_&lt;table + 1&gt;.txt
	 * @param level
	 *            level 1..30, the line of that file
	 */
	public void startGameInArcadeMode(int table, int level) {
		table_index = table;
		level_index = level;
		// Each level start builds a new rule from that level's line.
		LevelRule rule = new LevelRule(LevelManager.getInstance().loadData(this, level, table + 1));
		rule.setEventListener(game_scene);
		startGame(rule);
	}

	public void nextLevel() {
		// At level 30, the last one, play returns to the level screen instead of starting level
		// 31.
		if (level_index < LEVEL_COUNT)
			startGameInArcadeMode(table_index, level_index + 1);
		else
			backToLevelLayer();
	}

	public void backToMenu() {
		menu_scene.show();
		setCurrentDrawable(menu_scene);
	}

	public void backToLevelLayer() {
		level_scene.initTable();
		// The level panel may still show the table just played.
		level_scene.initLevelPanel(level_scene.getTableIndex());
		setCurrentDrawable(level_scene);
	}

	/**
	 * Stores a passed level. Every two cues left are a star, and a pass earns at least one.
	 * 
	 * @return the stars, 1..3
	 */
	public int saveScore(int score) {
		// restTime >> 1 halves the cues left: 5 cues give 2 stars, 6 or more give 3, and 0 or 1
		// still give 1.
		int star = Math.max(1, Math.min(3, game_scene.table.roundstate.restTime >> 1));
		// Levels are 1-based here but stored 0-based.
		level_scene.saveScore(table_index, level_index - 1, score, star);
		return star;
	}

	public void saveCount(int count) {
		// commit writes synchronously, so the count is on disk before the method returns.
		prefs.edit().putInt("free_count", count).commit();
	}

	public void savePreference() {
		prefs.edit().putBoolean("guideShowed", guideShowed)
				.putBoolean("music", SoundManager.isMusicOn())
				.putBoolean("sound", SoundManager.isSoundOn())
				.putInt("difficulty", menu_scene.difficulty)
				.putBoolean("aim_out_line", menu_scene.show_aim_out_line).commit();
	}

	public void setAimOutLineVisible(boolean visible) {
		game_scene.show_aim_out_line = visible;
		// Saves the menu's settings at once instead of waiting for onPause.
		savePreference();
	}

	/**
	 * Buys continues; the store answers on the UI thread.
	 */
	public void shopping(int productId) {
		Store.purchase(this, productId, new Store.Listener() {
			@Override
			public void onPurchaseResult(int id, boolean paid) {
				if (paid) {
					// Product 100001 maps to index 0; 100003, for example, adds 60 continues. The
					// new total is saved at once.
					free_count += PRODUCT_CONTINUES[id - 100001];
					saveCount(free_count);
				} else {
					// A purchase that is not paid changes nothing and only tells the user.
					Toast.makeText(Main.this, "Purchase not completed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
