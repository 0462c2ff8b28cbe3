/*
 * Connects an activity to Google Play Services (Plus, Games and the Drive app folder) and gives
 * the native side sign-in, achievements, leaderboards, a friend list and cloud saves, reporting
 * outcomes through FTTJNI. The four-argument Init builds the client, and onStart or Login connect
 * it. onConnectionFailed retries internal errors with backoff or launches a sign-in resolution
 * whose result comes back through OnActivityResult, and onConnected then opens any screen or game
 * load that was queued while offline. Cloud saves pass through three local files given by
 * setProfileFilename: LoadGame copies the snapshot into the base file, and on a conflict copies
 * the other version into the conflict file; ResolveConflict picks one, and SaveGame uploads the
 * upload file and reloads. mSnapshot, mConflictSnapshot and mResolveResult carry the open snapshot
 * between these calls, so each one relies on an earlier open.
 */
package com.lannotro.ftt;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The manager is its own connection and people-load listener, so connection events and each page
 * of friend results arrive at this one object.
 */
public class FTTGooglePlusManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult>
{
	/**
	 * Built in the four-argument Init and rebuilt on a worker thread by the internal-error retry;
	 * it stays null until Init runs.
	 */
	protected GoogleApiClient mGoogleApiClient;
	protected Activity mActivity;

	/**
	 * Request codes passed to startActivityForResult and matched again in OnActivityResult.
	 */
	private final int REQUEST_ACHIEVEMENTS		= 1001;
	private final int REQUEST_LEADERBOARD		= 1002;
	private final int REQUEST_ALL_LEADERBOARDS	= 1003;
	/**
	 * Request code of the sign-in resolution intent; OnActivityResult reconnects when it comes
	 * back.
	 */
	private static final int RC_SIGN_IN			= 0;
	protected final String TAG					= "GooglePlusManager";

	/**
	 * Last failed connection result; Login reuses its resolution instead of connecting again.
	 */
	protected ConnectionResult mConnectionResult = null;
	/**
	 * True while a resolution intent is showing; onConnectionFailed ignores failures during that
	 * time.
	 */
	private boolean m_bIntentInProgress			= false;
	/**
	 * Set by Login; while it is set, failures start a resolution. It is cleared when sign-in
	 * completes or the user cancels the resolution.
	 */
	protected boolean m_bSignInClicked			= false;
	/**
	 * Leaderboard IDs, addressed by index; the array length also serves as the value of
	 * miDisplayLeaderboards that means no leaderboard screen is pending.
	 */
	private String[] m_strLeaderboardIDs;
	/**
	 * Three parallel friend lists that stay null until the first page of people arrives; one index
	 * refers to the same person in all three.
	 */
	private List<String> mFriendIDs				= null;
	private List<String> mFriendNames			= null;
	private List<String> mFriendPictureURLs		= null;

	/**
	 * Lets the anonymous retry Runnable register this manager as the listener, since inside it
	 * this is the Runnable.
	 */
	private FTTGooglePlusManager mThis;
	private int m_iIconResID;
	private String mCurrentSaveName;

	/**
	 * The snapshot opened by LoadGame, whose bytes go to the base file; SaveGame writes into it
	 * and then commits and closes it.
	 */
	private Snapshot mSnapshot					= null;
	/**
	 * The other version of a conflicting snapshot, written to the conflict file; it is null when
	 * no conflict is pending.
	 */
	private Snapshot mConflictSnapshot			= null;
	/**
	 * Result of the last open or resolve; ResolveConflict reads its conflict ID.
	 */
	private Snapshots.OpenSnapshotResult mResolveResult = null;
	/**
	 * Makes ResolveConflict return to DeleteGame once the conflict is cleared.
	 */
	private boolean mbDeleting					= false;
	/**
	 * Count of consecutive internal-error failures; Init and onConnected reset it to 0.
	 */
	private int miInternalErrorCount			= 0;
	private boolean mbInSafeMode				= false;
	/**
	 * A request for the achievements screen made while offline; onConnected opens the screen and
	 * clears the flag.
	 */
	private boolean mbDisplayAchievements		= false;
	/**
	 * Set when the save filenames arrive before the client is connected, so onConnected starts the
	 * load instead.
	 */
	private boolean mbLoadGame					= false;

	/**
	 * Score buffer from the last LoadScores; it is released before the next load replaces it.
	 */
	protected LeaderboardScoreBuffer mScores;
	/**
	 * Index of the leaderboard whose scores were requested, or -1 after a load that failed or
	 * returned no scores.
	 */
	protected int miLeaderboardForScores;
	protected boolean mbLeaderboardPublic;

	/**
	 * Leaderboard screen queued while offline: a negative value means all leaderboards, and the
	 * array length means none is queued.
	 */
	private int miDisplayLeaderboards;
	/**
	 * Set when a load starts and cleared on several failure paths and on a connection that has no
	 * load to do.
	 */
	private boolean mbLoadingGame				= false;

	/**
	 * Local files for the downloaded base version, the downloaded conflicting version, and the
	 * data to upload.
	 */
	private String mProfileFilenameDownloadBase;
	private String mProfileFilenameDownloadConflict;
	private String mProfileFilenameUpload;

	/**
	 * Text and image that RetryPost sends again before clearing them.
	 */
	protected String msPostText					= null;
	protected String msPostImage				= null;

	/**
	 * Writes both versions of a conflict to their files and returns false on any exception,
	 * including a null snapshot, clearing mbLoadingGame on that path. A zero-length version is not
	 * written, so its file is left as it was.
	 */
	private boolean WriteConflictingSnapshots()
	{
		try
		{
			File profileFileDownloadBase = new File(mProfileFilenameDownloadBase);
			byte[] data = mSnapshot.getSnapshotContents().readFully();
			int iLength = data.length;
			if(iLength>0)
			{
				// try-with-resources closes the stream even if the write throws, and the outer
				// catch then reports the failure.
				try (FileOutputStream fileoutputstream = new FileOutputStream(profileFileDownloadBase))
				{
					if(!profileFileDownloadBase.exists()) 
					{
						profileFileDownloadBase.createNewFile();
					}
					fileoutputstream.write(data, 0, iLength);
				}
			}
			File profileFileDownloadConflict = new File(mProfileFilenameDownloadConflict);
			data = mConflictSnapshot.getSnapshotContents().readFully();
			iLength = data.length;
			if(iLength>0)
			{
				try (FileOutputStream fileoutputstream = new FileOutputStream(profileFileDownloadConflict))
				{
					if(!profileFileDownloadConflict.exists()) 
					{
						profileFileDownloadConflict.createNewFile();
					}
					fileoutputstream.write(data, 0, iLength);
				}
			}

			return true;
		}
		catch(Exception e)
		{
			Log.d("GooglePlusManager", "Exception writing file mProfileFilenameDownloadBase or mProfileFilenameDownloadConflict, error = " + e.toString());
			e.printStackTrace();
			mbLoadingGame = false;
		}
		return false;
	}

	/**
	 * Chooses between a delayed rebuild of the client, a sign-in resolution, or dropping the
	 * queued screens. Failures that arrive while a resolution intent is already showing are logged
	 * and otherwise only clear the queued screens.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) 
	{
		boolean bResolvingError	= false;

		Log.d(TAG, "Failed to connect to Google Plus: " + result);

		if(!m_bIntentInProgress)
		{
			// Store the ConnectionResult so that we can use it later when the user clicks
			// 'sign-in'.
			mConnectionResult = result;

			// Only internal errors are retried automatically, and only while fewer than five have
			// happened in a row.
			if (mConnectionResult.getErrorCode() == ConnectionResult.INTERNAL_ERROR)
			{
				//create the delay before try reconnect
				miInternalErrorCount++; //increment the internal error so we don't do this to much.
				if(miInternalErrorCount < 5)
				{
					// The sleep and the rebuild of the client run on a worker thread, so the UI
					// thread is not held while it waits.
					new Thread(new Runnable() 
					{
						public void run() 
						{
							try 
							{
								Random rand = new Random();
								// Exponential backoff with jitter: when the count is 3 the wait is
								// 8000 ms plus 0 to 1000 ms, so 8 to 9 s. The fourth failure waits
								// 16 to 17 s, and the fifth is not retried.
								int iDelay = (1 << miInternalErrorCount) * 1000;
								iDelay += rand.nextInt(1001);
								Thread.sleep(iDelay);
							} catch (InterruptedException e) 
							{
								Log.e(TAG, "Sleep error: " + e.toString());
							}

							// Rebuilds the client with the same APIs and scopes as Init. Login
							// then either resolves the stored result or connects the new client.
							mGoogleApiClient = new GoogleApiClient.Builder(mActivity).
									addConnectionCallbacks(mThis).
									addOnConnectionFailedListener(mThis).
									addApi(Plus.API).
									addScope(Plus.SCOPE_PLUS_LOGIN).
									addApi(Games.API).
									addScope(Games.SCOPE_GAMES).
									addApi(Drive.API).
									addScope(Drive.SCOPE_APPFOLDER).
									build();
							Login();
						}
					}).start();
				}
			}

			// The user has already clicked 'sign-in' so we attempt to resolve all
			// errors until the user is signed in, or they cancel.
			if(m_bSignInClicked)
			{
				resolveSignInError();
				bResolvingError = true;
			}
		}

		// Without a resolution under way, queued achievement and leaderboard requests are dropped
		// so a later connection does not open them unexpectedly; this reads m_strLeaderboardIDs,
		// so Init must have run.
		if(!bResolvingError)
		{
			mbDisplayAchievements	= false;
			miDisplayLeaderboards	= m_strLeaderboardIDs.length;
		}
	}

	/**
	 * Launches the stored result's resolution UI, whose outcome comes back as RC_SIGN_IN.
	 * runOnUiThread calls the Thread object's run on the UI thread, so no separate thread is
	 * started. If the intent cannot be sent, the flag is cleared and a plain connect is tried.
	 */
	private void resolveSignInError() 
	{
		if(mConnectionResult != null && mConnectionResult.hasResolution()) 
		{
			mActivity.runOnUiThread(new Thread(new Runnable() 
			{
				public void run() 
				{
					try 
					{
						// Set before launching so that failures reported while the UI is showing
						// do not start a second resolution.
						m_bIntentInProgress = true;
						mActivity.startIntentSenderForResult(mConnectionResult.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
					} 
					catch (IntentSender.SendIntentException e) 
					{
						m_bIntentInProgress = false;
						mGoogleApiClient.connect();
					}
				}
			}));

			
		}
	}

	/**
	 * The activity must forward its activity results here. A cancelled sign-in clears
	 * m_bSignInClicked, so later failures do not reopen the dialog, and the client then reconnects
	 * unless it is already connecting.
	 */
	public void OnActivityResult(int i_RequestCode, int i_ResultCode, Intent i_Data)
	{
		if (i_RequestCode == RC_SIGN_IN) 
		{
			if (i_ResultCode != Activity.RESULT_OK)
				m_bSignInClicked = false;

			m_bIntentInProgress = false;

			if (!mGoogleApiClient.isConnecting()) 
				mGoogleApiClient.connect();
		}
		else if (i_RequestCode == REQUEST_ACHIEVEMENTS || i_RequestCode == REQUEST_LEADERBOARD || i_RequestCode == REQUEST_ALL_LEADERBOARDS)
		{
			// A Games screen that reports the session must reconnect ends the connection here, and
			// the native side is told it is offline.
			if(mGoogleApiClient.isConnected() && i_ResultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
			{
				mGoogleApiClient.disconnect();
				FTTJNI.areConnectedToGoogle(false);
			}
		}
	}

	/**
	 * While a connection is under way this only records the click, so a failure will be resolved;
	 * when already connected it does nothing.
	 */
	public void Login() 
	{
		if(mGoogleApiClient.isConnecting())
			m_bSignInClicked = true;
		else if(!mGoogleApiClient.isConnected()) 
		{
			m_bSignInClicked = true;

			if (mConnectionResult != null && mConnectionResult.hasResolution()) 
			{
				// We already have a Connection Result so let's use it!
				resolveSignInError();
			}
			else
				mGoogleApiClient.connect();
		}
	}

	/**
	 * Returns the Games player's display name, or null when the client is missing or not
	 * connected.
	 */
	public String GetGamerID()
	{
		String strRet	= null;

		if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
		{
			Player currentPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient);
			if(currentPlayer != null)
				strRet = currentPlayer.getDisplayName();
		}

		return strRet;
	}

	/**
	 * Reads the current Plus person, returning null when the API gives none.
	 */
	public String GetOurID()
	{
		String strRet	= null;
		Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		if(currentPerson != null)
			strRet = currentPerson.getId();

		return strRet;
	}

	public String GetOurPictureURL()
	{
		String strRet	= null;
		Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		if(currentPerson != null && currentPerson.getImage().hasUrl())
			strRet = currentPerson.getImage().getUrl();

		return strRet;
	}

	/**
	 * Sets only the activity; the client, the leaderboard IDs and the save name come from the
	 * four-argument Init.
	 */
	public void Init(Activity i_Activity)
	{
		mActivity = i_Activity;
	}

	/**
	 * Must run before any other call: most methods use the client, and m_strLeaderboardIDs must be
	 * non-null because its length is read here. Setting miDisplayLeaderboards to that length means
	 * no leaderboard screen is queued.
	 */
	protected void Init(Activity i_Activity, String[] i_strLeaderboardIDs, String i_strCurrentSaveName, int i_iIconResID)
	{
		mActivity				= i_Activity;
		mThis					= this;
		miInternalErrorCount	= 0;
		m_iIconResID			= i_iIconResID;

		mCurrentSaveName		= i_strCurrentSaveName;

		//load the leaderboard IDs.
		m_strLeaderboardIDs = i_strLeaderboardIDs;
		miDisplayLeaderboards = m_strLeaderboardIDs.length;

		mGoogleApiClient		= new GoogleApiClient.Builder(i_Activity).
														addConnectionCallbacks(this).
														addOnConnectionFailedListener(this).
														addApi(Plus.API).
														addScope(Plus.SCOPE_PLUS_LOGIN).
														addApi(Games.API).
														addScope(Games.SCOPE_GAMES).
														addApi(Drive.API).
														addScope(Drive.SCOPE_APPFOLDER).
														build();
	}

	/**
	 * Clears the default account, revokes access and disconnects, then drops the friend lists so
	 * GetNumberOfFriends returns 0. Nothing happens when the client is not connected.
	 */
	public void Logout()
	{
		if(mGoogleApiClient.isConnected())
		{
		    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
		    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
		    Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
		            .setResultCallback(new ResultCallback<Status>() 
		            {
		                @Override
		                public void onResult(Status status) 
		                {
		                }
		            });

			mGoogleApiClient.disconnect();

			mFriendIDs			= null;
			mFriendNames		= null;
			mFriendPictureURLs	= null;
		}
	}

	public void UnlockAchievement(String strAchievementName)
	{
		if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
			Games.Achievements.unlock(mGoogleApiClient, strAchievementName);
	}

	/**
	 * The index must lie within the leaderboard IDs; when the client is offline the score is
	 * silently not sent.
	 */
	public void SubmitScore(int iLeaderboardIndex, int iHighScore)
	{
		if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
			Games.Leaderboards.submitScore(mGoogleApiClient, m_strLeaderboardIDs[iLeaderboardIndex], iHighScore);
	}

	/**
	 * True from LoadScores until its callback reports a failure or an empty result.
	 */
	public boolean HaveOrWaitingForScores()
	{
		return (miLeaderboardForScores>=0);
	}

	/**
	 * Releases the old buffer and records the request before checking the connection. When offline
	 * it returns with the index still set, so HaveOrWaitingForScores reports true.
	 */
	public void LoadScores(int iLeaderboardIndex, boolean i_bPublic, int i_iMaxOtherScores)
	{
		if(mScores != null)
			mScores.release();
		mScores						= null;
		miLeaderboardForScores		= iLeaderboardIndex;
		mbLeaderboardPublic			= i_bPublic;

		if(mGoogleApiClient == null || !mGoogleApiClient.isConnected())
			return;

		ResultCallback<Leaderboards.LoadScoresResult> loadPlayerCenteredScoresCallback = new ResultCallback<Leaderboards.LoadScoresResult>() 
		{
			// Keeps the buffer only when the status is OK and it holds at least one score;
			// otherwise it is released here and the index is set to -1.
			public void onResult(Leaderboards.LoadScoresResult scoreResult) 
			{
				LeaderboardScoreBuffer scoreBuffer = scoreResult.getScores();
				if (scoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && scoreBuffer.getCount()>0) 
					mScores = scoreBuffer;
				else
				{
					scoreBuffer.release();
					miLeaderboardForScores = -1;
					mScores = null;
				}
			}
		};

		// Both branches ask for all-time scores centred on the player, either from the public
		// collection or from the social one, with a forced reload.
		if(i_bPublic == true)
		{
			Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, m_strLeaderboardIDs[iLeaderboardIndex], LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, i_iMaxOtherScores, true).setResultCallback(loadPlayerCenteredScoresCallback);
		}
		else
		{
			Games.Leaderboards.loadPlayerCenteredScores(mGoogleApiClient, m_strLeaderboardIDs[iLeaderboardIndex], LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL, i_iMaxOtherScores, true).setResultCallback(loadPlayerCenteredScoresCallback);
		}
	}

	/**
	 * This getter and the three that follow return null when no scores are held or the index is at
	 * or beyond the buffer's count.
	 */
	public String GetScoresRank(int i_iIndex)
	{
		String strRet = null;

		if(mScores != null && mScores.getCount()>i_iIndex)
			strRet = mScores.get(i_iIndex).getDisplayRank();

		return strRet;
	}

	public String GetScorePlayerID(int i_iIndex)
	{
		String strRet = null;

		if(mScores != null && mScores.getCount()>i_iIndex)
			strRet = mScores.get(i_iIndex).getScoreHolder().getPlayerId();

		return strRet;
	}

	public String GetScoresValue(int i_iIndex)
	{
		String strRet = null;

		if(mScores != null && mScores.getCount()>i_iIndex)
			strRet = mScores.get(i_iIndex).getDisplayScore();

		return strRet;
	}

	public String GetScoresName(int i_iIndex, int i_iMaxLength)
	{
		String strRet = null;

		if(mScores != null && mScores.getCount()>i_iIndex)
		{
			strRet = mScores.get(i_iIndex).getScoreHolderDisplayName();
			// Truncates to the limit: a name of length 8 with a limit of 4 keeps its first 4
			// characters.
			if(strRet.length()>i_iMaxLength)
				strRet = strRet.substring(0, i_iMaxLength);
		}

		return strRet;
	}

	/**
	 * Uses request code 2; the answer goes to the activity's permission callback, not to
	 * OnActivityResult.
	 */
	public void RequestStoragePermission()
	{
		ActivityCompat.requestPermissions(mActivity,	new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
	}
	
	/**
	 * Returns false when offline; the screen is then queued and opened by onConnected after Login
	 * succeeds.
	 */
	public boolean ShowAchievements()
	{
		boolean bSuccess = false;

		if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
		{
			mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
			bSuccess = true;
		}
		else
		{
			mbDisplayAchievements	= true;
			Login();
		}

		return bSuccess;
	}

	/**
	 * A negative index opens the list of all leaderboards. When offline, the index is queued for
	 * onConnected and false is returned.
	 */
	public boolean ShowLeaderboards(int iNewLeaderboardIndex)
	{
		boolean bSuccess = false;

		if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
		{
			if(iNewLeaderboardIndex >= 0)
				mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, m_strLeaderboardIDs[iNewLeaderboardIndex]), REQUEST_LEADERBOARD);
			else
				mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_ALL_LEADERBOARDS);
			
			bSuccess = true;
		}
		else
		{
			miDisplayLeaderboards	= iNewLeaderboardIndex;
			Login();
		}

		return bSuccess;
	}

	/**
	 * Only logs the text and image name.
	 */
	public void Post(String i_sText, String i_sLocalImageFilename)
	{
		Log.d(TAG, "Google Post: " + i_sText);
		Log.d(TAG, "With Image: " + i_sLocalImageFilename);		
	}

	/**
	 * Resends the stored post and then clears it, so a second call sends nulls.
	 */
	public void RetryPost() 
	{
	  Post(msPostText, msPostImage);

	  msPostText = null;
	  msPostImage = null;
	}

	/**
	 * Runs after every successful connection, in this order: it starts loading friends, reports
	 * the connection, opens a queued screen, runs a deferred load, and thanks the user for
	 * sign-in.
	 */
	public void onConnected(Bundle connectionHint) 
	{
		Log.d(TAG, "Connected to Google Play Services");

		// Marks a load as under way until the deferred-load check below either starts one or
		// clears the flag.
		mbLoadingGame			= true;

		miInternalErrorCount	= 0;

		// Friend loading starts afresh at the first page. onResult loads more pages on its own
		// for as long as a next page token comes back.
		mFriendIDs			= null;
		mFriendNames		= null;
		mFriendPictureURLs	= null;
		// Orders by 0 and passes no page token, so loading starts at the first page and this
		// manager receives each page in onResult.
		Plus.PeopleApi.loadVisible(mGoogleApiClient, 0, null).setResultCallback(this);

		FTTJNI.areConnectedToGoogle(true);

		// Only one queued screen opens per connection, and achievements take precedence over
		// leaderboards.
		if (mbDisplayAchievements)
		{
			ShowAchievements();
			mbDisplayAchievements = false;
		}
		else if(miDisplayLeaderboards < m_strLeaderboardIDs.length)
		{
			ShowLeaderboards(miDisplayLeaderboards);
			miDisplayLeaderboards = m_strLeaderboardIDs.length;
		}

		if(mbLoadGame)
		{
			mbLoadGame = false;
			LoadGame(null, false);
		}
		else
			mbLoadingGame = false;
		
		// The toast appears only when the connection followed a Login call, not when it followed
		// onStart alone.
		if (m_bSignInClicked)
		{
			Toast.makeText(mActivity, "Google Sign-in Complete",Toast.LENGTH_LONG).show();
			m_bSignInClicked = false;
		}
	}

	/**
	 * Posts to the UI thread, so callers on background threads such as DeleteGame can show a
	 * toast.
	 */
	public void ToastMessage(String i_sMessage)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				Toast.makeText(mActivity.getApplicationContext(), i_sMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The activity must forward its start and stop calls so the client connects and disconnects
	 * with it.
	 */
	public void onStart() 
	{
		mGoogleApiClient.connect();
	}

	public void onStop() 
	{
		if(mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
	}

	/**
	 * Reconnects at once after a suspension.
	 */
	public void onConnectionSuspended(int cause)
	{
		mGoogleApiClient.connect();
	}

	/**
	 * Appends one page of visible people to the friend lists and requests the next page while a
	 * token is returned. Entries that are not people are skipped. A failed page is logged, and the
	 * lists keep what earlier pages added.
	 */
	public void onResult(People.LoadPeopleResult peopleData)
	{
		int i = 0;

		if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS)
		{
			if(mFriendIDs == null)
				mFriendIDs = new ArrayList<String>();
			if(mFriendNames == null)
				mFriendNames = new ArrayList<String>();
			if(mFriendPictureURLs == null)
				mFriendPictureURLs = new ArrayList<String>();

			PersonBuffer personBuffer = peopleData.getPersonBuffer();
			Person person;
			try
			{
				// Starting at the current size makes each page append after the ones before it.
				i = mFriendIDs.size();
				int count = personBuffer.getCount();
				for (int j = 0; j < count; j++)
				{
					person = personBuffer.get(j);
					// only people, not pages
					if(person.getObjectType() == 0)
					{
						if(person.hasId())
						{
							Log.d(TAG, "ID: " + person.getId());
							// A missing field is held as null, so one index refers to the same
							// person in all three lists.
							mFriendIDs.add(i, person.getId());
						}
						else
							mFriendIDs.add(i, null);

						if(person.hasDisplayName())
						{
							Log.d(TAG, "Name: " + person.getDisplayName());
							mFriendNames.add(i, person.getDisplayName());
						}
						else
							mFriendNames.add(i, null);

						if(person.getImage().hasUrl())
						{
							Log.d(TAG, "URL: " + person.getImage().getUrl());
							mFriendPictureURLs.add(i, person.getImage().getUrl());
						}
						else
							mFriendPictureURLs.add(i, null);

						i++;
					}
				}
			}
			finally
			{
				// The buffer is released even if reading a person throws.
				personBuffer.release();
			}

			String nextPageToken = peopleData.getNextPageToken();
			if (nextPageToken != null)
			{
				Plus.PeopleApi.loadVisible(mGoogleApiClient, 0, nextPageToken).setResultCallback(this);
			}
		}
		else
		{
			Log.e(TAG, "Error requesting visible circles: " + peopleData.getStatus());
		}
	}

	/**
	 * The index must be below GetNumberOfFriends, because the list throws on an index out of
	 * range.
	 */
	public String GetFriendID(int i_iIndex)
	{
		String sRet = null;

		if(mFriendIDs != null)
			sRet = mFriendIDs.get(i_iIndex);

		return sRet;
	}

	public String GetFriendName(int i_iIndex)
	{
		String sRet = null;

		if(mFriendNames != null)
			sRet = mFriendNames.get(i_iIndex);

		return sRet;
	}

	public String GetFriendURL(String i_sID, int i_iIndex)
	{
		String sRet = null;

		if(mFriendPictureURLs != null && mFriendIDs != null)
		{
			// The URL list is indexed like the ID list, which it matches entry for entry.
			// i_iIndex is not used.
			for(int j=0; j<mFriendIDs.size(); j++)
			{
				Log.d(TAG, "URL: " + mFriendPictureURLs.get(j));
				// The search is linear, entries whose ID is null are skipped, and the first
				// matching ID wins.
				if(mFriendIDs.get(j) != null && mFriendIDs.get(j).equals(i_sID))
				{
					sRet = mFriendPictureURLs.get(j);
					break;
				}
			}
		}

		return sRet;
	}

	public int GetNumberOfFriends()
	{
		int iRet = 0;

		if(mFriendIDs != null)
			iRet = mFriendIDs.size();

		return iRet;
	}

	/**
	 * Both checks read the client, so the four-argument Init must have run first.
	 */
	public boolean LoggedIn()
	{
		return mGoogleApiClient.isConnected();
	}
	
	public boolean LoggingIn()
	{
		return mGoogleApiClient.isConnecting();
	}

	/**
	 * Settles the conflict recorded in mResolveResult by keeping mSnapshot (the base file) when
	 * bUseLocal is true, or mConflictSnapshot otherwise. The await calls block, so this belongs
	 * off the UI thread. After resolving, it continues with DeleteGame when a delete is under way,
	 * with SaveGame when bSaveAfter is set, and otherwise with a reload. A fresh conflict is
	 * resolved again with the same choice on the first two paths, but is handed back to the native
	 * side on the load path.
	 */
	public void ResolveConflict(boolean bUseLocal, boolean bSaveAfter, String sDesc)
	{
		if(mGoogleApiClient==null || mGoogleApiClient.isConnected()==false)
			return;

		// Without a conflict ID there is nothing to resolve on the server, so the chosen local
		// file is reported directly, or the save goes ahead.
		if(mResolveResult.getConflictId() != null)
		{
			if(bUseLocal)
				mResolveResult = Games.Snapshots.resolveConflict(mGoogleApiClient, mResolveResult.getConflictId(), mSnapshot).await();
			else
				mResolveResult = Games.Snapshots.resolveConflict(mGoogleApiClient, mResolveResult.getConflictId(), mConflictSnapshot).await();

			mSnapshot = mResolveResult.getSnapshot();
			int iStatus = mResolveResult.getStatus().getStatusCode();
		
			if(mbDeleting)
			{
				if(iStatus == GamesStatusCodes.STATUS_OK)
				{
					mConflictSnapshot = null;
					DeleteGame();
				}
				else if(iStatus == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
				{
					mConflictSnapshot = mResolveResult.getConflictingSnapshot();
					ResolveConflict(bUseLocal, bSaveAfter, sDesc);
				}
			}
			else if(bSaveAfter)
			{
				if(iStatus == GamesStatusCodes.STATUS_OK)
				{
					mConflictSnapshot = null;
					SaveGame(sDesc);
				}
				else if(iStatus == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
				{
					mConflictSnapshot = mResolveResult.getConflictingSnapshot();
					ResolveConflict(bUseLocal, bSaveAfter, sDesc);
				}
			}
			else
			{
				if(iStatus == GamesStatusCodes.STATUS_OK)
				{
					try
					{
						// A resolved load no longer needs the conflict file; LoadGame then
						// rewrites the base file from the winning snapshot.
						File profileFile = new File(mProfileFilenameDownloadConflict);
						if(profileFile.exists())
						{
							profileFile.delete();
						}
					}
					catch(Exception e)
					{
						Log.e(TAG, "Exception deleting file mProfileFilenameDownloadConflict, error = " + e.toString());
						e.printStackTrace();
					}
					LoadGame(sDesc, false);
				}
				else if(iStatus == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
				{
					mConflictSnapshot = mResolveResult.getConflictingSnapshot();
					WriteConflictingSnapshots();
					FTTJNI.haveLoadedGoogleSavedGame(true, null);
				}
			}
		}
		else
		{
			mConflictSnapshot = null;
		
			if(bSaveAfter)
				SaveGame(sDesc);
			else
			{
				if(bUseLocal)
					FTTJNI.haveLoadedGoogleSavedGame(false, mProfileFilenameDownloadBase);
				else
					FTTJNI.haveLoadedGoogleSavedGame(false, mProfileFilenameDownloadConflict);
			}
		}
	}

	/**
	 * A pending conflict is first resolved in favour of the base version, with mbDeleting set,
	 * which brings control back here with no conflict left. The method then removes both local
	 * files, deletes the cloud snapshot, and reloads, which opens a fresh snapshot because
	 * LoadGame creates one when none is found.
	 */
	public void DeleteGame()
	{
		if(mConflictSnapshot != null)
		{
			mbDeleting = true;
			ResolveConflict(true, false, ""); //this will call DeleteGame again
		}
		else
		{
			try
			{
				//delete the files
				File downloadBaseFile = new File(mProfileFilenameDownloadBase);
				if(downloadBaseFile.exists())
				{
					downloadBaseFile.delete();
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "Exception deleting file mProfileFilenameDownloadBase, error = " + e.toString());
				e.printStackTrace();
			}

			try
			{
				//delete the files
				File downloadConflictFile = new File(mProfileFilenameDownloadConflict);
				if(downloadConflictFile.exists())
				{
					downloadConflictFile.delete();
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "Exception deleting file mProfileFilenameDownloadConflict, error = " + e.toString());
				e.printStackTrace();
			}

			// The local files are removed even when offline; only the cloud delete and the reload
			// need a connection.
			if(mGoogleApiClient==null || mGoogleApiClient.isConnected()==false)
				return;

			if(mSnapshot != null)
			{
				Snapshots.DeleteSnapshotResult deleteSnapshotResult = Games.Snapshots.delete(mGoogleApiClient, mSnapshot.getMetadata()).await();

			  	// Check the result of the delete operation
			  
				if(deleteSnapshotResult.getStatus().isSuccess())
				{
					Log.d(TAG, "Deleted base Snapshot");
					ToastMessage("Deleted base Snapshot");
				}
				else
				{
					Log.d(TAG, "Failed to delete base Snapshot");
					ToastMessage("Failed to delete base Snapshot");
				}
				mSnapshot = null;
			}

			mbDeleting = false;
			LoadGame(null, false);
		}	
	}

	/**
	 * Runs the open on an AsyncTask worker because await blocks. Without a client, a connection or
	 * connectivity, it returns false without calling the native side.
	 */
	public void LoadGame(final String sDesc, final boolean bForceSave)
	{
		mbLoadingGame = true;

		new AsyncTask<Void, Void, Boolean>() 
		{
			@Override
			protected Boolean doInBackground(Void... params) 
			{
				if(mGoogleApiClient==null || mGoogleApiClient.isConnected()==false || FTTDeviceManager.GetInternetConnectivity() == 0)
					return false;

				// Passing true creates the snapshot when none exists, so a first-time player gets
				// an empty one: its 0 bytes lead to the base file being deleted and a report of no
				// data.
				mResolveResult = Games.Snapshots.open(mGoogleApiClient, mCurrentSaveName, true).await();

				mSnapshot		= mResolveResult.getSnapshot();
				int iStatus		= mResolveResult.getStatus().getStatusCode();
				// On a conflict both versions go to their files and the native side is told a
				// conflict is waiting; it must then call ResolveConflict.
				if(iStatus == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
				{
					// Snapshot is now in conflict, resolve...
					mConflictSnapshot = mResolveResult.getConflictingSnapshot();
					Log.d(TAG, "Loaded snapshot but need to resolve conflict");
					if(WriteConflictingSnapshots())
						FTTJNI.haveLoadedGoogleSavedGame(true, null);
					else
						return false;
				} 
				else if(iStatus == GamesStatusCodes.STATUS_OK)
				{
					Log.d(TAG, "Snapshot open was success");
					mConflictSnapshot = null;
					try
					{
						File profileFileDownloadConflict = new File(mProfileFilenameDownloadConflict);
						//remove any stale conflict file
						if(profileFileDownloadConflict.exists())
						{
							profileFileDownloadConflict.delete();
						}

						File profileFile = new File(mProfileFilenameDownloadBase);
						byte[] data = mSnapshot.getSnapshotContents().readFully();
						int iLength = data.length;
						if(iLength > 0)
						{
							try (FileOutputStream fileoutputstream = new FileOutputStream(profileFile))
							{
								if(!profileFile.exists()) 
								{
									profileFile.createNewFile();
								}
								fileoutputstream.write(data);
							}
					        // With bForceSave the freshly opened snapshot is written straight away
					        // by SaveGame instead of being reported as loaded.
					        if(bForceSave)
					        {
								Log.d(TAG, "Loaded snapshot, no conflict, force save");
								SaveGame(sDesc);
					        }
					        else
					        {
								Log.d(TAG, "Loaded snapshot, no conflict");
								FTTJNI.haveLoadedGoogleSavedGame(false, mProfileFilenameDownloadBase);
					        }
						}
						else
						{
							try
							{
								profileFile.delete();
							}
							catch(Exception e)
							{
								Log.e(TAG, "Exception deleting cloud save file, error = " + e.toString());
							}
							if(bForceSave)
							{
								Log.d(TAG, "Loaded snapshot without data, force save");
								SaveGame(sDesc);
							}
							else
							{
								Log.d(TAG, "Loaded snapshot without data");
								FTTJNI.haveLoadedGoogleSavedGame(false, null);
							}
						}
					}
					catch(Exception e)
					{
						Log.e(TAG, "Exception writing file mProfileFilenameDownloadBase, error = " + e.toString());
						e.printStackTrace();
						mbLoadingGame = false;
						return false;
					}

					return true;
				}
				else
				{
					Log.e(TAG, "Error loading snapshot: " + iStatus);
				}

				mbLoadingGame = false;
				return false;
			}

		}.execute();
	}
	
	/**
	 * Uploads the whole upload file into the open snapshot and commits it. With no snapshot open,
	 * it calls LoadGame with bForceSave, and that load calls back here once a snapshot is open.
	 * After a successful commit it reloads, so a snapshot is open again for the next save.
	 */
	public void SaveGame(String sDesc)
	{
		if(mGoogleApiClient==null || mGoogleApiClient.isConnected()==false)
			return;

		File profileFile = new File(mProfileFilenameUpload);
		// The buffer is sized from the file length, and a missing file gives length 0; the read
		// happens before any check of mSnapshot.
		byte[] data = new byte[(int)profileFile.length()];
		try (FileInputStream inputstream = new FileInputStream(profileFile))
		{
			inputstream.read(data);
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error reading from saved file for snapshot, stopping now. error: " + e.toString());
			e.printStackTrace();
			return;
		}

		if(mSnapshot == null)
		{
			//could not do this so reload game with save on.
			Log.d(TAG, "Snapshot not open so cannot save");
			LoadGame(sDesc, true);
		}
		else
		{
			SnapshotContents snapshotContents = mSnapshot.getSnapshotContents();
			if(snapshotContents==null)
				return;

			// Save the data to the snapshot
			snapshotContents.writeBytes(data);

			SnapshotMetadataChange metadataChange;
			// A cover image, taken from the icon resource passed to Init, is set only when the
			// snapshot has none yet; every commit updates the description.
			if(mSnapshot.getMetadata().getCoverImageUri() == null)
			{
			    Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), m_iIconResID);
	
			    metadataChange =
			            new SnapshotMetadataChange.Builder()
			                    .setCoverImage(bitmap)
			                    .setDescription(sDesc)
			                    .build();
			}
			else
			{
				metadataChange =
              new SnapshotMetadataChange.Builder()
                      .setDescription(sDesc)
                      .build();
			}

			// commitAndClose closes the snapshot, so both snapshot fields are cleared whatever the
			// result.
			Snapshots.CommitSnapshotResult commitResult = Games.Snapshots.commitAndClose(mGoogleApiClient, mSnapshot, metadataChange).await();
		
			mSnapshot			= null;
			mConflictSnapshot	= null;

			if (commitResult.getStatus().isSuccess()) 
			{
				Log.d(TAG, "Wrote snapshot successfully - " + sDesc);
				LoadGame(sDesc, false);
			} 
			else 
			{
				Log.e(TAG, "Error or conflict writing snapshot");
			}
		}
	}

	public void SetAreInSafeMode()
	{
		mbInSafeMode = true;
	}

	/**
	 * Must be called before any load, because every file step uses these paths. If the client is
	 * already connected the load starts now; otherwise it is deferred to onConnected through
	 * mbLoadGame.
	 */
	public void setProfileFilename(String sFilenameDownloadBase, String sFilenameDownloadConflict, String sFilenameUpload)
	{
		Log.d(TAG, "setProfileFilename sFilenameDownloadBase = " + sFilenameDownloadBase);
		Log.d(TAG, "setProfileFilename sFilenameDownloadConflict = " + sFilenameDownloadConflict);
		Log.d(TAG, "setProfileFilename sFilenameUpload = " + sFilenameUpload);
		
		mProfileFilenameDownloadBase		= sFilenameDownloadBase;
		mProfileFilenameDownloadConflict	= sFilenameDownloadConflict;
		mProfileFilenameUpload				= sFilenameUpload;

		if(LoggedIn())
			LoadGame(null, false);
		else
			mbLoadGame = true;
	}
}
