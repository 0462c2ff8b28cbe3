package com.lannotro.ftt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.lannotro.host.PlayStoreBillingService;
import com.lannotro.host.ShadowFTTJNI;
import com.lannotro.host.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Launches the game under Robolectric, the Android host here, as a device would: with the Play
 * Store stand-in in place, the LAUNCHER intent starts the activity, then this plays the GL thread's part (surface created, changed to
 * the window size, some frames), pauses, resumes and destroys the activity, and prints every call
 * that reached the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FTTLauncher
{
	@Test
	public void launch() throws Exception
	{
		PlayStoreBillingService.register().sell("gems_small", "€0.99", 990000, "EUR");
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		FTTMainActivity activity = (FTTMainActivity) controller.get();

		GL10 gl = StandInGL.gl();
		EGLConfig config = new FTTConfigChooser().chooseConfig(StandInGL.egl(new int[] { 8, 8, 8, 8, 24, 8 }, new int[] { 5, 6, 5, 0, 24, 8 }), null);
		DisplayMetrics window = activity.getResources().getDisplayMetrics();
		activity.mRenderer.onSurfaceCreated(gl, config);
		activity.mRenderer.onSurfaceChanged(gl, window.widthPixels, window.heightPixels);
		for (int frame = 0; frame < 3; frame++)
			activity.mRenderer.onDrawFrame(gl);

		controller.pause().resume().pause().stop().destroy();

		System.out.println("Calls that reached the engine:");
		for (ShadowFTTJNI.Call call : ShadowFTTJNI.calls())
			System.out.println("  " + call);
	}
}
