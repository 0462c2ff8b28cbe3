package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

/** Stand-in for AppLovin's interstitial factory: creates the dialog that shows an ad. */
public class AppLovinInterstitialAd
{
	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context)
	{
		return new AppLovinInterstitialAdDialog();
	}
}
