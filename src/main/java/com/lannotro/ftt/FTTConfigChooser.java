/*
 * Picks an EGL config for an OpenGL ES 2.0 GLSurfaceView. The public chooseConfig asks EGL for
 * every config that meets the minimum sizes in mConfigSpec. The private overload then scores each
 * config against the BEST_* sizes and keeps the lowest score. Scoring favours RGB565 with no
 * alpha, a 24-bit depth buffer and an 8-bit stencil buffer, and a shortfall costs more than a
 * surplus. An EGL failure or an empty result throws IllegalArgumentException.
 */
package com.lannotro.ftt;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

// An EGL config chooser that we feel is good.
public class FTTConfigChooser implements GLSurfaceView.EGLConfigChooser
{
    // Subclasses can adjust these values:
    protected int[] mConfigSpec;

    // Renderable-type bit for OpenGL ES 2.0
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * Target sizes used only in scoring. BEST_STENCIL_SIZE also caps how much colour surplus is
     * charged at the low rate.
     */
    private static final int BEST_RED_SIZE = 5;
    private static final int BEST_GREEN_SIZE = 6;
    private static final int BEST_BLUE_SIZE = 5;
    private static final int BEST_ALPHA_SIZE = 0;
    /**
     * Lower bounds sent to EGL in mConfigSpec. MIN_DEPTH_SIZE is also used in scoring.
     */
    private static final int MIN_RED_SIZE = 4;
    private static final int MIN_GREEN_SIZE = 4;
    private static final int MIN_BLUE_SIZE = 4;
    private static final int MIN_ALPHA_SIZE = 0;
    private static final int BEST_DEPTH_SIZE = 24;
    private static final int MIN_DEPTH_SIZE = 16;
    private static final int BEST_STENCIL_SIZE = 8;
    private static final int MIN_STENCIL_SIZE = 0;

    public FTTConfigChooser()
    {
        // Attribute/value pairs ended by EGL_NONE. EGL returns only configs that support ES 2.0
        // and have at least these sizes.
        mConfigSpec = new int[] {
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, MIN_RED_SIZE,
                EGL10.EGL_GREEN_SIZE, MIN_GREEN_SIZE,
                EGL10.EGL_BLUE_SIZE, MIN_BLUE_SIZE,
                EGL10.EGL_ALPHA_SIZE, MIN_ALPHA_SIZE,
                EGL10.EGL_DEPTH_SIZE, MIN_DEPTH_SIZE,
                EGL10.EGL_STENCIL_SIZE, MIN_STENCIL_SIZE,
                EGL10.EGL_NONE
        };
    }

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        // Get the number of acceptable configurations

        int[] num_config = new int[1];
        // The first call passes no array, so EGL only writes the match count into num_config[0].
        if(egl.eglChooseConfig(display, mConfigSpec, null, 0, num_config) == false)
            throw new IllegalArgumentException("eglChooseConfig failed");
        int numConfigs = num_config[0];

        if(numConfigs <= 0)
            throw new IllegalArgumentException("No configs match configSpec");

        // Get the current configurations

        EGLConfig[] configs = new EGLConfig[numConfigs];
        // The second call fills configs with up to numConfigs matches.
        if(egl.eglChooseConfig(display, mConfigSpec, configs, numConfigs, num_config) == false)
            throw new IllegalArgumentException("eglChooseConfig#2 failed");

        // And score them...

        EGLConfig config = chooseConfig(egl, display, configs);
        if(config == null)
            throw new IllegalArgumentException("No config chosen");

        return config;
    }

    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
    {
        // Starting bound: a config scoring above 10000 is never latched, and if every config does,
        // the null result makes the caller throw.
        int bestScore = 10000;

        EGLConfig latchedConfig = null;
        // Fixed at 1, so a colour surplus costs 1 per bit and a shortfall costs 10 per bit.
        int ValueWeightMultiplier = 1;
        for(EGLConfig config : configs) {

            int PlatformScore = 0;

            // An attribute EGL cannot report reads as 0 and scores as a large shortfall. For
            // depth, 16 adds 16, 0 adds 240 and 32 adds 8.
            int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

            int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
            int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
            int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
            int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);


            // Colour above the target, up to 8 bits, costs 1 per bit; anything below the target or
            // above 8 costs 10 per bit. For example, red 8 adds 3 and red 4 adds 10.
            if( r > BEST_RED_SIZE && r <= BEST_STENCIL_SIZE )        {PlatformScore += (r - BEST_RED_SIZE) * ValueWeightMultiplier;}
            else if (r == BEST_RED_SIZE)                             {PlatformScore += 0;}
            else                                                     {PlatformScore += Math.abs(r - BEST_RED_SIZE) * (ValueWeightMultiplier * 10);}

            if( g > BEST_GREEN_SIZE && g <= BEST_STENCIL_SIZE )      {PlatformScore += (g - BEST_GREEN_SIZE) * ValueWeightMultiplier;}
            else if (g == BEST_GREEN_SIZE)                           {PlatformScore += 0;}
            else                                                     {PlatformScore += Math.abs(g - BEST_GREEN_SIZE) * (ValueWeightMultiplier * 10);}

            if( b > BEST_BLUE_SIZE && b <= BEST_STENCIL_SIZE )       {PlatformScore += (b - BEST_BLUE_SIZE) * ValueWeightMultiplier;}
            else if (b == BEST_BLUE_SIZE)                            {PlatformScore += 0;}
            else                                                     {PlatformScore += Math.abs(b - BEST_BLUE_SIZE) * (ValueWeightMultiplier * 10);}

            // With an alpha target of 0, each alpha bit up to 8 adds 1. So RGBA8888 with depth 24
            // and stencil 8 scores 3+2+3+8 = 16, against 0 for RGB565.
            if( a > BEST_ALPHA_SIZE && a <= BEST_STENCIL_SIZE )      {PlatformScore += (a - BEST_ALPHA_SIZE) * ValueWeightMultiplier;}
            else if (a == BEST_ALPHA_SIZE)                           {PlatformScore += 0;}
            else                                                     {PlatformScore += Math.abs((a - BEST_ALPHA_SIZE)) * (ValueWeightMultiplier * 10);}


            // Prefer a 24-bit depth buffer, with 16 bits as the lesser penalty
            if (d > BEST_DEPTH_SIZE && d <= 32)                      {PlatformScore += (d - BEST_DEPTH_SIZE);}
            else if (d == BEST_DEPTH_SIZE)                           {PlatformScore += 0;}
            else if(d == MIN_DEPTH_SIZE)                             {PlatformScore += Math.abs((d - BEST_DEPTH_SIZE) * 2);}
            else                                                     {PlatformScore += Math.abs((d - BEST_DEPTH_SIZE) * 10);}




            // Only a stencil size of exactly 8 is free; any other size costs 10 per bit of
            // difference, so both 0 and 16 add 80.
            if( s > BEST_STENCIL_SIZE && s <= BEST_STENCIL_SIZE )    {PlatformScore += (s - BEST_STENCIL_SIZE);}
            else if (s == BEST_STENCIL_SIZE)                         {PlatformScore += 0;}
            else                                                     {PlatformScore += Math.abs((s - BEST_STENCIL_SIZE) * 10);}


            // The <= lets a later config replace an earlier one with the same score, so ties go to
            // the last config in EGL's order.
            if (PlatformScore <= bestScore) {
                latchedConfig = config;
                bestScore = PlatformScore;
            }
        }

        return latchedConfig;
    }

    private int findConfigAttrib(EGL10 egl, EGLDisplay display,
                                 EGLConfig config, int attribute, int defaultValue)
    {

        // mValue is one shared output cell reused by every query, so its value is copied out
        // before the next call overwrites it.
        if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
            return mValue[0];
        }
        return defaultValue;
    }

    private int[] mValue = new int[1];
}
