package com.applovin.sdk;

/** Stand-in for a loaded AppLovin ad, which can be shown once. */
public class AppLovinAd
{
	/** Stand-in state: set once the ad has been shown. */
	public boolean shown = false;
}
