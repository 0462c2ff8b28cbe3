package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for Audience Network's MediaView: a plain view (inflated from a layout) showing a placeholder for the ad's cover. */
public class MediaView extends View
{
	public MediaView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setNativeAd(NativeAd ad)
	{
		setBackground(ad.getAdCoverImage() != null ? new ColorDrawable(Color.LTGRAY) : null);
	}
}
