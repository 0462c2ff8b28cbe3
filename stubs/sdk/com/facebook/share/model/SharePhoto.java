package com.facebook.share.model;

import android.graphics.Bitmap;

/** Stand-in for the Facebook SDK's SharePhoto: one photo to share, built from a bitmap. */
public final class SharePhoto
{
	private final Bitmap mBitmap;

	private SharePhoto(Bitmap bitmap)
	{
		mBitmap = bitmap;
	}

	public static class Builder
	{
		private Bitmap mBitmap;

		public Builder setBitmap(Bitmap bitmap)
		{
			mBitmap = bitmap;
			return this;
		}

		public SharePhoto build()
		{
			return new SharePhoto(mBitmap);
		}
	}
}
