package com.mopub.common;

/** Stand-in for MoPub's reward of a rewarded video. */
public class MoPubReward
{
	private final boolean mbSuccessful;

	public MoPubReward(boolean successful) { mbSuccessful = successful; }
	public boolean isSuccessful() { return mbSuccessful; }
}
