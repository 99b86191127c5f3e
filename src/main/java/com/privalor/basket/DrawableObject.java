/*
 * Base drawable whose tick and render do nothing; it lends up to two snapshot objects, built by
 * createSnapshotData, to the render queue. doCommit calls commitTo with a free snapshot, or with
 * null when none is left. It enqueues itself only if commitTo returns true. releaseData hands a
 * snapshot back.
 */
package com.privalor.basket;

import android.util.Log;

import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;

public class DrawableObject implements Drawable {

	private Object snapshot0 = createSnapshotData();
	private Object snapshot1 = createSnapshotData();
	private int snapshotRest = 2;

	@Override
	public void tick(long timeSpan) {
		// do nothing
	}

	@Override
	public void commit(Engine engine, RenderQueueManager rqm) {
		this.precommit(engine, rqm);
		doCommit(engine, rqm);
		this.postcommit(engine, rqm);
	}

	protected void doCommit(Engine engine, RenderQueueManager rqm) {
		// Example: with snapshotRest 2, a commit uses snapshot0 and moves snapshot1 into its
		// place, leaving rest 1. The next commit uses that one, leaving rest 0. Later commits pass
		// null until releaseData returns an object, which refills slot 0 first.
		if (snapshotRest == 0) {
			if (commitTo(engine, null))
				rqm.add(this, null);
		} else {
			if (commitTo(engine, snapshot0)) {
				rqm.add(this, snapshot0);
				snapshotRest--;
				snapshot0 = snapshot1;
				snapshot1 = null;
			}
		}		
	}
	
	public void precommit(Engine engine, RenderQueueManager rqm) {
	}

	public void postcommit(Engine engine, RenderQueueManager rqm) {
	}
	
	@Override
	public void releaseData(Object data) {
		if (data != null) {
			if (snapshotRest > 1) {
				Log.e("Basket", "too many snapshot released??");
			} else {
				if (snapshotRest == 0) {
					snapshot0 = data;
				} else {
					snapshot1 = data;
				}
				snapshotRest++;
			}
		}
	}

	/**
	 * 如果要使用snapshot，需要框架获得一个snapshot的数据指针。 这个地方如果返回null，表示这个drawable不需要使用snapshot
	 * 
	 * @return 作为snapshot的对象。
	 */
	protected Object createSnapshotData() {
		return null;
	}

	protected boolean commitTo(Engine engine, Object data) {
		return false;
	}

	@Override
	public void render(GL10 gl, Object data) {
		// do nothing
	}

	@Override
	public void render(GL20 gl, Object data){}
}
