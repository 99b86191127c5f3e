/*
 * Builds and runs the pool game's front menu as one layer that holds several screens: the main
 * menu, single-play modes, versus modes, settings, table choice, cue-stick choice and high scores.
 * Only one screen is visible at a time, and changeState, tick, leavingState and finishEntering
 * move between them over two ticks. Touches are routed by the current state either to a
 * StaticImageButton, whose handler is this scene, or to a rectangle table on the settings screen.
 * Button handlers start games through Main, adjust settings or switch screens. High scores,
 * win/loss counts and the chosen table and stick are stored in the "Highscore" SharedPreferences.
 */
package com.brirenix.pool.ui;

import android.content.SharedPreferences;

import com.brirenix.pool.DoodleHelper;
import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.rules.Vsai9Ball;
import com.brirenix.pool.rules.VsaiRuleBase;
import com.brirenix.pool.sprite.IntegerSprite;
import com.brirenix.pool.sprite.StaticImageButton;
import com.brirenix.pool.sprite.TextSprite;
import com.brirenix.pool.sprite.TileTextureFont;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.StaticImageSprite;

/**
 * Acts as the click handler of every button it creates, so onButtonClick receives each button's id
 * and switches on it.
 */
public class MenuScene extends Layer implements StaticImageButton.Handler {
	/* BUTTON ID */
	public static final int BUTTON_ID_SINGLE_PLAY = 1;
	public static final int BUTTON_ID_VSAI = 2;
	public static final int BUTTON_ID_SETTING = 3;
	public static final int BUTTON_ID_HIGHSCORE = 4;
	public static final int BUTTON_ID_ARCADE_MODE = 5;
	public static final int BUTTON_ID_RATING_GAME = 6;
	public static final int BUTTON_ID_BACK = 10;
	public static final int BUTTON_ID_RESETALL = 11;
	public static final int BUTTON_ID_SUBMIT_SCORE = 12;
	public static final int BUTTON_ID_MODE8 = 101;
	public static final int BUTTON_ID_MODE9 = 102;
	public static final int BUTTON_ID_MODE8_PRACTICE = 103;
	public static final int BUTTON_ID_MODE9_PRACTICE = 104;
	public static final int BUTTON_ID_MODE8_VSAI = 105;
	public static final int BUTTON_ID_MODE9_VSAI = 106;
	public static final int BUTTON_ID_MODE8_2PLAYER = 107;
	public static final int BUTTON_ID_MODE9_2PLAYER = 108;
	/**
	 * Table ids 120 to 123 and stick ids 130 to 134 are consecutive, so onButtonClick subtracts
	 * the first id of each run to get a 0-based choice index.
	 */
	public static final int BUTTON_ID_TABLE_ONE = 120;
	public static final int BUTTON_ID_TABLE_TWO = 121;
	public static final int BUTTON_ID_TABLE_THREE = 122;
	public static final int BUTTON_ID_TABLE_FOUR = 123;
	public static final int BUTTON_ID_STICK_ONE = 130;
	public static final int BUTTON_ID_STICK_TWO = 131;
	public static final int BUTTON_ID_STICK_THREE = 132;
	public static final int BUTTON_ID_STICK_FOUR = 133;
	public static final int BUTTON_ID_STICK_FIVE = 134;

	/**
	 * Values for state, enteringstate, leavingstate and laststate, where -1 means no state.
	 */
	public static final int STATE_MAINMENU = 0;
	public static final int STATE_SINGLE_MODE = 1;
	public static final int STATE_VSAI_MODE = 2;
	public static final int STATE_SETTING = 3;
	public static final int STATE_HIGHSCORE = 4;
	public static final int STATE_TABLE_CHOOSE = 5;
	public static final int STATE_STICK_CHOOSE = 6;

	/**
	 * A nonzero leavingstate or enteringstate marks a transition in progress, and state stays -1
	 * until finishEntering commits the new screen.
	 */
	public int leavingstate = -1;
	public int enteringstate = -1;
	public int state = -1;
	public int laststate = -1;
	boolean bIsEasterEggs = false; // easter egg on the vs mode screen
	/**
	 * Set to 0 for single-play eight-ball, 1 for single-play nine-ball, and -1 for the versus and
	 * two-player games. saveScore records nothing while it is negative.
	 */
	int rule = 0;
	private boolean isFeatureScreenShowed = false;
	public boolean isFirstOpen=false;
	SimpleContainer mainmenu;
	StaticImageSprite title;
	StaticImageButton buttons[];
	SimpleContainer single_mode;
	StaticImageButton single_modes[];
	SimpleContainer vsai_mode;
	StaticImageButton vsai_modes[];
	SimpleContainer setting;
	StaticImageSprite pitchons[];
	StaticImageSprite guide_arrow;
	SimpleContainer tableChoose;
	StaticImageButton tables[];
	StaticImageSprite pitchon_on_table;
	SimpleContainer stick_choose;
	StaticImageButton sticks[];
	StaticImageSprite pitchon_on_stick;
	SimpleContainer highscore;
	StaticImageButton resetall;
	StaticImageButton submit;
	IntegerSprite scores[];
	StaticImageSprite difficultyback;
	StaticImageButton back;
	/**
	 * Receives the motion started by a touch near (-229, -147) on the main menu, and opens the
	 * versus screen with bIsEasterEggs set when the motion ends within 30 horizontally and 23
	 * vertically of (159, -143).
	 */
	private Motionable easterEggs=new Motionable() {
		
		@Override
		public void onMotionOver(int motionid, float x, float y) {
				if (Math.abs(x - 159) < 30 && Math.abs(y + 143) < 23) {
					bIsEasterEggs = true;
					changeState(STATE_VSAI_MODE);
				}
		}

		@Override
		public boolean isInside(float x, float y) {
			return false;
		}

		@Override
		public void onMotionBegin(int motionid, float x, float y) {
		}

		@Override
		public void onMotionMove(int motionid, float x, float y) {
		}

		@Override
		public void onMotionCancel(int motionid) {
		}
	};

	/**
	 * Selected difficulty, 0 to 2 as set by the settings areas. It picks a marker slot in
	 * pitchonsPos and a column in the score table.
	 */
	public int difficulty = 0;

	public boolean show_aim_out_line = false;
	static final String PREFS_NAME = "Highscore";
	/**
	 * Holds best scores at 0-5, wins at 6-11 and losses at 12-17. Each block is indexed by rule *
	 * 3 + difficulty, so rule 1 at difficulty 2 uses 5, 11 and 17.
	 */
	public int highscoreValue[] = new int[18];

	Main main;

	public MenuScene(Main main) {
		super(100);
		this.main = main;

		/* background */
		StaticImageSprite bg = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.bg_carpet));
		bg.setAlpha(1f);
		addChild(bg);

		// One atlas supplies the menu buttons, the selection markers ("pitchon") and the back,
		// reset and submit buttons.
		TextureAtlas menu_buttons = PoolHelper.loadTextureAtlas("menu_button.pack");
		// main menu
		mainmenu = new SimpleContainer(7);
		addChild(mainmenu);
		title = new StaticImageSprite(PoolHelper.loadTextureAtlas("title.pack").findRegion("title"));
		title.setPosition(0, -150);
		mainmenu.addChild(title);

		buttons = new StaticImageButton[6];
		String t_names[] = { "button_xsingle", "button_vs_mode", "button_xarcade", "button_xsetting", "button_xhighscore", "button_xrate" };
		int ids[] = { BUTTON_ID_SINGLE_PLAY, BUTTON_ID_VSAI, BUTTON_ID_ARCADE_MODE, BUTTON_ID_SETTING, BUTTON_ID_HIGHSCORE, BUTTON_ID_RATING_GAME };
		// Holds x, y pairs in the order of t_names, so button i sits at (position[2i],
		// position[2i+1]). The arcade button, for example, sits at (0, 64). setSize can move the
		// last one, the rating button.
		float position[] = { -326, 57, -142, 80, 0, 64, 142, 30, 286, 78, -348, -150 };
		for (int i = 0; i < 6; i++) {
			buttons[i] = new StaticImageButton(menu_buttons.findRegion(t_names[i]));
			mainmenu.addChild(buttons[i]);
			buttons[i].id = ids[i];
			buttons[i].setPosition(position[i * 2], position[i * 2 + 1]);
			buttons[i].insideScale = 1.2f;
			buttons[i].handler = this;
		}
		mainmenu.setVisible(false);

		/* single mode */
		single_mode = new SimpleContainer(10);
		addChild(single_mode);
		{
			StaticImageSprite bg1 = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.back_single));
			bg1.setPosition(0, -8);
			bg1.setAlpha(1f);
			single_mode.addChild(bg1);
		}

		// Both rows reuse the same two images. The top row is practice, the bottom row is the
		// scored game.
		single_modes = new StaticImageButton[4];
		single_modes[0] = new StaticImageButton(menu_buttons.findRegion("button_xmode8ball"));
		single_modes[1] = new StaticImageButton(menu_buttons.findRegion("button_xmode9ball"));
		single_modes[2] = new StaticImageButton(menu_buttons.findRegion("button_xmode8ball"));
		single_modes[3] = new StaticImageButton(menu_buttons.findRegion("button_xmode9ball"));
		single_modes[0].id = BUTTON_ID_MODE8_PRACTICE;
		single_modes[1].id = BUTTON_ID_MODE9_PRACTICE;
		single_modes[2].id = BUTTON_ID_MODE8;
		single_modes[3].id = BUTTON_ID_MODE9;

		for (int i = 0; i < 4; i++) {
			single_modes[i].insideAlpha = .66f;
			single_modes[i].handler = this;
			single_mode.addChild(single_modes[i]);
		}
		single_modes[0].setPosition(-126, -30);
		single_modes[1].setPosition(113, -30);
		single_modes[2].setPosition(-126, 110);
		single_modes[3].setPosition(113, 110);


		single_mode.setVisible(false);

		/* vsai mode */
		vsai_mode = new SimpleContainer(10);
		addChild(vsai_mode);
		{
			StaticImageSprite bg2 = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.back_vsmode));
			bg2.setPosition(0, -8);
			bg2.setAlpha(1f);
			vsai_mode.addChild(bg2);
		}

		// The top row plays against the AI and the bottom row is two-player. Images repeat as on
		// the single-play screen.
		vsai_modes = new StaticImageButton[4];
		vsai_modes[0] = new StaticImageButton(menu_buttons.findRegion("button_xmode8ball"));
		vsai_modes[1] = new StaticImageButton(menu_buttons.findRegion("button_xmode9ball"));
		vsai_modes[2] = new StaticImageButton(menu_buttons.findRegion("button_xmode8ball"));
		vsai_modes[3] = new StaticImageButton(menu_buttons.findRegion("button_xmode9ball"));
		vsai_modes[0].id = BUTTON_ID_MODE8_VSAI;
		vsai_modes[1].id = BUTTON_ID_MODE9_VSAI;
		vsai_modes[2].id = BUTTON_ID_MODE8_2PLAYER;
		vsai_modes[3].id = BUTTON_ID_MODE9_2PLAYER;

		for (int i = 0; i < 4; i++) {
			vsai_modes[i].insideAlpha = .66f;
			vsai_modes[i].handler = this;
			vsai_mode.addChild(vsai_modes[i]);
		}
		vsai_modes[0].setPosition(-126, -25);
		vsai_modes[1].setPosition(113, -25);
		vsai_modes[2].setPosition(-126, 115);
		vsai_modes[3].setPosition(113, 115);

		vsai_mode.setVisible(false);

		/* setting */
		setting = new SimpleContainer(5);
		addChild(setting);
		StaticImageSprite settingBg = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.back_setting));
		settingBg.setPosition(0, -8);
		setting.addChild(settingBg);
		setting.setVisible(false);

		// Holds four selection markers for music, sound, difficulty and aim line, placed by
		// resetPitchons from the current settings.
		pitchons = new StaticImageSprite[4];
		TextureRegion texture = menu_buttons.findRegion("pitchon");
		for (int i = 0; i < 4; i++) {
			pitchons[i] = new StaticImageSprite(texture);
			setting.addChild(pitchons[i]);
		}
		resetPitchons();

		
		// Bounces a guide arrow around the y given to setPosition. Because max_offset keeps its
		// default of 0, the first tick clamps offset to 0 and sets speed to -1.6. Speed then rises
		// by 0.07 each tick, so offset swings negative for about 23 ticks before returning to 0
		// and clamping again.
		guide_arrow = new StaticImageSprite(PoolHelper.loadTextureAtlas("guide.pack").findRegion("arrow")) {
			private float last_y;
			private float offset_speed=0f;
			private float offset;
			private float max_offset;
			@Override
			public void setPosition(float x, float y) {
				super.setPosition(x, y);
				// Stores the base y so that tick can add the bounce offset to it instead of
				// building on the previous frame.
				last_y=y;
			}
			@Override
			public void tick(long timeSpan) {
				this.offset_speed += 0.07f;
				this.offset += this.offset_speed;
				if(this.offset>this.max_offset){
					this.offset=this.max_offset;
					this.offset_speed=-1.6f;
				}
				this.y = last_y + offset;
				super.tick(timeSpan);
			}
		};
		guide_arrow.setPosition(-100, -60);
		addChild(guide_arrow);
		
		/* choose new table */
		tableChoose = new SimpleContainer(6);
		addChild(tableChoose);
		tableChoose.setVisible(false);

		tables = new StaticImageButton[4];

		TextureAtlas table_pack = PoolHelper.loadTextureAtlas("small_table_pack");
		// This local is reused later as the x of each score cell.
		float x = -195;
		for (int i = 0; i < 4; i++) {
			tables[i] = new StaticImageButton(table_pack.findRegion("table_small_" + i));
			tables[i].handler = this;
			tables[i].id = BUTTON_ID_TABLE_ONE + i;
			// Places tables at x = -195, -65, 65 and 195, the same 130 spacing that
			// _setTableChoose uses for the marker.
			tables[i].setPosition(130 * i + x, 20);
			tables[i].insideScale = 1.2f;
			tableChoose.addChild(tables[i]);
		}
		pitchon_on_table = new StaticImageSprite(menu_buttons.findRegion("pitchon"));
		// Places the marker over the table saved in preferences, which is 0 when none is stored.
		pitchon_on_table.setPosition(_getTableChoosed() * 130 - 195, 20);
		tableChoose.addChild(pitchon_on_table);

		/* choose new stick */
		stick_choose = new SimpleContainer(11);
		addChild(stick_choose);
		stick_choose.setVisible(false);

		TextureRegion pitch_background = menu_buttons.findRegion("pitch_background");
		// Indexes 0-4 are the stick images at x -85, and 5-9 are the selection slots at x 220 on
		// the same rows.
		sticks = new StaticImageButton[10];

		TextureAtlas stick_pack = PoolHelper.loadTextureAtlas("stick_pack");

		for (int i = 0; i < 5; i++) {
			sticks[i] = new StaticImageButton(stick_pack.findRegion("stick_" + i));
			sticks[i].handler = this;
			sticks[i].id = BUTTON_ID_STICK_ONE + i;
			sticks[i].setPosition(-85, i * 52 - 100);
			sticks[i].insideScale = 1.2f;
			stick_choose.addChild(sticks[i]);

			// The slot button shares its stick's id, so tapping either the stick or its slot picks
			// the same stick.
			sticks[i + 5] = new StaticImageButton(pitch_background);
			sticks[i + 5].handler = this;
			sticks[i + 5].id = BUTTON_ID_STICK_ONE + i;
			sticks[i + 5].setPosition(220, i * 52 - 100);
			stick_choose.addChild(sticks[i + 5]);
		}
		pitchon_on_stick = new StaticImageSprite(menu_buttons.findRegion("pitchon"));
		// Sits 6 above the slot rows (i * 52 - 100), matching the offset used in _setStickChoose.
		pitchon_on_stick.setPosition(220, _getStickChoosed() * 52 - 106);
		stick_choose.addChild(pitchon_on_stick);

		/* highscore */
		highscore = new SimpleContainer(16);
		addChild(highscore);
		highscore.setVisible(false);

		StaticImageSprite back1 = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.back_highscore));
		back1.setPosition(0, -9);
		highscore.addChild(back1);

		/* scores */
		resetall = new StaticImageButton(menu_buttons.findRegion("button_resetall"));
		resetall.setPosition(120, -113);
		resetall.handler = this;
		resetall.id = BUTTON_ID_RESETALL;
		highscore.addChild(resetall);

		submit = new StaticImageButton(menu_buttons.findRegion("button_highscore"));
		submit.setPosition(225, -113);
		submit.handler = this;
		submit.id = BUTTON_ID_SUBMIT_SCORE;
		highscore.addChild(submit);

		// Lays out a grid of 4 rows by 3 columns, filled row by row, so cell c is row c / 3 and
		// column c % 3. Rows 0-1 show best scores for rules 0 and 1, and rows 2-3 show
		// wins/losses. Column j is the difficulty, so cell 11 sits at (-25 + 2 * 98, -9 + 3 * 51)
		// = (171, 144).
		float xbase = -25;
		float ybase = -9;
		float dx = 98;
		float dy = 51;
		int c = 0;
		scores = new IntegerSprite[12];

		TileTextureFont font = new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_white_letter), 25, 45, 1, 11, "0123456789/");
		for (int i = 0; i < 4; i++) {
			float y = ybase + i * dy;
			for (int j = 0; j < 3; j++) {
				x = xbase + j * dx;
				IntegerSprite score = scores[c++] = new IntegerSprite("", font, 20);
				score.x = x;
				score.y = y;
				score.anchor = TextSprite.TEXT_ANCHOR_CENTER;
				score.distance = -8f;
				score.setFillZero(false);
				highscore.addChild(score);
			}
		}

		// Serves every sub-screen. It is hidden on the main menu and shown by finishEntering for
		// the other states.
		this.back = new StaticImageButton(menu_buttons.findRegion("button_back"));
		addChild(this.back);
		this.back.id = MenuScene.BUTTON_ID_BACK;
		this.back.handler = this;
		this.back.setPosition(-325, 206);
		this.back.setVisible(false);
		this.back.captureScale = 2;

		// _loadScore runs after all score sprites exist because it writes text into them.
		// changeState only queues the main menu, which appears on the first tick.
		changeState(STATE_MAINMENU);
		_loadScore();
	}

	private void disableAllButtons(boolean touchable) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null)
				buttons[i].setTouchable(touchable, .6f);
		}
		for (int i = 0; i < single_modes.length; i++) {
			if (vsai_modes[i] != null)
				vsai_modes[i].setTouchable(touchable, .6f);
		}
	}
	/**
	 * Hides the guide arrow once Main reports the guide as done.
	 */
	public void show (){
		if(main.guideShowed){
			this.guide_arrow.setVisible(false);
		}
	}
	@Override
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		if (width < 800) {
			buttons[5].setPosition(-142, -60);
			title.setPosition(0, -150);
		} else {
			buttons[5].setPosition(-348, -150);
			title.setPosition(10, -150);
		}
	}

	/**
	 * Returns the highest best score among the six entries at 0-5, which is what the submit button
	 * sends.
	 */
	public int getBestScore() {
		int score = highscoreValue[0];
		for (int i = 1; i < 6; i++)
			if (score < highscoreValue[i])
				score = highscoreValue[i];
		return score;
	}

	@Override
	public void tick(long timeSpan) {
		// The feature screen is shown at most once per scene instance, and not at all on the
		// app's first start, when Main sets isFirstOpen.
		if (!isFeatureScreenShowed && !isFirstOpen) {
			isFeatureScreenShowed = true;
			DoodleHelper.showFeatureScreen();
		}
		// A transition takes two ticks: the first hides the old screen and clears leavingstate,
		// and the next commits and shows the new one. While state is -1, onTouchDown matches no
		// button.
		if (leavingstate != -1)
			leavingState(leavingstate, timeSpan);
		else if (enteringstate != -1)
			enteringState(enteringstate, timeSpan);
		else if (state != -1)
			updateState(state, timeSpan);
		// The arrow's bounce only advances through this call while it is visible.
		if(this.guide_arrow.isVisible())this.guide_arrow.tick(timeSpan);
	}

	/**
	 * Hides the screen being left, and back for every screen other than the main menu.
	 */
	private void leavingState(int state, long timeSpan) {
		boolean bStillLeaving = false;

		switch (state) {
		case STATE_MAINMENU:
			mainmenu.setVisible(false);
			break;
		case STATE_SINGLE_MODE:
			single_mode.setVisible(false);
			back.setVisible(false);
			break;
		case STATE_VSAI_MODE:
			vsai_mode.setVisible(false);
			back.setVisible(false);
			break;
		case STATE_SETTING:
			setting.setVisible(false);
			back.setVisible(false);
			break;
		case STATE_HIGHSCORE:
			back.setVisible(false);
			highscore.setVisible(false);
			break;
		case STATE_TABLE_CHOOSE:
			back.setVisible(false);
			tableChoose.setVisible(false);
			break;
		case STATE_STICK_CHOOSE:
			back.setVisible(false);
			stick_choose.setVisible(false);
			break;
		default:
			break;
		}

		// bStillLeaving is never set true here, so leaving always completes in the same tick.
		if (bStillLeaving == false)
			finishLeaving();
	}

	/**
	 * There is no entry animation, so entering always finishes on its first tick.
	 */
	private void enteringState(int state, long timeSpan) {
		boolean bStillEntering = false;

		if (bStillEntering == false)
			finishEntering();
	}

	private void updateState(int state, long timeSpan) {
	}

	/**
	 * Finds the control under a touch for the current screen, with back checked first on
	 * sub-screens, and hands it the motion. The settings screen acts immediately on touch down
	 * through processSettingTouch.
	 */
	public void onTouchDown(int index) {
		MotionService.MotionPoint point = MotionService.getPoint(index);
		// Converts the screen point to coordinates centred on the layer, the space that button
		// positions and touch rectangles use.
		float x = point.x - width / 2;
		float y = point.y - height / 2;
		StaticImageButton button = null;
		switch (state) {
		case STATE_MAINMENU:
			for (int i = 0; i < buttons.length; i++)
				if (buttons[i].isInside(x, y)) {
					button = buttons[i];
					break;
				}
			// Checks the easter-egg start region after the button scan, so a touch inside it takes
			// the easterEggs motion even if a button was found.
			float dx = x + 229;
			float dy = y + 147;
			if (Math.abs(dx) < 24 && Math.abs(dy) < 24) {
				MotionService.startMotion(index, easterEggs, width / 2, height / 2);
				return;
			}
			break;
		case STATE_SINGLE_MODE:
			if (back.isInside(x, y)) {
				button = this.back;
				break;
			}
			for (int i = 0; i < single_modes.length; i++)
				if (single_modes[i].isInside(x, y)) {
					button = single_modes[i];
					break;
				}
			break;
		case STATE_VSAI_MODE:
			if (back.isInside(x, y)) {
				button = this.back;
				break;
			}
			for (int i = 0; i < vsai_modes.length; i++)
				if (vsai_modes[i].isInside(x, y)) {
					button = vsai_modes[i];
					break;
				}
			break;
		case STATE_SETTING:
			if (back.isInside(x, y)) {
				button = this.back;
				break;
			}
			processSettingTouch(x, y);
			break;
		case STATE_HIGHSCORE:
			if (back.isInside(x, y)) {
				button = this.back;
				break;
			}
			if (resetall.isInside(x, y)) {
				button = resetall;
				break;
			}
			if (submit.isInside(x, y)) {
				button = submit;
				break;
			}

			break;
		case STATE_TABLE_CHOOSE:
			if (back.isInside(x, y)) {
				button = this.back;
				break;
			}
			for (int i = 0; i < 4; i++)
				if (tables[i].isInside(x, y)) {
					button = tables[i];
					break;
				}
			break;

		case STATE_STICK_CHOOSE:
			if (back.isInside(x, y)) {
				button = this.back;
				break;
			}
			for (int i = 0; i < 10; i++)
				if (sticks[i].isInside(x, y)) {
					button = sticks[i];
					break;
				}
			break;

		default:
			break;
		}

		if (button != null) {
			MotionService.startMotion(index, button, width / 2, height / 2);
		}
	}

	/**
	 * Holds nine x, y marker slots: music on/off, sound on/off, difficulty 0/1/2 and aim line
	 * show/hide. Each lies in the row of the matching touch area.
	 */
	static float pitchonsPos[] = { 35, -84, 163, -84, 35, -31, 163, -31, -72, 22, 35, 22, 163, 22, 35, 75, 163, 75 };

	public void resetPitchons() {
		if (SoundManager.isMusicOn())
			pitchons[0].setPosition(pitchonsPos[0], pitchonsPos[1]);
		else
			pitchons[0].setPosition(pitchonsPos[2], pitchonsPos[3]);
		if (SoundManager.isSoundOn())
			pitchons[1].setPosition(pitchonsPos[4], pitchonsPos[5]);
		else
			pitchons[1].setPosition(pitchonsPos[6], pitchonsPos[7]);
		// Difficulty picks slots 4 to 6, so difficulty 1 reads indexes 10 and 11, giving (35, 22).
		pitchons[2].setPosition(pitchonsPos[8 + difficulty * 2], pitchonsPos[8 + difficulty * 2 + 1]);
		if (show_aim_out_line)
			pitchons[3].setPosition(pitchonsPos[14], pitchonsPos[15]);
		else
			pitchons[3].setPosition(pitchonsPos[16], pitchonsPos[17]);
	}

	/**
	 * Holds twelve rectangles as left, top, right, bottom. Entry i pairs with touchResult[2i]
	 * (action) and touchResult[2i+1] (value).
	 */
	static float touchArea[] = { 15, -107, 135, -70, 143, -107, 238, -70, 15, -54, 135, -17, 143, -54, 238, -17, -91, -1, 6, 36, 15, -1, 135, 36, 143, -1,
			238, 36, -279, 112, -90, 200, -90, 112, 99, 200, 99, 112, 288, 200, 15, 52, 135, 109, 143, 52, 238, 109 };

	// action and value for each touch area
	static int touchResult[] = { 0, 1, 0, 0, // music on, music off
			1, 1, 1, 0, // sound on, sound off
			2, 0, 2, 1, 2, 2, // difficulty
			3, 0, // ShowTableScene
			6, 0, // ShowHighscoreScene
			4, 0, // choose stick
			5, 1, 5, 0 // aimline_show,aimline_hide

	};

	// index of the touched setting area, or -1
	private int getSettingTouchType(float x, float y) {
		// Bounds are strict, so a point on an edge misses. The first matching rectangle wins,
		// which makes the order follow touchResult.
		for (int i = 0; i < touchArea.length / 4; i++) {
			if (x > touchArea[i * 4] && x < touchArea[i * 4 + 2] && y > touchArea[i * 4 + 1] && y < touchArea[i * 4 + 3])
				return i;
		}
		return -1;
	}

	/**
	 * Turns a settings touch into its action. For example, (50, -90) falls in area 0, touchResult
	 * gives action 0 with value 1, and music is switched on. Actions 3, 4 and 6 open the table,
	 * stick or high-score screens.
	 */
	private void processSettingTouch(float x, float y) {
		int procType = getSettingTouchType(x, y);
		if (procType != -1) {
			switch (touchResult[procType * 2]) {
			case 0:
				SoundManager.setMusicOn(touchResult[procType * 2 + 1] != 0);
				break;
			case 1:
				SoundManager.setSoundOn(touchResult[procType * 2 + 1] != 0);
				break;
			case 2:
				difficulty = touchResult[procType * 2 + 1];
				break;
			case 3:
				changeState(STATE_TABLE_CHOOSE);
				break;
			case 4:
				changeState(STATE_STICK_CHOOSE);
				break;
			case 5:
				show_aim_out_line = touchResult[procType * 2 + 1] != 0;
				main.setAimOutLineVisible(show_aim_out_line);
				break;
			case 6:
				changeState(STATE_HIGHSCORE);
				break;
			default:
				break;
			}
			// Runs for every hit, including the screen changes, so the markers always match the
			// current settings.
			resetPitchons();
		}
	}

	public void finishLeaving() {
		leavingstate = -1;
	}

	/**
	 * Commits the queued state and shows its screen. Entering the main menu also hides every other
	 * screen, covering whatever was visible when a game started.
	 */
	public void finishEntering() {
		state = enteringstate;
		enteringstate = -1;

		switch (state) {
		case STATE_MAINMENU:
			mainmenu.setVisible(true);
			setting.setVisible(false);
			vsai_mode.setVisible(false);
			single_mode.setVisible(false);
			highscore.setVisible(false);
			tableChoose.setVisible(false);
			stick_choose.setVisible(false);
			back.setVisible(false);
			break;
		case STATE_SINGLE_MODE:
			single_mode.setVisible(true);
			back.setVisible(true);
			break;
		case STATE_VSAI_MODE:
			vsai_mode.setVisible(true);
			back.setVisible(true);
			break;
		case STATE_SETTING:
			setting.setVisible(true);
			back.setVisible(true);
			break;
		case STATE_HIGHSCORE:
			back.setVisible(true);
			highscore.setVisible(true);
			break;
		case STATE_TABLE_CHOOSE:
			back.setVisible(true);
			tableChoose.setVisible(true);
			break;
		case STATE_STICK_CHOOSE:
			back.setVisible(true);
			stick_choose.setVisible(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Only queues the change, with the previous state as the one to leave. The guide arrow is
	 * shown only before the guide is done and only on the main or versus screen, each at its own
	 * spot.
	 */
	public void changeState(int state) {
		laststate = leavingstate = this.state;
		enteringstate = state;
		this.state = -1;
		if(!main.guideShowed&&(enteringstate==STATE_MAINMENU||enteringstate==STATE_VSAI_MODE)){
			this.guide_arrow.setVisible(true);
			if(enteringstate==STATE_MAINMENU){
				this.guide_arrow.setPosition(-145, -33);
			}else{
				this.guide_arrow.setPosition(-110, -115);
			}
		}else{
			this.guide_arrow.setVisible(false);
		}
	}

	@Override
	public void onButtonClick(int id) {
		// Any click while the arrow shows dismisses the guide permanently, except the two clicks
		// that follow it, versus mode and then eight-ball versus AI.
		if(this.guide_arrow.isVisible()&&id!=BUTTON_ID_VSAI&&id!=BUTTON_ID_MODE8_VSAI){
			this.guide_arrow.setVisible(false);
			main.guideShowed=true;
			main.savePreference();
		}
		switch (id) {
		case BUTTON_ID_SINGLE_PLAY:
			changeState(STATE_SINGLE_MODE);
			break;
		case BUTTON_ID_VSAI:
			bIsEasterEggs = false;
			changeState(STATE_VSAI_MODE);
			break;
		case BUTTON_ID_SETTING:
			changeState(STATE_SETTING);
			break;
		case BUTTON_ID_HIGHSCORE:
			changeState(STATE_HIGHSCORE);
			break;
			
		case BUTTON_ID_ARCADE_MODE:
			main.backToLevelLayer();
			break;
			
		case BUTTON_ID_RATING_GAME:
			DoodleHelper.ratingGame();
			break;

		case BUTTON_ID_TABLE_ONE:
		case BUTTON_ID_TABLE_TWO:
		case BUTTON_ID_TABLE_THREE:
		case BUTTON_ID_TABLE_FOUR:
			_setTableChoose(id - BUTTON_ID_TABLE_ONE);
			break;

		case BUTTON_ID_STICK_ONE:
		case BUTTON_ID_STICK_TWO:
		case BUTTON_ID_STICK_THREE:
		case BUTTON_ID_STICK_FOUR:
		case BUTTON_ID_STICK_FIVE:
			_setStickChoose(id - BUTTON_ID_STICK_ONE);
			break;

		// The single-play cases set rule so that saveScore and the score table know which row to
		// use. isPractice is static on RuleImplBase and is set before every game start.
		case BUTTON_ID_MODE8: // SINGLE: MODE 8
			rule = 0;
			changeState(STATE_MAINMENU);
			RuleImplBase.isPractice = false;
			main.rule8.difficulty = difficulty;
			main.startGame(main.rule8);
			break;
		case BUTTON_ID_MODE9: // SINGLE: MODE 9
			rule = 1;
			changeState(STATE_MAINMENU);
			RuleImplBase.isPractice = false;
			main.rule9.difficulty = difficulty;
			main.startGame(main.rule9);
			break;
		case BUTTON_ID_MODE8_PRACTICE: // SINGLE PRACTICE: MODE 8
			rule = 0;
			changeState(STATE_MAINMENU);
			RuleImplBase.isPractice = true;
			main.rule8.difficulty = difficulty;
			main.startGame(main.rule8);
			break;
		case BUTTON_ID_MODE9_PRACTICE: // SINGLE PRACTICE: MODE 9
			rule = 1;
			changeState(STATE_MAINMENU);
			RuleImplBase.isPractice = true;
			main.rule9.difficulty = difficulty;
			main.startGame(main.rule9);
			break;
		case BUTTON_ID_MODE8_VSAI: // VSAI: MODE 8
			// Because the guide check above skips this id, guideShowed is still false here on the
			// first run, so the tutorial rule starts instead of a normal game.
			if (main.guideShowed) {
				rule = -1;
				RuleImplBase.isPractice = true;
				changeState(STATE_MAINMENU);
				Vsai8Ball vsaiRule = new Vsai8Ball();
				vsaiRule.difficulty = difficulty;
				// The easter-egg path sets the count to 0, the normal versus path sets it to 1,
				// and the two-player cases set it to 2.
				VsaiRuleBase.not_ai_player_count = bIsEasterEggs ? 0 : 1;
				main.startGame(vsaiRule);
			} else {
				rule = -1;
				changeState(STATE_MAINMENU);
				RuleImplBase.isPractice = true;
				main.startGame(main.tutorial_rule);
			}
			break;
		case BUTTON_ID_MODE9_VSAI: // VSAI: MODE 9
		{
			rule = -1;
			RuleImplBase.isPractice = true;
			changeState(STATE_MAINMENU);
			Vsai9Ball vsaiRule = new Vsai9Ball();
			vsaiRule.difficulty = difficulty;
			VsaiRuleBase.not_ai_player_count = bIsEasterEggs ? 0 : 1;
			main.startGame(vsaiRule);
			
		}
			break;
		case BUTTON_ID_MODE8_2PLAYER: // 2PLAYER: MODE 8
		{
				rule = -1;
				RuleImplBase.isPractice = true;
				changeState(STATE_MAINMENU);
				Vsai8Ball vsaiRule = new Vsai8Ball();
				vsaiRule.difficulty = difficulty;
				VsaiRuleBase.not_ai_player_count = 2;
				main.startGame(vsaiRule);
		}
			break;
		case BUTTON_ID_MODE9_2PLAYER: // 2PLAYER: MODE 9
		{
			rule = -1;
			RuleImplBase.isPractice = true;
			changeState(STATE_MAINMENU);
			Vsai9Ball vsaiRule = new Vsai9Ball();
			vsaiRule.difficulty = difficulty;
			VsaiRuleBase.not_ai_player_count = 2;
			main.startGame(vsaiRule);
		}
			break;
		case BUTTON_ID_BACK:
			// Sub-screens reached from settings return to settings, and high scores does too even
			// when opened from the main menu. Any other screen returns to the main menu.
			if (state == STATE_TABLE_CHOOSE || state == STATE_STICK_CHOOSE || state == STATE_HIGHSCORE) {
				changeState(STATE_SETTING);
			} else if (state != STATE_MAINMENU) {
				changeState(STATE_MAINMENU);
			}
			break;
		case BUTTON_ID_RESETALL:
			// Clears both the visible text and all 18 stored values, then persists them. Win/loss
			// cells show "0/0".
			for (int i = 0; i < 6; i++)
				scores[i].setText("0");
			for (int i = 6; i < 12; i++)
				scores[i].setText("0/0");
			for (int i = 0; i < 18; i++)
				highscoreValue[i] = 0;
			_saveScore();
			break;
		case BUTTON_ID_SUBMIT_SCORE:

			DoodleHelper.submitScoreAndOpenLeaderBoards(getBestScore());
			break;
		default:
			break;
		}
	}

	/**
	 * Callers must pass rule 0-1 and difficulty 0-2, because p indexes both arrays without a
	 * check. The cell shows wins/losses, for example "3/2".
	 */
	public void onWin(int rule, int difficulty) {
		int p = rule * 3 + difficulty;
		highscoreValue[p + 6]++;
		scores[p + 6].setText(String.format("%d/%d", highscoreValue[p + 6], highscoreValue[p + 12]));
		_saveScore();
	}

	public void onLose(int rule, int difficulty) {
		int p = rule * 3 + difficulty;
		highscoreValue[p + 12]++;
		scores[p + 6].setText(String.format("%d/%d", highscoreValue[p + 6], highscoreValue[p + 12]));
		_saveScore();
	}

	/**
	 * Keeps the score only if it beats the stored best for the current rule and menu difficulty,
	 * and returns whether it did. An out-of-range index falls back to entry 0.
	 */
	public boolean saveScore(int score) {
		if (rule < 0)
			return false;
		int p = rule * 3 + difficulty;
		if (p < 0 || p >= 6)
			p = 0;
		if (score > highscoreValue[p]) {
			highscoreValue[p] = score;
			scores[p].setText("" + score);
			_saveScore();
			return true;
		}
		return false;
	}

	private void _saveScore() {
		// Keys HS0 to HS17 mirror highscoreValue, and commit() writes synchronously.
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME, Main.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		for (int i = 0; i < 18; i++)
			editor.putInt("HS" + i, highscoreValue[i]);
		editor.commit();
	}

	/**
	 * Missing keys read as 0. It fills best-score cells with plain numbers and win/loss cells with
	 * wins/losses taken from i and i + 6.
	 */
	private void _loadScore() {
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME, Main.MODE_PRIVATE);
		for (int i = 0; i < 18; i++)
			highscoreValue[i] = settings.getInt("HS" + i, 0);
		for (int i = 0; i < 6; i++)
			scores[i].setText("" + highscoreValue[i]);
		for (int i = 6; i < 12; i++)
			scores[i].setText(String.format("%d/%d", highscoreValue[i], highscoreValue[i + 6]));
	}

	/**
	 * Reads from the same preferences file as the scores, defaulting to the first table.
	 */
	private int _getTableChoosed() {
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME, Main.MODE_PRIVATE);
		return settings.getInt("TABLE", 0);
	}

	/**
	 * Moves the marker with the same x formula used to place the tables, then saves the choice.
	 */
	private void _setTableChoose(int x) {
		pitchon_on_table.setPosition(x * 130 - 195, 20);
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME, Main.MODE_PRIVATE);
		settings.edit().putInt("TABLE", x).commit();
	}

	private int _getStickChoosed() {
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME, Main.MODE_PRIVATE);
		return settings.getInt("STICK", 0);
	}

	/**
	 * Moves the marker to the chosen stick row and saves the index under "STICK".
	 */
	private void _setStickChoose(int x) {
		pitchon_on_stick.setPosition(220, x * 52 - 106);
		SharedPreferences settings = main.getSharedPreferences(PREFS_NAME, Main.MODE_PRIVATE);
		settings.edit().putInt("STICK", x).commit();
	}
}
