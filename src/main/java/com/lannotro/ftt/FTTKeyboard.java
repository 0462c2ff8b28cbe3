/*
 * Drives one EditText that the game uses as its text box and as the anchor for the soft keyboard.
 * Initialise must run first. It creates the field with zero size and adds it to the activity's
 * content, and SetTextFieldPosition later maps game viewport coordinates to screen pixels to place
 * and size it. Most setters post a Runnable to the UI thread, so their effects land after the call
 * returns, while GetText and GetTextLength read the field directly. mKeyboardVisible is written by
 * ShowKeyboard and HideKeyboard, and also by Visible, which infers keyboard presence from the
 * window's visible height.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class FTTKeyboard 
{
	private static FTTMainActivity mActivity = null;
	private static CustomEditText mEditText;
	private static boolean mbIsShown = false;
	private static String msPlaceholder;

	public static int miMaxChars = 512;
	public static boolean mbMultiLine = false;
	private static final String LOG_TAG = "Keyboard"; 
	
	private static String mText; 
	
	public static boolean Visible()
	{
	    // here it can be the soft keyboard is hidden
	    Rect r = new Rect();
	    mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
	    int screenHeight = r.bottom;
	    
	    boolean haveBefore = mKeyboardVisible;
	    
	    // The threshold is three quarters of the default height. For example, with 1920 the
	    // threshold is 1440, so a visible bottom of 1000 counts as keyboard shown and 1800 as
	    // hidden; the multiply happens before the integer divide.
	    if (screenHeight < mActivity.GetDefaultHeight() * 3 / 4)
	    {
	        // it can be a keyboard
	        mKeyboardVisible = true;
	    }
	    else
	    {
	        mKeyboardVisible = false;
	        // Immersive mode is restored only on the shown-to-hidden transition, so polling while
	        // already hidden does not repost it.
	        if (haveBefore)
	        {
	        	mActivity.runOnUiThread(new Runnable()
	        	{
	        		public void run()
	        		{
	        			mActivity.SetImmersiveMode();
	        		}
	        	});
	        }
	        	
	    }
	    
	    return mKeyboardVisible;
	}
	
	/**
	 * Set by the ShowKeyboard and HideKeyboard runnables when they run, and by Visible;
	 * ToggleKeyboard reads it at call time.
	 */
	private static boolean mKeyboardVisible = false;

	public static void Initialise(FTTMainActivity activity)
	{
		mActivity = activity;
		mEditText = new CustomEditText(mActivity);
		
		mEditText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		mEditText.setSingleLine();
		mEditText.setTextColor(Color.WHITE);
		mEditText.setPadding(0, 0, 0, 0);
		mEditText.setBackgroundColor(Color.TRANSPARENT);
		// Zero width and height keep the field from taking screen space until SetTextFieldPosition
		// gives it a size.
		mActivity.addContentView(mEditText, new ViewGroup.LayoutParams(0, 0));
		// Disable Fullscreen mode
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
		mEditText.setVisibility(View.VISIBLE);
	    SetFontSize(20);
	}
	
	// Set the font size
	public static void SetFontSize(final int iSize)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The size is applied in pixels after pxFromDp; for example, 20 dp at density 2.0
				// gives 40 px.
				mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxFromDp(iSize, mActivity.getApplicationContext()));
			}
		});
	}
		
	// Convert from DPs to Pixels, so SetFontSize has a device independent way of setting the size
    public static float pxFromDp(final float dp, Context context)
    {
           return dp * context.getResources().getDisplayMetrics().density;
    }
	
	public static void SetMaximumCharacters(final int iMax)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				miMaxChars = iMax;
				InputFilter[] filterArray = new InputFilter[1];
				// This single-entry array replaces any filters already set on the field.
				filterArray[0] = new InputFilter.LengthFilter(iMax);
				mEditText.setFilters(filterArray);
			}
		});
	}
	
	public static int GetMaximumCharacters(int iMax)
	{
		return miMaxChars;
	}
	
	public static void SetMultiLine(boolean bMulti)
	{
		mbMultiLine = bMulti;
	}
	
	public static String GetText()
	{
		String result = mEditText.getText().toString();
		return result;
	}
	
	public static void SetText(final String sKeyboardText)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mText = sKeyboardText;
				mEditText.setText(mText, TextView.BufferType.NORMAL);			
				// Moving the selection to the end puts the cursor after the new text.
				mEditText.setSelection(mEditText.getText().length());
			}
		});
	}
	
	public static int GetTextLength()
	{
		String s = GetText();
		int length = s.length();
		
		return length;
	}
	
	public static void SetPlaceHolderText(final String sText)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				msPlaceholder = sText;
				mEditText.setHint(sText);
			}
		});
	}
	  
	public static void EnableTextfield(final boolean bEnable)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (bEnable)
				{
					mEditText.setVisibility(View.VISIBLE);
					mEditText.setTextColor(Color.WHITE);
					mEditText.setFocusableInTouchMode(true);
				    // Restores the placeholder saved by SetPlaceHolderText, which the disabling
				    // branch blanks.
				    mEditText.setHint(msPlaceholder);
				}
				else
				{
					mEditText.setVisibility(View.GONE);
					mEditText.setTextColor(Color.TRANSPARENT);
					mEditText.setFocusable(false);
				    mEditText.setHint("");
				}
			}
		});
	}
	
	public static void ToggleKeyboard()
	{
		// Decides from the flag as it is at this call; a Show or Hide posted just before may not
		// have run and updated it yet.
		if (FTTKeyboard.mKeyboardVisible)
		{
			FTTKeyboard.HideKeyboard();
		}
		else
		{
			FTTKeyboard.ShowKeyboard();
		}
	}
	public static void ShowKeyboard()
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The field is made visible and focused before showSoftInput, so the keyboard has
				// a focused view to serve.
				mEditText.setVisibility(View.VISIBLE);
				mEditText.requestFocus();
				imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
			    mKeyboardVisible = true;
			}
		});
	}
	
	public static void HideKeyboard()
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The field's window token identifies the window the keyboard is hidden from.
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mEditText.clearFocus();
			    mEditText.setVisibility(View.INVISIBLE);
			    mKeyboardVisible = false;
			}
		});
	}
	 
	public static void SetTextFieldPosition(final int iX, final int iY, final int iW, final int iH)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ViewGroup.LayoutParams params = mEditText.getLayoutParams();
				DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
				
				Log.d(LOG_TAG, "dm.widthPixels = " + dm.widthPixels);
				Log.d(LOG_TAG, "dm.heightPixels = " + dm.heightPixels);
				Log.d(LOG_TAG, "GetViewportWidth() = " + FTTMainActivity.GetViewportWidth());
				Log.d(LOG_TAG, "GetViewportHeight() = " + FTTMainActivity.GetViewportHeight());
				
				float fWidthScreen = dm.widthPixels;
				float fHeightScreen = dm.heightPixels;
				
				float fWidthGame = FTTMainActivity.GetViewportWidth();
				float fHeightGame = FTTMainActivity.GetViewportHeight();
				
				// Scale from game viewport to screen pixels; for example, a 1080 px screen width
				// over a 540-wide viewport gives 2.0.
				float fScaleX = fWidthScreen / fWidthGame;
				float fScaleY = fHeightScreen / fHeightGame;
				
				Log.d(LOG_TAG, "scaleX = " + fScaleX);
				Log.d(LOG_TAG, "scaleY = " + fScaleY);
				
				// With a scale of 2.0, a game x of 100 places the field at 200 px, and a width of
				// 300 below becomes 600 px.
				float x = fScaleX * iX;
				float y = fScaleY * iY;
				
				// We need to do some scaling here depending upon the resolution of the device
				mEditText.setX(x);
				mEditText.setY(y);
				int w = (int)(iW * fScaleX);
				int h = (int)(iH * fScaleY);
	 
				Log.d(LOG_TAG, "iW = " + w);
				Log.d(LOG_TAG, "iH = " + h);
			    params.width = w;
			    params.height =h;
				
				// commit the changes
				mEditText.setLayoutParams(params);
			}
		});
	}
}
