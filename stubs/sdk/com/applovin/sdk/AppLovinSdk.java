package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AppLovin SDK's entry point: one instance, its settings, and its ad service,
 * which loads ads in memory and answers the load listener on the main looper.
 */
public class AppLovinSdk
{
	/** A test may set: the next load fails with this AppLovin error code (0: none). */
	public static int failNextLoad = 0;

	private static final AppLovinSdk sInstance = new AppLovinSdk();
	private final AppLovinSdkSettings mSettings = new AppLovinSdkSettings();
	private final AppLovinAdService mAdService = new AppLovinAdService();

	public static class AppLovinSdkSettings
	{
		private boolean mbVerboseLogging = false;

		/**
		 * The flag is only stored; nothing in this stub logs, verbose or not.
		 */
		public void setVerboseLogging(boolean verbose) { mbVerboseLogging = verbose; }
	}

	public static class AppLovinAdService
	{
		public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener)
		{
			final int error = failNextLoad;
			failNextLoad = 0;
			new Handler(Looper.getMainLooper()).post(() ->
			{
				if (error != 0)
					listener.failedToReceiveAd(error);
				else
					listener.adReceived(new AppLovinAd());
			});
		}
	}

	public static void reset() { failNextLoad = 0; }

	public static void initializeSdk(Context context) {}

	public static AppLovinSdk getInstance(Context context) { return sInstance; }

	public AppLovinSdkSettings getSettings() { return mSettings; }

	public AppLovinAdService getAdService() { return mAdService; }
}
