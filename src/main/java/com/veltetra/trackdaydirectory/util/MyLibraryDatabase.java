package com.veltetra.trackdaydirectory.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;
import android.util.Log;

import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.model.PdfInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class MyLibraryDatabase is a utility used to perform all DB operations
 * for My Library functionality.
 */
public class MyLibraryDatabase extends Constants{


	/** This method used to create My Library table */
	public static void createMyLibraryTable(Context c) {
		SQLiteDatabase db = null;
		try {
			// Created here if absent, so each call also works on a fresh install.
			db= c.openOrCreateDatabase("MyLibraryDB",SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// IF NOT EXISTS makes repeated calls harmless.
			String createTableQuery = "CREATE TABLE IF NOT EXISTS tblMyLibrary("
					+ "productId TEXT PRIMARY_KEY,name TEXT,category TEXT,descriptionText TEXT,"
					+ "modified TEXT,thumbImageName TEXT,isLandscape TEXT,pdfFile TEXT,"
					+ "pdfUpdatedTimestamp TEXT,image TEXT,identifier TEXT,isNew TEXT,"
					+ "imageGalleryZipName TEXT,galleryTimeStamp TEXT,isSubscribeOnly TEXT,"
					+ "absolutePath TEXT,imageString TEXT,imageTimeStamp TEXT,isDelete TEXT,isZip TEXT,"
					+ "path TEXT,previewUrl TEXT,price TEXT,zipPath)";
			db.execSQL(createTableQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// Runs even when opening failed, in which case db is still null here.
			db.close();
		}
	}

	/** Inserts the brochure into the table unless a row with the same product id already exists. */
	public static void insertBrochureDetails(Context c, PdfInfo brochureObj) {
		// Nonzero row count for the product id means the insert is skipped, giving at most one
		// stored copy per id from this method.
		Boolean recordPresent = false;
		SQLiteDatabase db = null;
		try {
			// Values are bound by position 1 to 24, which must follow this column order.
			String insertQuery = "INSERT INTO tblMyLibrary ("
					+ "productId,name,category,descriptionText,modified,thumbImageName,"
					+ "isLandscape,pdfFile,pdfUpdatedTimestamp,image,identifier,isNew,"
					+ "imageGalleryZipName,galleryTimeStamp,isSubscribeOnly,imageString,"
					+ "imageTimeStamp,isDelete,isZip,path,previewUrl,price,zipPath,absolutePath"
					+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			db= c.openOrCreateDatabase("MyLibraryDB", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String queryString = "SELECT * FROM tblMyLibrary WHERE productId = ?";
			// The id is compared as text, since it is stored and bound as a string.
			final Cursor resultSet = db.rawQuery(queryString,
					new String[] { String.valueOf(brochureObj.getProductId()) });

			if (resultSet.getCount() > 0) {
				recordPresent = true;
			}
			resultSet.close();
			// The transaction is begun after the lookup, so the check and the insert are not
			// covered by the same transaction.
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement(insertQuery);
			// bindString throws on a null argument, so any null field ends in the catch and
			// nothing is inserted; the image string, which the product list does not carry, is
			// left unbound (NULL) when absent.
			stmt.bindString(1, String.valueOf(brochureObj.getProductId()));
			stmt.bindString(2, brochureObj.getName());
			stmt.bindString(3, String.valueOf(brochureObj.getCategory()));
			stmt.bindString(4, brochureObj.getPdfDescription());
			stmt.bindString(5, brochureObj.getModifiedDate());
			stmt.bindString(6, brochureObj.getThumbImageName());
			stmt.bindString(7, brochureObj.getIsLandscape());
			stmt.bindString(8, brochureObj.getPdfFileServerPath());
			stmt.bindString(9, String.valueOf(brochureObj.getPdfTimestamp()));
			stmt.bindString(10, String.valueOf(brochureObj.getPdfThumbImage()));
			stmt.bindString(11, brochureObj.getIdentifier());
			stmt.bindString(12, String.valueOf(brochureObj.getIsNew()));
			stmt.bindString(13, brochureObj.getPreviewPath());
			stmt.bindString(14, brochureObj.getPreviewTimestamp());
			stmt.bindString(15, brochureObj.getIsSubscribeOnly());
			if (brochureObj.getImageString() != null) stmt.bindString(16, brochureObj.getImageString());
			stmt.bindString(17, brochureObj.getImageTimeStamp());
			stmt.bindString(18, String.valueOf(brochureObj.getIsDelete()));
			stmt.bindString(19, String.valueOf(brochureObj.getIsZip()));
			stmt.bindString(20, brochureObj.getPath());
			stmt.bindString(21, brochureObj.getPreviewURL());
			stmt.bindString(22, brochureObj.getPrice());
			stmt.bindString(23, brochureObj.getZipPath());
			stmt.bindString(24, brochureObj.getAbsolutePath());
			// Bindings are built even for a duplicate, but executed only for a new record.
			if (!recordPresent) {
				stmt.execute();
				stmt.clearBindings();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// endTransaction runs even if beginTransaction was never reached.
			db.endTransaction();
			db.close();
		}
	}


	/** This method gets all the brochure data from DB */
	public static ArrayList<PdfInfo> getBrochureDetailsFromDB(Context c){
		ArrayList<PdfInfo> brochureListing = new ArrayList<PdfInfo>();
		SQLiteDatabase db = null;
		try {
			db= c.openOrCreateDatabase("MyLibraryDB", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// Newest inserts come first, since rowid grows with each insert.
			String selectQuery = "SELECT * FROM tblMyLibrary ORDER BY rowid DESC";
			final Cursor resultSet = db.rawQuery(selectQuery, null);
			// The cursor reader starts at the current position, so it is moved to the first row
			// here; on an empty table it is already after the last row and an empty list results.
			resultSet.moveToFirst();
			brochureListing = getBrochureListFromCursor(resultSet);			
			resultSet.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// Only this reader guards against a failed open; the others close unconditionally.
			if(db != null)
				db.close();
		}
		return brochureListing;	
	}

	/** This method gets all the brochure data from DB */
	public static List<PdfInfo> getBrochureDetailsSortedByCategory(Context c){
		List<PdfInfo> brochureListing = new ArrayList<PdfInfo>();
		SQLiteDatabase db = null;
		try {
			db= c.openOrCreateDatabase("MyLibraryDB", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// NOCASE makes "audi" and "Audi" sort together.
			String selectQuery = "SELECT * FROM tblMyLibrary ORDER BY category COLLATE NOCASE ASC";
			Log.i("QUERY", selectQuery);
			final Cursor resultSet = db.rawQuery(selectQuery, null);
			resultSet.moveToFirst();
			brochureListing = getBrochureListFromCursor(resultSet);			
			resultSet.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			db.close();
		}
		return brochureListing;	
	}

	/** This method gets all the brochure data from DB */
	public static List<PdfInfo> getBrochureDetailsSortedByCompany(Context c){
		List<PdfInfo> brochureListing = new ArrayList<PdfInfo>();
		SQLiteDatabase db = null;
		try {
			db= c.openOrCreateDatabase("MyLibraryDB", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// Sorts by the name column, case-insensitively.
			String selectQuery = "SELECT * FROM tblMyLibrary ORDER BY name COLLATE NOCASE ASC";
			Log.i("QUERY", selectQuery);
			final Cursor resultSet = db.rawQuery(selectQuery, null);
			resultSet.moveToFirst();
			brochureListing = getBrochureListFromCursor(resultSet);			
			resultSet.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			db.close();
		}
		return brochureListing;	
	}


	/**
	 * Removes the row for the id; brochureURL is not used. Deleting an id that is absent changes
	 * nothing.
	 */
	public static void removeBrochure(Context c,String brochureID, String brochureURL) {

		// remove from database
		SQLiteDatabase db = null;
		try {
			db = c.openOrCreateDatabase("MyLibraryDB", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String deleteQuery = "DELETE FROM tblMyLibrary WHERE productId = ?";
			db.execSQL(deleteQuery, new Object[] { brochureID });
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			db.close();
		}

	}

	/**
	 * Reads columns by index 0 to 23, so it depends on the table's column order. Paths are stored
	 * decoded and re-encoded here, as their setters decode Base64. A row counts as downloaded while
	 * its file exists. Any exception stops the loop and returns the rows read so far. The cursor is
	 * not closed here.
	 */
	public static ArrayList<PdfInfo> getBrochureListFromCursor(Cursor resultSet) {
		// builds a PdfInfo for each row, starting at the cursor's current position
		PdfInfo brochureObj ;
		ArrayList<PdfInfo> brochureListing = new ArrayList<PdfInfo>();
		try {
			while (!resultSet.isAfterLast()) {
				brochureObj = new PdfInfo();
				brochureObj.setProductId(resultSet.getString(0));
				brochureObj.setName(resultSet.getString(1));
				brochureObj.setCategory(resultSet.getString(2));
				brochureObj.setPdfDescription(resultSet.getString(3));
				brochureObj.setModifiedDate(resultSet.getString(4));
				brochureObj.setThumbImageName(resultSet.getString(5));
				brochureObj.setIsLandscape(resultSet.getString(6));
				brochureObj.setPdfFilePath(Base64.encodeToString(resultSet.getString(7).getBytes(), Base64.DEFAULT));
				brochureObj.setPdfTimestamp(resultSet.getString(8));
				brochureObj.setPdfThumbImage(resultSet.getString(9));
				brochureObj.setIdentifier(resultSet.getString(10));
				brochureObj.setIsNew(resultSet.getString(11));
				brochureObj.setPreviewPath(resultSet.getString(12));
				brochureObj.setPreviewTimestamp(resultSet.getString(13));
				brochureObj.setIsSubscribeOnly(resultSet.getString(14));
				brochureObj.setAbsolutePath(resultSet.getString(15));
				brochureObj.setImageString(resultSet.getString(16));
				brochureObj.setImageTimeStamp(resultSet.getString(17));
				brochureObj.setIsDelete(Boolean.valueOf(resultSet.getString(18)));
				brochureObj.setIsZip(Boolean.valueOf(resultSet.getString(19)));
				brochureObj.setPath(resultSet.getString(20));
				brochureObj.setPreviewURL(Base64.encodeToString(resultSet.getString(21).getBytes(), Base64.DEFAULT));
				brochureObj.setPrice(resultSet.getString(22));
				brochureObj.setZipPath(resultSet.getString(23));
				brochureObj.setIsDownloaded(new File(brochureObj.getAbsolutePath()).exists());

				// brochureObj was just created, so this check always passes.
				if (brochureObj != null) {
					brochureListing.add(brochureObj);
				}
				resultSet.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brochureListing;
	}

}
