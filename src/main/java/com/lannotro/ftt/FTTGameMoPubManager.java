package com.lannotro.ftt;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * The game's MoPub manager: an interstitial only, whose listener keeps the displayed flag and
 * loads the next ad once one is dismissed.
 */
public class FTTGameMoPubManager extends FTTMoPubManager
{
	@Override
	public void Init( FTTMainActivity activity )
	{
		m_MoPubInterstitialListener = new MoPubInterstitial.InterstitialAdListener()
		{
			@Override
			public void onInterstitialLoaded(MoPubInterstitial interstitial)
			{
			}

			@Override
			public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
			{
			}

			@Override
			public void onInterstitialShown(MoPubInterstitial interstitial)
			{
				mbDisplayedInterstitialAd = true;
			}

			@Override
			public void onInterstitialDismissed(MoPubInterstitial interstitial)
			{
				mbDisplayedInterstitialAd = false;
				// The next ad is loaded as soon as one is dismissed, so one can be ready for the
				// next show.
				LoadFullscreenAd();
			}
		};

		// The two nulls leave the other ad kinds unset, so only the interstitial is set up.
		Setup(activity, null, null, activity.getString(R.string.mopub_interstitial_ad_id));
	}
}
