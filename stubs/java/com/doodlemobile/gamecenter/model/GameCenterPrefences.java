// Stand-in for the leaderboard/ad SDK (com.doodlemobile.gamecenter), which can't be had here.
package com.doodlemobile.gamecenter.model;

public class GameCenterPrefences {
	/** True until GameCenterActivity has shown the profile screen once. */
	public static boolean isFirstOpen = true;

	public static boolean getIsFirstOpen() {
		return isFirstOpen;
	}
}
