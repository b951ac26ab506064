/*
 * Gets the GCM registration id off the main thread. doInBackground returns the stored id when
 * Google Play services is available and the id was saved under the current app version. Otherwise
 * it registers with the sender id and saves the new id with that version. The result is an empty
 * string when Play services is unavailable or any step throws.
 */
package com.veltetra.trackdaydirectory.pushnotification;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;
import com.veltetra.trackdaydirectory.util.Utility;

public class RegisterPushTokenAsync extends AsyncTask<Void, Void, String> {

	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String REGISTRATION_ID = "registerationId";
	Context mContext;
	private String regId;
	private GoogleCloudMessaging gcm;
	private OneComAppPrefs mAppPrefs;

	public RegisterPushTokenAsync(Context context) {
		this.mContext = context;
		mAppPrefs = OneComAppPrefs.getSingleInstance();
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			if (!checkPlayServices()) {
				return "";
			} else {
				regId = getRegistrationId();
				// An empty id means none is stored or the app version changed, so a new
				// registration runs; register blocks, which is why it runs in doInBackground.
				if (regId.isEmpty()) {
					if (null == gcm) {
						gcm = GoogleCloudMessaging.getInstance(mContext);
					}
					regId = gcm.register(SENDER_ID);
					// The id is saved with the app version that getRegistrationId checks.
					mAppPrefs.getAppPrefs().edit()
							.putString(REGISTRATION_ID, regId)
							.putInt("appVersion", Utility.getAppVersion(mContext)).commit();
				} else {
					return regId;
				}
				return regId;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/*
	 * PUsh notification
	 */

	private String getRegistrationId() {
		// Check if regId already presents

		mAppPrefs = OneComAppPrefs.getSingleInstance();

		String registrationId = mAppPrefs.getAppPrefs().getString(
				REGISTRATION_ID, "");

		if (registrationId == null || registrationId.length() == 0) {
			System.out
					.println("GCM Registration Registration not found.");
			return "";
		}
		// check if app was updated; if so, the stored registration id is discarded
		int registeredVersion = mAppPrefs.getAppPrefs().getInt(
				"appVersion", Integer.MIN_VALUE);
		// A missing stored version reads as Integer.MIN_VALUE and mismatches unless getAppVersion
		// returns that same value; e.g. saved 3 and current 4 force a fresh registration.
		int currentVersion = Utility.getAppVersion(mContext);
		if (registeredVersion != currentVersion) {
			System.out
					.println("GCM Registration App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mContext);

		// Only SUCCESS counts; any other result, including ones the user could resolve, makes
		// doInBackground return an empty string without registering.
		return resultCode == ConnectionResult.SUCCESS;
	}
}
