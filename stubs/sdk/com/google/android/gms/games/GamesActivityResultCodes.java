package com.google.android.gms.games;

/**
 * Stand-in for Google Play Games' GamesActivityResultCodes: the result a Games screen gives back
 * when the client must connect again.
 */
public class GamesActivityResultCodes
{
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
