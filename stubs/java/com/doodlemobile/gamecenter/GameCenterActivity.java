// Stand-in for the leaderboard/ad SDK (com.doodlemobile.gamecenter), which can't be had here.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.doodlemobile.gamecenter.model.GameCenterPrefences;

/** Plain screen naming the profile or leaderboard page it was asked for (extra "classname"). */
public class GameCenterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String classname = getIntent().getStringExtra("classname");
		if (classname != null && classname.endsWith("ProfileActivity"))
			GameCenterPrefences.isFirstOpen = false;
		TextView text = new TextView(this);
		text.setText(classname);
		setContentView(text);
	}
}
