/*
 * Reports app events and verifies in-app purchases through the Adjust SDK and its purchase module.
 * Setup must run first: it starts both SDKs with the app token and stores the instance in a static
 * field. ValidatePurchase sends the purchase's SKU, token and payload for verification. Its
 * callback stores the purchase in a shared static field and forwards the answer to
 * onVerificationFinished. That method tracks a passed, failed or unknown event using the
 * subclass's tokens, and on a pass it also reports revenue to Adjust and to the Facebook manager
 * and notifies native code.
 */
package com.lannotro.ftt;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.purchase.ADJPConfig;
import com.adjust.sdk.purchase.ADJPLogLevel;
import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.lannotro.util.FTTPurchase;

public abstract class FTTAdjustTracker implements OnADJPVerificationFinished {
    /**
     * Assigned at the end of Setup. The callback built in ValidatePurchase forwards through it, so
     * every verification answer goes to the most recently set-up tracker, not to the instance
     * ValidatePurchase was called on.
     */
    private static FTTAdjustTracker mThis = null;

    private static final String LOG_TAG = "Adjust";

    /**
     * These tokens are null here and never assigned in this class, so subclasses supply them.
     * Setup reads the app token and onVerificationFinished reads the three result tokens.
     */
    protected String m_sAppToken = null;
    protected String m_sVerificationPassedToken = null;
    protected String m_sVerificationFailedToken = null;
    protected String m_sVerificationUnknownToken = null;

    /**
     * Static, so enabling it on one instance enables verification for all of them. TrackEvent
     * ignores it.
     */
    private static boolean mbUseAdjust = false;
    public void EnableAdjust(boolean bEnable)
    {
        mbUseAdjust = bEnable;
    }

    /**
     * Starts the tracking SDK and then the purchase SDK, both in production mode with verbose
     * logging, from the same m_sAppToken.
     */
    public void Setup(FTTGlobalApplication application) {
        AdjustConfig config = new AdjustConfig(application, this.m_sAppToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setLogLevel(LogLevel.VERBOSE);              // enable all logging
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d("example", "attribution: " + attribution.toString());
            }
        });
        Adjust.getDefaultInstance().onCreate(config);

        ADJPConfig adjustPurchaseConfig = new ADJPConfig(this.m_sAppToken, "production");

        // Set log level for purchase SDK (optional).
        adjustPurchaseConfig.setLogLevel(ADJPLogLevel.VERBOSE);

        // Initialize AdjustPurchase SDK.
        AdjustPurchase.init(adjustPurchaseConfig);

        // Set last, so a ValidatePurchase answer never reaches a null listener once Setup has
        // finished.
        mThis = this;
    }

    /**
     * Sends an event with the given token straight to the tracking SDK, whether or not
     * EnableAdjust was called.
     */
    public void TrackEvent(String a_sEventToken)
    {
        Adjust.trackEvent(new AdjustEvent(a_sEventToken));
    }

    /**
     * Does nothing unless EnableAdjust(true) was called. Each request's answer is handed on with
     * its own purchase, so several can be verified at once.
     */
    public void ValidatePurchase(final FTTPurchase a_oPurchase)
    {
        if(mbUseAdjust)
        {
            // Stored just before the answer is handled so the callback can read the SKU. The
            // callback clears it when it finishes.
            AdjustPurchase.verifyPurchase(
                    a_oPurchase.getSku(),
                    a_oPurchase.getToken(),
                    a_oPurchase.getDeveloperPayload(),
                    new OnADJPVerificationFinished() {
                        @Override
                        public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {
                            // mCurrentPurchase is a single static slot shared by all requests. The
                            // handler reads the SKU from it and sets it back to null at the end.
                            mCurrentPurchase = a_oPurchase;
                            mThis.onVerificationFinished(verificationInfo);
                        }
                    });
        }
    }

    private static FTTPurchase mCurrentPurchase = null;

    @Override
    public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {
        Log.d(LOG_TAG, "Validation state = " + verificationInfo.getVerificationState().toString());
        Log.d(LOG_TAG, "Message = " + verificationInfo.getMessage());
        Log.d(LOG_TAG, "Status code = " + verificationInfo.getStatusCode().toString());

        ADJPVerificationState verificationState = verificationInfo.getVerificationState();
        // On a pass, revenue comes from the SKU's store price in micros after a 30% platform share
        // is removed. For example, 990000 micros gives 0.70 * 990000 / 1000000 = 0.693 in the
        // SKU's currency.
        if (verificationState == ADJPVerificationState.ADJPVerificationStatePassed) {
            AdjustEvent adjustEvent = new AdjustEvent(m_sVerificationPassedToken);
            String strPriceSKU = mCurrentPurchase.getSku();
            double fRawAmountSKU = FTTIAP.GetPriceAmountMicros(strPriceSKU);
            final double PlatformCut = 0.70;
            // A negative price amount skips the revenue event, the Facebook purchase log and the
            // native success call, so nothing is reported for that passed purchase.
            if(fRawAmountSKU >= 0) {
                double revenue = PlatformCut * fRawAmountSKU / 1000000.0;
                String currencyCode = FTTIAP.GetCurrencyCode(strPriceSKU);
                adjustEvent.setRevenue(revenue, currencyCode);
                Adjust.trackEvent(adjustEvent);
                ((FTTFacebookManager) FTTMainActivity.GetFacebookManager()).LogPurchase(revenue, currencyCode);
                FTTJNI.AdjustVerificationSucceeded();
            }
        } else if (verificationState == ADJPVerificationState.ADJPVerificationStateFailed) {
            // A failure is both tracked and reported to native code. The unknown state below is
            // only tracked, with no native call.
            AdjustEvent adjustEvent = new AdjustEvent(m_sVerificationFailedToken);
            Adjust.trackEvent(adjustEvent);
            FTTJNI.AdjustVerificationFailed();
        }else if (verificationState == ADJPVerificationState.ADJPVerificationStateUnknown) {
            AdjustEvent adjustEvent = new AdjustEvent(m_sVerificationUnknownToken);
            Adjust.trackEvent(adjustEvent);
        }
        // Cleared after every state, including any state other than the three handled.
        mCurrentPurchase = null;
    }
}
