/*
 * Tests the screens that the home and the news feed listing lead to: feed pages, web feed
 * editions, forgotten-password and contact pages, the instructions page, the log mails, back-issue
 * search and offline behaviour. home() clears the static pdfInfoCache and text fields on
 * CustomPDFViewerActivity and waits until the texts are back and the grid has an adapter; the news
 * feed's links read those texts. newsFeed() taps the home's toolbar and builds the listing it
 * starts. feedPage() and the two loaded() overloads read the URL that a WebView was last asked to
 * load, as recorded by its Robolectric shadow. reopenLog() restarts the log's file appenders so
 * that the mailed zips have a log to hold.
 */
package com.veltetra.trackdaydirectory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetra.trackdaydirectory.AppTestCase;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.adapters.GridAdapter;
import com.veltetra.trackdaydirectory.model.SearchPdf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

public class ScreensTest extends AppTestCase {

	/**
	 * Base URL of the pages the test server serves for the feed screens.
	 */
	private static final String FEEDS = "http://publisher.example/version5/feeds/";

	@Test
	public void newsFeedButtonOpensTheFeedPage() throws Exception {
		CustomPDFViewerActivity home = home();
		home.findViewById(R.id.layout_news_feed).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MagazineListingActivity.class.getName(), next.getComponent().getClassName());
		// The listing opened from the news feed button shows its NewsFeed fragment, which loads
		// news.html.
		assertEquals(FEEDS + "news.html", feedPage(Robolectric.buildActivity(MagazineListingActivity.class, next).setup().get()));

		// Started on its own, NewsFeedActivity loads its own WebView with this address.
		assertEquals("http://www.magazine.example", loaded(start(NewsFeedActivity.class), R.id.webView));
	}

	@Test
	public void webFeedEditionOpensItsOwnPage() throws Exception {
		CustomPDFViewerActivity home = home();
		RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view);
		// The card tapped is the second edition, whose content type is "2".
		assertEquals("2", CustomPDFViewerActivity.pdfInfoCache.get(1).getContentType());
		// A second of main-looper time lets the grid lay out position 1, so its holder exists.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		((GridAdapter.SolventViewHolders) grid.findViewHolderForAdapterPosition(1)).image.performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// Without the texts the feed page would show nothing: only the edition's own link loads.
		CustomPDFViewerActivity.text = null;
		// With text cleared, news.html can only come from the edition's own link.
		assertEquals(FEEDS + "news.html", feedPage(Robolectric.buildActivity(MagazineListingActivity.class, next).setup().get()));
	}

	@Test
	public void forgotPasswordLinksOpenThePasswordPage() throws Exception {
		String url = FEEDS + "password.html";
		// The login screen takes the address for its forgotten-password link from this extra.
		Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginScreen.class).putExtra("ForgotPasswordUrl", url);
		LoginScreen screen = Robolectric.buildActivity(LoginScreen.class, login).setup().get();
		screen.findViewById(R.id.forgotPassword).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		// The tap starts WebViewActivity, which loads that same address.
		assertEquals(url, loaded(Robolectric.buildActivity(WebViewActivity.class, page).setup().get(), R.id.webView));

		MagazineListingActivity feed = newsFeed(home());
		feed.findViewById(R.id.tvForgottenYourPassword).performClick();
		// The feed's link closes the feed and starts a new listing, whose fragment loads the
		// password page.
		assertTrue(feed.isFinishing());
		assertEquals(url, feedPage(Robolectric.buildActivity(MagazineListingActivity.class,
				shadowOf(feed).getNextStartedActivity()).setup().get()));
	}

	@Test
	public void loadingDialogsGoWithTheirPageAndScreen() throws Exception {
		// A redirect starts the page twice; when it has finished, no loading dialog is left.
		String url = FEEDS + "password.html";
		WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url)).setup().get();
		WebView view = (WebView) screen.findViewById(R.id.webView);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Two starts and one finish for the same URL, as a redirect produces; every dialog shown
		// so far must be closed at the end.
		client.onPageStarted(view, url, null);
		client.onPageStarted(view, url, null);
		client.onPageFinished(view, url);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}

		// The news feed page goes on loading after its screen has closed.
		CustomPDFViewerActivity home = home();
		home.findViewById(R.id.layout_news_feed).performClick();
		ActivityController<MagazineListingActivity> feed = Robolectric.buildActivity(MagazineListingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// The WebView is taken from the NewsFeed fragment while the activity is alive, because it
		// is still used after the screen is destroyed.
		view = (WebView) feed.get().getSupportFragmentManager().findFragmentByTag("NewsFeed").getView().findViewById(R.id.webView);
		feed.pause().stop().destroy();
		// The test passes if a page start after destroy throws nothing.
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://www.magazine-host.example/next", null);
	}

	@Test
	public void contactUsOpensTheContactPage() throws Exception {
		MagazineListingActivity feed = newsFeed(home());
		feed.findViewById(R.id.tvContactUs).performClick();
		assertTrue(feed.isFinishing());
		String page = feedPage(Robolectric.buildActivity(MagazineListingActivity.class,
				shadowOf(feed).getNextStartedActivity()).setup().get());
		// The URL is the failure message, so a failure shows the page that was opened.
		assertTrue(page, page.contains("/contact.php"));
		// The page is fetched from the test server; its response must be 200 and its body must
		// contain the support address.
		HttpURLConnection served = (HttpURLConnection) new URL(page).openConnection();
		assertEquals(HttpURLConnection.HTTP_OK, served.getResponseCode());
		try (InputStream html = served.getInputStream()) {
			// The "\A" delimiter makes the whole stream a single token, so next() returns the full
			// body.
			assertTrue(new Scanner(html, "UTF-8").useDelimiter("\\A").next().contains("support@publisher.example"));
		}
	}

	@Test
	public void instructionsPageAndAppSupportMailTheZippedLog() throws Exception {
		// The log file is reopened before the home starts, so this run's lines reach it.
		reopenLog();
		CustomPDFViewerActivity home = home();
		// The mails must end with the push token, so the test waits until the registration id is
		// stored.
		assertTrue(waitFor(() -> !registrationId().isEmpty()));
		String token = "Push Token:" + registrationId();
		MagazineListingActivity feed = newsFeed(home);
		feed.findViewById(R.id.tvAppInstructions).performClick();
		InstructionsScreen screen = Robolectric.buildActivity(InstructionsScreen.class,
				shadowOf(feed).getNextStartedActivity()).setup().get();
		WebView page = (WebView) screen.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/Instructions.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream html = screen.getAssets().open("Instructions.html")) {
			// The asset's page calls AndroidFunction.sendLogs(), and the test then calls the Java
			// object registered under that name itself.
			assertTrue(new Scanner(html, "UTF-8").useDelimiter("\\A").next().contains("AndroidFunction.sendLogs()"));
		}
		((InstructionsScreen.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidFunction")).sendLogs();
		// The instruction screen writes its entry line before mailing, so that line is in the
		// zipped log.
		assertMailsTheLog(shadowOf(screen).getNextStartedActivity(), "Entered in instruction screen", token);

		feed.findViewById(R.id.tvAppSupport).performClick();
		// This zip replaces the one before, whose making the log tells of.
		assertMailsTheLog(shadowOf(feed).getNextStartedActivity(), "Send Logs Zip Deletedtrue", token);
	}

	@Test
	public void backIssueSearchListsTheMatchingPagesAndRefusesAnEmptyField() throws Exception {
		CustomPDFViewerActivity home = home();
		home.findViewById(R.id.layout_back_issues).performClick();
		SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.searchList);

		// With an empty field, the search shows a toast and sets no adapter.
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("Please enter text to search", ShadowToast.getTextOfLatestToast());
		assertNull(list.getAdapter());

		((EditText) search.findViewById(R.id.edtSearch)).setText("tyres");
		search.findViewById(R.id.btnSearch).performClick();
		// The adapter is set only once the search results have arrived.
		assertTrue(waitFor(() -> list.getAdapter() != null));
		ListAdapter rows = list.getAdapter();
		// A TreeSet sorts the "name page" strings, so the result order does not matter; toString
		// gives "[a, b]".
		TreeSet<String> found = new TreeSet<>();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			found.add(((TextView) row.findViewById(R.id.magName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.pageNo)).getText());
			// Every row's matching text contains the search word, ignoring case.
			assertTrue(((SearchPdf.AllSearchPdf) rows.getItem(i)).matchingValue.toLowerCase().contains("tyres"));
		}
		assertEquals("[Spring 2025 Page 3, Summer 2025 Page 2]", found.toString());
	}

	@Test
	public void offlineTheNewsFeedAndTheSearchSaySoAndOpenNothing() throws Exception {
		CustomPDFViewerActivity home = home();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app counts as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.layout_news_feed).performClick();
		// No activity is started, and an alert explains why.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("Sorry this function is not available when offline", alert());

		SearchableActivity search = start(SearchableActivity.class);
		((EditText) search.findViewById(R.id.edtSearch)).setText("brakes");
		search.findViewById(R.id.btnSearch).performClick();
		// A second of main-looper time passes, and still no result list is set.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(((ListView) search.findViewById(R.id.searchList)).getAdapter());
		assertEquals("Network connection not available.", alert());
	}

	/** The chooser offers a mail that ends with the push token, with the zip of the app's log, which holds the line. */
	private static void assertMailsTheLog(Intent chooser, String line, String token) throws Exception {
		// The mail reaches the test wrapped in a chooser, with the ACTION_SEND intent in
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(token));
		// The attachment is a file Uri, so its path opens the zip directly.
		File zip = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			// The first entry must be Logs.log, and its text must contain the given line.
			assertEquals("Logs.log", in.getNextEntry().getName());
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(line));
		}
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert must still be showing; String.valueOf turns a missing message into
		// "null".
		assertTrue(dialog.isShowing());
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The home, once it has shown the server's editions and texts. */
	private static CustomPDFViewerActivity home() throws InterruptedException {
		// Both statics are cleared, so the wait below sees only values that this home loads.
		CustomPDFViewerActivity.pdfInfoCache = null;
		CustomPDFViewerActivity.text = null;
		final CustomPDFViewerActivity home = start(CustomPDFViewerActivity.class);
		final RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view);
		assertTrue(waitFor(() -> CustomPDFViewerActivity.text != null && grid.getAdapter() != null));
		return home;
	}

	/** The news feed screen that the home's toolbar opens. */
	private static MagazineListingActivity newsFeed(CustomPDFViewerActivity home) {
		home.findViewById(R.id.layout_news_feed).performClick();
		return Robolectric.buildActivity(MagazineListingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** The page that the listing's news feed fragment loaded. */
	private static String feedPage(MagazineListingActivity listing) {
		// The fragment's load runs on the main looper, so the looper is idled before the URL is
		// read.
		ShadowLooper.idleMainLooper();
		return loaded(listing.getSupportFragmentManager().findFragmentByTag("NewsFeed").getView(), R.id.webView);
	}

	private static String loaded(Activity activity, int webView) {
		// The Activity overload searches the whole window's view tree.
		return loaded(activity.getWindow().getDecorView(), webView);
	}

	private static String loaded(View parent, int webView) {
		// The shadow records the last URL handed to loadUrl; nothing is fetched.
		return shadowOf((WebView) parent.findViewById(webView)).getLastLoadedUrl();
	}

	/**
	 * The app opens its log file once, when it first loads; the host empties the phone's storage
	 * before each test, so the file is opened again where the app writes it.
	 */
	private static void reopenLog() {
		// LOG must be a logback Logger; the raw Iterator cast lets its appenders be read as
		// Appender<?>.
		for (Iterator<Appender<?>> it = (Iterator) ((Logger) CustomPDFViewerActivity.LOG).iteratorForAppenders(); it.hasNext();) {
			Appender<?> appender = it.next();
			if (appender instanceof FileAppender) {
				// Stopping and starting a logback FileAppender opens its file again at the
				// configured path.
				appender.stop();
				appender.start();
			}
		}
	}
}
