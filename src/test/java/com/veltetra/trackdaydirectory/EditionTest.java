/*
 * Runs the editions on the home screen through the app against the server: the grid loaded
 * offline, the preview dialog, downloads of free and paid editions, a refused subscriber edition,
 * a video, and failing downloads. The helpers share the home and grid fields set by openHome: item
 * scrolls a position into view, tap presses its picture, and openDialog waits for the preview.
 * Failures are produced by changing an edition's file URL or by redirecting the JVM's
 * http.proxyPort, which is always restored. Grid positions 0 to 5 hold editions 103, 105, 106,
 * 104, 101 and 102.
 */
package com.veltetra.trackdaydirectory;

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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Button;

import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.activity.MagazineListingActivity;
import com.veltetra.trackdaydirectory.activity.MuPDFActivity;
import com.veltetra.trackdaydirectory.activity.YoutubeViewerActivity;
import com.veltetra.trackdaydirectory.adapters.GridAdapter;
import com.veltetra.trackdaydirectory.billing.IabHelper;
import com.veltetra.trackdaydirectory.billing.IabResult;
import com.veltetra.trackdaydirectory.billing.Purchase;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.db.AppDBManager;
import com.veltetra.trackdaydirectory.model.PdfInfo;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The editions on the home screen: offline start, preview, download and view, buy, video. */
public class EditionTest extends AppTestCase {

	/**
	 * Set by openHome and read by every helper, so each test calls openHome first.
	 */
	private CustomPDFViewerActivity home;
	private RecyclerView grid;

	/** Starts the home screen and waits for its six editions (newest first: 103, 105, 106, 104, 101, 102). */
	private void openHome() throws Exception {
		home = start(CustomPDFViewerActivity.class);
		grid = (RecyclerView) home.findViewById(R.id.recycler_view);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6));
	}

	private RecyclerView.ViewHolder item(int position) throws Exception {
		// Scrolling makes the RecyclerView bind a holder for the position. Until then
		// findViewHolderForAdapterPosition returns null, hence the wait.
		grid.scrollToPosition(position);
		assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null));
		return grid.findViewHolderForAdapterPosition(position);
	}

	/** Taps an edition's picture (taps within a second of the last are ignored). */
	private void tap(int position) throws Exception {
		RecyclerView.ViewHolder item = item(position);
		// One second of main-looper time gets past the tap guard. Position 0 is the large cover
		// holder with coverImage; every other position is a SolventViewHolders with its image
		// view.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		(position == 0 ? ((GridAdapter.CoverViewHolder) item).coverImage : ((GridAdapter.SolventViewHolders) item).image).performClick();
	}

	/** Taps an edition and returns its dialog's Download button once the dialog shows the preview. */
	private Button openDialog(int position) throws Exception {
		tap(position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.cover);
		// A set adapter on the preview pager is taken as the sign that the dialog is ready.
		assertTrue(waitFor(() -> pager.getAdapter() != null));
		return (Button) dialog.findViewById(R.id.download);
	}

	@Test
	public void offlineStartShowsTheEditionsSavedByTheLastOnlineStart() throws Exception {
		openHome();
		// A web feed edition opens a listing that holds no editions: its save timer keeps the saved ones.
		tap(1);
		Robolectric.buildActivity(MagazineListingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		// Clearing the in-memory list makes the next home rebuild its editions. With no active
		// network, it has only what the last online start saved.
		CustomPDFViewerActivity.pdfInfoCache = null;
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		openHome();
		// The order is the same as online: 103 Summer 2025 first, 102 Riders' Guide last.
		assertEquals("Summer 2025", CustomPDFViewerActivity.pdfInfoCache.get(0).getName());
		assertEquals("Riders' Guide", CustomPDFViewerActivity.pdfInfoCache.get(5).getName());
	}

	@Test
	public void coverTapDownloadsAndUnzipsThePreviewIntoTheDialogsPager() throws Exception {
		openHome();
		openDialog(0);
		// Edition 103's preview has two pages. They are unpacked into Preview/103, and the zip is
		// removed afterwards.
		assertEquals(2, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.cover)).getAdapter().getCount());
		File pages = new File(Constants.PDF_LOCAL_PATH + "Preview/103");
		assertTrue(new File(pages, "page1.png").isFile() && new File(pages, "page2.png").isFile());
		assertFalse(new File(Constants.PDF_LOCAL_PATH + "Preview/103.zip").exists());
	}

	@Test
	public void freePdfAndZipEditionsDownloadEncryptedAndOpenDecryptedInTheViewer() throws Exception {
		openHome();
		// Position 4 is PDF edition 101, saved as its name plus id. Position 5 is ZIP edition 102,
		// unpacked into a folder of its own, and its zip is removed.
		downloadAndView(4, "101", new File(Constants.PDF_LOCAL_PATH + "Spring2025101.pdf"));
		downloadAndView(5, "102", new File(Constants.PDF_LOCAL_PATH + "ridersguide/ridersguide.pdf"));
		assertFalse(new File(Constants.PDF_LOCAL_PATH + "ridersguide.zip").exists());
	}

	/** Taps the grid item, then Download in its dialog, then View. */
	private void downloadAndView(int position, String productId, File saved) throws Exception {
		Button download = openDialog(position);
		assertEquals("Download", download.getText().toString());
		download.performClick();
		// The button turns to View once the file is saved. The saved bytes must not begin with the
		// %PDF header, because the file is stored encrypted.
		assertTrue(waitFor(() -> download.getText().toString().equals("View")));
		assertFalse(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("%PDF"));

		// The second click opens the viewer. Its extras carry the encrypted file's path and the
		// product id, and its data is a decrypted copy, tempdecoded.pdf in the app's files folder,
		// which must begin with %PDF.
		download.performClick();
		assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
		Intent viewer = shadowOf(home).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(saved.getAbsolutePath(), viewer.getStringExtra("filePath"));
		assertEquals(productId, viewer.getStringExtra("productId"));
		File plain = new File(home.getFilesDir(), "tempdecoded.pdf");
		assertEquals(plain.getPath(), viewer.getData().getPath());
		assertTrue(new String(Files.readAllBytes(plain.toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void paidCoverIsNotDownloadedWhenTheStoreAnswersUnpaid() throws Exception {
		openHome();
		GridAdapter.CoverViewHolder cover = (GridAdapter.CoverViewHolder) item(0);
		assertEquals("Buy \u00A32.99", cover.viewBtn.getText().toString());
		cover.viewBtn.performClick();
		// Without a confirmed purchase, two seconds later there is no dialog, no viewer, no file
		// and nothing purchased in the server's session for this guid.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(new File(Constants.PDF_LOCAL_PATH + "Summer2025103.pdf").exists());
		String guid = OneComAppPrefs.getSingleInstance().getAppPrefs().getString("guid", "");
		assertTrue(server.session(guid).purchased.isEmpty());
	}

	@Test
	public void paidCoverDownloadsWhenTheStoreConfirmsThePurchase() throws Exception {
		openHome();
		((AppDelegate) home.getApplication()).setmHelper(new IabHelper(home, "") {
			@Override
			public void launchPurchaseFlow(Activity act, String sku, int requestCode,
					OnIabPurchaseFinishedListener listener, String extraData) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Bought"),
						new Purchase(ITEM_TYPE_INAPP, sku, "order-1", "token-1"));
			}
		});
		((GridAdapter.CoverViewHolder) item(0)).viewBtn.performClick();
		// The holder is looked up again on each check because the grid may rebind position 0. VIEW
		// in capitals is the cover button's downloaded state.
		assertTrue(waitFor(() -> ((GridAdapter.CoverViewHolder) grid.findViewHolderForAdapterPosition(0))
				.viewBtn.getText().toString().equals("VIEW")));
		File saved = new File(Constants.PDF_LOCAL_PATH + "Summer2025103.pdf");
		assertFalse(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void subscribeOnlyEditionIsRefusedWithADialog() throws Exception {
		openHome();
		// Position 3 is edition 104. Its Download is refused with an alert, and no file is
		// written.
		openDialog(3).performClick();
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(refusal.isShowing());
		assertEquals("This edition is only available to subscribers", shadowOf(refusal).getMessage().toString());
		assertFalse(new File(Constants.PDF_LOCAL_PATH + "WorkshopSpecial104.pdf").exists());
	}

	@Test
	public void videoItemOpensTheYouTubeEmbedOfItsVideo() throws Exception {
		openHome();
		// Position 2 is edition 106, a video. Its viewer is built here from the captured intent.
		tap(2);
		Intent video = shadowOf(home).getNextStartedActivity();
		assertEquals(YoutubeViewerActivity.class.getName(), video.getComponent().getClassName());
		YoutubeViewerActivity player = Robolectric.buildActivity(YoutubeViewerActivity.class, video).setup().get();
		WebView web = (WebView) player.findViewById(R.id.preview_website_webView);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("src=\"http://www.youtube.com/embed/pitlane01\""));
	}

	@Test
	public void downloadThatTheServerAnswers404Or500LeavesNothingAndSaysSo() throws Exception {
		openHome();
		// Spring 2025 (PDF) and Riders' Guide (ZIP) with their files gone, then the PDF from a failing server
		for (int position = 4; position <= 5; position++) {
			String missing = position == 4 ? "missing.pdf" : "missing.zip";
			// Edition file paths are kept Base64-encoded without line breaks, so the replacement
			// URL is encoded the same way. It points at a file that the server does not have.
			CustomPDFViewerActivity.pdfInfoCache.get(position).setPdfFilePath(Base64.encodeToString(
					("http://publisher.example/version5/pdf/none/uploads/" + missing).getBytes("UTF-8"), Base64.NO_WRAP));
			assertDownloadFails(position);
		}
		// A second server on a free loopback port answers every request with 500 and no body (a
		// length of -1). Pointing http.proxyPort at it sends the app's requests there.
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
		try {
			assertDownloadFails(4);
		} finally {
			System.setProperty("http.proxyPort", port);
			failing.stop(0);
		}
		// After three failed downloads, no magazine is recorded in the database and no PDF is left
		// behind.
		assertEquals(0, new AppDBManager(home).getMagazines().size());
		assertFalse(new File(Constants.PDF_LOCAL_PATH + "Spring2025101.pdf").exists());
	}

	private void assertDownloadFails(int position) throws Exception {
		// Clears earlier alerts so that the wait below cannot match one left by the previous
		// attempt.
		ShadowAlertDialog.reset();
		Button download = openDialog(position);
		download.performClick();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "File Not Found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals("Error occured while downloading magazine. Please try later.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After a failure the button still reads Download, and the edition is not marked as
		// downloaded.
		assertEquals("Download", download.getText().toString());
		assertFalse(CustomPDFViewerActivity.pdfInfoCache.get(position).isDownloaded());
	}

	@Test
	public void downloadWithTheServerOutOfReachSaysTheConnectionIsLost() throws Exception {
		openHome();
		// The dialog is opened while the server is reachable, so its preview loads. Only then is
		// the proxy port set to 1, where nothing is expected to listen.
		Button download = openDialog(4);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			download.performClick();
			// The latest alert right after the click is taken as the download's progress dialog,
			// and the wait ends when it is dismissed.
			AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(waitFor(() -> !progress.isShowing()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// An unreachable server gives a toast, not the File Not Found alert that error statuses
		// produce.
		assertEquals("Data Connection Lost", ShadowToast.getTextOfLatestToast());
		assertEquals("Download", download.getText().toString());
		assertFalse(new File(Constants.PDF_LOCAL_PATH + "Spring2025101.pdf").exists());
	}
}
