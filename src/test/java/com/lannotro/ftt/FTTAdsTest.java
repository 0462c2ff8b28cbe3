/*
 * Drives each ad network's rewarded video and each interstitial manager through the main activity
 * as the engine would, then checks what the engine was told through the calls ShadowFTTJNI
 * records. Every test starts from a freshly built activity after the SDK classes' static state is
 * reset, and moves time only through the main looper: idle runs what is already queued,
 * playThrough advances the clock so an ad on screen reaches its close. Queued failures are set
 * before the call that starts the load they should hit.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBError;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.jirbo.adcolony.AdColony;
import com.lannotro.host.ShadowFTTJNI;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rewarded videos and interstitials, driven as the engine drives them: each rewarded network
 * reports a failed cache with its zone, caches again and rewards the zone played (zone 1, whose
 * reward differs from zone 0's); each interstitial manager caches, shows, reports displaying and
 * caches again after the close.
 */
@RunWith(RobolectricTestRunner.class)
public class FTTAdsTest
{
	private FTTMainActivity mActivity;
	private FTTAdSupport mAds;
	/**
	 * Zone 1's reward from R.array.ad_rewards; the tests play zone 1 and expect exactly this value
	 * in rewardUser.
	 */
	private int miZone1Reward;

	@Before
	public void setUp()
	{
		// The stand-ins keep static state; clear what earlier tests left.
		AdColony.reset();
		AppLovinSdk.reset();
		Chartboost.reset();
		FlurryAdInterstitial.reset();
		MoPub.reset();
		UnityAds.reset();
		// setup() takes the activity through create, start and resume, so its ad support exists
		// before any test calls it.
		mActivity = Robolectric.buildActivity(FTTMainActivity.class).setup().get();
		mAds = mActivity.mAdSupport;
		miZone1Reward = mActivity.getResources().getIntArray(R.array.ad_rewards)[1];
	}

	private static void idle()
	{
		// Runs the tasks already due on the paused main looper without moving the clock, so
		// delayed work such as an ad's close stays pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets an ad on screen play through to its close. */
	private static void playThrough()
	{
		// Advances the looper's clock by a second, which runs every task posted with a delay up to
		// then; the ads here are expected to close within that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The engine got exactly these calls of that name (by first argument). */
	private static void assertEngine(String name, Object... firstArgs)
	{
		// Gathers the first argument of each recorded call with this name, in order, and compares
		// the whole list, so an extra or missing call fails too: one reward of the zone 1 amount
		// passes, two do not.
		List<Object> got = new ArrayList<Object>();
		for (Object[] args : ShadowFTTJNI.calls(name))
			got.add(args[0]);
		assertEquals(name, Arrays.asList(firstArgs), got);
	}

	@Test
	public void adColonyReportsALostZoneAndRewardsTheZonePlayed()
	{
		String zone1 = mActivity.getResources().getStringArray(R.array.adcolony_zone_ids)[1];
		mAds.InitialiseAdColony();
		// Marking zone 1 unavailable must reach the engine as a failed cache for index 1, not for
		// the zone's string ID.
		AdColony.setZoneAvailable(zone1, false);
		idle();
		assertEngine("cacheRewardedVideoFailed", 1);
		assertFalse(mAds.IsAdColonyAvailable(1));
		// No new Initialise call follows, so availability returning after idle depends on the
		// manager reacting to the zone's change.
		AdColony.setZoneAvailable(zone1, true);
		idle();
		assertTrue(mAds.IsAdColonyAvailable(1));
		mAds.PlayAdColonyVideo(1);
		playThrough();
		assertEngine("rewardUser", miZone1Reward);
	}

	@Test
	public void flurryRewardsTheZonePlayedAndReportsNoAdsWhenFetchingTheNext()
	{
		mAds.InitialiseFlurryAds();
		idle();
		assertTrue(mAds.IsFlurryAdAvailable(1, false));
		mAds.FlurryDisplayAd(1);
		// Queued after the display starts so that the fetch run after the close fails; the test
		// then expects a failure report for zone 1 and no fetch still counted as caching.
		FlurryAdInterstitial.failNextFetch = 20;
		playThrough();
		assertEngine("rewardUser", miZone1Reward);
		assertEngine("cacheRewardedVideoFailed", 1);
		assertFalse(mAds.IsFlurryAdCaching(1));
	}

	@Test
	public void unityAdsReportNoFillThenCacheAndRewardTheZonePlayed()
	{
		UnityAds.failNextLoad = UnityAds.PlacementState.NO_FILL;
		mAds.InitialiseUnityAds();
		idle();
		// The no-fill load ends caching: only a second InitialiseUnityAds starts it again, and
		// caching reads true straight away, before any idle.
		assertEngine("cacheRewardedVideoFailed", 0);
		assertFalse(mAds.IsUnityAdsCaching());
		mAds.InitialiseUnityAds();
		assertTrue(mAds.IsUnityAdsCaching());
		idle();
		assertTrue(mAds.IsUnityAdsAvailable());
		mAds.ShowUnityAds(1);
		playThrough();
		assertEngine("rewardUser", miZone1Reward);
	}

	@Test
	public void appLovinVideoReportsAFailedCacheThenCachesAndRewardsTheZonePlayed()
	{
		AppLovinSdk.failNextLoad = 204;
		mAds.InitialiseAppLovin();
		idle();
		assertEngine("cacheRewardedVideoFailed", 0);
		assertFalse(mAds.IsAppLovinVideoAvailable(true));
		// Nothing is called between the two idles, so this second load is one the manager queued
		// itself after the failure.
		idle();
		assertTrue(mAds.IsAppLovinVideoAvailable(false));
		mAds.DisplayAppLovinVideo(1);
		playThrough();
		assertEngine("rewardUser", miZone1Reward);
		// Availability right after the play-through shows the close started the next load.
		assertTrue(mAds.IsAppLovinVideoAvailable(false));
	}

	@Test
	public void chartboostVideoReportsAFailedCacheThenCachesAndRewardsTheZonePlayed()
	{
		Chartboost.failNextLoad = CBError.CBImpressionError.NO_AD_FOUND;
		mAds.InitialiseChartboost();
		idle();
		assertEngine("cacheRewardedVideoFailed", 0);
		assertFalse(mAds.IsChartboostVideoAvailable(true));
		idle();
		assertTrue(mAds.IsChartboostVideoAvailable(false));
		mAds.ShowChartboostVideo(1);
		idle();
		// AdOnScreen is true once the show has been idled and false again after the play-through.
		assertTrue(mAds.AdOnScreen());
		playThrough();
		assertEngine("rewardUser", miZone1Reward);
		assertFalse(mAds.AdOnScreen());
		assertTrue(mAds.IsChartboostVideoAvailable(false));
	}

	@Test
	public void moPubVideoReportsAFailedLoadThenLoadsAndRewardsTheZonePlayed()
	{
		MoPub.failNextLoad = MoPubErrorCode.NO_FILL;
		mAds.InitialiseMoPub();
		idle();
		assertEngine("cacheRewardedVideoFailed", 0);
		// Loading again after the failed load is done here by calling InitialiseMoPub a second
		// time.
		mAds.InitialiseMoPub();
		idle();
		assertTrue(mAds.IsMoPubVideoAvailable(false));
		mAds.ShowMoPubVideo(1);
		playThrough();
		assertEngine("rewardUser", miZone1Reward);
		assertTrue(mAds.IsMoPubVideoAvailable(false));
	}

	@Test
	public void appLovinInterstitialShowsAndCachesAgainAfterTheClose()
	{
		FTTAppLovinManager.Init();
		idle();
		assertTrue(FTTAppLovinManager.IsAvailable());
		FTTAppLovinManager.ShowInterstitial();
		idle();
		assertTrue(FTTAppLovinManager.IsDisplaying());
		playThrough();
		assertFalse(FTTAppLovinManager.IsDisplaying());
		// An ad shows once, so this one displays only if the close cached another.
		FTTAppLovinManager.ShowInterstitial();
		idle();
		assertTrue(FTTAppLovinManager.IsDisplaying());
	}

	@Test
	public void chartboostInterstitialShowsAndCachesAgainAfterTheCloseOrABackPress()
	{
		FTTChartboostManager.Init();
		idle();
		// ShowInterstitial returns true when it starts a show.
		assertTrue(FTTChartboostManager.ShowInterstitial());
		idle();
		assertTrue(FTTChartboostManager.IsDisplayed());
		playThrough();
		assertFalse(FTTChartboostManager.IsDisplayed());
		assertTrue(FTTChartboostManager.IsAvailable());
		// Back closes the ad on screen and does not reach the game.
		assertTrue(FTTChartboostManager.ShowInterstitial());
		idle();
		mActivity.onBackPressed();
		assertFalse(FTTChartboostManager.IsDisplayed());
		assertFalse(ShadowFTTJNI.received("backButtonPressed"));
		idle();
		assertTrue(FTTChartboostManager.IsAvailable());
	}

	@Test
	public void moPubInterstitialLoadsWhenPolledAfterAFailureShowsAndLoadsAgainAfterTheClose()
	{
		FTTMoPubManager moPub = mActivity.mMoPubManager;
		MoPub.failNextLoad = MoPubErrorCode.NO_FILL;
		// The failed first load leaves nothing to show; the first IsFullscreenAvailable returns
		// false, and the next idle lets the load it starts finish.
		moPub.CompleteInitialisation();
		idle();
		assertFalse(moPub.IsFullscreenAvailable());
		idle();
		assertTrue(moPub.DisplayFullscreenAd());
		idle();
		assertTrue(moPub.IsFullscreenDisplaying());
		// The engine polls while the ad is up; the load that the poll starts leaves the ad displaying.
		moPub.IsFullscreenAvailable();
		idle();
		assertTrue(moPub.IsFullscreenDisplaying());
		playThrough();
		assertFalse(moPub.IsFullscreenDisplaying());
		assertTrue(moPub.IsFullscreenAvailable());
	}
}
