package com.facebook.ads;

/** Stand-in for Audience Network's NativeAdViewAttributes: the colours a template is rendered with. */
public class NativeAdViewAttributes
{
	int mBackgroundColor;
	int mButtonColor;
	int mButtonTextColor;

	public NativeAdViewAttributes setBackgroundColor(int color)
	{
		mBackgroundColor = color;
		return this;
	}

	public NativeAdViewAttributes setButtonColor(int color)
	{
		mButtonColor = color;
		return this;
	}

	public NativeAdViewAttributes setButtonTextColor(int color)
	{
		mButtonTextColor = color;
		return this;
	}
}
