package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginManager: signs in one local player (id and name settable by
 * a test) with the permissions asked for, added to those the player already granted, making
 * AccessToken and Profile current; then reports, on the main looper, to the callback last
 * registered with a CallbackManager. logOut clears both. A test may make the next login cancel or
 * fail.
 */
public class LoginManager
{
	private static final LoginManager sInstance = new LoginManager();
	private static String sPlayerId;
	private static String sPlayerName;
	private static boolean sbCancelNext;
	private static String sNextError;

	private FacebookCallback<LoginResult> mCallback;

	static
	{
		reset();
	}

	public static LoginManager getInstance()
	{
		return sInstance;
	}

	/**
	 * The CallbackManager is ignored: results go straight to this callback, where the Facebook SDK
	 * delivers them through CallbackManager.onActivityResult.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		mCallback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		logIn(permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
	{
		logIn(permissions);
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	private void logIn(Collection<String> permissions)
	{
		final boolean bCancel = sbCancelNext;
		final String sError = sNextError;
		final Set<String> granted = new HashSet<String>(permissions);
		sbCancelNext = false;
		sNextError = null;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (bCancel)
				{
					mCallback.onCancel();
					return;
				}
				if (sError != null)
				{
					mCallback.onError(new FacebookException(sError));
					return;
				}
				AccessToken current = AccessToken.getCurrentAccessToken();
				if (current != null && current.getUserId().equals(sPlayerId))
					granted.addAll(current.getPermissions());
				AccessToken.setCurrentAccessToken(new AccessToken(sPlayerId, granted));
				Profile.setCurrentProfile(new Profile(sPlayerId, sPlayerName));
				mCallback.onSuccess(new LoginResult());
			}
		});
	}

	/** Sets the local player that the next logins sign in. */
	public static void setPlayer(String id, String name)
	{
		sPlayerId = id;
		sPlayerName = name;
	}

	public static void setNextLoginCancelled()
	{
		sbCancelNext = true;
	}

	public static void setNextLoginError(String message)
	{
		sNextError = message;
	}

	/** Back to the default player, signed out, with no callback and no cancel or error pending. */
	public static void reset()
	{
		setPlayer("100001", "Local Player");
		sbCancelNext = false;
		sNextError = null;
		sInstance.mCallback = null;
		sInstance.logOut();
	}
}
