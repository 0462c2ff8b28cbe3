/*
 * Static file helpers that work on the app's external files directory, falling back to the
 * internal files directory when external storage is unavailable. Initialise must supply the
 * activity before any other call. GetFilesWithExtension fills the shared listFiles array, and
 * GetFileNameWithExtension then reads names from it by index.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.Application;

import java.io.File;
import java.io.FilenameFilter;

public class FTTFileManager 
{
	public static void DeleteFilesWithMask( String mask )
	{
        File file = mActivity.getExternalFilesDir( null );
        if ( file == null )
        	file = mActivity.getFilesDir();
        String[] files = file.list();
        String[] splitMask = null;
        
        if ( mask!= null )
        	splitMask = mask.split( "\\*", -1 );

        for ( int i = 0; i < files.length; i++ )
        {
        	// An empty mask matches and deletes every file in the directory; a mask without '*'
        	// splits into one piece and needs an exact name match.
        	if ( mask.length() > 0 )
            {
        		if ( splitMask.length == 1 )
        		{
        			if ( mask.equals( files[ i ] ) )
        			{
        	        	File fileToDelete = new File( file, files[ i ] );
        	            fileToDelete.delete();
        			}
        		}
        		else
            	{
        			boolean bValid = true;
        			String origString = files[ i ];
        			
        			// Each mask piece must appear in order; a mask that does not begin with '*' requires the first piece at the start,
        			// and one that does not end with '*' requires the last piece at the end
        			for ( int s = 0; s < splitMask.length; s++ )
        			{
        				// The last piece uses lastIndexOf so it can anchor at the end: for
        				// "save*.dat", "save1.dat" leaves "" and is deleted, while "save1.dat.bak"
        				// leaves ".bak" and is kept. An empty trailing piece finds index ==
        				// length, which leaves "", so a mask ending in '*' accepts any suffix.
        				int startIndex = ( s == splitMask.length - 1 ) ? origString.lastIndexOf( splitMask[ s ] ) : origString.indexOf( splitMask[ s ] );
        				
        				if ( startIndex >= 0 )
        				{
        					if ( s == 0 && mask.charAt( 0 ) != '*' && startIndex != 0 )
        					{
        						bValid = false;
        						break;
        					}
        					origString = origString.substring( startIndex + splitMask[ s ].length() );
        				}
        				else
            			{
        					bValid = false;
        					break;
            			}
        				
        			}

        			if (bValid && origString.length() == 0)
        			{
        	        	File fileToDelete = new File( file, files[ i ] );
        	            fileToDelete.delete();
        			}
            	}
            }
        	else
        	{
        	    File fileToDelete = new File( file, files[i] );
        	    fileToDelete.delete();
        	}
            
        }
	}
	
	public static String GetFileNameWithExtension( String extension, int index )
	{
		// The extension argument is ignored; the index refers to the array from the most recent
		// GetFilesWithExtension call, and an index outside it throws
		// ArrayIndexOutOfBoundsException.
		return listFiles[ index ];
	}

	public static int GetFilesWithExtension( String extension )
	{
		File f = mActivity.getExternalFilesDir( null );
		if ( f == null )
			f = mActivity.getFilesDir();
		GenericExtFilter filter = new GenericExtFilter( extension );
		listFiles = f.list( filter );
		return listFiles.length;
	}
	
	public static void Initialise( Activity activity )
	{
		mActivity = activity;
	}
	
	public static void RenameFile( String oldName, String newName )
	{
		Application application = mActivity.getApplication();
        File file = application.getExternalFilesDir( null );
        
        String basePath;
        
        if ( file != null )
        	basePath = file.toString();
        else
        	basePath = application.getFilesDir().toString();
		
        // The path is built by string concatenation with '/', so the names are taken relative to
        // the chosen base directory.
        File oldFile = new File( basePath + "/" + oldName );
        
        if ( oldFile.exists() )
        {
        	oldFile.renameTo( new File( basePath + "/" + newName));
        }
	}
	
	private static String[] listFiles;
	private static final String LOG_TAG = "FTTFileManager";
	private static Activity mActivity;
	
	public static class GenericExtFilter implements FilenameFilter 
	{

        private String ext;

        public GenericExtFilter(String ext) 
        {
            this.ext = ext;
        }

        @Override
        public boolean accept(File dir, String name) 
        {
            // A plain, case-sensitive suffix test: "png" also accepts "apng", and an empty
            // extension accepts every file.
            return (name.endsWith(ext));
        }
    }
}
