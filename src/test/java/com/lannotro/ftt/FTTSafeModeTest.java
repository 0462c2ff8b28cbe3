/*
 * Covers the safe-mode screen that FTTMainActivity opens when the BootAttempts count is high
 * enough, and each of that screen's buttons. Outcomes are checked through ShadowFTTJNI's call
 * record, the started intents and the files left in the external files directory. The static
 * safe-mode flag is cleared before and after every test, so no run is affected by another.
 */
package com.lannotro.ftt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lannotro.host.ShadowFTTJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class FTTSafeModeTest
{
	@Before
	@After
	public void clearFlag()
	{
		FTTMainActivity.ms_bEnterSafeMode = false;
	}

	private static File write(File dir, String name, String text) throws IOException
	{
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static FTTGameSafeModeActivity safeMode()
	{
		return Robolectric.buildActivity(FTTGameSafeModeActivity.class).setup().get();
	}

	@Test
	public void fourthFailedBootOpensSafeModeAndContinueStartsTheGame() throws IOException
	{
		// A count of 3 sends the main activity to safe mode instead of starting the engine, so the
		// engine never gets its JNI environment.
		write(RuntimeEnvironment.getApplication().getFilesDir(), "BootAttempts", "3");
		ActivityController<FTTMainActivity> main = Robolectric.buildActivity(FTTMainActivity.class).setup();

		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(FTTGameSafeModeActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(ShadowFTTJNI.received("getJNIEnv"));

		// The safe-mode activity is built from the intent the main activity started.
		FTTGameSafeModeActivity safeMode = Robolectric.buildActivity(FTTGameSafeModeActivity.class, next).setup().get();
		assertTrue(ShadowFTTJNI.received("SafeModeSetInSafeMode"));
		// Continue clears the flag, finishes the screen and tells the engine safe mode is over.
		safeMode.findViewById(R.id.safe_mode_continue).performClick();

		assertFalse(FTTMainActivity.ms_bEnterSafeMode);
		assertTrue(safeMode.isFinishing());
		assertTrue(ShadowFTTJNI.received("SafeModeExitSafeMode"));
		assertTrue(ShadowFTTJNI.received("SafeModeSetNotInSafeMode"));

		// Only after that does the main activity, on resume, start the engine.
		main.pause().resume();
		assertTrue(ShadowFTTJNI.received("getJNIEnv"));
	}

	@Test
	public void resetButtonsReachTheEngine()
	{
		FTTGameSafeModeActivity safeMode = safeMode();
		// Each reset button reaches the engine once and only on its own.
		safeMode.findViewById(R.id.safe_mode_reset_profile).performClick();
		assertEquals(1, ShadowFTTJNI.calls("SafeModeResetProfile").size());
		assertFalse(ShadowFTTJNI.received("SafeModeResetCustomData"));

		safeMode.findViewById(R.id.safe_mode_reset_custom_data).performClick();
		assertEquals(1, ShadowFTTJNI.calls("SafeModeResetCustomData").size());
	}

	@Test
	public void sendProfileMailsAZipOfTheFiles() throws IOException
	{
		FTTGameSafeModeActivity safeMode = safeMode();
		// With storage permission already granted, sending goes straight to copying and mailing.
		shadowOf(safeMode.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File dir = safeMode.getExternalFilesDir(null);
		write(dir, "profile.dat", "level 7");
		write(dir, "custom.dat", "red hat");
		// The empty directory does not show up in the zip, which holds only the two files.
		new File(dir, "cache").mkdir();

		safeMode.findViewById(R.id.safe_mode_send_profile).performClick();

		Intent sent = shadowOf(safeMode).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The mail's stream is the copied zip, and the test then reads it back entry by entry.
		assertEquals(safeMode.mCopiedFile.getAbsolutePath(), stream.getPath());

		Map<String, String> entries = new HashMap<String, String>();
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(safeMode.mCopiedFile.toPath())))
		{
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
				entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertEquals(2, entries.size());
		assertEquals("level 7", entries.get("profile.dat"));
		assertEquals("red hat", entries.get("custom.dat"));
	}

	@Test
	public void sendProfileWithoutPermissionAsksAndSendsOnceGranted()
	{
		FTTGameSafeModeActivity safeMode = safeMode();
		// Without the permission, the request goes out with code 2 and nothing is copied yet.
		safeMode.findViewById(R.id.safe_mode_send_profile).performClick();

		assertEquals(2, shadowOf(safeMode).getLastRequestedPermission().requestCode);
		assertNull(safeMode.mCopiedFile);

		shadowOf(safeMode.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The same request code with a granted result completes the send and creates the copy.
		safeMode.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(safeMode.mCopiedFile.exists());
	}

	@Test
	public void deleteFilesKeepsOnlyTheBootCount() throws IOException
	{
		FTTGameSafeModeActivity safeMode = safeMode();
		File dir = safeMode.getExternalFilesDir(null);
		write(dir, "profile.dat", "level 7");
		write(dir, "custom.dat", "red hat");
		// Of the three files, only BootAttempts is left after deletion.
		write(dir, "BootAttempts", "4");

		safeMode.findViewById(R.id.safe_mode_delete_files).performClick();

		assertEquals(Arrays.asList("BootAttempts"), Arrays.asList(dir.list()));
	}
}
