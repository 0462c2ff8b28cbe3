/*
 * Lets GL code run on the host: gl() gives a proxy GL10 whose methods do nothing, and egl() gives
 * an EGL10 that offers the given size arrays, read in ATTRIBUTES order, as its configs. Every
 * other EGL call returns false or null.
 */
package com.lannotro.host;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GL driver, which Robolectric does not have: a GL10 that draws nothing,
 * and an EGL10 that offers the given configs (each as red, green, blue, alpha, depth and stencil
 * sizes) to eglChooseConfig and answers eglGetConfigAttrib from them.
 */
public class StandInGL
{
	public static class Config extends EGLConfig
	{
		public final int[] sizes;

		Config(int[] sizes)
		{
			this.sizes = sizes;
		}
	}

	private static final int[] ATTRIBUTES = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
			EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE };

	public static GL10 gl()
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> null);
	}

	public static EGL10 egl(int[]... configSizes)
	{
		return new EGL(configSizes);
	}

	/** Written out rather than proxied: a proxy would initialise EGL10, whose constants need the native EGL. */
	static class EGL implements EGL10
	{
		private final int[][] configSizes;

		EGL(int[][] configSizes)
		{
			this.configSizes = configSizes;
		}

		public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] count)
		{
			// The spec is ignored here, unlike real EGL, which returns only configs that match the
			// requested attributes. Every given config is offered in its given order, and a null
			// configs array only receives the count.
			count[0] = configs == null ? configSizes.length : Math.min(size, configSizes.length);
			for (int i = 0; configs != null && i < count[0]; i++)
				configs[i] = new Config(configSizes[i]);
			return true;
		}

		public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
		{
			for (int i = 0; i < ATTRIBUTES.length; i++)
			{
				if (ATTRIBUTES[i] == attribute)
				{
					value[0] = ((Config) config).sizes[i];
					return true;
				}
			}
			return false;
		}

		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] count) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int readdraw) { return null; }
		public EGLDisplay eglGetDisplay(Object nativeDisplay) { return null; }
		public int eglGetError() { return EGL10.EGL_SUCCESS; }
		public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return false; }
		public String eglQueryString(EGLDisplay d, int name) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
	}
}
