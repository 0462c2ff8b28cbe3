/*
 * Static bridge that forwards email requests to the stored main activity; SetActivity must be
 * called before EmailAttachment.
 */
package com.lannotro.ftt;

import android.app.Activity;

public class FTTEmailManager extends Activity {

	static FTTMainActivity mActivity;

	public static void EmailAttachment(String emailAddress, String messageBody, String attachmentFilename)
	{
		mActivity.EmailAttachment(emailAddress, messageBody, attachmentFilename);
	}

	public static void SetActivity(FTTMainActivity activity)
	{
		mActivity = activity;
	};
}
