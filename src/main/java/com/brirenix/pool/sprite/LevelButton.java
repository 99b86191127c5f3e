/*
 * Builds a level-select button from a two-digit level number, a lock icon and three stars, all
 * placed relative to the button. Offset index 0 positions the number and indices 1 to 3 position
 * the stars, so both offset arrays need at least four entries.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.StaticImageSprite;

public class LevelButton extends StaticImageButton {
	private StaticImageSprite lock;
	private IntegerSprite level_text;
	private TextureRegion star_a_region;
	private TextureRegion star_b_region;
	private StaticImageSprite[] star_array;
	final float[] offset_x;
	final float[] offset_y;
	
	public LevelButton(TextureRegion normalTex, TextureRegion star_a_region, TextureRegion star_b_region, TextureRegion lock_region, 
			float[] offset_x, float[] offset_y, TileTextureFont font) {
		super(normalTex);
		this.star_a_region = star_a_region;
		this.star_b_region = star_b_region;
		this.star_array = new StaticImageSprite[3];
		for (int i = 0; i < 3; i++) {
			this.star_array[i] = new StaticImageSprite(star_a_region);
		}
		lock = new StaticImageSprite(lock_region);
		// The text is built with a width of 2 to match the two-character level strings that
		// setLevel writes.
		level_text = new IntegerSprite("", font, 2);
		
		this.offset_x = offset_x;
		this.offset_y = offset_y;
	}
	
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		level_text.x = offset_x[0] + x;
		level_text.y = offset_y[0] + y;
		
		// The lock icon sits 12 units above the button's position, without using the offset
		// arrays.
		lock.setPosition(x, y - 12);
		for (int i = 0; i < 3; i++) {
			star_array[i].setPosition(offset_x[i+1] + x, offset_y[i+1] + y);
		}
	}
	
	public void setLevel(int level) {
		// Writes the string directly through setText, so levels below 10 get a leading zero. For
		// example, 7 becomes "07".
		if (level < 10) {
			level_text.setText("0" + level);
		} else {
			level_text.setText("" + level);
		}
		level_text.alpha = 1.3f;
	}
	
	public void setUnlock(boolean unlock) {
		// touchable also acts as the unlocked flag that commit checks to choose between drawing
		// the number and drawing the lock.
		this.touchable = unlock;
		lock.setVisible(!unlock);
	}
	
	public void setStarCount(int count) {
		int i;
		// The first count stars use star_b_region and the rest use star_a_region, so count is
		// expected to be between 0 and 3.
		for (i = 0; i < count; i++) {
			star_array[i].setTextureRegion(this.star_b_region);
		}
		for (i = count; i < 3; i++) {
			star_array[i].setTextureRegion(this.star_a_region);
		}
	}
	
	@Override
	public void commit(Engine e, RenderQueueManager rqm) {
		super.commit(e, rqm);
		// An unlocked button shows its level number, and a locked one shows the lock instead.
		if (touchable) {
			level_text.commit(e, rqm);
		} else {
			lock.setNeedRecommit();
			lock.commit(e, rqm);
		}
		// Every star is forced to recommit on each commit so it follows the button's current
		// position.
		star_array[0].setNeedRecommit();
		star_array[0].commit(e, rqm);
		star_array[1].setNeedRecommit();
		star_array[1].commit(e, rqm);
		star_array[2].setNeedRecommit();
		star_array[2].commit(e, rqm);
	}
}
