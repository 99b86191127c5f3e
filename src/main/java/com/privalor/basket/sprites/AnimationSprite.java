/*
 * Runs an Animation with state owned by this sprite, advancing it on tick and drawing it through
 * the engine's matrix stack. setAnimation creates the state for the first animation and hands that
 * same state to restart for later ones. commitTo wraps the animation's own commit in a translate,
 * rotate and scale transform, then copies the sprite's color into the snapshot.
 */
package com.privalor.basket.sprites;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Animation;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.util.MatrixStack;

public class AnimationSprite extends SpriteBase {
	protected Object state=null;
	protected Animation animation=null;
	public int color=0;
	protected boolean paused=false;
	public float x=0,y=0,width,height;
	public float angle=0;
	public float red=1,green=1,blue=1,alpha=1;
	public AnimationSprite() {}
	public AnimationSprite(Animation aAnimation) { setAnimation(aAnimation); }
	public void setAnimation(Animation aAnimation) {
		animation=aAnimation;
		if ( aAnimation != null ) {
			// The state object is created only once and is kept when the animation is swapped.
			if( state == null ) { state=aAnimation.createState(); }
			else { aAnimation.restart(state); }
		}
	}
	public void setPause(boolean aPaused) { paused=aPaused; }
	public void tick(long delta_t) { if ( !paused && animation != null ) { animation.tickState(state, delta_t); } }
	protected boolean commitTo(Engine engine, Object snapshot) {
		MatrixStack stack=engine.getMatrixStack();
		boolean ret=false;
		// Nothing is drawn, and false is returned, when there is no animation, the sprite is off
		// screen or alpha is zero or below.
		if ( animation != null && isOnScreen() && !(alpha <= 0) ) {
			stack.push();
			stack.top().pushTranslate2D(x,y);
			stack.top().pushRotation2D(angle);
			stack.top().pushScale2D(width,height);
			ret = animation.commitWith(engine, state, snapshot);
			// Popping right after commitWith leaves the engine's stack as it was, so this
			// transform does not leak into later sprites.
			stack.pop();
			// The snapshot must be a SpriteSnapshot; color is written after the animation has
			// committed.
			SpriteSnapshot snap=(SpriteSnapshot)snapshot;
			snap.red=red; snap.green=green; snap.blue=blue; snap.alpha=alpha;
		}
		return ret;
	}

}
