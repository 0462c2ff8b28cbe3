package com.facebook;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK's GraphRequestAsyncTask: the in-memory Graph server behind
 * GraphRequest answers the request, and its callback gets the answer on the main looper.
 */
public class GraphRequestAsyncTask
{
	private final GraphRequest mRequest;

	public GraphRequestAsyncTask(GraphRequest request)
	{
		mRequest = request;
	}

	public void execute()
	{
		// The request is answered at once on the caller's thread, not in the background; only the
		// callback is posted.
		final GraphResponse response = mRequest.answer();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				mRequest.mCallback.onCompleted(response);
			}
		});
	}
}
