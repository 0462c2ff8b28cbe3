package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's GraphRequest, with an in-memory Graph server behind it that keeps
 * what the app sends. For the token's player ("me"): POST me/scores keeps the score, DELETE
 * removes it; "me" answers id, name and picture.data.url; "me/friends" the friend list. GET
 * &lt;user&gt;/scores answers that user's kept score and &lt;app id&gt;/scores those of the player
 * and the friends, highest first, each as {"data":[{"score":..,"user":{"id":..,"name":..}}]}, cut to the "limit"
 * parameter. Anything else is an error. Tests set the friends and their scores, and may make the
 * next request fail.
 */
public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback
	{
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback
	{
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private static JSONArray sFriends = new JSONArray();
	private static final Map<String, JSONObject> sScores = new LinkedHashMap<String, JSONObject>();
	private static FacebookRequestError sNextError;

	private final AccessToken mToken;
	private final String mPath;
	private final HttpMethod mMethod;
	private Bundle mParams;
	final Callback mCallback;

	public GraphRequest(AccessToken token, String path, Bundle params, HttpMethod method, Callback callback)
	{
		mToken = token;
		mPath = path.startsWith("/") ? path.substring(1) : path;
		mParams = params;
		mMethod = method;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback)
	{
		return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback)
	{
		return new GraphRequest(token, "me/friends", null, HttpMethod.GET, new Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				JSONObject object = response.getJSONObject();
				callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
			}
		});
	}

	public void setParameters(Bundle params)
	{
		mParams = params;
	}

	/** The server's answer to this request. */
	GraphResponse answer()
	{
		FacebookRequestError error = sNextError;
		sNextError = null;
		if (error == null && mToken == null)
			error = new FacebookRequestError(2500, "An active access token must be used");
		if (error != null)
			return new GraphResponse(null, error);
		try
		{
			JSONObject object = serve(mToken.getUserId(), mPath.split("/"));
			if (object != null)
				return new GraphResponse(object, null);
		}
		catch (JSONException | NumberFormatException e)
		{
		}
		return new GraphResponse(null, new FacebookRequestError(100, "Unsupported " + mMethod + " request: " + mPath));
	}

	private JSONObject serve(String me, String[] path) throws JSONException
	{
		String id = path[0].equals("me") ? me : path[0];
		boolean bMe = id.equals(me);
		if (path.length == 1 && bMe && mMethod == HttpMethod.GET)
			return user(me).put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://127.0.0.1/pictures/" + me + ".jpg")));
		if (path.length != 2)
			return null;
		if (path[1].equals("friends") && bMe && mMethod == HttpMethod.GET)
			return new JSONObject().put("data", limit(sFriends));
		if (!path[1].equals("scores"))
			return null;
		if (mMethod != HttpMethod.GET && !bMe)
			return null;
		if (mMethod == HttpMethod.POST)
			sScores.put(me, new JSONObject().put("score", Integer.parseInt(mParams.getString("score"))).put("user", user(me)));
		if (mMethod == HttpMethod.DELETE)
			sScores.remove(me);
		if (mMethod != HttpMethod.GET)
			return new JSONObject().put("success", true);
		boolean bApp = id.equals(FacebookSdk.sApplicationId);
		if (!bApp && user(id) == null)
			return null;
		List<JSONObject> data = new ArrayList<JSONObject>();
		for (JSONObject score : sScores.values())
		{
			String sUser = score.getJSONObject("user").getString("id");
			if (bApp ? sUser.equals(me) || user(sUser) != null : sUser.equals(id))
				data.add(score);
		}
		data.sort((a, b) -> Integer.compare(b.optInt("score"), a.optInt("score")));
		return new JSONObject().put("data", limit(new JSONArray(data)));
	}

	/** {"id":..,"name":..} of the signed-in player or a friend, or null for anyone else. */
	private static JSONObject user(String id) throws JSONException
	{
		Profile profile = Profile.getCurrentProfile();
		if (profile != null && profile.getId().equals(id))
			return new JSONObject().put("id", id).put("name", profile.getName());
		for (int i = 0; i < sFriends.length(); i++)
		{
			if (sFriends.getJSONObject(i).getString("id").equals(id))
				return new JSONObject().put("id", id).put("name", sFriends.getJSONObject(i).getString("name"));
		}
		return null;
	}

	private JSONArray limit(JSONArray all) throws JSONException
	{
		// With no limit every entry is returned, and no answer carries paging, unlike the Graph
		// API's list answers.
		int iLimit = mParams == null ? all.length() : Integer.parseInt(mParams.getString("limit", "" + all.length()));
		JSONArray some = new JSONArray();
		for (int i = 0; i < Math.min(iLimit, all.length()); i++)
			some.put(all.get(i));
		return some;
	}

	/** Adds a friend of the player (as the friend list answers it). */
	public static void addFriend(String id, String name, String pictureUrl)
	{
		try
		{
			sFriends.put(new JSONObject().put("id", id).put("name", name).put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl))));
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/** Keeps a score for a friend, as if the friend had posted it. */
	public static void putScore(String id, int score)
	{
		try
		{
			JSONObject user = user(id);
			if (user == null)
				throw new IllegalArgumentException("not a friend: " + id);
			sScores.put(id, new JSONObject().put("score", score).put("user", user));
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/** Makes the next request end in this error. */
	public static void failNextRequest(int code, String message)
	{
		sNextError = new FacebookRequestError(code, message);
	}

	public static void reset()
	{
		sFriends = new JSONArray();
		sScores.clear();
		sNextError = null;
	}
}
