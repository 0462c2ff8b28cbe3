/*
 * Base activity for a safe mode screen that can collect files and send a profile. onCreate marks
 * native code as in safe mode and stores the instance in a static field that the permission
 * helpers use. Sending goes through CheckStoragePermission: if storage permission is missing it
 * requests it, and the result callback calls the subclass's SendProfile when permission is
 * granted. WriteToZip adds a stream to a zip, DeleteFiles clears the app's files directory, and
 * ExitSafeMode notifies native code and finishes.
 */
package com.lannotro.ftt;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class FTTSafeModeActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback 
{
	/**
	 * Set in onCreate; CheckStoragePermission and RequestStoragePermission use it, so onCreate
	 * must have run before either is called.
	 */
	private static FTTSafeModeActivity mThis = null;
	
	/**
	 * Any file stored here is deleted and cleared the next time the activity resumes.
	 */
	protected File mCopiedFile = null;
	/**
	 * Stops repeated requests while one is pending; cleared when the result for request code 2
	 * arrives.
	 */
	protected boolean m_bRequestingPermission = false;

    private static final String LOG_TAG = "SafeMode";
	
    
    public void Cancel( int iLayout )
	{
		setContentView(iLayout);
	}
    
	/**
	 * Returns true only when write permission is already held; otherwise it may start a request
	 * and returns false, and SendProfile follows later from onRequestPermissionsResult if the
	 * permission is granted.
	 */
	public boolean CheckStoragePermission( boolean bForce, int layoutId, int textViewId )
	{
		boolean bHasPermission = true;
		
		int iPermission = ContextCompat.checkSelfPermission(mThis.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if( iPermission != PackageManager.PERMISSION_GRANTED )
		{		    
			// bForce sends a new request even while one is still pending.
			if( !m_bRequestingPermission || bForce )
			{
				m_bRequestingPermission = true;
        		        		
				if( ActivityCompat.shouldShowRequestPermissionRationale(mThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
		        {
     				Log.d( LOG_TAG, "CheckStoragePermission shouldShowRequestPermissionRationale iPermission = 1" );
					
					// When the system suggests showing a rationale, the given layout is shown with
					// an explanation before asking again.
					mThis.setContentView( layoutId );
					TextView dialogError = (TextView)mThis.findViewById(textViewId);
					
					dialogError.setText( "Need permission to be granted in order to send profile" );

					RequestStoragePermission();
		        }
				else
				{
     				Log.d( LOG_TAG, "CheckStoragePermission NOT shouldShowRequestPermissionRationale iPermission = 1" );
					
       				RequestStoragePermission();
				}
			}
			
			bHasPermission = false;
			
		}
		
		return bHasPermission;
	}
	
	/**
	 * Works on the external files directory, or on internal storage when that returns null, and
	 * deletes its top-level entries except the one named sDoNotDelete; File.delete leaves
	 * non-empty directories in place.
	 */
	public void DeleteFiles(String sDoNotDelete)
	{
		boolean bHasExcludedFile = false;
		
		Application app = getApplication();

		File externalFilesDirectory = app.getExternalFilesDir(null);
		
		if(externalFilesDirectory == null)
			externalFilesDirectory = app.getFilesDir();

        if(sDoNotDelete != null)
        	bHasExcludedFile = true;
        
        File[] files = externalFilesDirectory.listFiles();
        
        for (int i = 0; i < files.length; i++)
        {
            File file = files[i];
            
            if(bHasExcludedFile)
            {
                String fname = file.getName();

            	if(!fname.equals(sDoNotDelete))
            	    file.delete();
            }
            else
                file.delete();
        }
	}
	
	public void ExitSafeMode()
	{
		// Native code is told to leave safe mode before the static flag is cleared and the
		// activity finishes; only after that is the not-in-safe-mode state set.
		FTTJNI.SafeModeExitSafeMode();
		FTTMainActivity.ms_bEnterSafeMode = false;
    
		finish();
		
		FTTJNI.SafeModeSetNotInSafeMode();
	}
	
	
	
   public void RequestStoragePermission()
    {
    	mThis.runOnUiThread(new Thread(new Runnable() {
            public void run() {
    	    	// Request code 2 must match the check in onRequestPermissionsResult.
    	    	ActivityCompat.requestPermissions(mThis, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2 );            
            }}));
    }
    
    protected abstract void SendProfile();
    
    protected void WriteToZip(ZipOutputStream zipOut, FileInputStream fis, String sFile )
    {
    	 
        byte[] buffer = new byte[1024];
 
        try
        {
            // putNextEntry closes any previous entry; the caller owns zipOut and must close it.
            zipOut.putNextEntry(new ZipEntry(sFile));
 
            int length;
 
            while( (length = fis.read(buffer)) > 0)
            {
                zipOut.write(buffer, 0, length);
            }
 
            fis.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            
            String sMsg = "Unable to add " + sFile + " to zip.";
            Toast.makeText( getApplication().getApplicationContext(), sMsg,   Toast.LENGTH_SHORT).show();
        }
        
    }
    
 	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		
		// After the default back handling, the whole process is killed, not only this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FTTJNI.SafeModeSetInSafeMode();
		
		mThis = this;	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		// Make sure it's our storage permission request
		if (requestCode == 2) 
		{
	        // An empty result, as when the request is interrupted, matches neither branch; the
	        // flag is still reset below.
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	        {
	        	SendProfile();
	        }
	        else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) 
	        {
 				Log.d( LOG_TAG, "PackageManager.PERMISSION_DENIED" );
 				
	        }
			
			m_bRequestingPermission = false;
	    } 
	} 

	@Override
	protected void onResume() {
		super.onResume();
		
		if( mCopiedFile != null )
		{	
			mCopiedFile.delete();
			mCopiedFile = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
