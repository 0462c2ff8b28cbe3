package com.mopub.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for MoPub's entry point, for rewarded videos: loads by ad unit in memory and reports to
 * the rewarded video listener on the main looper. A loaded video shows once: it starts at once
 * and, SHOW_MILLIS later, completes with a successful reward and closes. The lifecycle and back
 * calls have nothing to do here.
 */
public class MoPub
{
	public static final long SHOW_MILLIS = 1000;

	/** A test may set: the next load (rewarded video or interstitial) fails with this error. */
	public static MoPubErrorCode failNextLoad = null;

	private static MoPubRewardedVideoListener sListener = null;
	private static final Set<String> sLoaded = new HashSet<String>();

	public static void reset()
	{
		failNextLoad = null;
		sLoaded.clear();
	}

	/** Takes the error a test set for the next load, if any. */
	public static MoPubErrorCode takeLoadError()
	{
		MoPubErrorCode error = failNextLoad;
		failNextLoad = null;
		return error;
	}

	/**
	 * Does nothing; loads work without it here, unlike MoPub.
	 */
	public static void initializeRewardedVideo(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onStop(Activity activity) {}
	public static void onRestart(Activity activity) {}
	public static void onDestroy(Activity activity) {}
	public static void onBackPressed(Activity activity) {}
	public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) { sListener = listener; }
	public static boolean hasRewardedVideo(String adUnitId) { return sLoaded.contains(adUnitId); }

	public static void loadRewardedVideo(final String adUnitId)
	{
		final MoPubErrorCode error = takeLoadError();
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (error != null)
				sListener.onRewardedVideoLoadFailure(adUnitId, error);
			else
			{
				sLoaded.add(adUnitId);
				sListener.onRewardedVideoLoadSuccess(adUnitId);
			}
		});
	}

	public static void showRewardedVideo(final String adUnitId)
	{
		if (!sLoaded.remove(adUnitId))
			return;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> sListener.onRewardedVideoStarted(adUnitId));
		handler.postDelayed(() ->
		{
			// Always a successful reward with no label or amount, unlike MoPub's.
			sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true));
			sListener.onRewardedVideoClosed(adUnitId);
		}, SHOW_MILLIS);
	}
}
