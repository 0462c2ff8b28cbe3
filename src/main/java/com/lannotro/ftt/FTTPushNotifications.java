/*
 * Keeps a list of up to 15 timed notifications in memory and schedules each as a wake-up alarm
 * that broadcasts to FTTExternalReceiver. A notification's id is its list index, and that index is
 * also the PendingIntent request code, so scheduling, cancelling and lookups all agree on it.
 * Initialise must run first: it creates the list and cancels alarms left from before. Subclasses
 * supply Setup.
 */
package com.lannotro.ftt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lannotro.util.FTTExternalReceiver;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class FTTPushNotifications 
{
	private static final int miMaxNotifications = 15;
	
	protected FTTMainActivity mActivity=null;
	
	protected GoogleCloudMessaging mGCM = null;
	protected String m_sDevicePushToken = null;
	
	public class NotificationData
	{
		public int iSeconds=0;
		public String sMessage = null;
		public int iReward=0;
		public int iType=0;
	}
	
	protected ArrayList<NotificationData> m_Notifications=null;
	
	public abstract void Setup();
	
	
	
	/**
	 * Returns the new entry's list index as its id, or -1 once 15 are stored; e.g. the third add
	 * on an empty list returns 2.
	 */
	public int AddTimedNotification( int iSeconds, String sMessage, int iReward, int iType )
	{
		int iNotificationId = -1;
		
		if( m_Notifications.size() < miMaxNotifications )
		{
			NotificationData notification = new NotificationData();
			
			notification.iSeconds = iSeconds;			
			notification.sMessage = sMessage;
			notification.iReward = iReward;
			notification.iType = iType;
			m_Notifications.add(notification);
					
			iNotificationId = ( m_Notifications.size() - 1 );
		}
		
		return iNotificationId;
	}
	
	/**
	 * Alarms are matched by request code and by an intent that compares equal while ignoring
	 * extras, so this bare intent cancels alarms scheduled with extras.
	 */
	public void CancelAllTimedNotifications( int iNumNotifications )
	{
	    AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);

	    Intent intentAlarm = new Intent( mActivity, FTTExternalReceiver.class);
	    
	    // The given count is only used when no notifications are stored
	    if( m_Notifications.size() > 0 )
	    {
	    	iNumNotifications = m_Notifications.size();
	    }
	    
	    for( int iNotificationId = 0; iNotificationId < iNumNotifications; iNotificationId++ )
		{
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, iNotificationId, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
		    alarmManager.cancel( pendingIntent );
	    }
	}
	
	public void CancelTimedNotification( int iNotificationId )
	{
	    AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);

	    Intent intentAlarm = new Intent( mActivity, FTTExternalReceiver.class);
	    
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, iNotificationId, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
	    alarmManager.cancel( pendingIntent );
	}
	
	/**
	 * Ids at or past the list size give 0, the same result as a stored reward of 0.
	 */
	public int GetNotificationReward(int iNotificationId)
	{
		if( iNotificationId < m_Notifications.size() )
		{
			NotificationData notification = m_Notifications.get(iNotificationId);
			return notification.iReward;
		}
		
		return 0;
	}
	
	public int GetNotificationTime(int iNotificationId)
	{
		if( iNotificationId < m_Notifications.size() )
		{
			NotificationData notification = m_Notifications.get(iNotificationId);
			return notification.iSeconds;
		}
		
		return 0;
	}
	
	public void Initialise( FTTMainActivity activity )
	{
		mActivity = activity;
		
		m_Notifications = new ArrayList<NotificationData>();
		
		// The list is still empty here, so this cancels request codes 0 to 9 left over from an
		// earlier run.
		CancelAllTimedNotifications( 10 );
	}
	
	/**
	 * Clears the stored entries only; alarms already scheduled stay set.
	 */
	public void Reset()
	{
	  m_Notifications.clear();
	}
	
	public void SendAllTimedNotifications()
	{
		if( m_Notifications != null )
		{
			for( int iNotificationId = 0; iNotificationId < m_Notifications.size(); iNotificationId++ )
			{
				NotificationData notification = m_Notifications.get(iNotificationId);

				// Passes the index as the id, so the alarm's request code matches what
				// CancelTimedNotification uses.
				SendTimedNotification( notification.sMessage, notification.iSeconds, iNotificationId );

			}
		}
	}

	/**
	 * Only logs the id when a message is given; context is not used.
	 */
	public void SendNotification( Context context, String msg, int notificationId ) 
	{		
		if( msg != null )
		{
            Log.i("Notification", "About to send notification: " + notificationId);	
	   }

	}
	
	public void SendTimedNotification( String sMessage, int iSeconds, int iNotificationId ) 
	{
	    AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);

	    Intent intentAlarm = new Intent( mActivity, FTTExternalReceiver.class);
	    intentAlarm.putExtra("default", sMessage );
	    intentAlarm.putExtra("id", iNotificationId );
	    
	    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id,
	    // and setting an alarm for it replaces the earlier alarm.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, iNotificationId, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
	    	    
	    Calendar calendar = Calendar.getInstance();
		
		// Multiplied in long, so delays past about 24.8 days do not overflow int.
		calendar.setTimeInMillis( System.currentTimeMillis() + iSeconds*1000L );
		
	    // RTC_WAKEUP uses wall-clock time and wakes the device; e.g. iSeconds of 60 targets about
	    // 60000 ms after now.
	    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

				

}
