/*
 * Wraps a MoPub banner view and interstitial for a game activity. Setup stores the activity, wires
 * whichever ad units and listeners are present, and switches the banner to software rendering;
 * CompleteInitialisation then starts the first interstitial load. Interstitial loads and shows are
 * posted to the activity's UI thread, and a readiness check that finds no ad starts another load.
 * Boolean flags record load and display state, and Destroy and UnloadAd reset them.
 */
package com.lannotro.ftt;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class FTTMoPubManager {

	protected final String LOG_TAG = "FTTMoPubManager";
	
	protected FTTMainActivity			mActivity = null;
	
	
	private MoPubView mAdBanner = null;
	/**
	 * Created only by Setup, and only when an interstitial ad unit and listener were both given;
	 * every interstitial method dereferences it, so Setup must succeed first.
	 */
	protected MoPubInterstitial mAdInterstitial = null;
	
	protected boolean mbInitialised = false;
	protected boolean mbLoadedBannerAd = false;
	protected boolean mbLoadingBannerAd = false;
	protected boolean mbDisplayedBannerAd = false;
	protected boolean mbDisplayedInterstitialAd = false;
	
	protected int miLoadAttemptCounter = 0;
	
	/**
	 * Setup reads both listeners, so they must be assigned before it runs or the matching ad is
	 * not wired.
	 */
	protected MoPubInterstitial.InterstitialAdListener m_MoPubInterstitialListener = null;
	protected MoPubView.BannerAdListener m_MoPubBannerListener = null;
	
	/**
	 * Guarded by mbInitialised, so only the first call after construction or Destroy starts a
	 * load.
	 */
	public void CompleteInitialisation()
	{
		if (!mbInitialised)
		{
			mbInitialised = true;
			
			// runOnUiThread calls the Thread's run method on the UI thread, which runs the wrapped
			// Runnable there; no new thread is started.
			mActivity.runOnUiThread(new Thread(new Runnable() {
	              public void run() {		            	  
	            	  mAdInterstitial.load();
	            	  
	              }
			}));
		}
	}
	
	public void Destroy()
	{      
		mbDisplayedBannerAd = false;
		mbLoadedBannerAd = false;
		mbLoadingBannerAd = false;
		
		mbInitialised = false;
		mbDisplayedInterstitialAd = false;
		
		mAdInterstitial.destroy();
	}
	
	/**
	 * Returns true as soon as a show is queued, before it happens on the UI thread; when no ad is
	 * ready it starts a load and returns false, so a later call can succeed.
	 */
	public boolean DisplayFullscreenAd()
	{
		boolean bAdDisplayed = false;
		
		if( mAdInterstitial.isReady() )
		{
			bAdDisplayed = true;
			
			mActivity.runOnUiThread(new Thread(new Runnable() {
	              public void run() {
	            	  mAdInterstitial.show();
	              }
			}));
		}
		else
		{
			LoadFullscreenAd();
		}
		
		return bAdDisplayed;
	}
	
	public int GetBannerAdHeight()
	{
		return 0;	    
	}
	
	public abstract void Init( FTTMainActivity activity );
	
	public boolean IsBannerAdDisplaying()
	{
		return false;
	}
	
	/**
	 * Checking availability has a side effect: an interstitial that is not ready starts loading.
	 */
	public boolean IsFullscreenAvailable()
	{
		boolean bAvailable = false;
		
		if( mAdInterstitial.isReady() )
		{
			bAvailable = true;
		}
		else
		{
			LoadFullscreenAd();
		}
		
		return bAvailable;
	}
	
	public boolean IsFullscreenDisplaying()
	{
		return mbDisplayedInterstitialAd;
	}
	
	public boolean IsInitialised()
	{
		return mbInitialised;
	}
	
	public void LoadBannerAd()
	{
		
	}
	
	public void LoadFullscreenAd()
	{
		mActivity.runOnUiThread(new Thread(new Runnable() { 
            public void run() {
            	mAdInterstitial.load();
            }
		}));

	}
	public void RemoveBannerAd()
	{
		
	}
	
	
	public void Setup( FTTMainActivity activity, MoPubView adView, String sAdUnitBanner, String sAdUnitInterstitial )
	{
	    mActivity = activity;

	    boolean bHaveBanner = false;
	    
	    // A banner is only wired when the view, ad unit and listener are all present;
	    // bHaveBanner records that for the layer step below.
	    if( adView != null && sAdUnitBanner != null && m_MoPubBannerListener != null )
	    {
	    	bHaveBanner = true;
	    	
		    mAdBanner = adView;
		    
		    mAdBanner.setVisibility(View.INVISIBLE);
		    mAdBanner.setAdUnitId(sAdUnitBanner);
		    mAdBanner.setBannerAdListener(m_MoPubBannerListener);
	    }
	    
	    if( sAdUnitInterstitial != null && m_MoPubInterstitialListener != null )
	    {
		    mAdInterstitial = new MoPubInterstitial(mActivity, sAdUnitInterstitial);
		    mAdInterstitial.setInterstitialAdListener(m_MoPubInterstitialListener);
	    }
	    
	    // setLayerType is looked up by reflection, and any failure is printed while Setup carries
	    // on without changing the layer type.
	    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    {
	    	if( bHaveBanner )
	    	{	    		
	    		// Switch the banner view to software rendering via reflection
	    		try 
	    		{
	    			Method m = mAdBanner.getClass().getMethod("setLayerType", new Class[] {int.class, Paint.class});
	    			
	    			if( m != null )
	    			{
	    				m.invoke( mAdBanner, new Object[] {View.LAYER_TYPE_SOFTWARE, null});
	    			}
				} 
	    		catch (NoSuchMethodException e) 
				{
	    			e.printStackTrace();
				}
	    		catch (IllegalArgumentException e) 
				{
	    			e.printStackTrace();
				}
	    		catch (IllegalAccessException e) 
				{
	    			e.printStackTrace();
				}
	    		catch (InvocationTargetException e) 
				{
	    			e.printStackTrace();
				}
	    	}
	     }
	}
	
	/**
	 * Clears only the banner flags before calling RemoveBannerAd; interstitial state is left as it
	 * is.
	 */
	public void UnloadAd()
	{
		mbLoadedBannerAd = false;
		mbLoadingBannerAd = false;
		
		RemoveBannerAd();
	}
	

}
