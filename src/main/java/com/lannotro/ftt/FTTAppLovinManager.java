/*
 * Keeps one preloaded AppLovin interstitial in static state and shows it on demand. Initialise
 * starts the SDK and stores the activity, and Init then marks the manager ready and requests the
 * first ad. Each received ad replaces mCachedAd, and ShowInterstitial displays the ad and empties
 * that slot. When a displayed ad is hidden, the listener requests the next ad and restores the
 * window's layout flags.
 */
package com.lannotro.ftt;

import android.util.Log;
import android.view.View;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class FTTAppLovinManager
{
    static final String TAG = "AppLovinManager";

    private static boolean mbInitialised = false;
    /**
     * Set only by the display listener's shown and hidden callbacks and reset by Initialise. It
     * does not change when ShowInterstitial is called.
     */
    private static boolean mIsDisplaying;
    private static FTTMainActivity mActivity;

    private static AppLovinAd mCachedAd = null;

    // Listen for display events
    private static AppLovinAdDisplayListener appLovinAdDisplayDelegate = new AppLovinAdDisplayListener()
    {
        @Override
        public final void adDisplayed( final AppLovinAd ad )
        {
            Log.d( TAG, "adDisplayed" );
            mIsDisplaying = true;
        }

        @Override
        public final void adHidden( final AppLovinAd ad )
        {
            Log.d( TAG, "adHidden" );

            // Requests a replacement as soon as an ad closes, so the next one starts loading
            // before the next show.
            CacheInterstitial();
            mIsDisplaying = false;

            // Restore the full-screen layout flags after the interstitial is hidden
            mActivity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }
    };


    /**
     * Must run before Init for anything to load, since CacheInterstitial needs mActivity. It does
     * not set mbInitialised, so IsInitialised stays false until Init has also run.
     */
    public static void Initialise(FTTMainActivity activity)
    {
        mActivity = activity;

        AppLovinSdk.initializeSdk(activity);
        mIsDisplaying = false;

        // Log all events to the Android LogCat
        AppLovinSdk.getInstance(activity.getApplicationContext()).getSettings().setVerboseLogging(true);
    }

    /**
     * If Initialise has not yet stored the activity, no ad is requested here.
     */
    public static void Init()
    {
        mbInitialised = true;

        CacheInterstitial();
    }

    public static boolean IsInitialised()
    {
        // True only after both Init and Initialise have run.
        return mbInitialised && (mActivity != null);
    }

    public static void CacheInterstitial()
    {
        if (mbInitialised && mActivity != null)
        {
            final AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(mActivity);
            // Results arrive on the listener. A failure is only logged and leaves any earlier
            // cached ad in place.
            appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener()
            {
                @Override
                public final void adReceived(final AppLovinAd ad)
                {
                    Log.d(TAG, "adReceived");
                    // Replaced by each new ad, and cleared when it is shown, so IsAvailable is
                    // false until the next ad arrives.
                    mCachedAd = ad;
                }

                @Override
                public final void failedToReceiveAd(final int errorCode)
                {
                    Log.d(TAG, "failedToReceiveAd, error code: " + errorCode);
                }
            });
        }
    }

   public static boolean IsAvailable()
    {
        return mCachedAd != null;
    }

    public static boolean IsDisplaying()
    {
        return mIsDisplaying;
    }

    /**
     * Needs mActivity from Initialise. It passes whatever mCachedAd holds without checking it,
     * then empties the slot.
     */
    public static void ShowInterstitial()
    {
        // Create a dialog object to attach the display listener and show the ad.
        final AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create( AppLovinSdk.getInstance( mActivity ), mActivity );

        interstitialAd.setAdDisplayListener( appLovinAdDisplayDelegate );

        // Load the prepared ad instead of requesting the latest on-demand
        interstitialAd.showAndRender( mCachedAd );
        mCachedAd = null;
    }
}
