package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Audience Network's AdChoicesView: a plain view placed beside a native ad. */
public class AdChoicesView extends View
{
	public AdChoicesView(Context context, NativeAd ad, boolean expandable)
	{
		super(context);
	}
}
