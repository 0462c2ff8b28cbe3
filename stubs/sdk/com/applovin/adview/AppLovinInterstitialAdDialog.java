package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

/**
 * Stand-in for AppLovin's interstitial dialog: shows a loaded ad once, on the main looper. It is
 * displayed at once and hidden SHOW_MILLIS later.
 */
public class AppLovinInterstitialAdDialog
{
	public static final long SHOW_MILLIS = 1000;

	private AppLovinAdDisplayListener mDisplayListener = null;

	public void setAdDisplayListener(AppLovinAdDisplayListener listener)
	{
		mDisplayListener = listener;
	}

	public void showAndRender(AppLovinAd ad)
	{
		play(ad, mDisplayListener, null, null);
	}

	/** Displays an ad not yet shown (its video begins); then its video ends fully watched, the reward is verified and it is hidden. */
	static void play(final AppLovinAd ad, final AppLovinAdDisplayListener display, final AppLovinAdVideoPlaybackListener playback, final AppLovinAdRewardListener reward)
	{
		if (ad == null || ad.shown)
			return;
		ad.shown = true;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() ->
		{
			display.adDisplayed(ad);
			if (playback != null)
				playback.videoPlaybackBegan(ad);
		});
		handler.postDelayed(() ->
		{
			if (playback != null)
				playback.videoPlaybackEnded(ad, 100, true);
			if (reward != null)
				reward.userRewardVerified(ad, new HashMap<String, String>());
			display.adHidden(ad);
		}, SHOW_MILLIS);
	}
}
