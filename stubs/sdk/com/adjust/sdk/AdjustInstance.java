package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's instance: keeps the config the app started it with.
 */
public class AdjustInstance
{
	public AdjustConfig config;

	public void onCreate(AdjustConfig config)
	{
		this.config = config;
	}
}
