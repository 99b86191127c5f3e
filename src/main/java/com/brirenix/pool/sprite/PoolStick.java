/*
 * Draws the cue stick as a unit quad placed at the aim point, rotated and pushed back by distance.
 * It also handles drags, turning touch motion into game.aimAngle and asking the game to recompute
 * the aim target. While a drag is active, currentMotionId holds its id, and it returns to -1 when
 * the drag ends.
 */
package com.brirenix.pool.sprite;

import com.brirenix.pool.ui.GameScene;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.StaticImageSprite;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class PoolStick extends StaticImageSprite implements Motionable {
	float angleBase;
	/**
	 * The unit quad spans x 0..1 and y -0.5..0.5, so its origin is one end of the stick, centred
	 * across its thickness. commitTo scales it to width by height.
	 */
	public ByteBuffer vertexBuffer = Util.createFloatBuffer(new float[] {
			0, -0.5f, 0, 0.5f,
			1, -0.5f, 1, 0.5f,
	});
	
	public float distance = 0;
	
	GameScene game;
	public int currentMotionId = -1;
	public PoolStick(TextureRegion textureRegion, GameScene game) {
		super(textureRegion);
		this.game = game;
	}
	
	@Override
	public void setTextureRegion(TextureRegion texture_region) {
		if (this.texture_region != texture_region) {
			this.texture_region = texture_region;
			if (texture_region != null) {
				FloatBuffer tb = texcoordBuffer.asFloatBuffer();
				float left = texture_region.getU();
				float top = texture_region.getV();
				float right = texture_region.getU2();
				float bottom = texture_region.getV2();

				// Texture corners are paired with the vertex corners in mirrored order, so the
				// region's right edge lands at x = 0, the anchored end.
				tb.put(right);
				tb.put(top);

				tb.put(right);
				tb.put(bottom);

				tb.put(left);
				tb.put(top);

				tb.put(left);
				tb.put(bottom);
				((Buffer) tb).position(0);

				this.width = texture_region.getRegionSrcWidth();
				this.height = texture_region.getRegionSrcHeight();
			}
			setNeedRecommit();
		}		
	}
	
	public boolean isInside(float x, float y) {
		return false;
	}
	
	protected boolean commitTo(Engine e, final Object o) {
		MatrixStack ms = e.getMatrixStack();
		if (texture_region != null && isOnScreen()) {
			SpriteBase.SpriteSnapshot q = (SpriteBase.SpriteSnapshot) o;
			if (q.vertexMatrix == null) {
				q.vertexMatrix = new Matrix();
			}
			
			ms.push();
			// Transforms apply in this order: move to (x, y), rotate by 180 - angle, slide by
			// distance along the rotated axis, then scale. Raising distance therefore pulls the
			// stick back along the aim line.
			ms.top().pushTranslate2D(x, y);
			ms.top().pushRotation2D(180 - this.angle);
			ms.top().pushTranslate2D(distance, 0);
			ms.top().pushScale2D(width, height);
			ms.top().copyTo(q.vertexMatrix);
			ms.pop();
			q.vertexBuffer = this.vertexBuffer;
			q.texcoordBuffer = this.texcoordBuffer;
			q.mode = GL10.GL_TRIANGLE_STRIP;
			q.texture = texture_region.getTexture();
			q.start = 0;
			q.count = 4;
			q.red = this.red;
			q.green = this.green;
			q.blue = this.blue;
			q.alpha = this.alpha;
			return true;
		}
		return false;
	}
	
	public boolean isMotioning() {
		return currentMotionId != -1;
	}

	public void onMotionBegin(int motionid, float x, float y) {
		currentMotionId = motionid;
		// Brings aimAngle into 0..360 before working out the offset between the current aim and
		// the touch direction. The code treats angles as degrees.
		game.aimAngle -= Math.floor(game.aimAngle / 360) * 360;
		float ang = MathUtil.atan2(y, x);
		angleBase = game.aimAngle - ang;
		while (angleBase < 0) {
			angleBase += 360;
		}
		while (angleBase > 360) {
			angleBase -= 360;
		}
		
		// The offset is kept only when it is within 15 degrees of 0 or of 180. Otherwise it
		// becomes 0, and the aim jumps to the touch direction on the next move. For example, aim
		// 100 with a touch at 90 keeps 10, while a touch at 20 gives 80, which is reset to 0.
		if ((angleBase > 15 && angleBase < 150) || (angleBase > 210 && angleBase < 345)) {
			angleBase = 0;
		}
	}

	public void onMotionOver(int motionid, float x, float y) {
		this.currentMotionId = -1;
	}

	public void onMotionMove(int motionid, float x, float y) {
		float ang = MathUtil.atan2(y, x);
		// Each move sets the aim to the touch angle plus the offset chosen when the drag began,
		// then recomputes the target.
		game.aimAngle = angleBase + ang;
		game.calcAimTarget();
	}

	public void onMotionCancel(int motionid) {
		this.onMotionOver(motionid, 0, 0);
	}
}
