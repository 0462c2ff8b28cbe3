/*
 * Checks the device-facing helpers the engine calls through static managers: settings storage,
 * device name, clock and hardware readings, the device ID, the window's performance mode,
 * connectivity codes, an HTTP reachability test, the clipboard and the external files folder. Each
 * test runs on a freshly set-up main activity, built after a sticky battery broadcast so the first
 * battery reading already has a value. Device state is set through Robolectric shadows or real
 * files and servers before the manager is asked.
 */
package com.lannotro.ftt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FTTDeviceServicesTest
{
	FTTMainActivity activity;

	@Before
	public void launch()
	{
		// A sticky broadcast stays with the system, so whatever reads ACTION_BATTERY_CHANGED later
		// gets level 45 of scale 100, expected back as 0.45.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		activity = Robolectric.buildActivity(FTTMainActivity.class).setup().get();
	}

	@Test
	public void settingsAreSavedFoundLoadedAndSwitchedByName()
	{
		// The activity's set-up leaves the setting name at MySettings, as the switch back below
		// shows; each name is its own SharedPreferences file.
		FTTKCStorage.SaveSetting("volume", "7");
		assertTrue(FTTKCStorage.SettingExisits("volume"));
		assertEquals("7", FTTKCStorage.LoadSetting("volume"));

		FTTKCStorage.SetSettingName("OtherSettings");
		assertFalse(FTTKCStorage.SettingExisits("volume"));
		// A setting absent from the current file loads as an empty string, not null.
		assertEquals("", FTTKCStorage.LoadSetting("volume"));
		FTTKCStorage.SaveSetting("volume", "3");
		FTTKCStorage.SetSettingName("MySettings");
		assertEquals("7", FTTKCStorage.LoadSetting("volume"));
		// The value saved under OtherSettings lives in the preferences file of that name, read
		// here directly.
		assertEquals("3", activity.getSharedPreferences("OtherSettings", 0).getString("volume", null));
	}

	@Test
	public void deviceNameTimeAndHardwareFacts()
	{
		// The manufacturer is put in front of a model that lacks it, capitalised, and not repeated
		// for a model that already starts with it in any case; the third model comes back
		// unchanged.
		ShadowBuild.setManufacturer("lannotro");
		ShadowBuild.setModel("Tab 7");
		assertEquals("Lannotro Tab 7", FTTDeviceManager.GetDeviceNameForDisplay());
		ShadowBuild.setModel("lannotro Tab 7");
		assertEquals("Lannotro Tab 7", FTTDeviceManager.GetDeviceNameForDisplay());
		ShadowBuild.setModel("Gamepad Edition 2");
		assertEquals("Gamepad Edition 2", FTTDeviceManager.GetDeviceNameForDisplay());

		TimeZone zone = TimeZone.getDefault();
		// At GMT+05:30 local time runs 330 minutes ahead; floorMod keeps the difference within a
		// day when the clocks sit on different dates, e.g. local 03:30 (210) against GMT 22:00
		// (1320) gives -1110, which becomes 330.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		assertEquals(gmt.get(Calendar.YEAR), FTTDeviceManager.GetGMTYear());
		assertEquals(gmt.get(Calendar.MONTH), FTTDeviceManager.GetGMTMonth());
		assertEquals(gmt.get(Calendar.DAY_OF_MONTH), FTTDeviceManager.GetGMTDay());
		int localMinutes = FTTDeviceManager.GetLocalHours() * 60 + FTTDeviceManager.GetLocalMinutes();
		int gmtMinutes = FTTDeviceManager.GetGMTHours() * 60 + FTTDeviceManager.GetGMTMinutes();
		assertEquals(330, Math.floorMod(localMinutes - gmtMinutes, 24 * 60));
		// The hour offset counts whole hours, so 330 minutes gives 5.
		assertEquals(5, FTTDeviceManager.GetTimezoneHourOffset());
		// Puts back the JVM's zone so later tests see the usual default.
		TimeZone.setDefault(zone);

		// The expected core count is the number of cpu<N> entries in the sysfs folder of the
		// machine running the test.
		File[] cpus = new File("/sys/devices/system/cpu/").listFiles((dir, name) -> name.matches("cpu[0-9]+"));
		assertEquals(cpus.length, FTTDeviceManager.GetCPUCores());
		assertEquals(0.45f, FTTDeviceManager.GetDeviceBatteryLevel(), 0.0001);
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 20);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		// A new sticky broadcast replaces the old one, so the next reading gives 20/100 = 0.20.
		activity.sendStickyBroadcast(battery);
		assertEquals(0.20f, FTTDeviceManager.GetDeviceBatteryLevel(), 0.0001);
		FTTDeviceManager.Vibrate(250);
		// The shadow vibrator records the length of the last vibration.
		assertEquals(250, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void theSharedAndroidIdFallsBackToTheImei()
	{
		// A string of the settings provider's own, as a device answers it, not the literal.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, new String("9774d56d682e549c"));
		// With the phone-state permission granted and a telephony device ID set, GetDeviceID must
		// return that device ID instead of the settings' Android ID.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		// Handed the activity after the settings and telephony values are in place, before the ID
		// is asked for.
		FTTDeviceManager.SetActivity(activity);
		assertEquals("356938035643809", FTTDeviceManager.GetDeviceID());
	}

	/** A device that supports sustained performance mode, which Robolectric's does not. */
	@Implements(PowerManager.class)
	public static class ShadowSustainedPowerManager extends ShadowPowerManager
	{
		@Implementation
		protected boolean isSustainedPerformanceModeSupported()
		{
			return true;
		}
	}

	@Test
	@Config(shadows = ShadowSustainedPowerManager.class)
	public void sustainedPerformanceModeIsSetOnTheWindow()
	{
		// getAttributes returns the window's own params, so flag changes show in this object
		// without reading it again.
		WindowManager.LayoutParams window = activity.getWindow().getAttributes();
		FTTDeviceManager.SetSustainedPerformanceMode(true);
		assertTrue((window.privateFlags & WindowManager.LayoutParams.PRIVATE_FLAG_SUSTAINED_PERFORMANCE_MODE) != 0);
		FTTDeviceManager.SetSustainedPerformanceMode(false);
		assertTrue((window.privateFlags & WindowManager.LayoutParams.PRIVATE_FLAG_SUSTAINED_PERFORMANCE_MODE) == 0);
	}

	@Test
	public void connectivityCodes()
	{
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		// Each row sets an active connected network of this type and subtype; mobile always gives
		// connectivity 2, with a type code chosen by subtype, the unknown subtype giving 3.
		int[][] cases = {
				// type, subtype, GetInternetConnectivity, GetInternetConnectivityType
				{ ConnectivityManager.TYPE_WIFI, 0, 1, 1 },
				{ ConnectivityManager.TYPE_ETHERNET, 0, 1, 2 },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_CDMA, 2, 15 },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 2, 14 },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, 2, 3 } };
		for (int[] c : cases)
		{
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true, NetworkInfo.State.CONNECTED));
			// The row printed as the message shows which case failed.
			assertEquals(Arrays.toString(c), c[2], FTTDeviceManager.GetInternetConnectivity());
			assertEquals(Arrays.toString(c), c[3], FTTDeviceManager.GetInternetConnectivityType());
		}
		// No active network at all gives 0 for both.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, FTTDeviceManager.GetInternetConnectivity());
		assertEquals(0, FTTDeviceManager.GetInternetConnectivityType());
	}

	@Test
	public void internetTestNeedsAnOkAnswer() throws Exception
	{
		// Port 0 lets the system pick a free port on the loopback address, read back later with
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only /ok answers 200, anything else 503; a length of -1 sends no body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 503, -1);
			exchange.close();
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// An answer other than 200, like the 503 from /down, counts as no connection.
			assertTrue(FTTDeviceManager.TestInternetConnectivity(base + "/ok"));
			assertFalse(FTTDeviceManager.TestInternetConnectivity(base + "/down"));
		}
		finally
		{
			server.stop(0);
		}
		// After stop nothing listens on the port, so the same URL that passed now fails.
		assertFalse(FTTDeviceManager.TestInternetConnectivity("http://127.0.0.1:" + server.getAddress().getPort() + "/ok"));
	}

	@Test
	public void clipboardTextIsSetAndReadBack()
	{
		FTTClipboardMngr.setText("gift code 42");
		assertTrue(FTTClipboardMngr.haveText());
		assertEquals("gift code 42", FTTClipboardMngr.getText());
	}

	static final String[] FILES = { "save1.dat", "autosave1.dat", "save2.txt", "other.dat", "config.ini" };

	/**
	 * Empties the external files folder, creates the five files afresh, applies the mask and
	 * returns the names left, sorted because listing order is not fixed.
	 */
	String[] remainingAfterMask(String mask) throws Exception
	{
		File dir = activity.getExternalFilesDir(null);
		for (File f : dir.listFiles())
			f.delete();
		for (String name : FILES)
			new File(dir, name).createNewFile();
		FTTFileManager.DeleteFilesWithMask(mask);
		String[] left = dir.list();
		Arrays.sort(left);
		return left;
	}

	@Test
	public void masksDeleteJustTheMatchingFiles() throws Exception
	{
		// A mask without * must match a whole name, so save1 deletes nothing and config.ini just
		// that file; * matches any run, so *save*.dat deletes autosave1.dat and save1.dat and
		// *save1 deletes nothing since no name ends in save1, while the empty mask deletes every
		// file.
		assertArrayEquals(new String[] { "autosave1.dat", "config.ini", "other.dat", "save1.dat", "save2.txt" }, remainingAfterMask("save1"));
		assertArrayEquals(new String[] { "autosave1.dat", "other.dat", "save1.dat", "save2.txt" }, remainingAfterMask("config.ini"));
		assertArrayEquals(new String[] { "config.ini", "save2.txt" }, remainingAfterMask("*.dat"));
		assertArrayEquals(new String[] { "autosave1.dat", "config.ini", "other.dat" }, remainingAfterMask("save*"));
		assertArrayEquals(new String[] { "autosave1.dat", "config.ini", "other.dat", "save2.txt" }, remainingAfterMask("save*.dat"));
		assertArrayEquals(new String[] { "config.ini", "other.dat", "save2.txt" }, remainingAfterMask("*save*.dat"));
		assertArrayEquals(new String[] { "autosave1.dat", "config.ini", "other.dat", "save1.dat", "save2.txt" }, remainingAfterMask("*save1"));
		assertArrayEquals(new String[0], remainingAfterMask(""));
	}

	@Test
	public void filesAreListedByExtensionAndRenamed() throws Exception
	{
		// Leaves autosave1.dat, other.dat, save1.dat and save2.txt, three of them ending in .dat.
		remainingAfterMask("config.ini");
		assertEquals(3, FTTFileManager.GetFilesWithExtension(".dat"));
		// Indexes 0 to 2 follow the folder's listing order, so the names are sorted before
		// comparing.
		String[] listed = { FTTFileManager.GetFileNameWithExtension(".dat", 0), FTTFileManager.GetFileNameWithExtension(".dat", 1), FTTFileManager.GetFileNameWithExtension(".dat", 2) };
		Arrays.sort(listed);
		assertArrayEquals(new String[] { "autosave1.dat", "other.dat", "save1.dat" }, listed);

		// RenameFile takes bare names inside the external files folder.
		FTTFileManager.RenameFile("other.dat", "other.bak");
		File dir = activity.getExternalFilesDir(null);
		assertFalse(new File(dir, "other.dat").exists());
		assertTrue(new File(dir, "other.bak").exists());
	}
}
