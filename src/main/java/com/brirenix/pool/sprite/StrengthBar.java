/*
 * Shot-power bar: dragging sets the scene's aimStrength from the touch height, drawing shows only
 * the filled fraction of the bar, and lifting the touch fires the shot. The strength lives in the
 * shared GameScene, so the bar both reads and writes it, and a shot or a cancel resets it to 0.
 */
package com.brirenix.pool.sprite;

import com.brirenix.pool.ui.GameScene;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.sprites.StaticImageSprite;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

public class StrengthBar extends StaticImageSprite implements Motionable {
    GameScene game;
    public StrengthBar(Texture texture, GameScene game) {
        super(texture);
        this.game = game;
    }

    private int currentMotionId = -1;
    @Override
    public boolean isInside(float x, float y) {
        // No new hit is accepted while a drag is held. Otherwise any point right of x minus width
        // and within half the height of y counts.
        if (currentMotionId == -1) {
            float _x = x - this.x;
            float _y = y - this.y;
            return (_x > -width) && (Math.abs(_y) * 2 < height);
        } else {
            return false;
        }
    }

    @Override
    protected boolean commitTo(Engine engine, Object target) {

        // Fraction of full power, e.g. aimStrength 30 with a max of 60 gives 0.5; zero or a
        // negative value skips the draw.
        float strengthScale = game.aimStrength / game.rule.getMaxStrength();

        MatrixStack matrixstack = engine.getMatrixStack();
        if (this.texture_region != null
                && this.isOnScreen()
                && !(strengthScale <= 0)) {
            SpriteBase.SpriteSnapshot ss = (SpriteBase.SpriteSnapshot) target;
            if (ss.vertexMatrix == null) {
                ss.vertexMatrix = new Matrix();
            }
            matrixstack.push();
            matrixstack.top().pushTranslate2D(this.x, this.y);

            if (angle > 0.01f || angle < -0.01f) {
                matrixstack.top().pushRotation2D(angle);
            }
            matrixstack.top().pushScale2D(this.width, this.height);
            matrixstack.top().copyTo(ss.vertexMatrix);
            matrixstack.pop();

            // Clamped only after the matrix is built, since the matrix always uses the full width
            // and height and the fraction only trims the quad inside it.
            if (strengthScale > 1.0f) {
                strengthScale = 1.0f;
            }

            if (ss.vertexBuffer == null) {
                ss.vertexBuffer = Util.createFloatBuffer(4*2);
            }
            if (ss.texcoordBuffer == null) {
                ss.texcoordBuffer = Util.createFloatBuffer(4*2);
            }

            // In unit space the quad starts at the corner (-0.5, -0.5) and spans the full width
            // but only the fraction of the height, so 0.5 draws half of the scaled bar; the
            // texture's vertical extent is cut by the same fraction so the image is cropped, not
            // squeezed.
            Util.writeRect2D(ss.vertexBuffer, 0, -0.5f, -0.5f, 1.0f, strengthScale);
            Util.writeRect2D(ss.texcoordBuffer, 0,
                    this.texture_region.getU(), this.texture_region.getV(), this.texture_region.getU2(),
                    this.texture_region.getRegionSrcHeight()*strengthScale / this.texture_region.getTexture().getTextureHeight());
            ss.mode = GL10.GL_TRIANGLE_STRIP;
            ss.texture = this.texture_region.getTexture();
            ss.start = 0;
            ss.count = 4;

            ss.red = this.red;
            ss.green = this.green;
            ss.blue = this.blue;
            ss.alpha = this.alpha;

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onMotionBegin(int id, float x, float y) {
        currentMotionId = id;
    }

    @Override
    public void onMotionOver(int id, float x, float y) {
        // A shot fires only above the rule's minimum and above zero; a weaker release just ends
        // the drag and keeps the current strength.
        if ((game.aimStrength > game.rule.getMinStrength())
                && (game.aimStrength > 0)) {
            game.shoot();
            game.aimStrength = 0;
        }
        currentMotionId = -1;
    }

    @Override
    public void onMotionMove(int id, float x, float y) {
        // Raw y is capped at the bar height and scaled to the max strength: height 200, max 60 and
        // y 100 give 30, while y 250 is capped and gives 60. Results never go below -0.1, which
        // commitTo skips.
        float _y = y > height? height : y;
        game.aimStrength = Math.max(-0.1f, _y / height * game.rule.getMaxStrength());
    }

    @Override
    public void onMotionCancel(int id) {
        game.aimStrength = 0;
        currentMotionId = -1;
    }
}
