/*
 * Parses an item's JSON listing in the constructor into its product ID, display price, price in
 * micros and currency code; missing string keys become empty strings, a missing micros amount
 * becomes 0, and text that is not a JSON object throws JSONException.
 */
package com.lannotro.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the store lists them.
 */
public class FTTSkuDetails
{
	String mSku;
	String mPrice;
	long mPriceAmountMicros;
	String mCurrencyCode;

	public FTTSkuDetails(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mCurrencyCode = o.optString("price_currency_code");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public String getCurrencyCode()
	{
		return mCurrencyCode;
	}

	public int getPriceAmountMicros()
	{
		return (int) mPriceAmountMicros;
	}
}
