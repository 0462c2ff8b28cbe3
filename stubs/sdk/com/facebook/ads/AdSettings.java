package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Audience Network's AdSettings: keeps the test devices; a test may make the next ad
 * load fail (failNextLoad).
 */
public class AdSettings
{
	static final Set<String> sTestDevices = new HashSet<>();
	private static AdError sNextLoadError = null;

	public static void addTestDevice(String deviceId)
	{
		sTestDevices.add(deviceId);
	}

	/** The next loadAd, of any ad, reports this error instead of an ad. */
	public static void failNextLoad(AdError error)
	{
		sNextLoadError = error;
	}

	public static void reset()
	{
		sTestDevices.clear();
		sNextLoadError = null;
	}

	/** Answers a load on the main looper: marks the ad loaded and tells the listener, or reports the error set. */
	static void answerLoad(final Ad ad, final AdListener listener, final Runnable markLoaded)
	{
		final AdError error = sNextLoadError;
		sNextLoadError = null;
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (error != null)
			{
				listener.onError(ad, error);
				return;
			}
			markLoaded.run();
			listener.onAdLoaded(ad);
		});
	}
}
