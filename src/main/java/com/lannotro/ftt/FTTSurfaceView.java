/*
 * Turns game controller input into calls on FTTDeviceManager. Key downs set one bit per button in
 * a 32-bit mask and key ups clear it, while joystick motion events pass on the raw X and Y axis
 * values. Keys and events that are not mapped are reported as unhandled.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class FTTSurfaceView extends GLSurfaceView
{

    public FTTSurfaceView(Context context)
    {
        super(context);
    }
 
    public FTTSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
    }
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean bConsumed = true;
    	
        //this handles the dpad keys and some of the buttons on the controller
        int buttonCode = keyCode - KeyEvent.KEYCODE_BUTTON_A;
        
        // The 28 key codes from KEYCODE_BUTTON_A upward map to bits 0 to 27; e.g. BUTTON_B, one
        // code past BUTTON_A, sets bit 1, value 2.
        if( buttonCode >= 0 && buttonCode < 28 )
        {
        	int iButtons = 1 << buttonCode;
        	FTTDeviceManager.SetControllerButtons(iButtons);
        }
        else 
        {
        	buttonCode = keyCode - KeyEvent.KEYCODE_DPAD_UP;
            
        	// DPAD_UP, DOWN, LEFT and RIGHT are consecutive codes that map to bits 28 to 31; RIGHT
        	// gives 1 << 31, the int sign bit.
        	if( buttonCode >= 0 && buttonCode < 4 )
        	{
        		int iButtons = 1 << ( buttonCode + 28 );
        		FTTDeviceManager.SetControllerButtons(iButtons);
        	}
            else
	        {        		
            	// Returning false leaves other keys to the default handling.
            	bConsumed = false;
	        }
        }
        
        return bConsumed;
    }
 
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	boolean bConsumed = true;
    	
        //this handles the dpad keys and some of the buttons on the controller
        int buttonCode = keyCode - KeyEvent.KEYCODE_BUTTON_A;
        
        // Mirrors onKeyDown, so each release clears exactly the bit that its press set.
        if( buttonCode >= 0 && buttonCode < 28 )
        {
        	int iButtons = 1 << buttonCode;
        	FTTDeviceManager.ClearControllerButtons(iButtons);
        }
        else 
        {
        	buttonCode = keyCode - KeyEvent.KEYCODE_DPAD_UP;
            
        	if( buttonCode >= 0 && buttonCode < 4 )
        	{
        		int iButtons = 1 << ( buttonCode + 28 );
        		FTTDeviceManager.ClearControllerButtons(iButtons);
        	}
            else
	        {
            	bConsumed = false;
	        }
        }
 
        return bConsumed;
    }
    
    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
       boolean handled = false;
       
    	// getDevice() returns null for synthetic events; they are left for the default handling.
    	if( event.getDevice() == null )
    		return handled;
       
        int iSources = event.getDevice().getSources();
        // SOURCE_JOYSTICK includes the joystick class bit, so the mask reduces to that class and
        // matches any joystick-class device.
        int iMask = ( InputDevice.SOURCE_JOYSTICK & InputDevice.SOURCE_CLASS_JOYSTICK );
        
        if( ( iSources & iMask ) != 0 )
        {
	        float x,y;
	        
	        int iIndex = MotionEvent.AXIS_X;
	        
	        InputDevice.MotionRange rangeX = event.getDevice().getMotionRange(iIndex);
	        
	        float fMinX = rangeX.getMin();
	        float fMaxX = rangeX.getMax();
	        
	        // Axis values are passed on as read, with no scaling to the device's range.
	        x = event.getAxisValue(iIndex);	                      
	        
	        iIndex = MotionEvent.AXIS_Y;
	        
	        y = event.getAxisValue(iIndex);
	
	        FTTDeviceManager.SetControllerAxisX( x );
	        FTTDeviceManager.SetControllerAxisY( y );
	        
	        // Consumes the event for joystick devices; events from other devices return false.
	        handled = true;
        }
       
       return handled;
   }
}
