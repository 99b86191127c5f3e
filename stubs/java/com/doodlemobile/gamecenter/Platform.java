// Stand-in for the leaderboard/ad SDK (com.doodlemobile.gamecenter), which can't be had here.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/** Ad platform: its handler only logs the feature-screen and banner messages it gets. */
public class Platform {
	private static Activity activity;
	private static Handler handler;

	public static Activity getActivity() {
		return activity;
	}

	public static synchronized Handler getHandler(Activity a) {
		activity = a;
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					Log.i("Platform", "message " + msg.what + (msg.obj != null ? " " + msg.obj : ""));
				}
			};
		}
		return handler;
	}
}
