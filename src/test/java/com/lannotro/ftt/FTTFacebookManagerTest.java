/*
 * Drives the Facebook manager that the main activity sets up through login, friends and score
 * lists, score posting, photo posts and event logging, and checks what reaches the engine through
 * ShadowFTTJNI and what reaches the SDK's logger. LoginManager, GraphRequest and AppEventsLogger
 * keep static state, reset before the activity is built so its manager starts from none. Responses
 * and failures are queued on those classes before the call that should meet them, and idle then
 * runs the callbacks queued on the main looper.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.lannotro.host.ShadowFTTJNI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/** The engine drives Facebook through the manager that the game's activity sets going. */
@RunWith(RobolectricTestRunner.class)
public class FTTFacebookManagerTest
{
	private FTTMainActivity mActivity;
	private FTTFacebookManager mFacebook;

	@Before
	public void setUp()
	{
		LoginManager.reset();
		GraphRequest.reset();
		AppEventsLogger.reset();
		mActivity = Robolectric.buildActivity(FTTMainActivity.class).setup().get();
		// The manager is read through the activity's static getter, not a field.
		mFacebook = FTTMainActivity.GetFacebookManager();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in, then waits for the friend list, which the manager fills on a thread of its own. */
	private void logIn(int iFriends) throws InterruptedException
	{
		mFacebook.Login(true);
		idle();
		// The friend list is filled off the main thread, so this polls up to 200 times 10 ms
		// before the exact count is asserted.
		for (int i = 0; i < 200 && mFacebook.GetNumberOfFriends() < iFriends; i++)
			Thread.sleep(10);
		assertEquals(iFriends, mFacebook.GetNumberOfFriends());
	}

	/** Our score as the score list reads it back, or -1 when we have none. */
	private int ourScore()
	{
		// Scores are reread each time; the entry whose ID equals our Facebook ID holds our score.
		mFacebook.ReadFriendScores();
		idle();
		for (int i = 0; i < mFacebook.GetNumOfScores(); i++)
		{
			if (mFacebook.GetFacebookID().equals(mFacebook.GetScoresID(i)))
				return mFacebook.GetScoresValue(i);
		}
		return -1;
	}

	@Test
	public void loginConnectsThenLoadsPictureFriendsAndScoresSortedByScore() throws Exception
	{
		LoginManager.setPlayer("7", "Sam");
		GraphRequest.addFriend("8", "Alexandra", "http://127.0.0.1/8.jpg");
		GraphRequest.addFriend("9", "Bo", "http://127.0.0.1/9.jpg");
		GraphRequest.putScore("9", 300);
		GraphRequest.putScore("8", 900);

		logIn(2);

		assertTrue(mFacebook.LoggedIn());
		assertTrue(ShadowFTTJNI.received("areConnectedToFacebook"));
		assertEquals("Sam", mFacebook.GetFacebookName());
		// Our picture URL is built from the player ID 7.
		assertEquals("http://127.0.0.1/pictures/7.jpg", mFacebook.GetOurPictureURL());
		assertEquals("Bo", mFacebook.GetFriendName(1));
		assertEquals("http://127.0.0.1/8.jpg", mFacebook.GetFriendPictureURLFromID("8"));
		// The engine is told the score count, 2, along with the scores.
		assertEquals(2, ShadowFTTJNI.calls("haveReceivedFacebookFriendScores").get(0)[0]);
		assertEquals(300, mFacebook.GetScoresValue(0));
		// Position is the rank by score, so 900 ranks 1 and 300 ranks 2 whatever the list index.
		assertEquals(2, mFacebook.GetScoresPosition(0));
		// The second argument caps the name's length: Bo fits in 10, Alexandra is cut to its first
		// 4 letters.
		assertEquals("Bo", mFacebook.GetScoresName(0, 10));
		assertEquals(900, mFacebook.GetScoresValue(1));
		assertEquals(1, mFacebook.GetScoresPosition(1));
		assertEquals("Alex", mFacebook.GetScoresName(1, 4));

		// With no current profile the lists from before still answer.
		mFacebook.Logout();
		assertEquals("Bo", mFacebook.GetScoresName(0, 10));
		assertEquals("http://127.0.0.1/8.jpg", mFacebook.GetFriendPictureURLFromID("8"));
	}

	@Test
	public void scoreWaitingForPublishPermissionIsPostedThenUpdatedAndDeleted() throws Exception
	{
		logIn(0);

		mFacebook.UpdateScore(1200); // no publish permission yet: asks for it and keeps the score
		idle();
		// The score kept while permission was asked for is posted once it is granted.
		assertEquals(1200, ourScore());

		mFacebook.UpdateScore(1300);
		idle();
		assertEquals(1300, ourScore());

		mFacebook.DeleteScore();
		idle();
		assertEquals(-1, ourScore());
	}

	@Test
	public void scorePostFailingWithNegativeCodeReloadsScores() throws Exception
	{
		logIn(0);
		mFacebook.UpdateScore(5);
		idle();
		// Reads of the score list so far, to count the reload the failure should add.
		int iReads = ShadowFTTJNI.calls("haveReceivedFacebookFriendScores").size();

		// A failed post with a negative code must trigger one extra score read.
		GraphRequest.failNextRequest(-1, "stale");
		mFacebook.UpdateScore(6);
		idle();

		assertEquals(iReads + 1, ShadowFTTJNI.calls("haveReceivedFacebookFriendScores").size());
	}

	@Test
	public void cancelledOrFailedLoginReachesFailedToConnect() throws Exception
	{
		LoginManager.setNextLoginCancelled();
		mFacebook.Login(true);
		idle();
		LoginManager.setNextLoginError("network down");
		mFacebook.Login(true); // runs only if the cancel ended the first login
		idle();
		assertEquals(2, ShadowFTTJNI.calls("failedToConnectToFacebook").size());
		// Neither failure leaves a login pending.
		assertFalse(mFacebook.LoggedOrLoggingIn());

		// A publish login that fails while signed in signs out fully.
		logIn(0);
		LoginManager.setNextLoginError("declined");
		mFacebook.UpdateScore(10);
		idle();
		// The two earlier failures plus the declined publish login.
		assertEquals(3, ShadowFTTJNI.calls("failedToConnectToFacebook").size());
		assertFalse(mFacebook.LoggedIn());
	}

	@Test
	public void postSharesThePhotoAndTellsTheEngine() throws Exception
	{
		logIn(0);
		File image = new File(mActivity.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(image))
		{
			// A small real PNG on disk, since Post takes the image by path.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		mFacebook.Post("Look", image.getPath(), "http://127.0.0.1/");
		idle();
		assertTrue(ShadowFTTJNI.received("facebookPostSucceeded"));
	}

	@Test
	public void eventsAndPurchasesReachTheLogger()
	{
		mFacebook.LogEvent("level_up");
		mFacebook.LogEventWithParams("shop", "gems");
		mFacebook.LogPurchase(3.493, "EUR");
		mFacebook.LogPurchase("1.99");

		List<Object[]> events = AppEventsLogger.logged("logEvent");
		assertEquals("level_up", events.get(0)[0]);
		// LogEventWithParams puts its value in the bundle under the key Param.
		assertEquals("gems", ((Bundle) events.get(1)[1]).getString("Param"));
		List<Object[]> purchases = AppEventsLogger.logged("logPurchase");
		// BigDecimal equality also compares scale, so the amount must arrive as exactly 3.493,
		// three decimals.
		assertEquals(new BigDecimal("3.493"), purchases.get(0)[0]);
		assertEquals(Currency.getInstance("EUR"), purchases.get(0)[1]);
		assertEquals(new BigDecimal("1.99"), purchases.get(1)[0]);
		// The amount-only purchase is logged in the US locale's currency.
		assertEquals(Currency.getInstance(Locale.US), purchases.get(1)[1]);
	}
}
