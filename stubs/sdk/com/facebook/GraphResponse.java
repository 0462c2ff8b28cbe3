package com.facebook;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's GraphResponse: the answer of a Graph request, or its error. */
public class GraphResponse
{
	private final JSONObject mObject;
	private final FacebookRequestError mError;

	GraphResponse(JSONObject object, FacebookRequestError error)
	{
		mObject = object;
		mError = error;
	}

	public JSONObject getJSONObject()
	{
		return mObject;
	}

	public FacebookRequestError getError()
	{
		return mError;
	}

	@Override
	public String toString()
	{
		return "{Response: " + (mError != null ? mError : mObject) + "}";
	}
}
