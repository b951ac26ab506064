/*
 * Wraps the MyLibraryDB SQLite database. The magazine methods delegate to MyLibraryDatabase. The
 * subscription methods each open the database, run one statement on tblSubscription and close it
 * again, so no connection is held between calls. The constructor creates both tables when they are
 * absent, so a new instance can be used at once.
 */
package com.veltetra.trackdaydirectory.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltetra.trackdaydirectory.model.FailedSubscription;
import com.veltetra.trackdaydirectory.model.PdfInfo;
import com.veltetra.trackdaydirectory.util.MyLibraryDatabase;

import java.util.ArrayList;

/**
 * The app's local storage: the downloaded magazines ("My Library"), kept by MyLibraryDatabase,
 * and the subscriptions bought on this device, kept in the same database.
 */
public class AppDBManager {

	private static final String DATABASE_NAME = "MyLibraryDB";
	private static final String TABLE_SUBSCRIPTION = "tblSubscription";

	private Context context;

	public AppDBManager(Context context) {
		this.context = context;
		// Runs on every construction. CREATE TABLE IF NOT EXISTS makes the repeat harmless.
		MyLibraryDatabase.createMyLibraryTable(context);
		createSubscriptionTable();
	}

	private SQLiteDatabase open() {
		return context.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
	}

	private void createSubscriptionTable() {
		SQLiteDatabase db = open();
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SUBSCRIPTION
					+ "(receipt TEXT,startDate TEXT,endDate TEXT,isRestore INTEGER,identifier TEXT)");
		} finally {
			db.close();
		}
	}

	/** Stores a downloaded magazine, unless it is stored already. */
	public void addMagazines(PdfInfo pdfInfo) {
		MyLibraryDatabase.insertBrochureDetails(context, pdfInfo);
	}

	/** The downloaded magazines, newest first. */
	public ArrayList<PdfInfo> getMagazines() {
		return MyLibraryDatabase.getBrochureDetailsFromDB(context);
	}

	public void deleteMagazine(PdfInfo pdfInfo) {
		MyLibraryDatabase.removeBrochure(context, pdfInfo.getProductId(), pdfInfo.getPath());
	}

	/** Stores a subscription whose period runs from startDate to endDate (yyyy-MM-dd). */
	public void insertSubscriptionFailedData(String receipt, String startDate, String endDate,
			boolean isRestore, String identifier) {
		ContentValues values = new ContentValues();
		values.put("receipt", receipt);
		values.put("startDate", startDate);
		values.put("endDate", endDate);
		// SQLite has no boolean type, so the flag is stored as 1 or 0.
		values.put("isRestore", isRestore ? 1 : 0);
		values.put("identifier", identifier);
		SQLiteDatabase db = open();
		try {
			// There is no uniqueness rule, so inserting the same subscription twice stores two
			// rows.
			db.insert(TABLE_SUBSCRIPTION, null, values);
		} finally {
			db.close();
		}
	}

	public ArrayList<FailedSubscription> getSubscribedData() {
		ArrayList<FailedSubscription> subscriptions = new ArrayList<FailedSubscription>();
		SQLiteDatabase db = open();
		try {
			// Only the identifier and the two dates are read back. The receipt and isRestore are
			// written but not read here. There is no ORDER BY, so the row order is not fixed.
			Cursor cursor = db.query(TABLE_SUBSCRIPTION,
					new String[] { "identifier", "startDate", "endDate" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				FailedSubscription subscription = new FailedSubscription();
				subscription.setIdentifier(cursor.getString(0));
				subscription.setStartDate(cursor.getString(1));
				subscription.setEndDate(cursor.getString(2));
				subscriptions.add(subscription);
			}
			// The cursor is closed before the finally block closes the database.
			cursor.close();
		} finally {
			db.close();
		}
		return subscriptions;
	}

	/** Removes the stored subscriptions with the given one's identifier. */
	public void deleteSubscriptionData(FailedSubscription subscription) {
		SQLiteDatabase db = open();
		try {
			// Deletes every row with that identifier, so duplicate inserts all go at once.
			db.delete(TABLE_SUBSCRIPTION, "identifier = ?",
					new String[] { subscription.getIdentifier() });
		} finally {
			db.close();
		}
	}
}
