/*
 * Draws one texture region as a unit quad scaled to width and height, and caches the result in a
 * SpriteSnapshot. Every setter changes a field and calls setNeedRecommit. commitTo rebuilds the
 * snapshot's matrix, buffers, texture and color only when needRecommit reports a change; otherwise
 * the cached content is reused. A static vertex buffer shared by all sprites holds the four
 * corners, and each sprite's texcoord buffer holds the matching UVs.
 */
package com.privalor.basket.sprites;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class StaticImageSprite extends SpriteBase{
	/**
	 * Eight floats: one (u,v) pair for each corner of vertexBuffer, in the same order.
	 */
	protected ByteBuffer texcoordBuffer = Util.createFloatBuffer(8);
	protected TextureRegion texture_region;
	protected float x=0,y=0,angle=0, red=1,green=1,blue=1,alpha=1, width,height;
	/**
	 * Corners of a unit square centred on the origin, in triangle-strip order. This buffer is
	 * shared by every instance.
	 */
	public static ByteBuffer vertexBuffer=Util.createFloatBuffer(new float[]{
			-0.5f,-0.5f,-0.5f,+0.5f,+0.5f,-0.5f,+0.5f,+0.5f
	});
	public StaticImageSprite() {}
	public StaticImageSprite(Texture aTex) {
		setTexture(aTex);
		if ( aTex != null ) {
			// These sizes override the ones setTextureRegion took from the region.
			width=aTex.getImageWidth();
			height=aTex.getImageHeight();
		}
	}
	public StaticImageSprite(TextureRegion region) {
		setTextureRegion(region);
		if ( region != null ) {
			width=region.getRegionSrcWidth();
			height=region.getRegionSrcHeight();
		}
	}
	public void setTextureRegion(TextureRegion region) {
		// Assigning the same region again does nothing and requests no recommit.
		if ( texture_region != region ) {
			texture_region=region;
			if ( region != null ) {
				FloatBuffer tb=texcoordBuffer.asFloatBuffer();
				float u=region.getU(), v=region.getV();
				float u2=region.getU2(), v2=region.getV2();
				// The pairs follow the corner order: (u,v) at (-0.5,-0.5), (u,v2) at (-0.5,+0.5),
				// (u2,v) at (+0.5,-0.5) and (u2,v2) at (+0.5,+0.5).
				tb.put(u); tb.put(v);
				tb.put(u); tb.put(v2);
				tb.put(u2); tb.put(v);
				tb.put(u2); tb.put(v2);
				((Buffer)tb).position(0);
				// A new region resets the size to its source size, replacing any earlier setSize.
				width=region.getRegionSrcWidth();
				height=region.getRegionSrcHeight();
			}
			setNeedRecommit();
		}
	}
	public void setTexture(Texture tex) {
		// A null texture clears the region without requesting a recommit; commitTo then returns
		// false.
		if ( tex==null ) {
			texture_region=null;
		}else {
			setTextureRegion(new TextureRegion(tex));
		}
	}
	public void setTexcoordBuffer(ByteBuffer buffer) {
		// Overwrites the texcoords in place, and the snapshot refers to this same buffer.
		Util.copyFloatBuffer(texcoordBuffer, 0, buffer, 0, 8);
	}
	protected boolean commitTo(Engine engine, Object snapshot) {
		if ( texture_region != null && isOnScreen() ) {
			SpriteSnapshot sshot=(SpriteSnapshot)snapshot;
			// When nothing has changed, the snapshot's earlier contents stay as they are and true
			// is still returned.
			if ( needRecommit(sshot) ) {
				MatrixStack stack=engine.getMatrixStack();
				// The matrix is allocated on the first commit and reused after that.
				if ( sshot.vertexMatrix == null ) {
					sshot.vertexMatrix=new Matrix();
				}
				{
					stack.push();
					stack.top().pushTranslate2D(x,y);
					// Angles within ±0.01 skip the rotation step entirely.
					if ( angle > 0.01f || angle < -0.01f ) {
						stack.top().pushRotation2D(angle);
					}
					stack.top().pushScale2D(width,height);
					// The result is copied before the pop, which restores the engine's stack.
					stack.top().copyTo(sshot.vertexMatrix);
					stack.pop();
				}
				sshot.vertexBuffer=vertexBuffer;
				sshot.texcoordBuffer=texcoordBuffer;
				sshot.mode=GLCommon.GL_TRIANGLE_STRIP;
				sshot.texture=texture_region.getTexture();
				// Four vertices from index 0 give two triangles in the strip.
				sshot.start=0; sshot.count=4;
				sshot.red=red; sshot.green=green; sshot.blue=blue; sshot.alpha=alpha;
			}//else commit cached content
			return true;
		}
		return false;
	}
	public void setPosition(float aX, float aY) { x=aX; y=aY; setNeedRecommit(); }
	public void setX(float aX) { x=aX; setNeedRecommit(); }
	public void setY(float aY) { y=aY; setNeedRecommit(); }
	public void move(float dX, float dY) { x+=dX; y+=dY; setNeedRecommit(); }
	public void moveY(float dY) { y+=dY; setNeedRecommit(); }
	public void setSize(float aW,float aH) { width=aW; height=aH; setNeedRecommit(); }
	public void setWidth(float aW) { width=aW; setNeedRecommit(); }
	public void setHeight(float aH) { height=aH; setNeedRecommit(); }
	public void setAngle(float aAngle) { angle=aAngle; setNeedRecommit(); }
	public void rotate(float w) {
		angle+=w;
		// The angle is wrapped into [0,360) only when it passes 720 or drops below -360. For
		// example, 730 becomes 730-2*360=10, and -370 becomes -370+2*360=350.
		if ( angle > 720 | angle < -360 ) {
			angle=(float)(angle-Math.floor(angle/360)*360);
		}
		setNeedRecommit();
	}
	public void setColor(float r,float g,float b,float a) { red=r; green=g; blue=b; alpha=a; setNeedRecommit(); }
	public void setAlpha(float aAlpha) { alpha=aAlpha; setNeedRecommit(); }
	public float getX() { return x; }
	public float getY() { return y; }
	public float getWidth() { return width; }
	public float getHeight() { return height; }
	/**
	 * x and y mark the centre because the quad is centred on the origin; y=50 with height 32 gives
	 * a top of 34.
	 */
	public float getTop(){return y-height/2;}
	public float getLeft(){return x- width/2;}
	public Texture getTexture() {
		return texture_region == null ? null : texture_region.getTexture();
	}
	public float getAlpha() { return alpha; }
	public float getAngle() { return angle; }
}
