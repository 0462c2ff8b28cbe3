package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.People;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient: connect() signs in the one local player and
 * calls onConnected on the main looper, or, when a test has set a failure, calls
 * onConnectionFailed with it. The service's state is static, so it outlives a rebuilt client.
 */
public class GoogleApiClient
{
	public static final String LOCAL_PLAYER_ID		= "local_player";
	public static final String LOCAL_PLAYER_NAME	= "Local Player";

	private static ConnectionResult sFailure		= null;

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context)
		{
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			mFailedListeners.add(listener);
			return this;
		}

		/**
		 * Ignored here, and so are scopes; a real client asks the player for them at sign-in.
		 */
		public Builder addApi(Api api)
		{
			return this;
		}

		public Builder addScope(Scope scope)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(this);
		}
	}

	private final Builder mBuilder;
	private boolean mbConnected	= false;
	private boolean mbConnecting	= false;

	private GoogleApiClient(Builder builder)
	{
		mBuilder = builder;
	}

	/** Makes every connect fail with this result until a test sets null (then connect signs in). */
	public static void setConnectionFailure(ConnectionResult failure)
	{
		sFailure = failure;
	}

	/** Clears the failure and the service's kept achievements, scores, snapshots and people. */
	public static void reset()
	{
		sFailure = null;
		Games.Achievements.reset();
		Leaderboards.reset();
		Snapshots.reset();
		People.reset();
	}

	public void connect()
	{
		if (mbConnected || mbConnecting)
			return;

		mbConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				// A disconnect while the connect was in flight cancels it.
				if (!mbConnecting)
					return;

				mbConnecting = false;
				ConnectionResult failure = sFailure;
				if (failure != null)
				{
					for (OnConnectionFailedListener listener : mBuilder.mFailedListeners)
						listener.onConnectionFailed(failure);
				}
				else
				{
					mbConnected = true;
					for (ConnectionCallbacks callbacks : mBuilder.mCallbacks)
						callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect()
	{
		mbConnected	= false;
		mbConnecting	= false;
	}

	public boolean isConnected()
	{
		return mbConnected;
	}

	public boolean isConnecting()
	{
		return mbConnecting;
	}
}
