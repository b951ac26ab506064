/*
 * Tests the listing screen that the home's right drawer opens: the editions each category shows,
 * failed and retried downloads, timers stopped on close, My Library with its delete mode, and
 * preview dialogs on a phone screen. Each test starts from home(), which clears the static
 * pdfInfoCache on CustomPDFViewerActivity and waits until the home has filled it again. listing()
 * then looks a category up by name in the static lstCategoryDetails, taps that drawer row, and
 * builds the activity from the intent the home started. card() scrolls and lets the main looper
 * run so that a position has a laid-out view holder; names() and the download tests read edition
 * data through it.
 */
package com.veltetra.trackdaydirectory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltetra.trackdaydirectory.AppTestCase;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.adapters.GridAdapter;
import com.veltetra.trackdaydirectory.adapters.SolventViewHolders;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.db.AppDBManager;
import com.veltetra.trackdaydirectory.model.PdfInfo;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ListingTest extends AppTestCase {

	@Test
	public void homeDrawerListsAllTheFreeAndOneCategorysEditions() throws Exception {
		CustomPDFViewerActivity home = home();
		// The Events fragment's "adv" argument, checked at the end, holds these three cached
		// advertisements.
		assertTrue(waitFor(() -> CustomPDFViewerActivity.advertisementImagesCache != null
				&& CustomPDFViewerActivity.advertisementImagesCache.size() == 3));

		MagazineListingActivity all = listing(home, "Display All");
		assertEquals("Display All", heading(all));
		// names() reads the PdfInfo tag on each card in turn, so this order is the listing's own
		// card order.
		assertEquals(Arrays.asList("Summer 2025", "Paddock News", "Pit Lane Video", "Workshop Special",
				"Spring 2025", "Riders' Guide"), names(all));

		MagazineListingActivity free = listing(home, "Free");
		assertEquals("Free", heading(free));
		assertEquals(Arrays.asList("Paddock News", "Pit Lane Video", "Workshop Special", "Spring 2025",
				"Riders' Guide"), names(free));

		MagazineListingActivity events = listing(home, "Events");
		assertEquals("Events", heading(events));
		assertEquals(Arrays.asList("Paddock News", "Workshop Special", "Riders' Guide"), names(events));
		// A category listing hides the delete-mode button; My Library shows it, as the download
		// test checks.
		assertEquals(View.GONE, events.findViewById(R.id.btnInvokeDelete).getVisibility());
		// the category's fragment gets the advertisements too
		Fragment fragment = events.getSupportFragmentManager().findFragmentByTag("Magazine");
		assertEquals(3, ((List<?>) fragment.getArguments().getSerializable("adv")).size());
	}

	@Test
	public void failedDownloadsKeepNothingSoTheyCanBeTriedAgain() throws Exception {
		CustomPDFViewerActivity home = home();
		File masthead = new File(Constants.PDF_LOCAL_PATH + "Masthead/masthead.png");
		// All queued tasks finish before the masthead is deleted, so no task left from the home
		// writes it again after this point.
		awaitTasks();
		masthead.delete();
		String port = System.getProperty("http.proxyPort");
		// A port of 1 makes connections fail while they go through the proxy set in
		// http.proxyPort, so the masthead download started by this listing fails.
		System.setProperty("http.proxyPort", "1");
		try {
			listing(home, "Free");
			awaitTasks();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The failed download leaves no file behind, partial or empty.
		assertFalse(masthead.exists());
		MagazineListingActivity listing = listing(home, "Free");
		// With the proxy back, a new listing tries the masthead again and this time writes a
		// non-empty file.
		assertTrue(waitFor(() -> masthead.length() > 0));

		// Riders' Guide (ZIP) with its file gone from the server
		PdfInfo guide = (PdfInfo) card(listing, 4).itemView.getTag();
		// The edition keeps its file path Base64-encoded without line breaks, so the test encodes
		// a URL the test server does not serve.
		guide.setPdfFilePath(Base64.encodeToString(
				"http://publisher.example/version5/pdf/none/uploads/missing.zip".getBytes("UTF-8"), Base64.NO_WRAP));
		card(listing, 4).itemView.performClick();
		Button download = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.download);
		download.performClick();
		assertTrue(waitFor(() -> "File Not Found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// After the failure the button shows Download again, and the last check shows that no
		// database row was kept.
		assertEquals("Download", download.getText().toString());
		assertTrue(new AppDBManager(listing).getMagazines().isEmpty());
	}

	@Test
	public void aClosedListingStopsItsTimers() throws Exception {
		CustomPDFViewerActivity home = home();
		home.rightDrawerListView.performItemClick(null, 0, 0);
		ActivityController<MagazineListingActivity> listing = Robolectric.buildActivity(
				MagazineListingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		listing.destroy();
		// After destroy, both timer fields must be cancelled; a null field would end the test with
		// an error.
		for (String name : new String[] {"saveDataOffline", "toggleAdvertisements"}) {
			Field field = MagazineListingActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			try {
				((Timer) field.get(listing.get())).schedule(new TimerTask() {
					public void run() {
					}
				}, 0);
				fail(name + " still runs");
			} catch (IllegalStateException cancelled) {
			}
		}
	}

	/** Waits for the AsyncTasks started so far, which run one at a time, in order. */
	private static void awaitTasks() throws InterruptedException {
		// SERIAL_EXECUTOR runs one task at a time in the order it received them, so this latch is
		// released only after every AsyncTask queued before it.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		// Callbacks that those tasks posted to the main thread run here.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void downloadsShowInMyLibraryWhoseDeleteModeRemovesThem() throws Exception {
		MagazineListingActivity listing = listing(home(), "Free");
		AppDBManager db = new AppDBManager(listing);
		// Spring 2025 (PDF), then Riders' Guide (ZIP): each card opens the preview, whose button downloads
		for (int position = 3; position <= 4; position++) {
			card(listing, position).itemView.performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
			// Each download adds one database row: position 3 expects 1 row and position 4 expects
			// 2.
			int rows = position - 2;
			assertTrue(waitFor(() -> db.getMagazines().size() == rows));
		}
		File pdf = new File(db.getMagazines().get(1).getPath());
		// The ZIP edition is unpacked into its own folder under the app's PDF path.
		File unzipped = new File(Constants.PDF_LOCAL_PATH + "ridersguide");
		assertTrue(pdf.isFile() && unzipped.isDirectory());

		// Drawer row 1 is tapped in the listing itself, which then shows My Library without
		// starting a new activity.
		listing.rightDrawerListView.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("My Library", heading(listing));
		assertEquals(Arrays.asList("Riders' Guide", "Spring 2025"), names(listing));

		View deleteMode = listing.findViewById(R.id.btnInvokeDelete);
		assertEquals(View.VISIBLE, deleteMode.getVisibility());
		// Each click toggles delete mode: the first shows the card's delete button, the second
		// hides it (INVISIBLE), and the third shows it again.
		deleteMode.performClick();
		assertEquals(View.VISIBLE, card(listing, 0).deleteBtn.getVisibility());
		deleteMode.performClick();
		assertEquals(View.INVISIBLE, card(listing, 0).deleteBtn.getVisibility());
		deleteMode.performClick();
		// Once the first card is removed, the other edition moves to position 0, so the second
		// click on the same position deletes it as well.
		card(listing, 0).deleteBtn.performClick();
		card(listing, 0).deleteBtn.performClick();

		// the PDF file and the ZIP edition's unpacked folder
		assertFalse(unzipped.exists() || pdf.exists());
		// The adapter empties at once, but the database rows are removed later, so that check
		// waits.
		assertEquals(0, list(listing).getAdapter().getItemCount());
		assertTrue(waitFor(() -> db.getMagazines().isEmpty()));
		String guid = OneComAppPrefs.getSingleInstance().getAppPrefs().getString("guid", "");
		// The test server's session, found by the stored guid, records the ids of both deleted
		// editions.
		assertEquals(new HashSet<>(Arrays.asList("101", "102")), server.session(guid).deleted);
	}

	/**
	 * The qualifiers give a phone-sized screen, and native graphics mode measures text with real
	 * fonts, so the button heights come from their labels.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void previewDialogsShowBothButtonsOnAPhoneScreen() throws Exception {
		CustomPDFViewerActivity home = home();
		// Card 3 of the Free listing is Spring 2025, whose tap opens the preview dialog.
		card(listing(home, "Free"), 3).itemView.performClick();
		assertButtonsShowTheirLabels(ShadowDialog.getLatestDialog());

		RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view);
		// The home grid only creates a view holder for a position it has laid out, so it scrolls
		// and then lets a second of main-looper time pass.
		grid.scrollToPosition(4);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		((GridAdapter.SolventViewHolders) grid.findViewHolderForAdapterPosition(4)).image.performClick();
		assertButtonsShowTheirLabels(ShadowDialog.getLatestDialog());
	}

	/** Download and Subscribe lie inside the dialog's window, as tall as their labels need. */
	private static void assertButtonsShowTheirLabels(Dialog dialog) {
		// The dialog is laid out before its sizes are read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The decor view's height is the window's bottom edge in window coordinates, which
		// getLocationInWindow also uses.
		int bottom = dialog.getWindow().getDecorView().getHeight();
		for (int id : new int[] {R.id.download, R.id.subscribe}) {
			Button button = (Button) dialog.findViewById(id);
			int[] at = new int[2];
			button.getLocationInWindow(at);
			int height = button.getHeight();
			// An UNSPECIFIED measure gives the height the label needs without limits; if it equals
			// the laid-out height, the button was not squeezed.
			int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			button.measure(any, any);
			// The button's text is the failure message, so a failure names the button.
			assertEquals(button.getText().toString(), button.getMeasuredHeight(), height);
			assertTrue(at[1] + height <= bottom);
		}
	}

	/** The home, once its editions and categories are in. */
	static CustomPDFViewerActivity home() throws InterruptedException {
		// The cache is cleared so that the wait below passes only on this run's fetch.
		CustomPDFViewerActivity.pdfInfoCache = null;
		CustomPDFViewerActivity home = start(CustomPDFViewerActivity.class);
		assertTrue(waitFor(() -> CustomPDFViewerActivity.pdfInfoCache != null));
		return home;
	}

	/** Taps the home's right-drawer entry of that name and opens the listing it starts. */
	static MagazineListingActivity listing(CustomPDFViewerActivity home, String name) {
		int at = 0;
		// The name must be one of the categories; the loop stops at the first row whose name
		// matches.
		while (!CustomPDFViewerActivity.lstCategoryDetails.get(at).categoryName.equals(name)) {
			at++;
		}
		home.rightDrawerListView.performItemClick(null, at, at);
		Intent intent = shadowOf(home).getNextStartedActivity();
		MagazineListingActivity listing = Robolectric.buildActivity(MagazineListingActivity.class, intent).setup().get();
		// Work that the new listing posted to the main thread while it was being set up runs
		// before it is returned.
		ShadowLooper.idleMainLooper();
		return listing;
	}

	private static String heading(MagazineListingActivity listing) {
		return ((TextView) listing.findViewById(R.id.tvHeadingSeeMoreBrochures)).getText().toString();
	}

	private static RecyclerView list(MagazineListingActivity listing) {
		return (RecyclerView) listing.findViewById(R.id.see_more_recycler_view);
	}

	/** The card the listing shows at that position, laid out. */
	private static SolventViewHolders card(MagazineListingActivity listing, int position) {
		RecyclerView list = list(listing);
		// findViewHolderForAdapterPosition returns only laid-out holders, so the list scrolls
		// there and idles first.
		list.scrollToPosition(position);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return (SolventViewHolders) list.findViewHolderForAdapterPosition(position);
	}

	/** The names of the editions on the listing's cards, in order. */
	private static List<String> names(MagazineListingActivity listing) {
		List<String> names = new ArrayList<>();
		// card() is called for each index, so the list scrolls through every position while the
		// names are collected.
		for (int i = 0; i < list(listing).getAdapter().getItemCount(); i++) {
			names.add(((PdfInfo) card(listing, i).itemView.getTag()).getName());
		}
		return names;
	}
}
