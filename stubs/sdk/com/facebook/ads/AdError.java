package com.facebook.ads;

/** Stand-in for Audience Network's AdError: why a load failed. */
public class AdError
{
	private final String mMessage;

	public AdError(String message)
	{
		mMessage = message;
	}

	public String getErrorMessage()
	{
		return mMessage;
	}
}
