package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's attribution; with no server here none is ever reported.
 */
public class AdjustAttribution
{
}
