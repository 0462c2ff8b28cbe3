package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google Play services' Drive entry point: the API and the app-folder scope a
 * GoogleApiClient is built with (saved games live in the app folder).
 */
public class Drive
{
	public static final Api API					= new Api("Drive.API");
	public static final Scope SCOPE_APPFOLDER	= new Scope("drive.appfolder");
}
