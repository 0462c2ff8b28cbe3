package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * Stand-in for Google Play Games' LeaderboardScore: one ranked entry of a leaderboard.
 */
public class LeaderboardScore
{
	private final long mlRank;
	private final long mlScore;
	private final Player mHolder;

	LeaderboardScore(long lRank, long lScore, Player holder)
	{
		mlRank		= lRank;
		mlScore		= lScore;
		mHolder		= holder;
	}

	/**
	 * Bare digits here; Play Games returns a formatted, localized rank.
	 */
	public String getDisplayRank()
	{
		return Long.toString(mlRank);
	}

	public String getDisplayScore()
	{
		return Long.toString(mlScore);
	}

	public Player getScoreHolder()
	{
		return mHolder;
	}

	public String getScoreHolderDisplayName()
	{
		return mHolder.getDisplayName();
	}
}
