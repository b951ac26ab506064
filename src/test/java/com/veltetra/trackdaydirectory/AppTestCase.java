package com.veltetra.trackdaydirectory;

import android.app.Activity;

import com.veltetra.trackdaydirectory.util.OneComAppPrefs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import publisher.AppStart;
import publisher.PublisherServer;

/**
 * What the tests share: the stand-in publisher server behind the JVM's proxy setting, and a phone's
 * storage (one folder for the whole run, since the app keeps its paths in statics; mounted; blind
 * to case, so pdfreader is pdfReader), emptied before each test, with fresh preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static PublisherServer server;
	private static String proxyPort;
	protected static final File STORAGE = new File(System.getProperty("java.io.tmpdir"),
			"trackday-storage-" + ProcessHandle.current().pid());

	@Before
	public void setUpHost() throws Exception {
		if (server == null) {
			server = AppStart.serveBehindProxy();
			proxyPort = System.getProperty("http.proxyPort");
		}
		// A test in another sandbox (another graphics mode) started a server of its own: back to this one.
		System.setProperty("http.proxyPort", proxyPort);
		delete(STORAGE);
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		AppStart.phoneStorage(STORAGE);
		Field single = OneComAppPrefs.class.getDeclaredField("singleInstance");
		single.setAccessible(true);
		single.set(null, null);
		OneComAppPrefs.setContext(RuntimeEnvironment.getApplication());
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Runs the main looper while background work goes on, until the condition holds (or 30 s). */
	protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		return true;
	}

	/** The push registration id that the app keeps. */
	protected static String registrationId() {
		return OneComAppPrefs.getSingleInstance().getAppPrefs().getString("registerationId", "");
	}

	private static void delete(File file) {
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
