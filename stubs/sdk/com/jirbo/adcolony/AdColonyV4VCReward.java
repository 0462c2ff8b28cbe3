package com.jirbo.adcolony;

/** Stand-in for an AdColony V4VC (rewarded) reward, as the V4VC listener receives it. */
public class AdColonyV4VCReward
{
}
