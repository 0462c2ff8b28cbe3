package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: initialising reads the app id from the app's
 * facebook_app_id string; the Graph stand-in answers "<app id>/scores" for that id.
 */
public final class FacebookSdk
{
	static String sApplicationId;

	public static void sdkInitialize(Context context)
	{
		int id = context.getResources().getIdentifier("facebook_app_id", "string", context.getPackageName());
		sApplicationId = id == 0 ? null : context.getString(id);
	}
}
