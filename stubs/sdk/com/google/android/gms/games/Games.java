package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play Games' Games entry point: the API, its scope, the signed-in player,
 * the achievements the game server keeps, and the leaderboard and saved-game services.
 */
public class Games
{
	public static final Api API					= new Api("Games.API");
	public static final Scope SCOPE_GAMES		= new Scope("games");

	public static final Leaderboards Leaderboards	= new Leaderboards();
	public static final Snapshots Snapshots			= new Snapshots();

	public static class Players
	{
		/** The local player while the client is connected, else null. */
		public static Player getCurrentPlayer(GoogleApiClient client)
		{
			// Gives null while the client is not connected, where Play Games throws
			// IllegalStateException.
			return client.isConnected() ? new Player(GoogleApiClient.LOCAL_PLAYER_ID, GoogleApiClient.LOCAL_PLAYER_NAME) : null;
		}
	}

	public static class Achievements
	{
		private static final Set<String> sUnlocked = new HashSet<String>();

		public static void unlock(GoogleApiClient client, String id)
		{
			sUnlocked.add(id);
		}

		public static boolean isUnlocked(String id)
		{
			return sUnlocked.contains(id);
		}

		public static void reset()
		{
			sUnlocked.clear();
		}

		/** The Games screen that lists the achievements. */
		public static Intent getAchievementsIntent(GoogleApiClient client)
		{
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}
}
