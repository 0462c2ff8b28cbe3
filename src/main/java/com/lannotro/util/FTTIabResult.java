package com.lannotro.util;

/**
 * The outcome of a billing operation: the store's response code (0 is success, negative codes are
 * the helper's own errors) and a message.
 */
public class FTTIabResult
{
	int mResponse;
	String mMessage;

	public FTTIabResult(int response, String message)
	{
		mResponse = response;
		// The code always follows the message: ("Done", 7) reads "Done (response: 7)".
		mMessage = message + " (response: " + response + ")";
	}

	public boolean isSuccess()
	{
		return mResponse == FTTIabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage;
	}
}
