/*
 * Wraps an in-app billing helper behind static calls and one integer status that callers poll
 * through GetStatus. Setup runs in this order: SetActivity, then SetPublicKeyAndSkuCount, then
 * AddSku for each product, then Init. Init starts the helper and, on success, queries the
 * inventory for the listed SKUs. Only the three listeners move asynchronous work to a result
 * state. After Buy, Consume or an inventory query, the caller polls until the status leaves its
 * in-progress value, then calls AcknowledgeResult or ResetStatus. mInventory is shared by all of
 * them: purchases are added to it and erased from it as flows finish.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.lannotro.util.FTTIabHelper;
import com.lannotro.util.FTTIabResult;
import com.lannotro.util.FTTInventory;
import com.lannotro.util.FTTPurchase;
import com.lannotro.util.FTTSkuDetails;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FTTIAP
{
	static boolean mbSetupFinished = false;
	static boolean mbDebug = false;
	static String base64EncodedPublicKey;
	static Context mContext;
	static Activity mActivity;
	static List<String> mSkuInfo;
	static FTTInventory mInventory;
	static String sConsuming;
	static final int RC_REQUEST = 10001;     // Request code for the purchase flow
	static final String TAG = "FTTIAP";
	
	public static final int IAP_STATE_UNINITIALISED = 0;
	public static final int IAP_STATE_INITIALISED = 1;
	public static final int IAP_STATE_READY = 2;
	public static final int IAP_STATE_READY2 = 3;
	public static final int IAP_STATE_PURCHASEINPROGRESS = 4;
	public static final int IAP_STATE_PURCHASEREFRESHINVENTORY = 5;
	
	/**
	 * Result states are set by the listeners and stay until a later call overwrites iStatus, for
	 * example AcknowledgeResult, SetStatus, ResetStatus or a new Buy or Consume.
	 */
	public static final int IAP_STATE_PURCHASECOMPLETE = 6;
	public static final int IAP_STATE_PURCHASEFAILED = 7;
	public static final int IAP_STATE_CONSUMECOMPLETE = 8;
	public static final int IAP_STATE_CONSUMEINPROGRESS = 9;
	public static final int IAP_STATE_CONSUMFAILED = 10;
	public static final int IAP_STATE_PURCHASEREFRESHINVENTORYPROGRESS = 11;
	public static final int IAP_STATE_INVENTORYFAIL = 12;
	
	static FTTIabHelper mHelper = null;
	static int iStatus = IAP_STATE_UNINITIALISED;
	/**
	 * Written only when an inventory query fails, holding the status from just before the failure,
	 * so ResetStatus can return to it.
	 */
	static int iStatusPrevious = IAP_STATE_UNINITIALISED;
	
	// Callback for when a purchase is finished
	static FTTIabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new FTTIabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(FTTIabResult result, FTTPurchase purchase)
		{
			// On failure mInventory is left untouched and only the status reports the outcome.
			if (result.isFailure())
			{
				iStatus = IAP_STATE_PURCHASEFAILED;
				return;
			}

			// Recording the purchase locally lets HasPurchased and Consume use it without waiting
			// for a new inventory query.
			mInventory.addPurchase(purchase);
			
			iStatus = IAP_STATE_PURCHASECOMPLETE;
		}
	};
	
	// Listener that's called when we finish querying the items and subscriptions we own
	static FTTIabHelper.QueryInventoryFinishedListener mGotInventoryListener = new FTTIabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(FTTIabResult result, FTTInventory inventory)
		{
			// Is it a failure?
			if (result.isFailure())
			{
				// Saved before the failure state overwrites iStatus, so ResetStatus can restore
				// whatever was in progress, such as a purchase refresh.
				iStatusPrevious = iStatus;
				complain("Failed to query inventory: " + result);
				
				iStatus = IAP_STATE_INVENTORYFAIL;
				return;
			}

			// A successful query replaces the whole inventory object, including purchases added
			// locally by the purchase listener.
			mInventory = inventory;
			// A refresh requested by setting PURCHASEREFRESHINVENTORYPROGRESS through SetStatus
			// ends as PURCHASECOMPLETE. Any other successful query, including the first one after
			// Init, ends as READY.
			if (iStatus == IAP_STATE_PURCHASEREFRESHINVENTORYPROGRESS)
			{
				iStatus = IAP_STATE_PURCHASECOMPLETE;
			}
			else
			{
				iStatus = IAP_STATE_READY;
			}
			// HasBeenSetup turns true only here, so HandleActivityResult ignores results until an
			// inventory query succeeds.
			mbSetupFinished = true;
		}
	};
	
	// Called when consumption is complete
	static FTTIabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new FTTIabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(FTTPurchase purchase, FTTIabResult result)
		{
			if (result.isSuccess())
			{
				mInventory.erasePurchase(purchase.getSku());
				iStatus = IAP_STATE_CONSUMECOMPLETE;
				
				// The tracker is handed only purchases whose consumption succeeded, not ones
				// merely bought.
				FTTAdjustTracker Tracker = (FTTAdjustTracker)FTTGlobalApplication.GetAdjustTracker();
				Tracker.ValidatePurchase(purchase);
			}
			else
			{
				complain("Error while consuming: " + result);
				iStatus = IAP_STATE_CONSUMFAILED;
			}
		}
	};

	public static void temp(Context c, String message)
	{
		Log.d("FTTIAP", message);
	}
	
	static void complain(String message)
	{
	}
	
	public static void SetActivity(Activity c)
	{
		mActivity = c;
		// The activity itself is kept for launchPurchaseFlow, while Init builds the helper from
		// the application context.
		mContext = c.getApplicationContext();
		iStatus = IAP_STATE_UNINITIALISED;
	}
	
	public static void SetPublicKeyAndSkuCount(String _base64EncodedPublicKey, int _iNrSkus)
	{
		base64EncodedPublicKey = _base64EncodedPublicKey;
		// Creates a new list, discarding SKUs added earlier; the count only sets the initial
		// capacity.
		mSkuInfo = new ArrayList<String>(_iNrSkus);
	}
	
	public static void AddSku(String _sSKU)
	{
		// Requires SetPublicKeyAndSkuCount first, since mSkuInfo is null until then. Duplicates
		// are kept.
		mSkuInfo.add(_sSKU);
	}
	
	public static void Init()
	{	
		mbDebug = false;
		mbSetupFinished = false;
		// Each call builds a new helper and clears mbSetupFinished, so HasBeenSetup is false until
		// the inventory query started below succeeds.
		mHelper = new FTTIabHelper(mContext, base64EncodedPublicKey, mbDebug);
		mHelper.enableDebugLogging(false);
		
		iStatus = IAP_STATE_INITIALISED;
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new FTTIabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(FTTIabResult result)
			{
				// On setup failure the status stays INITIALISED and no inventory query is made.
				if (!result.isSuccess())
				{
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				Handler handler;

				// new Handler() binds to the Looper of the thread running this callback, and it is
				// given to the helper before the query that follows.
				handler = new Handler();
				mHelper.handler = handler;
				
				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				mHelper.queryInventoryAsync(true, mSkuInfo, mGotInventoryListener);
		    }
		});
	}
	
	public static boolean HandleActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Returns false before setup completes, so the caller must deal with the activity result
		// itself.
		if (mHelper == null || !HasBeenSetup())
		{
			return false;
		}
		
		if (!mHelper.handleActivityResult(requestCode, resultCode, intent))
		{
			return false;
		}
		
		return true;
	}
	
	public static boolean HasBeenSetup()
	{
		return mbSetupFinished;
	}
	
	public static void DeinitialiseAndLookLikeWeNeverStarted()
	{
		// Only the SKU list is emptied; the helper, inventory and status keep their values.
		mSkuInfo.clear();
	}
	
	public static void Exit()
	{
		if (mHelper != null)
		{
			// With mHelper null, Buy, Consume and QueryInventoryAsync do nothing, and
			// HandleActivityResult returns false until Init runs again.
			mHelper.dispose();
			mHelper = null;
		}
	}
	
	public static int GetStatus()
	{
		return iStatus;
	}
	
	public static void SetStatus(int _iStatus)
	{
		iStatus = _iStatus;
	}
	
	public static void ResetStatus()
	{
		// Returns to the status saved by the last inventory failure; before any failure this is
		// UNINITIALISED.
		iStatus = iStatusPrevious;
	}
	
	public static void AcknowledgeResult()
	{
		iStatus = IAP_STATE_READY;
	}
	
	public static void Buy(String iapID)
	{
		Log.d("FTTIAP", "Buy");
		
		if (mHelper != null)
		{
			iStatus = IAP_STATE_PURCHASEINPROGRESS;
			// Each purchase gets a fresh 36-character random payload passed along with the
			// request.
			String payload = CreateRandomPayloadString(36);
			mHelper.launchPurchaseFlow(mActivity, iapID, RC_REQUEST, mPurchaseFinishedListener, payload);
		}
	}
	
	public static void QueryInventoryAsync()
	{
		if (mHelper != null)
		{
			mHelper.queryInventoryAsync(true, mSkuInfo, mGotInventoryListener);
		}
	}
	
	public static void Consume(String iapID)
	{
		if (mHelper != null)
		{
			// Keeps the SKU so GetConsumed can tell the caller which item the consume result
			// belongs to. mInventory must already hold an inventory here.
			sConsuming = iapID;
			iStatus = IAP_STATE_CONSUMEINPROGRESS;
			mHelper.consumeAsync(mInventory.getPurchase(iapID), mConsumeFinishedListener);	
		}
	}
	
	public static String GetConsumed()
	{
		return sConsuming;
	}
	
	public static String GetPrice(String iapID)
	{
		// This getter, GetCurrencyCode and GetPriceAmountMicros read mInventory without a null
		// check, so they need a successful inventory query first. A SKU without details gives null
		// here.
		FTTSkuDetails details = mInventory.getSkuDetails(iapID);
		String result = null;
		
		if (details != null)
		{
			Log.d("FTTIAP", "GetPrice: " + details.getPrice());
			result = details.getPrice();
		}
			
		return result;
	}
	
	public static String GetCurrencyCode(String iapID)
	{
		FTTSkuDetails details = mInventory.getSkuDetails(iapID);
		String result = null;
		
		if (details != null)
		{
			Log.d("FTTIAP", "GetCurrency: " + details.getCurrencyCode());
			result = details.getCurrencyCode();
		}
			
		return result;
	}
	
	public static int GetPriceAmountMicros(String iapID)
	{
		FTTSkuDetails details = mInventory.getSkuDetails(iapID);
		// -1 marks a SKU without details.
		int result = -1;
		
		if (details != null)
		{
			Log.d("FTTIAP", "GetPriceAmountMicros: " + details.getPriceAmountMicros());
			result = details.getPriceAmountMicros();
		}
			
		return result;
	}
	
	public static String CreateRandomPayloadString(int iNrCharacters)
	{
		String sRandomString = "";
		Random rand = new SecureRandom();
		
		for (int  i = 0; i < iNrCharacters; ++i)
		{
			// nextInt(93) yields 0 to 92, so after adding 33 each character code lies between 33
			// ('!') and 125 ('}').
			int iCharacterNumber = rand.nextInt(93);
			
			if (iCharacterNumber < 0)
			{
				iCharacterNumber = -iCharacterNumber;
			}
			
			iCharacterNumber = iCharacterNumber + 33;	// Printable characters start here
			
			char sNewLetter = (char)iCharacterNumber;
			String sNewLetterString = Character.toString(sNewLetter);
			sRandomString += sNewLetterString;
		}
		
		return sRandomString;
	}
	
	public static boolean HasPurchased(String iapID)
	{
		boolean bResult = false;
		
		// Returns false while no inventory is available, instead of dereferencing null.
		if (mInventory != null)
		{
			bResult = mInventory.hasPurchase(iapID);
		}
		
		return bResult;
	}
}
