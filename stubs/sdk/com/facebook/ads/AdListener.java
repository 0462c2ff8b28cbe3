package com.facebook.ads;

/** Stand-in for Audience Network's AdListener: told on the main looper how a load ended, and of clicks. */
public interface AdListener
{
	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);
}
