package com.facebook.ads;

/** Stand-in for Audience Network's Ad: what a listener is told about (an interstitial or a native ad). */
public interface Ad
{
}
