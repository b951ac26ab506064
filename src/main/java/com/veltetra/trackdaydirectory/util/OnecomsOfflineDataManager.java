/*
 * Keeps offline copies of magazine, category and advertisement lists by Java-serializing each list
 * to its own file under one external-storage prefix and reading it back. Every save opens a
 * FileOutputStream, writes one object with ObjectOutputStream and closes. Every load opens the
 * matching file through openObjectInput, reads one object and casts it to the expected list type.
 * Public methods are synchronized on the single shared instance, so a save and a load cannot
 * interleave. A missing file, a read error, a rejected class or a stored null each make a load
 * return an empty list rather than null.
 */
package com.veltetra.trackdaydirectory.util;

import android.os.Environment;
import android.util.Log;

import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.model.Advertisement;
import com.veltetra.trackdaydirectory.model.Category;
import com.veltetra.trackdaydirectory.model.PdfInfo;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class OnecomsOfflineDataManager {
	/**
	 * Created eagerly when the class loads. The constructor is private, so getSingleInstance is
	 * the only way to reach it, and every synchronized method locks on this object.
	 */
	private static OnecomsOfflineDataManager singleInstance = new OnecomsOfflineDataManager();

	/**
	 * Prefix shared by every stored file, evaluated once at class load; each method appends its
	 * file name to it by plain string concatenation.
	 */
	private final static String FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/pdfReader/0c05ae5ca03c1b0741e4f59d5f566d43";

	/**
	 * Set by getOfflineDataForTab and used only within that call; the file under it is closed in
	 * that method's finally block.
	 */
	private ObjectInputStream objectIn;
	/**
	 * Shared by getOfflineDataForPhone and getOfflineCategoriesForPhone; synchronization keeps the
	 * two from using it at the same time.
	 */
	private ObjectInputStream objectIn2;

	private OnecomsOfflineDataManager() {
	}

	public static OnecomsOfflineDataManager getSingleInstance() {
		return singleInstance;
	}

	/**
	 * Only classes whose names start with java.lang., java.util. or PdfInfo's package may be
	 * resolved; any other class fails with InvalidClassException before it is loaded. The package
	 * prefix is PdfInfo's full name cut just after its last dot, so it keeps the trailing dot,
	 * e.g. com.veltetra.trackdaydirectory.model.
	 */
	private static ObjectInputStream openObjectInput(FileInputStream fileIn)
			throws IOException {
		final String modelPackage = PdfInfo.class.getName().substring(0,
				PdfInfo.class.getName().lastIndexOf('.') + 1);
		return new ObjectInputStream(fileIn) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int start = name.lastIndexOf('[') + 1;
				if (start > 0) {
					if (name.charAt(start) != 'L') {
						return super.resolveClass(desc);
					}
					// Drops the leading L and the trailing semicolon so the element class goes
					// through the same prefix test as a plain class name.
					name = name.substring(start + 1, name.length() - 1);
				}
				if (name.startsWith("java.lang.")
						|| name.startsWith("java.util.")
						|| name.startsWith(modelPackage)) {
					return super.resolveClass(desc);
				}
				throw new InvalidClassException(desc.getName(),
						"Unexpected class in offline data");
			}
		};
	}

	/**
	 * Skips null and only prints an IOException, so the finally blocks can call it whether the
	 * stream was never opened or was already closed.
	 */
	private static void close(Closeable file) {
		try {
			if (file != null) {
				file.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the tab file with the given list of PdfInfo arrays. An IOException is logged and
	 * swallowed, so the caller gets no sign of failure.
	 */
	public synchronized void saveDataAsOfflineForTab(
			ArrayList<PdfInfo[]> pdfInfo) {
		FileOutputStream fileOut = null;
		try {
			CustomPDFViewerActivity.LOG.debug("Enter in saveDataAsOfflineForTab()");
			fileOut = new FileOutputStream(FILE_PATH
					+ "magazinesForTab.ser");
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(pdfInfo);
			// Closing the object stream flushes its buffered bytes into fileOut. The later close
			// in finally acts on an already closed stream, which has no effect.
			objectOut.close();
			fileOut.close();
			CustomPDFViewerActivity.LOG.debug("Exit from saveDataAsOfflineForTab()");
		} catch (IOException i) {
			Log.e("OneComsOfflineManager",
					"saving data in offline mode for tab");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager.....saving data in offline mode for tab");
			i.printStackTrace();
		} finally {
			close(fileOut);
		}
	}

	/**
	 * Reads back what saveDataAsOfflineForTab wrote. The generic cast is unchecked, so the element
	 * type is not verified beyond the class filter in openObjectInput.
	 */
	public synchronized ArrayList<PdfInfo[]> getOfflineDataForTab() {
		ArrayList<PdfInfo[]> magazinesList = null;
		FileInputStream fileIn = null;
		try {

			CustomPDFViewerActivity.LOG.debug("Enter in getOfflineDataForTab()");

			fileIn = new FileInputStream(FILE_PATH
					+ "magazinesForTab.ser");
			objectIn = openObjectInput(fileIn);
			magazinesList = (ArrayList<PdfInfo[]>) objectIn.readObject();
			// A stored null is turned into an empty list, so callers can iterate the result
			// without a null check.
			if (magazinesList == null) {
				magazinesList = new ArrayList<PdfInfo[]>(0);
				CustomPDFViewerActivity.LOG.debug("Exit from getOfflineDataForTab()");
			}

		} catch (IOException e) {
			magazinesList = new ArrayList<PdfInfo[]>(0);
			Log.e("OneComsOfflineManager",
					"getting data in offline mode for tab");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager.....getting data in offline mode for tab");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			magazinesList = new ArrayList<PdfInfo[]>(0);
			Log.e("OneComsOfflineManager",
					"getting data in offline mode for tab");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager....getting data in offline mode for tab");
			e.printStackTrace();
		} finally {
			close(fileIn);
		}

		return magazinesList;
	}

	/**
	 * Same steps as the tab save but for a flat list in its own file, so the tab data and the
	 * phone data do not overwrite each other.
	 */
	public synchronized void saveDataAsOfflineForPhone(
			ArrayList<PdfInfo> pdfInfo) {
		FileOutputStream fileOut = null;
		try {
			CustomPDFViewerActivity.LOG.debug("Enter in saveDataAsOfflineForPhone()");
			fileOut = new FileOutputStream(FILE_PATH
					+ "magazinesForPhone.ser");
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(pdfInfo);
			objectOut.close();
			fileOut.close();
			CustomPDFViewerActivity.LOG.debug("Exit from saveDataAsOfflineForPhone()");
		} catch (IOException i) {
			Log.e("OneComsOfflineManager",
					"saving data in offline mode for phone");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager....saving data in offline mode for phone");
			i.printStackTrace();
		} finally {
			close(fileOut);
		}
	}

	/**
	 * Writes categories to a file separate from the magazines; it is read back by
	 * getOfflineCategoriesForPhone.
	 */
	public synchronized void saveCategoryaAsOfflineForPhone(
			ArrayList<Category> categoryArrayList) {
		FileOutputStream fileOut = null;
		try {
			CustomPDFViewerActivity.LOG.debug("Enter in saveDataAsOfflineForPhone()");
			fileOut = new FileOutputStream(FILE_PATH
					+ "categoriesForPhone.ser");
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(categoryArrayList);
			objectOut.close();
			fileOut.close();
			CustomPDFViewerActivity.LOG.debug("Exit from saveDataAsOfflineForPhone()");
		} catch (IOException i) {
			Log.e("OneComsOfflineManager",
					"saving categories in offline mode for phone");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager....saving data in offline mode for phone");
			i.printStackTrace();
		} finally {
			close(fileOut);
		}
	}

	/**
	 * Counterpart of saveDataAsOfflineForPhone. Failures and a stored null give an empty list.
	 */
	public synchronized ArrayList<PdfInfo> getOfflineDataForPhone() {
		ArrayList<PdfInfo> magazinesList = null;
		FileInputStream fileIn = null;
		try {
			CustomPDFViewerActivity.LOG.debug("Enter in getOfflineDataForPhone()");
			fileIn = new FileInputStream(FILE_PATH
					+ "magazinesForPhone.ser");
			objectIn2 = openObjectInput(fileIn);
			magazinesList = (ArrayList<PdfInfo>) objectIn2.readObject();
			if (magazinesList == null) {
				magazinesList = new ArrayList<PdfInfo>(0);
				CustomPDFViewerActivity.LOG.debug("Exit from getOfflineDataForPhone()");
			}
		} catch (IOException e) {
			Log.e("OneComsOfflineManager",
					"getting data in offline mode for phone");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager.....getting data in offline mode for phone");
			magazinesList = new ArrayList<PdfInfo>(0);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e("OneComsOfflineManager",
					"getting data in offline mode for phone");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager.....getting data in offline mode for phone");
			magazinesList = new ArrayList<PdfInfo>(0);
			e.printStackTrace();
		} finally {
			close(fileIn);
		}

		return magazinesList;
	}

	/**
	 * Counterpart of saveCategoryaAsOfflineForPhone, with the same empty-list fallback.
	 */
	public synchronized ArrayList<Category> getOfflineCategoriesForPhone() {
		ArrayList<Category> categoryList = null;
		FileInputStream fileIn = null;
		try {
			CustomPDFViewerActivity.LOG.debug("Enter in getOfflineDataForPhone()");
			fileIn = new FileInputStream(FILE_PATH
					+ "categoriesForPhone.ser");
			objectIn2 = openObjectInput(fileIn);
			categoryList = (ArrayList<Category>) objectIn2.readObject();
			if (categoryList == null) {
				categoryList = new ArrayList<Category>(0);
				CustomPDFViewerActivity.LOG.debug("Exit from getOfflineDataForPhone()");
			}
		} catch (IOException e) {
			Log.e("OneComsOfflineManager",
					"getting data in offline mode for phone");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager.....getting data in offline mode for phone");
			categoryList = new ArrayList<Category>(0);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e("OneComsOfflineManager",
					"getting data in offline mode for phone");
			CustomPDFViewerActivity.LOG.error("OneComsOfflineManager.....getting data in offline mode for phone");
			categoryList = new ArrayList<Category>(0);
			e.printStackTrace();
		} finally {
			close(fileIn);
		}

		return categoryList;
	}

	// Advertisement
	public synchronized ArrayList<Advertisement> getOfflineImagesForPhone() {
		ArrayList<Advertisement> advertisementList = null;
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(FILE_PATH
					+ "/imagesForPhone.ser");
			// Uses a local stream instead of a field; the underlying file is still closed in
			// finally.
			ObjectInputStream objectIn = openObjectInput(fileIn);
			advertisementList = (ArrayList<Advertisement>) objectIn.readObject();
			if (advertisementList == null) {
				advertisementList = new ArrayList<Advertisement>(0);
			}
		} catch (IOException e) {
			advertisementList = new ArrayList<Advertisement>(0);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			advertisementList = new ArrayList<Advertisement>(0);
			e.printStackTrace();
		} finally {
			close(fileIn);
		}

		return advertisementList;
	}

	/**
	 * Pairs with getOfflineImagesForPhone through the same appended name. Failures here are only
	 * printed, not written to either log.
	 */
	public synchronized void saveImagesAsOfflineForPhone(
			ArrayList<Advertisement> advertisement) {
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(FILE_PATH
					+ "/imagesForPhone.ser");
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(advertisement);
			objectOut.close();
			fileOut.close();
		} catch (IOException i) {
			i.printStackTrace();
		} finally {
			close(fileOut);
		}
	}


}
