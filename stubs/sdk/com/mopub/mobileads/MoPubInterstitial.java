package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;

/**
 * Stand-in for MoPub's interstitial of one ad unit: a load answers its listener on the main looper
 * (failing when a test set MoPub.failNextLoad); a loaded ad shows once, shown at once and dismissed
 * SHOW_MILLIS later. Once destroyed it reports nothing more.
 */
public class MoPubInterstitial
{
	public interface InterstitialAdListener
	{
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	public static final long SHOW_MILLIS = 1000;

	private InterstitialAdListener mListener = null;
	private boolean mbReady = false;

	/**
	 * Activity and ad unit are ignored; every instance shares MoPub.failNextLoad.
	 */
	public MoPubInterstitial(Activity activity, String adUnitId) {}

	public void setInterstitialAdListener(InterstitialAdListener listener) { mListener = listener; }
	public boolean isReady() { return mbReady; }

	public void load()
	{
		final MoPubErrorCode error = MoPub.takeLoadError();
		new Handler(Looper.getMainLooper()).post(() ->
		{
			if (mListener == null)
				return;
			mbReady = error == null;
			if (mbReady)
				mListener.onInterstitialLoaded(this);
			else
				mListener.onInterstitialFailed(this, error);
		});
	}

	public void show()
	{
		if (!mbReady)
			return;
		mbReady = false;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> { if (mListener != null) mListener.onInterstitialShown(this); });
		handler.postDelayed(() -> { if (mListener != null) mListener.onInterstitialDismissed(this); }, SHOW_MILLIS);
	}

	public void destroy()
	{
		mbReady = false;
		mListener = null;
	}
}
