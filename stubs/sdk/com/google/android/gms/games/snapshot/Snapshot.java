package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Google Play Games' Snapshot: an open saved game, its metadata and its contents.
 */
public class Snapshot
{
	private final SnapshotMetadata mMetadata;
	SnapshotContents mContents;

	Snapshot(SnapshotMetadata metadata, byte[] data)
	{
		mMetadata	= metadata;
		mContents	= new SnapshotContents(data);
	}

	public SnapshotMetadata getMetadata()
	{
		return mMetadata;
	}

	/** Null once the snapshot has been committed and closed. */
	public SnapshotContents getSnapshotContents()
	{
		return mContents;
	}
}
