/*
 * Image button that tracks one touch at a time: a press switches it to the inside scale and alpha,
 * dragging off restores the normal look, and releasing while still inside calls the handler with
 * the button's id. The motion callbacks share currentMotionId, which is -1 while no touch is held,
 * so a begin must come first for move, over or cancel to act.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.MotionService;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.StaticImageSprite;

public class StaticImageButton extends StaticImageSprite implements Motionable {

    public static interface Handler {
        public void onButtonClick(int id);
    }
    public int id;
    public Handler handler;

    public StaticImageButton(TextureRegion tr) {
        super(tr);
    }

    public StaticImageButton(Texture texture) {
        super(texture);
    }

    protected boolean touchable = true;
    /**
     * While untouchable the sprite is tinted to the grey level rgb on all three channels;
     * re-enabling resets it to white, so any other colour set earlier is lost.
     */
    public void setTouchable(boolean touchable, float rgb) {
        this.touchable = touchable;
        if (touchable == false) {
            this.setColor(rgb, rgb, rgb, 1.0f);
        } else {
            this.setColor(1.0f,1.0f,1.0f,1.0f);
        }
    }

    @Override
    public boolean isInside(float x, float y) {
        if (isVisible() && touchable) {
            float _x = x - getX();
            float _y = y - getY();
            return (Math.abs(_x) < getWidth()/2*captureScale)&&(Math.abs(_y) < getHeight()/2 * captureScale);
        } else {
            return false;
        }
    }

    int currentMotionId = -1;
    @Override
    public void onMotionBegin(int id, float x, float y) {
        // Only one touch is followed: a second touch that starts while one is held is itself
        // cancelled, leaving the first in charge.
        if (currentMotionId != -1) {
            // cancel myself
            MotionService.cancelMotion(id);
        }  else {
            currentMotionId = id;
            setInside(true);
        }
    }

    protected boolean isInside = false;
    public float insideScale = 1.0f;
    public float insideAlpha = 1.0f;
    public float normalScale = 1.0f;
    public float normalAlpha = 1.0f;
    private void setInside(boolean _isInside) {
        // Acts only on a real change of state and when there is a texture region, because the size
        // is rebuilt from the region's source size times the scale, which overrides any size set
        // elsewhere.
        if (_isInside != isInside
                && texture_region != null) {

            isInside = _isInside;
            if (isInside) {
                setAlpha(insideAlpha);
                setSize(texture_region.getRegionSrcWidth()*insideScale, texture_region.getRegionSrcHeight()*insideScale);
            } else {
                setAlpha(normalAlpha);
                setSize(texture_region.getRegionSrcWidth()*normalScale, texture_region.getRegionSrcHeight()*normalScale);
            }
        }
    }

    @Override
    public void onMotionOver(int id, float x, float y) {
        if (currentMotionId == id) {
            currentMotionId = -1;
            // The release point is hit-tested again, so dragging off and releasing outside, or
            // being made untouchable meanwhile, gives no click.
            if (isInside(x, y)) {
                // really hit my self
                handler.onButtonClick(this.id);
            }
            setInside(false);
        }
    }

    public float captureScale = 1.0f;
    @Override
    public void onMotionMove(int id, float x, float y) {
        if (currentMotionId == id) {
            if (isInside(x, y)) {
                setInside(true);
            } else {
                setInside(false);
            }
        }
    }

    @Override
    public void onMotionCancel(int id) {
        if (currentMotionId == id) {
            currentMotionId = -1;
            setInside(false);
        }
    }
}
