package com.veltetra.trackdaydirectory.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.veltetra.trackdaydirectory.AppDelegate;
import com.veltetra.trackdaydirectory.AppTestCase;
import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PushTest extends AppTestCase {

	private static final String BOTH = "[com.veltetra.trackdaydirectory.GCMIntentService, "
			+ "com.veltetra.trackdaydirectory.pushnotification.GCMIntentService]";
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theHomeRegistersForPushAndKeepsTheId() throws Exception {
		start(CustomPDFViewerActivity.class);
		assertTrue(waitFor(() -> !registrationId().isEmpty()));
		String id = registrationId();
		// The next start finds the stored id and keeps it.
		assertEquals(id, new RegisterPushTokenAsync(app).execute().get(30, TimeUnit.SECONDS));
		assertEquals(id, registrationId());

		// The GCM library's service hands its registration id to the application.
		assertEquals("[com.veltetra.trackdaydirectory.GCMIntentService]", run(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.addCategory(app.getPackageName()).putExtra("registration_id", "gcm-7001")));
		assertEquals("gcm-7001", ((AppDelegate) app).getRegistracionId());
	}

	@Test
	public void aPushMessageBecomesANotificationInBothServices() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String message : new String[] {"Round 3 entries are open", "Round 4 moves to Sunday"}) {
			assertEquals(BOTH, run(push().putExtra("message", message)));
			assertEquals(message, OneComAppPrefs.getSingleInstance().getAppPrefs().getString("ReceivedMessage", null));
			// The GCM library's service posts under id 0, so each message replaces the last; a tap opens the home.
			Notification library = shadowOf(manager).getNotification(0);
			assertEquals(message, String.valueOf(library.extras.getCharSequence(Notification.EXTRA_TEXT)));
			assertFalse(TextUtils.isEmpty(library.extras.getCharSequence(Notification.EXTRA_TITLE)));
			assertEquals(CustomPDFViewerActivity.class.getName(),
					shadowOf(library.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		// Play services' service posts each message under an id of its own.
		List<String> shown = notified();
		shown.sort(null);
		assertEquals(Arrays.asList("Round 3 entries are open", "Round 4 moves to Sunday", "Round 4 moves to Sunday"), shown);
		// A tap on each of those hands the home its own message, the older one too.
		int taps = 0;
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			String pushed = shadowOf(n.contentIntent).getSavedIntent().getStringExtra("PushMessage");
			if (pushed != null) {
				assertEquals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)), pushed);
				taps++;
			}
		}
		assertEquals(2, taps);
	}

	@Test
	public void deletedMessagesOnTheServerAreAlsoNotified() throws Exception {
		assertEquals(BOTH, run(push().putExtra("message_type", "deleted_messages")
				.putExtra("total_deleted", "4").putExtra("default", "4")));
		List<String> shown = notified();
		assertEquals(2, shown.size());
		for (String text : shown) {
			assertTrue(text, text.contains("4") && text.toLowerCase().contains("deleted"));
		}
	}

	@Test
	public void removingThePackageDeletesTheAppsFolder() throws Exception {
		new File(Constants.PDF_LOCAL_PATH, "Masthead").mkdirs();
		assertTrue(new File(Constants.PDF_LOCAL_PATH, "101.pdf").createNewFile());
		// Robolectric drops the data scheme of a manifest receiver's filter, so the broadcast is
		// handed to the receiver that the package manager finds for it.
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app.getPackageName()));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(removed, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, removed);
		assertFalse(new File(Constants.LOCAL_PATH).exists());
	}

	private static Intent push() {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.veltetra.trackdaydirectory");
	}

	/**
	 * Broadcasts the intent as the push service would, runs each service that the receivers start
	 * with the intent it was handed, and returns their names.
	 */
	private String run(Intent intent) throws Exception {
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		List<String> services = new ArrayList<>();
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			String name = started.getComponent() != null ? started.getComponent().getClassName()
					: app.getPackageManager().resolveService(started, 0).serviceInfo.name;
			services.add(name);
			Class<? extends IntentService> type = Class.forName(name).asSubclass(IntentService.class);
			Robolectric.buildIntentService(type, started).create().handleIntent();
		}
		services.sort(null);
		return services.toString();
	}

	/** What each notification posted shows. */
	private List<String> notified() {
		List<String> shown = new ArrayList<>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			shown.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return shown;
	}
}
