/*
 * Stores string settings in a private SharedPreferences file selected by PREFS_NAME. SetActivity
 * must run before any read or write, because each call opens the preferences through m_Activity.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class FTTKCStorage 
{
	private static String PREFS_NAME = "MySettings";	// Default name; can be changed by SetSettingName
	static Activity m_Activity;
	
	public static void SetActivity(Activity c)
	{
		m_Activity = c;
	}
	
	public static void SetSettingName(String settingName)
	{
		// Later calls read and write the newly named file; values stored under the old name remain
		// there.
		PREFS_NAME = settingName;
	}
	
	public static boolean SettingExisits(String settingName)
	{
	    // m_Activity must be set first by SetActivity.
	    SharedPreferences settings = m_Activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.contains(settingName);
	}
	
	public static void SaveSetting(String settingName, String settingValue)
	{
		SharedPreferences settings = m_Activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(settingName, settingValue);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}
	
	public static String LoadSetting(String settingName)
	{
	    SharedPreferences settings = m_Activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    // A missing key yields an empty string, the same as a stored empty value; SettingExisits
	    // tells the two apart.
	    String sResult = settings.getString(settingName, "");
		return sResult;
	}
}
