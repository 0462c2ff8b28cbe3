package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the AdColony SDK's entry point: keeps the app's listeners, the zones it configured
 * and the zones that have become unavailable. A configured zone is ready until a test makes it
 * unavailable; any other zone never is. Pause and resume have nothing to do.
 */
public class AdColony
{
	static final List<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();
	private static final List<AdColonyAdAvailabilityListener> sAvailabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
	private static final Set<String> sConfigured = new HashSet<String>();
	private static final Set<String> sUnavailable = new HashSet<String>();

	public static void reset()
	{
		sV4VCListeners.clear();
		sAvailabilityListeners.clear();
		sConfigured.clear();
		sUnavailable.clear();
	}

	/** A test may call: the zone's ads become available or not, and the availability listeners hear of it on the main looper. */
	public static void setZoneAvailable(final String zoneId, final boolean available)
	{
		if (available)
			sUnavailable.remove(zoneId);
		else
			sUnavailable.add(zoneId);
		new Handler(Looper.getMainLooper()).post(() ->
		{
			for (AdColonyAdAvailabilityListener listener : sAvailabilityListeners)
				listener.onAdColonyAdAvailabilityChange(available, zoneId);
		});
	}

	static boolean isZoneReady(String zoneId)
	{
		return sConfigured.contains(zoneId) && !sUnavailable.contains(zoneId);
	}

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
	{
		// Only zone ids count; the activity, options and app id are ignored.
		sConfigured.addAll(Arrays.asList(zoneIds));
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) { sV4VCListeners.add(listener); }
	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) { sAvailabilityListeners.add(listener); }
	public static void resume(Activity activity) {}
	public static void pause() {}
}
