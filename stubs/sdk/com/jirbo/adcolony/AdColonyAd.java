package com.jirbo.adcolony;

/** Stand-in for an AdColony ad, as its listener receives it. */
public class AdColonyAd
{
}
