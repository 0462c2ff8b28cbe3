/*
 * onCreate asks the boot manager whether to enter safe mode. If so, it opens the safe mode
 * activity and leaves the game unstarted; otherwise StartGame builds a Vulkan SurfaceView or a
 * GLES 2 GLSurfaceView and creates each manager. mbGameStarted guards every later lifecycle
 * callback, so none reaches a manager that was never created. If safe mode was entered, onResume
 * starts the game later, once the safe mode flag is false. The viewport size is static state
 * written by whichever surface callback is active and read through the getters.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jirbo.adcolony.AdColony;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's activity: counts the boot, hands the engine its context, sets the managers going and
 * forwards the lifecycle, input and results to the engine and the managers.
 */
public class FTTMainActivity extends Activity
{
	static
	{
		// Runs when the class loads, before onCreate makes its first FTTJNI call.
		System.loadLibrary("ftt");
	}

	/**
	 * Public and static so other classes can read it; onResume checks it before starting the game
	 * late.
	 */
	public static boolean ms_bEnterSafeMode = false;

	/**
	 * Both sizes stay 0 until the first surface size arrives, from GameRender on the GL path or
	 * from surfaceChanged on the Vulkan path.
	 */
	private static int ms_iViewportWidth = 0;
	private static int ms_iViewportHeight = 0;
	/**
	 * Static so GetFacebookManager needs no activity reference; null until StartGame has run.
	 */
	private static FTTFacebookManager ms_FacebookManager = null;

	public FTTAdSupport mAdSupport = null;
	FTTGooglePlusManager mGooglePlusManager = null;
	FTTMoPubManager mMoPubManager = null;
	FTTFBAudienceManager mFBAudienceManager = null;
	FTTPushNotifications mPushNotifications = null;
	GLSurfaceView mGLView = null;
	FTTGLRender mRenderer = null;

	/**
	 * Set at the top of StartGame; while false, onPause, onStop and onDestroy return early and
	 * onStart and onRestart skip the managers.
	 */
	private boolean mbGameStarted = false;
	/**
	 * Screen height in pixels, read once in StartGame; 0 before that.
	 */
	private int miDefaultHeight = 0;

	/**
	 * Hands the size to the engine and keeps it for the viewport getters; the first frame drawn
	 * marks the boot as a success.
	 */
	static class GameRender extends FTTGLRender
	{
		/**
		 * Per renderer instance, so only its first frame writes the boot number, not every frame.
		 */
		private boolean mbDrawnFrame = false;

		@Override
		public void onSurfaceChanged(GL10 unused, int width, int height)
		{
			ms_iViewportWidth = width;
			ms_iViewportHeight = height;
			FTTJNI.SetScreen(width, height);
		}

		@Override
		public void onDrawFrame(GL10 unused)
		{
			super.onDrawFrame(unused);

			if (!mbDrawnFrame)
			{
				mbDrawnFrame = true;
				FTTBootManager.SetBootNumber(0);
			}
		}
	}

	public static int GetViewportWidth()
	{
		return ms_iViewportWidth;
	}

	public static int GetViewportHeight()
	{
		return ms_iViewportHeight;
	}

	public static FTTFacebookManager GetFacebookManager()
	{
		return ms_FacebookManager;
	}

	public int GetDefaultHeight()
	{
		return miDefaultHeight;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The context is handed over before the safe mode query on the next line uses the boot
		// manager.
		FTTBootManager.SetContext(getApplicationContext());
		ms_bEnterSafeMode = FTTBootManager.ShouldEnterSafeMode();

		// In safe mode nothing of the game is created here; this activity stays below the safe
		// mode screen until onResume finds the flag false.
		if (ms_bEnterSafeMode)
			startActivity(new Intent(this, FTTGameSafeModeActivity.class));
		else
			StartGame();
	}

	private void StartGame()
	{
		mbGameStarted = true;
		miDefaultHeight = getResources().getDisplayMetrics().heightPixels;

		// These engine calls run before either kind of surface is created.
		FTTJNI.getJNIEnv(this);
		FTTJNI.getAssetManager(getAssets());
		FTTJNI.setExternalFilesDir(getExternalFilesDir(null).getAbsolutePath());
		FTTJNI.setDeviceModel(FTTDeviceManager.GetDeviceType());
		FTTJNI.SetScreenSize(getResources().getDisplayMetrics().density);

		// Vulkan is used only when the boot manager allows it and the engine's early init returns
		// true; otherwise the GLES 2 path below is taken.
		if (!FTTBootManager.PreventVulkan() && FTTJNI.initializeVulkanEarly())
		{
			SurfaceView view = new SurfaceView(this);
			view.getHolder().addCallback(new SurfaceHolder.Callback()
			{
				public void surfaceCreated(SurfaceHolder holder)
				{
					FTTJNI.onVulkanSurfaceAcquired(holder.getSurface());
				}

				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
				{
					// There is no GameRender on this path, so the viewport size is recorded here
					// instead.
					ms_iViewportWidth = width;
					ms_iViewportHeight = height;
				}

				public void surfaceDestroyed(SurfaceHolder holder)
				{
					FTTJNI.onVulkanSurfaceLost();
				}
			});
			setContentView(view);
		}
		else
		{
			mRenderer = new GameRender();
			mGLView = new FTTSurfaceView(this);
			// Requests an OpenGL ES 2.0 context; the custom config chooser picks the framebuffer
			// format.
			mGLView.setEGLContextClientVersion(2);
			mGLView.setEGLConfigChooser(new FTTConfigChooser());
			mGLView.setRenderer(mRenderer);
			mGLView.setFocusableInTouchMode(true);
			setContentView(mGLView);
			// Focusable in touch mode plus requestFocus lets the GL view receive key events.
			mGLView.requestFocus();
		}

		// The managers come after setContentView, because some of them, such as the like button
		// and the native ad container, use addContentView, and a later setContentView would
		// replace those views.
		FTTDeviceManager.SetActivity(this);
		FTTKCStorage.SetActivity(this);
		FTTFileManager.Initialise(this);
		FTTIAP.SetActivity(this);
		FTTClipboardMngr.onStart(this);
		FTTKeyboard.Initialise(this);
		FTTURLManager.SetActivity(this);
		FTTEmailManager.SetActivity(this);
		FTTAppLovinManager.Initialise(this);
		FTTChartboostManager.OnCreate(this, getString(R.string.chartboost_app_id), getString(R.string.chartboost_app_signature));

		// Configured with the same zone id array that FTTGameAdSupport reads, before the ad
		// support is created.
		AdColony.configure(this, "store:google", getString(R.string.adcolony_app_id), getResources().getStringArray(R.array.adcolony_zone_ids));
		mAdSupport = new FTTGameAdSupport(this);
		mAdSupport.OnCreate(this);

		ms_FacebookManager = new FTTGameFacebookManager();
		ms_FacebookManager.Init(this, R.string.facebook_app_id);
		ms_FacebookManager.Setup();

		mGooglePlusManager = new FTTGooglePlusManager();
		mGooglePlusManager.Init(this, getResources().getStringArray(R.array.leaderboard_ids), getString(R.string.save_name), R.drawable.icon);

		mMoPubManager = new FTTGameMoPubManager();
		mMoPubManager.Init(this);

		mFBAudienceManager = new FTTGameFBAudienceManager();
		mFBAudienceManager.Initialise(this);

		mPushNotifications = new FTTGamePushNotifications();
		mPushNotifications.Initialise(this);
		mPushNotifications.Setup();
	}

	/**
	 * Shared by onStart and by the late start in onResume, since onStart has already passed before
	 * a late-started game existed.
	 */
	private void StartManagers()
	{
		mAdSupport.OnStart();
		FTTChartboostManager.onStart();
		mGooglePlusManager.onStart();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if (mbGameStarted)
			StartManagers();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// First resume after safe mode was left: StartGame and StartManagers run here, before the
		// resume calls below.
		if (!mbGameStarted)
		{
			// Safe mode is still open; once ExitSafeMode has cleared the flag the game starts here.
			if (ms_bEnterSafeMode)
				return;

			StartGame();
			StartManagers();
		}

		FTTJNI.appResumed();
		if (mGLView != null)
			mGLView.onResume();
		mAdSupport.OnResume(this);
		FTTChartboostManager.onResume();
		ms_FacebookManager.onResume(this);
		// Pending timed notifications are cancelled while the game is in front; onPause calls
		// SendAllTimedNotifications.
		mPushNotifications.CancelAllTimedNotifications(0);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Nothing was created in safe mode, so there is nothing to pause.
		if (!mbGameStarted)
			return;

		FTTJNI.appPaused();
		if (mGLView != null)
			mGLView.onPause();
		mAdSupport.OnPause();
		FTTChartboostManager.onPause();
		ms_FacebookManager.onPause(this);
		mPushNotifications.SendAllTimedNotifications();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (!mbGameStarted)
			return;

		mAdSupport.OnStop();
		FTTChartboostManager.onStop();
		mGooglePlusManager.onStop();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (mbGameStarted)
			mAdSupport.OnRestart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (!mbGameStarted)
			return;

		FTTJNI.appDestroyed();
		mAdSupport.OnDestroy();
		FTTChartboostManager.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Chartboost closes its own view first; otherwise the back press belongs to the game.
		if (!FTTChartboostManager.onBackPressed())
		{
			// The ad support sees the back press before the engine does.
			mAdSupport.OnBackPressed();
			FTTJNI.backButtonPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A result taken by in-app billing stops here; any other result goes to both Facebook and
		// Google Plus.
		if (!FTTIAP.HandleActivityResult(requestCode, resultCode, data))
		{
			ms_FacebookManager.OnActivityResult(requestCode, resultCode, data);
			mGooglePlusManager.OnActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * An empty grant array, as when the request is interrupted, is reported to the engine as
	 * denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Code 2 is the storage permission that FTTGooglePlusManager.RequestStoragePermission asks for.
		if (requestCode == 2)
			FTTJNI.googleNeedsStoragePermission(grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every pointer in the event is sent with its id, whatever the action; returning true
		// keeps the rest of the gesture coming here.
		for (int i = 0; i < event.getPointerCount(); i++)
			FTTJNI.AddTouch(event.getX(i), event.getY(i), event.getPointerId(i));

		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// Immersive mode is set again each time focus returns, because dialogs or the system can
		// bring the bars back.
		if (hasFocus)
			SetImmersiveMode();
	}

	public void SetImmersiveMode()
	{
		// The layout flags keep the content laid out full screen, so it does not resize when the
		// sticky bars briefly reappear on a swipe.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public void OpenWebpage(String sURL, boolean bUseAndroidChooser)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));

		// With the chooser, Android asks which app opens the link even when a default app is set.
		if (bUseAndroidChooser)
			startActivity(Intent.createChooser(intent, null));
		else
			startActivity(intent);
	}

	public void EmailAttachment(String emailAddress, String messageBody, String attachmentFilename)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
		intent.putExtra(Intent.EXTRA_TEXT, messageBody);
		// The attachment is passed as a file URI built from the given path.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachmentFilename)));
		startActivity(intent);
	}
}
