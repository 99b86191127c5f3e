/*
 * One animation definition shared by many targets: createState makes the state for one target,
 * tickState advances it, and commitWith applies either that state or a given frame to a target.
 */
package com.privalor.basket.interfaces;

/**
 * An animation shared by many sprites; each sprite keeps its own state object.
 */
public interface Animation {
	Object createState();

	void setRepeat(Object state, boolean repeat);

	/**
	 * Advances the state by timeSpan ms; false once a non-repeating animation has ended.
	 */
	boolean tickState(Object state, long timeSpan);

	void restart(Object state);

	boolean commitWith(Engine engine, Object state, Object target);

	boolean commitWith(Engine engine, int frame, Object target);
}
