/*
 * Wraps the Facebook Android SDK for a game. It handles login, profile and friend lookup, the
 * score leaderboard, score posting, photo sharing, a like button and app event logging. Init must
 * run first because it sets the activity and the callback manager that every later call relies on.
 * OnActivityResult must be forwarded so login and share results reach the callbacks. Login starts
 * async Graph requests whose callbacks fill the shared caches mFriendList, msOurPictureURL and
 * mScoresList. The index-based getters read those caches and return null or -1 until the data has
 * arrived. Outcomes are reported to native code through static FTTJNI calls.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply Setup and GetKeyHash, and Init calls GetKeyHash, so the subclass version runs
 * during initialisation.
 */
public abstract class FTTFacebookManager
{

    private final String LOG_TAG = "FacebookManager";
	
	/**
	 * Used to post to the UI thread and for toasts, resources and event logging; onPause and
	 * onResume replace it with the activity passed in.
	 */
	protected Activity mActivity = null;
	/**
	 * String resource whose text is used as the Graph path prefix for the leaderboard request in
	 * ReadFriendScores.
	 */
	private int m_iStringResID;
	
	/**
	 * Null until the friends request has been parsed, and reset to null at each new sign-in. It is
	 * volatile because a background thread swaps in a whole new list while getters may read it
	 * from other threads.
	 */
	private volatile ArrayList<CFacebookUser> mFriendList		= null;
	/**
	 * Set by ReadScore from the first entry returned by /me/scores.
	 */
	private long mlOurScore;
	/**
	 * Starts empty, is set to null at sign-in and is filled when the picture request returns;
	 * GetOurPictureURL turns both empty and null into null.
	 */
	private static String msOurPictureURL = "";
	/**
	 * Rebuilt on each successful ReadFriendScores response and kept in ascending score order by
	 * StoreScore; it is null before the first response and after a parse error.
	 */
	private ArrayList<CFacebookUser> mScoresList		= null;
	/**
	 * Never assigned in this class; while it is null the like-button methods do nothing and the
	 * reported height is 0.
	 */
	protected LikeView m_likeView;
	/**
	 * Created in Init; the login and share callbacks are registered on it, and OnActivityResult
	 * feeds it the activity results.
	 */
	private CallbackManager m_callbackManager;

	public abstract void Setup();
	
	/**
	 * Must be called before any other method. The SDK is initialised before the callback manager
	 * is created, and the GetKeyHash result is discarded.
	 */
	public void Init(Activity mainActivity, int iStringResID)
	{
		mActivity = mainActivity;
		
		FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
		
		m_callbackManager = CallbackManager.Factory.create();
		
		m_iStringResID = iStringResID;
		
		GetKeyHash();
	}

	/**
	 * bPage selects a page object over an Open Graph object; the view is moved to the given x and
	 * y, shown and raised above its siblings.
	 */
	public void AddLikeButton(final String sObjectID, final boolean bPage, final int iXPos, final int iYPos)
	{
		if(m_likeView != null)
		{
			// A Thread is passed only as a Runnable, so runOnUiThread calls its run method on the
			// UI thread and no new thread is started. The same pattern is used throughout.
			mActivity.runOnUiThread(new Thread(new Runnable()
		    {
				 @Override
				 public void run()
				 {
					 if(bPage)
					 {
						 m_likeView.setObjectIdAndType(sObjectID, LikeView.ObjectType.PAGE);
					 }
					 else
					 {
						 m_likeView.setObjectIdAndType(sObjectID, LikeView.ObjectType.OPEN_GRAPH);
					 }
					 
					 m_likeView.setX(iXPos);
					 m_likeView.setY(iYPos);
					 m_likeView.setVisibility(View.VISIBLE);
					 m_likeView.bringToFront();
				 }
		    }));

		}
		
	}
	/**
	 * Sends a DELETE to me/scores for the current token. Success is silent, and errors show a
	 * toast only when their code is non-negative.
	 */
	public void DeleteScore()
	{
		if(LoggedIn())
		{
			// Delete our score
			mActivity.runOnUiThread(new Thread(new Runnable()
		    {
				 @Override
				 public void run()
				 {
				      Bundle params = new Bundle();
				      params.putString("score", Integer.toString(0));
				
				      GraphRequest.Callback callback = new GraphRequest.Callback()
				      {
				          @Override
				          public void onCompleted(GraphResponse response)
				          {
				              FacebookRequestError error = response.getError();
				              if (error != null && (error.getErrorCode() >= 0))
				              {
				            	  Toast.makeText(mActivity.getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
				              }
				          }
				      };
				
				      // Use the current loggedin user
				      GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/scores", params, HttpMethod.DELETE, callback);
				
				      // Execute the delete request
				      new GraphRequestAsyncTask(request).execute();
				  }
		    }));
		}
	}
	
	/**
	 * Returns null when the SDK has no current profile; GetFacebookName behaves the same way.
	 */
	public String GetFacebookID()
	{
		Profile profile = Profile.getCurrentProfile();
		if(profile != null)
		{
			return profile.getId();
		}
		
		return null;
	}
	
	public String GetFacebookName()
	{
		Profile profile = Profile.getCurrentProfile();
		if(profile != null)
		{
			return profile.getName();
		}
		
		return null;
	}
	
	/**
	 * Callers must pass a non-negative index; an index at or past the list size, or a list that
	 * has not loaded yet, gives null.
	 */
	public String GetFriendID(int iFriend)
	{
		String sID = null;
		if(mFriendList != null && (iFriend < mFriendList.size()))
		{
			sID = mFriendList.get(iFriend).sID;
		}
		return sID;
	}
	
	/**
	 * Only the null list is checked, so the index must lie within 0 to size-1.
	 */
	public String GetFriendName(int iFriend)
	{
		String sName = null;
		if(mFriendList != null)
		{
			sName = mFriendList.get(iFriend).sName;
		}
		return sName;
	}
	
	public String GetFriendPictureURL(int iFriend)
	{
		String sPictureURL = null;
		if(mFriendList != null && (iFriend < mFriendList.size()))
		{
			sPictureURL = mFriendList.get(iFriend).sPictureURL;
		}
		return sPictureURL;
	}

	/**
	 * sID must be non-null. Our own id returns our picture URL; any other id is looked up by a
	 * linear scan of the friends, and null comes back when it is not found.
	 */
	public String GetFriendPictureURLFromID(String sID)
	{
		String sPictureURL = null;
		
		Profile profile = Profile.getCurrentProfile();
		// With no current profile, only the friends are searched.
		if(profile != null && sID.equals(profile.getId()))
		{
			sPictureURL = GetOurPictureURL();
		}
		else if(mFriendList != null)
		{
			for(int i = 0; i < mFriendList.size(); i++)
			{
				CFacebookUser user = mFriendList.get(i);
				
				if(sID.equals(user.sID))
				{
					sPictureURL = user.sPictureURL;
					break;
				}
			}
		}
		
		return sPictureURL;
	}
	
	public abstract String GetKeyHash();

	/**
	 * Returns 0 when there is no view or when the view has not been laid out yet.
	 */
	public int GetLikeButtonHeight()
	{
		int iHeight = 0;
		
		if(m_likeView != null)
		{
			iHeight = m_likeView.getHeight();
		}
		
		return iHeight;
	}

	public int GetNumOfScores()
	{
		int iSize = 0;

		if(mScoresList != null)
		{
			iSize = mScoresList.size();
		}
		
		return iSize;
	}
	
	public int GetNumberOfFriends()
	{
		int iLength = 0;
		if(mFriendList != null)
		{
			iLength = mFriendList.size();
		}
		return iLength;
	}

	/**
	 * Maps both null and an empty string to null, so callers need only one check.
	 */
	public String GetOurPictureURL()
	{
		String sPictureURL = null;
		
		if(msOurPictureURL != null &&!msOurPictureURL.isEmpty()) 
		{
			sPictureURL = msOurPictureURL;
		}
		
		return sPictureURL;
	}

	/**
	 * Both ends of the index are checked here, unlike in the friend getters; an out-of-range index
	 * gives null.
	 */
	public String GetScoresID(int index)
	{
		String sID = null;
		if (mScoresList != null && (mScoresList.size() > index) && (index >= 0))
		{
			sID = mScoresList.get(index).sID;
		}
		return sID;
	}

	/**
	 * Returns null when the index is out of range or when the id is neither ours nor found among
	 * loaded friends. For example, a 10-character friend name with iMaxStringSize 4 yields its
	 * first 4 characters.
	 */
	public String GetScoresName(int index, int iMaxStringSize)
	{
		String sName = null;
		if (mScoresList != null && (mScoresList.size() > index) && (index >= 0))
		{
			CFacebookUser user = mScoresList.get(index);
			if(user != null)
			{
				String sID = user.sID;
				Profile profile = Profile.getCurrentProfile();
				
				// With no current profile only the friends are searched. Our own name is
				// returned untrimmed, while friend names are cut to iMaxStringSize characters.
				if(profile != null && sID.equals(profile.getId()))
				{
					sName = GetFacebookName();
				}
				else if(mFriendList != null)
				{
					// Search for friend that has this id
					for(int i = 0; i < mFriendList.size(); i++)
					{
						CFacebookUser user2 = mFriendList.get(i);
						
						if(sID.equals(user2.sID))
						{
							int iNumChars = user2.sName.length() > iMaxStringSize ? iMaxStringSize : user2.sName.length();
							sName = user2.sName.substring(0, iNumChars);
							break;
						}
					}
				}
			}
		}
		return sName;
	}

	/**
	 * Returns -1 for an out-of-range index. The position is the entry's order in the server
	 * response, not its index in this list.
	 */
	public int GetScoresPosition(int index)
	{
		int iPosition = -1;
		if (mScoresList != null && (mScoresList.size() > index) && (index >= 0))
		{
			iPosition = mScoresList.get(index).iPosition;
		}
		return iPosition;
	}

	/**
	 * Returns -1 for an out-of-range index, which cannot be told apart from a stored score of -1.
	 */
	public int GetScoresValue(int index)
	{
		int iScore = -1;
		if (mScoresList != null && (mScoresList.size() > index) && (index >= 0))
		{
			iScore = mScoresList.get(index).iScore;
		}
		return iScore;
	}
	
	public void Shutdown()
	{
	}
	
	/**
	 * Blocks a second Login while one is running; each login callback clears it.
	 */
	private boolean mbLoggingIn = false;

	/**
	 * Holds a score waiting for publish permission, with -1 meaning none. Login's onSuccess posts
	 * it once permission is granted; otherwise it reloads the scores.
	 */
	private int miUpdatedScore = -1;
	
	private final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * True from the moment publish permission is requested until the login callback fires;
	 * UpdateScore defers scores while it is set.
	 */
	private boolean pendingPublishReauthorization = false;
    private boolean completedPublishAuthorization = false;
	
	/**
	 * With bReRequest set and the permission missing, this starts a publish-permission login on
	 * the UI thread and still returns false. The result arrives in the callback registered by
	 * Login.
	 */
	public boolean HavePermissions(boolean bReRequest)
	{
		boolean bValid = completedPublishAuthorization;
		
		// Once publish permission has been seen, this method returns true without checking the
		// token again until Logout resets the flag.
		if(!completedPublishAuthorization)
		{
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
	        if (accessToken != null)
	        {
	            if (accessToken.getPermissions().containsAll(PERMISSIONS))
	            {
	            	bValid = true;
	            	completedPublishAuthorization = true;
	            }
	            else
	            {
            		if(bReRequest)
            		{
            			// Login and request publish permission
            			if(!completedPublishAuthorization)
            			{
            				pendingPublishReauthorization = true;
            				
            				// Request write permissions
            		    	mActivity.runOnUiThread(new Thread(new Runnable()
            			    {
            					 @Override
            					 public void run()
                            	 {
                					 LoginManager.getInstance().logInWithPublishPermissions(mActivity, PERMISSIONS);
                            	 }
            			    }));
            			}
            		}
	            }
	        }
		}
		
        return bValid;
	}
	
	/**
	 * Returns true only when the official app package is installed and enabled; a missing package
	 * gives false.
	 */
	public boolean IsFacebookAppInstalled()
	{
		boolean app_installed = false;
		try
		{
			ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			if(info.enabled)
				app_installed = true;
			else
				Log.d("Facebook", "Facebook app not enabled");
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			// Don't care
		}
		return app_installed;
	}
	
	/**
	 * Records a named app event through a fresh logger each time.
	 */
	public void LogEvent(String sEventName)
	{
		AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
		logger.logEvent(sEventName);
	}
	
	/**
	 * The single value is always stored under the fixed key "Param".
	 */
	public void LogEventWithParams(String sEventName, String sParamVal)
	{
		AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
		Bundle params = new Bundle();
		params.putString("Param", sParamVal);

		logger.logEvent(sEventName, params);
	}
	
	/**
	 * The currency code must be a valid ISO 4217 code, or Currency.getInstance throws
	 * IllegalArgumentException.
	 */
	public void LogPurchase(double dItemPrice, String sCurrency)
	{
		AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
		logger.logPurchase(BigDecimal.valueOf(dItemPrice), Currency.getInstance(sCurrency));
	}
	
	/**
	 * The price string is parsed by BigDecimal, so it must be plain numeric text. The currency
	 * comes from the device locale, whose country must map to a currency.
	 */
	public void LogPurchase(String sItemPrice)
	{
		AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
		Currency c2 = Currency.getInstance(mActivity.getApplicationContext().getResources().getConfiguration().locale);
		
		logger.logPurchase(new BigDecimal(sItemPrice), c2);
	}
	
	/**
	 * A token counts only if it exists and has not expired; the granted permissions are not
	 * checked here.
	 */
	public boolean LoggedIn()
	{
		boolean bLoggedIn = false;
		AccessToken token = AccessToken.getCurrentAccessToken();
		if(token != null && !token.isExpired())
		{
			bLoggedIn = true;
		}
		
		return bLoggedIn;
	}

	public boolean LoggedOrLoggingIn()
	{
		return mbLoggingIn || LoggedIn();
	}

	/**
	 * Registers the login callback and then asks for read permissions. The same callback later
	 * receives the publish-permission login started by HavePermissions.
	 */
	public void Login(boolean bReadFriendScores)
	{
		if(!mbLoggingIn)
		{
			mbLoggingIn = true;
			LoginManager.getInstance().registerCallback(m_callbackManager, new FacebookCallback<LoginResult>()
			{
				@Override
			    public void onCancel()
				{
					mbLoggingIn = false;
                    pendingPublishReauthorization = false;

                    FTTJNI.failedToConnectToFacebook();
			    }
 
			    @Override
			    public void onError(FacebookException exception)
			    {
			    	mbLoggingIn = false;
                    pendingPublishReauthorization = false;

                    // A failed login that still left a valid token is logged out, so the user ends
                    // up signed out.
                    if(LoggedIn())
                    {
                    	LoginManager.getInstance().logOut();
        			}
                    else
                    {
                    	// Only test builds show the exception text to the user.
                    	if(mbIsTesthook)
                    	{
                    		Toast.makeText(mActivity.getApplicationContext(), "Failed to log into Facebook: " + exception.toString(), Toast.LENGTH_LONG).show();
                    	}
                    }
                    FTTJNI.failedToConnectToFacebook();
			    }
			    
			    @Override
			    public void onSuccess(LoginResult loginResult)
				{
			    	mbLoggingIn = false;

		            // This flag tells a publish-permission login apart from a first sign-in.
		            if (pendingPublishReauthorization)
		            {
		                pendingPublishReauthorization = false;

		                // Passing false here avoids starting yet another permission request from
		                // inside the login callback.
		                if(HavePermissions(false))
		                {
	                    	if(miUpdatedScore >= 0)
	                    	{
	                    		UpdateScore(miUpdatedScore);
	                    	}
	                    	else
                    		{
	                    		ReadFriendScores();
                    		}
		                }
		            }
		            else
		            {
			            FTTJNI.areConnectedToFacebook();
		
					    Toast.makeText(mActivity.getApplicationContext(), "Facebook Sign-in Complete", Toast.LENGTH_LONG).show();
						    
					    // Clearing the caches first makes the getters return null, rather than
					    // data from a previous account, until the new requests complete.
					    msOurPictureURL = null;
					    mFriendList = null;
					    
						// Get profile data
						GraphRequest requestData = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
							
							// OnCompleted is invoked once the GraphRequest is successful
							@Override
							    public void onCompleted(JSONObject object, GraphResponse response)
							    {
									if(null != object)
									{
										try
										{
											JSONObject picture = object.getJSONObject("picture");
											
											if(null != picture)
											{
												JSONObject data = picture.getJSONObject("data");
												
												if(null != data)
												{
													msOurPictureURL = data.getString("url");
												}
											}
										}
										catch(JSONException e)
										{
											// Its fine if we get an error here, don't really care what our profile picture is
											Log.e("Facebook", "Get URL error: " + e.toString());
										}
									}
									
									// Runs even when the picture could not be read, so native code
									// is told it is connected a second time once this request
									// finishes.
									FTTJNI.areConnectedToFacebook();
							    }
						});
						
						// We want the profile picture
						Bundle paramsUrl = new Bundle();
						paramsUrl.putString("fields",  "picture");
						
						requestData.setParameters(paramsUrl);
						GraphRequestAsyncTask task2 = new GraphRequestAsyncTask(requestData);
						task2.execute();
		
						
						// Get friends using the Graph API
						GraphRequest requestFriends = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback()
						{						
							// OnCompleted is invoked once the GraphRequest is successful
							@Override
							public void onCompleted(final JSONArray objects, GraphResponse response)
							{
								if(null != objects)
								{
									// The list is rebuilt on a separate thread and replaces the
									// old one only when the loop ends, so readers such as
									// GetFriendName never see it partly filled; on a JSON error
									// the entries read so far are kept.
									new Thread(new Runnable()
						    	    {
	
										public void run()
										{
											ArrayList<CFacebookUser> friends = new ArrayList<CFacebookUser>();
											try
											{
												for(int i = 0; i < objects.length(); i++)
												{
													JSONObject obj = objects.getJSONObject(i);
													CFacebookUser user = new CFacebookUser();
													user.sID = obj.getString("id");
													user.sName = obj.getString("name");
													JSONObject pictureObject = obj.getJSONObject("picture").getJSONObject("data");
													user.sPictureURL = pictureObject.getString("url");
													// Since i equals the current size, this appends.
													friends.add(i, user);
												}
											}
											catch(JSONException e)
											{
												Log.e("Facebook", "Friend exception: " + e.toString());
											}
											mFriendList = friends;
									     }
						    	    }).start();
								}
							}
						});
						
						// We want the friend name and profile pic
						Bundle paramsFriend = new Bundle();
						// Asks for at most 100 friends, and no further pages are requested.
						paramsFriend.putString("fields",  "id,name,picture");
						paramsFriend.putString("limit",  "100");
						
						requestFriends.setParameters(paramsFriend);
						GraphRequestAsyncTask task = new GraphRequestAsyncTask(requestFriends);
						task.execute();
	
	                	// Start loading scores
	                	ReadFriendScores();
		            }
			    }
			});
			
			// Request read permissions
	    	mActivity.runOnUiThread(new Thread(new Runnable()
		    {
				 @Override
				 public void run()
				 {
					 LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "user_friends"));
				 }
		    }));
		}
	}

	/**
	 * Resets both permission flags even when no one is logged in; the cached lists are left as
	 * they are.
	 */
	public void Logout()
	{
		if(LoggedIn())
		{
			LoginManager.getInstance().logOut();
		}
		
		pendingPublishReauthorization = false;
        completedPublishAuthorization = false;
	}

	// On activity result
	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Activity results are forwarded only while logged in or during a login.
		if(LoggedOrLoggingIn())
		{
			m_callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Keeps the activity reference current and stops app event tracking for the pause.
	 */
	public void onPause(FTTMainActivity mainActivity)
	{
		mActivity = mainActivity;
		AppEventsLogger.deactivateApp(mActivity);
	}
	
	/**
	 * Keeps the activity reference current and restarts app event tracking on resume.
	 */
	public void onResume(FTTMainActivity mainActivity)
	{
		mActivity = mainActivity;
		AppEventsLogger.activateApp(mActivity);
	}
	
	public void onSaveInstanceState(Bundle bundle) 
	{
		// Nothing to do here
	}
	
	/**
	 * When set, extra diagnostic toasts are shown on login failure and on a successful share.
	 */
	private boolean mbIsTesthook = false;
	
	public void SetIsTesthook(boolean bTesthook)
	{
		mbIsTesthook = bTesthook;
	}
	
	/**
	 * Shares one photo decoded from the file path sImageURL through the share dialog, and only
	 * when the dialog can show photo content; otherwise nothing happens. A new share callback is
	 * registered on each call.
	 */
	public void Post(final String sMsg, final String sImageURL, final String sLink)
	{
		if(LoggedIn())
		{
			mActivity.runOnUiThread(new Thread(new Runnable()
			{
				 @Override
				 public void run()
				 {
				     if (ShareDialog.canShow(SharePhotoContent.class))
				     {
				    	 ShareDialog shareDialog = new ShareDialog(mActivity);
				    	 shareDialog.registerCallback(m_callbackManager, new FacebookCallback<Sharer.Result>()
				    	 {
				    		 @Override
				    		 public void onSuccess(Sharer.Result result)
				    		 {
				    			 if(mbIsTesthook)
				    			 {
				    				 Toast.makeText(mActivity, "Story published: " + result.getPostId(), Toast.LENGTH_SHORT).show();
				    			 }
				    			 
				    			 // Native code is told only on success; a cancel is silent and an
				    			 // error shows a toast.
				    			 FTTJNI.facebookPostSucceeded();
				    		 }

				    		 @Override
				    		 public void onCancel()
				    		 {
	
				    		 }

				    		 @Override
				    		 public void onError(FacebookException error)
				    		 {
				    			 Toast.makeText(mActivity.getApplicationContext(), "Failed to share to Facebook, error: " + error.toString(), Toast.LENGTH_LONG).show();
				    		 }
				    	 });
	
						 Bitmap image = BitmapFactory.decodeFile(sImageURL);
	
				    	 SharePhoto photo = new SharePhoto.Builder()
			    	     .setBitmap(image)
			    	     .build();
	
					     SharePhotoContent content = new SharePhotoContent.Builder()
					     .addPhoto(photo)
					     .build();
	
					     shareDialog.show(content);
				     }
				 }
			}));
		}
	}

	
	/**
	 * Resolves the friend id by index and issues GET /{id}/scores; errors with a non-negative code
	 * are shown and logged.
	 */
	public void ReadFriendScore(final int iFriend)
	{
		if(LoggedIn())
		{
			// Reload score of specific friend
			mActivity.runOnUiThread(new Thread(new Runnable()
		    {
				 @Override
				 public void run()
				 {
				     String sID = GetFriendID(iFriend);
				     
				     GraphRequest.Callback callback = new GraphRequest.Callback()
				     {
				         @SuppressWarnings("unchecked")
						 @Override
				         public void onCompleted(GraphResponse response)
				         {
				             FacebookRequestError error = response.getError();
				             if (error == null)
				             {
				                 try
				                 {
				            		 JSONObject respObj = response.getJSONObject();
				            		 JSONArray scores = respObj.getJSONArray("data"); 
	
				                	 if(scores.length() > 0)
				                	 {
				                		 JSONObject application = scores.getJSONObject(0);
				                		 if(application.toString().contains("score"))
				                		 {
				                		 }
				                	 }
				             
				                 } catch (JSONException e)
				                 {
				                     Log.e("Facebook", "Facebook ReadFriendScore error: " + e.toString());
				                 }
				             }
				             else if ((error != null) && (error.getErrorCode() >= 0))
				             {
				            	 Toast.makeText(mActivity.getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
				            	 Log.e("Facebook", "Facebook ReadFriendScore error: " + error.getErrorMessage());
				             }
				         }
				     };
	
				     Bundle params = new Bundle();
				     params.putString("fields", "score");
				
				     GraphRequest request = new GraphRequest(
				                AccessToken.getCurrentAccessToken(),
				                "/" + sID + "/scores",
				                params,
				                HttpMethod.GET,
				                callback);
				
				     GraphRequestAsyncTask task = new GraphRequestAsyncTask(request);
				     task.execute();
				 }
		    }));
		}
	}

	/**
	 * Fetches up to 100 leaderboard entries, rebuilds mScoresList, fills in names and pictures,
	 * and then reports the entry count to native code.
	 */
	public void ReadFriendScores()
	{
		if(LoggedIn())
		{
			// Reload scores of friends
			mActivity.runOnUiThread(new Thread(new Runnable()
		    {
				 @Override
				 public void run()
				 {
					 GraphRequest.Callback callback = new GraphRequest.Callback()
				     {
				         @Override
				         public void onCompleted(GraphResponse response)
				         {
				 			 FacebookRequestError error = response.getError();
				             if (error == null)
				             {
				                 try
				                 {
				                     // We have multiple scores to analyze
				            		 JSONObject respObj = response.getJSONObject();
				            		 JSONArray scores = respObj.getJSONArray("data"); 
			
				            		 if(mScoresList != null)
				            		 {
				            			 mScoresList.clear();
				            		 }
				            		 
				            		 mScoresList = new ArrayList<CFacebookUser>();
				            		 
				            		 for(int i = 0; i < scores.length(); i++)
				            		 {
				                		JSONObject application = scores.getJSONObject(i);
				                		JSONObject user = application.getJSONObject("user");
				                		String sID = user.getString("id");
				                		// The score is read as an int, and a missing score key
				                		// throws JSONException, which lands in the handler below.
				                		int iScore = application.getInt("score");
				                		
				                		// Store score
				                		StoreScore(sID, iScore, i + 1);
				                	 }

				            		 // Add names of our acquaintances if available
				            		 SetMissingValuesInScoresList();
				            		 
				            		 // Send to JNI that we have received the new scores
				                     FTTJNI.haveReceivedFacebookFriendScores(mScoresList.size());
				        		 }
				                 catch (JSONException e)
				                 {
				                	 // Clean
				                	 Log.e("Facebook", "Facebook ReadFriendScores error2: " + e.toString());
				                	 
				                	 if(mScoresList != null)
				                	 {
				                		 mScoresList.clear();
				                	 }
				                	 // After a parse error the list is dropped, so the score
				                	 // getters return null or -1, and native code is not notified.
				                	 mScoresList = null;
				                 }
				             }
				             else if ((error != null) && (error.getErrorCode() >= 0))
				             {
				            	 Toast.makeText(mActivity.getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();

				            	 Log.e("Facebook", "Facebook ReadFriendScores error1: " + error.toString());
				             }
				         }
				     };
			
				     Bundle params = new Bundle();
				     params.putString("fields",  "score");
				     params.putString("limit",  "100");
			
				     // The scores path is built from the string resource given to Init.
				     String sPageID = mActivity.getApplicationContext().getString(m_iStringResID);
				     GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), sPageID + "/scores", params, HttpMethod.GET, callback);
			
				     GraphRequestAsyncTask task = new GraphRequestAsyncTask(request);
				     task.execute();
				 }
		    }));
		}
	}

	/**
	 * Stores the first /me/scores entry in mlOurScore; an empty result leaves the old value.
	 */
	public void ReadScore()
	{
		if(LoggedIn())
		{
			// Read score
			mActivity.runOnUiThread(new Thread(new Runnable()
		    {
				 @Override
				 public void run()
				 {
					 GraphRequest.Callback callback = new GraphRequest.Callback()
				     {
				         @Override
				         public void onCompleted(GraphResponse response)
				         {
				             FacebookRequestError error = response.getError();
				             if (error == null)
				             {
				                 try
				                 {
						             JSONObject respObj = response.getJSONObject();
						             JSONArray scores = respObj.getJSONArray("data"); 
						
						             if(scores.length() > 0)
						             {
						            	 JSONObject application = scores.getJSONObject(0);
						            	 mlOurScore = application.getLong("score");
						             }
				                 } catch (JSONException e)
				                 {
				                     Log.e("Facebook", "Facebook ReadScore error 1: " + e.toString());
				                 } catch (Exception e)
				                 {
				                     Log.e("Facebook", "Facebook ReadScore error 2: " + e.toString());
				                 }
				             }
				             else if ((error != null) && (error.getErrorCode() >= 0))
				             {
				            	 Toast.makeText(mActivity.getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
				     
				                 Log.e("Facebook", "Facebook ReadScore error: " + error.getErrorMessage());
				             }
				         }
				     };
			
				     Bundle params = new Bundle();
				     params.putString("fields",  "score");
	
				     GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/scores", params, HttpMethod.GET, callback);
			
				     GraphRequestAsyncTask task = new GraphRequestAsyncTask(request);
				     task.execute();
				 }
		    }));
		}
	}
	
	/**
	 * INVISIBLE hides the button but keeps its layout space.
	 */
	public void RemoveLikeButton()
	{
		if(m_likeView != null)
		{
			mActivity.runOnUiThread(new Thread(new Runnable()
		    {
				 @Override
				 public void run()
				 {
					 m_likeView.setVisibility(View.INVISIBLE);
				 }
		    }));
		}
	}
	
	// Inserts the score before the first entry with a higher score, or at the end
	private void StoreScore(String sID, int iScore, int iPosition)
	{
		// iPosition is copied as given, so it does not follow the index where the entry lands.
		CFacebookUser user = new CFacebookUser();
		user.sID = sID;
		user.iScore = iScore;
		user.iPosition = iPosition;
		
		int iSize = mScoresList.size();
		if(iSize != 0)
		{
			boolean bInserted = false;
			for(int i = 0; i < mScoresList.size(); i++)
			{
				// The strict comparison places equal scores after earlier ones. For example,
				// inserting 20 into [10, 30] gives [10, 20, 30], and inserting 30 gives [10, 30,
				// 30].
				if(iScore < mScoresList.get(i).iScore)
				{
					mScoresList.add(i, user);
					bInserted = true;
					break;
				}
			}
			
			if(!bInserted)
			{
				mScoresList.add(iSize, user);
			}
			return;
		}
		
		// An empty list simply takes the entry at index 0.
		mScoresList.add(0, user);
	}
	
	/**
	 * Fills each score entry's name and picture from our profile or from the friend with the same
	 * id. It also copies the score and position back onto that friend entry. Entries with no
	 * matching friend keep null names.
	 */
	private void SetMissingValuesInScoresList()
	{
		Profile profile = Profile.getCurrentProfile();
		if(profile != null && mScoresList != null)
		{
    		for(int i = 0; i < mScoresList.size(); i++)
    		{
    			CFacebookUser score = mScoresList.get(i);
    			if(score.sID.equals(profile.getId()))
    			{
    				score.sName = profile.getName();
    				score.sPictureURL = GetOurPictureURL();
    			}
    			else
    			{
        			if(mFriendList != null)
        			{
	        			for(int s = 0; s < mFriendList.size(); s++)
	        			{
	        				CFacebookUser friend = mFriendList.get(s);
	        				
	        				if(friend.sID.equals(score.sID))
	        				{
	        					score.sName = friend.sName;
	        					score.sPictureURL = friend.sPictureURL;
	        					
	        					// Now that we have the correct info, push it to the internal facebook list
	        					friend.iScore = score.iScore;
	        					friend.iPosition = score.iPosition;
	        				}
	        			}
        			}
    			}
    		}
		}
	}

	/**
	 * If a permission request is pending or publish permission is missing, the score is parked in
	 * miUpdatedScore and posted after the permission login. HavePermissions(true) starts that
	 * login. Otherwise the score is POSTed to /me/scores.
	 */
	public void UpdateScore(final int iScore)
	{
		if(LoggedIn())
		{
			// Post a score
			if(pendingPublishReauthorization || !HavePermissions(true))
			{
				miUpdatedScore = iScore;
			}
			else
			{
				// Clears any parked score, because this one is being posted now.
				miUpdatedScore = -1;
				mActivity.runOnUiThread(new Thread(new Runnable()
				{
					 @Override
					 public void run()
					 {
					      Bundle params = new Bundle();
					      params.putString("score", Integer.toString(iScore));
					
					      GraphRequest.Callback callback = new GraphRequest.Callback()
					      {
					          @Override
					          public void onCompleted(GraphResponse response)
					          {
					              FacebookRequestError error = response.getError();
					              if (error != null)
					              {
					            	  // Errors with a non-negative code show a toast, errors with
					            	  // a negative code trigger a leaderboard reload, and success
					            	  // does nothing further.
					            	  if( (error.getErrorCode() >= 0))
					            	  {
					            		  Toast.makeText(mActivity.getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
					            	  }
					            	  else
					            	  {
					            		  ReadFriendScores();
					            	  }
					              }
					          }
					      };
					
					      // Use the current loggedin user
					      GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/scores", params, HttpMethod.POST, callback);
					
					      // Execute the score request
					      new GraphRequestAsyncTask(request).execute();
					  }
				}));
			}
		}
	}
}
