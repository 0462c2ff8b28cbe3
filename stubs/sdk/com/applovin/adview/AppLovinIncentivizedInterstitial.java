package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for AppLovin's rewarded (incentivized) interstitial: preloads one ad through the SDK's
 * ad service and shows it once, as the interstitial dialog does, with its reward verified.
 */
public class AppLovinIncentivizedInterstitial
{
	private final AppLovinSdk mSdk;
	private AppLovinAd mAd = null;

	public AppLovinIncentivizedInterstitial(AppLovinSdk sdk)
	{
		mSdk = sdk;
	}

	public void preload(final AppLovinAdLoadListener listener)
	{
		mSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener()
		{
			@Override
			public void adReceived(AppLovinAd ad)
			{
				mAd = ad;
				listener.adReceived(ad);
			}

			@Override
			public void failedToReceiveAd(int errorCode)
			{
				listener.failedToReceiveAd(errorCode);
			}
		});
	}

	public boolean isAdReadyToDisplay()
	{
		return mAd != null && !mAd.shown;
	}

	public void show(Activity activity, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener playback, AppLovinAdDisplayListener display)
	{
		// The activity argument is ignored in this stub.
		AppLovinInterstitialAdDialog.play(mAd, display, playback, reward);
	}
}
