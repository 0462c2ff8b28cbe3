/*
 * Declares the Java side of the native game library: entry points for frame steps, screen, asset
 * and input setup, lifecycle events, and results from Facebook, Google, ad caching, purchase
 * verification and expansion downloads. Each method is static native, so the library that provides
 * it must be loaded before its first call, or the call throws UnsatisfiedLinkError.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Surface;

public class FTTJNI
{
	public static native void getJNIEnv(Context activity);
	public static native void step();
    public static native void SetScreen(int w, int h);
    public static native void getAssetManager(AssetManager mgr);
    /**
     * Each call passes one touch's coordinates with its id.
     */
    public static native void AddTouch(float x, float y, int id);
    public static native void SetScreenSize(float scale);
    public static native void haveReceivedFacebookFriendScores(int result);
    public static native void setExpansionPath(String expPath);
    public static native void setExternalFilesDir(String externalFilePath);
    public static native void setExpansionProgress(int progressPercent);
    public static native void setExpansionRequired(boolean required);
    public static native void setHaveExpansion();
    /**
     * Methods with return values hand native state back to Java, such as a count of energy seconds
     * or the connection flags below.
     */
    public static native int  getEnergySeconds();
    public static native void rewardUser(int freeSpin);
    public static native void areConnectedToFacebook();
    public static native void areConnectedToGoogle(boolean bConnected);
    public static native void backButtonPressed();
    public static native void failedToConnectToFacebook();
    public static native void facebookPostSucceeded();
    public static native void googlePostSucceeded();
    public static native void googleNeedsStoragePermission( int result);
    public static native void haveLoadedGoogleSavedGame(boolean bLoaded, String sSummary);
    public static native void setDeviceModel(String sDeviceModel);
    public static native boolean getAreConnectedToGoogle();
    public static native boolean getAreConnectedToFacebook();
    public static native void ShowDownloadMessageBox();
    /**
     * These three methods forward activity lifecycle changes so native code can react to pause,
     * resume and teardown.
     */
    public static native void appResumed();
    public static native void appPaused();
    public static native void appDestroyed();
    public static native boolean LoadProfile();
    public static native void SafeModeResetProfile();
    public static native void SafeModeResetCustomData();
    public static native void SafeModeSetInSafeMode();
    public static native void SafeModeExitSafeMode();
    public static native void SafeModeSetNotInSafeMode();
    public static native void AdjustVerificationSucceeded();
    public static native void AdjustVerificationFailed();
    public static native void cacheRewardedVideoFailed(int failedReason);
    
    public static native boolean HaveServerTimeForMatch();
    public static native boolean initializeVulkanEarly();
    /**
     * The acquired Surface is passed to native code, and onVulkanSurfaceLost reports that it is no
     * longer usable.
     */
    public static native void onVulkanSurfaceAcquired(Surface surface);
    public static native void onVulkanSurfaceLost();
}
