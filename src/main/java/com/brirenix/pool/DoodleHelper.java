/*
 * Connects game code to an external game-center library and the store page. Static entry points
 * post message codes to one shared handler instance, which init binds to the current activity.
 * handleMessage then forwards each request to the activity's UI thread or to the library's
 * platform handler. Score submission shows a progress dialog, runs the network call in an
 * AsyncTask and reports the result by toast or by opening the leaderboards. A flag blocks
 * overlapping submissions. init must run before any other static call, because the shared handler
 * stays null until then.
 */
package com.brirenix.pool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.doodlemobile.gamecenter.GameCenterActivity;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.SubmitScore;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;

public class DoodleHelper extends Handler {
	private static final int OPEN_LEADER_BOARDS = 1;
	private static final int SHOW_FEATURE_GAMES = 2;
	private static final int HIDE_FEATURE_GAMES = 3;
	private static final int SUBMIT_SCORE = 4;
	/**
	 * Constant false, so every static entry point posts its message; true would turn them all into
	 * no-ops.
	 */
	private static final boolean DISABLED = false;
	private static final int RATING_GAME = 9;
	private static final int SHOW_FEATURE_SCREEN = 11;
	private static final int HIDE_FEATURE_SCREEN = 12;
	public static final int DIALOG_PROMOTE_DIALOG = 980002;
	/**
	 * Passed unchanged as the message object when feature games are shown.
	 */
	private static final Rect FEATURE_VIEW_RECT_BOTTOM = new Rect(150, 360,
			650, 480);
	Activity activity;
	boolean bShowLeaderboardsAfterSubmit = false;

	public static int PLATFORM_AD_TYPE = 0;
	public static boolean	isadmobcountry = true;
	public boolean isFirstTime = true;
	private boolean isSubmitScore = false;
	public static int gameTimes = 0;

	private DoodleHelper() {

	}

	public static void onStop() {
		started = false;
	}

	static boolean started = false;
	static DoodleHelper handler;

	public static void init(Activity activity) {
		started = true;
		// A new instance is made only when none exists or the activity changed. Repeated init from
		// the same activity keeps the existing handler and its submission state. The no-argument
		// Handler constructor binds to the calling thread's looper, so handleMessage runs on the
		// thread that called init.
		if (handler == null || handler.activity != activity) {
			handler = new DoodleHelper();
			handler.activity = activity;
			if (PLATFORM_AD_TYPE == 2) {
			} else if (PLATFORM_AD_TYPE == 3) {
			}
			if (handler != null) {
				handler.requestNewInterstitial();
			}
		}
	}

	public static void openLeaderBoards() {
		if (!DISABLED)
			handler.sendEmptyMessage(OPEN_LEADER_BOARDS);
	}

	public static void showFeatureGame() {
		if (!DISABLED)
			handler.sendEmptyMessage(SHOW_FEATURE_GAMES);
	}

	public static void hideFeatureGame() {
		if (!DISABLED)
			handler.sendEmptyMessage(HIDE_FEATURE_GAMES);
	}

	public static void ratingGame() {
		if (!DISABLED)
			handler.sendEmptyMessage(RATING_GAME);
	}

	public static void showFeatureScreen() {
		if (!DISABLED)
			handler.sendEmptyMessage(SHOW_FEATURE_SCREEN);
	}

	public static void hideFeatureScreen() {
		if (!DISABLED)
			handler.sendEmptyMessage(HIDE_FEATURE_SCREEN);
	}

	public static int score = 0;

	/**
	 * The background submission reads the static score field, not the message's arg1. The
	 * leaderboard flag set here decides what onPostExecute does on success.
	 */
	public static void submitScore(int mScore) {
		if (!DISABLED) {
			handler.sendMessage(handler.obtainMessage(SUBMIT_SCORE, mScore, 0));
			handler.bShowLeaderboardsAfterSubmit = false;
			score = mScore;
		}
	}

	/**
	 * Same as submitScore, except that success opens the leaderboards instead of showing a toast.
	 */
	public static void submitScoreAndOpenLeaderBoards(int mScore) {
		if (!DISABLED) {
			handler.sendMessage(handler.obtainMessage(SUBMIT_SCORE, mScore, 0));
			handler.bShowLeaderboardsAfterSubmit = true;
			score = mScore;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		int showScreenType = 0;
		switch (msg.what) {
		case RATING_GAME:
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Opens this package's details page in the store through a view intent.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
				}
			});
			break;
		case OPEN_LEADER_BOARDS: {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(activity, GameCenterActivity.class);
					// The first open goes to the profile screen and later ones to the leaderboard.
					// The classname extra names the target screen, and each branch uses its own
					// request code for onActivityResult.
					if (GameCenterPrefences.getIsFirstOpen()) {
						intent.putExtra("classname",
								"com.doodlemobile.gamecenter.ProfileActivity");
						activity.startActivityForResult(intent, 100001);
					} else {
						intent.putExtra("classname",
								"com.doodlemobile.gamecenter.LeaderBoardActivity");
						activity.startActivityForResult(intent, 100002);
					}
				}
			});

		}
			break;
		case SHOW_FEATURE_SCREEN:
			// 1: fetion, 2: google
			if (PLATFORM_AD_TYPE == 1
					|| PLATFORM_AD_TYPE == 2) {
				showScreenType = PLATFORM_AD_TYPE;
			} else {
				if (isadmobcountry) {
					showScreenType = 2;
				} else {
					showScreenType = 1;
				}
			}
			ShowPlatformScreenRule(showScreenType);
			break;
		case HIDE_FEATURE_SCREEN:
			try {
				// Library calls run only when the library reports an active activity. Any
				// exception is printed and swallowed, so a library failure does not escape the
				// message loop.
				if (Platform.getActivity() != null) {

					Message msg_show_full_screen = Platform.getHandler(
							activity).obtainMessage(
							16, Boolean.valueOf(true));

					Platform.getHandler(activity).sendMessage(msg_show_full_screen);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		
			break;
		case SHOW_FEATURE_GAMES:
			try {
				if (Platform.getActivity() != null) {

					Platform.getHandler(activity).sendMessage(
							Message.obtain(Platform.getHandler(activity),
									5,
									FEATURE_VIEW_RECT_BOTTOM));

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case HIDE_FEATURE_GAMES:
			try {
				if (Platform.getActivity() != null) {
					Platform.getHandler(activity).sendEmptyMessage(6);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case SUBMIT_SCORE:
			// Moved to the UI thread because it creates and shows a ProgressDialog.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_submitScore();
				}
			});
			break;
		}
	}

	private void ShowPlatformScreenRule(int type) {
		Platform.getHandler(activity).sendEmptyMessage(9);
		Log.w("Ads", "---- platform full screen!");
		isFirstTime = false;
	}

	private ProgressDialog mInitDialog = null;
	private SubmitScoreTask mSubmitScoreTask = null;

	public void _submitScore() {
		// isSubmitScore stays true until onPostExecute, so a request that arrives mid-submission
		// is dropped, not queued.
		if (!isSubmitScore) {
			isSubmitScore = true;
			// The dialog is created once and then reused for later submissions.
			if (mInitDialog == null) {
				mInitDialog = new ProgressDialog(activity);
				mInitDialog.setMessage(activity.getText(R.string.submitting));
			}
			mInitDialog.show();
			mSubmitScoreTask = new SubmitScoreTask();
			mSubmitScoreTask.execute();
		}
	}

	private class SubmitScoreTask extends AsyncTask<Integer, String, Integer> {

		@Override
		public void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs on a background thread and returns one of the three codes from
			// submitScoreIntenal.
			return submitScoreIntenal();

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Success either opens the leaderboards through the static handler or shows a toast.
			// Failure separates an unreachable network from other errors.
			if (result == APICode.SUCCESS) {
				if (bShowLeaderboardsAfterSubmit) {
					openLeaderBoards();
				} else {
					Toast.makeText(activity.getBaseContext(),
							"Submit Score Success.", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (result == APICode.NETWORK_UNREACHABLE) {
					Toast.makeText(
							activity.getBaseContext(),
							"Submit Score Failed(Not Available Network)",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity.getBaseContext(),
							"Submit Score Failed.", Toast.LENGTH_SHORT).show();
				}
			}
			// The dialog is dismissed and the flag cleared on every outcome, so the next submit is
			// accepted.
			if (mInitDialog != null && mInitDialog.isShowing()) {
				mInitDialog.dismiss();
			}
			isSubmitScore = false;
		}
	}

	/**
	 * Sends the static score through the client, called from doInBackground off the UI thread. Any
	 * result other than success or an unreachable network collapses to ERROR.
	 */
	public int submitScoreIntenal() {

		SubmitScore request = new SubmitScore(activity.getBaseContext(),
				score);
		int res = Client.connect(activity.getBaseContext(), request);
		if (res == APICode.SUCCESS) {
			return APICode.SUCCESS;
		}
		if (APICode.NETWORK_UNREACHABLE == res) {
			return APICode.NETWORK_UNREACHABLE;
		}
		return APICode.ERROR;
	}

	final void requestNewInterstitial() {
	}

}
