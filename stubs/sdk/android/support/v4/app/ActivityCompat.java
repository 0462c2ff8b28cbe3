package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the Android support library's ActivityCompat (android.support.v4): hands the
 * permission calls on to the framework's own Activity methods.
 */
public class ActivityCompat
{
	public interface OnRequestPermissionsResultCallback
	{
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}

	/**
	 * Always calls the framework, unlike the support library, which answers below API 23 without
	 * asking.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
	{
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission)
	{
		return activity.shouldShowRequestPermissionRationale(permission);
	}
}
