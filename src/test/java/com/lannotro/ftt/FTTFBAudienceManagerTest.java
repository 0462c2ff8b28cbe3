/*
 * Drives the Facebook Audience Network manager the activity owns: an interstitial through cache,
 * show and close, and a native ad laid out at the engine's coordinates scaled to the decor view,
 * sized by template height and removed. AdSettings keeps queued failures in static state, cleared
 * after each test.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FTTFBAudienceManagerTest
{
	private FTTMainActivity mActivity;
	private FTTFBAudienceManager mAds;
	private int miWidth;

	@Before
	public void setUp()
	{
		mActivity = Robolectric.buildActivity(FTTMainActivity.class).setup().get();
		mAds = mActivity.mFBAudienceManager;
		// The decor view's width after set-up; passing half of it as the engine's screen width
		// gives a scale of 2.
		miWidth = mActivity.getWindow().getDecorView().getWidth();
	}

	@After
	public void tearDown()
	{
		AdSettings.reset();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void interstitialCachesShowsAndCachesAgainAfterTheClose()
	{
		// Setting the test ID starts a cache, finished by the following idle.
		mAds.SetInterstitialTestID("device");
		idle();
		assertTrue(mAds.IsInterstitialAvailable());

		mAds.ShowInterstitial();
		idle();
		assertTrue(mAds.IsInterstitialDisplaying());
		assertFalse(mAds.IsInterstitialAvailable());

		// The interstitial closes itself after SHOW_MILLIS; the close ends displaying and caches
		// the next one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAd.SHOW_MILLIS));
		assertFalse(mAds.IsInterstitialDisplaying());
		assertTrue(mAds.IsInterstitialAvailable());
	}

	@Test
	public void nativeAdIsLaidOutAtTheScaledCoordinatesShownAndRemoved()
	{
		mAds.SetNativeAdTestID("device");
		idle();
		// The engine works in a screen half the decor view's width: everything doubles.
		mAds.ShowNativeAd(10, 20, 100, 150, 1, 0, 0, 0, 0, 1, miWidth / 2);
		idle();

		FrameLayout container = mAds.m_nativeAdContainer;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
		assertEquals(20, params.leftMargin);
		assertEquals(40, params.topMargin);
		assertEquals(200, params.width);
		assertEquals(300, params.height);
		assertEquals(View.VISIBLE, container.getVisibility());
		// The native ad's title is built from the placement ID in R.string.fb_audience_native_id.
		assertEquals("Ad for " + mActivity.getString(R.string.fb_audience_native_id), ((TextView) container.findViewById(R.id.native_ad_title)).getText().toString());
		assertEquals(Color.BLUE, ((Button) container.findViewById(R.id.native_ad_call_to_action)).getCurrentTextColor());
		// The AdChoices icon leaves the ad's cover its room.
		assertTrue(container.findViewById(R.id.native_ad_media).getHeight() > 0);

		mAds.RemoveNativeAd();
		idle();
		assertEquals(View.GONE, container.getVisibility());
		assertFalse(mAds.IsNativeAdDisplaying());
	}

	@Test
	public void templatePicksTheLargestHeightTypeThatFitsTheScaledHeight()
	{
		mAds.SetNativeAdTestID("device");
		idle();
		float density = mActivity.getResources().getDisplayMetrics().density;
		// Engine heights at scale 2, and the template height (dp) each must get.
		int[][] cases = { { 59, 100 }, { 60, 120 }, { 150, 300 }, { 200, 400 } };
		// Each engine height doubles and the largest template height not above it is used: 59
		// gives 118, below 120, so 100; 60 gives exactly 120; 150 and 200 give 300 and 400.
		// Heights in dp become pixels by density, truncated to int.
		for (int i = 0; i < cases.length; i++)
		{
			mAds.ShowNativeAdWithTemplate(0, 0, 100, cases[i][0], 0, 0, 0, 1, 1, 1, 0, 0, 0, miWidth / 2);
			idle();
			assertEquals((int) (cases[i][1] * density), mAds.m_nativeAdContainer.getChildAt(0).getLayoutParams().height);
		}
	}

	@Test
	public void failedNativeLoadShowsNothingAndTheNextCacheLoadsAgain()
	{
		// Only the first load fails; the later CacheNativeAd loads normally.
		AdSettings.failNextLoad(new AdError("No fill"));
		mAds.SetNativeAdTestID("device");
		idle();
		assertFalse(mAds.IsNativeAdAvailable());
		// Showing with nothing cached displays nothing.
		mAds.ShowNativeAd(10, 20, 100, 50, 1, 0, 0, 0, 0, 1, miWidth / 2);
		idle();
		assertFalse(mAds.IsNativeAdDisplaying());

		mAds.CacheNativeAd();
		idle();
		assertTrue(mAds.IsNativeAdAvailable());
	}
}
