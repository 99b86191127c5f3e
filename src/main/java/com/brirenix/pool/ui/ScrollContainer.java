/*
 * Pages its children horizontally by moving centerx; page i is centred when centerx equals
 * -ideal_pos[i]. A touch first goes to the child it lands on, and once the finger leaves that
 * child or moves more than 4 units in one step, the child is cancelled and the container drags
 * itself while estimating velocity. On release it picks a page in the direction of travel, or the
 * nearest page, and tick eases toward it. Every page change is reported to a single listener.
 */
package com.brirenix.pool.ui;

import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.sprites.StaticImageSprite;

public class ScrollContainer extends SimpleContainer implements Motionable {
	/**
	 * Finger position at the previous event, used for per-move deltas.
	 */
	private float down_x,down_y;	
	/**
	 * last_rx is centerx at the previous move; last_vx is a smoothed velocity in units per
	 * millisecond whose sign chooses the snap direction.
	 */
	private float last_rx,last_vx;
	private long lastTimeStamp;
	private float base_x;
	private float []ideal_pos; //理想位置的横坐标
	/**
	 * Hit box in the parent's coordinates, inclusive on every edge.
	 */
	private float bound_x1,bound_x2,bound_y1,bound_y2;
	private boolean easing=false;
	private float target_pos;
    private PageIndexChangeListener page_index_change_listener;
    private int page_index=0;
    /**
     * Child receiving the current touch, or null while the container drags.
     */
    private Motionable last_motion_target;
    /**
     * -1 when idle; only one touch is tracked, and others are ignored until it ends.
     */
    private int current_motion_id=-1;
    
	public ScrollContainer(int capability) {
		super(capability);
		
	}
	
	public void setIdealPos(float []ideal){
		this.ideal_pos=ideal;
	}
	public void setBound(float x1,float y1,float x2,float y2 ){
		this.bound_x1=x1;
		this.bound_x2=x2;
		this.bound_y1=y1;
		this.bound_y2=y2;
	}
	
	public void tick(long timeSpan){
		super.tick(timeSpan);
		if (easing){
			// Closes a tenth of the remaining gap per tick: from 800 away the steps are 80, 72,
			// 64.8, and so on, stopping within 1 unit.
			centerx-=(centerx-target_pos)/10;
			if (Math.abs(centerx-target_pos)<1){
				easing=false;
			}
			setNeedRecommit();
		}
	}
	
	/**
	 * 初始化，
	 */
	public void init() {
		init(0);
	}
	/**
	 * 初始化容器的位置
	 * @param page_index 指定容器初始位置在第几个页面上
	 */
	public void init(int page_index) {
		this.page_index=page_index;
		// Jumps straight to the page with no easing.
		centerx = -ideal_pos[page_index];
		target_pos = -ideal_pos[page_index];
		easing = false;
		this.setNeedRecommit();
		if (page_index_change_listener != null) {
			page_index_change_listener.pageIndexChange(this, page_index);
		}
	}
	public void setNeedRecommit(){
		for (int i=0;i<children.length;i++){
			if (children[i] instanceof StaticImageSprite){
				((StaticImageSprite)children[i]).setNeedRecommit(); 
			}
		}
	}

	public boolean isInside(float x, float y) {
		
		if (x < bound_x1 || x > bound_x2 || y < bound_y1 || y > bound_y2) {
			return false;
		} else {
			return true;
		}
	}
	public boolean gotoNextPage(){
		boolean result=true;
		easing=true;
		page_index++;
		// Going past the last page clamps and returns false, yet easing still starts and the
		// listener still hears the unchanged page.
		if (page_index>=ideal_pos.length){
			page_index=ideal_pos.length-1;
			result=false;
		}
        target_pos=-ideal_pos[page_index];
		if (page_index_change_listener!=null){
			page_index_change_listener.pageIndexChange(this, page_index);
		}
		return result;
	}
	public int getPageIndex(){
		return page_index;
	}
	public boolean gotoPrePage(){
		boolean result=true;
		easing=true;
		page_index--;
		if (page_index<0){
			page_index=0;
			result=false;
		}
		target_pos=-ideal_pos[page_index];
		if (page_index_change_listener!=null){
			page_index_change_listener.pageIndexChange(this, page_index);
		}
		return result;
	}
	public void setPageIndexChangeListener(PageIndexChangeListener listener){
		// A new listener is told the current page at once, so it starts in step.
		page_index_change_listener=listener;
		if (page_index_change_listener!=null){
			page_index_change_listener.pageIndexChange(this,page_index);
		}
	}
	
	/**
	 * 过靠速度来确定哪个理想位置最接近
	 */
	private void getNearestTarget(){
		float dir_dist = 10000000;
		float mindist = 1000000;
		int nearestIndex = 0;
		float nearestTarget = 0;
		float dist;
		for (int i = 0, n = ideal_pos.length; i < n; i++) {
			// Distance from the current offset to page i's resting offset.
			dist = Math.abs(ideal_pos[i]+centerx);
			if (dist < mindist) {
				mindist = dist;
				nearestIndex = i;
				nearestTarget = -ideal_pos[i];
			}
			// With negative velocity, keep the closest page resting further left; with positive,
			// further right. Example, pages {0,800}, centerx -300: if last_vx<0, page 1 at -800 is
			// 500 away and wins; if last_vx is 0, the fallback picks page 0, 300 away.
			if (last_vx<0&&-ideal_pos[i]<centerx){
				dist=centerx+ideal_pos[i];
				if (dist<dir_dist){
					dir_dist=dist;
					page_index=i;
					target_pos=-ideal_pos[i];
				}
			}else if (last_vx>0&&-ideal_pos[i]>centerx){
				dist=-ideal_pos[i]-centerx;
				if (dist<dir_dist){
					dir_dist=dist;
					page_index=i;
					target_pos=-ideal_pos[i];
				}
			}
		}
		// 沿速度方向没有找到目标时，取最近的理想位置
		if (dir_dist>1000000){
			target_pos=nearestTarget;
			page_index=nearestIndex;
		}
		if (page_index_change_listener!=null){
			page_index_change_listener.pageIndexChange(this, page_index);
		}
	}
	
	public void onMotionBegin(int motionid, float x, float y) {
		if (current_motion_id==-1){ //先把最近被点的那个子容器反应出来
			current_motion_id=motionid;
			if (last_motion_target!=null){
				last_motion_target.onMotionCancel(motionid);
				last_motion_target=null;
			}
			easing=false;
			base_x=x;
			down_x=x;
			down_y=y;
			last_vx=0;
			last_rx=centerx;
		    // Children get coordinates relative to the container's current offset.
		    float xx=x-centerx;
		    float yy=y-centery;
			for (int i=0;i<children.length;i++){
				if (children[i] instanceof Motionable){
					Motionable motion_target=(Motionable)children[i];
					if (motion_target.isInside(xx, yy)){
						motion_target.onMotionBegin(motionid, xx, yy);
						last_motion_target=motion_target;
						break;
					}
				}
			}
		}
	}
	public void onMotionMove(int motionid, float x, float y) {
		if (motionid==current_motion_id){
			float dx,dy;
			dx=x-down_x;
			dy=y-down_y;
			down_x=x;
			down_y=y;
			float xx=x-centerx;
			float yy=y-centery;
			if (last_motion_target!=null){
				// Any step over 4 units on either axis cancels the child, so a drag that starts on
				// a button scrolls the panel instead of pressing it.
				if (!last_motion_target.isInside(xx, yy)||Math.abs(dy)>4.0f||Math.abs(dx)>4.0f){
					last_motion_target.onMotionCancel(motionid);
					last_motion_target=null;
				} 
			}
			if (last_motion_target==null){ //只有在没子容器对此事件处理的情况下才由本容器处理   
				centerx+=x-base_x;
				base_x=x;
				long timespan=System.currentTimeMillis()-lastTimeStamp;			
				if (timespan!=0){
					// Keeps 60% of the old velocity and adds 40% of this step's displacement
					// divided by the elapsed milliseconds.
					last_vx=last_vx*0.6f+(0.4f*(centerx-last_rx))/(timespan);
				}
				last_rx=centerx;
				// Equals the current time, since timespan was measured from lastTimeStamp.
				lastTimeStamp=lastTimeStamp+timespan;
				setNeedRecommit();
			}else{
				last_motion_target.onMotionMove(motionid, xx, yy);
			}
			
		}
	}
	public void onMotionOver(int motionid, float x, float y) {
		if (motionid!=current_motion_id) return;
		current_motion_id=-1;
		easing=true;
		// The snap target is picked before the child gets onMotionOver, so a child's click handler
		// already sees the updated page index.
		getNearestTarget();
		if (last_motion_target!=null){
			last_motion_target.onMotionOver(motionid,x-centerx,y-centery);
		}
	}
	public void onMotionCancel(int motionid) {
		if (motionid!=current_motion_id) return;
		current_motion_id=-1;
		easing=true;
		getNearestTarget();
		if (last_motion_target!=null){
			last_motion_target.onMotionCancel(motionid);
		}
	}

    public interface PageIndexChangeListener{
    	void  pageIndexChange(ScrollContainer container,int index);
    }
}
