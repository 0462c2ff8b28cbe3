package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Scope: names a permission a GoogleApiClient asks for.
 */
public class Scope
{
	private final String mName;

	public Scope(String name)
	{
		mName = name;
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
