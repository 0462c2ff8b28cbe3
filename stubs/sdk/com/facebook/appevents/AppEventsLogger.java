package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: records each event and purchase it is given, in
 * order. Tests read them with logged("logEvent") (each {String name, Bundle params or null}) and
 * logged("logPurchase") (each {BigDecimal amount, Currency currency}), and clear them with reset().
 */
public class AppEventsLogger
{
	private static final List<Object[]> sLogged = new ArrayList<Object[]>();

	public static AppEventsLogger newLogger(Context context)
	{
		return new AppEventsLogger();
	}

	/**
	 * Does nothing here; the Facebook SDK logs an app activation event.
	 */
	public static void activateApp(Context context)
	{
	}

	public static void deactivateApp(Context context)
	{
	}

	public void logEvent(String eventName)
	{
		record("logEvent", eventName, null);
	}

	public void logEvent(String eventName, Bundle parameters)
	{
		record("logEvent", eventName, parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency)
	{
		record("logPurchase", purchaseAmount, currency);
	}

	private static synchronized void record(String what, Object... args)
	{
		sLogged.add(new Object[] { what, args });
	}

	/** The arguments of each logEvent or logPurchase call, in order. */
	public static synchronized List<Object[]> logged(String what)
	{
		List<Object[]> result = new ArrayList<Object[]>();
		for (Object[] entry : sLogged)
		{
			if (entry[0].equals(what))
				result.add((Object[]) entry[1]);
		}
		return result;
	}

	public static synchronized void reset()
	{
		sLogged.clear();
	}
}
