package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Audience Network's InterstitialAd: a load answers on the main looper (see
 * AdSettings); a show of a loaded ad is displayed at once and dismissed SHOW_MILLIS later.
 */
public class InterstitialAd implements Ad
{
	/** How long a shown interstitial stays on screen before it is dismissed. */
	public static final long SHOW_MILLIS = 1000;

	private InterstitialAdListener mListener = null;
	private boolean mbLoaded = false;

	/**
	 * The context and placement id are ignored, so any id loads.
	 */
	public InterstitialAd(Context context, String placementId)
	{
	}

	public void setAdListener(InterstitialAdListener listener)
	{
		mListener = listener;
	}

	public void loadAd()
	{
		AdSettings.answerLoad(this, mListener, () -> mbLoaded = true);
	}

	public boolean show()
	{
		if (!mbLoaded)
			return false;
		mbLoaded = false;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> mListener.onInterstitialDisplayed(this));
		handler.postDelayed(() -> mListener.onInterstitialDismissed(this), SHOW_MILLIS);
		return true;
	}

	public void destroy()
	{
		mbLoaded = false;
	}
}
