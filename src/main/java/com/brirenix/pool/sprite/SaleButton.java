/*
 * Builds a shop button from a count image and a price drawn in bitmap-font text, both placed at
 * fixed offsets from the button.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.StaticImageSprite;

public class SaleButton extends StaticImageButton {
	static float[] offset_x = {0};
	static float[] offset_y = {0};
	private StaticImageSprite buy_count;
	private BitmapFontSprite price;
	
	public SaleButton(TextureRegion normalTex, TextureRegion count_region, TextureRegion[] font, String font_mapping) {
		super(normalTex);
		buy_count = new StaticImageSprite(count_region);
		// The price has no tile font of its own; its glyphs and texture come only from setRegion.
		price = new BitmapFontSprite(null);
		price.setRegion(font, font_mapping);
	}
	
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// The count image sits at (-30, -17) from the button and the price at (-29, +13). Both
		// children are moved together with the button.
		if (buy_count != null) {
			buy_count.setPosition(x - 30, y - 17);
		}
		if (price != null) {
			price.x = x - 29;
			price.y = y + 13;
		}
	}

	public void setText(String string) {
		if (price != null) {
			price.setText(string);
		}
	}
	
	@Override
	public void commit(Engine e, RenderQueueManager rqm) {
		// Both children are forced to recommit each time so they follow the button's current
		// position and text.
		super.commit(e, rqm);
		if (buy_count != null) {
			buy_count.setNeedRecommit();
			buy_count.commit(e, rqm);
		}
		
		if (price != null) {
			price.setNeedRecommit();
			price.commit(e, rqm);
		}
	}
}
