package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AdColony's V4VC (rewarded) ad of one zone: ready while its zone is. A show starts
 * at once; SHOW_MILLIS later the V4VC listeners get the reward and the attempt finishes. The
 * dialogs before and after are taken as accepted.
 */
public class AdColonyV4VCAd extends AdColonyAd
{
	public static final long SHOW_MILLIS = 1000;

	private final String mZoneId;
	private AdColonyAdListener mListener = null;

	public AdColonyV4VCAd(String zoneId) { mZoneId = zoneId; }

	public AdColonyV4VCAd withListener(AdColonyAdListener listener)
	{
		mListener = listener;
		return this;
	}

	public AdColonyV4VCAd withConfirmationDialog() { return this; }
	public AdColonyV4VCAd withResultsDialog() { return this; }
	public boolean isReady() { return AdColony.isZoneReady(mZoneId); }
	public int getAvailableViews() { return isReady() ? 1 : 0; }

	public void show()
	{
		if (!isReady())
			return;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> mListener.onAdColonyAdStarted(this));
		handler.postDelayed(() ->
		{
			for (AdColonyV4VCListener listener : AdColony.sV4VCListeners)
				listener.onAdColonyV4VCReward(new AdColonyV4VCReward());
			mListener.onAdColonyAdAttemptFinished(this);
		}, SHOW_MILLIS);
	}
}
