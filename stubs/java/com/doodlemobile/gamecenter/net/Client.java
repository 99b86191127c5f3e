// Stand-in for the leaderboard/ad SDK (com.doodlemobile.gamecenter), which can't be had here.
package com.doodlemobile.gamecenter.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.SubmitScore;

/** Answers as a reachable leaderboard would: keeps every submitted score. */
public class Client {
	public static final List<Integer> scores = Collections.synchronizedList(new ArrayList<Integer>());

	public static int connect(Context context, SubmitScore request) {
		scores.add(request.score);
		return APICode.SUCCESS;
	}
}
