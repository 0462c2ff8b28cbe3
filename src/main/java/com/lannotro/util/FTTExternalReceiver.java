package com.lannotro.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lannotro.ftt.FTTMainActivity;
import com.lannotro.ftt.R;

/**
 * Posts a timed notification when its alarm (set by FTTPushNotifications) fires: the "default"
 * extra is its text and the "id" extra its id; tapping it opens the game.
 */
public class FTTExternalReceiver extends BroadcastReceiver
{
	/**
	 * Notification channels exist only from Android O; creating an existing channel again is
	 * allowed, so each receive does it.
	 */
	private static final String CHANNEL_ID = "timed_notifications";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
			builder = new Notification.Builder(context);

		// Like the launcher's intent, so a game still running in the background is brought back.
		Intent openGame = new Intent(context, FTTMainActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent; Android 12 and later require the mutability flag.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openGame, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Auto-cancel removes the notification once it is tapped.
		builder.setSmallIcon(R.drawable.icon)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(intent.getStringExtra("default"))
			.setContentIntent(contentIntent)
			.setAutoCancel(true);

		// A missing id falls back to 0; a notification with the same id replaces the one already
		// shown.
		notificationManager.notify(intent.getIntExtra("id", 0), builder.build());
	}
}
