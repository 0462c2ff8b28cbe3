package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for Audience Network's NativeAd: a load answers on the main looper (see AdSettings)
 * with an ad made for the placement; a registered view reports its clicks to the listener.
 */
public class NativeAd implements Ad
{
	/** Stand-in for an ad image: a plain object that is never fetched. */
	public static class Image
	{
	}

	private final String mPlacementId;
	private AdListener mListener = null;
	private boolean mbLoaded = false;
	private Image mIcon = null;
	private Image mCover = null;
	private View mRegisteredView = null;

	public NativeAd(Context context, String placementId)
	{
		mPlacementId = placementId;
	}

	public void setAdListener(AdListener listener)
	{
		mListener = listener;
	}

	public void loadAd()
	{
		AdSettings.answerLoad(this, mListener, () ->
		{
			mbLoaded = true;
			mIcon = new Image();
			mCover = new Image();
		});
	}

	public boolean isAdLoaded()
	{
		return mbLoaded;
	}

	public String getAdTitle()
	{
		// A fixed title built from the placement id, where Audience Network gives the advertiser's
		// title.
		return mbLoaded ? "Ad for " + mPlacementId : null;
	}

	public String getAdCallToAction()
	{
		return mbLoaded ? "Install Now" : null;
	}

	public Image getAdIcon()
	{
		return mIcon;
	}

	public Image getAdCoverImage()
	{
		return mCover;
	}

	public void registerViewForInteraction(View view)
	{
		mRegisteredView = view;
		view.setOnClickListener(v -> mListener.onAdClicked(this));
	}

	public void destroy()
	{
		if (mRegisteredView != null)
			mRegisteredView.setOnClickListener(null);
		mRegisteredView = null;
		mbLoaded = false;
		mIcon = null;
		mCover = null;
	}

	/** Shows a plain placeholder in place of the image (nothing is fetched). */
	public static void downloadAndDisplayImage(Image image, ImageView view)
	{
		if (image != null)
			view.setImageDrawable(new ColorDrawable(Color.LTGRAY));
	}
}
