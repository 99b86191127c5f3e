/*
 * Shows a pop-up effect over a hole. It zooms in while showing and zooms out after dismiss, its
 * alpha slowly pulses, and type 5 also spins.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.resources.Texture;
import com.privalor.basket.sprites.StaticImageSprite;

public class HoleEffectSprite extends StaticImageSprite {
	private int effect_type;
	private float scale = 1.0f;
	private boolean showing = false;
	private float scale_width;
	private float alpha_accel = 0.01f;
	
	public HoleEffectSprite(Texture texture) {
		super(texture);
	}
	
	public void setEffect(int effect_type, Texture eff) {
		this.setTexture(eff);
		this.effect_type = effect_type;
		// Each effect starts at a random rotation.
		this.angle = (float)Math.random() * 360;
		if (eff != null) {
			// The effect's displayed size comes from the image width. If the texture is null, the
			// previous width is kept.
			this.scale_width = eff.getImageWidth();
		}
		
		// show() restarts the zoom from 0 only if the effect is not already showing on screen.
		show();
	}
	
	public int getEffectType() {
		return effect_type;
	}
	
	public void dismiss() {
		showing = false;
	}
	
	public void show() {
		// The zoom restarts from 0 if the effect was dismissed or has been hidden.
		if (!showing || !isVisible()) {
			scale = 0;
			showing = true;
			this.setVisible(true);
		}
	}

	@Override
	public void tick(long timespan) {
		super.tick(timespan);
		if (showing) {
			// Scale moves 0.1 per tick, so a full zoom in or out takes 10 ticks. The sprite hides
			// itself once it has zoomed all the way out after dismiss.
			scale += 0.1f;
			if (scale > 1.0f) {
				scale = 1.0f;
			}
		} else {
			scale -= 0.1f;
			if (scale < 0.0f) {
				scale = 0.0f;
				this.setVisible(false);
			}
		}
		
		this.setSize(scale_width * scale, scale_width * scale);
		// Alpha moves in 0.01 steps and turns back above 1.3 and below 0.8, so it keeps bouncing
		// between about 0.8 and 1.3.
		this.alpha += alpha_accel;
		if (alpha_accel > 0 && alpha > 1.3f) {
			this.alpha_accel = -0.01f;
		} else if (alpha_accel < 0 && alpha < 0.8f) {
			this.alpha_accel = 0.01f;
		}
		if (effect_type == 5) {
			this.angle += 0.5f;
		}
		setNeedRecommit();
	}
}
