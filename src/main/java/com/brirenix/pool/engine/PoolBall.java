/*
 * Ball sprite with motion fields, an id, an availability flag, the hole it entered and attached
 * particle sprites; tick fades an unavailable ball and animates the aim marker.
 */
package com.brirenix.pool.engine;

import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.Texture;

public class PoolBall extends BallSprite {
    public static final long DISAPPEAR_TIME = 500;
    public StaticImageParticle.ParticleSprite shadow;
    public float vx, vy, rvx, rvy, w;
    public int id;
    public boolean isAvailable = true;
    long disappearTime;
    public PoolHole inHole;
    public StaticImageParticle.ParticleSprite aimtarget0, aimtarget1, highlight;
    public PoolBall(Texture texture) {
        super(texture);
    }
    public void reset() {
        w = vx = vy = rvx = rvy = 0;
        inHole = null;
        scale_to_zero = false;
        red = green = blue = alpha = 1.0f;
    }


    public void tick(long timeSpan) {
        // After scaleToZero, alpha drops 0.05 per tick whatever timeSpan is, hiding the ball after
        // about 20 ticks from 1.0. Otherwise disappearTime, set to 500 by prepareDisappear, counts
        // down and the color follows its fraction, so 250 left gives 0.5.
        if(!isAvailable && isVisible()) {
            if(scale_to_zero) {
                if(alpha - 0.05f < 0) {
                    setVisible(false);
                }
                alpha -= 0.05f;
            }
            else if((disappearTime -= timeSpan) < 0) {
                setVisible(false);
            } else {
                alpha = red = green = blue = (float)disappearTime / DISAPPEAR_TIME;
            }
        }

        if(aimtarget0 != null && aimtarget1 != null) {
            aimtarget1.x = aimtarget0.x = x;
            aimtarget1.y = aimtarget0.y = y;
            aimtarget1.alpha = 0;

            // aimtarget0 loops: with alpha non-negative it shrinks at 0.13 and gains alpha at
            // 0.0008 per time unit until its radius reaches 2×scale, then fades 0.013 per tick.
            // Once alpha is negative it shrinks at 0.06 to zero, then restarts at radius 4×scale
            // and alpha 0.
            if(aimtarget0.alpha < 0) {
                if(aimtarget0.radiusx > 0) {
                    aimtarget0.radiusx = aimtarget0.radiusy = aimtarget0.radiusx - timeSpan * 0.06f;
                } else {
                    aimtarget0.radiusx = aimtarget0.radiusy = scale * 4;
                    aimtarget0.alpha = 0;
                }
            } else {
                if(aimtarget0.radiusx <= scale * 2) {
                    aimtarget0.alpha -= 0.013f;
                } else {
                    aimtarget0.radiusx = aimtarget0.radiusy = aimtarget0.radiusx - timeSpan * 0.13f;
                    aimtarget0.alpha += timeSpan * 0.0008f;
                }
            }
        }

    }
    boolean scale_to_zero = false;
    public void scaleToZero() {
        scale_to_zero = true;
    }

    public void prepareDisappear() {
        disappearTime = DISAPPEAR_TIME;
    }

}
