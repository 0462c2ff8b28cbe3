package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager: the token under which LoginManager and
 * ShareDialog register their callbacks. Their stand-ins report to those callbacks on the main
 * looper rather than through activity results, so onActivityResult handles nothing.
 */
public class CallbackManager
{
	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
