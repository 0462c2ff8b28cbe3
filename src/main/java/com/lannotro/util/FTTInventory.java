/*
 * Keeps two maps keyed by SKU, one of item details and one of owned purchases, each entry filed
 * under the SKU its own object reports. Adding under a SKU already present replaces the old entry,
 * and a lookup of an absent SKU returns null.
 */
package com.lannotro.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items' details and the purchases owned, by SKU.
 */
public class FTTInventory
{
	Map<String, FTTSkuDetails> mSkuMap = new HashMap<String, FTTSkuDetails>();
	Map<String, FTTPurchase> mPurchaseMap = new HashMap<String, FTTPurchase>();

	public FTTSkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	public FTTPurchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku)
	{
		return mPurchaseMap.containsKey(sku);
	}

	public void erasePurchase(String sku)
	{
		mPurchaseMap.remove(sku);
	}

	public void addPurchase(FTTPurchase p)
	{
		mPurchaseMap.put(p.getSku(), p);
	}

	void addSkuDetails(FTTSkuDetails d)
	{
		mSkuMap.put(d.getSku(), d);
	}
}
