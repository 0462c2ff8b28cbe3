package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Audience Network's AdChoicesView: a plain view placed beside a native ad, measured as the small AdChoices icon. */
public class AdChoicesView extends View
{
	private static final int ICON_DP = 16;

	public AdChoicesView(Context context, NativeAd ad, boolean expandable)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A fixed 16 dp square whatever the specs, for example 48 px at density 3.
		int iSize = (int) (ICON_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(iSize, iSize);
	}
}
