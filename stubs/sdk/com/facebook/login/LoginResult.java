package com.facebook.login;

/** Stand-in for the Facebook SDK's LoginResult: what a successful login reports (nothing is read from it here). */
public class LoginResult
{
	LoginResult()
	{
	}
}
