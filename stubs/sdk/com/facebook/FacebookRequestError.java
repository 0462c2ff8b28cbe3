package com.facebook;

/** Stand-in for the Facebook SDK's FacebookRequestError: the code and message of a failed Graph request. */
public class FacebookRequestError
{
	private final int mCode;
	private final String mMessage;

	public FacebookRequestError(int code, String message)
	{
		mCode = code;
		mMessage = message;
	}

	public int getErrorCode()
	{
		return mCode;
	}

	public String getErrorMessage()
	{
		return mMessage;
	}

	@Override
	public String toString()
	{
		return "{FacebookRequestError: " + mCode + ", " + mMessage + "}";
	}
}
