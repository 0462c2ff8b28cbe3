package com.lannotro.ftt;

import android.app.Application;

/**
 * The application: sets up the Adjust tracker before any activity starts.
 */
public class FTTGlobalApplication extends Application
{
	/**
	 * This is null until onCreate runs, and onCreate runs before any activity is created.
	 */
	private static FTTAdjustTracker ms_AdjustTracker = null;

	@Override
	public void onCreate()
	{
		super.onCreate();

		ms_AdjustTracker = new FTTGameAdjustTracker(this);
		ms_AdjustTracker.Setup(this);
	}

	public static FTTAdjustTracker GetAdjustTracker()
	{
		return ms_AdjustTracker;
	}
}
