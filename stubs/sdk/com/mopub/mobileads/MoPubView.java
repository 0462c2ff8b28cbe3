package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for MoPub's banner view: keeps its ad unit and listener (the app loads no banner). */
public class MoPubView extends FrameLayout
{
	public interface BannerAdListener
	{
	}

	private String mAdUnitId = null;
	private BannerAdListener mListener = null;

	public MoPubView(Context context) { super(context); }
	public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
	public void setBannerAdListener(BannerAdListener listener) { mListener = listener; }
}
