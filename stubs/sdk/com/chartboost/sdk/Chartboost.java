package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK: caches interstitials and rewarded videos by location in memory
 * and reports to the delegate on the main looper. A cached ad shows once: displayed at once, and
 * SHOW_MILLIS later (a rewarded video completing first) closed and dismissed. Back closes an ad on
 * screen. The lifecycle calls have nothing to do here.
 */
public class Chartboost
{
	public static final long SHOW_MILLIS = 1000;

	/** A test may set: the next cache fails with this error. */
	public static CBError.CBImpressionError failNextLoad = null;

	private static ChartboostDelegate sDelegate = null;
	private static final Set<String> sInterstitials = new HashSet<String>();
	private static final Set<String> sVideos = new HashSet<String>();
	private static Runnable sCloseOnScreen = null;

	public static void reset()
	{
		failNextLoad = null;
		sInterstitials.clear();
		sVideos.clear();
		sCloseOnScreen = null;
	}

	/**
	 * The app id and signature are ignored; nothing is checked or contacted.
	 */
	public static void startWithAppId(Activity activity, String appId, String appSignature) {}
	public static void setDelegate(ChartboostDelegate delegate) { sDelegate = delegate; }
	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}
	public static void onDestroy(Activity activity) {}

	public static boolean onBackPressed()
	{
		Runnable close = sCloseOnScreen;
		if (close != null)
			close.run();
		return close != null;
	}

	public static void cacheInterstitial(String location) { cache(location, false); }
	public static void cacheRewardedVideo(String location) { cache(location, true); }
	public static boolean hasRewardedVideo(String location) { return sVideos.contains(location); }
	public static void showInterstitial(String location) { show(location, false); }
	public static void showRewardedVideo(String location) { show(location, true); }

	private static void cache(final String location, final boolean video)
	{
		if (!video && !sDelegate.shouldRequestInterstitial(location))
			return;
		final CBError.CBImpressionError error = failNextLoad;
		failNextLoad = null;
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (error != null && video)
				sDelegate.didFailToLoadRewardedVideo(location, error);
			else if (error != null)
				sDelegate.didFailToLoadInterstitial(location, error);
			else
			{
				(video ? sVideos : sInterstitials).add(location);
				if (video)
					sDelegate.didCacheRewardedVideo(location);
				else
					sDelegate.didCacheInterstitial(location);
			}
		});
	}

	private static void show(final String location, final boolean video)
	{
		Set<String> cached = video ? sVideos : sInterstitials;
		if (!cached.contains(location) || !(video ? sDelegate.shouldDisplayRewardedVideo(location) : sDelegate.shouldDisplayInterstitial(location)))
			return;
		cached.remove(location);
		final Runnable close = new Runnable()
		{
			@Override
			public void run()
			{
				if (sCloseOnScreen != this)
					return;
				sCloseOnScreen = null;
				if (video)
				{
					sDelegate.didCloseRewardedVideo(location);
					sDelegate.didDismissRewardedVideo(location);
				}
				else
				{
					sDelegate.didCloseInterstitial(location);
					sDelegate.didDismissInterstitial(location);
				}
			}
		};
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() ->
		{
			sCloseOnScreen = close;
			if (video)
			{
				sDelegate.willDisplayVideo(location);
				sDelegate.didDisplayRewardedVideo(location);
			}
			else
				sDelegate.didDisplayInterstitial(location);
		});
		handler.postDelayed(() ->
		{
			// The reward amount is set on Chartboost's dashboard, which the stand-in has not got.
			if (video && sCloseOnScreen == close)
				sDelegate.didCompleteRewardedVideo(location, 0);
			close.run();
		}, SHOW_MILLIS);
	}
}
