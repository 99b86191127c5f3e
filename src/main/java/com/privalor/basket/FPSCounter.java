/*
 * Two global counters, one bumped per rendered frame and one per logic loop; nothing here resets
 * them.
 */
package com.privalor.basket;

/**
 * Counts rendered frames and logic loops.
 */
public class FPSCounter {
	public static long frames;
	public static long loops;

	public static void onFrame() {
		frames++;
	}

	public static void onLoop() {
		loops++;
	}
}
