package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Audience Network's NativeAdView: renders a loaded native ad as a template of the
 * type's height (in dp): its title and a call-to-action button, in the attributes' colours.
 */
public class NativeAdView
{
	public enum Type
	{
		HEIGHT_100(100), HEIGHT_120(120), HEIGHT_300(300), HEIGHT_400(400);

		final int mHeight;

		Type(int height)
		{
			mHeight = height;
		}
	}

	public static View render(Context context, NativeAd ad, Type type, NativeAdViewAttributes attributes)
	{
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(attributes.mBackgroundColor);
		TextView title = new TextView(context);
		title.setText(ad.getAdTitle());
		Button button = new Button(context);
		button.setText(ad.getAdCallToAction());
		button.setBackgroundColor(attributes.mButtonColor);
		button.setTextColor(attributes.mButtonTextColor);
		view.addView(title);
		view.addView(button);
		ad.registerViewForInteraction(view);
		float density = context.getResources().getDisplayMetrics().density;
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (type.mHeight * density)));
		return view;
	}
}
