/*
 * Parses a purchase's JSON text once, in the constructor, keeping its product ID, purchase token
 * and developer payload; a key the JSON lacks becomes an empty string, and text that is not a JSON
 * object throws JSONException.
 */
package com.lannotro.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in its (signed) purchase data.
 */
public class FTTPurchase
{
	String mSku;
	String mToken;
	String mDeveloperPayload;

	public FTTPurchase(String jsonPurchaseInfo) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getToken()
	{
		return mToken;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}
}
