/*
 * Wraps the ads SDK's interstitial and native ads for an activity, with subclasses supplying the
 * creation hooks, the native layout overload and the listener wiring. Initialise stores the
 * activity and runs both hooks. Each Set...TestID call then marks its ad type initialised and
 * starts a load. The flags are read and written from posted UI-thread runnables and from the
 * interstitial listener. They track each ad through its states: caching, then cached, then
 * displaying, then dismissed, after which the next interstitial is cached. Shutdown destroys both
 * ads and clears every flag.
 */
package com.lannotro.ftt;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;

public abstract class FTTFBAudienceManager
{
	// ---------------------------------------------------------------------------------------
	public void CacheInterstitial()
	{
		// The Thread is never started: runOnUiThread calls its run, which forwards to the inner
		// Runnable, so the load is issued on the UI thread.
		mActivity.runOnUiThread(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// All four guards must pass, so nothing loads before SetInterstitialTestID has set
				// the initialised flag. A second call while a load is pending or an ad is already
				// cached does nothing.
				if ( mbIsInterstitialInitialised && !mbIsInterstitialCached && !mbIsInterstitialCaching && m_interstitialAd != null )
				{ 
					// Set before loadAd so repeated calls cannot queue a second request; the
					// listener's onAdLoaded or onError clears it again.
					mbIsInterstitialCaching = true;
					
					// msTestID is shared with SetNativeAdTestID, so whichever setter ran last
					// decides the device registered here; null registers none.
					if ( msTestID != null )
					{
						// Add the device ID
						AdSettings.addTestDevice( msTestID );
					}	
					m_interstitialAd.loadAd();
				}
			}}));
	}
	
	// ---------------------------------------------------------------------------------------
	public void CacheNativeAd()
	{
		mActivity.runOnUiThread(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Readiness comes from the SDK's isAdLoaded rather than a local cached flag, so a
				// loaded native ad blocks reloading until it is destroyed.
				if ( mbIsNativeAdInitialised && !IsNativeAdAvailable() && !mbIsNativeAdCaching && m_nativeAd != null )
				{
					mbIsNativeAdCaching = true;
					
					if ( msTestID != null )
					{
						AdSettings.addTestDevice( msTestID );
					}
					m_nativeAd.loadAd();
				}
			}}));
	}
	
	// ---------------------------------------------------------------------------------------
	public void Initialise( FTTMainActivity activity )
	{
		// The activity is stored before the abstract hooks run, so they can use mActivity; the
		// native ad is set up before the interstitial.
		mActivity = activity;
		InitialiseNativeAd();
		InitialiseInterstitialAd();
	}
	
	// ---------------------------------------------------------------------------------------
	protected abstract void InitialiseInterstitialAd();
	protected abstract void InitialiseNativeAd();

	// ---------------------------------------------------------------------------------------
	public boolean IsInterstitialAvailable()
	{
		// True from onAdLoaded until onInterstitialDisplayed, onError or Shutdown clears it.
		return mbIsInterstitialCached;
	}
	
	// ---------------------------------------------------------------------------------------
	public boolean IsInterstitialDisplaying() 
	{ 
		return mbIsInterstitialDisplaying; 
	}

	// ---------------------------------------------------------------------------------------
	public boolean IsInterstitialInitialised() 
	{  
		return mbIsInterstitialInitialised; 
	}
	
	// ---------------------------------------------------------------------------------------
	public boolean IsNativeAdAvailable()
	{
		if ( m_nativeAd != null ) return m_nativeAd.isAdLoaded();
		return false;
	}
	// ---------------------------------------------------------------------------------------
	public boolean IsNativeAdDisplaying() 
	{ 
		return mbIsNativeAdDisplaying; 
	}
	
	// ---------------------------------------------------------------------------------------
	public boolean IsNativeAdInitialised() 
	{ 
		return mbIsNativeAdInitialised; 
	}

	
	// ---------------------------------------------------------------------------------------
	public void RemoveNativeAd()
	{
		mActivity.runOnUiThread(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only hides the container; its views and mbNativeAdSetUp are kept, so the next
				// ShowNativeAd call skips the rebuild and just makes it visible again.
				if ( mbIsNativeAdDisplaying )
				{
					m_nativeAdContainer.setVisibility(View.GONE);
					mbIsNativeAdDisplaying = false;
				}
			}}));
	}
	
	// ---------------------------------------------------------------------------------------
	public void SetInterstitialTestID( String testID )
	{
		// Marking the interstitial initialised here is what lets CacheInterstitial pass its guard;
		// Shutdown clears it, so this must be called again after a shutdown.
		msTestID = testID;
		mbIsInterstitialInitialised = true;
		CacheInterstitial();
	}
	
	// ---------------------------------------------------------------------------------------
	public void SetNativeAdTestID( String testID )
	{
		msTestID = testID;
		mbIsNativeAdInitialised = true;
		CacheNativeAd();
	}
	
	// ---------------------------------------------------------------------------------------
	public void ShowInterstitial()
	{
		mActivity.runOnUiThread(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// No check of mbIsInterstitialCached is made here, so callers should test
				// IsInterstitialAvailable first.
				if ( m_interstitialAd != null )
				{
					m_interstitialAd.show();
				}
			}}));
	}

	// ---------------------------------------------------------------------------------------
	protected abstract void ShowNativeAd( float fX, float fY, float fWidth, float fHeight, float fButtonRed, float fButtonGreen, float fButtonBlue, float fButtonTextRed, float fButtonTextGreen, float fButtonTextBlue, int iScreenWidth );
	
	/**
	 * Helper behind the abstract overload: the trailing ints are the layout and view resource ids,
	 * which the subclass passes in.
	 */
	protected void ShowNativeAd( final float fX, final float fY, final float fWidth, final float fHeight, 
									final float fButtonRed, final float fButtonGreen, final float fButtonBlue,
									final float fButtonTextRed, final float fButtonTextGreen, final float fButtonTextBlue, 
									final int iScreenWidth,
									final int iFBNativeLayout, 
									final int iFBNativeAdIcon,
									final int iFBNativeAdTitle,
									final int iFBNativeAdMedia,
									final int iFBNativeAdCallToAction, 
									final int iFBLinearLayoutAdChoices )
	{
		mActivity.runOnUiThread( new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				if ( m_nativeAd != null && m_nativeAd.isAdLoaded() )
				{
					// The layout is inflated only once per setup; later calls just show the
					// existing views until the template path or Shutdown clears mbNativeAdSetUp.
					if ( !mbNativeAdSetUp )
					{
						// Create native UI using the ad metadata.
						LinearLayout adUI = (LinearLayout) LayoutInflater.from( mActivity ).inflate( iFBNativeLayout, m_nativeAdContainer, false );
						m_nativeAdContainer.addView( adUI );
						
						// Setup the ImageView and acquire and download the ad icon.
						ImageView adIcon = (ImageView) adUI.findViewById( iFBNativeAdIcon );
						TextView nativeAdTitle = (TextView) adUI.findViewById( iFBNativeAdTitle );

						MediaView nativeAdMedia = (MediaView) adUI.findViewById( iFBNativeAdMedia );
						Button nativeAdCallToAction = (Button) adUI.findViewById( iFBNativeAdCallToAction );
						
						// Colour components are expected in 0–1 and are truncated after scaling,
						// e.g. 0.5 * 255 = 127.5 becomes 127.
						nativeAdCallToAction.setBackgroundColor( Color.rgb ( (int) (fButtonRed * 255), (int) (fButtonGreen * 255), (int) (fButtonBlue * 255) ) );
						nativeAdCallToAction.setTextColor( Color.rgb ( (int) (fButtonTextRed * 255), (int) (fButtonTextGreen * 255), (int) (fButtonTextBlue * 255) ) );
						
						// The title background reuses the button colour, not a separate one.
						nativeAdTitle.setBackgroundColor( Color.rgb ( (int) (fButtonRed * 255), (int) (fButtonGreen * 255), (int) (fButtonBlue * 255) ) );

						nativeAdCallToAction.setText( m_nativeAd.getAdCallToAction() );
						nativeAdTitle.setText( m_nativeAd.getAdTitle() );
						
						if ( m_adChoicesView != null )
						{
							// The previous AdChoicesView still sits in the old layout; it is
							// detached first because a view can have only one parent.
							if ( m_adChoicesView.getParent() != null )
								((LinearLayout) m_adChoicesView.getParent()).removeView( m_adChoicesView );

							m_adChoicesView = null;
						}						
						m_adChoicesView = new AdChoicesView( mActivity, m_nativeAd, true );

						LinearLayout adChoicesContainer = (LinearLayout) adUI.findViewById( iFBLinearLayoutAdChoices );
						adChoicesContainer.addView( m_adChoicesView, 0 );
						
						NativeAd.downloadAndDisplayImage( m_nativeAd.getAdIcon(), adIcon );
						
						nativeAdMedia.setNativeAd( m_nativeAd );
						
						// Converts the caller's coordinate space to pixels: a decor width of 1080
						// with iScreenWidth 720 gives 1.5, so fX 100 becomes a 150 px left margin.
						float fScaleFactor = mActivity.getWindow().getDecorView().getWidth() / (float)iScreenWidth;
						
						float fAdjustedX = fScaleFactor * fX;
						float fAdjustedY = fScaleFactor * fY;
						float fAdjustedW = fScaleFactor * fWidth;
						float fAdjustedH = fScaleFactor * fHeight;

						// The float sizes are truncated to whole pixels by the int casts.
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( (int)fAdjustedW, (int)fAdjustedH );
						layoutParams.leftMargin = (int)fAdjustedX;
						layoutParams.topMargin = (int)fAdjustedY;
						m_nativeAdContainer.setLayoutParams( layoutParams );
						
						// Register the ad views so the SDK can record impressions and clicks.
						m_nativeAd.registerViewForInteraction( adUI );
						
						// Set last, so a failure part-way through the build leaves the next call
						// to try again.
						mbNativeAdSetUp = true;
					}
					
					mbIsNativeAdDisplaying = true;
					m_nativeAdContainer.setVisibility( View.VISIBLE );
				}
			}}));
	}

	// ---------------------------------------------------------------------------------------
	public void ShowNativeAdWithTemplate( final float fX, final float fY, final float fWidth, final float fHeight, 
											final float fBackRed, final float fBackGreen, final float fBackBlue,
										 	final float fButtonRed, final float fButtonGreen, final float fButtonBlue,
										 	final float fButtonTextRed, final float fButtonTextGreen, final float fButtonTextBlue, 
										 	final int iScreenWidth )
	{
		mActivity.runOnUiThread( new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				if ( m_nativeAd != null && m_nativeAd.isAdLoaded() )
				{
					NativeAdViewAttributes attributes = new NativeAdViewAttributes()
					    	    .setBackgroundColor( Color.rgb ( (int) (fBackRed * 255), (int) (fBackGreen * 255), (int) (fBackBlue * 255) ) )
					    	    .setButtonColor( Color.rgb ( (int) (fButtonRed * 255), (int) (fButtonGreen * 255), (int) (fButtonBlue * 255) ) )
					    	    .setButtonTextColor( Color.rgb ( (int) (fButtonTextRed * 255), (int) (fButtonTextGreen * 255), (int) (fButtonTextBlue * 255) ) );
						
					// The same scaling as the layout path. It relies on the decor view having been
					// measured; a width of 0 would shrink the container to nothing.
					float fScaleFactor = mActivity.getWindow().getDecorView().getWidth() / (float)iScreenWidth;
					
					float fAdjustedX = fScaleFactor * fX;
					float fAdjustedY = fScaleFactor * fY;
					float fAdjustedW = fScaleFactor * fWidth;
					float fAdjustedH = fScaleFactor * fHeight;
					
					// Pick the largest template height that fits
					NativeAdView.Type adTypeSize = NativeAdView.Type.HEIGHT_100;
					
					// Thresholds apply to the scaled pixel height, e.g. 350 picks HEIGHT_300, 150
					// picks HEIGHT_120 and 119 falls back to HEIGHT_100.
					if ( fAdjustedH >= 400 )
					{
						adTypeSize = NativeAdView.Type.HEIGHT_400;
					}
					else if ( fAdjustedH >= 300 )
					{
						adTypeSize = NativeAdView.Type.HEIGHT_300;
					}
					else if ( fAdjustedH >= 120 )
					{
						adTypeSize = NativeAdView.Type.HEIGHT_120;
					}
								            
				    View adView = NativeAdView.render( mActivity, m_nativeAd, adTypeSize, attributes );
				    
				    // This reuses the container's existing FrameLayout params, so the container
				    // must already have them; the views shown before are removed first, so the
				    // layout path builds its own again.
				    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)m_nativeAdContainer.getLayoutParams();
					layoutParams.leftMargin = (int)fAdjustedX;
					layoutParams.topMargin = (int)fAdjustedY;
					layoutParams.width = (int)fAdjustedW;
					layoutParams.height = (int)fAdjustedH;
					m_nativeAdContainer.setLayoutParams( layoutParams );
															
					m_nativeAdContainer.removeAllViews();
					mbNativeAdSetUp = false;
					m_nativeAdContainer.addView( adView );
					
					// The template view is marked displaying just as in the layout path, so
					// RemoveNativeAd hides it the same way.
					mbIsNativeAdDisplaying = true;
					m_nativeAdContainer.setVisibility( View.VISIBLE );
				}
			}}));
	}

	// ---------------------------------------------------------------------------------------
	public void Shutdown()
	{
		// Runs on the calling thread, not posted to the UI thread. The ad references stay non-null
		// after destroy, so the cleared initialised flags are what stop the Cache methods from
		// loading again.
		if ( m_interstitialAd != null )
		{
			m_interstitialAd.destroy();
		}
		if ( m_nativeAd != null )
		{
			m_nativeAd.destroy();
		}
		
		mbIsInterstitialInitialised = false;
		mbIsInterstitialCached = false;
		mbIsInterstitialDisplaying = false;
		mbIsInterstitialCaching = false;
		mbIsNativeAdInitialised = false;
		mbIsNativeAdDisplaying = false;
		mbIsNativeAdCaching = false;
		mbNativeAdSetUp = false;
	}
	
	// Base vars 
	protected final String TAG = "FTTFBAudience";
	protected FTTMainActivity mActivity;
	
	/**
	 * Private and set true only by the Set...TestID methods, so these flags gate every load.
	 */
	private boolean mbIsInterstitialInitialised = false;
	private boolean mbIsNativeAdInitialised = false;
	protected boolean mbIsInterstitialDisplaying = false;
	private boolean mbIsNativeAdDisplaying = false;
	protected boolean mbIsInterstitialCached = false;
	protected boolean mbIsInterstitialCaching = false;
	protected boolean mbIsNativeAdCaching = false;
	/**
	 * True once the inflated native layout is in the container; it tells ShowNativeAd whether to
	 * rebuild or just show.
	 */
	private boolean mbNativeAdSetUp = false;
	protected InterstitialAd m_interstitialAd = null;
	protected NativeAd m_nativeAd = null;
	/**
	 * Held so the next setup can detach the previous AdChoicesView before creating a new one.
	 */
	private AdChoicesView m_adChoicesView = null;
	protected FrameLayout m_nativeAdContainer = null;
	protected AdListener m_nativeAdListener = null;
	
	private String msTestID = null;
	
	/**
	 * Drives the interstitial's flag lifecycle: load, display, dismiss, then reload.
	 */
	protected InterstitialAdListener m_interstitialAdListener = new InterstitialAdListener()
	{
		// ---------------------------------------------------------------------------------------
		@Override
		public void onAdClicked(Ad ad)
		{
			
		}
		
		// ---------------------------------------------------------------------------------------
		@Override
		public void onAdLoaded( Ad ad)
		{
			Log.d( TAG, "Interstitial onAdLoaded" );
			// Clearing caching together with setting cached keeps CacheInterstitial from issuing
			// another load while an ad is ready.
			mbIsInterstitialCached = true; 
			mbIsInterstitialCaching = false;
		}
			
		// ---------------------------------------------------------------------------------------
		@Override
		public void onError(Ad ad, AdError error)
		{
			Log.d( TAG, "Interstitial onError: " + error.getErrorMessage() );
			mbIsInterstitialCached = false; 
			// Both flags are cleared, so a later CacheInterstitial call can retry.
			mbIsInterstitialCaching = false;
		}
			
		// ---------------------------------------------------------------------------------------
		@Override
		public void onInterstitialDismissed(Ad ad)
		{
			mbIsInterstitialDisplaying = false;
			// Immediately starts loading the next interstitial, so one is usually ready by the
			// next ShowInterstitial call.
			CacheInterstitial();
		}
			
		// ---------------------------------------------------------------------------------------
		@Override
		public void onInterstitialDisplayed(Ad ad)
		{
			mbIsInterstitialDisplaying = true;
			// Cleared on display so IsInterstitialAvailable reports false until the next load
			// finishes.
			mbIsInterstitialCached = false; 
		}		
	};
}
