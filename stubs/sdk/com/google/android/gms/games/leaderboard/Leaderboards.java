package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Games' Leaderboards (Games.Leaderboards): the game server keeps the
 * best score submitted to each board. Its only player is the local one, so a board's ranked list
 * holds at most that score, at rank 1, in both the public and the social collection.
 */
public class Leaderboards
{
	private static final Map<String, Long> sBestScores = new HashMap<String, Long>();

	public static class LoadScoresResult
	{
		private final Status mStatus;
		private final LeaderboardScoreBuffer mScores;

		LoadScoresResult(Status status, LeaderboardScoreBuffer scores)
		{
			mStatus	= status;
			mScores	= scores;
		}

		public Status getStatus()
		{
			return mStatus;
		}

		public LeaderboardScoreBuffer getScores()
		{
			return mScores;
		}
	}

	public static void reset()
	{
		sBestScores.clear();
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long lScore)
	{
		// A higher score always wins here, where Play Games keeps the lowest one on a board set so
		// that smaller is better.
		Long best = sBestScores.get(leaderboardId);
		if (best == null || lScore > best)
			sBestScores.put(leaderboardId, lScore);
	}

	/**
	 * The span and the collection are ignored here.
	 */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int iSpan, int iCollection, int iMaxResults, boolean bForceReload)
	{
		List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
		Long best = sBestScores.get(leaderboardId);
		if (best != null && iMaxResults > 0)
			scores.add(new LeaderboardScore(1, best, new Player(GoogleApiClient.LOCAL_PLAYER_ID, GoogleApiClient.LOCAL_PLAYER_NAME)));
		return new PendingResult<LoadScoresResult>(new LoadScoresResult(new Status(GamesStatusCodes.STATUS_OK), new LeaderboardScoreBuffer(scores)));
	}

	/** The Games screen of one leaderboard. */
	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}

	/** The Games screen that lists every leaderboard. */
	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}
}
