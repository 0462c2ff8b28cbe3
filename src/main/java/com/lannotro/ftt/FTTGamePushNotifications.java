package com.lannotro.ftt;

import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * The game's notifications: Setup registers the device with Google Cloud Messaging for its push
 * token, off the main thread since registering blocks.
 */
public class FTTGamePushNotifications extends FTTPushNotifications
{
	@Override
	public void Setup()
	{
		mGCM = GoogleCloudMessaging.getInstance(mActivity);
		final String sSenderId = mActivity.getString(R.string.gcm_sender_id);

		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// This is written from the worker thread; if registration throws, the token
					// keeps its earlier value.
					m_sDevicePushToken = mGCM.register(sSenderId);
				}
				catch (IOException e)
				{
					Log.e("Notification", "GCM registration failed: " + e.getMessage());
				}
			}
		}).start();
	}
}
