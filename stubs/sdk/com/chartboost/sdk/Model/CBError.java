package com.chartboost.sdk.Model;

/** Stand-in for Chartboost's error model: the errors a cache can fail with. */
public class CBError
{
	public enum CBImpressionError { INTERNAL, NO_AD_FOUND }
}
