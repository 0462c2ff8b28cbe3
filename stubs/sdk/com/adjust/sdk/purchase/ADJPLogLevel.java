package com.adjust.sdk.purchase;

/**
 * Stand-in for the Adjust purchase SDK's log levels.
 */
public enum ADJPLogLevel
{
	VERBOSE
}
