package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Adjust purchase SDK (one stand-in service with com.adjust.sdk): records each
 * verification request (sku, token, payload) and answers it through the listener, posted to the
 * main looper. No purchase was paid here, so the answer is the Failed state unless a test sets
 * another with setVerificationState.
 */
public class AdjustPurchase
{
	private static ADJPConfig mConfig;
	private static ADJPVerificationState mState = ADJPVerificationState.ADJPVerificationStateFailed;
	private static final List<String[]> mRequests = new ArrayList<String[]>();

	public static void init(ADJPConfig config)
	{
		// The config is only stored; nothing in this stub reads it.
		mConfig = config;
	}

	public static synchronized void verifyPurchase(String sku, String token, String developerPayload, final OnADJPVerificationFinished listener)
	{
		mRequests.add(new String[] { sku, token, developerPayload });
		final ADJPVerificationInfo info = new ADJPVerificationInfo(mState, "Verification " + mState, 200);
		new Handler(Looper.getMainLooper()).post(() -> listener.onVerificationFinished(info));
	}

	/** Knob for tests: the state the following verifications answer with. */
	public static synchronized void setVerificationState(ADJPVerificationState state)
	{
		mState = state;
	}

	/** The verification requests so far, each {sku, token, payload}. */
	public static synchronized List<String[]> requests()
	{
		return new ArrayList<String[]>(mRequests);
	}

	public static synchronized void reset()
	{
		mState = ADJPVerificationState.ADJPVerificationStateFailed;
		mRequests.clear();
	}
}
