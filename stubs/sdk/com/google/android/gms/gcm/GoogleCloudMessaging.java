package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging: registration is local, so each app
 * package and sender gets a token made on its first registration and kept in memory for later ones.
 */
public class GoogleCloudMessaging
{
	private static final Map<String, String> msTokens = new HashMap<String, String>();

	private final String mPackageName;

	private GoogleCloudMessaging(Context context)
	{
		mPackageName = context.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException
	{
		if (senderIds.length == 0)
			throw new IOException("No sender id");

		// Token is a local random UUID; Play services fetches it over the network.
		String sKey = mPackageName + "/" + Arrays.toString(senderIds);

		synchronized (msTokens)
		{
			String sToken = msTokens.get(sKey);
			if (sToken == null)
			{
				sToken = UUID.randomUUID().toString();
				msTokens.put(sKey, sToken);
			}
			return sToken;
		}
	}
}
