package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken: the signed-in player's id and granted permissions;
 * LoginManager makes one current on a login and clears it on logOut. It does not expire.
 */
public class AccessToken
{
	private static AccessToken sCurrent;

	private final String mUserId;
	private final Set<String> mPermissions;

	public AccessToken(String userId, Collection<String> permissions)
	{
		mUserId = userId;
		mPermissions = new HashSet<String>(permissions);
	}

	public static AccessToken getCurrentAccessToken()
	{
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token)
	{
		sCurrent = token;
	}

	public String getUserId()
	{
		return mUserId;
	}

	public Set<String> getPermissions()
	{
		return mPermissions;
	}

	public boolean isExpired()
	{
		return false;
	}
}
