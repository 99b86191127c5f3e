// Stand-in for the leaderboard/ad SDK (com.doodlemobile.gamecenter), which can't be had here.
package com.doodlemobile.gamecenter.api;

import android.content.Context;

/** A score submit request. */
public class SubmitScore {
	public final int score;

	public SubmitScore(Context context, int score) {
		this.score = score;
	}
}
