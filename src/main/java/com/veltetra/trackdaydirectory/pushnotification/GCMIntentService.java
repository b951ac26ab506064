/*
 * Handles push messages from Google Cloud Messaging: onHandleIntent runs on the IntentService
 * worker thread, picks a text by message type and hands it to sendNotification, which posts a
 * notification that opens CustomPDFViewerActivity. When isApplicationSentToBackground returns
 * false, each message gets a random notification id, a tap intent carrying the text as the
 * PushMessage extra, and a CommonUtilities.displayMessage call. Otherwise every message reuses
 * notification id 0, so a newer one replaces the older. For ordinary messages the raw message
 * extra is also saved under ReceivedMessage, and the receiver's wake lock is released at the end
 * of each intent.
 */
package com.veltetra.trackdaydirectory.pushnotification;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GcmReceiver;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;

import java.util.List;
import java.util.Random;

public class GCMIntentService extends IntentService {
	private OneComAppPrefs mAppPrefs;

	/**
	 * The name argument is ignored; both constructors give IntentService the same worker thread
	 * name.
	 */
	public GCMIntentService(String name) {
		super("GcmIntentService");
	}

	public GCMIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		OneComAppPrefs.setContext(this);
		mAppPrefs = OneComAppPrefs.getSingleInstance();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; any message types not
			 * handled here are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// Error and deleted types show the default extra, and a missing one appears as the
				// text null, e.g. "Send error: null".
				sendNotification("Send error: " + extras.get("default"));
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.get("default"));
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				// The message extra wins, and the default extra is shown only when message is
				// absent, e.g. extras {default: "Hi"} give the text "Hi".
				if (extras.getString("message") == null)
					sendNotification(""+ extras.getString("default"));
				else
					sendNotification(""+ extras.getString("message"));
				Log.i("Notification Received", "Received: " + extras.toString());
				try {

					// This stores the message extra itself, not the fallback text shown in the
					// notification.
					String jsonStr = extras.getString("message");
					mAppPrefs.getAppPrefs().edit()
							.putString("ReceivedMessage", jsonStr).commit();
					Log.i("JSON Received", "Received: " + jsonStr);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {

		if (!isApplicationSentToBackground(this)) {
			Intent i = new Intent(this, CustomPDFViewerActivity.class);
			Uri defaultSoundUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// This content intent is overwritten below by the back-stack intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
			Resources res = this.getResources();
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.ic_launcher)
			        .setContentTitle(res.getString(R.string.app_name))
			        .setContentText(msg).setAutoCancel(true)
			        .setSound(defaultSoundUri)
			        .setContentIntent(pendingIntent);
			Intent resultIntent = new Intent(this, CustomPDFViewerActivity.class);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(CustomPDFViewerActivity.class);
			stackBuilder.addNextIntent(resultIntent);
			Bundle data = new Bundle();
			data.putString("PushMessage", msg);
			CommonUtilities.displayMessage(this,
					msg);
			// The PushMessage extra must be on resultIntent before getActivity below, because the
			// PendingIntent captures the intent as it is then.
			resultIntent.putExtras(data);
			// The request code is the notification's own id, so FLAG_UPDATE_CURRENT leaves the taps
			// of earlier notifications with their own messages.
			Random r = new Random();
			int id = r.nextInt();
			PendingIntent resultPendingIntent = PendingIntent
					.getActivity(this, id, resultIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(id,
					mBuilder.build());
		} else {
			// This intent carries no PushMessage extra. CLEAR_TOP removes activities above an
			// existing CustomPDFViewerActivity in its task.
			Intent intent = new Intent(this, CustomPDFViewerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			Resources res = this.getResources();
			Uri defaultSoundUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.ic_launcher)
			        .setContentTitle(res.getString(R.string.app_name))
			        .setContentText(msg).setAutoCancel(true)
			        .setSound(defaultSoundUri)
			        .setContentIntent(contentIntent);

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(0, builder.build());
		}
	}

	/**
	 * Returns true only when the most recent task's top activity belongs to another package. An
	 * empty task list, or a top activity from this package, gives false.
	 */
	public static boolean isApplicationSentToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every call shares request code 0 with FLAG_UPDATE_CURRENT, so all calls share one
	 * PendingIntent whose PushMessage extra is replaced by the latest msg. REORDER_TO_FRONT brings
	 * an existing CustomPDFViewerActivity forward instead of starting another.
	 */
	private static PendingIntent prepareIntent(Context appContext, String msg) {
		Intent myIntent = new Intent(appContext, CustomPDFViewerActivity.class);

		Bundle data = new Bundle();
		data.putString("PushMessage", msg);
		myIntent.putExtras(data);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		return PendingIntent.getActivity(appContext, 0, myIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
