package com.google.android.gms.games;

/**
 * Stand-in for Google Play Games' Player: a signed-in player's id and display name.
 */
public class Player
{
	private final String mPlayerId;
	private final String mDisplayName;

	public Player(String playerId, String displayName)
	{
		mPlayerId		= playerId;
		mDisplayName	= displayName;
	}

	public String getPlayerId()
	{
		return mPlayerId;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}
}
