/*
 * Thin float wrappers that do trigonometry in degrees.
 */
package com.privalor.basket.math;

/**
 * Float math with angles in degrees. StrictMath gives the same results on every machine, so a
 * shot plays out alike everywhere.
 */
public class MathUtil {
	/**
	 * Radians per degree: 90 * DEG is π/2, so sin(90) returns 1.
	 */
	private static final float DEG = (float) (Math.PI / 180);

	public static float sin(float degrees) {
		return (float) StrictMath.sin(degrees * DEG);
	}

	public static float cos(float degrees) {
		return (float) StrictMath.cos(degrees * DEG);
	}

	public static float sqrt(float v) {
		// Math.sqrt is already correctly rounded, so it also gives the same result everywhere.
		return (float) Math.sqrt(v);
	}

	/**
	 * Angle of the point (x, y) in degrees, in (-180, 180].
	 */
	public static float atan2(float y, float x) {
		return (float) Math.toDegrees(StrictMath.atan2(y, x));
	}
}
