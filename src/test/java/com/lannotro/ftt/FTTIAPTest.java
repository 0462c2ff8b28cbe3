/*
 * Exercises FTTIAP's billing against a stub Play Store, stubbed Adjust and Facebook SDKs, and a
 * shadowed engine bridge. Each test resets FTTIAP's static state and the stubs, registers three
 * priced SKUs, and launches the main activity. It then drives the engine-side calls (init, Buy,
 * Consume, QueryInventoryAsync) and polls FTTIAP's status until the expected state is reached.
 * Purchases verify only when the store signs them with the private half of the class key pair
 * whose public half init hands to FTTIAP. With Adjust enabled, verified purchases then flow to the
 * engine, Adjust revenue events and Facebook purchase logging.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.facebook.appevents.AppEventsLogger;
import com.lannotro.host.PlayStoreBillingService;
import com.lannotro.host.ShadowFTTJNI;
import com.lannotro.util.FTTPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Currency;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FTTIAPTest
{
	static final String GEMS = "gems_small", BAG = "gems_bag", CHEST = "gems_chest";
	/**
	 * Generated once for the class. The public half goes to FTTIAP in init, and the private half
	 * is what markPaid signs with, so only purchases signed by this pair pass verification.
	 */
	static KeyPair sKeys;
	PlayStoreBillingService mStore;

	@BeforeClass
	public static void makeKeys() throws Exception
	{
		sKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	@Before
	public void launch()
	{
		// FTTIAP's helper, inventory and setup flag are static, so they are cleared along with the
		// SDK stub records; otherwise a previous test's setup would make this one start already
		// READY.
		Adjust.reset();
		AdjustPurchase.reset();
		AppEventsLogger.reset();
		FTTIAP.mHelper = null;
		FTTIAP.mInventory = null;
		FTTIAP.mbSetupFinished = false;
		// Each SKU gets a display price, its amount in micros (4.99 is 4990000) and a currency
		// code, which the READY test reads back.
		mStore = PlayStoreBillingService.register().sell(GEMS, "€0.99", 990000, "EUR").sell(BAG, "€4.99", 4990000, "EUR").sell(CHEST, "€9.99", 9990000, "EUR");
		Robolectric.buildActivity(FTTMainActivity.class).setup();
	}

	@After
	public void exit()
	{
		// The Adjust tracker comes from a static accessor and outlives the test, so it is switched
		// off here to keep one test's Adjust setting from reaching the next.
		FTTIAP.Exit();
		FTTGlobalApplication.GetAdjustTracker().EnableAdjust(false);
	}

	/** The engine's start of billing: key, SKUs, Init. */
	static void init()
	{
		// The RSA public key's encoded form (X.509) is Base64-encoded as the engine would pass it.
		// The count 3 matches the three AddSku calls that follow before Init.
		FTTIAP.SetPublicKeyAndSkuCount(Base64.getEncoder().encodeToString(sKeys.getPublic().getEncoded()), 3);
		FTTIAP.AddSku(GEMS);
		FTTIAP.AddSku(BAG);
		FTTIAP.AddSku(CHEST);
		FTTIAP.Init();
	}

	/** Runs the main looper, while the billing threads work, until FTTIAP reaches state. */
	static void await(int state) throws InterruptedException
	{
		// Gives the billing threads up to 500 rounds of 5 ms sleep plus a main-looper drain, at
		// least 2.5 s in all. The assert then fails with the state actually reached if the target
		// never came.
		for (int i = 0; i < 500 && FTTIAP.GetStatus() != state; i++)
		{
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(state, FTTIAP.GetStatus());
	}

	static void buy(String sku, int state) throws InterruptedException
	{
		FTTIAP.Buy(sku);
		await(state);
	}

	void buyAndConsume(String sku) throws InterruptedException
	{
		// Without this the store refuses the purchase, as buyOnTheUnpaidStoreFails shows.
		// Consuming afterwards leaves the SKU buyable again, so the same SKU can be bought twice
		// in one test.
		mStore.markPaid(sku, sKeys.getPrivate());
		buy(sku, FTTIAP.IAP_STATE_PURCHASECOMPLETE);
		FTTIAP.Consume(sku);
		await(FTTIAP.IAP_STATE_CONSUMECOMPLETE);
		assertFalse(FTTIAP.HasPurchased(sku));
	}

	@Test
	public void setupAndInventoryEndReadyWithCatalogPrices() throws Exception
	{
		init();
		await(FTTIAP.IAP_STATE_READY);

		assertTrue(FTTIAP.HasBeenSetup());
		assertEquals("€4.99", FTTIAP.GetPrice(BAG));
		assertEquals("EUR", FTTIAP.GetCurrencyCode(BAG));
		assertEquals(9990000, FTTIAP.GetPriceAmountMicros(CHEST));
		assertFalse(FTTIAP.HasPurchased(GEMS));
	}

	@Test
	public void handleActivityResultRefusesResultsBeforeSetup() throws Exception
	{
		// A successful-looking result (RESULT_OK, response code 0) is still refused both before
		// init and after init but before READY. Because nothing is awaited, the status is still
		// INITIALISED.
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0);
		assertFalse(FTTIAP.HandleActivityResult(FTTIAP.RC_REQUEST, Activity.RESULT_OK, paid));

		init();
		assertFalse(FTTIAP.HandleActivityResult(FTTIAP.RC_REQUEST, Activity.RESULT_OK, paid));
		assertEquals(FTTIAP.IAP_STATE_INITIALISED, FTTIAP.GetStatus());
	}

	@Test
	public void buyOnTheUnpaidStoreFails() throws Exception
	{
		init();
		await(FTTIAP.IAP_STATE_READY);

		buy(GEMS, FTTIAP.IAP_STATE_PURCHASEFAILED);
		assertFalse(FTTIAP.HasPurchased(GEMS));
	}

	@Test
	public void purchasesWhoseSignatureDoesNotVerifyAreRefused() throws Exception
	{
		init();
		await(FTTIAP.IAP_STATE_READY);
		// GEMS is signed with an unrelated key, so its signature cannot verify against sKeys'
		// public half, while BAG and CHEST use the matching private key.
		mStore.markPaid(GEMS, KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		mStore.markPaid(BAG, sKeys.getPrivate());
		mStore.markPaid(CHEST, sKeys.getPrivate());

		buy(GEMS, FTTIAP.IAP_STATE_PURCHASEFAILED);
		buy(BAG, FTTIAP.IAP_STATE_PURCHASECOMPLETE);
		buy(CHEST, FTTIAP.IAP_STATE_PURCHASECOMPLETE);
		assertFalse(FTTIAP.HasPurchased(GEMS));

		// The store lists all three as owned, over two pages; the inventory keeps the two that verify.
		FTTIAP.mInventory = null;
		// The inventory is nulled first so the query has to build a fresh one from the store's
		// owned list rather than reuse what the purchases left.
		FTTIAP.QueryInventoryAsync();
		await(FTTIAP.IAP_STATE_READY);
		assertFalse(FTTIAP.HasPurchased(GEMS));
		assertTrue(FTTIAP.HasPurchased(BAG));
		assertTrue(FTTIAP.HasPurchased(CHEST));
	}

	@Test
	public void passedVerificationReachesEngineAdjustAndFacebook() throws Exception
	{
		init();
		await(FTTIAP.IAP_STATE_READY);
		FTTGlobalApplication.GetAdjustTracker().EnableAdjust(true);
		AdjustPurchase.setVerificationState(ADJPVerificationState.ADJPVerificationStatePassed);

		buyAndConsume(BAG);

		List<String[]> requests = AdjustPurchase.requests();
		assertEquals(1, requests.size());
		assertEquals(BAG, requests.get(0)[0]);
		// The request's third field is checked only for its length of 36 characters.
		assertEquals(36, requests.get(0)[2].length());
		assertTrue(ShadowFTTJNI.received("AdjustVerificationSucceeded"));
		AdjustEvent revenue = Adjust.events().get(0);
		assertEquals("verifypassed", revenue.eventToken);
		// Every expected revenue here is 0.7 of the SKU's catalog price: 4.99 gives 3.493, 0.99
		// gives 0.693 and 9.99 gives 6.993.
		assertEquals(3.493, revenue.revenue, 1e-9);
		assertEquals("EUR", revenue.currency);
		Object[] logged = AppEventsLogger.logged("logPurchase").get(0);
		// compareTo is used because BigDecimal.equals also compares scale and would reject an
		// equal value held with different digits.
		assertEquals(0, BigDecimal.valueOf(3.493).compareTo((BigDecimal) logged[0]));
		assertEquals(Currency.getInstance("EUR"), logged[1]);

		// Two purchases sent for verification before either answer: each answer keeps its own.
		FTTGlobalApplication.GetAdjustTracker().ValidatePurchase(new FTTPurchase("{\"productId\":\"" + GEMS + "\"}"));
		FTTGlobalApplication.GetAdjustTracker().ValidatePurchase(new FTTPurchase("{\"productId\":\"" + CHEST + "\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		// Events 1 and 2 follow the order the two purchases were sent, each with its own SKU's
		// price.
		assertEquals(0.693, Adjust.events().get(1).revenue, 1e-9);
		assertEquals(6.993, Adjust.events().get(2).revenue, 1e-9);
	}

	@Test
	public void failedVerificationReachesEngineAndNothingIsVerifiedWithAdjustOff() throws Exception
	{
		init();
		await(FTTIAP.IAP_STATE_READY);

		buyAndConsume(BAG);
		// With Adjust off, a full purchase sends no verification request and records no Adjust
		// event.
		assertTrue(AdjustPurchase.requests().isEmpty());
		assertTrue(Adjust.events().isEmpty());

		FTTGlobalApplication.GetAdjustTracker().EnableAdjust(true);
		// The verification state is left as launch's reset set it, unlike the passed test, so the
		// engine hears of a failure, the failed token is logged and Facebook records no purchase.
		buyAndConsume(BAG);
		assertTrue(ShadowFTTJNI.received("AdjustVerificationFailed"));
		assertFalse(ShadowFTTJNI.received("AdjustVerificationSucceeded"));
		assertEquals("verifyfailed", Adjust.events().get(0).eventToken);
		assertTrue(AppEventsLogger.logged("logPurchase").isEmpty());
	}
}
