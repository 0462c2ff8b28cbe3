package com.lannotro.ftt;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Map;
import java.util.Set;

/**
 * Base ad helper that routes rewarded-video requests to several networks and keeps one shared
 * status (iStatus) and one shared zone (miZone) for all of them. Subclasses must fill the zone,
 * reward and Flurry arrays before the lifecycle methods run.
 */
public abstract class FTTAdSupport implements IUnityAdsListener
{
	private final String LOG_TAG = "AdSupport";
	
	public final int AD_STATE_IDLE		= 0;
	public final int AD_STATE_OFFERING	= 1;
	public final int AD_STATE_PLAYING	= 2;
	public final int AD_STATE_FINISHED	= 3;
	
	int iStatus					= AD_STATE_IDLE;
	public int miZone			= 0;		// Store which zone was pressed
	protected FTTMainActivity m_Act;
	private FTTAdSupport m_This;
	
	// Rewards settings - specify what rewards are for different zones
	protected int[] m_iRewards;
	
	// Flurry vars -------------------------------------------------------------------------
	
	protected String[]						m_strFlurryAdSpaces;				// Flurry ad spaces
	protected boolean[]						mbFlurryCaching;					// Are we caching for each zone
	protected FlurryAdInterstitial[]		mFlurryAd;							// Flurry advert objects
	private boolean							m_bFlurryAdsInitialised		= false;
	protected boolean						m_bMultipleAdZones;					// Do we support multiple ad zones	
	// End Flurry vars -------------------------------------------------------------------------
	
	// AdColony Vars -------------------------------------------------------------------------
	protected String[]						m_strAdColonyZoneIDsGoogle;			// AdColony zone names (Google)
	protected boolean[]						m_bAdColonyAvailable;				// Is an ad available for each zone
	private boolean 						m_bAdColonyInitialised		= false;
	private boolean 						m_bAdColonyCaching			= false;
	// End AdColony Vars -------------------------------------------------------------------------
	
	// AppLovin Vars -------------------------------------------------------------------------
	private AppLovinIncentivizedInterstitial 	mAppLovinVideo;
	private boolean 							m_bAppLovinInitialised		= false;
	private boolean 							m_bAppLovinVideoCaching		= false;
	// End AppLovin Vars -------------------------------------------------------------------------

	// Chartboost Vars -------------------------------------------------------------------------
	private boolean 						m_bChartboostInitialised	= false;
	private boolean 						m_bChartboostVideoCaching	= false;
	// End Chartboost Vars -------------------------------------------------------------------------	
		
	// Unity Vars -------------------------------------------------------------------------
	protected boolean 						m_bUnityAdsCaching			= false;
	// End Unity Vars -------------------------------------------------------------------------	
	
	// MoPub Vars -------------------------------------------------------------------------
	private boolean 						m_bMoPubInitialised			= false;
	private boolean 						m_bMoPubVideoCaching		= false;
	protected String 						m_sMoPubAdID				= null;
	// End MoPub Vars -------------------------------------------------------------------------	
	
	// AdColony methods ------------------------------------------------------------------------------------------
	
    /*!
     * \brief Set the reward amount for a zone
     * \param zone	Which zone to set (as per enum in main)
     * \param iVal	Amount to reward the user
     */	
	public void setRewardAmount(int zone, int iVal)
	{
		// zone must be a valid index into m_iRewards, which the subclass allocates.
		m_iRewards[zone] = iVal;
	}		
	
	// Define our listener - what to do when video plays/fails to play
	 AdColonyAdListener m_AdColonyAdListener = new AdColonyAdListener()
	 {
		@Override
		public void onAdColonyAdAttemptFinished(AdColonyAd ad)
		{
			iStatus = AD_STATE_FINISHED;
			
			m_bAdColonyCaching = true;
		}

		@Override
		public void onAdColonyAdStarted(AdColonyAd ad)
		{
			iStatus = AD_STATE_PLAYING;
		}	
	 };	
	
	/*
	 * \brief Class to handle events in relation to ad colony
	 */
	AdColonyV4VCListener m_AdColonyListener = new AdColonyV4VCListener()
	{
		@Override
		public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
		{
			// Reward user for finishing the video
			RewardUser(m_iRewards[miZone]);
			
			// Update status
			SetStatus(AD_STATE_FINISHED);
		}
	};
	
	AdColonyAdAvailabilityListener m_AdColonyAvailabilityListener = new AdColonyAdAvailabilityListener() 
	{
		@Override
	    public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) 
	    {	
			// No longer caching
			m_bAdColonyCaching = false;
			
			// Only a loss of availability updates the flags and reports a cache failure.
			// IsAdColonyAvailable asks the SDK for view counts instead of reading
			// m_bAdColonyAvailable.
			if(!available)
			{
				// Find the zone
				for(int i=0; i < m_strAdColonyZoneIDsGoogle.length; i++)
				{
					// A zone_id not in the list is ignored; only the first match is updated.
					if(m_strAdColonyZoneIDsGoogle[i].equals(zone_id))
					{
						// Set availability status
						m_bAdColonyAvailable[i] = available;
						
						// Failed to cache
						FTTJNI.cacheRewardedVideoFailed(i);	
						
						// Got our zone
						return;
					}				
				}
			}			
	    }
   };	
	
   /*!
    * \brief Initialise AdColony ( %Ad-Colony )
    */
	public void InitialiseAdColony()
	{
		m_bAdColonyInitialised = true;
	}
	
    /*!
     * \brief Shutdown AdColony.
     */
	public void ShutdownAdColony()
	{
		m_bAdColonyInitialised = false;
	}	
	
    /*!
     * \brief Play a AdColony ( %Ad-Colony ) video with pre and post video popups
     * \param zone		Which zone to play (as in enum in main)
     */
	public void PlayAdColonyVideo(final int zone)
	{
		// The Thread is only used as a Runnable here. runOnUiThread calls its run() on the UI
		// thread, and no separate thread is started.
		m_Act.runOnUiThread(new Thread(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
				// Select correct zone id
				String zoneId;
				if(m_bMultipleAdZones)
				{
					zoneId = m_strAdColonyZoneIDsGoogle[zone];
				}
				else
				{
					zoneId = m_strAdColonyZoneIDsGoogle[0];
				}	
				
				// Prepare the ad
				AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId).withListener(m_AdColonyAdListener)
						.withConfirmationDialog().withResultsDialog();
				
				// If available then display
				if(ad.isReady())
				{				
					Log.d("AdSupport", "Display AdColony ad");
					// The zone is stored before show() so that reward callbacks look up m_iRewards
					// with the zone just played.
					miZone = zone;
					ad.show();
					
					iStatus = AD_STATE_PLAYING;
				}								
		    }
		}));		
	}	
	
    /*!
     * \brief Play a AdColony ( %Ad-Colony )
     * \param zone			Which zone to play (as in enum in main)
     * \param bPrePopUp		Should we display a pre video popup
     * \param bPostPopUp	Should we display a post video popup
     */
	public void PlayAdColonyVideo(final int zone, final boolean bPrePopUp, final boolean bPostPopUp)
	{
		m_Act.runOnUiThread(new Thread(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
				// Select correct zone id
				String zoneId;
				if(m_bMultipleAdZones)
				{
					zoneId = m_strAdColonyZoneIDsGoogle[zone];
				}
				else
				{
					zoneId = m_strAdColonyZoneIDsGoogle[0];
				}	
				
				// Prepare the ad
				AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId).withListener(m_AdColonyAdListener);
				if(bPrePopUp)
				{
					ad.withConfirmationDialog();
				}
				if(bPostPopUp)
				{
					ad.withResultsDialog();
				}				
				
				// If available then display
				if(ad.isReady())
				{				
					Log.d("AdSupport", "Display AdColony ad");
					miZone = zone;
					ad.show();
					
					iStatus = AD_STATE_PLAYING;
				}								
		    }
		}));		
	}
	
    /*!
     * \brief Return the current status of the ad
     * \return 	boolean True if playing a video
     */
	public boolean AdOnScreen()
	{	
		return (iStatus == AD_STATE_PLAYING);	
	}
	
	/*!
     * \brief Check is an AdColony ( %Ad-Colony ) video is available
     * \param zone	Which zone to check
     * \return 		boolean True is a video is available
     */
	public boolean IsAdColonyAvailable(int zone)
	{
		// Check is availability of ad to be shown
		if (m_bAdColonyInitialised)
		{			
			String zoneId;
			if(m_bMultipleAdZones)
			{
				zoneId = m_strAdColonyZoneIDsGoogle[zone];
			}
			else
			{
				zoneId = m_strAdColonyZoneIDsGoogle[0];
			}	
			
			AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId).withListener(m_AdColonyAdListener);
			
			// Only offer ads if there are views available for this zone
			if (ad.getAvailableViews() > 0)
				return true;
		}
		
		return false;
	}	
	
	/*!
     * \brief Check is an AdColony ( %Ad-Colony ) video is available
     * \return 	boolean True is a video is available in any zone
     */
	public boolean IsAdColonyAvailable()
	{
		// Check is availability of ad to be shown
		if (m_bAdColonyInitialised)
		{			
			// Without multiple zones only index 0 is checked, even if more zone IDs are
			// configured.
			int iZone = 1;
			if(m_bMultipleAdZones)
				iZone = m_strAdColonyZoneIDsGoogle.length;
			
			for(int i=0; i < iZone; i++)
			{
				if( IsAdColonyAvailable(i))
					return true;
			}
		}
		
		return false;
	}		
	
	 /*!
     * \brief Return true if AdColony is initialised
     * \return 	boolean True if we are initialised
     */
	public boolean IsAdColonyInitialised()
	{
		return m_bAdColonyInitialised;
	}	
	
    /*!
     * \brief Return if an AdColony ad is being cached
     * \return true if caching in progress
     */
	public boolean IsAdColonyCaching()
	{
		return m_bAdColonyCaching;
	}	
	
	// AdColony methods end ------------------------------------------------------------------------------------------
	
	// Flurry methods ------------------------------------------------------------------------------------------
	
	// Define our listener - what do to when video plays/fails to play
	protected FlurryAdInterstitialListener m_flurryListener = new FlurryAdInterstitialListener()
	{
		@Override
		public void onAppExit(FlurryAdInterstitial interstitial) {}
		@Override
		public void onClicked(FlurryAdInterstitial interstitial) {}
		@Override
		public void onClose(FlurryAdInterstitial interstitial)
		{
			iStatus = AD_STATE_FINISHED;
			
			// A new fetch starts as soon as the ad closes so the next one is ready. The caching
			// flag is not set for this fetch.
			interstitial.fetchAd();	
		}
		@Override
		public void onDisplay(FlurryAdInterstitial interstitial) {}
		// Only error code 20 clears the zone's caching flag and reports a failure. Other errors
		// leave the flag set, so IsFlurryAdAvailable will not start another fetch for that zone.
		@Override
		public void onError(FlurryAdInterstitial interstitial, FlurryAdErrorType errorType, int errorCode)
		{
			// Error 20 is no ads available
			if(errorCode == 20)
			{
				Log.d("AdSupport", "Flurry - No ads available");
				
				// Find our ad id
				for(int i=0; i < m_strFlurryAdSpaces.length; i++)
				{
					// Match the interstitial to find its zone
					if(interstitial == mFlurryAd[i])
					{
						// Failed to cache flurry
						FTTJNI.cacheRewardedVideoFailed(i);	
						mbFlurryCaching[i] = false;
						
						break;
					}				
				}
			}
			else
			{
				Log.d("AdSupport", "Flurry - Error " + errorCode);
			}
		}
		@Override
		public void onFetched(FlurryAdInterstitial interstitial) 
		{
			Log.d("AdSupport", "Flurry onFetched():");
			
			// Find our ad id
			for(int i=0; i < m_strFlurryAdSpaces.length; i++)
			{
				// Match the interstitial to find its zone
				if(interstitial == mFlurryAd[i])
				{
					mbFlurryCaching[i] = false;
					break;
				}				
			}
		}
		@Override
		public void onRendered(FlurryAdInterstitial interstitial) {}
		// The reward uses miZone as set by FlurryDisplayAd.
		@Override
		public void onVideoCompleted(FlurryAdInterstitial interstitial)
		{
			// Video finished we can reward the user
			iStatus = AD_STATE_FINISHED;
			RewardUser(m_iRewards[miZone]);
		}
	};
	
	/*!
     * \brief Initialise Flurry Ads
     */
	public void InitialiseFlurryAds()
	{	
		int dimensionArraySize = m_strFlurryAdSpaces.length;
		if ( !m_bMultipleAdZones ) dimensionArraySize = 1;
		
		for ( int i = 0; i < dimensionArraySize; ++i )
		{
			mbFlurryCaching[i] = true;
			mFlurryAd[i].fetchAd();
		}
		
		m_bFlurryAdsInitialised = true;
	}	
	
	/*!
     * \brief Shutdown Flurry
     */	
	public void ShutdownFlurryAds()
	{
		m_bFlurryAdsInitialised = false;
	}	
	
	/*!
     * \brief Return true if Flurry is initialised
     * \return 	boolean Return true is Flurry has been initialised
     */		
	public boolean IsFlurryAdsInitialised()
	{
		return m_bFlurryAdsInitialised;
	}	
	
	/*!
     * \brief Is a Flurry advert available this might trigger a cache if one is not available
     * \param iZone				Which zone to check for availability
     * \param bCacheIfMissing	If there is no ad cached should we try to fetch one
     * \return 					boolean returns true is an ad is available
     */		
	public boolean IsFlurryAdAvailable(int iZone, boolean bCacheIfMissing)
	{
		if(m_bFlurryAdsInitialised)
		{
			if ( !m_bMultipleAdZones ) iZone = 0;
			// Forced to 0 in single-zone mode before indexing, so any zone value is accepted
			// there.
			if(mFlurryAd[iZone].isReady()) 
				return true;
			
			// No video ad ready
			if (bCacheIfMissing && !mbFlurryCaching[iZone]) 
			{
		        // This flag stops duplicate fetches. It is cleared by onFetched or by error 20.
		        mbFlurryCaching[iZone] = true;
		        mFlurryAd[iZone].fetchAd();
			}
		}
		
		return false;	
	}	
	
    /*!
     * \brief Is an ad (for this iZone) currently being fetched by flurry ?
     * \param iZone Which zone to check
     * \return 		boolean Return true if flurry is caching  
     */	
	public boolean IsFlurryAdCaching(int iZone)
	{
		 return (m_bMultipleAdZones ? mbFlurryCaching[iZone] : mbFlurryCaching[0]);
	}
	
	
    /*!
     * \brief Display a Flurry video ad
     * \param iZone Which zone to play
     */	
	public void FlurryDisplayAd(int iZone)
	{
		Log.d("AdSupport", "Display Flurry Ad");
		
		if ( m_bMultipleAdZones )
		{
			mFlurryAd[iZone].displayAd();
		}
		else
		{
			// If we dont have multiple ad zones we just display the first one
			mFlurryAd[0].displayAd();
		}
		
		// The caller's zone is kept for the reward even in single-zone mode, where ad 0 is the one
		// shown.
		miZone	 = iZone;
	}		
	
	// End Flurry methods ------------------------------------------------------------------------------------------	
	
	// Unity Ads methods ------------------------------------------------------------------------------------------	
	
	/*!
     * \brief Initialise Unity Ads
     */	
	public abstract void InitialiseUnityAds();
	
	/*!
     * \brief Shutdown Unity Ads
     */		
	public void ShutdownUnityAds()
	{
		
	}
	
	/*!
     * \brief Display a Unity ad
     * \param iZone Which zone to display
     */		
	public void ShowUnityAds(final int iZone)
	{
		m_Act.runOnUiThread(new Thread(new Runnable() 
		{
		    @Override
		    public void run() 
		    {	
				if(UnityAds.isReady())
				{
					Log.d("AdSupport", "Display Unity ad");
					miZone = iZone;
					UnityAds.show(m_Act);
				}		
		    }
		}));		
	}
	
	/*!
     * \brief Are Unity Ads currently available
     * \return boolean
     */		
	public boolean IsUnityAdsAvailable()
	{
		if(UnityAds.isInitialized())
		{
			if(UnityAds.isReady())
				return true;
		}
		
		return false;
	}
	
	/*!
     * \brief Are Unity Ads currently initialised
     * \return boolean
     */		
	public boolean IsUnityAdsInitialised()
	{
		return UnityAds.isInitialized();
	}
	
	/*!
     * \brief handler for Unity ads being ready
     * \param placementId Which placement has been cached
     */	
	@Override
	public void onUnityAdsReady(String placementId) 
	{
		Log.d("AdSupport", "onUnityAdsReady()");
		
		m_bUnityAdsCaching = false;
	}

	/*!
     * \brief handler for Unity ads start
     * \param placementId which placement started
     */	
	@Override
	public void onUnityAdsStart(String placementId) 
	{
		Log.d("AdSupport", "onUnityAdsStart()");
		
		iStatus = AD_STATE_PLAYING;
	}

	/*!
     * \brief handler for Unity ads finish
     * \param placementId which placement finished
     * \param finishState what state is the finish state
     */	
	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) 
	{
		Log.d("AdSupport", "onUnityAdsFinish()");
		
		// Only a completed view is rewarded; skipped or errored views return to idle without a
		// reward.
		if(finishState == UnityAds.FinishState.COMPLETED)
		{
			Log.d("AdSupport", "onVideoCompleted()");
			// Video finished we can reward the user
			RewardUser(m_iRewards[miZone]);
			iStatus = AD_STATE_FINISHED;
		}
		else
		{
			// FinishState.ERROR or FinishState.SKIPPED
			iStatus = AD_STATE_IDLE;
		}		
	}
	
	/*!
     * \brief handler for Unity ads error
     * \param err error code
     * \param strErr error message
     */	
	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError err, String strErr) 
	{
		Log.d("AdSupport", "onUnityAdsError() - " + strErr);
		
		// The caching flag is cleared, and failure reported for zone 0, only for these placement
		// states. Other errors leave m_bUnityAdsCaching unchanged.
		UnityAds.PlacementState placementState = UnityAds.getPlacementState();
		if(placementState == UnityAds.PlacementState.NO_FILL 		||
		   placementState == UnityAds.PlacementState.NOT_AVAILABLE || 
		   placementState == UnityAds.PlacementState.DISABLED)
		{
			m_bUnityAdsCaching = false;
			
			// Failed to cache
			FTTJNI.cacheRewardedVideoFailed(0);	
		}
	}	
	
	/*!
     * \brief Is Unity Ads currently caching
     * \return boolean
     */	
	public boolean IsUnityAdsCaching()
	{
		return m_bUnityAdsCaching;
	}
	
	// End Unity Ads methods ------------------------------------------------------------------------------------------	
	
	// AppLovin methods ------------------------------------------------------------------------------------------
	
	/*!
	 * \brief Callback - called when AppLovin has finished caching a video ad
	 */ 
	AppLovinAdLoadListener m_AppLovinVideoAdListener = new AppLovinAdLoadListener() 
	{
	    @Override
	    public void adReceived(AppLovinAd ad) 
	    {	
	    	Log.d("AdSupport", "AppLovin: Cached video ad");
	        
	    	m_bAppLovinVideoCaching = false;
	    }

	    @Override
	    public void failedToReceiveAd(int errorCode) 
	    {
	    	Log.d("AdSupport", "AppLovin: Failed to cache video ad - error: " + errorCode);
	    	
	    	m_bAppLovinVideoCaching = false;
	    	
	    	// Fail to cache
	    	FTTJNI.cacheRewardedVideoFailed(0);	
	    }
	};	
	
	/*!
     * \brief Return true if AppLovin is initialised
     * \return 	boolean True if AppLovin has been initalised
     */
	public boolean IsAppLovinInitialised()
	{
		return m_bAppLovinInitialised;
	}
	
    /*!
     * \brief Initialise AppLovin
     */
	public void InitialiseAppLovin()
	{
		// Guarded so the interstitial is created and preloaded only once until ShutdownAppLovin
		// clears the flag.
		if(!m_bAppLovinInitialised)
		{
			m_bAppLovinInitialised = true;
			
			AppLovinSdk ALSdk = AppLovinSdk.getInstance(m_Act);
				
			mAppLovinVideo = new AppLovinIncentivizedInterstitial(ALSdk);
			
			// Cache a video ad now to reduce waiting times later
			m_bAppLovinVideoCaching = true;
			mAppLovinVideo.preload(m_AppLovinVideoAdListener);
		}
	}	
	
	/*!
	 * \brief Callback - called when user responds to the video
	 */	
	AppLovinAdRewardListener m_AppLovinRewardListener = new AppLovinAdRewardListener()
	{
		@Override
		public void userOverQuota(AppLovinAd ad, Map response)
		{
			// User has gone over their quota
			iStatus = AD_STATE_IDLE;
		}

		@Override
		public void userDeclinedToViewAd(AppLovinAd ad)
		{
			// User declined to view the ad - queue up a new one
			m_bAppLovinVideoCaching = true;
			
			mAppLovinVideo.preload(m_AppLovinVideoAdListener);
			
			iStatus = AD_STATE_IDLE;
			
			Log.d("AdSupport", "AppLovin: User declined");
		}

		@Override
		public void userRewardRejected(AppLovinAd ad, Map response)
		{
			// Reward was rejected
			iStatus = AD_STATE_IDLE;
			
			Log.d("AdSupport", "AppLovin: Reward rejected");
		}

		// The reward comes only from server verification. Playback ending alone just marks the
		// state finished.
		@Override
		public void userRewardVerified(AppLovinAd ad, Map response)
		{
			// Reward verified - reward the user
			RewardUser(m_iRewards[miZone]);
			
			Log.d("AdSupport", "AppLovin: Reward received");
		}

		@Override
		public void validationRequestFailed(AppLovinAd ad, int responseCode)
		{
			// Reward validation failed
			iStatus = AD_STATE_IDLE;
		}
	};	
	
    /*!
     * \brief Display an AppLovin Interstitial Video
     * \param zone		Which zone to display
     */
	public void DisplayAppLovinVideo(final int zone)
	{
		m_Act.runOnUiThread(new Thread(new Runnable() 
		{
		    @Override
		    public void run() 
		    {	
				// Display a full screen video
				if(mAppLovinVideo != null)
				{
					Log.d("AdSupport", "Display AppLovin ad");
					miZone = zone;
					mAppLovinVideo.show(m_Act, m_AppLovinRewardListener, m_AppLovinPlaybackListener, m_AppLovinAdDisplayListener);
				}
		    }
		}));
	}
	
	/*!
	 * \brief Callback - called when an ad starts or stops displaying - mainly used to recache
	 */		
	AppLovinAdDisplayListener m_AppLovinAdDisplayListener = new AppLovinAdDisplayListener() 
	{
	    @Override
	    public void adDisplayed(AppLovinAd ad)
	    {
	    	
	    }

	    @Override
	    public void adHidden(AppLovinAd ad) 
	    {
			// We have finished with the last video try queuing up a new one
	    	m_bAppLovinVideoCaching = true;
			
			// Each hidden ad triggers a fresh preload so the single interstitial object always has
			// a next ad queued.
			mAppLovinVideo.preload(m_AppLovinVideoAdListener);
	    }
	};		
		
	/*!
	 * \brief Callback - called when an ad starts playing or stops playing
	 */	
	AppLovinAdVideoPlaybackListener m_AppLovinPlaybackListener = new AppLovinAdVideoPlaybackListener()
	{
		@Override
		public void videoPlaybackBegan(AppLovinAd ad)
		{
			iStatus = AD_STATE_PLAYING;
			Log.d("AdSupport", "AppLovin: Video ad began");
		}

		@Override
		public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched)
		{
			// Set to finished whether or not the video was fully watched.
			iStatus = AD_STATE_FINISHED;
			Log.d("AdSupport", "AppLovin: Video ad ended");
		}
	};	
	
	/*!
     * \brief Is AppLovin video available
     * \param bCacheIfMissing	If an ad is missing should we cache one
     * \return boolean
     */	
	public boolean IsAppLovinVideoAvailable(boolean bCacheIfMissing)
	{
		// mAppLovinVideo is non-null only once InitialiseAppLovin has run, which this flag guards.
		if(m_bAppLovinInitialised)
		{
			if(mAppLovinVideo.isAdReadyToDisplay()) 
				return true;
			
			// No video ad ready
			if ( bCacheIfMissing && !m_bAppLovinVideoCaching ) 
			{
				m_bAppLovinVideoCaching = true;
				mAppLovinVideo.preload(m_AppLovinVideoAdListener);
			}
		}
		
		return false;
	}	
	
	/*!
     * \brief Is AppLovin already trying to cache an ad
     * \return boolean
     */	
	public boolean IsAppLovinVideoCaching()
	{
		 return m_bAppLovinVideoCaching;
	}	

    /*!
     * \brief Shutdown AppLovin
     */
	public void ShutdownAppLovin()
	{
		m_bAppLovinInitialised = false;
	}	
	
	// End AppLovin methods ------------------------------------------------------------------------------------------
	
	// Chartboost methods ------------------------------------------------------------------------------------------
	
	/*!
     * \brief Called when a Chartboost rewarded video has been cached
     */	
	public void CachedChartboostVideo()
	{
		m_bChartboostVideoCaching = false;
	}	
	
	public void FailedToCacheChartboostVideo()
	{
		m_bChartboostVideoCaching = false;
		
		// Fail to cache
		FTTJNI.cacheRewardedVideoFailed(0);	
	}

	/*!
     * \brief Is Chartboost currently initialised
     * \return 	boolean. Is Chartboost initialised or not
     */	
	public boolean IsChartboostInitialised()
	{
		return m_bChartboostInitialised;
	}		
	
	/*!
     * \brief Show a Chartboost video
     */	
	public void ShowChartboostVideo(int zone)
	{
		Log.d("AdSupport", "Display Chartboost ad");
		
		miZone = zone;
		// The same "Default" location must be used for cache, availability and show calls.
		Chartboost.showRewardedVideo("Default");
	}

	/*!
     * \brief Is Chartboost currently caching
     * \return 	boolean. Is Chartboost caching or not
     */	
	public boolean IsChartboostVideoCaching()
	{
		return m_bChartboostVideoCaching;
	}		
		
    /*!
     * \brief Return true if chartboost has a video ad available
     * \param bCacheIfMissing If an ad is missing should we cache one
     * \return 	boolean True if a rewarded video is available
     */
	public boolean IsChartboostVideoAvailable(boolean bCacheIfMissing)
	{
		if(m_bChartboostInitialised)
		{
			if ( Chartboost.hasRewardedVideo("Default") )
			{
				return true;
			}
			
			// No video ad ready
			if ( bCacheIfMissing && !m_bChartboostVideoCaching ) 
			{
				m_bChartboostVideoCaching = true;
				Chartboost.cacheRewardedVideo("Default"); 
			}
		}
		
		return false;	
	}

    /*!
     * \brief Initialise the Chartboost Ads
     */
	public void InitialiseChartboost()
	{
		if(!m_bChartboostInitialised)
		{
			m_bChartboostInitialised = true;
			
			m_bChartboostVideoCaching	= true;
			Chartboost.cacheRewardedVideo("Default"); 
		}
	}	
	
    /*!
     * \brief Shutdown Chartboost
     */
	public void ShutdownChartboost()
	{
		m_bChartboostInitialised = false;
	}	
	
	// End Chartboost methods ------------------------------------------------------------------------------------------
	
	public void OnCreate(FTTMainActivity act)
	{
		// The activity is being created.
		
		// AdColony
		{
			// Register the AdColony listener
			AdColony.addV4VCListener(m_AdColonyListener);	
			// Marked as caching until the availability listener first reports a change.
			m_bAdColonyCaching = true;	  
			
			// Register the availability listener
			AdColony.addAdAvailabilityListener(m_AdColonyAvailabilityListener);
		}
		
		// Unity Ads
		{
			UnityAds.setDebugMode(false);
		}
		
		// MoPub
		{
			MoPub.initializeRewardedVideo(act);
		}	
		
		//
		{
			iStatus		= AD_STATE_IDLE;
			
			// m_Act is set here, so OnCreate must precede any Play/Show/Display call or OnStart,
			// which all use it.
			m_Act		= act;
			
			m_This		= this;
		}
	}

	public void OnStart()
	{		
		// Flurry Ads
		{
			int dimensionArraySize = m_strFlurryAdSpaces.length;
			// In single-zone mode only index 0 of each Flurry array is built and used.
			if ( !m_bMultipleAdZones ) dimensionArraySize = 1;
			for ( int i =0; i < dimensionArraySize; ++i )
			{
				// Flurry objects are created here, so InitialiseFlurryAds and any Flurry query
				// must run after OnStart. mFlurryAd and mbFlurryCaching must already be allocated
				// with at least this many entries.
				mFlurryAd[i] = new FlurryAdInterstitial(m_Act, m_strFlurryAdSpaces[i]);
				mFlurryAd[i].setListener(m_flurryListener);
			}
			// Allocated only if the subclass left it null, and sized to the Flurry zone count
			// rather than the AdColony zone list.
			if ( m_bAdColonyAvailable == null )
				m_bAdColonyAvailable = new boolean[dimensionArraySize];
		}
		
		// MoPub
		{
			MoPub.onStart(m_Act);
			MoPub.setRewardedVideoListener(m_MoPubRewardedVideoListener);
		}	
	}

	public void OnResume(Activity act)
	{
		// App is returning from the background.
		
	    // Resume pause/resume events
	    AdColony.resume(act);
	}

	public void OnPause()
	{
		// The activity is losing focus.
		
	    // Stop pause/resume events
	    AdColony.pause();
	}

	public void OnStop()
	{
		// The activity is no longer visible.
		
		// MoPub
		{
			MoPub.onStop(m_Act);
		}		
	}

	public void OnRestart()
	{
		// MoPub
		{
			MoPub.onRestart(m_Act);
		}
	}

	public void OnDestroy()
	{
		// The activity is about to be destroyed.
				
		// MoPub
		{
			MoPub.onDestroy(m_Act);
		}
	}

	public void RewardUserFromZone()
	{
		// This uses the zone stored by the last show call, then resets it to 0 via RewardUser.
		RewardUser(m_iRewards[miZone]);
	}	
	
	public void SetStatus(int status)
	{
		// The status should be one of the AD_STATE_ values (0 to 3); AdOnScreen only tests for 2.
		iStatus = status;
	}
	
	public void SetStatusIdle()
	{
		iStatus = AD_STATE_IDLE;
	}
	
	public void SetStatusPlaying()
	{
		iStatus = AD_STATE_PLAYING;
	}
	
	private void RewardUser(int iRewardAmount)
	{	
		FTTJNI.rewardUser(iRewardAmount);
		
		// Resetting to 0 means a second reward callback without a new show credits zone 0's
		// amount, not the zone last played.
		miZone = 0;
	}	
	
	// MoPub Ads
	MoPubRewardedVideoListener m_MoPubRewardedVideoListener = new MoPubRewardedVideoListener()
	{
		@Override
		public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward)
		{
			// Only a successful reward credits the user.
			if (reward.isSuccessful())
			{
				RewardUser(m_iRewards[miZone]);
		    }
		}
		
		@Override
		public void onRewardedVideoClosed(String adUnitId)
		{
			// This reloads the configured ID, not the closed adUnitId, so it assumes a single
			// MoPub ad unit.
			MoPub.loadRewardedVideo(m_sMoPubAdID);
		}
		
	    @Override
		public void onRewardedVideoLoadSuccess(String adUnitId)
		{
			Log.d(LOG_TAG,"MoPub: Video ad load success");
		}
	
	    @Override
		public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode)
		{
	    	Log.d(LOG_TAG,"MoPub: Video ad load failed: " + errorCode);
			// MoPub load failures are always reported as zone 0.
			FTTJNI.cacheRewardedVideoFailed(0);	
		}
	
	    @Override
		public void onRewardedVideoStarted(String adUnitId) {}
	
	    @Override
		public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode)
	    {
	    	Log.d(LOG_TAG,"MoPub: Video ad playback error: " + errorCode);
	    }
	};
	
	/*!
     * \brief Show a MoPub video
     */	
	public void ShowMoPubVideo(int zone)
	{
		Log.d(LOG_TAG,"Display MoPub Video");
		miZone = zone;
		MoPub.showRewardedVideo(m_sMoPubAdID);
	}
	
	/*!
     * \brief Initialise the MoPub Ads
     */
	public void InitialiseMoPub()
	{
		m_bMoPubInitialised = true;
		
		m_bMoPubVideoCaching = true;
		MoPub.loadRewardedVideo(m_sMoPubAdID);
	}
	
    /*!
     * \brief Shutdown MoPub
     */
	public void ShutdownMoPub()
	{
		m_bMoPubInitialised = false;
	}
	
    /*!
     * \brief Is MoPub initialised
     * \return true if initialised
     */
	public boolean IsMoPubInitialised()
	{
		return m_bMoPubInitialised;
	}
	
	/*!
     * \brief Is MoPub currently caching
     * \return true if MoPub is caching
     */
	public boolean IsMoPubVideoCaching()
	{
		return m_bMoPubVideoCaching;
	}	
	
	/*!
     * \brief Is a MoPub Video ad available
     * \param bCacheIfMissing	If an ad is missing should we cache one
     * \return boolean
     */		
	public boolean IsMoPubVideoAvailable(boolean bCacheIfMissing)
	{
		// The SDK is queried only once initialised. A load is requested only in the uninitialised
		// branch.
		boolean bHasVideoAd = false;
		
		if(m_bMoPubInitialised)
		{
			bHasVideoAd = MoPub.hasRewardedVideo(m_sMoPubAdID);
		}
		else if ( bCacheIfMissing && !m_bMoPubVideoCaching ) 
		{		
			m_bMoPubVideoCaching = true;
			MoPub.loadRewardedVideo(m_sMoPubAdID);
		}
		
		return bHasVideoAd;
	}
	
	/*!
     * \brief Notify MoPub of back press event
     */		
	public void OnBackPressed()
	{
		MoPub.onBackPressed(m_Act);
	}
	// End MoPub Ads
}
