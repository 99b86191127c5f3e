/*
 * A fixed-capacity singly linked list held in parallel arrays: list holds the items and next holds
 * the links. push adds at the head, reusing slots from the recycle chain before taking a fresh one
 * at top. Iterate with first() and next(i) until the index is -1.
 */
package com.privalor.basket.util;

public class FastList<Type>{
	int recycle=-1;
	int first=-1;
	int top=0;
	int count=0;
	protected Object list[];
	protected int next[];
	public static final int DEFAULT_FASTLIST_SIZE=256;
	public FastList(int size) {
		list=new Object[size];
		next=new int[size];
	}
	public FastList() {
		this(DEFAULT_FASTLIST_SIZE);
	}
	public int getCount() { return count; }
	public void clear() {
		// Only the slots reachable from first are nulled.
		for ( int i=first; i != -1; i=next[i] ) {	list[i]=null; 	}
		first=recycle=-1;
		top=count=0;
	}
	public int push(Type obj) {
		int now;
		// Capacity is not checked, so pushing when no slot can be reused and top has reached the
		// size throws ArrayIndexOutOfBoundsException.
		if ( recycle >= 0 ) {
			now=recycle;
			recycle=next[recycle];
		}else { now=top++; }
		list[now]=obj;
		next[now]=first;
		first = now;
		++count;
		return now;
	}
	public int first() { return first; }
	public int next(int i) { return next[i]; }
	/**
	 * pre must be the index just before now; it is ignored when now is the head. The freed slot
	 * joins the recycle chain.
	 */
	public void release(int pre,int now) {
		--count;
		if ( now == first ) {
			now=first;
			first=next[first];
		}else {
			list[now]=null;
			next[pre]=next[now];
		}
		next[now]=recycle; recycle=now;
	}
	@SuppressWarnings("unchecked")
	public Type get(int i) { return (Type)list[i]; }
}
