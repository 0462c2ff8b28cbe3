package com.google.android.gms.games;

/**
 * Stand-in for Google Play Games' GamesStatusCodes: the status codes the stand-in answers with.
 */
public class GamesStatusCodes
{
	public static final int STATUS_OK							= 0;
	public static final int STATUS_SNAPSHOT_NOT_FOUND			= 4000;
	public static final int STATUS_SNAPSHOT_CONFLICT			= 4004;
	public static final int STATUS_SNAPSHOT_CONFLICT_MISSING	= 4006;
}
