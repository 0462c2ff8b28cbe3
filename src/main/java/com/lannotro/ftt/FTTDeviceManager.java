/*
 * Gathers device, locale, clock, network and power facts through static methods, and keeps shared
 * game-controller state in static fields. SetActivity must run before any method that uses
 * mActivity, since it stores the activity whose context those queries use and resolves the device
 * ID once. Controller fields are written by the Set methods and read by the matching getters, with
 * buttons held as a bitmask. Each clock getter builds a new formatter per call, the GMT ones pin
 * the zone, and both month getters return zero-based months.
 */
package com.lannotro.ftt;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public abstract class FTTDeviceManager
{
	/**
	 * Set only by SetActivity; methods that dereference it throw NullPointerException until then.
	 */
	public static FTTMainActivity mActivity = null;
	
	/**
	 * Resolved once in SetActivity; stays null if that never ran or no identifier could be found.
	 */
	public static String sDeviceID = null;
	
	/**
	 * Holds the last sticky battery intent fetched by SetActivity or GetDeviceBatteryLevel.
	 */
	public static Intent batteryStatus = null;
	
	static boolean bControllerConnected = false;
	/**
	 * One bit per button: SetControllerButtons ORs bits in, ClearControllerButtons ANDs them out.
	 */
	static int iControllerButtons = 0;
	
	static float fControllerAxisX = 0.0f;
	static float fControllerAxisY = 0.0f;

	
	/**
	 * Null or empty input yields "" rather than null. Example: "nexus" becomes "Nexus", and
	 * "Nexus" is returned unchanged.
	 */
	private static String CapitalizeFirstCharacter(String str) 
	{
		if ((null == str) || (str.length() == 0))
		{
			str = "";
		}
		else
		{
			char first = str.charAt(0);

			if (!Character.isUpperCase(first))
			{
				char capital = Character.toUpperCase(first);
				str = capital + str.substring(1);
			}
		}

		return str;
	}
	
	public static void CheckControllerConnected()
	{
		int[] inputDeviceIds = InputDevice.getDeviceIds();
		for (int i = 0; i < inputDeviceIds.length; i++) 
		{
			InputDevice inputDevice = InputDevice.getDevice(inputDeviceIds[i]);
			// getDevice can return null for an id that has been removed since getDeviceIds ran.
			if (inputDevice == null) {
				continue;
			}
			
			int sources = inputDevice.getSources();
			
			// Check for game controllers (gamepads).
			if ((sources & InputDevice.SOURCE_GAMEPAD)
					== InputDevice.SOURCE_GAMEPAD) {
				Log.d("", "");
			}

			// Check for joystick inputs.
			if ((sources & InputDevice.SOURCE_CLASS_JOYSTICK)
					== InputDevice.SOURCE_CLASS_JOYSTICK) {
				Log.d("", "");
			}
		}
	}

	/**
	 * Example: buttons 0b0101 cleared with mask 0b0100 leaves 0b0001; bits outside the mask are
	 * untouched.
	 */
	public static void ClearControllerButtons(int mask)
	{
		// clear the button flags passed as an argument
		
		iControllerButtons &= ~mask;
	}

	/**
	 * Scales by screen density and adds 0.5 without truncating. Example: 10 dp at density 1.5
	 * gives 15.5, which becomes 15 if the caller casts to int.
	 */
	public static float ConversionDPtoPX(int dp) 
	{
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final float scale = metrics.density;
	    float px = dp * scale + 0.5f;
	    return px;
	}
	
	public static String GetAccountUsername()
	{
		AccountManager accountManager = AccountManager.get(mActivity.getApplicationContext());
		// Takes the first Google account only; no accounts gives null.
		Account[] accounts = accountManager.getAccountsByType("com.google");
	    Account account = accounts.length > 0 ? accounts[0] : null;

	    if (account == null)
	    {
	    	return null;
	    }
	    else 
	    {
	    	return account.name;
	    }
	}
	
	public static int GetAvailableMemory()
	{
		// Reports free space on external storage, not RAM, in whole MiB.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		// The long casts keep the block product from overflowing int. Example: 262144 free blocks
		// of 4096 bytes is 1073741824 bytes, or 1024 MiB.
		long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
		long megAvailable = bytesAvailable / 1048576;
		Log.d("MEM","Free Memory: " + megAvailable+ "MB");
		return (int)megAvailable;
	}
	
	public static String GetBoard()
	{
		return Build.BOARD;
	}
	
	static public int GetCPUCores()
	{
		final class CpuFilter implements FileFilter
		{
	        public boolean accept(File pathname) 
	        {
	            // Matches cpu0 or cpu12 but not sibling entries such as cpufreq or cpuidle.
	            return Pattern.matches("cpu[0-9]+", pathname.getName());
	        }
		}
		
		// Find out how many cores the device has
		int nNumCores = 1;
		
		try
		{
		    File dir = new File("/sys/devices/system/cpu/");
		    File[] files = dir.listFiles(new CpuFilter());
		    // listFiles returns null if the directory cannot be read; the resulting
		    // NullPointerException is caught below, giving 1.
		    nNumCores = files.length;
		}
		catch(Exception e)
		{
		  	nNumCores = 1;
		}
  	
  		return nNumCores;
	}
	
	public static float GetControllerAxisX()
	{
		return fControllerAxisX;
	}
	
	public static float GetControllerAxisY()
	{
		return fControllerAxisY;
	}
	
	public static int GetControllerButtons()
	{
		return iControllerButtons;
	}

	public static boolean GetControllerConnected()
	{
		return bControllerConnected;
	}
	
	public static String GetCountryCode()
	{
		return mActivity.getApplicationContext().getResources().getConfiguration().locale.getCountry();
	}
	
	public static String GetCurrencyCode()
	{
		// Currency.getInstance throws IllegalArgumentException when the locale's country is not a
		// supported ISO 3166 code, for example a locale with no country.
		return Currency.getInstance(mActivity.getApplicationContext().getResources().getConfiguration().locale).getCurrencyCode();
	}

	public static String GetDefaultLanguageISO3()
	{
		return mActivity.getApplicationContext().getResources().getConfiguration().locale.getISO3Language();
	}
	
	public static float GetDeviceBatteryLevel()
	{
		// A null receiver registers nothing and returns the current sticky battery intent, so each
		// call sees a fresh level.
		batteryStatus = mActivity.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

	    // Level over scale gives a fraction, not a percentage. Example: level 45 with scale 100
	    // returns 0.45.
	    return (float)level / (float)scale;
	}

	public static float GetDeviceDisplayScale()
	{
		return mActivity.getResources().getDisplayMetrics().density;
	}
	
	public static String GetDeviceID()
	{
		return sDeviceID;
	}
	
	public static String GetDeviceInformationString()
	{
		String sDeviceInformationString = "Device ID: " + GetDeviceID() + 
				", Device Type: " + GetDeviceType() +  
				", OS: " + GetOS() +  
				", Board: " + GetBoard() +  
				", Display: " + GetDisplay() +  
				", Hardware: " + GetHardware();
		
		return sDeviceInformationString;
	}
	
	public static String GetDeviceNameForDisplay() 
	{
		String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    // Uses the model alone when it already starts with the manufacturer (case-insensitive) or
	    // when the two lengths sum past 16. Example: "samsung" (7) plus "SM-G900F" (8) is 15,
	    // giving "Samsung SM-G900F".
	    if (model.toLowerCase().startsWith(manufacturer.toLowerCase()) || ((manufacturer.length() + model.length()) > 16) )
	    	return CapitalizeFirstCharacter(model);
	    else 
	    	return CapitalizeFirstCharacter(manufacturer) + " " + model;
	}
	
	public static String GetDeviceType()
	{
		String sDeviceType = Build.MANUFACTURER + " " + Build.MODEL;
		
		return sDeviceType;
	}
	
	public static String GetDeviceTypeAndOS()
	{
		String sDeviceTypeAndOS = Build.MANUFACTURER + " " + Build.MODEL + " " +  Build.VERSION.RELEASE;
		
		return sDeviceTypeAndOS;
	}
	
	public static String GetDisplay()
	{
		return Build.DISPLAY;
	}
	
	public static long GetElapsedRealtime()
	{
		// elapsedRealtime is in milliseconds - reduce to seconds
		return SystemClock.elapsedRealtime()/1000;
	}
	
	public static int GetGMTDay()
	{
		SimpleDateFormat dateFormat= new SimpleDateFormat("dd");
		TimeZone tmz = TimeZone.getTimeZone("GMT");
		dateFormat.setTimeZone(tmz);
		return Integer.parseInt(dateFormat.format(new Date()));
	}
	
	public static int GetGMTHours()
	{
		SimpleDateFormat dateFormat= new SimpleDateFormat("HH");
		TimeZone tmz = TimeZone.getTimeZone("GMT");
		dateFormat.setTimeZone(tmz);
		return Integer.parseInt(dateFormat.format(new Date()));
	}

	public static int GetGMTMinutes()
	{
		SimpleDateFormat dateFormat= new SimpleDateFormat("mm");
		TimeZone tmz = TimeZone.getTimeZone("GMT");
		dateFormat.setTimeZone(tmz);
		return Integer.parseInt(dateFormat.format(new Date()));
	}

	public static int GetGMTMonth()
	{
		SimpleDateFormat dateFormat= new SimpleDateFormat("MM");
		TimeZone tmz = TimeZone.getTimeZone("GMT");
		dateFormat.setTimeZone(tmz);
		// Subtracting 1 makes January 0 and December 11.
		return Integer.parseInt(dateFormat.format(new Date()))-1;
	}

	public static int GetGMTSeconds()
	{
		SimpleDateFormat dateFormat= new SimpleDateFormat("ss");
		TimeZone tmz = TimeZone.getTimeZone("GMT");
		dateFormat.setTimeZone(tmz);
		return Integer.parseInt(dateFormat.format(new Date()));
	}

	public static int GetGMTYear()
	{
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy");
		TimeZone tmz = TimeZone.getTimeZone("GMT");
		dateFormat.setTimeZone(tmz);
		return Integer.parseInt(dateFormat.format(new Date()));
	}
	
	public static String GetHardware()
	{
		return Build.HARDWARE;
	}
	
	public static int GetInternetConnectivity()
	{
		//  0 = No connection,
		//  1 = WiFi or Ethernet
		//  2 = Other connection

    	boolean bConnected = false;
		
		ConnectivityManager cm = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting())
	      bConnected = true;

		// bConnected is only true when netInfo is non-null, so the getType calls below cannot
		// dereference null.
		if (bConnected == true)
		{
			if ((netInfo.getType() == ConnectivityManager.TYPE_WIFI) ||
				(netInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
				return 1; //WiFi
			}
			else {
				return 2; //Other
			}
		}
		
		return 0; //No connection
	}
	
	public static int GetInternetConnectivityType()
	{
		//  0 = No connection,
		//  1 = WiFi
		//  2 = Ethernet
		//  3 = Unknown
		//  4 - 18 = mobile network subtype
		
    	boolean bConnected = false;
		
		ConnectivityManager cm = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting())
	      bConnected = true;

		if (bConnected == true)
		{
			// WiFi and Ethernet are checked before the mobile subtype switch, so they never reach
			// it.
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1; //WiFi
			}
			else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
				return 2; //Ethernet
			}
			
			// Only the mobile subtypes GPRS to HSPAP (1 to 15) get a code from 4 to 18, and the order
			// is not kept (CDMA gives 15, HSDPA gives 7). Any other subtype, including UNKNOWN, falls
			// to 3 (Unknown). Callers depend on these exact numbers.
			switch (netInfo.getSubtype())
	        {
		        case TelephonyManager.NETWORK_TYPE_GPRS:
		            return 4;
		        case TelephonyManager.NETWORK_TYPE_EDGE:
		            return 5;
		        case TelephonyManager.NETWORK_TYPE_UMTS:
		            return 6;
		        case TelephonyManager.NETWORK_TYPE_CDMA:
		            return 15;
		        case TelephonyManager.NETWORK_TYPE_EVDO_0:
		            return 10;
		        case TelephonyManager.NETWORK_TYPE_EVDO_A:
		            return 11;
		        case TelephonyManager.NETWORK_TYPE_1xRTT:
		            return 9;
		        case TelephonyManager.NETWORK_TYPE_HSDPA:
		            return 7;
		        case TelephonyManager.NETWORK_TYPE_HSUPA:
		            return 8;
		        case TelephonyManager.NETWORK_TYPE_HSPA:
		            return 16;
		        case TelephonyManager.NETWORK_TYPE_IDEN:
		            return 18;
		        case TelephonyManager.NETWORK_TYPE_EVDO_B:
		            return 12;
		        case TelephonyManager.NETWORK_TYPE_LTE:
		            return 14;
		        case TelephonyManager.NETWORK_TYPE_EHRPD:
		            return 13;
		        case TelephonyManager.NETWORK_TYPE_HSPAP:
		            return 17;
		        default:
		            return 3;
	        }
		}
		
		return 0; //No connection
	}
	
	public static int GetLocalDay()
	{
		SimpleDateFormat dateFormat= new SimpleDateFormat("dd");
		return Integer.parseInt(dateFormat.format(new Date()));
	}
	
	public static int GetLocalHours()
	{
		SimpleDateFormat dateFormat= new SimpleDateFormat("HH");
		return Integer.parseInt(dateFormat.format(new Date()));
	}

	public static int GetLocalMinutes()
	{
		SimpleDateFormat dateFormat= new SimpleDateFormat("mm");
		return Integer.parseInt(dateFormat.format(new Date()));
	}

	public static int GetLocalMonth()
	{
		SimpleDateFormat dateFormat= new SimpleDateFormat("MM");
		// Zero-based like GetGMTMonth, but in the device's default time zone.
		return Integer.parseInt(dateFormat.format(new Date()))-1;
	}

	public static int GetLocalSeconds()
	{
		SimpleDateFormat dateFormat= new SimpleDateFormat("ss");
		return Integer.parseInt(dateFormat.format(new Date()));
	}

	public static int GetLocalYear()
	{
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy");
		return Integer.parseInt(dateFormat.format(new Date()));
	}
	
	public static String GetOS()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static int GetTimezoneHourOffset()
	{
		TimeZone tz = TimeZone.getDefault();
		// The raw offset ignores daylight saving, and integer division truncates toward zero.
		// Example: +5:30 is 19800000 ms, giving 5; -3:30 gives -3.
		int hours = tz.getRawOffset() / 3600000;
		
		return hours;
	}
	
	public static void SetActivity(FTTMainActivity activity)
	{
		// Assigned first because every following step reads mActivity.
		mActivity = activity;
		
		// check for battery state
		
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// A null receiver registers nothing and returns the last sticky battery intent;
		// GetDeviceBatteryLevel reads it afresh each time.
		batteryStatus = mActivity.getApplicationContext().registerReceiver(null, ifilter);

		// determine the device ID from ANDROID_ID
		// if the device ID we receive is the default Android one noted below, we attempt to grab the IMEI instead
		String sDefaultAndroidID = "9774d56d682e549c";

	    String sANDROID_ID = Settings.Secure.getString(mActivity.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
	
	    // Only this one ANDROID_ID value triggers the telephony fallback; any other value,
	    // including null, is kept as is.
	    if (sDefaultAndroidID.equals(sANDROID_ID))
	    {
	    	// we're seeing the default android id, so try to grab the IMEI instead
	    	TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	    	// Returns null when the device has no identifier to give, which leaves sDeviceID null.
	    	String sIMEI = telephonyManager.getDeviceId();
	    	
	    	if (sIMEI == null)
	    	{
	    		sANDROID_ID = null;
	    	}
	    	else
	    	{
	    		sANDROID_ID = sIMEI;
	    	}
	    }
	    
	    sDeviceID = sANDROID_ID;
	}
	
	public static void SetControllerAxisX(float x)
	{
		fControllerAxisX = x;
	}

	public static void SetControllerAxisY(float y)
	{
		fControllerAxisY = y;
	}

	public static void SetControllerButtons(int mask)
	{
		// set the button flags passed as an argument
		
		iControllerButtons |= mask;
	}
	
	public static void SetControllerConnected(boolean connected)
	{
		bControllerConnected = connected;
	}
	
	public static void SetSustainedPerformanceMode( boolean bEnable ){
		// isSustainedPerformanceModeSupported and Window.setSustainedPerformanceMode need API 24
		// (N), so older devices return without doing anything.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) return;
		
		PowerManager powerManager = (PowerManager) mActivity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		if( powerManager.isSustainedPerformanceModeSupported() == false )
			return;
		
		if( bEnable == true ){

			// Window changes are posted with runOnUiThread because callers may run on another
			// thread. The change takes effect later, not before this method returns.
			mActivity.runOnUiThread(new Runnable()
			{
				public final void run()
				{
					mActivity.getWindow().setSustainedPerformanceMode(true);	

				}
			});

		}
		else{
			mActivity.runOnUiThread(new Runnable()
			{
				public final void run()
				{
					mActivity.getWindow().setSustainedPerformanceMode(false);	
				}
			});	
		}
	}
	
	/**
	 * Does blocking network I/O for up to 5 s to connect plus 5 s to read, so it must not run on
	 * the main thread. Returns true only for HTTP 200; a malformed URL, a timeout or any other
	 * status gives false.
	 */
	public static boolean TestInternetConnectivity(final String strURL)
	{
		boolean bSuccess = false;
		try
		{
		    URL url = new URL(strURL);
		    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
		    urlc.setRequestProperty("User-Agent", "ConnectionTest");
		    urlc.setRequestProperty("Connection", "close");
		    urlc.setConnectTimeout(5000);
		    urlc.setReadTimeout(5000);
		    urlc.connect();
		    if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK)
		    {
		        bSuccess = true;
		    }
		    urlc.disconnect();
		} 
		catch (IOException e) 
		{
		    Log.e("FTT", "Exception occured while checking for Internet connection: ", e);
		}
		
		return bSuccess;
	}
	
	public static void Vibrate(int milliseconds)
	{
    	// Vibrates for the given duration on the device's default vibrator.
    	Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		
    	v.vibrate(milliseconds);
	}
}
