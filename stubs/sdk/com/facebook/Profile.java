package com.facebook;

/**
 * Stand-in for the Facebook SDK's Profile: the signed-in player's id and name; LoginManager makes
 * one current on a login and clears it on logOut.
 */
public class Profile
{
	private static Profile sCurrent;

	private final String mId;
	private final String mName;

	public Profile(String id, String name)
	{
		mId = id;
		mName = name;
	}

	public static Profile getCurrentProfile()
	{
		return sCurrent;
	}

	public static void setCurrentProfile(Profile profile)
	{
		sCurrent = profile;
	}

	public String getId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}
}
