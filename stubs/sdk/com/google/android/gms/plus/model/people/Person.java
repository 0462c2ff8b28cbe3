package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google+'s Person: a person's id, display name and picture.
 */
public class Person
{
	private final String mId;
	private final String mDisplayName;
	private final Image mImage;

	public static class Image
	{
		private final String mUrl;

		Image(String url)
		{
			mUrl = url;
		}

		public boolean hasUrl()
		{
			return mUrl != null;
		}

		public String getUrl()
		{
			return mUrl;
		}
	}

	public Person(String id, String displayName, String imageUrl)
	{
		mId				= id;
		mDisplayName	= displayName;
		mImage			= new Image(imageUrl);
	}

	public boolean hasId()
	{
		return mId != null;
	}

	public String getId()
	{
		return mId;
	}

	public boolean hasDisplayName()
	{
		return mDisplayName != null;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public Image getImage()
	{
		return mImage;
	}

	/** 0: a person (the stand-in holds no pages). */
	public int getObjectType()
	{
		return 0;
	}
}
