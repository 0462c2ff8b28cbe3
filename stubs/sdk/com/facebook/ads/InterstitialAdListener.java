package com.facebook.ads;

/** Stand-in for Audience Network's InterstitialAdListener: also told when the ad is displayed and dismissed. */
public interface InterstitialAdListener extends AdListener
{
	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);
}
