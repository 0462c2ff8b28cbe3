package com.adjust.sdk.purchase;

/**
 * Stand-in for the Adjust purchase SDK's configuration: keeps what the app set.
 */
public class ADJPConfig
{
	public final String appToken;
	public final String environment;
	public ADJPLogLevel logLevel;

	public ADJPConfig(String appToken, String environment)
	{
		this.appToken = appToken;
		this.environment = environment;
	}

	public void setLogLevel(ADJPLogLevel logLevel)
	{
		this.logLevel = logLevel;
	}
}
