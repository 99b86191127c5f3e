/*
 * Collects touch input from the OS message thread into a fixed table of ten pointer slots and
 * hands it to the logic loop once per frame. processMotionEvent scales each position by
 * xScale/yScale, estimates velocity, records pressure, and counts down and up actions per slot.
 * onLogicFrame turns those counts into Handler.onTouchDown/onTouchUp calls and drives any
 * Motionable bound by startMotion with move and over callbacks. Both methods hold the same lock.
 * At class load, reflection decides whether every pointer id is tracked or only slot 0.
 */
package com.privalor.basket;

import android.view.MotionEvent;

import com.privalor.basket.interfaces.Motionable;

import java.lang.reflect.Method;

public class MotionService {

	
	/**
	 * One slot per pointer id. The event thread writes it, and the logic frame reads and resets
	 * it.
	 */
	public static class MotionPoint {
		public float x;
		public float y;
		/**
		 * Velocity is in scaled units per millisecond of event time: x moving from 100 to 130 over
		 * 15 ms gives vx = 2.
		 */
		public float vx;
		public float vy;
		public float pressure;
		public long lastEventTime;
		/**
		 * Number of down actions seen since the last onLogicFrame, which resets it to zero.
		 */
		public int downcount = 0;			//内部状态使用，不了解用法请勿乱改
		public int upcount = 0;				//内部状态使用，不了解用法请勿乱改
		public Motionable target = null; 	//监听事件的对象
		public float basex;					//发送给target对象坐标的偏移量
		public float basey;					//发送给target对象坐标的偏移量
		public boolean pressing = false;	//是否正在被按住
	}
	
	public static final int MAX_MOTION_POINT_COUNT = 10;
	/**
	 * Indexed by pointer id, so ids 0..9 each keep their own slot across events.
	 */
	private static MotionPoint[] points = new MotionPoint[MAX_MOTION_POINT_COUNT];
	private static Object lock;
	/**
	 * Multipliers applied to every raw coordinate before it is stored; both start at 1.
	 */
	public static float xScale;
	public static float yScale;
	static {
		for(int i=0; i<MAX_MOTION_POINT_COUNT; i++) {
			points[i] = new MotionPoint();
		}
		lock = new Object();
		xScale = 1f;
		yScale = 1f;
	}
	
	//5:支持多点触控接口
	private static int motionVersion = 0;
	static {
		// getMethod signals a missing method by throwing NoSuchMethodException, so the catch is
		// what selects the single-pointer path.
		try {
			Class c = MotionEvent.class;
			Method m = c.getMethod("getPointerCount");
			if(m==null) {
				throw new NoSuchMethodException();
			}
			m = c.getMethod("getPointerId", int.class);
			if(m==null) {
				throw new NoSuchMethodException();
			}
			m = c.getMethod("getX", int.class);
			if(m==null) {
				throw new NoSuchMethodException();
			}
			m = c.getMethod("getY", int.class);
			if(m==null) {
				throw new NoSuchMethodException();
			}
			motionVersion = 5;
		}catch(Exception e) {	
			motionVersion = 0;
		}
	}
	
	private interface wrapperInterface {
		public void processMotionEvent(MotionEvent event);
	}
	
	private static wrapperInterface wrapper;
	static {
		// The wrapper is chosen once here, and every later processMotionEvent call goes through
		// it.
		if(motionVersion>=5) {
			//2.0正常写法
			wrapper = new wrapperInterface() {
				@Override
				public void processMotionEvent(MotionEvent event) {
					//更新所有点的坐标和时间
					int n = event.getPointerCount();
					for(int i=0; i<n; i++) {
						int id = event.getPointerId(i);
						// Ids outside 0..9 have no slot and are skipped rather than overflowing
						// the array.
						if(id<0||id>=MAX_MOTION_POINT_COUNT) {
							//id数值异常, 直接忽略
							continue;
						}
						float newx = event.getX(i) * xScale;
						float newy = event.getY(i) * yScale;
						long eventtime = event.getEventTime();
						//这里应该是估算动量
						long t = eventtime - points[id].lastEventTime;
						// When two events share a timestamp (t == 0), the previous velocity is
						// kept, which avoids a division by zero.
						if(t>0) {
							points[id].vx = (newx-points[id].x)/t;
							points[id].vy = (newy-points[id].y)/t;
						}
						points[id].lastEventTime = eventtime;
						points[id].x = newx;
						points[id].y = newy;
						points[id].pressure = event.getPressure(i);
					}
					//单独处理下当前动作
					int action = event.getAction();
					// The bits above ACTION_POINTER_ID_SHIFT hold the index of the pointer that
					// acted. It is mapped to its id so the action lands in the same slot the loop
					// above updated.
					int pointerId = event.getPointerId(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
					// For a second finger going down, the action is 0x0105: shifting by 8 gives
					// pointer index 1, and masking gives code 5 (ACTION_POINTER_DOWN).
					int actionCode = action & MotionEvent.ACTION_MASK;
					if(pointerId<0||pointerId>=MAX_MOTION_POINT_COUNT) {
						//id数值异常, 直接忽略
						return;
					}
					switch(actionCode) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						points[pointerId].downcount++;
						points[pointerId].pressing = true;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						points[pointerId].upcount++;
						points[pointerId].pressing = false;
						break;
					}
				}
			};		
		}else {
			//1.6兼容写法
			wrapper = new wrapperInterface() {
				@Override
				public void processMotionEvent(MotionEvent event) {
					long eventtime = event.getEventTime();
					//更新速度，这里或者更新整体速度，或者各自内部更新速度。或者在GETVX处进行更新，比如vx=(event.getX()-points[0].x)/(eventtime-lastEventtime),vy=...
					float newx = event.getX() * xScale;
					float newy = event.getY() * yScale;
					// The legacy path tracks only slot 0. Pointer-down/up actions fall outside its
					// switch and are ignored.
					long t = eventtime - points[0].lastEventTime;
					if(t>0) {
						points[0].vx = (newx-points[0].x)/t;
						points[0].vy = (newy-points[0].y)/t;
					}
					
					int s = event.getAction() & MotionEvent.ACTION_MASK;
					switch(s) {
					case MotionEvent.ACTION_DOWN:
						points[0].downcount++;
						points[0].pressing = true;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						points[0].upcount++;
						points[0].pressing = false;
						break;
					}
					
								
					points[0].x = event.getX() * xScale;
					points[0].y = event.getY() * yScale;
					points[0].pressure = event.getPressure();
					points[0].lastEventTime = eventtime;
				}
				
			};
		}
	}
	
	/**
	 * 该接口中所有方法均是logic线程中调用
	 */
	public interface Handler {
		public void onTouchDown(int which);
		public void onTouchUp(int which);
	}
	
	
	/**
	 * Out-of-range ids fall back to slot 0 instead of throwing. The live slot object is returned
	 * without taking the lock.
	 */
	public static MotionPoint getPoint(int which) {
		if(which>=0&&which<MAX_MOTION_POINT_COUNT) {
			return points[which];
		}else {
			return points[0];
		}
	}
	
	/**
	 * 该方法由OS消息泵线程调用
	 */
	public static void processMotionEvent(MotionEvent event) {
		synchronized(lock) {
			wrapper.processMotionEvent(event);
		}	
	}
	
	/**
	 * 主循环中调用，用于更新
	 */
	public static void onLogicFrame(Handler engine) {
		// Three passes run in order: downs, then moves, then releases. A target bound inside
		// onTouchDown therefore gets its first onMotionMove in the same frame.
		synchronized(lock) {
			//处理点击
			for(int i=0; i<MAX_MOTION_POINT_COUNT; i++) {
				// A tap that goes down and up between two frames leaves downcount 1 with pressing
				// false. onTouchDown is skipped, but the release pass still reports onTouchUp.
				if(points[i].downcount>0 && points[i].pressing) {
					engine.onTouchDown(i);
				}
				points[i].downcount = 0;
			}
			//处理按住滑动
			for(int i=0; i<MAX_MOTION_POINT_COUNT; i++) {
				if(points[i].pressing && points[i].target!=null) {
					points[i].target.onMotionMove(i, points[i].x-points[i].basex, points[i].y-points[i].basey);
				}
			}
			//处理释放
			for(int i=0; i<MAX_MOTION_POINT_COUNT; i++) {
				// A release reports onMotionOver with base-relative coordinates and unbinds the
				// target, so one release ends one motion.
				if(points[i].upcount>0 && !points[i].pressing)  {
					engine.onTouchUp(i);
					if(points[i].target!=null) {
						points[i].target.onMotionOver(i, points[i].x-points[i].basex, points[i].y-points[i].basey);
						points[i].target = null;
					}
				}
				points[i].upcount = 0;
			}
		}
	}
	
	
	/**
	 * Pending downs, ups and pressing flags are dropped, but any bound target stays. It gets
	 * onMotionOver at the next release counted for that slot.
	 */
	public static void ignoreTouchEvent() {
		synchronized(lock) {
			for(int i=0; i<MAX_MOTION_POINT_COUNT; i++) {
				points[i].downcount = 0;
			}
			for(int i=0; i<MAX_MOTION_POINT_COUNT; i++) {
				points[i].pressing = false;
			}
			for(int i=0; i<MAX_MOTION_POINT_COUNT; i++) {
				points[i].upcount = 0;
			}
		}
	}
	
	/**
	 * A previous target is told onMotionCancel before being replaced. Ids outside 0..9 are
	 * ignored, and the begin coordinates are unoffset because the base is reset to 0.
	 */
	public static void startMotion(int which, Motionable target) {
		if(which>=0&&which<MAX_MOTION_POINT_COUNT) {
			if(points[which].target!=null) {
				points[which].target.onMotionCancel(which);
			}
			points[which].target = target;
			points[which].basex = 0;
			points[which].basey = 0;
			target.onMotionBegin(which, points[which].x, points[which].y);
		}
	}
	
	/**
	 * Later coordinates are sent relative to the base: a point at x = 200 with basex = 50 reaches
	 * the target as 150.
	 */
	public static void startMotion(int which, Motionable target, float basex, float basey) {
		if(which>=0&&which<MAX_MOTION_POINT_COUNT) {
			if(points[which].target!=null) {
				points[which].target.onMotionCancel(which);
			}
			points[which].target = target;
			points[which].basex = basex;
			points[which].basey = basey;
			target.onMotionBegin(which, points[which].x-basex, points[which].y-basey);
		}
	}
	
	/**
	 * 强行取消一个MOTION的监听，一般不要调用（系统自动取消）
	 */
	public static void cancelMotion(int which) {
		// Only a slot with a bound target is affected, and its target receives onMotionCancel
		// rather than onMotionOver.
		if(which>=0&&which<MAX_MOTION_POINT_COUNT) {
			if(points[which].target!=null) {
				points[which].target.onMotionCancel(which);
				points[which].target = null;
			}
		}
	}
	
}
