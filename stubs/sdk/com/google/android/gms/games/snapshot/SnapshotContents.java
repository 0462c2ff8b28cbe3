package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Google Play Games' SnapshotContents: the bytes of an open snapshot.
 */
public class SnapshotContents
{
	private byte[] mData;

	SnapshotContents(byte[] data)
	{
		mData = data.clone();
	}

	public byte[] readFully()
	{
		return mData.clone();
	}

	public boolean writeBytes(byte[] data)
	{
		mData = data.clone();
		return true;
	}
}
