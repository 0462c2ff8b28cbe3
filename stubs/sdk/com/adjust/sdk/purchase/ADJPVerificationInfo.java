/*
 * Holds a verification state, message and status code for reading.
 */
package com.adjust.sdk.purchase;

/**
 * Stand-in for the Adjust purchase SDK's verification answer.
 */
public class ADJPVerificationInfo
{
	private final ADJPVerificationState mState;
	private final String mMessage;
	private final Integer mStatusCode;

	ADJPVerificationInfo(ADJPVerificationState state, String message, Integer statusCode)
	{
		mState = state;
		mMessage = message;
		mStatusCode = statusCode;
	}

	public ADJPVerificationState getVerificationState()
	{
		return mState;
	}

	public String getMessage()
	{
		return mMessage;
	}

	public Integer getStatusCode()
	{
		return mStatusCode;
	}
}
