// Stand-in for Google Play services' GcmReceiver: it hands each GCM intent it receives to the
// app's service that declares the intent's action. It takes no wake lock, so
// completeWakefulIntent has none to release.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setComponent(null);
		service.setPackage(context.getPackageName());
		service.removeCategory(context.getPackageName());
		context.startService(service);
	}

	/** Returns whether a wake lock was released: never, as this receiver holds none. */
	public static boolean completeWakefulIntent(Intent intent) {
		return false;
	}
}
