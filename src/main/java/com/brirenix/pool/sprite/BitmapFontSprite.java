/*
 * Draws text from separate glyph regions. setRegion records which region belongs to each character
 * of the mapping string and precomputes its texture coordinates. setText then places the matching
 * glyphs left to right. setRegion must run before setText, and the region array must have at least
 * as many entries as the mapping has characters.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class BitmapFontSprite extends TextSprite {
	protected TextureRegion[] font;
	protected String font_mapping;
	private ByteBuffer[] buffers;

	public BitmapFontSprite(TileTextureFont normalTileFontTexture) {
		super(normalTileFontTexture);
	}
	
	public void setRegion(TextureRegion[] region, String mapping) {
		font = region;
		font_mapping = mapping;
		if (font != null) {
			if (font != null && font[0] != null) {
				this.texture = font[0].getTexture();
			}
			
			int len = mapping.length();
			buffers = new ByteBuffer[len];
			for (int i = 0; i < len; i++) {
				float u = font[i].getU();
				float v = font[i].getV();
				float u2 = font[i].getU2();
				float v2 = font[i].getV2();
				// Corner order (u,v), (u,v2), (u2,v), (u2,v2) matches the 8 floats each character
				// takes in the texture buffer.
				buffers[i] = Util.createFloatBuffer(new float[]{u, v, u, v2, u2, v, u2, v2});
			}
		}
	}
	
	public void setText(String text) {
		// Buffers are reallocated only when the text is longer than the current count. Each
		// character uses 4 corners of 2 floats.
		if (vertexBuffer == null || this.count < text.length()) {
			vertexBuffer = Util.createFloatBuffer(text.length() * 4 * 2);
			texcoordBuffer = Util.createFloatBuffer(text.length() * 4 * 2);
		}
		
		this.count = text.length();
		this.height = 0;
		float px = 0;
		for (int i = 0; i < this.count; i++) {
			// The spacing is added before every character except the first, including characters
			// with no glyph.
			if (i > 0)
				px += this.distance;
			int pos = font_mapping.indexOf(text.charAt(i));
			// A character not in the mapping gets a zero-size quad, so it draws nothing and adds
			// only the spacing.
			if (pos < 0) {
				Util.writeRect2D(texcoordBuffer, i * 8, 0, 0, 0, 0);
				Util.writeRect2D(vertexBuffer, i * 8, 0, 0, 0, 0);
			} else {
				float width = font[pos].getRegionSrcWidth();
				float height = font[pos].getRegionSrcHeight();
				Util.copyFloatBuffer(texcoordBuffer, i * 8, buffers[pos], 0, 8);
				Util.writeRect2D(vertexBuffer, i * 8, px, 0, width, height);
				px = px + width;
				if (this.height < height) {
					this.height = height;
				}
			}
		}		
		// Total width is the sum of glyph widths plus the spacing. For example, "ab" with widths
		// 10 and 12 and distance 2 places a at 0 and b at 12, giving a width of 24.
		this.width = px;
	}
}
