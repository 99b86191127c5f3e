/*
 * Receives begin, move, end and cancel events for one touch id; isInside lets a tracker test
 * whether a point hits the target.
 */
package com.privalor.basket.interfaces;

/**
 * Target of a touch point tracked by MotionService.
 */
public interface Motionable {
	void onMotionBegin(int id, float x, float y);

	void onMotionMove(int id, float x, float y);

	void onMotionOver(int id, float x, float y);

	void onMotionCancel(int id);

	boolean isInside(float x, float y);
}
