/*
 * Static helpers for copying files, checking and downloading a guid-named file from a server,
 * building drawer items, reading the app version, showing alerts and checking subscription dates.
 * compareDatesByCalendarMethods also records results in static fields across calls: it keeps the
 * latest non-free magazine modified before the subscription start. Its result therefore depends on
 * earlier calls as well as on the current one. DownloadMastheadLogo saves a masthead image under
 * external storage on a background thread.
 */
package com.veltetra.trackdaydirectory.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.model.Category;
import com.veltetra.trackdaydirectory.model.DrawerItem;
import com.veltetra.trackdaydirectory.model.PdfInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class Utility {
	/**
	 * Root of external storage, read once at class load; DownloadMastheadLogo builds its folder
	 * path from it.
	 */
	static String extStorageDirectory = Environment
			.getExternalStorageDirectory().toString();
	/**
	 * Date of the latest qualifying magazine found so far; it stays null until the first
	 * qualifying call, which takes the seeding branch.
	 */
	static Date latestModifiedDateCal;

	/**
	 * Magazine behind latestModifiedDateCal; when several share that date, it is the last one
	 * seen.
	 */
	static PdfInfo pdfInfoObjectLatestModified = new PdfInfo();
	static int indexPositionOfPdfObject;
	/**
	 * 
	 * Key - Index position, Value - modified date
	 * 
	 * This hash map is used to maintain the modified dates of the PDF objects
	 * and their index position
	 * 
	 */
	static LinkedHashMap<Integer, String> pdfInforProductIdArray = new LinkedHashMap<Integer, String>();

	/**
	 * Copies in 1 KB chunks and overwrites distFile. Identical absolute paths return true at once,
	 * because opening the output would truncate the very file being read. Errors surface as
	 * IOException; otherwise the result is true.
	 */
	public static boolean copyFile(File sorceFile, File distFile)
			throws IOException {
		if (sorceFile.getAbsolutePath()
				.equals(distFile.getAbsolutePath())) {
			return true;
		} else {

			InputStream is = null;
			OutputStream os = null;
			is = new FileInputStream(sorceFile);
			os = new FileOutputStream(distFile);
			byte[] buff = new byte[1024];
			int len;
			// A full-size buffer read returns at least one byte or -1, so the loop ends only at
			// end of file.
			while ((len = is.read(buff)) > 0) {
				os.write(buff, 0, len);
			}
			is.close();
			os.close();
			return true;
		}
	}

	/**
	 * Below method return true if file is available on the server
	 * 
	 * @param guid
	 * @return file exists or not on server as boolean value
	 */
	public static boolean isFileExistsOnServer(String guid) {

		boolean exists = false;

		try {
			// Sends a HEAD request with redirects disabled, so only a direct 200 counts as
			// present. A redirect, any other status or any exception gives false.
			HttpURLConnection con = (HttpURLConnection) new URL(
					"http://publisher.example/version5/pdf/0c05ae5ca03c1b0741e4f59d5f566d43/uploads/"
							+ guid + "apazine.ser").openConnection();
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("HEAD");
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				exists = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	public static List<DrawerItem> getRightDrawerListItems(Context context,
			ArrayList<Category> lstCategoryDetails) {
		// Builds one item per category, in list order, all with the same icon.
		List<DrawerItem> lstDrawerItems = new ArrayList<DrawerItem>();

		for (int index = 0; index < lstCategoryDetails.size(); index++) {
			Category category = lstCategoryDetails.get(index);
			lstDrawerItems
					.add(new DrawerItem(R.drawable.side_menu_category_icon,
							category.categoryName, category.categoryID));
		}

		return lstDrawerItems;
	}

	/**
	 * Returns the versionCode of this app's own package, or 0 if the package manager cannot find
	 * it.
	 */
	public static int getAppVersion(Context context) {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// version stays 0
		}
		return versionCode;
	}

	/*
	 * Return true if date is between two dates (Start and End date)
	 */
	public static Boolean compareDatesByCalendarMethods(DateFormat df,
			Date subscriptionStartDate, Date subscriptionEndDate,
			Date magazineModifiedDate, PdfInfo pdfOjbect, int index) {
		// True when the modified time lies strictly between start and end or equals either one.
		// For example, with start 100 and end 200, a time of 150 gives true, 200 gives true and
		// 201 gives false.
		Boolean isBetween = false;

		Calendar startDateCal = Calendar.getInstance();
		Calendar endDateCal = Calendar.getInstance();
		Calendar modifiedDateCal = Calendar.getInstance();

		// Set the time of the calendar to the given date
		startDateCal.setTime(subscriptionStartDate);
		endDateCal.setTime(subscriptionEndDate);
		modifiedDateCal.setTime(magazineModifiedDate);

		if (modifiedDateCal.before(endDateCal)
				&& modifiedDateCal.after(startDateCal)) {
			Log.d("#final isBetween restult Date = 2", "" + isBetween);
			isBetween = true;
		} else if (modifiedDateCal.equals(startDateCal)
				|| modifiedDateCal.equals(endDateCal)) {
			isBetween = true;
			Log.d("#final isBetween restult Date = 1", "" + isBetween);
		} else {
			isBetween = false;
			Log.d("#final isBetween restult Date = 3", "" + isBetween);
		}

		/*
		 * Finding the latest modified magazine before the subscription start
		 * date
		 */

		if (pdfOjbect.getIdentifier().equals("")
				|| !pdfOjbect.getIsSubscribeOnly().equals("0")
				|| !pdfOjbect.getIsSpecialFlag().equals("0")) {
			Log.i("Magazine identifer is empty", "Magazine is free");
		} else {

			// Only magazines with a non-empty identifier and both flags equal to "0" reach this
			// point, and of those only ones modified strictly before the subscription start are
			// tracked.
			if (magazineModifiedDate.before(subscriptionStartDate)) {
				// The first qualifying magazine seeds the tracker and the map.
				if (latestModifiedDateCal == null) {
					// Initialize the instance variable with magazine
					// modification date and current pdf obj, index
					latestModifiedDateCal = magazineModifiedDate;
					pdfInfoObjectLatestModified = pdfOjbect;
					indexPositionOfPdfObject = index;
					pdfInforProductIdArray.put(index,
							pdfOjbect.getModifiedDate());

				} else if (!subscriptionStartDate
						.before(magazineModifiedDate)) {

					// A strictly later date replaces the tracker and clears the map, so the map
					// holds only indices tied at the current latest date. For example, dates 10,
					// 30, 30 at indices 0, 1, 2 leave keys 1 and 2, with index 2 recorded.
					if (magazineModifiedDate.after(latestModifiedDateCal)) {

						latestModifiedDateCal = magazineModifiedDate;
						pdfInfoObjectLatestModified = pdfOjbect;
						pdfInforProductIdArray.clear();
						pdfInforProductIdArray.put(index,
								pdfOjbect.getModifiedDate());
						indexPositionOfPdfObject = index;
					}

					else if (magazineModifiedDate
							.equals(latestModifiedDateCal)) {

						latestModifiedDateCal = magazineModifiedDate;
						pdfInfoObjectLatestModified = pdfOjbect;
						pdfInforProductIdArray.put(index,
								pdfOjbect.getModifiedDate());
						indexPositionOfPdfObject = index;
					}
				}
			}
		}

		return isBetween;
	}

	/**
	 * Fetches the guid-named file into LOCAL_PATH under the fixed name apazine.ser, creating the
	 * folder first, so each download replaces the previous one. The whole body is buffered in
	 * memory before the output file is opened, so a failed transfer leaves an earlier copy intact.
	 * IOExceptions are only logged.
	 */
	public static void DownloadFromUrl(String guid) {
		try {
			File dir = new File(Constants.LOCAL_PATH);
			if(!dir.exists())
			{
				dir.mkdirs();
			}
			URL url = new URL("http://publisher.example/version5/pdf/0c05ae5ca03c1b0741e4f59d5f566d43/uploads/"
					+ guid + "apazine.ser");
			File file = new File(dir, "apazine.ser");

			/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();

			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			int current = 0;
			// Reads byte by byte through the buffered stream; ByteArrayBuffer grows past its
			// initial 5000 bytes as needed.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();

			/* Write the bytes read to the file. */
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.flush();
			fos.close();

		} catch (IOException e) {
			Log.d("DownloadManager", "Error: " + e);
		}

	}

	/**
	 * The OK button has no listener, so pressing it only dismisses the dialog.
	 */
	public static void alert(String message, Context context) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d("Utility.java", "Showing alert dialog: " + message);
		bld.create().show();
	}
	/**
	 * The Object arguments passed to execute are not read; the image URL and the target path are
	 * fixed.
	 */
	public static class DownloadMastheadLogo extends
			AsyncTask<Object, Void, Void> {
		HttpURLConnection connection;
		PdfInfo pdfInfo;

		@Override
		protected Void doInBackground(Object... object) {
			// get the masthead image from the server
			String imageURL = "http://publisher.example/version5//mastheadImages/0c05ae5ca03c1b0741e4f59d5f566d43/ipad/masthead.png";
			try {
				URL url = new URL(imageURL);
				// Kept in a field so that the later read and the disconnect in finally can reach
				// it.
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
			} catch (MalformedURLException e) {
				CustomPDFViewerActivity.LOG
						.debug("MalformedException occour downloading Thumbnail image for preview");
			} catch (IOException e) {
				CustomPDFViewerActivity.LOG
						.debug("IOException occour downloading Thumbnail image for preview");
			}

			String PATH = Utility.extStorageDirectory
					+ "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Masthead/";

			File file = new File(PATH);
			if (!file.exists()) {
				// mkdirs also creates any missing parent folders such as pdfReader.
				file.mkdirs();
			}
			// create a file to write the downloaded image

			String fileName = "masthead.png";
 
			File outputFile = new File(file, fileName);

			// The image is asked for before the file is opened, so a failed request keeps the last one.
			try (InputStream is = connection.getInputStream();
					FileOutputStream fos = new FileOutputStream(outputFile)) {
				byte[] buffer = new byte[1024];
				int len1 = 0;
				while ((len1 = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len1);
				}
			} catch (FileNotFoundException e) {
				CustomPDFViewerActivity.LOG
						.debug("FileNotFoundException occour while saving the masthead image after downloading it");
			} catch (IOException e) {
				CustomPDFViewerActivity.LOG
						.debug("IOException occour while saving the masthead image after downloading it");
			} finally {
				// Releases the connection whether or not the image was saved.
				connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

}
