/*
 * Wraps a 16-float buffer that holds a 4x4 matrix and does its math in the native "basket"
 * library. Each operation passes the direct buffer to a static native routine that changes it in
 * place, so a Matrix is mutable and shared by reference. Quaternion writes rotations in through
 * the package-visible instance native method. The static blocks run in source order, so the
 * library is loaded and initialised before IdentityMatrix is built and filled.
 */
package com.privalor.basket.math;

import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Matrix {
    static {
        System.loadLibrary("basket");
        nativeClassInit();
    }

    /**
     * Backing storage for the 16 floats, allocated once in the constructor and never replaced.
     */
    protected ByteBuffer buffer;

    /**
     * One shared instance; the static block below fills it with identity once the native code is
     * ready.
     */
    public static final Matrix IdentityMatrix = new Matrix();

    static {
        IdentityMatrix.loadIdentity();
    }

    public Matrix() {
        buffer = Util.createFloatBuffer(16);
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public void multiWith(Matrix b) {
        nativeMultiWith(buffer, b.buffer);
    }

    public Matrix copy() {
        Matrix ret = new Matrix();
        // Target comes first, so the new matrix receives this matrix's values.
        nativeCopy(ret.buffer, buffer);
        return ret;
    }

    public void copyTo(Matrix a) {
        nativeCopy(a.buffer, buffer);
    }

    public void getArray(float[] arr) {
        // Reads all 16 floats through a float view, so arr must hold at least 16 entries.
        buffer.asFloatBuffer().get(arr);
        // Leaves the backing buffer at position 0 for the next native call or reader.
        buffer.position(0);
    }

    public void getTransposeTo(Matrix a) {

    }

    public void setArray(float[] a) {
        Util.copyFloatBuffer(a, buffer);
    }

    public void pushTranslate2D(float x, float y) {
        nativePushTranslate2D(buffer, x, y);
    }

    public void pushRotation2D(float r) {
        nativePushRotation2D(buffer, r);
    }

    public void pushScale2D(float x, float y) {
        nativePushScale2D(buffer, x, y);
    }

    public void loadIdentity() {
        nativeLoadIdentity(buffer);
    }

    public void loadOrtho2D(float l, float t, float r, float b) {
        nativeLoadOrtho2D(buffer, l, t, r, b);
    }

    private static native void nativeClassInit();

    /**
     * Package-visible and non-static so that Quaternion.getMatrix can write a rotation into
     * another matrix's buffer.
     */
    native void nativeWriteMatrixFromQuaternion(Buffer matrix, float c, float x, float y, float z);

    private static native void nativeMultiWith(Buffer a, Buffer b);

    private static native void nativeCopy(Buffer targetMatrix, Buffer anyMatrix);

    private static native void nativePushTranslate2D(Buffer anyMatrix, float x,
                                                     float y);

    private static native void nativePushRotation2D(Buffer anyMatrix, float r);

    private static native void nativePushScale2D(Buffer anyMatrix, float x,
                                                 float y);

    private static native void nativeLoadIdentity(Buffer anyMatrix);

    private static native void nativeLoadOrtho2D(Buffer anyMatrix, float l,
                                                 float t, float r, float b);
}
