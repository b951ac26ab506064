/*
 * Shows a local HTML instructions page in a WebView, with a masthead image from a cached file. The
 * page's JavaScript can call AndroidFunction.sendLogs, which zips the log file on external
 * storage. It then opens a chooser for e-mailing the zip with app, device and push-token details.
 * onResume may show a full-screen advertisement. Leaving by back or by the close button restarts
 * CustomPDFViewerActivity with a "flag" extra and clears the activities above it.
 */
package com.veltetra.trackdaydirectory.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.veltetra.trackdaydirectory.AppDelegate;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.util.AppWebViewClient;
import com.veltetra.trackdaydirectory.util.FullScreenDialog;
import com.veltetra.trackdaydirectory.util.LazyListAdapter;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This Activity(Instructions Screen) contains static content to show the user
 * what to do perform different steps on the screen.
 */
public class InstructionsScreen extends Activity {

	private ImageView closeView;
	/**
	 * regId is read from preferences in onCreate and written into the log e-mail body.
	 */
	String deviceType, regId;
	private OneComAppPrefs appPrefs;
	/**
	 * Set only by sendLogs when it deletes an old zip, and used only in its log line.
	 */
	private boolean isDelete = false;
	/**
	 * Filled by sendLogs just before the e-mail is built; it stays null if the package lookup
	 * fails.
	 */
	private String versionName;
	private boolean isTablet = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTablet = getResources().getBoolean(R.bool.isTablet);
		// Tablets follow the sensor orientation, while phones stay in portrait.
		if (isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			deviceType = "Android Tablet";
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			deviceType = "Android Phone";
		}

		setContentView(R.layout.more_info);
		
		appPrefs = OneComAppPrefs.getSingleInstance();
		// Yields an empty string when nothing is stored under the "registerationId" key.
		regId = appPrefs.getAppPrefs().getString("registerationId", "");

		closeView = (ImageView) findViewById(R.id.close_button);

		// Expose the log sending interface to the page's JavaScript.
		final WebView infoWebView = (WebView) findViewById(R.id.webView1);
		// Page scripts reach sendLogs as AndroidFunction.sendLogs(); only methods annotated
		// @JavascriptInterface are exposed on newer API levels.
		infoWebView.addJavascriptInterface(new MyJavaScriptInterface(this),
				"AndroidFunction");
		infoWebView.getSettings().setJavaScriptEnabled(true);
		infoWebView.setWebViewClient(new AppWebViewClient(InstructionsScreen.this));
		CustomPDFViewerActivity.LOG.debug("\nEntered in instruction screen");

		final ImageView myImage = (ImageView) findViewById(R.id.imageView1);
		final File cache = getDataFolder(InstructionsScreen.this);

		final File cacheFile = new File(cache, "masthead.png");
		// This stream is opened only as an existence probe and closed unread; the bitmap is decoded
		// from the path.
		FileInputStream cacheStream = null;

		try {
			cacheStream = new FileInputStream(cacheFile);
			cacheStream.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// The image view is set only when the cached masthead exists. decodeFile returns null for
		// an unreadable image, which clears the view.
		if (cacheFile.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(cacheFile
					.getAbsolutePath());
			myImage.setImageBitmap(myBitmap);
		}

	}

	/**
	 * Prefers a fixed folder on external storage and creates it if missing. It falls back to the
	 * app's internal files directory otherwise.
	 */
	public File getDataFolder(final Context context) {
		File dataDir = null;
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			dataDir = new File(Environment.getExternalStorageDirectory(),
					"/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Masthead/");
			if (!dataDir.isDirectory()) {
				dataDir.mkdirs();
			}
		}

		// Covers both cases: storage not mounted, which leaves dataDir null, and mkdirs failing to
		// create the folder.
		if ((dataDir == null) || !dataDir.isDirectory()) {
			dataDir = context.getFilesDir();
		}

		return dataDir;
	}


	/**
	 * A non-static inner class, so sendLogs can use the activity's prefs, regId, versionName and
	 * package manager.
	 */
	public class MyJavaScriptInterface {
		Context mContext;

		MyJavaScriptInterface(final Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void sendLogs() {

			try {
				CustomPDFViewerActivity.LOG.debug("In SendLogs");
				String mPath = Environment.getExternalStorageDirectory()
						.toString();
				final File file = new File(mPath + "/pdfreader/"
						+ "0c05ae5ca03c1b0741e4f59d5f566d43" + "/Logs.zip");

				if (file.exists()) {
					isDelete = file.delete();
				}

				CustomPDFViewerActivity.LOG.debug("Send Logs Zip Deleted" + isDelete);
				
				// The log is copied into the zip in 1 KB chunks until read returns -1 at end of
				// file.
				byte[] buffer = new byte[1024];
				// A missing log file raises an IOException here. The exception is printed, and the
				// method still goes on to build the e-mail.
				try {
					final FileOutputStream fos = new FileOutputStream(
							mPath + "/pdfreader/"
									+ "0c05ae5ca03c1b0741e4f59d5f566d43" + "/Logs.zip");
					final ZipOutputStream zos = new ZipOutputStream(fos);
					// The archive holds one entry named Logs.log.
					final ZipEntry ze = new ZipEntry("Logs.log");
					zos.putNextEntry(ze);
					final FileInputStream in = new FileInputStream(mPath + "/pdfreader/"
							+ "0c05ae5ca03c1b0741e4f59d5f566d43" + "/Logs.log");

					int len;
					while ((len = in.read(buffer)) > 0) {
						zos.write(buffer, 0, len);
					}

					in.close();
					zos.closeEntry();

					// remember close it
					zos.close();
					CustomPDFViewerActivity.LOG.debug("New zip Attachment created...");

				} catch (final IOException e) {
					e.printStackTrace();
				}

				try {

					
					// On NameNotFoundException, versionName keeps its earlier value, and a null is
					// appended to the body as "null".
					final PackageInfo pInfo = getPackageManager()
							.getPackageInfo(getPackageName(), 0);
					versionName = pInfo.versionName;
				} catch (final PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				String fileName = "";
				// "Logs.zip" has only letters and a dot, so encoding leaves it unchanged.
				fileName = URLEncoder.encode("Logs.zip", "UTF-8");

				final String path = Environment.getExternalStorageDirectory()
						+ "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/"
						+ fileName.trim().toString();
				final Uri uri = Uri.parse("file://" + path);
				final String guid = appPrefs.getAppPrefs().getString(
						"guid", "");
				final String osVersion = System.getProperty("os.version");

				// The chooser lets the user pick which app sends the message.
				final Intent i = new Intent(
						Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "support@app-support.example" });
				i.putExtra(
						Intent.EXTRA_SUBJECT,
						new StringBuilder().append("Track Day Directory").append(
								" - Logs Attachment").toString());
				// The body has one "label:value" line per item, starting with "App Name : Track
				// Day Directory" and then the SDK level, app version, guid and push token.
				i.putExtra(
						Intent.EXTRA_TEXT,
						new StringBuilder()
								.append("App Name : ")
								.append("Track Day Directory")
								.append("\nDevice Type: ")
								.append("Android")
								.append("\nAndroid Version:")
								.append(Build.VERSION.SDK_INT)
								.append("\nAppVersion:")
								.append(versionName)
								.append("\nGUID:")
								.append(guid)
								.append("\nPush Token:")
								.append(regId).toString());
				i.putExtra(Intent.EXTRA_STREAM, uri);
				mContext.startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Flurry Implementation for Analysis Purpose
		FlurryAgent.setReportLocation(true);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// The page is reloaded each time the activity becomes visible, so returning to the screen
		// shows the page from its start.
		final WebView infoWebView = (WebView) findViewById(R.id.webView1);
		infoWebView.getSettings()
				.setPluginState(WebSettings.PluginState.ON);

		infoWebView.setBackgroundColor(Color.TRANSPARENT);
		// Loads the page from the APK's assets folder.
		infoWebView.loadUrl("file:///android_asset/Instructions.html");
	
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * super.onBackPressed finishes this activity. The intent then brings CustomPDFViewerActivity
	 * forward with flag "true" and clears the activities above it.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		final Intent intent = new Intent();
		intent.putExtra("flag", "true");
		intent.setClass(InstructionsScreen.this, CustomPDFViewerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CustomPDFViewerActivity.LOG.debug("\nExit from instruction screen");
		startActivity(intent);
		finish();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * On Pause of the Activity
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * On Resume of the Activity
	 */
	@Override
	protected void onResume() {
		super.onResume();

		final File f = new File(Constants.BIG_IMAGE_PATH + "/");

		// An advertisement needs all of these: stored images in the folder, no ad already
		// displayed, no download in progress and an active network.
		if (f.exists()) {
			final File[] fList = f.listFiles();
			if (fList != null) {
				if (fList.length > 0
						&& !CustomPDFViewerActivity.isAddDisplayed
						&& !LazyListAdapter.isDownloading) {
					final boolean isInternetPresent = ((AppDelegate) getApplication())
							.isNetworkAvailable(getApplicationContext());
					if (isInternetPresent) {
						FullScreenDialog.displayFullScreenAdvertisement(this)
								.show();
					}
				}
			}

		}
	}

	/**
	 * Does the same as onBackPressed, but has the single View parameter that a click handler
	 * needs.
	 */
	public void onCloseClick(final View view) {
		super.onBackPressed();
		final Intent intent = new Intent();
		intent.putExtra("flag", "true");
		intent.setClass(InstructionsScreen.this, CustomPDFViewerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CustomPDFViewerActivity.LOG.debug("\nExit from instruction screen");
		startActivity(intent);
		finish();

	}

}
