package com.google.android.gms.games.snapshot;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games' Snapshots (Games.Snapshots): the game server keeps each saved
 * game by name (bytes, description, cover). A test may set a conflicting version of a save; every
 * open of it then answers STATUS_SNAPSHOT_CONFLICT until resolveConflict keeps one of the two.
 */
public class Snapshots
{
	private static final Map<String, Snapshot> sKept = new HashMap<String, Snapshot>();
	private static Snapshot sConflicting	= null;
	private static String sConflictId		= null;
	private static int siConflictCount		= 0;

	public static class OpenSnapshotResult
	{
		private final Status mStatus;
		private final Snapshot mSnapshot;
		private final String mConflictId;
		private final Snapshot mConflictingSnapshot;

		OpenSnapshotResult(int iStatus, Snapshot snapshot, String conflictId, Snapshot conflictingSnapshot)
		{
			mStatus					= new Status(iStatus);
			mSnapshot				= snapshot;
			mConflictId				= conflictId;
			mConflictingSnapshot	= conflictingSnapshot;
		}

		public Status getStatus()
		{
			return mStatus;
		}

		public Snapshot getSnapshot()
		{
			return mSnapshot;
		}

		/** Null unless the status is STATUS_SNAPSHOT_CONFLICT. */
		public String getConflictId()
		{
			return mConflictId;
		}

		public Snapshot getConflictingSnapshot()
		{
			return mConflictingSnapshot;
		}
	}

	public static class CommitSnapshotResult
	{
		private final Status mStatus;

		CommitSnapshotResult(int iStatus)
		{
			mStatus = new Status(iStatus);
		}

		public Status getStatus()
		{
			return mStatus;
		}
	}

	public static class DeleteSnapshotResult
	{
		private final Status mStatus;

		DeleteSnapshotResult(int iStatus)
		{
			mStatus = new Status(iStatus);
		}

		public Status getStatus()
		{
			return mStatus;
		}
	}

	/** Makes the save of this name conflict with a version holding these bytes. */
	public static void setConflict(String name, byte[] data)
	{
		sConflicting	= new Snapshot(new SnapshotMetadata(name, null, null), data);
		sConflictId		= "conflict-" + (++siConflictCount);
	}

	public static void reset()
	{
		sKept.clear();
		sConflicting	= null;
		sConflictId		= null;
	}

	/** A fresh open copy of a kept snapshot, so writes reach the server only on commit. */
	private static Snapshot copy(Snapshot kept)
	{
		return new Snapshot(kept.getMetadata(), kept.mContents.readFully());
	}

	private static Snapshot keep(String name, String description, Uri coverImageUri, byte[] data)
	{
		Snapshot kept = new Snapshot(new SnapshotMetadata(name, description, coverImageUri), data);
		sKept.put(name, kept);
		return kept;
	}

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean bCreateIfNotFound)
	{
		Snapshot kept = sKept.get(name);
		if (kept == null && bCreateIfNotFound)
			kept = keep(name, null, null, new byte[0]);

		OpenSnapshotResult result;
		if (kept == null)
			result = new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null, null);
		else if (sConflicting != null && sConflicting.getMetadata().getUniqueName().equals(name))
			result = new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, copy(kept), sConflictId, copy(sConflicting));
		else
			result = new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, copy(kept), null, null);
		return new PendingResult<OpenSnapshotResult>(result);
	}

	/** Keeps the snapshot's bytes with the changed metadata, and closes the snapshot. */
	public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change)
	{
		SnapshotMetadata metadata = snapshot.getMetadata();
		String name = metadata.getUniqueName();
		// The cover bitmap itself is never stored: only a made-up content uri is kept, where Play
		// Games uploads the image.
		keep(name, change.mDescription != null ? change.mDescription : metadata.getDescription(),
				change.mCoverImage != null ? Uri.parse("content://com.google.android.gms.games/snapshots/" + name + "/cover") : metadata.getCoverImageUri(),
				snapshot.mContents.readFully());
		snapshot.mContents = null;
		return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(GamesStatusCodes.STATUS_OK));
	}

	public PendingResult<DeleteSnapshotResult> delete(GoogleApiClient client, SnapshotMetadata metadata)
	{
		boolean bDeleted = sKept.remove(metadata.getUniqueName()) != null;
		return new PendingResult<DeleteSnapshotResult>(new DeleteSnapshotResult(bDeleted ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND));
	}

	/** Keeps the chosen snapshot's bytes and metadata as the save, ends the conflict and opens the save. */
	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot)
	{
		if (sConflictId == null || !sConflictId.equals(conflictId))
			return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT_MISSING, null, null, null));

		SnapshotMetadata metadata = snapshot.getMetadata();
		Snapshot kept = keep(sConflicting.getMetadata().getUniqueName(), metadata.getDescription(), metadata.getCoverImageUri(), snapshot.mContents.readFully());
		sConflicting	= null;
		sConflictId		= null;
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, copy(kept), null, null));
	}
}
