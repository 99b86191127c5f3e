/*
 * Holds a quaternion as scalar c plus vector x, y, z, built from an angle and axis or combined by
 * multiplication. Changes happen in place on the receiver, and getMatrix turns the result into a
 * 4x4 rotation through Matrix's native code.
 */
package com.privalor.basket.math;

public class Quaternion {
    public float c;
    public float x;
    public float y;
    public float z;

    /**
     * Starts as (1, 0, 0, 0), the identity rotation.
     */
    public Quaternion() {
        c = 1;
        x = 0;
        y = 0;
        z = 0;
    }

    public void normalize() {
        // An all-zero quaternion makes invLen infinite and every component NaN.
        float invLen = 1.0f / MathUtil.sqrt(c * c + x * x + y * y + z * z);
        c *= invLen;
        x *= invLen;
        y *= invLen;
        z *= invLen;
    }

    public void copyFrom(Quaternion a) {
        c = a.c;
        x = a.x;
        y = a.y;
        z = a.z;
    }

    public void mulWith(Quaternion b) {
        // The old components are saved first because c is overwritten before x, y and z are
        // computed from it.
        float a_c = c;
        float a_x = x;
        float a_y = y;
        float a_z = z;
        float b_c = b.c;
        float b_x = b.x;
        float b_y = b.y;
        float b_z = b.z;
        // Stores the product this * b in this; with this as identity (1,0,0,0) the result equals
        // b.
        c = (a_c * b_c) - (a_x * b_x) - (a_y * b_y) - (a_z * b_z);
        x = (a_y * b_z) - (b_y * a_z) + (a_c * b_x) + (b_c * a_x);
        y = (a_z * b_x) - (b_z * a_x) + (a_c * b_y) + (b_c * a_y);
        z = (a_x * b_y) - (b_x * a_y) + (a_c * b_z) + (b_c * a_z);
    }

    public void getMatrix(Matrix other) {
        other.nativeWriteMatrixFromQuaternion(other.getBuffer(), c, x, y, z);
    }

    public void loadWith(float angle, float rx, float ry, float rz) {
        // Normalises the axis, so (0, 0, 2) acts like (0, 0, 1): scale is 0.5 and z becomes
        // sin(angle/2).
        float scale = 1.0f / MathUtil.sqrt((rx * rx) + (ry * ry) + (rz * rz));
        c = MathUtil.cos(angle * 0.5f);
        float sin = MathUtil.sin(angle * 0.5f);
        x = rx * scale * sin;
        y = ry * scale * sin;
        z = rz * scale * sin;
    }

    public void getConjugate(Quaternion other) {
        // For a unit quaternion this is the inverse rotation.
        other.c = c;
        other.x = -x;
        other.y = -y;
        other.z = -z;
    }
}
