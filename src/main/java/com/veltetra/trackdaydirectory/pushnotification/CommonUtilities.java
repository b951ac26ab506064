package com.veltetra.trackdaydirectory.pushnotification;

import android.content.Context;
import android.content.Intent;

/**
 * Hands push messages on to the app's screens.
 */
public final class CommonUtilities {

	/** Action of the broadcast that carries a push message to the app's screens. */
	public static final String DISPLAY_MESSAGE_ACTION = "com.veltetra.trackdaydirectory.DISPLAY_MESSAGE";

	/** Extra holding the message text. */
	public static final String EXTRA_MESSAGE = "message";

	private CommonUtilities() {
	}

	/** Broadcasts the message within the app; a screen showing messages registers for it. */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
