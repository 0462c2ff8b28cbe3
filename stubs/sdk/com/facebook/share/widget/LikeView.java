package com.facebook.share.widget;

import android.content.Context;
import android.view.View;

/** Stand-in for the Facebook SDK's LikeView: a plain View; the object it is set to like is not used. */
public class LikeView extends View
{
	public enum ObjectType
	{
		PAGE, OPEN_GRAPH
	}

	public LikeView(Context context)
	{
		super(context);
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType)
	{
	}
}
