/*
 * Gives the shared Facebook Audience manager the game's own placements. The interstitial and
 * native ad ids come from string resources. The native ad gets its own listener, which clears the
 * caching flag once the ad answers. A hidden container is laid over the activity's content for the
 * native ad to appear in. ShowNativeAd passes the game's native ad layout and view ids on to the
 * longer overload.
 */
package com.lannotro.ftt;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;

public class FTTGameFBAudienceManager extends FTTFBAudienceManager
{
	// ---------------------------------------------------------------------------------------
	@Override
	protected void InitialiseInterstitialAd()
	{
		// Reuses the inherited interstitial listener, so interstitial callbacks are handled by the
		// base class.
		m_interstitialAd = new InterstitialAd( mActivity, mActivity.getString( R.string.fb_audience_interstitial_id ) );
		m_interstitialAd.setAdListener( m_interstitialAdListener );
	}

	// ---------------------------------------------------------------------------------------
	@Override
	protected void InitialiseNativeAd()
	{
		m_nativeAdListener = new AdListener()
		{
			@Override
			public void onAdClicked( Ad ad )
			{
			}

			@Override
			public void onAdLoaded( Ad ad )
			{
				// Cleared on both load and error, so the flag never stays set after the ad has
				// answered.
				mbIsNativeAdCaching = false;
			}

			@Override
			public void onError( Ad ad, AdError error )
			{
				Log.d( TAG, "Native onError: " + error.getErrorMessage() );
				mbIsNativeAdCaching = false;
			}
		};
		m_nativeAd = new NativeAd( mActivity, mActivity.getString( R.string.fb_audience_native_id ) );
		m_nativeAd.setAdListener( m_nativeAdListener );

		// The container is added to the activity's content FrameLayout, so its params are the
		// FrameLayout params that ShowNativeAdWithTemplate reuses.
		m_nativeAdContainer = new FrameLayout( mActivity );
		// GONE rather than INVISIBLE, so the empty container also takes no space until an ad is
		// shown in it.
		m_nativeAdContainer.setVisibility( View.GONE );
		mActivity.addContentView( m_nativeAdContainer, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT ) );
	}

	// ---------------------------------------------------------------------------------------
	@Override
	protected void ShowNativeAd( float fX, float fY, float fWidth, float fHeight, float fButtonRed, float fButtonGreen, float fButtonBlue, float fButtonTextRed, float fButtonTextGreen, float fButtonTextBlue, int iScreenWidth )
	{
		// Only the layout and the icon, title, media, call-to-action and choices view ids are the
		// game's; position, size, colours and screen width pass through unchanged.
		ShowNativeAd( fX, fY, fWidth, fHeight, fButtonRed, fButtonGreen, fButtonBlue, fButtonTextRed, fButtonTextGreen, fButtonTextBlue, iScreenWidth,
						R.layout.native_ad, R.id.native_ad_icon, R.id.native_ad_title, R.id.native_ad_media, R.id.native_ad_call_to_action, R.id.native_ad_choices );
	}
}
