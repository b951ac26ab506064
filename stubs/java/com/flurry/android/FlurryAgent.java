// Stand-in for the Flurry analytics agent: it sends nothing anywhere and only writes the
// sessions and events it is given to the device log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void setReportLocation(boolean reportLocation) {
		Log.d(TAG, "reportLocation=" + reportLocation);
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "event " + eventId + " " + parameters);
	}
}
