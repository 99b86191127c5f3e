package com.privalor.basket.resources;

/** Represents a region of a {@link Texture}.
 * 
 */
public class TextureRegion {
	protected Texture 	_texture;
	
	/**
	 * u/v are fractions of the padded texture size, not the image size. For example, x 32 and
	 * width 64 in a 128-wide texture give u 0.25 and u2 0.75.
	 */
	protected float 	u, v, u2, v2;
	protected int 	src_x, src_y, src_width, src_height;

	public TextureRegion ( Texture texture ) {
		if ( texture == null ) throw new IllegalArgumentException();
		this._texture = texture;
		setRegion( 0, 0, texture.getImageWidth(), texture.getImageHeight() );
	}
	
	/** Constructs a region with the specified texture and region coordinates. */
	public TextureRegion (Texture texture, int src_x, int src_y, int src_width, int src_height) {
		// No null check here; setRegion dereferences the texture immediately.
		this._texture = texture;
		setRegion(src_x, src_y, src_width, src_height);
	}
	
	public float getU() {
	    return u;
	}

	public float getU2() {
	    return u2;
	}
	
	public float getV() {
	    return v;
	}
	
	public float getV2() {
	    return v2;
	}

	/** @return The texture for this region. */
	public Texture getTexture () {
		return _texture;
	}
	
	public int getRegionSrcX () {
		return src_x;
	}
	
	public int getRegionSrcY () {
		return src_y;
	}
	
	public int getRegionSrcWidth () {
		return src_width;
	}
	
	public int getRegionSrcHeight () {
		return src_height;
	}
	
	/**
	 * Takes the other region's texture and pixel rectangle, then recomputes u/v for that texture's
	 * size.
	 */
	public void setRegion ( TextureRegion region ) {
		_texture = region._texture;
		setRegion( region.src_x, region.src_y, region.src_width, region.src_height );
	}

	/** Sets the texture coordinates of this region based on the specified pixel region coordinates.
	 * 
	 * @param src_width The width of the region in pixels.
	 * @param src_height The height of the region in pixels. */
	public void setRegion ( int src_x, int src_y, int src_width, int src_height ) {
		this.src_x 			= src_x;
		this.src_y 			= src_y;
		this.src_width 		= src_width;
		this.src_height 	= src_height;

		this.u 				= src_x * 1.0f / _texture.getTextureWidth();
		this.u2 			= ( src_x + src_width ) * 1.0f / _texture.getTextureWidth();
		this.v 				= src_y * 1.0f / _texture.getTextureHeight();
		this.v2 			= ( src_y + src_height ) * 1.0f / _texture.getTextureHeight();
	}
}
