package com.lannotro.ftt;

import android.content.Context;

/**
 * The game's Adjust tracker: its app token and verification event tokens come from the resources.
 */
public class FTTGameAdjustTracker extends FTTAdjustTracker
{
	public FTTGameAdjustTracker(Context context)
	{
		// The application calls Setup only after this constructor, so all four tokens are set
		// first.
		m_sAppToken = context.getString(R.string.adjust_app_token);
		m_sVerificationPassedToken = context.getString(R.string.adjust_verification_passed);
		m_sVerificationFailedToken = context.getString(R.string.adjust_verification_failed);
		m_sVerificationUnknownToken = context.getString(R.string.adjust_verification_unknown);
	}
}
