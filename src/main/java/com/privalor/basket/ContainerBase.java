/*
 * Holds child drawables in a fixed-size array and passes tick and commit on to them in insertion
 * order. Children occupy slots 0 to arrUsed-1. Adding appends a child, and removing one shifts the
 * later children left. commit runs the children between this object's own precommit/doCommit and
 * its postcommit.
 */
package com.privalor.basket;

import android.util.Log;

import com.privalor.basket.interfaces.Engine;

/**
 * 变换容器基类。
 * <p>
 * 1、使用数组保存child，来减少child构建复杂度。
 * <p>
 * 2、专门使用ContainerBase来做一个单独类，而不是都在layer中实现。也是为了降低构建复杂度。
 * 
 * @ingroup Basket
 */
public class ContainerBase extends DrawableObject {
	/**
	 * 构造一个容器。
	 * 
	 * @param capability
	 *            保存最多子顶点数量。例如capability=2，则子节点加入两个以后就不能再次加入。
	 */
	public ContainerBase(int capability) {
		children = new DrawableObject[capability];
		arrUsed = 0;
	}

	/**
	 * 清除所有数据，恢复到初始状态。
	 */
	public void clear() {
		for (int i = 0; i < arrUsed; i++) {
			children[i] = null;
		}
		arrUsed = 0;
	}

	/**
	 * 加入孩子节点。
	 * 
	 * @param obj
	 *            要加入的子节点。
	 */
	public void addChild(DrawableObject obj) {
		// Appends at arrUsed. Once capability children are held, another add throws
		// ArrayIndexOutOfBoundsException. The same object can be added more than once.
		children[arrUsed++] = obj;
	}

	/**
	 * 删除孩子节点。
	 * 
	 * @param obj
	 *            要删除的子节点。
	 */
	public void removeChild(DrawableObject obj) {
		int i;
		// Only the first slot holding the same reference is removed. For example, removing B from
		// [A,B,C] leaves [A,C] with arrUsed 2. If the child is not found, a stack trace is logged
		// and nothing changes.
		for (i = 0; i < arrUsed; i++) {
			if (children[i] == obj) {
				break;
			}
		}
		if (i == arrUsed) {
			Log.e("Basket", "Try to remove child that not exist.");
			new Exception().printStackTrace();
		} else {
			arrUsed--;
			for (; i < arrUsed; i++) {
				children[i] = children[i + 1];
			}
		}
	}

	@Override
	public void tick(long timeSpan) {
		super.tick(timeSpan);
		for (int i = 0; i < arrUsed; i++) {
			children[i].tick(timeSpan);
		}
	}
	
	@Override
	public void commit(Engine engine, RenderQueueManager rqm) {
		precommit(engine, rqm);
		doCommit(engine, rqm);

		// Children commit after precommit, so state pushed there (such as a Layer's ortho matrix)
		// applies to every child until postcommit.
		for (int i = 0; i < arrUsed; i++) {
			children[i].commit(engine, rqm);
		}

		postcommit(engine, rqm);
	}

	/**
	 * 获得子节点总数。
	 */
	public int getCount() {
		return arrUsed;
	}

	/**
	 * 获得指定index的节点。
	 * 
	 * @param index
	 *            节点index，范围0~getCount()-1
	 * @return 子节点。
	 */
	public DrawableObject getChild(int index) {
		return children[index];
	}

	protected DrawableObject[] children;
	protected int arrUsed;
}
