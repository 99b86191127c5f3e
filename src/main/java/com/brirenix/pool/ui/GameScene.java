/*
 * Runs the in-game pool screen. The constructor builds every sprite once: HUD boards, the table,
 * cue and aim guides, the pause and end menus, the shop panel and the tutorial overlays. setRule
 * then picks a mode from the rule's class and shows the matching board, and start resets the menus
 * for a new game. Each frame, tick reads table.roundstate to move the aim visuals, score counters,
 * queued reward popups, honor and star animations, and to build the end menu. Touches reach
 * onTouchDown, which hands them to buttons or to Motionable handlers that edit the shared aim
 * fields read by calcAimTarget and shoot. Dialog clicks are stored in lastButtonId and run on the
 * next tick.
 */
package com.brirenix.pool.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.brirenix.pool.DoodleHelper;
import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.ResourceFileManager;
import com.brirenix.pool.engine.BallSprite;
import com.brirenix.pool.engine.PoolBall;
import com.brirenix.pool.engine.PoolHole;
import com.brirenix.pool.engine.PoolTable;
import com.brirenix.pool.rules.LevelRule;
import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.rules.RuleImplBase;
import com.brirenix.pool.rules.TimeRuleBase;
import com.brirenix.pool.rules.TutorialRule;
import com.brirenix.pool.rules.Vsai8Ball;
import com.brirenix.pool.rules.VsaiRuleBase;
import com.brirenix.pool.sprite.AimLine;
import com.brirenix.pool.sprite.BitmapFontSprite;
import com.brirenix.pool.sprite.HoleEffectSprite;
import com.brirenix.pool.sprite.IntegerSprite;
import com.brirenix.pool.sprite.PoolStick;
import com.brirenix.pool.sprite.SaleButton;
import com.brirenix.pool.sprite.StaticImageButton;
import com.brirenix.pool.sprite.StrengthBar;
import com.brirenix.pool.sprite.TextSprite;
import com.brirenix.pool.sprite.TileTextureFont;
import com.privalor.basket.DrawableObject;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.StaticImageSprite;

import java.util.Random;

/**
 * Serves as the level-rule event listener and as the click handler for every StaticImageButton and
 * SaleButton it creates, so all button ids below arrive in onButtonClick.
 */
public class GameScene extends Layer implements LevelRule.EventListener, StaticImageButton.Handler {

	/**
	 * Ids passed to onButtonClick. YES and NO come from the confirm dialog rather than from a
	 * sprite, and NO has no case, so choosing it only closes the dialog.
	 */
	public static final int BUTTON_ID_PAUSE = 1;
	public static final int BUTTON_ID_CONTINUE = 2;
	public static final int BUTTON_ID_BACKTOMENU = 3;
	public static final int BUTTON_ID_REPLAY = 4;
	public static final int BUTTON_ID_END_BACKTOMENU = 5;
	public static final int BUTTON_ID_GUIDE =6;
	public static final int BUTTON_ID_SUBMITSCORE= 7;
	public static final int BUTTON_ID_END_CONTINUE = 8;
	public static final int BUTTON_ID_YES = 11;
	public static final int BUTTON_ID_NO = 12;
	
	/**
	 * Shop button ids. onButtonClick turns each one's offset from BUTTON_SALE_0 (0 to 5) into a
	 * consecutive code for main.shopping.
	 */
	public static final int BUTTON_SALE_0 = 100;
	public static final int BUTTON_SALE_1 = 101;
	public static final int BUTTON_SALE_2 = 102;
	public static final int BUTTON_SALE_3 = 103;
	public static final int BUTTON_SALE_4 = 104;
	public static final int BUTTON_SALE_5 = 105;
	
	/**
	 * Set only by setRule, from the rule's class. tick uses it to decide which counters to update
	 * and whether the level star animation runs.
	 */
	public static final int MODE_TIME = 0;
	public static final int MODE_VS = 1;
	public static final int MODE_LEVEL = 2;
	public static final int MODE_TUTORIAL = 3;
	
	/**
	 * RewardSprite kinds. A SLOW reward lives 800 ms and rises 1 unit per tick in its last 500 ms.
	 * A FAST reward lives 600 ms and rises 1.5 units per tick.
	 */
	public static final int REWARD_SLOW = 0;
	public static final int REWARD_FAST = 1;
	
	/**
	 * Indexes into reward_texture, which the constructor fills in this order.
	 */
	public static final int TEXTURE_FOUL = 0;
	public static final int TEXTURE_CUE = 1;
	public static final int TEXTURE_NICE = 2;
	public static final int TEXTURE_GREAT = 3;
	public static final int TEXTURE_EXCELLENT = 4;
	public static final int TEXTURE_COMBO = 5;
	public static final int TEXTURE_BALL = 6;
	
	/**
	 * Upper bound on live reward popups. When the container is full, new popups are dropped rather
	 * than delayed.
	 */
	public static final int MAX_REWARD_CONTAINER_CAPACITY = 30;
	private int mode = MODE_TIME;
	
	/**
	 * Set by pause and cleared by resume. While it is set, tick does not advance gameAll, and
	 * onTouchDown only serves the pause menu buttons.
	 */
	private boolean paused = false;
	
	Main main;
	/**
	 * rule is the game in progress. When the guide game ends, tick restores last_rule if it is
	 * non-null; otherwise it starts a practice 8-ball game against the AI.
	 */
	public PoolRule rule,last_rule;
	
	private StaticImageSprite bg;
	public Texture[] reward_texture;
	/**
	 * reward_font draws popup numbers. score_font draws the time, score and cue-count digits.
	 */
	TileTextureFont reward_font,score_font;
	/**
	 * Visible only in time mode. It holds the minute and second counters and the rolling score.
	 */
	SimpleContainer score_board;
	IntegerSprite timeMinute;
	IntegerSprite timeSecond;
	IntegerSprite score;
	/**
	 * Visible only in level mode. It holds the pulsing cue counter and the level score.
	 */
	SimpleContainer level_board;
	IntegerSprite level_cue_count;
	IntegerSprite level_score;
	
	/**
	 * Visible only in vs mode. It holds the player icons, the turn highlights and the two rows of
	 * potted-ball icons.
	 */
	SimpleContainer vs_board;
	/**
	 * Index 0 is the first human player, 1 the second human, and 2 is used for whichever side the
	 * AI plays.
	 */
	public Texture[] playericons;
	StaticImageSprite player_icon_left;
	StaticImageSprite player_icon_right;
	StaticImageSprite flashleft;
	StaticImageSprite flashright;
	

	/**
	 * BallSprite icons for balls potted by player 0 (left) and player 1 (right). onPotBall appends
	 * to them and start empties them.
	 */
	SimpleContainer potballleft;
	SimpleContainer potballright;
	StaticImageButton pauseButton;
	
	
	/**
	 * Holds the table, cue, aim guides and hole effects. It is hidden while paused, on the end
	 * menu or under the guide image. tick advances it only while the game is running.
	 */
	public SimpleContainer gameAll;
	
	//游戏内容
	public PoolTable table;
	
	StrengthBar strengthbar;
	
	
	PoolStick stickShadow;
	PoolStick stick;
	AimLine aimLine;
	AimLine outLine;
	StaticImageSprite aimBall;
	public StaticImageSprite freeball;
	public StaticImageSprite freeball_na;
	StaticImageSprite aimPosition;
	public StaticImageSprite bigPBall;
	public StaticImageSprite bigPPosition;
	public Texture[] honorsTexture;
	public StaticImageSprite honor;
	
	
	/**
	 * Holds the RewardSprite popups. Each popup removes itself when it has faded out, and tick
	 * waits for this container to empty before showing the end menu.
	 */
	private SimpleContainer reward_container;
	
	public SimpleContainer pauseMenu;
	StaticImageButton[] pauseMenuButtons;
	
	
	public SimpleContainer gameEndMenu;
	StaticImageSprite time_up_title;
	StaticImageSprite you_win_title;
	StaticImageSprite you_lose_title;
	StaticImageSprite player_1_win_title;
	StaticImageSprite player_2_win_title;
	
	
	StaticImageSprite level_complete_title;
	StaticImageSprite level_failed_title;
	StaticImageSprite level_score_bg;
	IntegerSprite  game_over_score;
	public StaticImageSprite newbest;
	
	
	/**
	 * star_got holds the three result stars. pouler holds the seven strength markers shown by the
	 * tutorial. button_sale holds the six shop buttons.
	 */
	StaticImageSprite[] star_got = new StaticImageSprite[3];
	StaticImageSprite[] pouler = new StaticImageSprite[7];
	private SaleButton[] button_sale = new SaleButton[6];
	
	StaticImageButton[] gameEndMenuButtons;
	/**
	 * Two textures swapped onto gameEndMenuButtons[2]. setGameEndButton picks continue_b for the
	 * failed-level layout and continue_a for the three-button layout.
	 */
	TextureRegion continue_a;
	TextureRegion continue_b;
	
	StaticImageParticle particle;
	
	/**
	 * Shows main.free_count in parentheses next to the continue button when a level is failed.
	 */
	private BitmapFontSprite free_count;
	
	private SimpleContainer panel_shop;
	StaticImageSprite poulerbg;
	private StaticImageSprite sprite_hand;
	/**
	 * Hint text textures used by the tutorial. region_a is shown before the first touch, region_b
	 * after a touch with no target ball, and region_c once a target ball is aimed at.
	 */
	TextureRegion region_a,region_b,region_c;
	StaticImageSprite upper_words;
	public StaticImageSprite guideback;
	public StaticImageButton guide;
	
	private Random random = new Random();
	
	/**
	 * One effect sprite per pocket. The index matches the holes array given to resetHoles, and the
	 * offset arrays nudge each sprite from its pocket's screen position.
	 */
	private HoleEffectSprite[] hole_effect = new HoleEffectSprite[6];
	private Texture[] hole_effect_texture = new Texture[3];
	private float[] effect_x_offset = new float[] {-1f,-1f,0,2f,0,0};
	private float[] effect_y_offset = new float[] {4f,1f,1f,-1f,0,0};
	/**
	 * Ensures hole effect positions are computed only from the first holes array that resetHoles
	 * receives.
	 */
	private boolean hole_effect_pos_setted = false;
	
	/**
	 * FIFO queue of up to 10 reward types, filled by onRoundOver and by the end of the guide game.
	 * tick releases one entry each time more than 500 ms have gone by since the last release.
	 */
	private long pending_time = 0;
	private int pending_reward_count = 0;
	private int[] pending_reward_array = new int[10];
	
	// turns on lighting and the ball mesh buffers for the potted ball icons
	private DrawableObject enableLight = new DrawableObject()
	{
		public void tick(long timeSpan)
		{
		}
		
		public void commit(Engine engine, RenderQueueManager rqm)
		{
			// Queues itself with no data. Its render therefore runs at its place among vs_board's
			// children, before the potted-ball containers.
			rqm.add(this, null);
		}
		
		public void releaseData(Object data)
		{
		}
		
		public void render(GL10 gl, Object data)
		{
			gl.glEnable(2884); // GL_CULL_FACE
			gl.glCullFace(1028); // GL_FRONT
			gl.glFrontFace(2304); // GL_CW
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(2896); // GL_LIGHTING
			gl.glEnable(GL10.GL_LIGHT0);
			gl.glLightf4(GL10.GL_LIGHT0, 4608, 0.5f, 0.5f, 0.5f, 1f); // ambient
			gl.glLightf4(GL10.GL_LIGHT0, 4609, 1f, 1f, 1f, 1f); // diffuse
			gl.glEnableClientState(32885); // GL_NORMAL_ARRAY
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			// Binds BallSprite's shared texture-coordinate and vertex buffers, so the ball icons
			// committed after this object draw with them. The vertex buffer is also passed as the
			// normal array.
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, BallSprite.texcoordBuffer);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, BallSprite.vertexBuffer);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, BallSprite.vertexBuffer);
		}
		
		public void render(GL20 gl, Object data)
		{
		}
	};
	
	// turns lighting off again after the potted ball icons
	private DrawableObject disableLight = new DrawableObject()
	{
		public void tick(long timeSpan)
		{
		}
		
		public void commit(Engine engine, RenderQueueManager rqm)
		{
			rqm.add(this, null);
		}
		
		public void releaseData(Object data)
		{
		}
		
		public void render(GL10 gl, Object data)
		{
			// Turns off the normal array, lighting and culling that enableLight turned on, so
			// sprites drawn after the potted-ball icons are unlit again.
			gl.glDisableClientState(32885); // GL_NORMAL_ARRAY
			gl.glDisable(2896); // GL_LIGHTING
			gl.glDisable(2884); // GL_CULL_FACE
		}
		
		public void render(GL20 gl, Object data)
		{
		}
	};
	
	/**
	 * Creates every sprite once. Later games reuse them through setRule and start, so new sprites
	 * should be created here and reset there rather than rebuilt per game.
	 */
	public GameScene(Main m) {
		super(30);
		
		this.main = m;
		// A stored table choice outside 0 to 3 falls back to 0. For example, a stored 7 loads
		// bg_table_0.
		current_table = _getTableChoosed();
		if(current_table < 0 || current_table > 3) current_table = 0;
		int resid = ResourceFileManager.getResourceId(null,"drawable", "bg_table_" + current_table);
		bg = new StaticImageSprite(PoolHelper.loadTexture(resid));
		addChild(bg);
		
		reward_texture = new Texture[7];
		reward_texture[TEXTURE_FOUL] = PoolHelper.loadTexture(R.drawable.reward_foul_pre);
		reward_texture[TEXTURE_CUE] = PoolHelper.loadTexture(R.drawable.reward_cue_pre);
		reward_texture[TEXTURE_NICE] = PoolHelper.loadTexture(R.drawable.reward_nice);
		reward_texture[TEXTURE_GREAT] = PoolHelper.loadTexture(R.drawable.reward_great);
		reward_texture[TEXTURE_EXCELLENT] = PoolHelper.loadTexture(R.drawable.reward_excellent);
		reward_texture[TEXTURE_COMBO] = PoolHelper.loadTexture(R.drawable.reward_combo_pre);
		reward_texture[TEXTURE_BALL] = PoolHelper.loadTexture(R.drawable.reward_ball_pre);
		
		// The character string lists the glyphs in tile order. Reward text built later must use
		// only digits, '+' and '-'.
		reward_font = new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_reward),24, 40, 40, 30, 1, 12,"1234567890+-");
		
		
		score_font = new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_big_letter),16, 34, 34, 18, 1, 11,"0123456789-");
		
		score_board = new SimpleContainer(5);
		addChild(score_board);
		StaticImageSprite scorebg = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.board_bg_scores));
		scorebg.setPosition(184, -208);
		score_board.addChild(scorebg);
		
		StaticImageSprite timebg = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.board_bg_timeleft));
		timebg.setPosition(-222, -204);
		score_board.addChild(timebg);
		
		timeMinute = new IntegerSprite("",score_font, 2);
		timeMinute.x = -190;
		timeMinute.y = -224;
		timeMinute.scalex = timeMinute.scaley = 0.9f;
		score_board.addChild(timeMinute);
		timeSecond = new IntegerSprite("",score_font, 2);
		timeSecond.x = -138;
		timeSecond.y = -224;
		timeSecond.scalex = timeSecond.scaley = 0.9f;
		score_board.addChild(timeSecond);
		// Zero fill is off and the anchor is right-top, so the score grows leftward from x = 174
		// instead of showing leading zeros.
		score = new IntegerSprite("",score_font, 6);
		score.setFillZero(false);
		score.anchor = TextSprite.TEXT_ANCHOR_RIGHT_TOP;
		score.x = 174;
		score.y = -224;
		score.scalex = score.scaley = 0.9f;
		score_board.addChild(score);
		
		level_board = new SimpleContainer(5);
		addChild(level_board);
		StaticImageSprite scorebg1 = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.board_bg_scores));
		scorebg1.setPosition(184, -208);
		level_board.addChild(scorebg1);
		StaticImageSprite cur_bg = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.board_bg_cue_left));
		cur_bg.setPosition(-222, -204);
		level_board.addChild(cur_bg);
		// Pulses when its value changes. Each setValue restarts growth of 0.1 per tick up to 2.5,
		// after which the scale falls 0.1 per tick and rests at 0.8. Starting from 0.8, the value
		// reaches the cap after about 17 ticks, so the pulse length depends on frame count, not
		// elapsed time.
		level_cue_count = new IntegerSprite("",score_font, 3)
		{
			private boolean is_scaling = false;
			public void setValue(int value)
			{
				super.setValue(value);
				is_scaling = true;
			}
			public void setValue(CharSequence value)
			{
				super.setValue(value);
				is_scaling = true;
			}
			
			public void tick(long timeSpan)
			{
				super.tick(timeSpan);
				if(is_scaling)
				{
					scalex+=0.1f;
					if(scalex > 2.5f)
					{
						scalex = 2.5f;
						is_scaling = false;
					}
					scaley = scalex;
				}
				else
				{
					scalex -=0.1f;
					if(scalex < 0.8f)
					{
						scalex = 0.8f;
					}
					scaley = scalex;
				}
				// The scale changes on every tick, so the sprite must be recommitted each time or
				// the old size would keep drawing.
				setNeedRecommit();
			}
		};
		level_cue_count.setFillZero(false);
		level_cue_count.anchor = TextSprite.TEXT_ANCHOR_CENTER;
		level_cue_count.x = -154;
		level_cue_count.y = -205;
		level_cue_count.alpha = 1.3f;
		
		level_board.addChild(level_cue_count);
		level_score = new IntegerSprite("",score_font, 6);
		level_score.setFillZero(false);
		level_score.anchor = TextSprite.TEXT_ANCHOR_RIGHT_TOP;
		level_score.x = 174;
		level_score.y = -226;
		level_board.addChild(level_score);
		
		vs_board = new SimpleContainer(12);
		addChild(vs_board);
		StaticImageSprite player_right = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.board_bg_player_right));
		player_right.setPosition(169, -208);
		vs_board.addChild(player_right);
		StaticImageSprite player_left = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.board_bg_player_left));
		player_left.setPosition(-222, -208);
		vs_board.addChild(player_left);
		playericons = new Texture[3];
		playericons[0] = PoolHelper.loadTexture(R.drawable.player1);
		playericons[1] = PoolHelper.loadTexture(R.drawable.player2);
		playericons[2] = PoolHelper.loadTexture(R.drawable.player_android);
		player_icon_left = new StaticImageSprite(playericons[0]);
		player_icon_left.setPosition(-333, -207);
		player_icon_right = new StaticImageSprite(playericons[1]);
		player_icon_right.setPosition(280, -207);
		flashleft = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.brightly_player_left));
		flashleft.setPosition(-222.5f, -208);
		flashright = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.brightly_player_right));
		flashright.setPosition(170.5f, -208);
		vs_board.addChild(player_icon_left);
		vs_board.addChild(player_icon_right);
		vs_board.addChild(flashleft);
		vs_board.addChild(flashright);
		// enableLight goes before both potted-ball containers and disableLight after them, so the
		// lit ball state wraps exactly those icons. Keep this order if children are added to
		// vs_board.
		vs_board.addChild(enableLight);
		potballleft = new SimpleContainer(20);
		potballleft.centerx = -300f;
		potballleft.centery = -208f;
		vs_board.addChild(potballleft);
		potballright = new SimpleContainer(20);
		potballright.centerx = 246f;
		potballright.centery = -208f;
		vs_board.addChild(potballright);
		vs_board.addChild(disableLight);

		pauseButton = new StaticImageButton(PoolHelper.loadTexture(R.drawable.pause2));
		pauseButton.setPosition(-27,-212);
		pauseButton.id = BUTTON_ID_PAUSE;
		pauseButton.handler = this;
		addChild(pauseButton);
		
		gameAll = new SimpleContainer(40);
		addChild(gameAll);
		
		hole_effect_texture[0] = PoolHelper.loadTexture(R.drawable.effect_hole_not_available);
		hole_effect_texture[1] = PoolHelper.loadTexture(R.drawable.effect_minus_ball);
		hole_effect_texture[2] = PoolHelper.loadTexture(R.drawable.effect_add_cue);
		// The six hole effect sprites are added to gameAll before the table, ahead of it among
		// gameAll's children.
		for(int i=0;i<6;i++)
		{
			hole_effect[i] = new HoleEffectSprite(hole_effect_texture[0]);
			gameAll.addChild(hole_effect[i]);
		}
		
		// The table is placed slightly left of center at (-27, 1). The strength bar, spin
		// indicator and touch tests below use offsets near -27 to -28 that line up with this.
		table = new PoolTable(this);
		table.centerx = -27f;
		table.centery = 1f;
		table.windoww = 669;
		table.windowh = 369;
		
		gameAll.addChild(table);
		
		strengthbar = new StrengthBar(PoolHelper.loadTexture(R.drawable.power),this);
		strengthbar.setPosition(335.5f, 10.5f);
		gameAll.addChild(strengthbar);
		
		TextureAtlas stick_pack = PoolHelper.loadTextureAtlas("stick_pack");
		stickShadow = new PoolStick(stick_pack.findRegion("stick_shadow"),this);
		gameAll.addChild(stickShadow);
		
		stick = new PoolStick(stick_pack.findRegion("stick_1"),this);
		gameAll.addChild(stick);
		
		aimLine= new AimLine(PoolHelper.loadTexture(R.drawable.brokenline));
		aimLine.setVisible(false);
		gameAll.addChild(aimLine);
		
		outLine = new AimLine(PoolHelper.loadTexture(R.drawable.brokenline));
		outLine.setVisible(false);
		gameAll.addChild(outLine);
		
		aimBall = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.brokenlineball));
		aimBall.setVisible(false);
		gameAll.addChild(aimBall);
		
		freeball  = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.freeball));
		freeball.setVisible(false);
		gameAll.addChild(freeball);
		freeball_na = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.fobbidden));
		freeball_na.setVisible(false);
		gameAll.addChild(freeball_na);
		
		aimPosition = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.contactpoint_small));
		aimPosition.setVisible(true);
		gameAll.addChild(aimPosition);
		
		bigPBall = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.whitepool));
		bigPBall.setVisible(false);
		gameAll.addChild(bigPBall);
		
		bigPPosition = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.contactpoint_big));
		bigPPosition.setVisible(false);
		gameAll.addChild(bigPPosition);
		
		honorsTexture = new Texture[3];
		honorsTexture[0]= PoolHelper.loadTexture(R.drawable.honor_gold);
		honorsTexture[1]= PoolHelper.loadTexture(R.drawable.honor_silver);
		honorsTexture[2]= PoolHelper.loadTexture(R.drawable.honor_copper);

		honor = new StaticImageSprite(honorsTexture[0]);
		honor.setVisible(false);
		addChild(honor);
		
		reward_container = new SimpleContainer(MAX_REWARD_CONTAINER_CAPACITY);
		addChild(reward_container);
		
		TextureAtlas game_end_buttons = PoolHelper.loadTextureAtlas("gameendbutton.pack");
		TextureAtlas title_pack = PoolHelper.loadTextureAtlas("title.pack");
		
		pauseMenu = new SimpleContainer(10);
		pauseMenu.setVisible(false);
		addChild(pauseMenu);
		StaticImageSprite pauseTitle = new StaticImageSprite(game_end_buttons.findRegion("pause"));
		pauseTitle.setPosition(-26, -82);
		pauseMenu.addChild(pauseTitle);
		
		pauseMenuButtons = new StaticImageButton[3];
		pauseMenuButtons[0] = new StaticImageButton(game_end_buttons.findRegion("button_end_continue"));
		pauseMenuButtons[0].id = BUTTON_ID_CONTINUE;
		pauseMenuButtons[1] = new StaticImageButton(game_end_buttons.findRegion("button_end_backtomenu"));
		pauseMenuButtons[1].id = BUTTON_ID_BACKTOMENU;
		pauseMenuButtons[2] = new StaticImageButton(game_end_buttons.findRegion("button_end_playagain"));
		pauseMenuButtons[2].id = BUTTON_ID_REPLAY;
		for(int i = 0;i<3;i++)
		{
			// Stacks the pause buttons 60 units apart, at y = -14, 46 and 106.
			pauseMenuButtons[i].setPosition(-32, i*60-14);
			pauseMenuButtons[i].handler = this;
			pauseMenuButtons[i].insideAlpha = 1.2f;
			pauseMenuButtons[i].captureScale = 1.5f;
			pauseMenu.addChild(pauseMenuButtons[i]);
		}
		
		gameEndMenu = new SimpleContainer(21);
		gameEndMenu.setVisible(false);
		addChild(gameEndMenu);
		
		time_up_title = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.result_timesup));
		time_up_title.setPosition(-32, -95);
		gameEndMenu.addChild(time_up_title);
		
		you_win_title = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.result_youwin));
		you_win_title.setPosition(-32, -100);
		gameEndMenu.addChild(you_win_title);
		you_win_title.setVisible(false);
		
		you_lose_title = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.result_youlose));
		you_lose_title.setPosition(-32, -100);
		gameEndMenu.addChild(you_lose_title);
		you_lose_title.setVisible(false);
		
		player_1_win_title = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.result_player1_win));
		player_1_win_title.setPosition(-32, -100);
		gameEndMenu.addChild(player_1_win_title);
		player_1_win_title.setVisible(false);
		
		player_2_win_title= new StaticImageSprite(PoolHelper.loadTexture(R.drawable.result_player2_win));
		player_2_win_title.setPosition(-32, -100);
		gameEndMenu.addChild(player_2_win_title);
		player_2_win_title.setVisible(false);
		
		level_complete_title = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.result_level_completed));
		level_complete_title.setPosition(-32, -110);
		gameEndMenu.addChild(level_complete_title);
		level_complete_title.setVisible(false);
		
		level_failed_title = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.result_level_failed));
		level_failed_title.setPosition(-32, -100);
		gameEndMenu.addChild(level_failed_title);
		
		level_score_bg = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.result_bg_score));
		level_score_bg.setPosition(-32, -51);
		gameEndMenu.addChild(level_score_bg);
		level_score_bg.setVisible(false);
		
		game_over_score = new IntegerSprite("",score_font, 6);
		game_over_score.setFillZero(false);
		game_over_score.anchor = TextSprite.TEXT_ANCHOR_LEFT_TOP;
		game_over_score.x = -38;
		game_over_score.y = -68;
		gameEndMenu.addChild(game_over_score);
		
		for(int i = 0;i<3;i++)
		{
			star_got[i] = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.star_big));
			gameEndMenu.addChild(star_got[i]);
			star_got[i].setVisible(true);
		}
		
		star_got[0].setPosition(77.5f,-51);
		star_got[1].setPosition(106.5f,-51);
		star_got[2].setPosition(135,-51);
		newbest = new StaticImageSprite(PoolHelper.loadTexture(R.drawable.result_newbest));
		newbest.setPosition(198, -110);
		gameEndMenu.addChild(newbest);
		
		continue_a = game_end_buttons.findRegion("button_end_continue");
		continue_b = title_pack.findRegion("button_end_continuex");
		// Roles by index: 0 replay, 1 back to menu, 2 continue, 3 play again (also a replay id).
		// setGameEndButton and resetStars choose which ones are visible by these indexes.
		gameEndMenuButtons = new StaticImageButton[4];
		gameEndMenuButtons[0] = new StaticImageButton(game_end_buttons.findRegion("button_end_replay"));
		gameEndMenuButtons[0].id = BUTTON_ID_REPLAY;
		gameEndMenuButtons[1] = new StaticImageButton(game_end_buttons.findRegion("button_end_backtomenu"));
		gameEndMenuButtons[1].id = BUTTON_ID_END_BACKTOMENU;
		gameEndMenuButtons[2] = new StaticImageButton(game_end_buttons.findRegion("button_end_continue"));
		gameEndMenuButtons[2].id = BUTTON_ID_END_CONTINUE;
		gameEndMenuButtons[3] = new StaticImageButton(game_end_buttons.findRegion("button_end_playagain"));
		gameEndMenuButtons[3].id = BUTTON_ID_REPLAY;
		for(int i = 0;i<4;i++)
		{
			gameEndMenuButtons[i].handler = this;
			gameEndMenuButtons[i].insideAlpha = 1.2f;
			gameEndMenuButtons[i].captureScale = 1.5f;
			gameEndMenu.addChild(gameEndMenuButtons[i]);
		}
		
		// A pool of 50 spark particles. alloc returns null when the pool is used up, which is why
		// the spark loops stop on null.
		particle = new StaticImageParticle(50,PoolHelper.loadTexture(R.drawable.spark));
		particle.update = true;
		addChild(particle);
		
		TextureAtlas game_guide = PoolHelper.loadTextureAtlas("guide.pack");
		// The shop glyphs come from the same atlas as the end-menu buttons.
		TextureAtlas shop = game_end_buttons;
		TextureRegion[] count_glyphs = new TextureRegion[] {shop.findRegion("("),shop.findRegion(")"),
				shop.findRegion("0"),
				shop.findRegion("1"),
				shop.findRegion("2"),
				shop.findRegion("3"),
				shop.findRegion("4"),
				shop.findRegion("5"),
				shop.findRegion("6"),
				shop.findRegion("7"),
				shop.findRegion("8"),
				shop.findRegion("9")};
		free_count = new BitmapFontSprite(null);
		// Maps each character of the string to the region at the same position in count_glyphs, so
		// free_count text may contain only parentheses and digits.
		free_count.setRegion(count_glyphs, "()0123456789");
		free_count.x = 70;
		free_count.y = 96;
		gameEndMenu.addChild(free_count);
		
		TextureRegion sale_bg = game_guide.findRegion("bg");
		TextureRegion[] price_glyphs = new TextureRegion[] {shop.findRegion("pc"),
														shop.findRegion("p1"),
														shop.findRegion("p4"),
														shop.findRegion("p9")};
	
		panel_shop = new SimpleContainer(7);
		StaticImageSprite title = new StaticImageSprite(title_pack.findRegion("titlescore"));
		title.setPosition(-25, -110);
		panel_shop.addChild(title);
		
		// Places the six sale buttons in a 3 by 2 grid. Columns sit at -200, 0 and 200, rows at
		// -20 and 90, and every button is shifted 25 units left.
		float[] pos_x = new float[] {-200,0,200,-200,0,200};
		float[] pos_y = new float[] {-20,-20,-20,90,90,90};
		String[] text = new String[] {"c1","c4","c9","c19","c49","c99"};
		for(int i=0;i<6;i++)
		{
			button_sale[i] = new SaleButton(sale_bg,game_guide.findRegion("s"+i),price_glyphs,"c149");
			button_sale[i].id = BUTTON_SALE_0+i;
			button_sale[i].setText(text[i]);
			button_sale[i].insideScale = 1.1f;
			button_sale[i].handler = this;
			button_sale[i].setPosition(pos_x[i]-25,pos_y[i]);
			panel_shop.addChild(button_sale[i]);
		}
		
		
		
		addChild(panel_shop);
		
		// Seven markers spaced 30 units apart from y = -70 to 110, in the strength bar's column at
		// x = 335.5. The tutorial shows the first few of them to fake a power gauge.
		for(int i = 0;i<7;i++)
		{
			pouler[i] = new StaticImageSprite(game_guide.findRegion("pouler2"));
			pouler[i].setPosition(335.5f, i*30 - 70);
			pouler[i].setVisible(false);
			addChild(pouler[i]);
		}
		
		poulerbg = new StaticImageSprite(game_guide.findRegion("pouler1"));
		poulerbg.setPosition(335.5f, 10.5f);
		poulerbg.setVisible(false);
		addChild(poulerbg);
		
		sprite_hand = new StaticImageSprite(game_guide.findRegion("finger"));
		sprite_hand.setVisible(false);
		addChild(sprite_hand);
		
		region_a = game_guide.findRegion("text1");
		region_b = game_guide.findRegion("text2");
		region_c = game_guide.findRegion("text3");
		upper_words = new StaticImageSprite(region_a);
		upper_words.setPosition(0, -130);
		upper_words.setVisible(false);
		addChild(upper_words);
		
		
		guideback = new StaticImageSprite(game_guide.findRegion("guideback"));
		guideback.setPosition(-39, 58);
		guideback.setVisible(false);
		addChild(guideback);
		
		guide = new StaticImageButton(PoolHelper.loadTexture(R.drawable.guide));
		guide.id = BUTTON_ID_GUIDE;
		guide.handler = this;
		guide.insideAlpha = 0.6f;
		guide.captureScale = 1.3f;
		guide.setPosition(332, -212);
		addChild(guide);
	}
	
	/**
	 * Passing -1 rereads the stored table choice. Otherwise the index is taken modulo 4, so 5
	 * becomes 1. The background changes only when the index differs from current_table, and the
	 * stick texture is reloaded on every call from the stored STICK choice.
	 */
	public void setTables(int table_index)
	{
		if(table_index == -1) table_index = _getTableChoosed();
		table_index = table_index % 4;
		if(table_index !=current_table)
		{
			if(current_table > 3 && current_table < 0) current_table = 0;
			int resid = ResourceFileManager.getResourceId(null, "drawable", "bg_table_"+current_table);
			// Gets the Texture for the current background id so it can be released from both
			// PoolHelper and the engine before the new background loads.
			Texture texture = PoolHelper.loadTexture(resid);
			PoolHelper.unLoadTexture(resid);
			main.engine.unLoadTexture(texture);
			
			resid = ResourceFileManager.getResourceId(null, "drawable", "bg_table_"+table_index);
			
			bg.setTexture(PoolHelper.loadTexture(resid));
			current_table = table_index;
		}
		//stick,选择颜色
		TextureAtlas stick_pack = PoolHelper.loadTextureAtlas("stick_pack");
		// Stick regions are named "stick_" plus the stored index, for example "stick_0" for the
		// default.
		stick.setTextureRegion(stick_pack.findRegion("stick_"+_getStickChoosed()));
	}
	
	
	/**
	 * The three hide helpers each clear the title sprites of one end-screen variant, so only the
	 * current result's title stays visible.
	 */
	private void hideArcadeGameEndSprites()
	{
		level_complete_title.setVisible(false);
		level_failed_title.setVisible(false);
		level_score_bg.setVisible(false);
		game_over_score.setVisible(false);
		for(int i = 0;i<3;i++)
		{
			star_got[i].setVisible(false);
		}
	}
	
	private void hideVsPlayerGameEndSprites()
	{
		player_1_win_title.setVisible(false);
		player_2_win_title.setVisible(false);
	}
	
	private void hideVsComputerGameEndSprites()
	{
		you_win_title.setVisible(false);
		you_lose_title.setVisible(false);
	}
	/**
	 * Starts the new-best badge at four times its image size and 0.25 alpha. tick then raises
	 * alpha and divides the size by alpha, so at alpha 0.5 the badge is twice its size and at 1 it
	 * is normal size.
	 */
	private void resetNewBestIcon()
	{
		Texture t = newbest.getTexture();
		newbest.setWidth(t.getImageWidth()*4);
		newbest.setHeight(t.getImageHeight()*4);
		newbest.setAlpha(0.25f);
	}
	
	/**
	 * Starts the medal animation that tick plays for 3000 ms from the table center. The type
	 * indexes honorsTexture (gold, silver, copper) and is kept in honortype until tick awards it.
	 * Each call also counts one game toward the feature screen.
	 */
	private void resetHonor(int type)
	{
		honortype = type;
		honor.setTexture(honorsTexture[honortype]);
		honor.setX(table.centerx);
		honor.setY(table.centery);
		honor.setVisible(true);
		honor.setAlpha(1);
		honortime = 0;
		SoundManager.getInstance().playSound(4);
		CheckAndShowFeatureScreen(1);
	}
	/**
	 * honortype is reused here as the index of the next star to reveal. With one or more stars,
	 * every end button is hidden until tick finishes the star animation and calls
	 * setGameEndButton(3, false). A count of 0 leaves the buttons alone, and tick's star branch
	 * does not run.
	 */
	private void resetStars(int star_count)
	{
		this.star_count = star_count;
		for(int i = 0;i<3;i++)
		{
			star_got[i].setVisible(false);
		}
		honortype = 0;
		if(star_count > 0)
		{
			gameEndMenuButtons[1].setVisible(false);
			gameEndMenuButtons[2].setVisible(false);
			gameEndMenuButtons[3].setVisible(false);
			gameEndMenuButtons[0].setVisible(false);
		}
	}
	
	/**
	 * Only count == 2 is tested, and any other value gives the three-button layout. With count 2
	 * outside level mode, replay and back show. With count 2 in level mode, replay, back and a
	 * continue button show, with the free-continue count beside it.
	 */
	private void setGameEndButton(int count,boolean level_mode)
	{
		free_count.setVisible(false);
		if(count == 2)
		{
			if(!level_mode)
			{
				gameEndMenuButtons[2].setVisible(false);
				gameEndMenuButtons[3].setVisible(false);
				gameEndMenuButtons[0].setVisible(true);
				gameEndMenuButtons[1].setVisible(true);
				gameEndMenuButtons[0].setPosition(-32, -10);
				gameEndMenuButtons[1].setPosition(-32, 52);
				
			}
			else
			{
				free_count.setVisible(true);
				// Clamps the count to what fits in three digits. For example, 1500 shows as
				// "(999)" and -3 shows as "(0)".
				long xcount = main.free_count;
				if(xcount < 0) xcount = 0;
				if(xcount > 999) xcount = 999;
				free_count.setText("("+xcount+")");
				gameEndMenuButtons[3].setVisible(false);
				gameEndMenuButtons[0].setVisible(true);
				gameEndMenuButtons[1].setVisible(true);
				gameEndMenuButtons[2].setVisible(true);
				// The failed-level continue uses the alternate texture. The three-button layout
				// below switches it back to continue_a.
				gameEndMenuButtons[2].setTextureRegion(continue_b);
				gameEndMenuButtons[0].setPosition(-32, -14);
				gameEndMenuButtons[1].setPosition(-32, 46);
				gameEndMenuButtons[2].setPosition(-32, 106);
			}
			
		}
		else
		{
			// Three-button layout, used after the level stars have been revealed: continue, back
			// and play again at y = 5, 65 and 125.
			gameEndMenuButtons[0].setVisible(false);
			gameEndMenuButtons[1].setVisible(true);
			gameEndMenuButtons[2].setVisible(true);
			gameEndMenuButtons[3].setVisible(true);
			gameEndMenuButtons[2].setTextureRegion(continue_a);
			gameEndMenuButtons[2].setPosition(-32,5);
			gameEndMenuButtons[1].setPosition(-32, 65);
			gameEndMenuButtons[3].setPosition(-32, 125);
		}
	}
	
	/**
	 * Tutorial state. touch_screened turns false when a tutorial rule is set and true on the first
	 * touch of the strength bar or table. aim_stable_for_time is true while the strength bar is in
	 * use. It is also reused as the hold flag during the automatic aim sweep.
	 */
	private boolean touch_screened = false;
	private boolean aim_stable_for_time = false;
	/**
	 * Step in aim angle per tick for the tutorial's automatic sweep. Its sign gives the sweep
	 * direction.
	 */
	private float aim_angle_accel = -0.2f;
	
	public boolean show_aim_out_line = false;
	private int current_table = 0;
	/**
	 * Number of stars still to animate in level mode. It is -1 until the first resetStars and 0
	 * when no star animation should run.
	 */
	private int star_count = -1;
	/**
	 * Shake state for the new-best effect. Strength starts at 20 and falls 0.02 per ms, so the
	 * shake lasts about a second.
	 */
	float shakeTime = 0;
	float shakeStrength = 5;
	/**
	 * Blink state for the turn highlight. lastAlpha bounces between 0 and 1, and dalpha is its
	 * direction.
	 */
	float lastAlpha = 0;
	float dalpha = 1;
	
	private float[] star_got_x = new float[] {77.5f,106.5f,135};
	private float[] star_got_y = new float[] {-51f,-51f,-51};
	/**
	 * Per-frame driver. Particles and rewards always advance, then the reward queue drains. A
	 * visible medal freezes the rest of the frame. Then come level stars, the end state or the
	 * running game, the level score counter, deferred dialog buttons and the foul toast. Nothing
	 * runs while the layer is hidden.
	 */
	public void tick(long timeSpan)
	{
		if(!isVisible()) return;
		particle.tick(timeSpan);
		reward_container.tick(timeSpan);
		if(level_board.isVisible())
		{
			level_board.tick(timeSpan);
		}
		
		// pending_time grows every frame, even with an empty queue. The first entry queued after a
		// quiet spell can therefore appear on the next frame.
		pending_time+=timeSpan;
		if(pending_reward_count>0 && pending_time > 500)
		{
			pending_time = 0;
			
			// Pops the head and shifts the rest left. For example, a queue [2, 5] with count 2
			// becomes [5] with count 1.
			int reward_type = pending_reward_array[0];
			pending_reward_count--;
			for(int i=0;i<pending_reward_count;i++)
			{
				pending_reward_array[i] = pending_reward_array[i+1];
			}
			// If the container is already full, the popped reward is discarded, not put back.
			if(reward_container.getCount() < MAX_REWARD_CONTAINER_CAPACITY)
			{
				RewardSprite reward = null;
				// Types 0 to 5 build these popups: 0 "-1" with a cue icon, 1 foul with "-2" and a
				// cue icon, 2 nice, 3 great, 4 excellent with "-1" and a ball icon, and 5 great
				// with "+1" and a cue icon. Any other type builds nothing.
				switch(reward_type)
				{
					case 0:
					{
						TextSprite count = new TextSprite(reward_font);
						count.setText("-1");
						count.scaley = 0.9f;
						count.scalex= 0.9f;
						count.anchor = TextSprite.TEXT_ANCHOR_CENTER;
						reward = new RewardSprite(reward_texture[TEXTURE_CUE],count,50,0,null,0,0);
						reward.setPosition(-45, 0);
					}
					break;
					case 1:
					{
						TextSprite count = new TextSprite(reward_font);
						count.setText("-2");
						count.anchor = TextSprite.TEXT_ANCHOR_CENTER;
						StaticImageSprite pre_count = new StaticImageSprite(reward_texture[TEXTURE_CUE]);
						reward = new RewardSprite(reward_texture[TEXTURE_FOUL],count,35,40,pre_count,-20,40);
						reward.setPosition(table.centerx, -20);
					}
					break;
					case 2:
					{
						reward = new RewardSprite(reward_texture[TEXTURE_NICE],null,0,0,null,0,0);
						reward.setPosition(table.centerx, table.centery);
					}
					break;
					case 3:
					{
						reward = new RewardSprite(reward_texture[TEXTURE_GREAT],null,0,0,null,0,0);
						reward.setPosition(table.centerx, table.centery);
					}
					break;
					case 4:
					{
						TextSprite count = new TextSprite(reward_font);
						count.setText("-1");
						count.anchor = TextSprite.TEXT_ANCHOR_CENTER;
						StaticImageSprite pre_count = new StaticImageSprite(reward_texture[TEXTURE_BALL]);
						reward = new RewardSprite(reward_texture[TEXTURE_EXCELLENT],count,35,60,pre_count,-20,60);
						reward.setPosition(table.centerx, -30);
					}
					break;
					case 5:
					{
						TextSprite count = new TextSprite(reward_font);
						count.setText("+1");
						count.anchor = TextSprite.TEXT_ANCHOR_CENTER;
						StaticImageSprite pre_count = new StaticImageSprite(reward_texture[TEXTURE_CUE]);
						reward = new RewardSprite(reward_texture[TEXTURE_GREAT],count,32,60,pre_count,-23,60);
						reward.setPosition(table.centerx, -30);
					}
					break;
				}
				// reward stays null for unknown types, and nothing is added for them.
				if(reward != null) reward_container.addChild(reward);
			}
			
		}
		
		// Medal animation. For the first 1000 ms the medal sits at the table center at 1.2 times
		// its size. Between 1000 and 2000 ms it slides toward the score counter while shrinking.
		// For example, at 1500 ms t = 500, p = 0.5, so it is halfway there at scale 0.7.
		if(honor.isVisible())
		{
			honortime += timeSpan;
			if(honortime < 2000)
			{
				long t = honortime - 1000;
				if(t < 0) t = 0;
				float p = t*0.001f;
				
				float mp = 1-p;
				honor.setX(table.centerx*mp + score.x*p);
				honor.setY(table.centery*mp + (score.y+17)*p);
				// Scale runs from 1.2 at t = 0 down to 0.2 at t = 1000.
				float scale = (1200-t)*0.001f;
				
				honor.setWidth(honorsTexture[0].getImageWidth()*scale);
				honor.setHeight(honorsTexture[0].getImageHeight()*scale);
			}
			else
			{
				// honortype >= 0 means the medal has not been scored yet. Setting it to -1 makes
				// the award, new match and aim reset happen once, on the first frame past 2000 ms.
				if(honortype >= 0)
				{
					if(rule instanceof TimeRuleBase)
					{
						((TimeRuleBase)rule).addHonorScore(table.roundstate, honortype);
					}
					honortype = -1;
					table.newMatch();
					outLine.setVisible(false);
					aimAngle = rule.getDefaultAimAngle();
					aimPy = 0;
					aimPx = 0;
					
					calcAimTarget();
				}
				
				// Fades over the last second, with alpha going from 1 at 2000 ms to 0 at 3000 ms,
				// when the medal hides and the game resumes.
				float a = (3000-honortime)*0.001f;
				if(a <= 0) honor.setVisible(false);
				else
					honor.setAlpha(a);
			}
			// Rolls the shown score toward the real one. When it is more than 200 behind, it gains
			// timeSpan + 7 per frame; otherwise it gains timeSpan / 20 + 1; if it overshoots, it
			// snaps back. With 16 ms frames that is +23 per frame far away and +1 close by.
			int iscore  = table.roundstate.playerScore[0];
			if(score.getValue()+200 < iscore)
			{
				score.setValue(score.getValue()+((int)timeSpan)+7);
			}
			else if(score.getValue() < iscore)
			{
				score.setValue(score.getValue()+((int)timeSpan)/20+1);
			}
			else if(score.getValue() > iscore)
			{
				score.setValue(iscore);
			}
			// Returning here freezes aiming, end handling and button processing while the medal
			// shows.
			return;
		}
		
		// Reveals the level stars one at a time. honortype is the index of the star in progress
		// and honortime its timer, which restarts when that star first becomes visible.
		if(mode == MODE_LEVEL && star_count > 0)
		{

			if(honortype < star_count)
			{
				// Making the star visible is what marks the start of its animation, since
				// resetStars hid them all.
				if(!star_got[honortype].isVisible())
				{
					star_got[honortype].setVisible(true);
					honortime = 0;
				}
				honortime+=timeSpan;
				if(honortime >= 500)
				{
					star_got[honortype].setPosition(star_got_x[honortype], star_got_y[honortype]);
					star_got[honortype].setWidth(23);
					star_got[honortype].setHeight(23);
					
					for(int i=0;i<10;i++)
					{
						StaticImageParticle.ParticleSprite p = particle.alloc();
						if(p == null) break;
						p.x = star_got_x[honortype]+(random.nextFloat()-0.5f)*20;
						p.y = star_got_y[honortype];
						
						p.vx = (random.nextFloat()-0.5f)*4;
						p.vy = (random.nextFloat()-0.5f)*8;
						p.angle = 360*random.nextFloat();
						p.radiusy = p.radiusx = 5*random.nextFloat()+10;
						p.dismiss = random.nextFloat()*1+0.2f;
						p.alpha = 0.9f+random.nextFloat()*0.5f;
						p.red = 0.4f+0.8f*random.nextFloat();
						p.blue = 0.4f+0.8f*random.nextFloat();
						p.green = 0.4f+0.8f*random.nextFloat();
					}
					
					honortype++;
				}
				else
				{
					// Over the first 200 ms the star waits at the origin, very large. It then
					// moves toward its slot and shrinks. At honortime 500, t = 300, so p is about
					// 1.0 and scale is about 0.99 (almost 23 by 23), and the 500 ms branch snaps
					// it exactly into place.
					long t = honortime - 200;
					if(t < 0) t = 0;
					float p = t*0.00333f;
					star_got[honortype].setX(star_got_x[honortype]*p);
					star_got[honortype].setY(star_got_y[honortype]*p);
					float scale = (333-t)*0.03f;
					star_got[honortype].setWidth(23*scale);
					star_got[honortype].setHeight(23*scale);
				}
			}
			else
			{
				// resetStars hid button 1, so its visibility marks whether the final buttons have
				// already been set. This keeps the layout and feature-screen count from repeating
				// every frame.
				if(!gameEndMenuButtons[1].isVisible())
				{
					setGameEndButton(3,false);
					DoodleHelper.showFeatureGame();
					CheckAndShowFeatureScreen(3);
				}
			}
		}
		
		
		// The end menu is built only after every reward popup has faded, so the last scores can be
		// seen first.
		if(table.roundstate.state == PoolRule.STATE_END)
		{
			// The visibility checks make this block run once per ending. The else branch then
			// plays the new-best animation on later frames.
			if(reward_container.getCount() == 0)
			{
			
				if(!gameEndMenu.isVisible() && !panel_shop.isVisible())
				{
					boolean level_passed ;
					int play_count = rule.getPlayerCount();
					// Four players marks the guide game. It ends by saving that the guide was
					// shown and switching straight into a real game, and queues a type 3 popup
					// instead of showing an end menu.
					if(play_count == 4)//guide
					{
						main.guideShowed = true;
						main.savePreference();
						if(last_rule == null)
						{
							RuleImplBase.isPractice = true;
							
							Vsai8Ball practiceRule = new Vsai8Ball();
							practiceRule.difficulty = main.menu_scene.difficulty;
							VsaiRuleBase.not_ai_player_count = 1;
							setRule(practiceRule);
							table.getRoundState().currentPlayer = 0;
						}
						else
						{
							setRule(last_rule);
						}
						
						if(pending_reward_count < 10)
							pending_reward_array[pending_reward_count++] = 3;
						return;
					}
					else if(play_count == 2)
					{
						// Two-player games. With two humans, the player number of the winner is
						// shown. Against the AI, the result is recorded through menu_scene by rule
						// kind and difficulty.
						DoodleHelper.showFeatureGame();
						CheckAndShowFeatureScreen(2);
						time_up_title.setVisible(false);
						newbest.setVisible(false);
						hideArcadeGameEndSprites();
						 int winnertype = rule.getPlayerType(table.roundstate.winner);
						 if(VsaiRuleBase.not_ai_player_count == 2)
						 {
							   hideVsComputerGameEndSprites();
							   player_1_win_title.setVisible(table.roundstate.winner == 0) ;
						       player_2_win_title.setVisible(table.roundstate.winner == 1);
						 }
						 else
						 {
							 // irule is 0 for a 16-ball rule and 1 otherwise, and it is passed
							 // with the difficulty to record the win or loss.
							 int irule = 1;
							 if(rule.getBallCount() == 16) irule = 0;
							 
							 int lvl = ((VsaiRuleBase)rule).difficulty;
							 if(winnertype == PoolRule.PLAYER_TYPE_PLAYER)
							 {
								 main.menu_scene.onWin(irule, lvl);
							 }
							 else 
							 {
								 main.menu_scene.onLose(irule, lvl);
							 }
							 
							 hideVsPlayerGameEndSprites();
							 you_win_title.setVisible((winnertype == PoolRule.PLAYER_TYPE_PLAYER));
							 you_lose_title.setVisible((winnertype == PoolRule.PLAYER_TYPE_AI));
						 }
						 
						 setGameEndButton(2,false);
					}
					else if(play_count == 3)
					{
						hideVsComputerGameEndSprites();
						hideVsPlayerGameEndSprites();
						time_up_title.setVisible(false);
						if(table.roundstate.winner == 0) level_passed = true;
						else level_passed = false;
						
						// Level mode: the level passes only when player 0 is the winner.
						if(level_passed)
						{
							SoundManager.getInstance().playSound(4);
							level_complete_title.setVisible(true);
							level_failed_title.setVisible(false);
							level_score_bg.setVisible(true);
							game_over_score.setVisible(true);
							game_over_score.alpha = 1.5f;
							// Adds 10000 points per remaining unit of restTime before saving. For
							// example, restTime 2 adds 20000.
							if(table.roundstate.restTime > 0)	table.roundstate.playerScore[0] += (table.roundstate.restTime*10000);
							game_over_score.setValue(table.roundstate.playerScore[0]);
							
							// The value main.saveScore returns is used as the number of stars to
							// animate.
							int score_count = main.saveScore(table.roundstate.playerScore[0]);
							resetStars(score_count);
						}
						else
						{
							level_complete_title.setVisible(false);
							level_failed_title.setVisible(true);
							game_over_score.setVisible(false);
							level_score_bg.setVisible(false);
							
							// A failed level gets no stars and the continue layout, which shows
							// the free-continue count.
							resetStars(0);
							setGameEndButton(2,true);
							
							DoodleHelper.showFeatureGame();
							CheckAndShowFeatureScreen(3);
							
							
						}
					}
					else
					{
						
						// Time mode. The shown score advances only one rolling step here, but the
						// value saved and compared for a new best is the real score.
						DoodleHelper.showFeatureGame();
						CheckAndShowFeatureScreen(1);
						hideVsComputerGameEndSprites();
						hideVsPlayerGameEndSprites();
						hideArcadeGameEndSprites();
						
						time_up_title.setVisible(true);
						// Practice games skip saving, so newbest keeps the hidden state that start
						// gave it.
						if(!RuleImplBase.isPractice)
						{
							int iscore  = table.roundstate.playerScore[0];
							if(score.getValue()+200 < iscore)
							{
								score.setValue(score.getValue()+((int)timeSpan)+7);
							}
							else if(score.getValue() < iscore)
							{
								score.setValue(score.getValue()+((int)timeSpan)/20+1);
							}
							else if(score.getValue() > iscore)
							{
								score.setValue(iscore);
							}
							boolean bNewBest = main.menu_scene.saveScore(iscore);
							newbest.setVisible(bNewBest);
							if(bNewBest) resetNewBestIcon();
						}
						
						setGameEndButton(2,false);
					}
					
					// Hiding gameAll and showing gameEndMenu is what stops this block from running
					// again on the next frame.
					gameAll.setVisible(false);
					
					
					
					gameEndMenu.setVisible(true);
				}
				else
				{
					
					// New-best badge. Alpha rises 0.002 per ms, so from 0.25 it reaches the 0.95
					// snap in about 350 ms and plays a sound once. After that the whole layer
					// shakes with a decaying offset and then settles at the origin.
					if(newbest.isVisible())
					{
						float alpha = newbest.getAlpha();
						if(alpha < 1)
						{
							// Dividing the image size by alpha shrinks the badge as it fades in.
							// At alpha 0.5 it is twice its natural size.
							alpha += timeSpan*0.002f;
							if(alpha >= 0.95f)
							{
								alpha = 1f;
								SoundManager.getInstance().playSound(5);
							}
							
							newbest.setAlpha(alpha);
							Texture t = newbest.getTexture();
							newbest.setWidth(t.getImageWidth()/alpha);
							newbest.setHeight(t.getImageHeight()/alpha);
							shakeTime = 0;
							shakeStrength = 20;
						}
						else
						{
							// Shaking moves this layer's center, and forceNeedRecommit is raised
							// so the children are recommitted at the moved position. start clears
							// it again.
							if(shakeStrength > 0)
							{
								shakeTime += timeSpan*2.5f;
								centerx = MathUtil.sin(shakeTime*1.5707964f) * shakeStrength;
								centery = MathUtil.sin(shakeTime) * shakeStrength;
								shakeStrength-=timeSpan*0.02f;
								SpriteBase.forceNeedRecommit = true;
							}
							else
							{
								centery = centerx = 0;
							}
							
						}
					}
				}
			}
		}
		else if(!guideback.isVisible() && !paused)
		{
			// The game is running: only here does gameAll advance, so table physics and the cue
			// stop under the guide image or the pause menu.
			gameAll.tick(timeSpan);
			
			
			// Highlights the side whose turn it is.
			if(table.roundstate.currentPlayer == 0)
			{
				flashleft.setVisible(true);
				flashright.setVisible(false);
			}
			else
			{
				flashleft.setVisible(false);
				flashright.setVisible(true);
			}
			
			// Triangle wave. Alpha changes by 0.002 per ms, so each rise or fall takes 500 ms.
			float alpha = lastAlpha;
			alpha += dalpha*timeSpan*0.002f;
			if(alpha < 0)
			{
				alpha = 0;
				dalpha = 1;
			}
			if (alpha > 1)
			{
				alpha = 1;
				dalpha = -1;
			}
			flashleft.setAlpha(alpha);
			flashright.setAlpha(alpha);
			lastAlpha = alpha;
			
			// Ball in hand: show the placement marker on the target ball and hide all aiming
			// sprites.
			if (table.roundstate.state == PoolRule.STATE_FREEBALL)
			{
				// When the AI places the ball, tickAI starts from the current aim angle unless it
				// is already active.
				if (rule.getPlayerType(table.roundstate.currentPlayer) == PoolRule.PLAYER_TYPE_AI)
				{
					if (!table.bAIActived)
						table.aiangle = aimAngle;
					table.tickAI(timeSpan);
				}
				// getClickTarget picks which ball is placed. The marker is 5 ball radii across,
				// and the forbidden sign shows whenever rule.canPut rejects the current spot.
				int ind = rule.getClickTarget(table.roundstate);

				PoolBall ball0 = table.balls[ind];

				float ballx = table.centerx + ball0.x * table.scalex;
				float bally = table.centery + ball0.y * table.scaley;
				float ballr = ball0.scale * table.scalex;

				freeball.setVisible(true);
				freeball.setPosition(ballx, bally);
				freeball.setSize(5 * ballr, 5 * ballr);
				freeball_na.setVisible(!rule.canPut(table.balls, ind, ball0.x, ball0.y));
				freeball_na.setPosition(ballx, bally);
				stick.setVisible(false);
				stickShadow.setVisible(false);
				aimLine.setVisible(false);
				aimBall.setVisible(false);
				outLine.setVisible(false);

			} else if (table.roundstate.state == PoolRule.STATE_WAITING) {
				freeball.setVisible(false);
				freeball_na.setVisible(false);
				boolean showStick = true;
				int play_count = rule.getPlayerCount();

				// Tutorial (four players). Before the first touch the aim sweeps automatically and
				// a hand points along it. After a touch, the hand demonstrates the strength bar.
				if (play_count == 4) {
					// Sweep: 0.2 degrees of angle per tick down to -15.5, a 2000 ms hold timed
					// with honortime, then up to 10 and back down. The step is per tick, not per
					// millisecond.
					if (!touch_screened) {
						aimAngle += aim_angle_accel;
						if (aim_angle_accel < 0 && aimAngle < -15.5f) {
							aimAngle = -15.5f;
							// aim_stable_for_time is reused as the hold flag here. When honortime
							// runs out, the sweep turns upward.
							if (!aim_stable_for_time) {
								aim_stable_for_time = true;
								honortime = 2000;
							} else {
								honortime -= timeSpan;
								if (honortime < 0) {
									aim_stable_for_time = false;
									aim_angle_accel = 0.2f;
								}
							}
						} else if (aim_angle_accel > 0 && aimAngle > 10.0f) {
							aimAngle = 10.0f;
							aim_angle_accel = -0.2f;
						}
						calcAimTarget();
						sprite_hand.setVisible(true);
						// The hand is placed 300 units out along the aim from the cue ball, then
						// scaled by 0.8 and offset so it sits over the screen area the player
						// should drag.
						sprite_hand.setPosition(
								(MathUtil.cos(aimAngle) * 300 + table.centerx + table.balls[0].x * table.scalex) * 0.8f + 50,
								(MathUtil.sin(aimAngle) * 300 + table.centery + table.balls[0].y * table.scaley) * 0.8f + 20);
						poulerbg.setVisible(false);
						for (int i = 0; i < 7; i++) {
							pouler[i].setVisible(false);
						}

						upper_words.setVisible(true);
						upper_words.setPosition(0, region_a.getRegionSrcHeight() / 2 - 230);
						upper_words.setTextureRegion(region_a);

					} else {
						sprite_hand.setVisible(false);
						poulerbg.setVisible(false);
						for (int i = 0; i < 7; i++) {
							pouler[i].setVisible(false);
						}

						// Once the aim hits a ball (index not -1) and the strength bar is not
						// being held, a fake strength climbs 20 per tick and wraps to 0 at the
						// maximum, with the hand and markers following it.
						int lastAimBallIndex = table.getLastAimBallIndex();
						if (lastAimBallIndex != -1) {
							if (!aim_stable_for_time) {
								sprite_hand.setVisible(true);
								poulerbg.setVisible(true);

								aimStrength += 20;
								if (aimStrength >= rule.getMaxStrength())
									aimStrength = 0;
								float percentage = aimStrength / rule.getMaxStrength();
								sprite_hand.setPosition(strengthbar.getX() + 50,
										strengthbar.getY() - 50 + strengthbar.getHeight() * percentage);
								// Each marker stands for 14 percent of full strength. For example,
								// 50 percent shows 3 markers, and the count is clamped to 0 to 7.
								int count = (int) (percentage / 0.14f);
								if (count < 0)
									count = 0;
								if (count > 7)
									count = 7;
								for (int i = 0; i < count; i++) {
									pouler[i].setVisible(true);
								}
							}
							upper_words.setVisible(true);
							upper_words.setPosition(0, region_c.getRegionSrcHeight() / 2 - 230);
							upper_words.setTextureRegion(region_c);
						} else {
							// With no ball in the aim line, the "aim at a ball" hint shows and the
							// fake strength resets unless the strength bar is in use.
							upper_words.setVisible(true);
							upper_words.setPosition(0, region_b.getRegionSrcHeight() / 2 - 230);
							upper_words.setTextureRegion(region_b);

							if (!aim_stable_for_time)
								aimStrength = 0;
						}
					}
				} else if (play_count == 1) {
					// Time mode (one player): when no ball other than the cue ball (index 0) is
					// still available, the table is cleared and the medal starts once.
					int i;
					for (i = 1; i < table.balls.length; i++) {
						if (table.balls[i].isAvailable)
							break;
					}

					if (i == table.balls.length && !honor.isVisible()) {
						resetHonor(((TimeRuleBase) rule).getHonorType(table.roundstate));
					}

				} else if (play_count == 3) {
					// Level mode: when every ball other than the cue ball is neither available nor
					// visible, player 0 wins and the round ends.
					int i;
					for (i = 1; i < table.balls.length; i++) {
						if (table.balls[i].isAvailable || table.balls[i].isVisible())
							break;
					}
					if (i == table.balls.length) {
						table.roundstate.winner = 0;
						table.roundstate.state = PoolRule.STATE_END;
						showStick = false;
					}

					// The cue stays hidden whenever no object ball is available, even if the round
					// has not ended yet.
					for (i = 1; i < table.balls.length; i++) {
						if (table.balls[i].isAvailable) {
							showStick = true;
							break;
						}
					}

					if (i == table.balls.length)
						showStick = false;
				}

				if (!showStick) {
					stick.setVisible(false);
					stickShadow.setVisible(false);
					aimLine.setVisible(false);
					aimBall.setVisible(false);
					outLine.setVisible(false);
				} else {
					// aimBall is hidden after start and after freeball mode, so the aim target is
					// recomputed only when the aim display first comes back.
					if (!aimBall.isVisible())
						calcAimTarget();

					stick.setVisible(true);
					// The cue pulls back as strength grows: one ball radius plus strength × 0.1,
					// in screen units.
					stickShadow.distance = stick.distance = (rule.getBallRadius()
							+ aimStrength * 0.1f) * table.scalex;
					// AI turn: tickAI moves table.aiangle and table.aistrength, and these are
					// copied into the shared aim fields so the cue and guides follow the AI.
					if (rule.getPlayerType(table.roundstate.currentPlayer) == PoolRule.PLAYER_TYPE_AI) {
						if (!table.bAIActived)
							table.aiangle = aimAngle;
						table.tickAI(timeSpan);

						if (aimAngle != table.aiangle) {
							aimAngle = table.aiangle;
							calcAimTarget();
						}

						aimStrength = table.aistrength;
						aimPy = 0;
						aimPx = 0;
						// If tickAI fired the shot this frame, the aim is cleared so the cue does
						// not keep showing the last power.
						if (table.roundstate.state == PoolRule.STATE_RUNNING) {
							aimStrength = 0;
							aimPx = 0;
							aimPy = 0;
						}
					}
				}
			}
			// Also covers a round ended or a shot started earlier in this frame, so no aiming
			// sprite stays on screen while balls move.
			if (table.roundstate.state == PoolRule.STATE_END || table.roundstate.state == PoolRule.STATE_RUNNING) {
				stick.setVisible(false);
				stickShadow.setVisible(false);
				aimLine.setVisible(false);
				aimBall.setVisible(false);
				outLine.setVisible(false);
			}

			// The small spin dot sits 16 units per unit of spin around (-26.5, 214.5), near the
			// cue-ball button tested by isInPBall.
			aimPosition.setPosition(-26.5f + 16 * aimPx, 214.5f + 16 * aimPy);

			if (mode == MODE_TIME) {
				// restTime is in milliseconds here. For example, 125000 shows as 2 and 5.
				int rest = table.roundstate.restTime / 1000;
				if (TimeRuleBase.isPractice) {
					timeMinute.setValue("--");
					timeSecond.setValue("--");
				} else {
					timeMinute.setValue(rest / 60);
					timeSecond.setValue(rest % 60);
				}
				int iscore = table.roundstate.playerScore[0];
				if (score.getValue() + 200 < iscore) {
					score.setValue(score.getValue() + ((int) timeSpan) + 7);
				} else if (score.getValue() < iscore) {
					score.setValue(score.getValue() + ((int) timeSpan) / 20 + 1);
				} else if (score.getValue() > iscore) {
					score.setValue(iscore);
				}
			}
		}
		// Level score roll with three speeds: more than 10000 behind gains timeSpan + 5001, more
		// than 2000 behind gains timeSpan + 501, otherwise timeSpan / 20 + 31. Overshoot snaps
		// back. It also runs on the end screen, so the board keeps counting there.
		if (mode == MODE_LEVEL) {
			int iscore = table.roundstate.playerScore[0];
			int current_score_show = level_score.getValue();
			// Example with 16 ms frames: a gap of 3000 gains 517 per frame, and a gap of 100 gains
			// 31.
			if (current_score_show + 10000 < iscore) {
				level_score.setValue(((int) timeSpan) + current_score_show + 5001);
			} else if (current_score_show + 2000 < iscore) {
				level_score.setValue(((int) timeSpan) + current_score_show + 501);
			} else if (current_score_show < iscore) {
				level_score.setValue(((int) timeSpan) / 20 + current_score_show + 31);
			} else if (current_score_show > iscore) {
				level_score.setValue(iscore);
			}
		}

		// Dialog buttons are stored by the UI-thread listener and handled here, so onButtonClick
		// runs with the rest of the frame's game logic.
		if (lastButtonId >= 0) {
			onButtonClick(lastButtonId);
			lastButtonId = -1;
		}

		// Fouls are reported only in two-player games. The field is reset to -1 so each foul is
		// announced once.
		if (table.roundstate.lastFouledPlayer != -1 && rule.getPlayerCount() == 2) {
			final int player = table.roundstate.lastFouledPlayer;
			table.roundstate.lastFouledPlayer = -1;
			int msgid = 0;
			if (VsaiRuleBase.not_ai_player_count == 2)
				msgid = player == 0 ? 2 : 3;
			else
				msgid = rule.getPlayerType(player) == PoolRule.PLAYER_TYPE_AI ? 0 : 1;

			final int id = msgid;
			// Toasts must be shown on the Android UI thread, so the message is built inside the
			// posted Runnable from the captured id.
			main.runOnUiThread(new Runnable() {
				public void run() {
					String msg;
					switch (id) {
					case 1:
						msg = "You fouled!";
						break;
					case 2:
						msg = "Player 1 fouled!";
						break;
					case 3:
						msg = "Player 2 fouled!";
						break;
					default:
						msg = "Computer fouled!";
					}
					Toast.makeText(main.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

	}
	
	

	/**
	 * Adds 2 for outcome 3 and 3 for any other value. When the total reaches 6, it subtracts 6 and
	 * shows the feature screen. Two outcomes of 1 show it on the second call, and three outcomes
	 * of 3 show it on the third.
	 */
	private void CheckAndShowFeatureScreen(int outcome) {
		if(outcome == 3) DoodleHelper.gameTimes +=2;
		else
		DoodleHelper.gameTimes +=3;
    	Log.w("tag", "--------check"+DoodleHelper.gameTimes);
	    	if (DoodleHelper.gameTimes >= 6) {
	    		DoodleHelper.gameTimes -= 6;
	    		DoodleHelper.showFeatureScreen();
	    	}
			
		}
	public float aimAngle;

	public float dv;

	/**
	 * Prepares the scene for a new game with this rule: resets the table, aim and star state, then
	 * picks the mode by checking TimeRuleBase, VsaiRuleBase and TutorialRule in that order, with
	 * every other rule treated as a level. Pending rewards are dropped.
	 */
	public void setRule(PoolRule rule) {
		this.rule = rule;
		table.setRule(rule);
		table.reset();
		outLine.setVisible(false);
		resetStars(0);
		// The aim angle is reset, but aimStrength is not, so shoot and the guide code are what
		// clear it.
		aimAngle = rule.getDefaultAimAngle();
		aimPy = 0;
		aimPx = 0;
		this.show_aim_out_line = main.menu_scene.show_aim_out_line;
		
		
		upper_words.setVisible(false);
		guide.setVisible(true);
		// Hole effects are hidden for every mode except level mode, where resetHoles controls
		// them.
		if(rule instanceof TimeRuleBase)
		{
			score_board.setVisible(true);
			vs_board.setVisible(false);
			level_board.setVisible(false);
			mode = MODE_TIME;
			for(int i=0;i<6;i++)
			{
				hole_effect[i].setVisible(false);
			}
		}
		else if(rule instanceof VsaiRuleBase)
		{
			// Humans get the player 1 or player 2 icon by side, and an AI on either side gets the
			// shared AI icon.
			player_icon_left.setTexture(rule.getPlayerType(0) == PoolRule.PLAYER_TYPE_PLAYER ? playericons[0] : playericons[2]);
			player_icon_right.setTexture(rule.getPlayerType(1) == PoolRule.PLAYER_TYPE_PLAYER ? playericons[1] : playericons[2]);
			score_board.setVisible(false);
			vs_board.setVisible(true);
			level_board.setVisible(false);
			mode = MODE_VS;
			for(int i=0;i<6;i++)
			{
				hole_effect[i].setVisible(false);
			}
		}
		else if(rule instanceof TutorialRule)
		{
			guide.setVisible(false);
			score_board.setVisible(false);
			vs_board.setVisible(false);
			level_board.setVisible(false);
			mode = MODE_TUTORIAL;
			for(int i=0;i<6;i++)
			{
				hole_effect[i].setVisible(false);
			}
			touch_screened = false;
		}
		else
		{
			score_board.setVisible(false);
			vs_board.setVisible(false);
			level_board.setVisible(true);
			mode = MODE_LEVEL;
			// The cue counter's setValue also starts its pulse.
			level_cue_count.setValue(LevelRule.INIT_CUE_COUNT);
		}
		sprite_hand.setVisible(false);
		pauseButton.setVisible(mode != MODE_TUTORIAL);
		
		// Clearing the count discards rewards queued by the previous game. The array contents are
		// simply overwritten later.
		pending_reward_count = 0;
	}

	/**
	 * The table recomputes its scale from the new size. Screen positions built from table.scalex
	 * take effect on their next update.
	 */
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		table.resetScale();
	}

	/**
	 * aimPx and aimPy are the cue-ball contact point for spin, kept inside the unit disc by
	 * pBallHandler. aimStrength is the shot power, scaled against rule.getMaxStrength.
	 */
	public float aimPx = 0, aimPy = 0, aimStrength = 0;
	public float aimTargetX =0,aimTargetY = 0;
	/**
	 * Motion id of the active spin drag, or -1 when none is active, so only one finger can adjust
	 * spin at a time.
	 */
	public int currentBallMotionId = -1;
	/**
	 * Places the cue, its shadow, the ghost ball and the guide lines for the current aimAngle.
	 * Every change to aimAngle or to the target ball should be followed by a call, or the visuals
	 * lag behind.
	 */
	public void calcAimTarget() {
		// The table returns how far the cue ball travels along aimAngle before contact. The ghost
		// ball is drawn at that point, converted to screen units.
		float t = table.calcAimTarget(aimAngle);
		aimTargetX =  MathUtil.cos(aimAngle) * t;
		aimTargetY =  MathUtil.sin(aimAngle) * t;

		PoolBall ball = table.balls[rule.getClickTarget(table.roundstate)];
		float ballx = table.centerx + ball.x * table.scalex;
		float bally = table.centery + ball.y * table.scaley;
		float ballr = rule.getBallRadius() * table.scalex;

		stick.setPosition(ballx, bally);
		stick.setAngle(aimAngle);
		stickShadow.setVisible(true);
		stickShadow.setPosition(5 + ballx, 7 + bally);
		stickShadow.setAngle(aimAngle);
		aimBall.setVisible(true);
		float diameter = ballr * 2;
		aimBall.setSize(diameter, diameter);
		aimBall.setPosition(aimTargetX * table.scalex + ballx, aimTargetY * table.scaley + bally);
		// cos and sin here are 1.2 ball radii along the aim. The line starts that far in front of
		// the cue ball and stops that far short of the ghost ball.
		float cos = MathUtil.cos(aimAngle) * ballr * 1.2f;
		float sin = MathUtil.sin(aimAngle) * ballr * 1.2f;
		// Hides the line when the ghost ball's x offset, measured along the aim direction, is
		// under 2.4 radii, meaning there is no room for a line. For example, a ghost ball touching
		// the cue ball hides it.
		if ((aimBall.getX() - ballx - 2 * cos) * cos < 0) {
			aimLine.setVisible(false);
			outLine.setVisible(false);
		} else {
			aimLine.setVisible(true);
			aimLine.setLinePosition(cos + ballx, sin + bally, aimBall.getX() - cos, aimBall.getY()
					- sin);
		}

		// The out line starts at the struck ball and extends in the direction from the ghost ball
		// to that ball, to 2.2 times the ghost-to-ball distance.
		if (show_aim_out_line) {
			int lastAimBallIndex = table.getLastAimBallIndex();
			if (lastAimBallIndex != -1) {
				PoolBall targetBall = table.balls[lastAimBallIndex];

				float ballxx = table.centerx + targetBall.x * table.scalex;
				float ballyy = table.centery + targetBall.y * table.scaley;

				float lengthx = ballxx - aimBall.getX(), lengthy = ballyy - aimBall.getY();
				float length = MathUtil.sqrt(lengthx * lengthx + lengthy * lengthy);
				// length is the screen distance between ghost and target centers. The line starts
				// 1.3 radii away from the target ball.
				float ccos = (lengthx / length) * ballr * 1.3f;
				float ssin = (lengthy / length) * ballr * 1.3f;
				outLine.setVisible(true);
				outLine.setLinePosition(ballxx + ccos, ballyy + ssin, ballxx + 2.2f * lengthx,
						ballyy + 2.2f * lengthy);
			} else {
				outLine.setVisible(false);
			}
		}
	}

	

	/**
	 * Back-key priority: close the guide image first, then go from the shop back to the end menu,
	 * then leave the end menu for the level list or the main menu, and otherwise toggle pause.
	 */
	public void onKeyBack()
	{
		if(guideback.isVisible())
		{
			guideback.setVisible(false);
			gameAll.setVisible(true);
		}
		else if(panel_shop.isVisible() || gameEndMenu.isVisible())
		{
			
			if(panel_shop.isVisible())
			{
				panel_shop.setVisible(false);
				gameEndMenu.setVisible(true);
				setGameEndButton(2,true);
			}
			else
			{
				if(rule instanceof LevelRule)
				{
					main.backToLevelLayer();
				}
				else
				{
					main.backToMenu();
				}
			}
			return;
		}
		else if(!paused)
		{
			pause();
		}
		else
		{
			resume();
		}
	}
	
	/**
	 * Pausing is refused once the round has ended and in the tutorial, which also hides the pause
	 * button.
	 */
	public void pause()
	{
		if(!paused && table.roundstate.state != PoolRule.STATE_END && mode != MODE_TUTORIAL)
		{
			paused = true;
			gameAll.setVisible(false);
			pauseMenu.setVisible(true);
			DoodleHelper.showFeatureGame();
		}
	}
	/**
	 * hideFeatureGame runs even when the scene was not paused, because start calls this to reset
	 * the screen for a new game.
	 */
	public void resume()
	{
		if(paused)
		{
			paused = false;
			gameAll.setVisible(true);
			pauseMenu.setVisible(false);
		}
		DoodleHelper.hideFeatureGame();
	}
	
	/**
	 * Builds an Android dialog, so it must run on the UI thread. onButtonClick posts it there. The
	 * choice is only stored, and tick acts on it.
	 */
	public void showConfirmDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(main);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				lastButtonId = BUTTON_ID_YES;
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				lastButtonId = BUTTON_ID_NO;
			}
		});
		alert.setMessage(R.string.confirm_backtomenu);
		alert.setTitle(R.string.confirm_title);
		alert.show();
	}
	
	public boolean paused()
	{
		return paused;
	}
	
	/**
	 * Button id set by the confirm dialog, or -1 when nothing is waiting.
	 */
	int lastButtonId = -1;
	/**
	 * Handles every button id. Some are called directly from sprite handlers, and some are called
	 * from tick for dialog choices.
	 */
	public void onButtonClick(int id)
	{
		switch(id)
		{
			case BUTTON_ID_PAUSE:
				pause();
				break;
			case BUTTON_ID_CONTINUE:
				resume();
				break;
			case BUTTON_ID_BACKTOMENU:
				main.runOnUiThread(new Runnable(){
					public void run()
					{
						showConfirmDialog();
					}
				});
				break;
			case BUTTON_ID_REPLAY:
				main.startGame(rule);
				DoodleHelper.hideFeatureGame();
				break;
			case BUTTON_ID_END_BACKTOMENU:
				if(rule instanceof LevelRule)
				{
					main.backToLevelLayer();
				}
				else
				{
					main.backToMenu();
				}
				break;
			case BUTTON_ID_GUIDE:
			{
				gameAll.setVisible(false);
				guideback.setVisible(true);
			}
			break;
			case BUTTON_ID_SUBMITSCORE:
				DoodleHelper.submitScore(table.roundstate.playerScore[0]);
				break;
			// Continue after a level. A passed level moves on to the next one. A failed level
			// either spends a free continue or opens the shop.
			case BUTTON_ID_END_CONTINUE:
			{
				boolean level_passed ;
				if(table.roundstate.winner == 0) level_passed = true;
				else level_passed = false;
				if(mode == MODE_LEVEL && level_passed)
				{
					main.nextLevel();
				}
				else if(mode == MODE_LEVEL)
				{
					
					// Spending a continue: save the reduced count, reset the round data, mark the
					// round running, restore the screen with start, and advance the table once.
					// The data and cue count are then reset again after that tick.
					if(main.free_count> 0)
					{
						main.free_count--;	
						main.saveCount(main.free_count);
						PoolRule.RoundState state = table.roundstate;
						// Round data is reset both before and after table.tick(0). The second
						// reset clears anything that tick changed.
						rule.resetRoundStateData(state);
						state.state = PoolRule.STATE_RUNNING;
						start();
						table.tick(0);
	
						rule.resetRoundStateData(state);
						level_cue_count.setValue(LevelRule.INIT_CUE_COUNT);
					}
					else
					{
						// The shop panel is offered only at API level 8 or higher. Older systems
						// get a toast posted to the UI thread.
						if(Main.API_LEVEL>= 8)
						{
							gameEndMenu.setVisible(false);
							panel_shop.setVisible(true);
						}
						else
						{
							main.runOnUiThread(new Runnable()
							{
								public void run()
								{
									
									try
									{
										Toast.makeText(main, "purchase is not supported.",Toast.LENGTH_LONG).show();
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
								}
							});
						}
					}
				}
			}
			break;
			case BUTTON_ID_YES:
				if(rule instanceof LevelRule)
				{
					main.backToLevelLayer();
				}
				else
				{
					if(!TimeRuleBase.isPractice)
					{
						main.menu_scene.saveScore(table.roundstate.playerScore[0]);
					}
					main.backToMenu();
				}
				break;
			case BUTTON_SALE_0:
			case BUTTON_SALE_1:
			case BUTTON_SALE_2:
			case BUTTON_SALE_3:
			case BUTTON_SALE_4:
			case BUTTON_SALE_5:
				// The offset of the button id from BUTTON_SALE_0 selects one of six consecutive
				// product codes.
				main.shopping(100001 + (id-BUTTON_SALE_0));
				break;
		}
	}

	/**
	 * Restores the play screen for a new or continued game: resumes, hides all menus and the
	 * new-best badge, clears sparks and any shake offset, and empties the potted-ball rows.
	 */
	public void start()
	{
		resume();
		free_count.setVisible(false);
		gameEndMenu.setVisible(false);
		panel_shop.setVisible(false);
		newbest.setVisible(false);
		gameAll.setVisible(true);
		aimBall.setVisible(false);
		particle.clearAll();

		// Undoes the new-best shake, which moves this layer's center and sets forceNeedRecommit.
		centerx = centery = 0;
		SpriteBase.forceNeedRecommit = false;
		potballleft.clear();
		potballright.clear();
	}
	public float dAngle = 0;
	/**
	 * Spin drag on the enlarged cue ball. 100 screen units of finger movement change the spin by
	 * 1. isInside always returns false, so it only receives motions that onTouchDown starts with
	 * it.
	 */
	public Motionable pBallHandler = new Motionable() {
		float baseX,baseY;
		
		public void onMotionBegin(int motionid, float x, float y) {
			currentBallMotionId = motionid;
			
			// Stores the offset between current spin and finger, so the drag moves the dot
			// relative to where it was instead of jumping to the finger.
			baseX = aimPx - x * 1/100f;
			baseY = aimPy - y * 1/100f;
		}
		
		public void onMotionMove(int motionid, float x, float y) {
			aimPx = baseX + x* 1/100f;
			aimPy = baseY + y*1/100f;
			// keep the contact point inside the unit circle
			if(aimPy > 1) aimPy = 1;
			if(aimPy < -1) aimPy = -1;
			// Clamps to the unit disc: aimPy first to [-1, 1], then aimPx to ±sqrt(1 - aimPy²).
			// For example, aimPy 0.6 allows |aimPx| up to 0.8.
			float maxPx = MathUtil.sqrt(1 - aimPy*aimPy);
			if(aimPx > maxPx) aimPx = maxPx;
			if(aimPx < -maxPx) aimPx = -maxPx;
			bigPPosition.setPosition(aimPx*100,aimPy*100);

		}
		
		public void onMotionOver(int motionid, float x, float y) {
			currentBallMotionId  = -1;
			bigPBall.setVisible(false);
			bigPPosition.setVisible(false);
		}
		
		public void onMotionCancel(int motionid) {
			onMotionOver(motionid, 0, 0);
		}
		
		public boolean isInside(float x, float y) {
			return false;
		}
	};
	
	/**
	 * Fine aim buttons. Each move event turns the aim by dAngle, which isInAdjust set to ±0.01.
	 */
	public Motionable adjustHandler = new Motionable() {
		
		public void onMotionBegin(int motionid, float x, float y) {
		}
		
		public void onMotionMove(int motionid, float x, float y) {
			aimAngle += dAngle;
			calcAimTarget();
			// dAngle grows 10 percent per move event until its size reaches 0.1. From 0.01 that
			// takes about 25 events. It stays fast until the next touch resets it.
			if(dAngle > -0.1 && dAngle < 0.1)
			{
				dAngle *= 1.1;
			}
		}
		
		public void onMotionOver(int motionid, float x, float y) {
		}
		
		public void onMotionCancel(int motionid) {
			onMotionOver(motionid, 0, 0);
		}
		
		public boolean isInside(float x, float y) {
			return false;
		}
	};
	
	
	public boolean freeballconfirming = false;
    /**
     * Drags the ball in hand. A finger within 2.5 ball radii of the ball only resets the speed.
     * Outside that circle, the ball steps toward the finger in table units and the touch no longer
     * counts as a tap to confirm.
     */
    Motionable freeBallMotionHandler = new Motionable() {
		
		public void onMotionBegin(int motionid, float x, float y) {
		}
		
		public void onMotionMove(int motionid, float x, float y) {
			PoolBall ball0 = freeballtarget;

			float ballx = table.centerx + ball0.x * table.scalex;
			float bally = table.centery + ball0.y * table.scaley;
			float ballr = ball0.scale * table.scalex;

			float dx = x - ballx, dy = y - bally;
			// Inside the circle the finger is close to the ball, so the step speed restarts at 5
			// for the next move.
			if (dx * dx + dy * dy < ballr * ballr * 2.5f * 2.5f) {
				dv = 5;
			} else {
				freeballconfirming = false;
				// Converts the finger to table units. l is not zero here, since the finger lies
				// outside the 2.5-radius circle around the ball.
				float px = (x - table.centerx) / table.scalex, py = (y - table.centery) / table.scaley;
				dx = px - ball0.x;
				dy = py - ball0.y;

				float l = MathUtil.sqrt(dx * dx + dy * dy);
				dx /= l;
				dy /= l;
				ball0.x += dv * dx;
				ball0.y += dv * dy;
				rule.checkFreeballArea(table.roundstate, ball0);

				// The step speed grows 10 percent per event while it is below 20. From 5 that caps
				// at about 20.9 after 15 events.
				if (dv < 20) {
					dv *= 1.1;
				}
				// A ball placed back in hand may have no shadow or highlight yet. They are
				// allocated from the table's pools on first move and then follow the ball.
				if (ball0.shadow == null) {
					ball0.shadow = table.shadows.alloc();
					ball0.shadow.radiusx = ball0.shadow.radiusy = ball0.scale * 1.25f;
				}
				if (ball0.highlight == null) {
					ball0.highlight = table.highlights.alloc();
					ball0.highlight.radiusx = ball0.highlight.radiusy = ball0.scale;
					ball0.highlight.alpha = 0.8f;
				}
				ball0.shadow.x = ball0.x + ball0.scale * 0.2f;
				ball0.shadow.y = ball0.y + ball0.scale * 0.25f;
				ball0.highlight.x = ball0.x;
				ball0.highlight.y = ball0.y;
			}
		}
		
		// The ball is placed only if the touch began on it and never left the 2.5-radius circle,
		// and the rule accepts the spot.
		public void onMotionOver(int motionid, float x, float y) {
			if(freeballconfirming)
			{
				if(rule.canPut(table.balls,freeballtarget.id, freeballtarget.x, freeballtarget.y))
				{
					table.putFreeball();
				}
			}
			freeballconfirming = false;
		}
		
		public void onMotionCancel(int motionid) {
		}
		
		public boolean isInside(float x, float y) {
			return false;
		}
	};
	
	
	/**
	 * Fires using the current aim, then clears strength and spin. aimAngle is kept for the next
	 * shot. Nothing happens while paused.
	 */
	public void shoot() {
		if (!paused) {
			table.click(aimStrength, aimPx, aimPy, aimAngle);
			aimStrength = 0;
			aimPx = 0;
			aimPy = 0;
		}
	}
	
	/**
	 * Coordinates are centered on the screen. Adding 28 centers them on the button strip. Touches
	 * below y = 190 with |x| from 64 to 204 count, with the right side turning +0.01 and the left
	 * -0.01.
	 */
	private boolean isInAdjust(float x,float y)
	{
		x+=28;
		float px = Math.abs(x);
		if(y > 190 && px > 64 && px < 204)
		{
			if(x > 0 ) dAngle = 0.01f;
			else dAngle = -0.01f;
			return true;
		}
		return false;
	}
	
	/**
	 * A 64 by 64 box around (-28, 214), matching the small spin indicator below the table.
	 */
	public boolean isInPBall(float x,float y)
	{
		return Math.abs(x+28)<32 && Math.abs(y-214) < 32 ;
	}
	/**
	 * The ball that freeBallMotionHandler moves. onTouchDown sets it before starting that handler.
	 */
	public PoolBall freeballtarget;
	/**
	 * honortype is shared: the medal index (-1 once awarded), or the index of the next star in
	 * level mode. honortime times the medal, each star and the tutorial sweep hold.
	 */
	int honortype;
	long honortime;

	/**
	 * Routes a new touch. A medal blocks all input, and open overlays take touches first: guide
	 * image, then shop, end menu and pause menu. After those come the pause button, ball placement
	 * and, on a human's aiming turn, the spin, guide, fine-aim, strength and cue controls.
	 */
	public void onTouchDown(int index) {
		MotionService.MotionPoint point = MotionService.getPoint(index);
		// Converts to coordinates centered on the screen, which every isInside test below and the
		// sprite positions use.
		float x = point.x - width / 2, y = point.y - height / 2;

		// Touches are ignored while the medal animation plays, since tick is not processing the
		// game then.
		if (honor.isVisible())
			return;

		if(guideback.isVisible())
		{
			guideback.setVisible(false);
			gameAll.setVisible(true);
			return ;
		}
		// Only the six sale buttons respond while the shop is open. Other touches are swallowed.
		if(panel_shop.isVisible())
		{
			for(int i=0;i<6;i++)
			{
				if(button_sale[i].isInside(x, y))
				{
					MotionService.startMotion(index, button_sale[i], width / 2, height / 2);
				}
			}
			return ;
		}
		else if(gameEndMenu.isVisible())
		{
			for(int i=0;i<gameEndMenuButtons.length;i++)
			{
				if(gameEndMenuButtons[i].isVisible() && gameEndMenuButtons[i].isInside(x, y))
				{
					MotionService.startMotion(index, gameEndMenuButtons[i], width / 2, height / 2);
				}
			}
			return ;
		}
		else if(paused)
		{
			int n = pauseMenuButtons.length;
			for(int i = 0;i<n;i++)
			{
				if(pauseMenuButtons[i].isInside(x, y))
				{
					MotionService.startMotion(index, pauseMenuButtons[i], width / 2, height / 2);
				}
			}
			return ;
		}

		if(pauseButton.isInside(x, y))
		{
			MotionService.startMotion(index, pauseButton, width / 2, height / 2);
		}
		else
		{
		
			// On a human's ball-in-hand turn, any touch starts the placement drag. Only a touch
			// within 2.5 ball radii counts as a possible confirm tap.
			if (table.roundstate.state == PoolRule.STATE_FREEBALL
					&& rule.getPlayerType(table.roundstate.currentPlayer) == PoolRule.PLAYER_TYPE_PLAYER) {
	
				PoolBall ball0 = table.balls[rule.getClickTarget(table.roundstate)];
				freeballtarget = ball0;
	
				float ballx = table.centerx + ball0.x * table.scalex;
				float bally = table.centery + ball0.y * table.scaley;
				float ballr = ball0.scale * table.scalex;
	
				float dx = x - ballx, dy = y - bally;
				if (dx * dx + dy * dy < ballr * ballr * 2.5f * 2.5f) {
					this.freeballconfirming = true;
				} else {
					this.freeballconfirming = false;
				}
				// Every placement drag starts slowly, at 5 table units per move.
				dv = 5;
				MotionService.startMotion(index, freeBallMotionHandler, width / 2, height / 2);
			}
	
			// Control order matters: with the spin overlay open, touches only drag the spin.
			// Otherwise the guide button, spin button, fine-aim strip, strength bar and table are
			// tested in turn.
			if (table.roundstate.state == PoolRule.STATE_WAITING
					&& rule.getPlayerType(table.roundstate.currentPlayer) == PoolRule.PLAYER_TYPE_PLAYER) {
				// The overlay stays open after the drag ends, and a second finger cannot start
				// another spin drag while one is active.
				if(bigPBall.isVisible())
				{
					if(currentBallMotionId == -1)
					{
						MotionService.startMotion(index, pBallHandler);
					}
				}
				else if(guide.isInside(x, y))
				{
					MotionService.startMotion(index, guide, width*0.5f, height*0.5f);
				}
				else if (isInPBall(x, y)) {
					bigPBall.setVisible(true);
					bigPPosition.setVisible(true);
					bigPPosition.setPosition(aimPx*100, aimPy * 100);
				} 
				else if (isInAdjust(x, y)) {	
					MotionService.startMotion(index, adjustHandler);
				} else if (strengthbar.isInside(x, y)) {
					MotionService.startMotion(index, strengthbar, strengthbar.getLeft() + width / 2,
							strengthbar.getTop() + height / 2);
					aim_stable_for_time = true;
					touch_screened = true;
				} else if (x < table.windoww + table.windowx && !(stick.isMotioning())) {
					aim_stable_for_time = false;
					touch_screened = true;
					PoolBall ball = table.balls[rule.getClickTarget(table.roundstate)];
					// The last two arguments turn the cue ball position into raw touch
					// coordinates, undoing the centering done at the top.
					MotionService.startMotion(index, stick, ball.x * table.scalex + table.centerx + width / 2,
							ball.y * table.scaley + table.centery + height / 2);
				}
			}
		}

	}
	
	/**
	 * Adds an icon for a potted ball to the potter's row. Icons sit 100 scaled units apart, with
	 * the left row growing right and the right row growing left.
	 */
	public void onPotBall(int currentPlayer, PoolBall ball)
	{
		float dx = 100 * table.scalex;
		SimpleContainer cont;
		if(currentPlayer == 0)
		{
			cont = potballleft;
		}
		else
		{
			cont = potballright;
			dx = -dx;
		}
		// The nth icon goes at n × dx. For example, the third ball potted by player 1 with scalex
		// 0.5 sits at x = -100.
		float x = dx * cont.getCount();
		BallSprite b = new BallSprite(ball.getTexture());
		b.scale = ball.scale * table.scalex;
		b.x = x;
		cont.addChild(b);
	}
	
	/**
	 * x and y are table coordinates and are converted to screen coordinates for the effects.
	 */
	public void onBallIntoHole(int combo, float x, float y)
	{
		float screenX = table.scalex * x + table.centerx;
		float screenY = table.scaley * y + table.centery;
		// Sparks are drawn only when the aim out-line option is on. At most 16 sparks are drawn,
		// fewer if the particle pool runs out.
		if(show_aim_out_line)
		{
			for(int i=0;i<16;i++)
			{
				StaticImageParticle.ParticleSprite p = particle.alloc();
				if(p == null) break;
				p.x = screenX;
				p.y = screenY;
				p.vx = (random.nextFloat()-0.5f)*6;
				p.vy = (random.nextFloat()-0.5f)*6;
				p.angle = 360*random.nextFloat();
				p.radiusy = p.radiusx = 5*random.nextFloat()+10;
				p.dismiss = random.nextFloat()*1+0.2f;
				p.alpha = 1;
				p.red = 0.4f+0.8f*random.nextFloat();
				p.blue = 0.4f+0.8f*random.nextFloat();
				p.green = 0.4f+0.8f*random.nextFloat();
			}
		}
		// Level mode shows "+" followed by combo × 1000 at the pocket, and for combos above 1 a
		// combo badge as well. For example, combo 3 shows "+3000" and a badge reading 3. Both are
		// skipped once the container holds 30 popups.
		if(mode == MODE_LEVEL && reward_container.getCount() < MAX_REWARD_CONTAINER_CAPACITY)
		{
			int value = combo * 1000;
			TextSprite count = new TextSprite(reward_font);
			count.anchor = TextSprite.TEXT_ANCHOR_CENTER;
			count.scalex = count.scaley = 0.6f;
			count.setText("+"+value);
			RewardSprite reward = new RewardSprite(null,count,0,0,null,0,0);
			reward.setPosition(screenX, screenY);
			reward.setType(REWARD_FAST);
			reward_container.addChild(reward);
			if(combo > 1)
			{
				TextSprite combo_count = new TextSprite(reward_font);
				combo_count.anchor = TextSprite.TEXT_ANCHOR_CENTER;
				combo_count.scalex = combo_count.scaley = 0.6f;
				combo_count.setText(""+combo);
				RewardSprite combo_reward = new RewardSprite(reward_texture[TEXTURE_COMBO],combo_count,-45,0,null,0,0);
				combo_reward.setPosition(15+screenX, 25+screenY);
				combo_reward.setType(REWARD_FAST);
				reward_container.addChild(combo_reward);
			}
		}
	}
	
	/**
	 * Both choices are read from the "Highscore" preferences and default to 0 when nothing is
	 * stored.
	 */
	private int _getTableChoosed()
	{
		return main.getSharedPreferences("Highscore", Main.MODE_PRIVATE).getInt("TABLE", 0);
	}
	
	private int _getStickChoosed()
	{
		return main.getSharedPreferences("Highscore", Main.MODE_PRIVATE).getInt("STICK", 0);
	}
	
	/**
	 * Queues a reward popup of the given type (dropped in the tutorial or when 10 are already
	 * waiting) and updates the cue counter.
	 */
	public void onRoundOver(int stick_count, int type)
	{
		if(mode == MODE_TUTORIAL) return;
		if(pending_reward_count < 10)
			pending_reward_array[pending_reward_count++] = type;
		// A negative count leaves the counter alone. The value is set only when it changes, so the
		// pulse does not restart every round.
		if(stick_count >= 0 && stick_count != level_cue_count.getValue())
		{
			level_cue_count.setValue(stick_count);
		}
	}
	
	/**
	 * Six pockets are expected. Effect types 1, 4 and 5 show textures 0, 1 and 2. Any other type
	 * dismisses the pocket's effect.
	 */
	public void resetHoles(PoolHole[] holes)
	{
		// Positions are computed from the table's scale at the first call and kept after that.
		if(!hole_effect_pos_setted)
		{
			for(int i=0;i<6;i++)
			{
				hole_effect[i].setPosition(table.centerx + holes[i].getX()*table.scalex + effect_x_offset[i],
						table.centery + holes[i].getY()*table.scalex + effect_y_offset[i]);
			}
			hole_effect_pos_setted = true;
		}
		// Runs on every call, so effects follow each change in the pockets' effect types.
		for(int i=0;i<6;i++)
		{
			PoolHole hole = holes[i];
			if(hole.effect_type == 1)
			{
				hole_effect[i].setEffect(1, hole_effect_texture[0]);
				hole_effect[i].show();
			}
			else if(hole.effect_type == 4)
			{
				hole_effect[i].setEffect(4, hole_effect_texture[1]);
				hole_effect[i].show();
			}
			else if(hole.effect_type == 5)
			{
				hole_effect[i].setEffect(5, hole_effect_texture[2]);
				hole_effect[i].show();
			}
			else
			{
				hole_effect[i].dismiss();
			}
		}
	}
	
	// floating reward label that rises and fades out, then removes itself
	private final class RewardSprite extends StaticImageSprite
	{
		/**
		 * Remaining life in ms. The sprite rises once this drops below 500 and fades 0.02 alpha
		 * per tick once below 100, removing itself after alpha goes negative.
		 */
		private long dur_time = 800;
		private int type = REWARD_SLOW;
		private TextSprite count;
		private StaticImageSprite pre_count;
		private float x_offset,y_offset;
		private float xx,yy;
		
		public RewardSprite(Texture texture,TextSprite count,float x_offset,float y_offset,StaticImageSprite pre_count,float xx,float yy)
		{
			super(texture);
			this.count = count;
			this.pre_count = pre_count;
			this.x_offset = x_offset;
			this.y_offset = y_offset;
			this.xx = xx;
			this.yy = yy;
		}
		
		/**
		 * Any type other than REWARD_SLOW gets the shorter 600 ms life and the faster rise.
		 */
		public void setType(int type)
		{
			this.type = type;
			if(type == REWARD_SLOW) dur_time = 800;
			else dur_time = 600;
		}
		
		/**
		 * The fade is per tick, not per millisecond. From alpha 1 it takes about 50 ticks after
		 * dur_time drops under 100.
		 */
		public void tick(long timeSpan)
		{
			dur_time -= timeSpan;
			if(dur_time < 100)
			{
				alpha -= 0.02f;
				if(alpha < 0)
				{
					reward_container.removeChild(this);
					return;
				}
			}
			if(dur_time < 500)
			{
				if(type == REWARD_SLOW) setY(y-1);
				else setY(y-1.5f);
			}
		}
		
		/**
		 * The optional number and icon are committed right after the main image, at fixed offsets
		 * from it and with its alpha, so they move and fade as one.
		 */
		public void commit(Engine engine, RenderQueueManager rqm)
		{
			super.commit(engine, rqm);
			if(count != null)
			{
				count.x = x + x_offset;
				count.y = y + y_offset;
				count.alpha = alpha;
				count.commit(engine, rqm);
			}
			if(pre_count != null)
			{
				pre_count.setPosition(x + xx, y + yy);
				pre_count.setAlpha(alpha);
				pre_count.commit(engine, rqm);
			}
		}
	}

}
