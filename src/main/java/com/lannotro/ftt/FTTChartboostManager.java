package com.lannotro.ftt;

import android.provider.Settings;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/**
 * Static wrapper for Chartboost interstitials and rewarded videos, all at the "Default" location.
 * OnCreate must run first, because every lifecycle call uses mActivity.
 */
public class FTTChartboostManager
{
    static final String TAG = "Chartboost";

    private static boolean mbIsInitialised  = false;
    private static boolean mbIsAvailable    = false;
    private static boolean mbIsDisplayed    = false;
    private static FTTMainActivity mActivity;

    private static ChartboostDelegate chartBoostDelegate = new ChartboostDelegate()
    {
        @Override
        public final void didCacheInterstitial(String location) {
            // Set only by this callback. Dismiss and load failure clear it.
            mbIsAvailable = true;
            // We got at least one interstitial cached, so we can show them.
            Log.d(TAG, "Did cache interstitial");
        }

        @Override
        public final void didClickInterstitial(String location) {
            // This would be called when a user click on the ad interstitial
            Log.d(TAG, "Did click interstitial");
        }

        @Override
        public final void didCloseInterstitial(String location) {
            // Will be called when a user exits the interstitial.
            mbIsDisplayed = false;
            Log.d(TAG, "Did close interstitial");
        }

        @Override
        public final void didDismissInterstitial(String location) {
            // Will be called when a user dismisses the interstitial in any way.
            // Cache the next interstitial so it's ready when the user wants to see one again.
            mbIsAvailable = false;
            mbIsDisplayed = false;
            // Caches again at the same location the ad was dismissed from.
            Chartboost.cacheInterstitial(location);
        }

        @Override
        public final void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            //we failed to get an interstitial from the exchange.
            mbIsAvailable = false;
            Log.d(TAG, "Did fail to load insterstitial");
        }

        @Override
        public final boolean shouldDisplayInterstitial(String location) {
            // This is used to control when an interstitial should or should not be displayed
            // If you should not display an interstitial for any reason, return false
            return true;
        }

        @Override
        public final boolean shouldRequestInterstitial(String location) {
            return true;
        }

        @Override
        public final void didDisplayInterstitial(String location) {
            // For tracking
            mbIsDisplayed = true;
            Log.d(TAG, "Did show interstitial");
        }

        @Override
        public final void didDisplayRewardedVideo(String location) {
            Log.d(TAG, "didDisplayRewardedVideo");
        }

        @Override
        public final void didCacheRewardedVideo(String location) {
            Log.d(TAG, "didCacheRewardedVideo");

            mActivity.mAdSupport.CachedChartboostVideo();
        }

        @Override
        public final void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            Log.d(TAG, "didFailToLoadRewardedVideo: " + error.name());

            // Sets the ad state to idle before reporting the failure, so the ad support code never
            // stays in a loading state.
            mActivity.mAdSupport.SetStatusIdle();
            mActivity.mAdSupport.FailedToCacheChartboostVideo();
        }

        @Override
        public final void didClickRewardedVideo(String location) {
            Log.d(TAG, "didClickRewardedVideo");
        }

        @Override
        public final void didCloseRewardedVideo(String location) {
            Log.d(TAG, "didCloseRewardedVideo");

            mActivity.mAdSupport.SetStatusIdle();

            //Cache a new video if we don't already have one
            if (!Chartboost.hasRewardedVideo("Default")) { Chartboost.cacheRewardedVideo("Default");}
        }

        @Override
        public final void didDismissRewardedVideo(String location) {
            Log.d(TAG, "didDismissRewardedVideo");
        }

        @Override
         public final boolean shouldDisplayRewardedVideo(String location) {
             return true;
         }

        @Override
        public final void willDisplayVideo(String location) {
            Log.d(TAG, "willDisplayVideo");

            mActivity.mAdSupport.SetStatusPlaying();
        }

        @Override
        public final void didCompleteRewardedVideo(String location, int reward) {
            Log.d(TAG, "didCompleteRewardedVideo");

            // Reward is given only on completion, not when the video is closed.
            mActivity.mAdSupport.RewardUserFromZone();
        }

        @Override
        public final void didFailToRecordClick(String uri, CBError.CBClickError error) {

        }
    };

    public static void OnCreate(FTTMainActivity activity, String sAppId, String sAppSignature)
    {
        mActivity = activity;

        Chartboost.startWithAppId(activity, sAppId, sAppSignature);
        Chartboost.setDelegate(chartBoostDelegate);

        Chartboost.onCreate(mActivity);

        mbIsDisplayed = false;
        mbIsAvailable = false;

        final String androidId = Settings.Secure.getString(mActivity.getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Logs the device's Android ID to the debug log.
        Log.d(TAG, androidId);
    }

    //LifeCycle
    public static void onStart()
    {
        Chartboost.onStart(mActivity);
    }

    public static void onStop()
    {
        Chartboost.onStop(mActivity);
    }

    public static void onResume()
    {
        Chartboost.onResume(mActivity);
    }

    public static void onPause()
    {
        Chartboost.onPause(mActivity);
    }

    public static void onDestroy()
    {
        Chartboost.onDestroy(mActivity);

        // Stops CacheInterstitial and IsInitialised until Init is called again.
        mbIsInitialised = false;
    }

    public static boolean onBackPressed()
    {
        // If a chartboost view exists, close it and return true to stop the back button from performing other actions
        return Chartboost.onBackPressed();
    }

    //Setup
    public static void Init()
    {
        mbIsInitialised  = true;

        CacheInterstitial();
    }

    public static boolean IsInitialised()
    {
        return mbIsInitialised;
    }

    //Runtime
    public static void CacheInterstitial()
    {
        if (mbIsInitialised)
        {
            Chartboost.cacheInterstitial("Default");
        }
    }

    public static boolean IsAvailable()
    {
        return mbIsAvailable;
    }

    public static boolean IsDisplayed()
    {
        return mbIsDisplayed;
    }

    /**
     * Returns true as soon as a show is asked for, before Chartboost confirms display. When
     * nothing is cached it starts a request and returns false.
     */
    public static boolean ShowInterstitial()
    {
        boolean bDisplayed = false;

        if (mbIsAvailable)
        {
            Chartboost.showInterstitial("Default");
            bDisplayed = true;
        } else {
            CacheInterstitial();
            bDisplayed = false;
        }

        return bDisplayed;
    }
}
