package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status: the status code a call answered with.
 */
public class Status
{
	private final int miStatusCode;

	public Status(int iStatusCode)
	{
		miStatusCode = iStatusCode;
	}

	public int getStatusCode()
	{
		return miStatusCode;
	}

	public boolean isSuccess()
	{
		return miStatusCode == CommonStatusCodes.SUCCESS;
	}

	@Override
	public String toString()
	{
		return "Status{statusCode=" + miStatusCode + "}";
	}
}
