/*
 * Sends each analytics event to both the Facebook app-events logger and Firebase Analytics, which
 * the constructor creates from one Context. A lazily created static instance lets static callers
 * log without holding a reference. The static logEvent only forwards after getInstance has been
 * called with a non-null Context, and it builds the Bundle from a string through BundleUtil.
 */
package com.belrozo.ntv.analytic;

import android.content.Context;
import android.os.Bundle;

import com.belrozo.ntv.util.BundleUtil;
import com.belrozo.ntv.util.Logger;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
	private static final String TAG = AnalyticsTracker.class.getSimpleName();

	/**
	 * Facebook App Event Tracking
	 */
	private AppEventsLogger appEventsLogger;

	/**
	 * Firebase Analytics
	 */
	private FirebaseAnalytics firebaseAnalytics;

	/**
	 * The first non-null context creates the instance and later contexts are ignored; with no
	 * instance yet and a null context this returns null.
	 */
	public static AnalyticsTracker getInstance(final Context context) {
		if (instance == null && context != null) {
			instance = new AnalyticsTracker(context);
		}
		return instance;
	}

	public static void logEvent(final String name, final String param) {
		if (instance != null)
		{
			instance.logEvent(name, BundleUtil.fromString(param));
		}
		else{
			Logger.error(TAG, "logEvent fail: not inited!");
		}
	}

	public AnalyticsTracker(final Context context) {
		this.appEventsLogger = AppEventsLogger.newLogger(context);
		this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	public void logEvent(final String name,  Bundle param) {
		this.appEventsLogger.logEvent(name, param);
		this.firebaseAnalytics.logEvent(name, param);
	}

	public void logEvent(final String name, final Object... params) {
		Bundle bundle = BundleUtil.fromObjects(params);
		// Events whose parameters BundleUtil turns into a null Bundle are dropped without any log
		// line.
		if(bundle != null)
		{
			appEventsLogger.logEvent(name, bundle);
			firebaseAnalytics.logEvent(name, bundle);
		}
	}

	private static AnalyticsTracker instance;
}
