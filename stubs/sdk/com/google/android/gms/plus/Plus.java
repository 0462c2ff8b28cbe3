package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google+'s Plus entry point: the API, its login scope, the people API and the
 * account calls that sign the player out.
 */
public class Plus
{
	public static final Api API					= new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN	= new Scope("plus.login");

	public static final People PeopleApi		= new People();

	public static class AccountApi
	{
		/** The stand-in signs in its one local player whatever the default account, so this keeps nothing. */
		public static void clearDefaultAccount(GoogleApiClient client)
		{
		}

		public static PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client)
		{
			// Disconnects at once and revokes nothing, unlike Google+.
			client.disconnect();
			return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
		}
	}
}
