package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Flurry's interstitial ad of one ad space: a fetch answers its listener on the main
 * looper; a fetched ad shows once, displayed at once and, SHOW_MILLIS later, its video completed
 * and closed.
 */
public class FlurryAdInterstitial
{
	public static final long SHOW_MILLIS = 1000;

	/** A test may set: the next fetch fails with this Flurry error code (0: none). */
	public static int failNextFetch = 0;

	private FlurryAdInterstitialListener mListener = null;
	private boolean mbReady = false;

	public static void reset() { failNextFetch = 0; }

	public FlurryAdInterstitial(Context context, String adSpace) {}

	public void setListener(FlurryAdInterstitialListener listener) { mListener = listener; }

	public boolean isReady() { return mbReady; }

	public void fetchAd()
	{
		final int error = failNextFetch;
		failNextFetch = 0;
		new Handler(Looper.getMainLooper()).post(() ->
		{
			mbReady = error == 0;
			if (mbReady)
				mListener.onFetched(this);
			else
				mListener.onError(this, FlurryAdErrorType.FETCH, error);
		});
	}

	public void displayAd()
	{
		if (!mbReady)
			return;
		mbReady = false;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> mListener.onDisplay(this));
		// Closes by itself after SHOW_MILLIS; a real Flurry ad closes when the user dismisses it.
		handler.postDelayed(() ->
		{
			mListener.onVideoCompleted(this);
			mListener.onClose(this);
		}, SHOW_MILLIS);
	}
}
