package com.veltetra.trackdaydirectory.util;

/**
 * State shared by the magazine lists: whether a download runs, and the file name (without
 * extension) of the magazine opened last.
 */
public class LazyListAdapter {

	public static boolean isDownloading = false;
	public static String pdfName;
}
