package com.chartboost.sdk.Model;

/** Stand-in for Chartboost's error model: the errors a cache, or the record of a click, can fail with. */
public class CBError
{
	public enum CBImpressionError { INTERNAL, NO_AD_FOUND }
	/**
	 * No constants here, unlike Chartboost's click errors.
	 */
	public enum CBClickError { }
}
