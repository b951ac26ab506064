// Stand-in for the Google Cloud Messaging client library's base service: no push service exists
// here, so it only turns the GCM intents it is started with (see GCMBroadcastReceiver) into the
// callbacks below, with the application context as their Context.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	/** The sender ids only name the worker thread: there is no push service to register with. */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** Returns whether registration should be retried; this stand-in never retries by itself. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		} else if (ACTION_REGISTRATION.equals(action)) {
			String error = intent.getStringExtra("error");
			if (intent.getStringExtra("registration_id") != null) {
				onRegistered(context, intent.getStringExtra("registration_id"));
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context, intent.getStringExtra("unregistered"));
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				onRecoverableError(context, error);
			} else if (error != null) {
				onError(context, error);
			}
		}
	}
}
