/*
 * Checks the home screen's advertisements and in-app message as the app receives them from the
 * server: taps on the footer pager, the full-screen image shown over the instructions page, and
 * the one-time alert. Each test starts the home through openHome, which waits until the edition
 * grid holds its six items before any check. Static flags and caches of the app outlive a test
 * within the JVM, so the tests that depend on them set them first.
 */
package com.veltetra.trackdaydirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.activity.InstructionsScreen;
import com.veltetra.trackdaydirectory.activity.MagazineListingActivity;
import com.veltetra.trackdaydirectory.activity.SubscriptionScreen;
import com.veltetra.trackdaydirectory.activity.WebViewActivity;
import com.veltetra.trackdaydirectory.adapters.PagerAdapter;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.model.Advertisement;
import com.veltetra.trackdaydirectory.model.Messages;
import com.veltetra.trackdaydirectory.util.FullScreenDialog;
import com.veltetra.trackdaydirectory.util.LazyListAdapter;
import com.veltetra.trackdaydirectory.util.ResponseParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The home screen's advertisements (footer pager, full-screen) and its in-app message. */
public class AdvertisementTest extends AppTestCase {

	private static final String NEWS = "http://publisher.example/version5/feeds/news.html";

	private static CustomPDFViewerActivity openHome() throws Exception {
		CustomPDFViewerActivity home = start(CustomPDFViewerActivity.class);
		RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6));
		return home;
	}

	@Test
	public void footerAdvertisementTapOpensItsLinkOrWithoutOneTheSubscriptionScreen() throws Exception {
		CustomPDFViewerActivity home = openHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.advertisementPager);
		// Pager pages appear asynchronously, so the test waits for the two it taps.
		assertTrue(waitFor(() -> pager.getChildCount() > 1));
		View news = pager.getChildAt(0);
		assertEquals("footer-news.png", ((Advertisement) news.getTag()).getName());
		news.performClick();
		// A tap on the news page opens the web view with the advertisement's link and its id, here
		// 1.
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(NEWS, web.getStringExtra("url"));
		assertEquals("1", web.getStringExtra("id"));

		View subscribe = pager.getChildAt(1);
		assertEquals("footer-subscribe.png", ((Advertisement) subscribe.getTag()).getName());
		// The second page opens the subscription screen and passes its text on as an extra.
		subscribe.performClick();
		Intent subscription = shadowOf(home).getNextStartedActivity();
		assertEquals(SubscriptionScreen.class.getName(), subscription.getComponent().getClassName());
		assertEquals("Subscribe and get every issue, including the specials.", subscription.getStringExtra("SubscriptionText1"));

		// a background of six hex digits without '#' colours the page
		ArrayList<Advertisement> plain = new ArrayList<>();
		plain.add(new Advertisement("footer-news.png", NEWS, "FooterAdvertisement", "", "EEEEEE", "1"));
		// Builds one page directly from the app's own PagerAdapter with a single advertisement, so
		// only the background conversion is checked.
		View page = new PagerAdapter(home, plain, home).instantiateItem(pager, 0);
		// The colour comes out fully opaque: EEEEEE gains an FF alpha, giving 0xFFEEEEEE.
		assertEquals(0xFFEEEEEE, ((ColorDrawable) page.getBackground()).getColor());
	}

	@Test
	public void fullScreenAdvertisementShowsOnTheInstructionsPageAndItsTapOpensItsLink() throws Exception {
		// These statics keep their values from earlier tests. They are cleared here so that
		// leftovers cannot change whether the advertisement shows.
		CustomPDFViewerActivity.isAddDisplayed = false;
		FullScreenDialog.isFullScreen = false;
		LazyListAdapter.isDownloading = false;
		CustomPDFViewerActivity home = openHome();
		// The drawer's first item starts the listing. Robolectric only records started intents, so
		// the listing is built by hand from the captured one.
		shadowOf(home.rightDrawerListView).performItemClick(0);
		Intent all = shadowOf(home).getNextStartedActivity();
		MagazineListingActivity listing = Robolectric.buildActivity(MagazineListingActivity.class, all).setup().get();
		File image = new File(Constants.BIG_IMAGE_PATH, "fullscreen-season.png");
		// The full-screen image is downloaded in the background. The test waits until the file has
		// content before it opens the page that shows the image.
		assertTrue(waitFor(() -> image.length() > 0));

		listing.findViewById(R.id.tvAppInstructions).performClick();
		Intent instructions = shadowOf(listing).getNextStartedActivity();
		InstructionsScreen page = Robolectric.buildActivity(InstructionsScreen.class, instructions).setup().get();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		// The dialog's WebView is the first child of its content view, and the HTML it loads
		// refers to the downloaded file by its path.
		WebView web = (WebView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(image.getPath()));
		// A single ACTION_DOWN at (1, 1) is enough to follow the link. This advertisement's id
		// extra is 3.
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent link = shadowOf(page).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
		assertEquals(NEWS, link.getStringExtra("url"));
		assertEquals("3", link.getStringExtra("id"));
		// Four seconds of main-looper time close the dialog without another tap.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertFalse(ad.isShowing());
	}

	@Test
	public void inAppMessageShowsOnceForANewTimestamp() throws Exception {
		ArrayList<Messages> seen = new ArrayList<Messages>();
		seen.add(new Messages("An older message", "info", "0"));
		// Replaces ResponseParser's private static oldMessageCache by reflection with a one-entry
		// list, so whatever earlier tests left there cannot hide the server's message.
		Field old = ResponseParser.class.getDeclaredField("oldMessageCache");
		old.setAccessible(true);
		old.set(null, seen);
		openHome();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message.isShowing());
		assertEquals("Welcome to the new track day season.", shadowOf(message).getMessage().toString());
		assertEquals("Track Day Directory Message", shadowOf(message).getTitle().toString());

		// After dismissal, the alerts recorded so far are cleared and the home is opened again
		// with the same server data. No new alert shows, so the message appears only once.
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
		openHome();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
