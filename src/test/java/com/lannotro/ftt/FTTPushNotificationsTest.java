/*
 * Checks FTTPushNotifications' timed notifications from adding to firing. Each test launches the
 * main activity with safe mode off and reads its alarms through the shadow AlarmManager. Added
 * notifications are scheduled as RTC_WAKEUP alarms only when the game pauses, and are cleared on
 * resume. A fired alarm's intent goes to FTTExternalReceiver, which posts the notification.
 */
package com.lannotro.ftt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lannotro.util.FTTExternalReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FTTPushNotificationsTest
{
	private ActivityController<FTTMainActivity> mController;
	private FTTMainActivity mActivity;
	private ShadowAlarmManager mAlarms;

	@Before
	public void launch()
	{
		// The flag is static, so it is cleared before launch, and again after each test, so a
		// value left by another test cannot change how the activity starts.
		FTTMainActivity.ms_bEnterSafeMode = false;
		mController = Robolectric.buildActivity(FTTMainActivity.class).setup();
		mActivity = mController.get();
		mAlarms = shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
		// Robolectric keeps a PendingIntent's Intent by reference, and Initialise made ids 0-9 from
		// one Intent; forgetting them lets each alarm keep its own extras, as on a device.
		ShadowPendingIntent.reset();
	}

	@After
	public void clearFlag()
	{
		FTTMainActivity.ms_bEnterSafeMode = false;
	}

	/** Pauses the game, checks each alarm against now plus its seconds, and gives them in id order. */
	private List<ScheduledAlarm> pauseAndCheck(int... seconds)
	{
		// Timestamps on both sides of the pause bound each trigger time, as the alarm is set
		// somewhere in between.
		long before = System.currentTimeMillis();
		mController.pause();
		long after = System.currentTimeMillis();

		List<ScheduledAlarm> alarms = mAlarms.getScheduledAlarms();
		// Request codes are small ids, so subtracting them cannot overflow, and sorting by them
		// puts alarm i at index i.
		alarms.sort((a, b) -> shadowOf(a.operation).getRequestCode() - shadowOf(b.operation).getRequestCode());
		assertEquals(seconds.length, alarms.size());
		for (int i = 0; i < seconds.length; i++)
		{
			ScheduledAlarm alarm = alarms.get(i);
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			assertEquals(i, shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1));
			// The multiplication uses 1000L so it is done in long; 30 days is 2,592,000 s, or
			// 2,592,000,000 ms, which is more than int can hold.
			assertTrue(alarm.triggerAtTime >= before + seconds[i] * 1000L);
			assertTrue(alarm.triggerAtTime <= after + seconds[i] * 1000L);
		}
		return alarms;
	}

	@Test
	public void addedNotificationsAreSetOnPausePostedWhenTheyFireAndCancelledOnResume()
	{
		FTTPushNotifications notifications = mActivity.mPushNotifications;
		// Ids are handed out in order from 0.
		assertEquals(0, notifications.AddTimedNotification(60, "Your fish are hungry", 5, 0));
		assertEquals(1, notifications.AddTimedNotification(3600, "A gift is waiting", 10, 1));

		List<ScheduledAlarm> alarms = pauseAndCheck(60, 3600);
		assertEquals("Your fish are hungry", shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("default"));
		Intent fired = shadowOf(alarms.get(1).operation).getSavedIntent();
		assertEquals("A gift is waiting", fired.getStringExtra("default"));
		assertEquals(FTTExternalReceiver.class.getName(), fired.getComponent().getClassName());

		// The receiver is called directly with the fired alarm's intent. It posts under
		// notification id 1, the same id AddTimedNotification returned.
		new FTTExternalReceiver().onReceive(mActivity, fired);
		NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(manager).getNotification(1);
		assertEquals("A gift is waiting", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, posted.getSmallIcon().getResId());
		assertNotNull(manager.getNotificationChannel(posted.getChannelId()));
		assertEquals(FTTMainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// Resuming the game removes every pending alarm.
		mController.resume();
		assertTrue(mAlarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void sixteenthAddIsRefusedAndCancelRemovesOneAlarm()
	{
		// Ids 0 to 14 are accepted, and the sixteenth add gets -1.
		for (int i = 0; i < 15; i++)
			assertEquals(i, mActivity.mPushNotifications.AddTimedNotification(60, "n" + i, 0, 0));
		assertEquals(-1, mActivity.mPushNotifications.AddTimedNotification(60, "n15", 0, 0));

		mController.pause();
		assertEquals(15, mAlarms.getScheduledAlarms().size());

		// Cancelling one id removes only the alarm with that request code and leaves the other 14.
		mActivity.mPushNotifications.CancelTimedNotification(3);
		List<ScheduledAlarm> alarms = mAlarms.getScheduledAlarms();
		assertEquals(14, alarms.size());
		for (ScheduledAlarm alarm : alarms)
			assertNotEquals(3, shadowOf(alarm.operation).getRequestCode());
	}

	@Test
	public void thirtyDayDelayIsSetThirtyDaysAhead()
	{
		// Run through pauseAndCheck, this delay checks that the millisecond trigger time does not
		// overflow.
		mActivity.mPushNotifications.AddTimedNotification(30 * 24 * 3600, "Come back", 0, 0);
		pauseAndCheck(30 * 24 * 3600);
	}
}
