package com.lannotro.ftt;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class FTTGLRender implements GLSurfaceView.Renderer 
{
	// Called to draw the current frame.
	@Override
	public void onDrawFrame(GL10 unused) 
	{
		FTTJNI.step();
	}

	// Called when the surface changed size.
	@Override
	public abstract void onSurfaceChanged(GL10 unused, int width, int height);

	// Called when the surface is created or recreated.
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		// The screen size is reset to zero here; the real size is expected from onSurfaceChanged,
		// which follows surface creation.
		FTTJNI.SetScreen( 0, 0 );
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
	}
	
	public void onSurfaceDestroyed(GL10 unused, EGLConfig config)
	{
		// Leaf classes decide how to handle this event
	}
	
	public void onSurfaceLost()
	{
		// Leaf classes decide how to handle this event
	}
}
