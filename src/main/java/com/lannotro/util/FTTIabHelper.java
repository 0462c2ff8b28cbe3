/*
 * startSetup binds the store's service and must finish before any other call, because the query,
 * purchase and consume calls use mService directly. A purchase starts in launchPurchaseFlow, which
 * stores its request code and listener, and ends when the activity forwards its result to
 * handleActivityResult; only one purchase can be pending, since a new launch overwrites those
 * fields. Inventory queries and consumes run on new threads and post their results through
 * `handler`, which the caller must set first. dispose unbinds the service and drops the pending
 * listener.
 */
package com.lannotro.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing ("inapp" items) through Google Play's billing service, API version 3. Each
 * purchase's data must verify (SHA1withRSA) against the app's base64 X.509 public key; one that
 * doesn't is refused. The async calls work off the main thread and report on `handler`.
 */
public class FTTIabHelper
{
	/**
	 * The non-negative codes are the store's own response codes; the negative IABHELPER codes are
	 * made here for failures the store did not report.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int IABHELPER_ERROR = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String TAG = "FTTIabHelper";

	/**
	 * Must be set before queryInventoryAsync or consumeAsync; their listeners run on this
	 * handler's thread.
	 */
	public Handler handler;

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog;
	/**
	 * True only after bindService succeeded and before dispose, so unbindService is called at most
	 * once.
	 */
	boolean mBound = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the pending purchase; a null listener means none is pending.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(FTTIabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(FTTIabResult result, FTTInventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(FTTIabResult result, FTTPurchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(FTTPurchase purchase, FTTIabResult result);
	}

	public FTTIabHelper(Context ctx, String base64PublicKey, boolean debug)
	{
		// Keeps the application context, so the binding does not hold on to the calling activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
		mDebugLog = debug;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	void logDebug(String msg)
	{
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	/**
	 * Binds the store's billing service; the listener hears, on the main thread, whether in-app
	 * billing is supported.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// A null binder gives a null service, and the response then stays
				// BILLING_UNAVAILABLE.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					if (mService != null)
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (RemoteException e)
				{
					response = IABHELPER_ERROR;
				}
				logDebug("Billing setup: " + response);
				// Any code but 0 is reported as unavailable, with the code kept in the result: for
				// example 3 from the store, or -1001 from a remote error.
				listener.onIabSetupFinished(new FTTIabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful" : "In-app billing unavailable"));
			}

			public void onServiceDisconnected(ComponentName name)
			{
				// Until the service reconnects, the other calls have no service to use.
				mService = null;
			}
		};

		// Naming the package limits the bind to the Play Store's billing service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		mBound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
		// When binding fails, the listener hears at once on the caller's thread, and no connection
		// callback follows.
		if (!mBound)
			listener.onIabSetupFinished(new FTTIabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		new Thread(() ->
		{
			final FTTInventory inv = new FTTInventory();
			FTTIabResult result;
			try
			{
				result = queryInventory(inv, querySkuDetails, moreSkus);
			}
			catch (Exception e)
			{
				// Any exception, including a missing service before setup, becomes an
				// IABHELPER_ERROR result instead of ending the thread.
				result = new FTTIabResult(IABHELPER_ERROR, "Error refreshing inventory: " + e);
			}
			final FTTIabResult r = result;
			// inv is posted even after an error, so it may be partly filled.
			handler.post(() -> listener.onQueryInventoryFinished(r, inv));
		}).start();
	}

	FTTIabResult queryInventory(FTTInventory inv, boolean querySkuDetails, List<String> moreSkus) throws RemoteException, JSONException
	{
		String pkg = mContext.getPackageName();
		String continueToken = null;
		do
		{
			// Owned items come back in pages; a null token asks for the first page.
			Bundle owned = mService.getPurchases(API_VERSION, pkg, ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new FTTIabResult(response, "Error refreshing inventory (querying owned items)");

			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signatures are paired by index; an item that fails verification is skipped
			// without failing the whole query.
			for (int i = 0; i < data.size(); i++)
			{
				if (verifyPurchase(data.get(i), signatures.get(i)))
					inv.addPurchase(new FTTPurchase(data.get(i)));
			}
			// A missing or empty token ends the loop.
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (!TextUtils.isEmpty(continueToken));

		if (querySkuDetails)
		{
			// Details are asked for the owned items plus moreSkus, without duplicates; for
			// example, 3 owned items and 2 extras, one of them owned, give 4 ids.
			List<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
			for (String sku : moreSkus)
			{
				if (!skus.contains(sku))
					skus.add(sku);
			}
			// The store answers at most 20 items per request.
			for (int i = 0; i < skus.size(); i += 20)
			{
				Bundle query = new Bundle();
				// For example, 45 ids go out as batches 0–19, 20–39 and 40–44; the sublist is
				// copied into an ArrayList for the bundle.
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(i, Math.min(i + 20, skus.size()))));
				Bundle details = mService.getSkuDetails(API_VERSION, pkg, ITEM_TYPE_INAPP, query);
				int response = getResponseCode(details);
				if (response != BILLING_RESPONSE_RESULT_OK)
					return new FTTIabResult(response, "Error refreshing inventory (querying prices of items)");

				for (String json : details.getStringArrayList("DETAILS_LIST"))
					inv.addSkuDetails(new FTTSkuDetails(json));
			}
		}
		return new FTTIabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
	}

	/**
	 * Asks the store for the buy intent and starts it; the store's answer comes back through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		FTTIabResult result;
		try
		{
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK)
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored just before the store's screen opens; handleActivityResult matches
				// results against this code.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// The empty Intent adds no fill-in extras, and all flags are 0.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new FTTIabResult(response, "Unable to buy item");
		}
		catch (Exception e)
		{
			// The exception may come after the listener was stored, for example from
			// startIntentSenderForResult, so it is cleared and no result is awaited.
			mPurchaseListener = null;
			result = new FTTIabResult(IABHELPER_ERROR, "Failed to start the purchase: " + e);
		}
		// Errors reach the listener synchronously, with a null purchase.
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Returns false for a result that is not the pending purchase's; otherwise tells its listener
	 * the purchase, or why there is none.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Also returns false when no purchase is pending, so the caller can pass the result on.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before reporting, so a repeated result is not reported a second time.
		mPurchaseListener = null;

		// With no data, the extras are null and read as OK; with RESULT_OK, the null data check
		// below then gives -1002.
		int response = getResponseCode(data == null ? null : data.getExtras());
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		FTTPurchase purchase = null;
		FTTIabResult result;

		// The checks run in order: cancel first, then a store error (its code, or -1002 when only
		// the result code is bad), then missing fields, then the signature, then parsing.
		if (resultCode == Activity.RESULT_CANCELED)
			result = new FTTIabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled");
		else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK)
			result = new FTTIabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Problem purchasing item");
		else if (purchaseData == null || dataSignature == null)
			result = new FTTIabResult(IABHELPER_BAD_RESPONSE, "Store returned no purchase data or signature");
		else if (!verifyPurchase(purchaseData, dataSignature))
			result = new FTTIabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
		else
		{
			try
			{
				purchase = new FTTPurchase(purchaseData);
				result = new FTTIabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			}
			catch (JSONException e)
			{
				result = new FTTIabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final FTTPurchase purchase, final OnConsumeFinishedListener listener)
	{
		new Thread(() ->
		{
			int response;
			try
			{
				// The purchase token identifies which purchase the store should consume.
				response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			}
			catch (Exception e)
			{
				response = IABHELPER_ERROR;
			}
			final FTTIabResult result = new FTTIabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume" : "Error consuming");
			handler.post(() -> listener.onConsumeFinished(purchase, result));
		}).start();
	}

	public void dispose()
	{
		// A second call leaves the binding alone, since mBound is false by then.
		if (mBound)
			mContext.unbindService(mServiceConn);
		mBound = false;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * True only when the signature is the store's signature (SHA1withRSA) of the data under the
	 * app's public key.
	 */
	boolean verifyPurchase(String data, String signature)
	{
		try
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			// mSignatureBase64 must decode to an X.509-encoded RSA public key; the key is rebuilt
			// on every check.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(data.getBytes(StandardCharsets.UTF_8));
			// A malformed key or signature throws, is logged only with debug logging on, and ends
			// as false.
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT)))
				return true;
		}
		catch (Exception e)
		{
			logDebug("Signature check error: " + e);
		}
		// Reached on every refusal, whether verification failed or threw, and always logged as a
		// warning.
		Log.w(TAG, "Purchase refused: its signature does not verify");
		return false;
	}

	/** The store sends the code as an int, or on some devices a long; none means OK. */
	static int getResponseCode(Bundle b)
	{
		// A null bundle or missing key reads as 0 (OK); a Long 7 gives 7, and a value of any
		// non-number type also reads as OK.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
	}
}
