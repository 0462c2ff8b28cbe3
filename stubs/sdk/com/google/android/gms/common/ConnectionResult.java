package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Stand-in for Google Play services' ConnectionResult: why a connect failed, and the
 * resolution (a PendingIntent the activity can start) when the user can fix it.
 */
public class ConnectionResult
{
	public static final int SIGN_IN_REQUIRED	= 4;
	public static final int NETWORK_ERROR		= 7;
	public static final int INTERNAL_ERROR		= 8;

	private final int miErrorCode;
	private final PendingIntent mResolution;

	public ConnectionResult(int iErrorCode, PendingIntent resolution)
	{
		miErrorCode	= iErrorCode;
		mResolution	= resolution;
	}

	public int getErrorCode()
	{
		return miErrorCode;
	}

	public boolean hasResolution()
	{
		return mResolution != null;
	}

	public PendingIntent getResolution()
	{
		return mResolution;
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{errorCode=" + miErrorCode + ", resolution=" + mResolution + "}";
	}
}
