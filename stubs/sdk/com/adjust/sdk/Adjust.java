package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Adjust SDK's entry point (one stand-in service with com.adjust.sdk.purchase):
 * nothing leaves the process; every tracked event is recorded, and tests read them with events().
 */
public class Adjust
{
	private static final AdjustInstance mDefaultInstance = new AdjustInstance();
	private static final List<AdjustEvent> mEvents = new ArrayList<AdjustEvent>();

	public static AdjustInstance getDefaultInstance()
	{
		return mDefaultInstance;
	}

	public static synchronized void trackEvent(AdjustEvent event)
	{
		mEvents.add(event);
	}

	/** The events tracked so far, in order. */
	public static synchronized List<AdjustEvent> events()
	{
		return new ArrayList<AdjustEvent>(mEvents);
	}

	public static synchronized void reset()
	{
		mEvents.clear();
	}
}
