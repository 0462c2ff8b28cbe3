package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play Games' SnapshotMetadataChange: the description and cover image a
 * commit sets; a part left null stays as it was.
 */
public class SnapshotMetadataChange
{
	final String mDescription;
	final Bitmap mCoverImage;

	private SnapshotMetadataChange(Builder builder)
	{
		mDescription	= builder.mDescription;
		mCoverImage		= builder.mCoverImage;
	}

	public static class Builder
	{
		private String mDescription;
		private Bitmap mCoverImage;

		public Builder setDescription(String description)
		{
			mDescription = description;
			return this;
		}

		public Builder setCoverImage(Bitmap coverImage)
		{
			mCoverImage = coverImage;
			return this;
		}

		public SnapshotMetadataChange build()
		{
			return new SnapshotMetadataChange(this);
		}
	}
}
