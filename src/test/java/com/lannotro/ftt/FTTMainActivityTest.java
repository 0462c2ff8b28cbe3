/*
 * Launches FTTMainActivity under Robolectric and checks what it hands the native engine, through
 * ShadowFTTJNI's record of calls. It covers the launch sequence, the renderer and the Vulkan
 * surface path, lifecycle, input, GL config choice, outgoing intents and the on-screen text field.
 * The BootAttempts file in the app's files directory connects several tests. Launch raises it, the
 * first drawn frame resets it, and a high enough count turns Vulkan off. StandInGL supplies GL and
 * EGL objects, so renderer and config chooser methods can be called directly.
 */
package com.lannotro.ftt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lannotro.host.ShadowFTTJNI;
import com.lannotro.host.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class FTTMainActivityTest
{
	/**
	 * Joins call names, each followed by a space, so the expected strings below end with a space
	 * too.
	 */
	static String names(Iterable<ShadowFTTJNI.Call> calls)
	{
		StringBuilder sb = new StringBuilder();
		for (ShadowFTTJNI.Call call : calls)
			sb.append(call.name).append(' ');
		return sb.toString();
	}

	static void writeBootCount(String count) throws Exception
	{
		// MODE_PRIVATE replaces any earlier content, so the file holds only the given count.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("BootAttempts", Context.MODE_PRIVATE))
		{
			out.write(count.getBytes());
		}
	}

	static String readBootCount() throws Exception
	{
		return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "BootAttempts").toPath()));
	}

	/**
	 * Returns the first CustomEditText among the content view's direct children, or null when the
	 * activity has not added one.
	 */
	static CustomEditText textField(FTTMainActivity activity)
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof CustomEditText)
				return (CustomEditText) content.getChildAt(i);
		return null;
	}

	@Test
	public void launchHandsTheEngineItsStartAndSetsTheManagersGoing() throws Exception
	{
		// The window is given focus as well as set up, and the immersive sticky flag is checked at
		// the end.
		FTTMainActivity activity = Robolectric.buildActivity(FTTMainActivity.class).setup().windowFocusChanged(true).get();

		// Only the start of the call log is fixed: the engine first gets its JNI environment, then
		// assets, the external files path, the device model and the screen size.
		assertTrue(names(ShadowFTTJNI.calls()).startsWith("getJNIEnv getAssetManager setExternalFilesDir setDeviceModel SetScreenSize "));
		assertSame(activity, ShadowFTTJNI.calls("getJNIEnv").get(0)[0]);
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), ShadowFTTJNI.calls("setExternalFilesDir").get(0)[0]);
		assertEquals("0", readBootCount());
		assertTrue(activity.mGLView instanceof FTTSurfaceView);
		assertSame(activity, FTTDeviceManager.mActivity);
		assertNotNull(FTTMainActivity.GetFacebookManager());
		assertTrue(activity.mAdSupport != null && activity.mGooglePlusManager != null && activity.mMoPubManager != null
				&& activity.mFBAudienceManager != null && activity.mPushNotifications != null);
		assertTrue(ShadowFTTJNI.received("appResumed"));
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
	}

	@Test
	public void framesReachTheEngineAndTheFirstFrameResetsTheBootCount() throws Exception
	{
		// A stored count of 1 becomes 2 on launch and goes back to 0 once a frame has been drawn.
		writeBootCount("1");
		FTTMainActivity activity = Robolectric.buildActivity(FTTMainActivity.class).setup().get();
		assertEquals("2", readBootCount());
		GL10 gl = StandInGL.gl();

		activity.mRenderer.onSurfaceCreated(gl, null);
		activity.mRenderer.onSurfaceChanged(gl, 800, 480);
		activity.mRenderer.onDrawFrame(gl);

		List<Object[]> screens = ShadowFTTJNI.calls("SetScreen");
		assertEquals("[0, 0][800, 480]", Arrays.toString(screens.get(0)) + Arrays.toString(screens.get(1)));
		assertEquals(800, FTTMainActivity.GetViewportWidth());
		assertEquals(480, FTTMainActivity.GetViewportHeight());
		assertEquals(1, ShadowFTTJNI.calls("step").size());
		assertEquals("0", readBootCount());
	}

	@Test
	public void vulkanTakesTheViewUnlessTheBootCountPreventsIt() throws Exception
	{
		// With early Vulkan, the content view is a plain SurfaceView rather than the GL view, and
		// mGLView stays null.
		ShadowFTTJNI.setInitializeVulkanEarly(true);
		FTTMainActivity activity = Robolectric.buildActivity(FTTMainActivity.class).setup().get();
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof SurfaceView && !(content instanceof FTTSurfaceView));
		assertNull(activity.mGLView);
		// The fake holder's callbacks stand in for the surface's life: a change to 1080 by 1920
		// sets the viewport, and destroying it tells the engine the Vulkan surface is lost.
		Set<SurfaceHolder.Callback> callbacks = shadowOf((SurfaceView) content).getFakeSurfaceHolder().getCallbacks();
		callbacks.forEach(callback -> callback.surfaceChanged(null, 0, 1080, 1920));
		assertEquals(1080, FTTMainActivity.GetViewportWidth());
		assertEquals(1920, FTTMainActivity.GetViewportHeight());
		FTTKeyboard.SetTextFieldPosition(20, 100, 300, 40);
		// The text field can be positioned against the Vulkan viewport as well, and its
		// coordinates come out as finite numbers.
		assertTrue(Float.isFinite(textField(activity).getX()) && Float.isFinite(textField(activity).getY()));
		callbacks.forEach(callback -> callback.surfaceDestroyed(null));
		assertTrue(ShadowFTTJNI.received("onVulkanSurfaceLost"));

		// The third boot attempt turns Vulkan off.
		writeBootCount("2");
		activity = Robolectric.buildActivity(FTTMainActivity.class).setup().get();
		// Here the count of 2 gives the GL view back.
		assertTrue(activity.mGLView instanceof FTTSurfaceView);
	}

	@Test
	public void lifecycleBackAndPermissionsReachTheEngine()
	{
		ActivityController<FTTMainActivity> controller = Robolectric.buildActivity(FTTMainActivity.class).setup();
		controller.get().onBackPressed();
		// Request code 2 makes the engine receive googleNeedsStoragePermission with 0, while
		// request code 3 adds nothing to the filtered log.
		controller.get().onRequestPermissionsResult(2, new String[0], new int[] { 0 });
		controller.get().onRequestPermissionsResult(3, new String[0], new int[] { 0 });
		controller.pause().resume().pause().stop().destroy();

		List<ShadowFTTJNI.Call> calls = ShadowFTTJNI.calls();
		// Only app lifecycle calls, the back press and the permission call are kept, so the order
		// below ignores everything else the activity sends.
		calls.removeIf(call -> !call.name.matches("app.*|backButtonPressed|googleNeedsStoragePermission"));
		// Setup's resume comes first, and then pause, resume, pause and destroy each report once;
		// stop sends nothing that matches.
		assertEquals("appResumed backButtonPressed googleNeedsStoragePermission appPaused appResumed appPaused appDestroyed ", names(calls));
		assertEquals(0, ShadowFTTJNI.calls("googleNeedsStoragePermission").get(0)[0]);
	}

	@Test
	public void touchesAndControllerInputReachTheEngineAndDeviceManager()
	{
		FTTMainActivity activity = Robolectric.buildActivity(FTTMainActivity.class).setup().get();

		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		properties[0].id = 0;
		properties[1].id = 1;
		coords[0].x = 10;
		coords[0].y = 20;
		coords[1].x = 30;
		coords[1].y = 40;
		// A pointer-down with two pointers reports each of them. The second AddTouch call carries
		// pointer 1 at 30, 40.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN, 2, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
		assertArrayEquals(new Object[] { 30f, 40f, 1 }, ShadowFTTJNI.calls("AddTouch").get(1));

		View view = activity.mGLView;
		assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B)));
		assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
		// B down sets bit 1 and D-pad right sets bit 31, as the value after B's release confirms.
		assertEquals((1 << 1) | (1 << 31), FTTDeviceManager.GetControllerButtons());
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
		assertEquals(1 << 31, FTTDeviceManager.GetControllerButtons());
		// A plain letter key is not a controller button and is not consumed.
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));

		MotionEvent.PointerCoords axes = new MotionEvent.PointerCoords();
		axes.setAxisValue(MotionEvent.AXIS_X, 0.5f);
		axes.setAxisValue(MotionEvent.AXIS_Y, -0.25f);
		// The stick event comes from device 7, and the shadow gives it a joystick device with an X
		// range of -1 to 1, so the view accepts it and passes both axis values on.
		MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { properties[0] },
				new MotionEvent.PointerCoords[] { axes }, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
		((ShadowInputEvent) Shadow.extract(stick)).setDevice(new InputDevice.Builder().setId(7).setSources(InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build());
		assertTrue(view.dispatchGenericMotionEvent(stick));
		assertEquals(0.5f, FTTDeviceManager.GetControllerAxisX(), 0);
		assertEquals(-0.25f, FTTDeviceManager.GetControllerAxisY(), 0);
		// A synthetic event has no device; it is left alone.
		assertFalse(view.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { properties[0] },
				new MotionEvent.PointerCoords[] { axes }, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0)));
	}

	@Test
	public void configChooserPicksTheBestScoringConfig()
	{
		// The array names take each array as red, green, blue, alpha, depth and stencil sizes.
		// Each array is kept by identity so the chosen config can be matched with assertSame.
		int[] rgba8888 = { 8, 8, 8, 8, 24, 8 }, rgb565 = { 5, 6, 5, 0, 24, 8 }, rgb565Depth16 = { 5, 6, 5, 0, 16, 8 }, rgb565NoStencil = { 5, 6, 5, 0, 24, 0 };
		FTTConfigChooser chooser = new FTTConfigChooser();

		// Among 8888, 565 and 565 without stencil, the full 565 config wins.
		assertSame(rgb565, ((StandInGL.Config) chooser.chooseConfig(StandInGL.egl(rgba8888, rgb565, rgb565NoStencil), null)).sizes);
		// 16-bit depth (16) costs less than a missing stencil (80); 8888 costs 16 too, and a tie goes to the later config.
		assertSame(rgb565Depth16, ((StandInGL.Config) chooser.chooseConfig(StandInGL.egl(rgb565NoStencil, rgb565Depth16), null)).sizes);
		assertSame(rgba8888, ((StandInGL.Config) chooser.chooseConfig(StandInGL.egl(rgb565NoStencil, rgb565Depth16, rgba8888), null)).sizes);
		try
		{
			// An EGL that offers no config makes the chooser throw IllegalArgumentException.
			chooser.chooseConfig(StandInGL.egl(), null);
			fail("no config offered");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void webPagesAndEmailsLeaveAsIntents() throws Exception
	{
		FTTMainActivity activity = Robolectric.buildActivity(FTTMainActivity.class).setup().get();

		// With false the page opens as a direct VIEW intent, and with true that same VIEW intent
		// is wrapped in a chooser.
		FTTURLManager.OpenWebpage("https://example.org/news", false);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.org/news"), view.getData());
		FTTURLManager.OpenWebpage("https://example.org/news", true);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// The file is never created; only its path goes into the email as a file Uri stream.
		File file = new File(activity.getExternalFilesDir(null), "profile.dat");
		FTTEmailManager.EmailAttachment("player@example.org", "My profile", file.getAbsolutePath());
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "player@example.org" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("My profile", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void keyboardFieldIsPlacedInScreenPixelsAndRestoresImmersiveMode()
	{
		FTTMainActivity activity = Robolectric.buildActivity(FTTMainActivity.class).setup().get();
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		// The surface is half the screen in each direction, so field coordinates are doubled into
		// screen pixels: (10, 20, 100, 40) becomes x 20, y 40, width 200, height 80.
		activity.mRenderer.onSurfaceChanged(StandInGL.gl(), screenWidth / 2, screenHeight / 2);

		FTTKeyboard.SetTextFieldPosition(10, 20, 100, 40);
		FTTKeyboard.SetText("hello");
		FTTKeyboard.ShowKeyboard();
		EditText field = textField(activity);

		assertEquals(20f, field.getX(), 0.01);
		assertEquals(40f, field.getY(), 0.01);
		assertEquals(200, field.getLayoutParams().width);
		assertEquals(80, field.getLayoutParams().height);
		assertEquals("hello", FTTKeyboard.GetText());
		assertEquals(View.VISIBLE, field.getVisibility());
		// A text over the maximum is cut to it, with the cursor at its end.
		FTTKeyboard.SetMaximumCharacters(8);
		FTTKeyboard.SetText("Christopher");
		assertEquals("Christop", FTTKeyboard.GetText());
		assertEquals(8, field.getSelectionStart());

		// The keyboard has closed (the window is full height again), so immersive mode comes back.
		activity.getWindow().getDecorView().setSystemUiVisibility(0);
		assertFalse(FTTKeyboard.Visible());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		// Hiding leaves the field in the layout but invisible.
		FTTKeyboard.HideKeyboard();
		assertEquals(View.INVISIBLE, field.getVisibility());
	}
}
