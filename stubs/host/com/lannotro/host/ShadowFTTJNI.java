/*
 * Records every FTTJNI call that reaches this Robolectric shadow as a Call holding its name and
 * arguments, in order, and calls(), calls(name) and received(name) read that record. The Google
 * and Facebook getters answer from flags set by the matching calls, initializeVulkanEarly answers
 * from setInitializeVulkanEarly, and every other return value is fixed. Static state outlives a
 * test, so recording, the setter and the readers first compare the current application with the
 * last one seen and clear the record and flags when it has changed.
 */
package com.lannotro.host;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.Surface;

import com.lannotro.ftt.FTTJNI;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native engine (the FTTJNI library), which is not part of this project: a
 * Robolectric shadow of FTTJNI that records every call it receives, in order and with its
 * arguments. The getters answer from what the engine was told; the rest answer their type's zero.
 */
@Implements(FTTJNI.class)
public class ShadowFTTJNI
{
	/** One call that reached the engine. */
	public static class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			return name + Arrays.toString(args);
		}
	}

	private static final List<Call> mCalls = new ArrayList<Call>();
	private static boolean mbConnectedToGoogle = false;
	private static boolean mbConnectedToFacebook = false;
	private static boolean mbInitializeVulkanEarly = false;
	private static Application mApplication = null;

	/**
	 * Each test runs a new application; the engine starts afresh with it, since Robolectric keeps
	 * static state between tests.
	 */
	private static synchronized void startWithApplication()
	{
		if (mApplication != RuntimeEnvironment.getApplication())
		{
			mApplication = RuntimeEnvironment.getApplication();
			mCalls.clear();
			mbConnectedToGoogle = false;
			mbConnectedToFacebook = false;
			mbInitializeVulkanEarly = false;
		}
	}

	private static synchronized void record(String name, Object... args)
	{
		startWithApplication();
		mCalls.add(new Call(name, args));
	}

	/** Makes initializeVulkanEarly answer the given value. */
	public static synchronized void setInitializeVulkanEarly(boolean bEarly)
	{
		startWithApplication();
		mbInitializeVulkanEarly = bEarly;
	}

	/** Every call so far, in order. */
	public static synchronized List<Call> calls()
	{
		startWithApplication();
		// Returning a copy means a list the caller holds does not change under later record()
		// calls.
		return new ArrayList<Call>(mCalls);
	}

	/** The arguments of each call of the given name, in order. */
	public static synchronized List<Object[]> calls(String name)
	{
		List<Object[]> result = new ArrayList<Object[]>();
		for (Call call : calls())
		{
			if (call.name.equals(name))
				result.add(call.args);
		}
		return result;
	}

	public static synchronized boolean received(String name)
	{
		return !calls(name).isEmpty();
	}

	@Implementation protected static void getJNIEnv(Context activity) { record("getJNIEnv", activity); }
	@Implementation protected static void step() { record("step"); }
	@Implementation protected static void SetScreen(int w, int h) { record("SetScreen", w, h); }
	@Implementation protected static void getAssetManager(AssetManager mgr) { record("getAssetManager", mgr); }
	@Implementation protected static void AddTouch(float x, float y, int id) { record("AddTouch", x, y, id); }
	@Implementation protected static void SetScreenSize(float scale) { record("SetScreenSize", scale); }
	@Implementation protected static void haveReceivedFacebookFriendScores(int result) { record("haveReceivedFacebookFriendScores", result); }
	@Implementation protected static void setExpansionPath(String expPath) { record("setExpansionPath", expPath); }
	@Implementation protected static void setExternalFilesDir(String path) { record("setExternalFilesDir", path); }
	@Implementation protected static void setExpansionProgress(int percent) { record("setExpansionProgress", percent); }
	@Implementation protected static void setExpansionRequired(boolean required) { record("setExpansionRequired", required); }
	@Implementation protected static void setHaveExpansion() { record("setHaveExpansion"); }
	@Implementation protected static int getEnergySeconds() { record("getEnergySeconds"); return 0; }
	@Implementation protected static void rewardUser(int freeSpin) { record("rewardUser", freeSpin); }
	@Implementation protected static void areConnectedToFacebook() { record("areConnectedToFacebook"); mbConnectedToFacebook = true; }
	@Implementation protected static void areConnectedToGoogle(boolean b) { record("areConnectedToGoogle", b); mbConnectedToGoogle = b; }
	@Implementation protected static void backButtonPressed() { record("backButtonPressed"); }
	@Implementation protected static void failedToConnectToFacebook() { record("failedToConnectToFacebook"); mbConnectedToFacebook = false; }
	@Implementation protected static void facebookPostSucceeded() { record("facebookPostSucceeded"); }
	@Implementation protected static void googlePostSucceeded() { record("googlePostSucceeded"); }
	@Implementation protected static void googleNeedsStoragePermission(int result) { record("googleNeedsStoragePermission", result); }
	@Implementation protected static void haveLoadedGoogleSavedGame(boolean bLoaded, String summary) { record("haveLoadedGoogleSavedGame", bLoaded, summary); }
	@Implementation protected static void setDeviceModel(String deviceModel) { record("setDeviceModel", deviceModel); }
	@Implementation protected static boolean getAreConnectedToGoogle() { record("getAreConnectedToGoogle"); return mbConnectedToGoogle; }
	@Implementation protected static boolean getAreConnectedToFacebook() { record("getAreConnectedToFacebook"); return mbConnectedToFacebook; }
	@Implementation protected static void ShowDownloadMessageBox() { record("ShowDownloadMessageBox"); }
	@Implementation protected static void appResumed() { record("appResumed"); }
	@Implementation protected static void appPaused() { record("appPaused"); }
	@Implementation protected static void appDestroyed() { record("appDestroyed"); }
	@Implementation protected static boolean LoadProfile() { record("LoadProfile"); return true; }
	@Implementation protected static void SafeModeResetProfile() { record("SafeModeResetProfile"); }
	@Implementation protected static void SafeModeResetCustomData() { record("SafeModeResetCustomData"); }
	@Implementation protected static void SafeModeSetInSafeMode() { record("SafeModeSetInSafeMode"); }
	@Implementation protected static void SafeModeExitSafeMode() { record("SafeModeExitSafeMode"); }
	@Implementation protected static void SafeModeSetNotInSafeMode() { record("SafeModeSetNotInSafeMode"); }
	@Implementation protected static void AdjustVerificationSucceeded() { record("AdjustVerificationSucceeded"); }
	@Implementation protected static void AdjustVerificationFailed() { record("AdjustVerificationFailed"); }
	@Implementation protected static void cacheRewardedVideoFailed(int reason) { record("cacheRewardedVideoFailed", reason); }
	@Implementation protected static boolean HaveServerTimeForMatch() { record("HaveServerTimeForMatch"); return false; }
	@Implementation protected static boolean initializeVulkanEarly() { record("initializeVulkanEarly"); return mbInitializeVulkanEarly; }
	@Implementation protected static void onVulkanSurfaceAcquired(Surface surface) { record("onVulkanSurfaceAcquired", surface); }
	@Implementation protected static void onVulkanSurfaceLost() { record("onVulkanSurfaceLost"); }
}
