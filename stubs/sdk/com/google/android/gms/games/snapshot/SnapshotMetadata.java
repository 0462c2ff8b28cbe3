package com.google.android.gms.games.snapshot;

import android.net.Uri;

/**
 * Stand-in for Google Play Games' SnapshotMetadata: a snapshot's name, description and cover.
 */
public class SnapshotMetadata
{
	private final String mUniqueName;
	private final String mDescription;
	private final Uri mCoverImageUri;

	SnapshotMetadata(String uniqueName, String description, Uri coverImageUri)
	{
		mUniqueName		= uniqueName;
		mDescription	= description;
		mCoverImageUri	= coverImageUri;
	}

	public String getUniqueName()
	{
		return mUniqueName;
	}

	public String getDescription()
	{
		return mDescription;
	}

	/** Null until a cover image has been committed. */
	public Uri getCoverImageUri()
	{
		return mCoverImageUri;
	}
}
