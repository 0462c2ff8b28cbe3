package com.lannotro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play's in-app billing service on the host, a local binder registered with
 * Robolectric by register(). It knows the catalog given with sell() and answers prices from it; it
 * owns nothing at first. Its buy screen answers the activity that opened it (posted to the main
 * looper) with the user's cancel, unless a test marked the item paid with markPaid and its own
 * private key: then the purchase data is signed with that key (SHA1withRSA), owned until consumed,
 * and returned. Owned purchases are listed two to a page, with a continuation token.
 */
public class PlayStoreBillingService extends IInAppBillingService.Stub
{
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ALREADY_OWNED = 7, NOT_OWNED = 8;
	static final int PAGE_SIZE = 2;

	private final Map<String, String> mCatalog = new LinkedHashMap<String, String>();
	private final Map<String, PrivateKey> mPaid = new HashMap<String, PrivateKey>();
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
	private final List<Activity> mActivities = new ArrayList<Activity>();
	private int mBuys = 0;

	/**
	 * Registers a new store, with an empty catalog, as the host's Play Store billing service. Call
	 * it before the activity that buys is created: the buy screen answers the activities it saw.
	 */
	public static PlayStoreBillingService register()
	{
		final PlayStoreBillingService store = new PlayStoreBillingService();
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.android.vending", PlayStoreBillingService.class.getName()), store);
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			public void onActivityCreated(Activity a, Bundle state) { store.mActivities.add(a); }
			public void onActivityDestroyed(Activity a) { store.mActivities.remove(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle state) {}
		});
		return store;
	}

	/** Adds an item to the catalog. */
	public synchronized PlayStoreBillingService sell(String sku, String price, long priceMicros, String currency)
	{
		try
		{
			mCatalog.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
					.put("price_amount_micros", priceMicros).put("price_currency_code", currency).toString());
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	/** A test's own call: the user pays the next buy of sku; the purchase data is signed with key. */
	public synchronized void markPaid(String sku, PrivateKey key)
	{
		mPaid.put(sku, key);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// Only in-app items pass here; Play also answers OK for "subs" where subscriptions are
		// supported.
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if (mCatalog.containsKey(sku))
				details.add(mCatalog.get(sku));
		}
		Bundle b = response(OK);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (!mCatalog.containsKey(sku))
			return response(ITEM_UNAVAILABLE);
		if (mOwned.containsKey(sku))
			return response(ALREADY_OWNED);

		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku).putExtra("payload", developerPayload).putExtra("package", packageName);
		final PendingIntent buyIntent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), ++mBuys, screen, PendingIntent.FLAG_IMMUTABLE);
		new Handler(Looper.getMainLooper()).post(() -> answer(buyIntent));
		Bundle b = response(OK);
		b.putParcelable("BUY_INTENT", buyIntent);
		return b;
	}

	/** The buy screen: answers the activity that started buyIntent for result. */
	private void answer(PendingIntent buyIntent)
	{
		for (Activity activity : new ArrayList<Activity>(mActivities))
		{
			ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
			if (request == null || ((RoboIntentSender) request.intentSender).getPendingIntent() != buyIntent)
				continue;

			Intent screen = shadowOf(buyIntent).getSavedIntent();
			String sku = screen.getStringExtra("sku");
			Intent result = new Intent();
			String[] purchase = pay(sku, screen.getStringExtra("package"), screen.getStringExtra("payload"));
			if (purchase == null)
			{
				shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, result.putExtra("RESPONSE_CODE", USER_CANCELED));
				return;
			}
			result.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
			shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
			return;
		}
	}

	/** Takes the payment marked for sku, if any: the signed purchase {data, signature, token}, now owned. */
	private synchronized String[] pay(String sku, String packageName, String payload)
	{
		PrivateKey key = mPaid.remove(sku);
		if (key == null)
			return null;
		try
		{
			String token = UUID.randomUUID().toString();
			String data = new JSONObject().put("orderId", "order." + mBuys).put("packageName", packageName).put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("developerPayload", payload)
					.put("purchaseToken", token).toString();
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(data.getBytes("UTF-8"));
			String[] purchase = { data, Base64.getEncoder().encodeToString(signature.sign()), token };
			mOwned.put(sku, purchase);
			return purchase;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		List<String[]> owned = new ArrayList<String[]>(mOwned.values());
		// The continuation token here is a plain list index ("2" starts the second page), while
		// Play's tokens are opaque.
		int from = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
		int to = Math.min(from + PAGE_SIZE, owned.size());
		ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] purchase : owned.subList(from, to))
		{
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle b = response(OK);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		b.putString("INAPP_CONTINUATION_TOKEN", to < owned.size() ? String.valueOf(to) : null);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		for (Map.Entry<String, String[]> e : mOwned.entrySet())
		{
			if (e.getValue()[2].equals(purchaseToken))
			{
				mOwned.remove(e.getKey());
				return OK;
			}
		}
		return NOT_OWNED;
	}

	private static Bundle response(int code)
	{
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}
}
