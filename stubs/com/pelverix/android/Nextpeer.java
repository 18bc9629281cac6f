// Stand-in for Nextpeer's tournament service: one tournament in memory, each report logged under "Nextpeer".
package com.pelverix.android;

import android.util.Log;

public class Nextpeer {

	private static final String TAG = "Nextpeer";
	private static boolean inTournament = false;

	// the dashboard starts a tournament at once here
	public static void launch() {
		Log.i(TAG, "dashboard");
		inTournament = true;
	}

	public static boolean isCurrentlyInTournament() {
		return inTournament;
	}

	public static void reportScoreForCurrentTournament(int score) {
		Log.i(TAG, "score " + score);
	}

	public static void reportControlledTournamentOverWithScore(int score) {
		Log.i(TAG, "game over " + score);
		inTournament = false;
	}

	public static void reportForfeitForCurrentTournament() {
		Log.i(TAG, "forfeit");
		inTournament = false;
	}
}
