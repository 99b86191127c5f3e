/*
 * Builds the arcade level-selection screen: a paged panel of table buttons, a second two-page
 * panel of 30 level buttons for one table, shared previous/next arrows and a back button. Only one
 * panel is visible at a time. Tapping a table button hides the table panel and fills the level
 * panel from saved scores, and back reverses that. Scores persist in SharedPreferences as one
 * packed int per level; initTable loads them on first use and saveScore keeps the higher value.
 * The scene listens to both panels' page changes and hides whichever arrow would lead past the
 * first or last page.
 */
package com.brirenix.pool.ui;

import android.content.SharedPreferences;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.ResourceFileManager;
import com.brirenix.pool.sprite.LevelButton;
import com.brirenix.pool.sprite.StaticImageButton;
import com.brirenix.pool.sprite.TableSelectButton;
import com.brirenix.pool.sprite.TileTextureFont;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.StaticImageSprite;

public class LevelScene extends Layer implements StaticImageButton.Handler, ScrollContainer.PageIndexChangeListener{
	private Main main;
	private StaticImageButton button_back,button_page_pre,button_page_next;
	private ScrollContainer table_selector,level_selector;
	public static final int BUTTON_BACK=2;
	private static final int BUTTON_PAGE_NEXT=1;
	private static final int BUTTON_PAGE_PRE=0;
	/**
	 * Best packed result per [table][level]; after loading, -1 means no result is recorded, while
	 * before loadPreference runs every entry is 0.
	 */
	private int [][]score=new int [MAX_TABLE][30];
	private boolean score_loaded=false; //指示分数是否已经从文件中提取到内存里面
	private static final String FILE_NAME="LEVEL_DATA";
	public static final int MAX_TABLE=7;
	public LevelScene(Main main){
		super(30);
		this.main=main;
		StaticImageSprite background=new StaticImageSprite(PoolHelper.loadTexture(R.drawable.bg_carpet));
		background.setAlpha(1);
		addChild(background);
		
		TextureAtlas atlas=PoolHelper.loadTextureAtlas("menu_button.pack");
		
		button_page_pre= new StaticImageButton(atlas.findRegion("button_page_pre"));
		button_page_pre.setPosition(-271.5f, 24);
		button_page_pre.captureScale=3.0f;
		button_page_pre.insideScale=1.3f;
		button_page_pre.insideAlpha=1.2f;
		button_page_pre.handler=this;
		button_page_pre.id=BUTTON_PAGE_PRE;
		
		button_page_next=new StaticImageButton(atlas.findRegion("button_page_next"));
		button_page_next.setPosition(271.5f, 24);
		button_page_next.captureScale=3.0f;
		button_page_next.insideScale=1.3f;
		button_page_next.insideAlpha=1.2f;
		button_page_next.handler=this;
		button_page_next.id=BUTTON_PAGE_NEXT;
		
		
		
		// One page per table plus one extra page at index MAX_TABLE; page i sits at x = i*800, so
		// the panel shows page i when its offset is -i*800.
		table_selector=new ScrollContainer(MAX_TABLE+1);
		table_selector.setBound(-400, -240, 6000, 240);
		float []pos=new float[MAX_TABLE+1];
		for (int i=0;i<MAX_TABLE+1;i++){
			pos[i]=i*800;
		}
		table_selector.setIdealPos(pos);
		table_selector.setPageIndexChangeListener(this);
		addChild(table_selector);
		
		TileTextureFont rope_font=new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_small_letter),15,22,1,12,"0123456789-/");
		float rope_offset_x[]={-25.3f,125,-113f,66,-70,90};
		float rope_offset_y[]={-9.5f,-9.5f,67.5f,67.5f,56.5f,56.5f};
		
		
		TextureRegion level_pre=atlas.findRegion("stage_title_level");
		TextureRegion table_name_pre=PoolHelper.loadTextureAtlas("title.pack").findRegion("stage_title_stage");
		
		
		for (int i=0;i<MAX_TABLE+1;i++) {
			int bg_id=0;
			if (i<MAX_TABLE){
				// The seven playable tables cycle through four backgrounds (table_0 to table_3),
				// and the extra last page uses table_x.
				bg_id=ResourceFileManager.getResourceId(null,"drawable","table_"+(i%4));
			}else {
				bg_id=ResourceFileManager.getResourceId(null,"drawable","table_x");
			}
			TableSelectButton table_button = new TableSelectButton(
					PoolHelper.loadTexture(bg_id), table_name_pre,
					atlas.findRegion("stagetitle"+i),
					level_pre,atlas.findRegion("star_b"), i,rope_offset_x,rope_offset_y,rope_font);
			
			table_button.setPosition(3+i * 800, 23);
			table_button.insideAlpha = 1.4f;
			// Ids 10 to 17 mark table buttons; id 10+i maps back to table i, and since these are
			// the panel's only children, getChild(i) in initTable returns table i's button.
			table_button.id = 10 + i; 
			table_button.handler = this;
			table_selector.addChild(table_button);
		}
		
		// Level panel: 30 buttons over two pages at x 0 and 800, 15 per page.
		level_selector=new ScrollContainer(30);
		level_selector.setBound(-400, -240,1200, 240);
		level_selector.setIdealPos(new float[]{0,800});
		level_selector.setVisible(false);
		level_selector.setPageIndexChangeListener(this);
		addChild(level_selector);
		
		//关卡滑动面板上的项设置
		TextureRegion button_lock = atlas.findRegion("select_lock");
		TextureRegion button_level = atlas.findRegion("select_bg");
		TextureRegion button_star_a = atlas.findRegion("star_a");
		TextureRegion button_star_b = atlas.findRegion("star_b");
		TileTextureFont bigfont = new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_big_letter),
				16, 34, 34, 18, 1, 11, "0123456789-");
		float offset_x[] = { -17, -22, 0, 22 };
		float offset_y[] = { -18, 22, 22,22 };
		for (int i = 0; i < 15; i++) {
			LevelButton level = new LevelButton(button_level, button_star_a,
					button_star_b, button_lock, offset_x, offset_y, bigfont);
			// A 5-column by 3-row grid: for i = 7, x = 2*100-200 = 0 and y = 1*90-70 = 20.
			level.setPosition(i % 5 * 100 - 200, i / 5 * 90 -70);
			level.captureScale = 1.2f;
			level.insideAlpha = 1.2f;
			// Ids 100 to 114 carry levels 1 to 15 and the second loop adds 115 to 129 for levels
			// 16 to 30, so id-100 also equals the child index that initLevelPanel reads.
			level.id = i + 100;
			level.setLevel(i + 1);
			level.handler = this;
			level_selector.addChild(level);
		}
		for (int i = 0; i < 15; i++) {
			LevelButton level = new LevelButton(button_level, button_star_a,
					button_star_b, button_lock, offset_x, offset_y, bigfont);
			// Same grid shifted one page (800) to the right.
			level.setPosition(i % 5 * 100 - 200+800, i / 5 * 90 -70);
			level.captureScale = 1.2f;
			level.insideAlpha = 1.2f;
			level.id = i + 100+15;
			level.setLevel(i + 16);
			level.handler = this;
			level_selector.addChild(level);
		}
	
				
		StaticImageSprite selector_bg=new StaticImageSprite(PoolHelper.loadTexture(R.drawable.back_select));
		selector_bg.setPosition(0.5f, -10);
		addChild(selector_bg);
		
		
		addChild(button_page_pre);
		addChild(button_page_next);
		
		button_back = new StaticImageButton(atlas.findRegion("button_back"));
		button_back.id = BUTTON_BACK;
		button_back.handler = this;
		button_back.setPosition(-325, 206);
		button_back.captureScale = 2;
		addChild(button_back);
		
	}
	/**
	 * 将之前保存着的分数读取出来
	 */
	public void loadPreference(){
		SharedPreferences perference=main.getSharedPreferences(FILE_NAME, Main.MODE_PRIVATE);
		for (int i=0;i<MAX_TABLE;i++){
			for (int j=0;j<30;j++){
				// Key is table*100+level, e.g. table 2, level 5 gives SCORE_205; missing keys read
				// as -1, the no-result marker used by initTable and initLevelPanel.
				score[i][j]=perference.getInt("SCORE_"+(i*100+j),-1);
			}
		}
		score_loaded=true;
	}
	
	/**
	 * 保存新的分数，如果分数比原分数高，则更新到原分数上
	 * @param table_index 桌号
	 * @param level_index 关卡号
	 * @param score_f 实得分数
	 * @param star 实得星星数
	 */

	public void saveScore(int table_index,int level_index,int score_f,int star){
		// Example: 3 stars and 4500 points pack to 300004500, so more stars outrank fewer whenever
		// the point score stays below 100000000.
		int score_s=score_f+star*100000000;//为了把分数和星星数合并为一个整型值，所以要扩大100000000倍 
		try{
			// Compares against the in-memory array, so a stored best is only seen here after
			// loadPreference has filled it.
			if (score_s>score[table_index][level_index]){
				score[table_index][level_index]=score_s;
				SharedPreferences perference=main.getSharedPreferences(FILE_NAME, Main.MODE_PRIVATE);
				SharedPreferences.Editor editor=perference.edit();
				// The in-memory copy is updated before the write, and commit writes synchronously.
				editor.putInt("SCORE_"+(table_index*100+level_index),score_s).commit();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 为选桌号界面上的桌子按钮分配数据(通过查找分数数据，来确定某桌已经解锁，某关有几颗星) 
	 */
	public void initTable(){
		// Saved scores are read from storage only the first time this runs.
		if (!score_loaded) {
			loadPreference();
		}
		
		for (int table = 0; table < MAX_TABLE; table++) {
			int star_total = 0;
			int unlock_level = 0;
			for (int level = 0; level < 30; level++) {
				if (score[table][level] != -1) {
					// Integer division drops the point part and leaves the stars: 200005000 /
					// 100000000 = 2.
					star_total += score[table][level] / 100000000;
					// Counts every level with a recorded result, wherever it falls in the table.
					unlock_level++;
				}
			}
			TableSelectButton table_button = (TableSelectButton) table_selector.getChild(table);
			table_button.setLevelUnLocked(unlock_level, star_total);
		}
		
	}
	/**
	 * 为级别选择面板建立起初始状态，即设置好分数，星星数和锁的状态
	 * @param table 桌号
	 */
	public void initLevelPanel(int table){
		// Rejects the extra page (index MAX_TABLE) and any out-of-range index, leaving the panel
		// unchanged.
		if (table<0||table>=MAX_TABLE) return;
		int recorded_count=0;
		for (int level=0;level<30;level++){
			LevelButton level_button=(LevelButton)level_selector.getChild(level);
			if (score[table][level]!=-1){//已经解锁了
				level_button.setStarCount(score[table][level]/100000000);
				level_button.setUnlock(true);
				recorded_count++;
			}else{
				level_button.setStarCount(0);
				// An unrecorded level stays open while it is at most two past the count of
				// recorded levels: with none recorded, levels 0 to 2 open and 3 locks; with levels
				// 0 to 4 recorded, 5, 6 and 7 open and 8 locks (8-5=3).
				if ((level-recorded_count)>2){
					level_button.setUnlock(false);
				}else{
					level_button.setUnlock(true);
				}
			}
		}
		
	}
	@Override
	public void tick(long timeSpan) {
		super.tick(timeSpan);  
		// Beyond super.tick, only the visible panel gets an explicit tick.
		if (table_selector.isVisible()){
			table_selector.tick(timeSpan);
		}else if (level_selector.isVisible()){
			level_selector.tick(timeSpan);
		}
	}

	@Override
	public void pageIndexChange(ScrollContainer container, int index) {
		 // The table panel ends at page MAX_TABLE (the extra page); the level panel has only pages
		 // 0 and 1, so its two branches cover every index.
		 if (container==table_selector){//在桌号界面中
			if (index==0) {
				button_page_pre.setVisible(false);
				button_page_next.setVisible(true);
			} else if (index == MAX_TABLE) {
				button_page_next.setVisible(false);
				button_page_pre.setVisible(true);
			} else {
				button_page_next.setVisible(true);
				button_page_pre.setVisible(true);
			}
			
		} else {// 在该桌的关卡界面中
			if (index==0) {
				button_page_pre.setVisible(false);
				button_page_next.setVisible(true);
			} else if (index == 1) {
				button_page_next.setVisible(false);
				button_page_pre.setVisible(true);
			} 
		}
		
	}
	@Override
	public void onButtonClick(int id) {
		if (id==BUTTON_PAGE_NEXT){
			if (table_selector.isVisible()){//桌号面板在显示中
				table_selector.gotoNextPage();
			}else{//显示出来的是某桌的级别选择面板
				level_selector.gotoNextPage();
			}
		}else if (id==BUTTON_PAGE_PRE){
			if (table_selector.isVisible()){//桌号面板在显示中
				table_selector.gotoPrePage();
			}else{//显示出来的是某桌的级别选择面板
				level_selector.gotoPrePage();
			}
		}else if (id==BUTTON_BACK) {
			if (level_selector.isVisible()) {
				level_selector.setVisible(false);
				table_selector.setVisible(true);
				// Re-registering reports the table panel's kept page at once, restoring the arrow
				// visibility that the level panel had changed.
				table_selector.setPageIndexChangeListener(this);
			} else if (table_selector.isVisible()) {
				main.backToMenu();
			}
		}else if (id>9&&id<9+MAX_TABLE+1){
			table_selector.setVisible(false);
			initLevelPanel(id-10);
			level_selector.setVisible(true);
			// init jumps to page 0 without easing; setting the listener again repeats the page
			// report so the arrows match.
			level_selector.init();
			level_selector.setPageIndexChangeListener(this);
		}else if (id>=100){
			// The table is the table panel's page, which stays on the chosen table; id 115 starts
			// level 16 (115-100+1).
			main.startGameInArcadeMode(table_selector.getPageIndex(),id-100+1);
		}
	}
	public int getTableIndex(){
		// Can return MAX_TABLE when the panel rests on the extra page.
		return table_selector.getPageIndex();
	}
	public void onTouchDown(int motionid) {
		MotionService.MotionPoint point=MotionService.getPoint(motionid);
		// Shifts the touch into scene-centred coordinates, the space the buttons and panel bounds
		// use; width and height come from setSize.
		float x=point.x-width/2.0f;
		float y=point.y-height/2.0f;
		// Hit tests run in a fixed order (previous, next, back, table panel, level panel), and the
		// first match takes the whole motion, so the arrows win over the panel bounds they sit
		// inside.
		if (button_page_pre.isVisible()){
			if (button_page_pre.isInside(x, y)){
				MotionService.startMotion(motionid,button_page_pre,width/2.0f,height/2.0f);
				return;
			}
		}
		if (button_page_next.isVisible()){
			
			if (button_page_next.isInside(x, y)){
				MotionService.startMotion(motionid,button_page_next,width/2.0f,height/2.0f);
				return;
			}
		}

		if (button_back.isVisible()){
			if (button_back.isInside(x, y)){
				MotionService.startMotion(motionid,button_back,width/2.0f,height/2.0f);
				return;
			}
		}
		if (table_selector.isVisible()){
			if (table_selector.isInside(x, y)){
				MotionService.startMotion(motionid,table_selector,width/2.0f,height/2.0f);
				return;
			}
		}
		if (level_selector.isVisible()){
			if (level_selector.isInside(x, y)){
				MotionService.startMotion(motionid,level_selector,width/2.0f,height/2.0f);
				return;
			}
		}
		
	}
	@Override
	public void setSize(float width,float height){
		// Only stores the size that onTouchDown uses to recentre touches.
		this.width=width;
		this.height=height;
	}

}
