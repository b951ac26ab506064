/*
 * Exercises, through Robolectric, the rules behind the app's screens. ResponseParser turns the
 * product list into editions, making editions free under a stored subscription and deleting files
 * whose timestamps changed. It also covers the offline data store, the AppDBManager library and
 * subscription tables, the PDF cipher, Decompress and the search row's highlight. Each product
 * list comes from PdfServerRequest.getProductList, with at most one field of one edition changed
 * by answer, and editions are picked out by id with find. Tests that check deletion parse once
 * before touch creates their files, so the parser has stored timestamps to compare with.
 */
package com.veltetra.trackdaydirectory.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltetra.trackdaydirectory.AppTestCase;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.activity.SearchableActivity;
import com.veltetra.trackdaydirectory.adapters.SearchBaseAdapter;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.db.AppDBManager;
import com.veltetra.trackdaydirectory.model.Category;
import com.veltetra.trackdaydirectory.model.FailedSubscription;
import com.veltetra.trackdaydirectory.model.PdfInfo;
import com.veltetra.trackdaydirectory.model.SearchPdf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the screens rest on: product list parsing, offline data, the database, the cipher, unzip, search highlight. */
public class RulesTest extends AppTestCase {

	/**
	 * The Robolectric application, used as the Context for the database, parser, cipher and
	 * adapter.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void editionsWithinASubscriptionPeriodComeBackFreeAndARestoreEndsThePeriod() throws Exception {
		AppDBManager db = new AppDBManager(app);
		// The existing comment below puts Spring's issue before this period's start, while Summer
		// (103) falls inside it, so 103 should come back free. The last argument is the
		// subscription's identifier, which the restore below names.
		db.insertSubscriptionFailedData("receipt", "2025-06-01", "2025-12-31", false, "com.veltetra.trackdaydirectory.yearly");
		// Spring 2025 (2025-04-01) made paid too, so one paid edition lies outside the period.
		JSONObject answer = answer("101", "identifier", "com.veltetra.trackdaydirectory.spring2025");
		// false means not a restore, so the stored subscription is kept and applied to the
		// editions.
		ArrayList<PdfInfo> editions = ResponseParser.parseProductsListResponse(answer.toString(), app, false);
		assertTrue(find(editions, "103").isFree());
		assertEquals("", find(editions, "103").getIdentifier());
		assertFalse(find(editions, "101").isFree());

		// No edition within the period: the latest paid one before its start is free instead.
		db.deleteSubscriptionData(db.getSubscribedData().get(0));
		// The period now starts after Summer too. With no edition inside it, 103 is still free as
		// the latest paid edition issued before the start, while 101 stays paid.
		db.insertSubscriptionFailedData("receipt", "2025-08-01", "2025-12-31", false, "com.veltetra.trackdaydirectory.yearly");
		editions = ResponseParser.parseProductsListResponse(answer.toString(), app, false);
		assertTrue(find(editions, "103").isFree());
		assertFalse(find(editions, "101").isFree());

		// A restore that lists the subscription drops it: every paid edition is paid again.
		answer.put("restoredEditions", new JSONArray().put("com.veltetra.trackdaydirectory.yearly"));
		// true marks a restore. Because restoredEditions lists the subscription's identifier, the
		// parser is expected to delete the stored row and price every edition again.
		editions = ResponseParser.parseProductsListResponse(answer.toString(), app, true);
		assertEquals(0, db.getSubscribedData().size());
		assertFalse(find(editions, "103").isFree());
	}

	@Test
	public void aChangedTimestampDeletesTheDownloadAndAChangedPreviewTimestampThePreview() throws Exception {
		// A null productId matches no edition, since String.equals(null) is false. This parse
		// therefore only stores the unchanged timestamps the next parse compares with.
		ResponseParser.parseProductsListResponse(answer(null, null, null).toString(), app, false);
		File spring = touch(new File(Constants.PDF_LOCAL_PATH + "Spring2025101.pdf"));
		File summer = touch(new File(Constants.PDF_LOCAL_PATH + "Summer2025103.pdf"));
		// Edition 102 is kept as a folder, and the whole folder is expected to go when its
		// pdfUpdatedTimestamp changes.
		File riders = new File(Constants.PDF_LOCAL_PATH + "ridersguide");
		touch(new File(riders, "ridersguide.pdf"));
		// Preview pages of 101 sit in their own folder named by product id, and are governed by
		// galleryTimeStamp rather than pdfUpdatedTimestamp.
		File preview = new File(Constants.PDF_LOCAL_PATH + "Preview/101");
		touch(new File(preview, "page1.png"));

		JSONObject answer = answer("101", "pdfUpdatedTimestamp", "2030-01-01 00:00:00");
		JSONArray products = answer.getJSONArray("productDetails");
		// Besides 101's pdfUpdatedTimestamp set by answer, 101 gets a new galleryTimeStamp and 102
		// a new pdfUpdatedTimestamp. 103 keeps its old values, so Summer's file must survive.
		for (int i = 0; i < products.length(); i++) {
			String id = products.getJSONObject(i).getString("productId");
			if (id.equals("101")) {
				products.getJSONObject(i).put("galleryTimeStamp", "2030-01-01 00:00:00");
			} else if (id.equals("102")) {
				products.getJSONObject(i).put("pdfUpdatedTimestamp", "2030-01-01 00:00:00");
			}
		}
		ArrayList<PdfInfo> editions = ResponseParser.parseProductsListResponse(answer.toString(), app, false);
		assertFalse(spring.exists());
		assertFalse(find(editions, "101").isDownloaded());
		assertFalse(riders.exists());
		assertFalse(find(editions, "102").isDownloaded());
		assertFalse(preview.exists());
		assertTrue(summer.exists());
		assertTrue(find(editions, "103").isDownloaded());
	}

	@Test
	public void offlineDataReadsBackTheModelClassesOnlyAndRefusesOthers() throws Exception {
		// The store is a single shared instance, and each save replaces what an earlier save
		// wrote.
		OnecomsOfflineDataManager store = OnecomsOfflineDataManager.getSingleInstance();
		PdfInfo pdf = new PdfInfo();
		pdf.setProductId("101");
		store.saveDataAsOfflineForPhone(new ArrayList<PdfInfo>(Arrays.asList(pdf)));
		assertEquals("101", store.getOfflineDataForPhone().get(0).getProductId());
		ArrayList<PdfInfo[]> rows = new ArrayList<PdfInfo[]>();
		// A tablet row is an array of editions, here one edition and two empty slots that must
		// survive the round trip.
		rows.add(new PdfInfo[] { pdf, null, null });
		store.saveDataAsOfflineForTab(rows);
		assertEquals("101", store.getOfflineDataForTab().get(0)[0].getProductId());
		Category category = new Category();
		category.categoryName = "Circuits";
		store.saveCategoryaAsOfflineForPhone(new ArrayList<Category>(Arrays.asList(category)));
		assertEquals("Circuits", store.getOfflineCategoriesForPhone().get(0).categoryName);

		// A class from outside java.lang, java.util and the model package is refused on reading.
		ArrayList foreign = new ArrayList();
		foreign.add(new File("/data"));
		// A raw list lets a File past the generic type; reading it back is expected to give an
		// empty list, not an exception.
		store.saveDataAsOfflineForPhone(foreign);
		assertEquals(0, store.getOfflineDataForPhone().size());
	}

	@Test
	public void libraryKeepsDownloadedMagazinesOnceAndSubscriptionsByIdentifier() throws Exception {
		// A first parse settles the timestamps the parser compares with, so the files stay.
		String list = answer(null, null, null).toString();
		ResponseParser.parseProductsListResponse(list, app, false);
		File spring = touch(new File(Constants.PDF_LOCAL_PATH + "Spring2025101.pdf"));
		File riders = touch(new File(Constants.PDF_LOCAL_PATH + "ridersguide/ridersguide.pdf"));
		ArrayList<PdfInfo> editions = ResponseParser.parseProductsListResponse(list, app, false);
		AppDBManager db = new AppDBManager(app);
		// Adding 101 twice must keep one row, so the library holds 2 magazines, not 3.
		db.addMagazines(find(editions, "101"));
		db.addMagazines(find(editions, "101"));
		db.addMagazines(find(editions, "102"));
		ArrayList<PdfInfo> library = db.getMagazines();
		assertEquals(2, library.size());
		PdfInfo zip = library.get(0);
		assertEquals("102", zip.getProductId());
		assertTrue(zip.getIsZip());
		// For a zip edition, the stored path is the pdf inside its unpacked folder.
		assertEquals(riders.getPath(), zip.getPath());
		assertEquals(riders.getAbsolutePath(), zip.getAbsolutePath());
		assertTrue(zip.isDownloaded());
		PdfInfo pdf = library.get(1);
		assertFalse(pdf.getIsZip());
		assertEquals(spring.getPath(), pdf.getPath());
		assertEquals(spring.getAbsolutePath(), pdf.getAbsolutePath());
		// isDownloaded is expected to follow the file on disk each time the library is read, not
		// the state when the row was added.
		riders.delete();
		assertFalse(db.getMagazines().get(0).isDownloaded());
		db.deleteMagazine(pdf);
		assertEquals(1, db.getMagazines().size());
		assertEquals("102", db.getMagazines().get(0).getProductId());

		// The yearly row, inserted first, is expected first. Deleting it by its record must leave
		// the monthly row with its fields intact.
		db.insertSubscriptionFailedData("r1", "2025-01-01", "2025-12-31", false, "yearly");
		db.insertSubscriptionFailedData("r2", "2025-03-01", "2025-03-31", true, "monthly");
		FailedSubscription yearly = db.getSubscribedData().get(0);
		assertEquals("2025-12-31", yearly.getEndDate());
		db.deleteSubscriptionData(yearly);
		ArrayList<FailedSubscription> left = db.getSubscribedData();
		assertEquals(1, left.size());
		assertEquals("monthly", left.get(0).getIdentifier());
		assertEquals("2025-03-01", left.get(0).getStartDate());
	}

	@Test
	public void anEncryptedPdfIsNoPdfUntilDecryptedToTheFilesFolder() throws Exception {
		// The sample issue path is relative, so it resolves against the working directory the
		// tests run in.
		byte[] plain = Files.readAllBytes(new File("stubs/data/uploads/spring2025.pdf").toPath());
		File file = new File(Constants.PDF_LOCAL_PATH + "Spring2025101.pdf");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), plain);
		// encryptFile rewrites the file in place, so its first four bytes no longer read %PDF.
		CustomPDFViewerActivity.encryptFile(file, app);
		byte[] sealed = Files.readAllBytes(file.toPath());
		assertFalse(new String(sealed, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF"));
		// decryptFile writes the plain copy to tempdecoded.pdf in the app's files folder, and that
		// copy must equal the original bytes.
		CustomPDFViewerActivity.decryptFile(file, app);
		assertArrayEquals(plain, Files.readAllBytes(new File(app.getFilesDir(), "tempdecoded.pdf").toPath()));
	}

	@Test
	public void decompressKeepsTheZipsFolders() throws Exception {
		File zip = new File(STORAGE, "issue.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The zip has a directory entry for issue/ but none for pages/p1/, so unzip must create
		// missing parent folders itself.
		out.putNextEntry(new ZipEntry("issue/"));
		out.putNextEntry(new ZipEntry("issue/issue.pdf"));
		out.write("%PDF".getBytes(StandardCharsets.ISO_8859_1));
		out.putNextEntry(new ZipEntry("issue/pages/p1/page.png"));
		// A single byte, checked below as a file length of 1.
		out.write(1);
		out.close();
		File target = new File(STORAGE, "unpacked");
		new Decompress(zip.getPath(), target.getPath()).unzip();
		assertEquals("%PDF", new String(Files.readAllBytes(new File(target, "issue/issue.pdf").toPath()), StandardCharsets.ISO_8859_1));
		assertEquals(1, new File(target, "issue/pages/p1/page.png").length());
	}

	@Test
	public void searchRowHighlightsTheSearchedStringInAnySpelling() {
		SearchPdf.AllSearchPdf hit = new SearchPdf.AllSearchPdf();
		hit.name = "Spring 2025";
		hit.pageNo = "3";
		hit.matchingValue = "check tyre pressures cold, and bleed the brakes before every track day";
		hit.thumbImageName = "spring2025.png";
		SearchBaseAdapter adapter = new SearchBaseAdapter(app, new ArrayList<SearchPdf.AllSearchPdf>(Arrays.asList(hit)));
		FrameLayout parent = new FrameLayout(app);
		// searchStr is static and read when getView builds the row, so it is set first. "check
		// tyre pressures cold, and bleed the " is 41 characters, so "Brakes" should match "brakes"
		// from 41 to 47.
		SearchableActivity.searchStr = "Brakes";
		assertHighlight(adapter.getView(0, null, parent), 41, 47);
		// Only the leading-capital spelling is in the text (at its start).
		hit.matchingValue = "Tyres and brakes: check tyre pressures cold";
		// "tyre" later in the text has no s, so "Tyres" at 0 to 5 is the only match for the
		// lowercase search.
		SearchableActivity.searchStr = "tyres";
		assertHighlight(adapter.getView(0, null, parent), 0, 5);
	}

	private static void assertHighlight(android.view.View row, int start, int end) {
		Spanned text = (Spanned) ((TextView) row.findViewById(R.id.tvDesc)).getText();
		// Only the first span of each kind is checked, and the red colour and bold style must
		// cover the same range.
		ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
		assertEquals(android.graphics.Color.RED, red.getForegroundColor());
		assertEquals(android.graphics.Typeface.BOLD, bold.getStyle());
		assertEquals(start, text.getSpanStart(red));
		assertEquals(end, text.getSpanEnd(red));
		assertEquals(start, text.getSpanStart(bold));
		assertEquals(end, text.getSpanEnd(bold));
	}

	/** The stand-in server's product list, with one field of one edition set to another value. */
	private static JSONObject answer(String productId, String field, String value) throws Exception {
		// Parsed afresh on each call, so edits made for one test do not carry into another.
		JSONObject answer = new JSONObject(PdfServerRequest.getProductList("rules-test"));
		JSONArray products = answer.getJSONArray("productDetails");
		for (int i = 0; i < products.length(); i++) {
			// field may be an existing key or a new one; put adds or replaces it on the matching
			// edition.
			if (products.getJSONObject(i).getString("productId").equals(productId)) {
				products.getJSONObject(i).put(field, value);
			}
		}
		return answer;
	}

	private static PdfInfo find(ArrayList<PdfInfo> editions, String productId) {
		for (PdfInfo pdf : editions) {
			if (pdf.getProductId().equals(productId)) {
				return pdf;
			}
		}
		// Throwing here fails the test with the missing id, instead of a NullPointerException at
		// the caller.
		throw new AssertionError("no edition " + productId);
	}

	private static File touch(File file) throws Exception {
		file.getParentFile().mkdirs();
		// Parent folders are made first because the edition and preview paths are nested, then a
		// short %PDF header gives the file content.
		Files.write(file.toPath(), "%PDF-1.4".getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}
}
