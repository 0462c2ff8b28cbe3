package com.lannotro.ftt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * The game's safe mode screen (layout safe_mode): each button's onClick is named in the layout, so
 * the buttons keep working when CheckStoragePermission or Cancel sets the layout again.
 */
public class FTTGameSafeModeActivity extends FTTSafeModeActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.safe_mode);
	}

	public void OnResetProfile(View view)
	{
		FTTJNI.SafeModeResetProfile();
	}

	public void OnResetCustomData(View view)
	{
		FTTJNI.SafeModeResetCustomData();
	}

	public void OnSendProfile(View view)
	{
		// Without the permission, onRequestPermissionsResult sends the profile once it is granted.
		if (CheckStoragePermission(false, R.layout.safe_mode, R.id.safe_mode_message))
			SendProfile();
	}

	public void OnDeleteFiles(View view)
	{
		// The boot count is kept where the files dir stands in for missing external storage.
		DeleteFiles(FTTBootManager.mBootFile);
	}

	public void OnContinue(View view)
	{
		ExitSafeMode();
	}

	/**
	 * Zips every file of the external files dir into a copy outside it, then mails the copy;
	 * onResume deletes it when the user comes back.
	 */
	@Override
	protected void SendProfile()
	{
		// The cache dir lies outside the files dir being zipped, so the zip never contains itself.
		mCopiedFile = new File(getExternalCacheDir(), "profile.zip");

		try
		{
			ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(mCopiedFile));

			// Only plain files at the top level are zipped; subdirectories are skipped.
			for (File file : getExternalFilesDir(null).listFiles())
			{
				if (file.isFile())
					WriteToZip(zipOut, new FileInputStream(file), file.getName());
			}

			// Closing writes the zip's central directory; without it the mailed file could not be
			// read as a zip.
			zipOut.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Nothing is mailed when zipping fails.
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the choice to apps that send mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " profile");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mCopiedFile));
		startActivity(intent);
	}
}
