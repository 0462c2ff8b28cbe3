package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's SharePhotoContent: the photos of one post. */
public final class SharePhotoContent
{
	/**
	 * No getPhotos here, unlike the Facebook SDK class.
	 */
	private final List<SharePhoto> mPhotos;

	private SharePhotoContent(List<SharePhoto> photos)
	{
		mPhotos = photos;
	}

	public static class Builder
	{
		private final List<SharePhoto> mPhotos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo)
		{
			mPhotos.add(photo);
			return this;
		}

		public SharePhotoContent build()
		{
			return new SharePhotoContent(mPhotos);
		}
	}
}
