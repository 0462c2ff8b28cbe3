package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog: shows photo content as a new post of the signed-in
 * player and reports success with the post's id, on the main looper, to the callback registered
 * with the CallbackManager.
 */
public class ShareDialog
{
	private static int siPosts = 0;

	private FacebookCallback<Sharer.Result> mCallback;

	public ShareDialog(Activity activity)
	{
	}

	/**
	 * Always true here; the Facebook SDK checks what the device can show.
	 */
	public static boolean canShow(Class<?> contentType)
	{
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback)
	{
		mCallback = callback;
	}

	public void show(SharePhotoContent content)
	{
		final String sPostId = AccessToken.getCurrentAccessToken().getUserId() + "_" + (++siPosts);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				mCallback.onSuccess(new Sharer.Result(sPostId));
			}
		});
	}
}
