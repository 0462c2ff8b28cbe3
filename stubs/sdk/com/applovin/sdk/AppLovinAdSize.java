package com.applovin.sdk;

/** Stand-in for AppLovin's ad sizes. */
public enum AppLovinAdSize { INTERSTITIAL }
