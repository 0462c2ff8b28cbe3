package com.lannotro.ftt;

import android.content.Context;
import android.widget.EditText;

/**
 * The text field that FTTKeyboard places over the game.
 */
public class CustomEditText extends EditText
{
	/**
	 * Only the Context constructor exists, so this view can't be inflated from XML.
	 */
	public CustomEditText(Context context)
	{
		super(context);
	}
}
