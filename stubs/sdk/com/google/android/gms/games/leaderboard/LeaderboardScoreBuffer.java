package com.google.android.gms.games.leaderboard;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Games' LeaderboardScoreBuffer: the scores a load answered, in rank
 * order.
 */
public class LeaderboardScoreBuffer
{
	private List<LeaderboardScore> mScores;

	LeaderboardScoreBuffer(List<LeaderboardScore> scores)
	{
		mScores = scores;
	}

	public int getCount()
	{
		return mScores.size();
	}

	public LeaderboardScore get(int i)
	{
		return mScores.get(i);
	}

	/** Frees the scores: the buffer reads as empty after. */
	public void release()
	{
		mScores = Collections.emptyList();
	}
}
