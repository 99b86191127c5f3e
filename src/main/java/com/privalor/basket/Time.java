/*
 * For each of two threads, records the milliseconds between consecutive calls, using the uptime
 * clock, which stops during deep sleep. Both baselines start when the class loads, so each
 * thread's first call measures from then.
 */
package com.privalor.basket;

import android.os.SystemClock;

/**
 * Frame clock of the render thread (update) and of the logic thread (updateLoop).
 */
public class Time {
	/**
	 * Milliseconds between the last two update() calls.
	 */
	public static long ticksSinceLastFrame;
	/**
	 * Milliseconds between the last two updateLoop() calls.
	 */
	public static long ticksSinceLastLoop;

	private static long lastFrame = SystemClock.uptimeMillis();
	private static long lastLoop = lastFrame;

	public static void update() {
		long now = SystemClock.uptimeMillis();
		ticksSinceLastFrame = now - lastFrame;
		lastFrame = now;
	}

	public static void updateLoop() {
		long now = SystemClock.uptimeMillis();
		ticksSinceLastLoop = now - lastLoop;
		lastLoop = now;
	}
}
