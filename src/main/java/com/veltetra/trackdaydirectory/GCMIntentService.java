/*
 * Receives Google Cloud Messaging callbacks for registration, unregistration, incoming messages,
 * deleted-message notices and errors. Each callback logs through the shared logger in
 * CustomPDFViewerActivity and passes a text to CommonUtilities.displayMessage. onMessage and
 * onDeletedMessages also post a status-bar notification through generateNotification. The
 * registration id received in onRegistered is kept on the AppDelegate application object, where
 * other code can read it.
 */
package com.veltetra.trackdaydirectory;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.pushnotification.CommonUtilities;

/**
 * {@link IntentService} responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * The superclass is given the sender id whose messages this service accepts.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * The cast needs the passed context to be the AppDelegate application object; any other
	 * context throws ClassCastException before anything is logged.
	 */
	@Override
	protected void onRegistered(final Context context, final String registrationId) {
		((AppDelegate) context).setRegistrationId(registrationId);
		CustomPDFViewerActivity.LOG.info("\nGCMBaseIntentServiceDevice registered: regId = "
				+ registrationId);
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_registered));
	}

	@Override
	protected void onUnregistered(final Context context, final String registrationId) {
		CustomPDFViewerActivity.LOG.info("\nGCMBaseIntentServiceDevice unregistered");
	}

	@Override
	protected void onMessage(final Context context, final Intent intent) {
		CustomPDFViewerActivity.LOG
				.info("\nGCMBaseIntentServiceReceived message");
		// getExtras returns null for an intent without extras, and this line then throws
		// NullPointerException; a missing "message" key gives a null message instead.
		final String message = intent.getExtras().getString("message");
		CommonUtilities.displayMessage(context, message);

		generateNotification(context, message);
	}

	@Override
	protected void onDeletedMessages(final Context context, final int total) {
		CustomPDFViewerActivity.LOG
				.info("\nGCMBaseIntentServiceReceived deleted messages notification");
		// The dropped-message count is formatted into the gcm_deleted resource, so total 3 fills
		// its placeholder with 3.
		final String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
		generateNotification(context, message);
	}

	/**
	 * Errors are only shown through displayMessage; no notification is posted for them.
	 */
	@Override
	public void onError(final Context context, final String errorId) {
		CustomPDFViewerActivity.LOG.info("\nGCMBaseIntentServiceReceived error: " + errorId);
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(final Context context, final String errorId) {
		CustomPDFViewerActivity.LOG
				.info("\nGCMBaseIntentServiceReceived recoverable error: " + errorId);
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_recoverable_error, errorId));
		// The superclass decides the result, which tells the library whether to keep retrying.
		return super.onRecoverableError(context, errorId);
	}

	private static void generateNotification(final Context context, final String message) {
		CustomPDFViewerActivity.LOG
				.info("\nGCMBaseIntentServiceEntered in generateNotification");
		final int icon = R.drawable.ic_stat_gcm;
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(icon).setContentTitle("ApazineV5").setContentText(message);
		// Auto-cancel removes the notification once it is tapped.
		builder.setAutoCancel(true).setTicker(message);
		final NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context,
				CustomPDFViewerActivity.class);
		// Set intent with FLAG_ACTIVITY_CLEAR_TOP to avoid multiple instances
		// of the same Activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping the notification starts CustomPDFViewerActivity with the clear-top and
		// single-top flags set just above.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notificationIntent = new Intent(context, CustomPDFViewerActivity.class);

		// Build the back stack of CustomPDFViewerActivity.
		final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		stackBuilder.addParentStack(CustomPDFViewerActivity.class);

		builder.setContentIntent(intent);
		final Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The id is always 0, so a new notification replaces the one still showing instead of
		// stacking.
		notificationManager.notify(0, notification);
		CustomPDFViewerActivity.LOG
				.info("\nGCMBaseIntentServiceExit from generateNotification");

		Log.i("GCMBaseIntentService", "Exit from generateNotification");
	}
}
