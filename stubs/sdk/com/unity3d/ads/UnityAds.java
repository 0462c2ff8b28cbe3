package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Unity Ads with its default placement: initialize loads an ad, and the placement's
 * state says whether one is ready; the listener hears on the main looper. A ready ad shows once:
 * it starts at once, finishes completed SHOW_MILLIS later, and the next ad is loaded.
 */
public class UnityAds
{
	public enum PlacementState { READY, WAITING, NOT_AVAILABLE, DISABLED, NO_FILL }
	public enum FinishState { COMPLETED }
	public enum UnityAdsError { INTERNAL_ERROR }

	public static final long SHOW_MILLIS = 1000;
	private static final String PLACEMENT = "defaultPlacement";

	/** A test may set: the next load ends in this state (NO_FILL, NOT_AVAILABLE or DISABLED) with an error. */
	public static PlacementState failNextLoad = null;

	private static IUnityAdsListener sListener = null;
	private static PlacementState sState = PlacementState.NOT_AVAILABLE;
	private static boolean sbDebugMode = false;

	public static void reset()
	{
		failNextLoad = null;
		sListener = null;
		sState = PlacementState.NOT_AVAILABLE;
	}

	/**
	 * Stored only; debug mode changes nothing here.
	 */
	public static void setDebugMode(boolean debugMode) { sbDebugMode = debugMode; }
	public static boolean isInitialized() { return sListener != null; }
	public static boolean isReady() { return sState == PlacementState.READY; }
	public static PlacementState getPlacementState() { return sState; }

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener)
	{
		// Game id and activity are ignored.
		sListener = listener;
		load();
	}

	public static void show(Activity activity)
	{
		if (!isReady())
			return;
		sState = PlacementState.WAITING;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> sListener.onUnityAdsStart(PLACEMENT));
		handler.postDelayed(() ->
		{
			// Always COMPLETED; Unity Ads can also report SKIPPED or ERROR.
			sListener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
			load();
		}, SHOW_MILLIS);
	}

	private static void load()
	{
		sState = PlacementState.WAITING;
		final PlacementState error = failNextLoad;
		failNextLoad = null;
		new Handler(Looper.getMainLooper()).post(() ->
		{
			sState = error == null ? PlacementState.READY : error;
			if (error == null)
				sListener.onUnityAdsReady(PLACEMENT);
			else
				sListener.onUnityAdsError(UnityAdsError.INTERNAL_ERROR, PLACEMENT + ": " + error);
		});
	}
}
