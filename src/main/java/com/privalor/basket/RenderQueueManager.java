/*
 * Double-buffers draw commands between the code that builds a frame and the code that renders it.
 * The logic side calls Clear and then add for each Drawable and its data. Swap waits until Clear
 * has marked the back list ready, exchanges the arrays and counts, and marks it dirty again.
 * Textures queued with unLoadTexture are unloaded together by unLoadTextureInRender.
 */
package com.privalor.basket;

import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;

public class RenderQueueManager {
	
	/**
	 * Upper bound on entries added between two Clear calls.
	 */
	private static final int MAX_QUEUE_COUNT = 2048;
	
	
	private boolean bDirty = true;
	
	private Drawable backup[] = new Drawable[MAX_QUEUE_COUNT];
	private Drawable rendering[] = new Drawable[MAX_QUEUE_COUNT];
	private Object backupData[] = new Object[MAX_QUEUE_COUNT];
	private Object renderingData[] = new Object[MAX_QUEUE_COUNT];
	
	private int backupCount = 0;
	private int renderingCount = 0;
	
	public boolean paused = false;
	
	public void add(Drawable drawable, Object data) {
		backup[backupCount] = drawable;
		backupData[backupCount] = data;
		backupCount++;
	}
	
	public void Clear() {
		bDirty = false;
		for(int i=0; i<backupCount; i++) {
			// After a Swap, the back arrays hold the frame just rendered, so this releases that
			// frame's data before the list is reused.
			backup[i].releaseData(backupData[i]);
			backup[i] = null;
			backupData[i] = null;
		}
		backupCount = 0;
	}
	
	public boolean Swap() {
		synchronized(this) {
			// Returns false without swapping when woken while paused, so the caller skips
			// rendering that frame.
			while(bDirty) {
				try {
					wait();
				} catch(InterruptedException e) {}
				//暂停时不再等待，直接返回
				if(paused) {
					return false;
				}
			}
			bDirty = true;
			Drawable[] tmpList = backup;
			backup  = rendering;
			rendering = tmpList;
			Object[] tmpData = backupData;
			backupData = renderingData;
			renderingData = tmpData;
			int tmpCount = backupCount;
			backupCount = renderingCount;
			renderingCount = tmpCount;
			return true;
		}
	}
	
	public Drawable[] getRenderingList() {
		return rendering;
	}
	
	public Object[] getRenderingData() {
		return renderingData;
	}
	
	public int getRenderingCount() {
		return renderingCount;
	}

	//unload部分 
	private Texture unLoadTexture[] = new Texture[1000];
	private int unloadCount = 0;
	private byte[] lock = new byte[0];
	
	public void unLoadTexture(Texture texture) {
		synchronized(lock) {
			unLoadTexture[unloadCount] = texture;
			unloadCount++;		
		}
	}
	
	public void unLoadTextureInRender() {
		synchronized(lock) {
			for(int i=0; i<unloadCount; i++) {
				// Uses the GL object stored in GLHelper, so this must run on the thread where that
				// GL is current.
				unLoadTexture[i].unload(GLHelper.gl);
			}
			unloadCount = 0;
		}
	}
	
}
