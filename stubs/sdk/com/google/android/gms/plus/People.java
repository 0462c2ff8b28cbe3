package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Google+'s People API (Plus.PeopleApi): the signed-in person, and the people the
 * service shows as visible to them (a test may set them), all on one page.
 */
public class People
{
	private static final List<Person> sVisible = new ArrayList<Person>();

	public static class LoadPeopleResult
	{
		private final Status mStatus;
		private final PersonBuffer mPersonBuffer;

		LoadPeopleResult(Status status, PersonBuffer personBuffer)
		{
			mStatus			= status;
			mPersonBuffer	= personBuffer;
		}

		public Status getStatus()
		{
			return mStatus;
		}

		public PersonBuffer getPersonBuffer()
		{
			return mPersonBuffer;
		}

		/** Always null: every visible person comes on the first page. */
		public String getNextPageToken()
		{
			return null;
		}
	}

	public static void setVisiblePeople(Person... people)
	{
		sVisible.clear();
		sVisible.addAll(Arrays.asList(people));
	}

	public static void reset()
	{
		sVisible.clear();
	}

	/** The local player while the client is connected, else null. */
	public Person getCurrentPerson(GoogleApiClient client)
	{
		return client.isConnected() ? new Person(GoogleApiClient.LOCAL_PLAYER_ID, GoogleApiClient.LOCAL_PLAYER_NAME, null) : null;
	}

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, int iOrderBy, String pageToken)
	{
		// Order and page token are ignored; Google+ honours both.
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new Status(CommonStatusCodes.SUCCESS), new PersonBuffer(sVisible)));
	}
}
