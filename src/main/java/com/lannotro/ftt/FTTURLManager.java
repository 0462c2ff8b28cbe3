/*
 * Posts webpage opening to the UI thread of the activity given to SetActivity, which must be
 * called first.
 */
package com.lannotro.ftt;

public class FTTURLManager
{
	static FTTMainActivity 	mActivity = null;
		
	public static void OpenWebpage(String sURL, boolean bUseAndroidChooser) 
	{
		mActivity.runOnUiThread(new Thread(new Runnable() {
            public void run() {
            	
            	mActivity.OpenWebpage(sURL, bUseAndroidChooser);
            }
        }));
	}
	
	public static void SetActivity(FTTMainActivity activity)
	{
		mActivity = activity;
	}


}
