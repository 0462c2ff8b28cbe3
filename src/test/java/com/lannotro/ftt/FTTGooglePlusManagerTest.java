/*
 * Drives the Google Play games manager the main activity owns through sign-in, friends,
 * leaderboards, achievements and cloud saves, and checks what the engine was told through
 * ShadowFTTJNI. The AsyncTasks that LoadGame starts go to a paused executor, so a test runs them
 * with runLoads and idles the main looper between them. Each test launches its own activity after
 * the executor is swapped in, sets any connection failure on GoogleApiClient first, and the
 * client's static state is reset afterwards. Save tests hand over base, conflict and upload files,
 * whose contents show which version won.
 */
package com.lannotro.ftt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.model.people.Person;
import com.lannotro.host.ShadowFTTJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FTTGooglePlusManagerTest
{
	private static final String SAVE = "ftt_save";

	// LoadGame's AsyncTask runs here, when the test says so.
	private final PausedExecutorService mBackground = new PausedExecutorService();
	private FTTMainActivity mActivity;
	private FTTGooglePlusManager mGoogle;
	private File mBase, mConflict, mUpload;

	@Before
	public void setUp()
	{
		// Must run before any activity is built so the AsyncTasks it starts go to this executor.
		ShadowPausedAsyncTask.overrideExecutor(mBackground);
	}

	@After
	public void tearDown()
	{
		// Clears the client's static state and stops the executor.
		GoogleApiClient.reset();
		mBackground.shutdown();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the game and lets onStart's sign-in finish. */
	private void launch()
	{
		mActivity = Robolectric.buildActivity(FTTMainActivity.class).setup().get();
		mGoogle = mActivity.mGooglePlusManager;
		idle();
	}

	/** Runs the queued LoadGame tasks and those they queue, at most ten. */
	private void runLoads()
	{
		// Each runNext runs one queued task and the idle after runs its main-thread part, which
		// may queue more; the cap of ten stops a load loop, and the final check fails if tasks
		// remain.
		for (int i = 0; i < 10 && mBackground.runNext(); i++)
			idle();
		assertFalse(mBackground.hasQueuedTasks());
	}

	/** The engine hands over its profile files (which loads the save when signed in). */
	private void setFiles()
	{
		File dir = mActivity.getFilesDir();
		mBase = new File(dir, "base.sav");
		mConflict = new File(dir, "conflict.sav");
		mUpload = new File(dir, "upload.sav");
		mGoogle.setProfileFilename(mBase.getPath(), mConflict.getPath(), mUpload.getPath());
	}

	/** Another device's save on the server, in conflict with this one's. */
	private void conflictOnServer(String mine, String theirs)
	{
		GoogleApiClient client = mGoogle.mGoogleApiClient;
		// Commits mine as this device's save, then registers theirs as a conflicting version of
		// the same snapshot name.
		Snapshot snapshot = Games.Snapshots.open(client, SAVE, true).await().getSnapshot();
		snapshot.getSnapshotContents().writeBytes(mine.getBytes());
		Games.Snapshots.commitAndClose(client, snapshot, new SnapshotMetadataChange.Builder().build()).await();
		Snapshots.setConflict(SAVE, theirs.getBytes());
	}

	private int serverStatus()
	{
		// Opened without create, so a deleted snapshot gives STATUS_SNAPSHOT_NOT_FOUND instead of
		// a new one.
		return Games.Snapshots.open(mGoogle.mGoogleApiClient, SAVE, false).await().getStatus().getStatusCode();
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()));
	}

	private static Object[] last(String name)
	{
		// Arguments of the latest call with this name; a name never called throws
		// IndexOutOfBoundsException.
		List<Object[]> calls = ShadowFTTJNI.calls(name);
		return calls.get(calls.size() - 1);
	}

	@Test
	public void loginReachesTheEngineAndLoadsTheFriends()
	{
		People.setVisiblePeople(new Person("p1", "Ann", "http://pics.invalid/ann.png"), new Person("p2", "Bob", null), new Person("p3", "Cy", "http://pics.invalid/cy.png"));
		launch();
		// launch's idle completes the sign-in onStart begins, so the engine has already heard
		// true.
		assertEquals(true, last("areConnectedToGoogle")[0]);

		mGoogle.Logout();
		assertFalse(mGoogle.LoggedIn());
		// Logout also clears the friend list.
		assertEquals(0, mGoogle.GetNumberOfFriends());

		mGoogle.Login();
		// LoggingIn holds until the connection callback runs on the next idle.
		assertTrue(mGoogle.LoggingIn());
		idle();
		assertTrue(mGoogle.LoggedIn());
		assertEquals(2, ShadowFTTJNI.calls("areConnectedToGoogle").size());
		assertEquals(true, last("areConnectedToGoogle")[0]);
		assertEquals(3, mGoogle.GetNumberOfFriends());
		assertEquals("p2", mGoogle.GetFriendID(1));
		assertEquals("Bob", mGoogle.GetFriendName(1));
		assertEquals("http://pics.invalid/ann.png", mGoogle.GetFriendURL("p1", 0));
		// A friend without a picture gives null.
		assertNull(mGoogle.GetFriendURL("p2", 1));
		assertEquals("http://pics.invalid/cy.png", mGoogle.GetFriendURL("p3", 2));
		assertEquals(GoogleApiClient.LOCAL_PLAYER_NAME, mGoogle.GetGamerID());
		assertEquals("Google Sign-in Complete", ShadowToast.getTextOfLatestToast());

		// A reconnect after a stop loads the same friends, once.
		mGoogle.onStop();
		mGoogle.onStart();
		idle();
		// Still 3 after the reconnect, so reloading replaces the list instead of adding to it.
		assertEquals(3, mGoogle.GetNumberOfFriends());
	}

	@Test
	public void submittedScoreComesBackFromLoadScoresAndAnEmptyBoardCountsAsNone()
	{
		launch();
		mGoogle.SubmitScore(1, 500);

		mGoogle.LoadScores(1, true, 5);
		// The load has started but not returned: waiting counts, and no value exists yet.
		assertTrue(mGoogle.HaveOrWaitingForScores());
		assertNull(mGoogle.GetScoresValue(0));
		idle();
		assertEquals("1", mGoogle.GetScoresRank(0));
		assertEquals("500", mGoogle.GetScoresValue(0));
		assertEquals(GoogleApiClient.LOCAL_PLAYER_ID, mGoogle.GetScorePlayerID(0));
		// A name limit of 5 keeps Local whole.
		assertEquals("Local", mGoogle.GetScoresName(0, 5));

		mGoogle.LoadScores(0, false, 5);
		idle();
		// Leaderboard 0 returns no entries, which counts as no scores.
		assertFalse(mGoogle.HaveOrWaitingForScores());
		assertNull(mGoogle.GetScoresValue(0));
	}

	@Test
	public void saveGameThenLoadGameGivesBackTheUploadedBytes() throws Exception
	{
		launch();
		setFiles();
		Files.write(mUpload.toPath(), "level=3".getBytes());
		// No snapshot is open yet, so the save first loads (creating an empty save), then saves.
		mGoogle.SaveGame("Level 3");
		// Runs the load and then the save it queues.
		runLoads();

		assertEquals("level=3", read(mBase));
		// false with the base file's path: a load without conflict.
		assertArrayEquals(new Object[] { false, mBase.getPath() }, last("haveLoadedGoogleSavedGame"));
		Snapshot kept = Games.Snapshots.open(mGoogle.mGoogleApiClient, SAVE, false).await().getSnapshot();
		assertEquals("Level 3", kept.getMetadata().getDescription());
		// The save also sets a cover image.
		assertNotNull(kept.getMetadata().getCoverImageUri());
	}

	@Test
	public void conflictWritesBothFilesAndResolveConflictSettlesIt() throws Exception
	{
		launch();
		conflictOnServer("mine", "theirs");
		setFiles();
		runLoads();
		assertEquals("mine", read(mBase));
		assertEquals("theirs", read(mConflict));
		// With a conflict the engine gets true and no path, and both versions are on disk: mine in
		// base, theirs in conflict.
		assertArrayEquals(new Object[] { true, null }, last("haveLoadedGoogleSavedGame"));

		// These arguments take the other device's version: base becomes theirs, the conflict file
		// is deleted and the server snapshot opens OK.
		mGoogle.ResolveConflict(false, false, null);
		runLoads();
		assertEquals("theirs", read(mBase));
		assertFalse(mConflict.exists());
		assertArrayEquals(new Object[] { false, mBase.getPath() }, last("haveLoadedGoogleSavedGame"));
		assertEquals(GamesStatusCodes.STATUS_OK, serverStatus());
	}

	@Test
	public void deleteGameSettlesAConflictThenRemovesTheFilesAndTheSnapshot() throws Exception
	{
		launch();
		conflictOnServer("mine", "theirs");
		setFiles();
		runLoads();

		// Files and snapshot are gone as soon as the call returns, before any queued task runs.
		mGoogle.DeleteGame();
		assertFalse(mBase.exists());
		assertFalse(mConflict.exists());
		assertEquals(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, serverStatus());

		// The save is reopened afresh, empty.
		runLoads();
		// false and no path: the fresh save is empty and without conflict.
		assertArrayEquals(new Object[] { false, null }, last("haveLoadedGoogleSavedGame"));
	}

	@Test
	public void internalErrorRetriesSignInWithoutHoldingTheUiThread() throws Exception
	{
		// INTERNAL_ERROR on the first connection makes the manager try again.
		GoogleApiClient.setConnectionFailure(new ConnectionResult(ConnectionResult.INTERNAL_ERROR, null));
		mActivity = Robolectric.buildActivity(FTTMainActivity.class).setup().get();
		mGoogle = mActivity.mGooglePlusManager;
		long lStart = System.nanoTime();
		idle();
		// The main-thread work after the failure must finish within one second, so the retry must
		// not wait on the UI thread.
		assertTrue(System.nanoTime() - lStart < 1000000000L);

		GoogleApiClient.setConnectionFailure(null);
		// With the failure cleared, polls up to 100 times 50 ms, idling each time, for the retry
		// to connect.
		for (int i = 0; i < 100 && !mGoogle.LoggedIn(); i++)
		{
			Thread.sleep(50);
			idle();
		}
		assertTrue(mGoogle.LoggedIn());
	}

	@Test
	public void failureWithResolutionAfterSignInAskedStartsTheResolution()
	{
		GoogleApiClient.setConnectionFailure(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
		launch();
		assertFalse(mGoogle.LoggedIn());
		// A failure before Login was asked for starts no resolution and tells the engine nothing.
		assertFalse(ShadowFTTJNI.received("areConnectedToGoogle"));

		PendingIntent resolution = PendingIntent.getActivity(mActivity, 0, new Intent("pick.account"), PendingIntent.FLAG_IMMUTABLE);
		GoogleApiClient.setConnectionFailure(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
		// No resolution has been started before Login.
		assertNull(shadowOf(mActivity).getLastIntentSenderRequest());
		mGoogle.Login();
		idle();
		ShadowActivity.IntentSenderRequest request = shadowOf(mActivity).getLastIntentSenderRequest();
		assertEquals(resolution.getIntentSender(), request.intentSender);
		// The resolution is started for result with request code 0, the code OnActivityResult is
		// later called with.
		assertEquals(0, request.requestCode);

		// The user signs in; the result comes back and the client connects.
		GoogleApiClient.setConnectionFailure(null);
		mGoogle.OnActivityResult(0, Activity.RESULT_OK, null);
		idle();
		assertTrue(mGoogle.LoggedIn());
		assertEquals(true, last("areConnectedToGoogle")[0]);
	}

	@Test
	public void showsBeforeSignInWaitForItAndReconnectRequiredSignsOut()
	{
		launch();
		GoogleApiClient client = mGoogle.mGoogleApiClient;
		ShadowActivity activity = shadowOf(mActivity);

		mGoogle.Logout();
		// Signed out, ShowAchievements returns false and starts nothing yet; the idle signs in and
		// then opens the screen with request code 1001.
		assertFalse(mGoogle.ShowAchievements());
		assertNull(activity.getNextStartedActivityForResult());
		idle();
		ShadowActivity.IntentForResult shown = activity.getNextStartedActivityForResult();
		assertEquals(1001, shown.requestCode);
		assertEquals(Games.Achievements.getAchievementsIntent(client).toUri(0), shown.intent.toUri(0));

		mGoogle.Logout();
		assertFalse(mGoogle.ShowLeaderboards(1));
		idle();
		shown = activity.getNextStartedActivityForResult();
		assertEquals(1002, shown.requestCode);
		// Leaderboard index 1 maps to the ID LEADERBOARD_ID_1, opened with request code 1002.
		assertEquals(Games.Leaderboards.getLeaderboardIntent(client, "LEADERBOARD_ID_1").toUri(0), shown.intent.toUri(0));

		// RESULT_RECONNECT_REQUIRED from that screen signs out and tells the engine false.
		mGoogle.OnActivityResult(1002, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(mGoogle.LoggedIn());
		assertEquals(false, last("areConnectedToGoogle")[0]);
	}
}
