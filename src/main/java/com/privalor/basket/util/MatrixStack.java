/*
 * A stack of preallocated matrices for nested transforms. push copies the current top into the
 * next slot, so changes last only until the matching pop. After reset, the bottom entry is the
 * identity, and popping the last level reloads the identity instead of underflowing.
 */
package com.privalor.basket.util;

import com.privalor.basket.math.Matrix;

public class MatrixStack {
	private static MatrixStack instance=null;
	public static MatrixStack getInstance() {
		if ( instance == null ) { instance=new MatrixStack(); }
		return instance;
	}
	private Matrix[] stack;
	private int top=0;
	public static final int MAX_STACK_SIZE=32;
	public MatrixStack(int size) {
		stack=new Matrix[size]; for ( int i=0; i<size; ++i ) { stack[i]=new Matrix(); }
		reset();
	}
	public MatrixStack() {
		this(MAX_STACK_SIZE);
	}
	public void reset() { top=1; stack[0].loadIdentity();}
	/**
	 * There is no bounds check, so nesting deeper than size-1 pushes goes past the end of the
	 * array.
	 */
	public void push() { stack[top-1].copyTo(stack[top]); ++top; }
	public void pop() { if ( --top == 0 ) { top=1; stack[0].loadIdentity(); } }
	public Matrix top() { return stack[top-1]; }
	public float transform2D(float x,float y) {
		return 0f;
	}
	public boolean isOnScreen(int x, int y, int r) {
		return true;
	}
}
