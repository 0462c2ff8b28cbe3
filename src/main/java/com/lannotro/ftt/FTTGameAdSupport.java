package com.lannotro.ftt;

import com.flurry.android.ads.FlurryAdInterstitial;
import com.unity3d.ads.UnityAds;

/**
 * The game's ad support: rewards, Flurry ad spaces, AdColony zones and the MoPub ad id come from
 * the resources.
 */
public class FTTGameAdSupport extends FTTAdSupport
{
	public FTTGameAdSupport(FTTMainActivity act)
	{
		m_iRewards					= act.getResources().getIntArray(R.array.ad_rewards);
		m_strFlurryAdSpaces			= act.getResources().getStringArray(R.array.flurry_ad_spaces);
		// The caching flags and interstitials have one slot per Flurry ad space, in the same
		// order.
		mbFlurryCaching				= new boolean[m_strFlurryAdSpaces.length];
		mFlurryAd					= new FlurryAdInterstitial[m_strFlurryAdSpaces.length];
		m_strAdColonyZoneIDsGoogle	= act.getResources().getStringArray(R.array.adcolony_zone_ids);
		m_bMultipleAdZones			= act.getResources().getBoolean(R.bool.multiple_ad_zones);
		m_sMoPubAdID				= act.getString(R.string.mopub_rewarded_ad_id);
	}

	@Override
	public void InitialiseUnityAds()
	{
		// The flag is set before initialize, which reports back to this object as its listener.
		m_bUnityAdsCaching = true;
		UnityAds.initialize(m_Act, m_Act.getString(R.string.unity_ads_game_id), this);
	}
}
